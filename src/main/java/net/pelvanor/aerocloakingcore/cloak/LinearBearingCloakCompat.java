/*
 * When the "linearbearing" mod is loaded, finds sub-levels that overlap a host sub-level's
 * bounding box and have a bearing block whose center, moved into world space by the candidate's
 * pose, lies inside that box. Their block counts are added to the host's map. Bearing blocks are
 * looked up once by registry name and cached. Each chunk section's palette is checked before its
 * positions are walked.
 */
package net.pelvanor.aerocloakingcore.cloak;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.fml.ModList;

import org.joml.Vector3d;

/**
 * Includes sub-levels that carry a Linear Bearing block inside a host's
 * bounding box in the host's cloaking counts.
 */
public final class LinearBearingCloakCompat {
    /**
     * Paths under the "linearbearing" namespace. Names that are not registered are skipped.
     */
    private static final String[] BEARING_BLOCK_NAMES = {
            "linear_bearing",
            "mechanical_linear_bearing",
            "linear_moving",
            "mechanical_linear_moving"
    };

    /**
     * Null until the first lookup, then an immutable set reused from then on. It may be empty, and
     * callers then return early.
     */
    private static Set<Block> cachedBearingBlocks;

    private LinearBearingCloakCompat() {
    }

    /**
     * Ids already in counts are skipped, as is the root itself, so existing entries are never
     * overwritten and no sub-level is counted twice. countBlocks supplies the value stored for
     * each new candidate.
     */
    public static void includeInsideBoundingBox(
            SubLevel root,
            Map<UUID, Integer> counts,
            ToIntFunction<SubLevel> countBlocks
    ) {
        if (!ModList.get().isLoaded("linearbearing") || root.isRemoved()) {
            return;
        }
        Set<Block> bearingBlocks = resolveBearingBlocks();
        if (bearingBlocks.isEmpty()) {
            return;
        }

        BoundingBox3dc hostBounds = root.boundingBox();
        // Overlapping bounds only narrow the candidates; the bearing position check decides which
        // are counted.
        for (SubLevel candidate : Sable.HELPER.getAllIntersecting(
                root.getLevel(),
                hostBounds
        )) {
            if (candidate == null
                    || candidate.isRemoved()
                    || candidate.getUniqueId().equals(root.getUniqueId())
                    || counts.containsKey(candidate.getUniqueId())
                    || !hasBearingInside(candidate, hostBounds, bearingBlocks)) {
                continue;
            }
            counts.put(candidate.getUniqueId(), countBlocks.applyAsInt(candidate));
        }
    }

    /**
     * Checks a single candidate. Returns false if the mod is absent, the candidate is null or
     * removed, or no bearing block is registered.
     */
    public static boolean hasBearingInside(SubLevel candidate, BoundingBox3dc hostBounds) {
        if (!ModList.get().isLoaded("linearbearing") || candidate == null || candidate.isRemoved()) {
            return false;
        }
        Set<Block> bearingBlocks = resolveBearingBlocks();
        return !bearingBlocks.isEmpty() && hasBearingInside(candidate, hostBounds, bearingBlocks);
    }

    private static Set<Block> resolveBearingBlocks() {
        if (cachedBearingBlocks != null) {
            return cachedBearingBlocks;
        }
        Set<Block> blocks = new HashSet<>();
        for (String name : BEARING_BLOCK_NAMES) {
            // Any lookup that resolves to air is left out.
            BuiltInRegistries.BLOCK.getOptional(
                            ResourceLocation.fromNamespaceAndPath("linearbearing", name)
                    )
                    .filter(block -> block != Blocks.AIR)
                    .ifPresent(blocks::add);
        }
        cachedBearingBlocks = Set.copyOf(blocks);
        return cachedBearingBlocks;
    }

    /**
     * Returns on the first bearing found inside the host box. Only the plot's loaded chunks are
     * scanned, so bearings in unloaded chunks are not seen.
     */
    private static boolean hasBearingInside(
            SubLevel candidate,
            BoundingBox3dc hostBounds,
            Set<Block> bearingBlocks
    ) {
        Vector3d worldPosition = new Vector3d();
        for (PlotChunkHolder holder : candidate.getPlot().getLoadedChunks()) {
            LevelChunk chunk = holder.getChunk();
            if (chunk == null) {
                continue;
            }
            LevelChunkSection[] sections = chunk.getSections();
            for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
                LevelChunkSection section = sections[sectionIndex];
                if (section == null || section.hasOnlyAir()) {
                    continue;
                }

                // Check the section palette first before scanning every block position.
                boolean[] containsBearing = {false};
                section.getStates().count((state, occurrences) -> {
                    if (bearingBlocks.contains(state.getBlock())) {
                        containsBearing[0] = true;
                    }
                });
                if (!containsBearing[0]) {
                    continue;
                }

                int x0 = chunk.getPos().getMinBlockX();
                int z0 = chunk.getPos().getMinBlockZ();
                // World Y of the section's lowest block. For example, if the level's lowest
                // section is -4, index 0 gives y0 = -64.
                int y0 = chunk.getSectionYFromSectionIndex(sectionIndex) * 16;
                for (int y = 0; y < 16; y++) {
                    for (int z = 0; z < 16; z++) {
                        for (int x = 0; x < 16; x++) {
                            if (!bearingBlocks.contains(section.getBlockState(x, y, z).getBlock())) {
                                continue;
                            }
                            // The 0.5 offsets use the block center. A block at (3, 5, 7) with x0 =
                            // 16, y0 = -64 and z0 = 32 gives (19.5, -58.5, 39.5) in plot space.
                            worldPosition.set(x0 + x + 0.5D, y0 + y + 0.5D, z0 + z + 0.5D);
                            // Rewrites worldPosition in place from plot coordinates to world
                            // coordinates, so the vector is reset by set on each hit.
                            candidate.logicalPose().transformPosition(worldPosition);
                            if (hostBounds.contains(worldPosition)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
