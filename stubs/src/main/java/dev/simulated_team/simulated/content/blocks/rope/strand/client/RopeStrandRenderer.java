package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3d;

/** Stand-in for Simulated's rope rendering: the strand as line segments, in world space. */
public final class RopeStrandRenderer {
    public static void render(ClientRopeStrand strand, float partialTick, MultiBufferSource buffers) {
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        List<Vector3d> points = strand.getPoints();
        for (int i = 1; i < points.size() * 2 - 1; i++) {
            Vector3d point = points.get(i / 2);
            lines.addVertex((float) point.x, (float) point.y, (float) point.z);
        }
    }
}
