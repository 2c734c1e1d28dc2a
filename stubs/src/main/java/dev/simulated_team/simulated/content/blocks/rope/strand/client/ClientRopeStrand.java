package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joml.Vector3d;

/** Stand-in for Simulated's client rope strand: its id and its points in world space. */
public class ClientRopeStrand {
    private final UUID uuid;
    private final List<Vector3d> points = new ArrayList<>();

    public ClientRopeStrand(UUID uuid) { this.uuid = uuid; }

    public UUID getUuid() { return uuid; }
    public List<Vector3d> getPoints() { return points; }
}
