package net.pelvanor.aerocloakingcore.network;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.cloak.LinearBearingCloakCompat;
import net.pelvanor.aerocloakingcore.cloak.SpatialCloakField;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The cloaks this client sees: each ship with a loaded cloaking core is a host, whose strength ramps
 * toward 1 while a core on it is powered and back to 0 when not. Sub-levels carried by a linear
 * bearing inside the host's bounds, or parked wholly inside its hull, share the host's cloak.
 */
public final class CloakingClient {
    /** Strength change per client tick; 1/20 fades in or out in one second. */
    public static final float FADE_STEP = 1.0F / 20.0F;
    private static final Map<UUID, Host> HOSTS = new LinkedHashMap<>();

    private CloakingClient() {
    }

    /** Called each client tick by every loaded core on a ship. */
    public static void reportCore(SubLevel ship, CloakRenderMode mode, boolean powered) {
        Host host = HOSTS.computeIfAbsent(ship.getUniqueId(), id -> new Host(ship));
        // A ship sent again is a new object with the same UUID.
        host.ship = ship;
        host.mode = mode;
        host.reported = true;
        host.powered |= powered;
    }

    public static void tick() {
        for (Iterator<Host> iterator = HOSTS.values().iterator(); iterator.hasNext();) {
            Host host = iterator.next();
            // A host whose core is gone fades out like an unpowered one and is dropped at 0.
            boolean on = host.reported && host.powered && !host.ship.isRemoved();
            host.strength = Math.clamp(host.strength + (on ? FADE_STEP : -FADE_STEP), 0.0F, 1.0F);
            host.reported = false;
            host.powered = false;
            if (!on && host.strength <= 0.0F) {
                iterator.remove();
            } else if (!host.ship.isRemoved()) {
                updateMembers(host);
            }
        }
    }

    private static void updateMembers(Host host) {
        Map<UUID, Integer> counts = new HashMap<>();
        counts.put(host.ship.getUniqueId(), SpatialCloakField.countBlocks(host.ship));
        LinearBearingCloakCompat.includeInsideBoundingBox(host.ship, counts, SpatialCloakField::countBlocks);
        List<SubLevel> members = new ArrayList<>(List.of(host.ship));
        for (SubLevel candidate : Sable.HELPER.getAllIntersecting(host.ship.getLevel(), host.ship.boundingBox())) {
            if (candidate != host.ship && counts.containsKey(candidate.getUniqueId())) {
                members.add(candidate);
            }
        }
        host.members.clear();
        host.members.addAll(counts.keySet());
        SpatialCloakField.scan(members, counts.keySet(), host.cache, host.ship.getLevel().getGameTime())
                .forEach((id, hit) -> {
                    if (hit.contained()) {
                        host.members.add(id);
                    }
                });
    }

    /** The strongest cloak the sub-level belongs to, or null. */
    private static Host cloakOf(ClientSubLevel subLevel) {
        Host strongest = null;
        for (Host host : HOSTS.values()) {
            if (host.members.contains(subLevel.getUniqueId())) {
                if (strongest == null || host.strength > strongest.strength) {
                    strongest = host;
                }
            }
        }
        return strongest;
    }

    public static float getViewerCloakStrength(ClientSubLevel subLevel) {
        Host host = cloakOf(subLevel);
        return host == null ? 0.0F : host.strength;
    }

    public static CloakRenderMode getWorldAlphaRenderMode(ClientSubLevel subLevel) {
        Host host = cloakOf(subLevel);
        return IrisCloakCompat.applyClassicAlphaOverride(host == null ? CloakRenderMode.ALPHA : host.mode);
    }

    /** Drops the cached hulls when the chunk belongs to a sub-level's plot. */
    public static void invalidateHullForChunk(LevelChunk chunk) {
        if (Sable.HELPER.getContaining(chunk.getLevel(), chunk.getPos()) != null) {
            SpatialCloakField.clear();
        }
    }

    private static final class Host {
        private SubLevel ship;
        private final SpatialCloakField.ScanCache cache = new SpatialCloakField.ScanCache();
        private final Set<UUID> members = new HashSet<>();
        private CloakRenderMode mode = CloakRenderMode.ALPHA;
        private boolean reported;
        private boolean powered;
        private float strength;

        private Host(SubLevel ship) {
            this.ship = ship;
        }
    }
}
