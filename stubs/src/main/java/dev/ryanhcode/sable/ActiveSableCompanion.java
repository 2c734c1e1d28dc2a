package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Sable's helper: sub-level queries over the level's sub-level container. */
public class ActiveSableCompanion {
    /** Sub-levels whose world bounds touch the box. */
    public Iterable<SubLevel> getAllIntersecting(Level level, BoundingBox3dc bounds) {
        List<SubLevel> found = new ArrayList<>();
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (!subLevel.isRemoved() && subLevel.boundingBox().intersects(bounds)) found.add(subLevel);
        }
        return found;
    }

    /** The sub-level whose plot holds the block entity's chunk, or null. */
    public SubLevel getContaining(BlockEntity blockEntity) {
        if (blockEntity.getLevel() == null) return null;
        return getContaining(blockEntity.getLevel(), new ChunkPos(blockEntity.getBlockPos().getX() >> 4, blockEntity.getBlockPos().getZ() >> 4));
    }

    /** The sub-level whose plot holds the chunk, or null. */
    public SubLevel getContaining(Level level, ChunkPos chunk) {
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (!subLevel.isRemoved() && subLevel.getPlot().contains(chunk)) return subLevel;
        }
        return null;
    }
}
