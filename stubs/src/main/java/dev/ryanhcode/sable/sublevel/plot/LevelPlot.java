package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/** Stand-in for Sable's plot: the chunks a sub-level's blocks live in, and the bounds of those blocks. */
public class LevelPlot {
    private final List<PlotChunkHolder> chunks = new ArrayList<>();

    public LevelPlot(Level level, ChunkPos... positions) {
        for (ChunkPos pos : positions) chunks.add(new PlotChunkHolder(level.getChunk(pos.x(), pos.z())));
    }

    public Collection<PlotChunkHolder> getLoadedChunks() { return chunks; }

    public boolean contains(ChunkPos pos) {
        return chunks.stream().anyMatch(holder -> holder.getChunk().getPos().equals(pos));
    }

    /** Inclusive bounds of the plot's non-air blocks, EMPTY when it has none. */
    public BoundingBox3ic getBoundingBox() {
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (PlotChunkHolder holder : chunks) {
            LevelChunk chunk = holder.getChunk();
            LevelChunkSection[] sections = chunk.getSections();
            for (int index = 0; index < sections.length; index++) {
                if (sections[index].hasOnlyAir()) continue;
                int baseY = chunk.getSectionYFromSectionIndex(index) << 4;
                for (int i = 0; i < 4096; i++) {
                    if (sections[index].getBlockState(i & 15, i >> 8, i >> 4 & 15).isAir()) continue;
                    int[] block = {chunk.getPos().getMinBlockX() + (i & 15), baseY + (i >> 8), chunk.getPos().getMinBlockZ() + (i >> 4 & 15)};
                    for (int axis = 0; axis < 3; axis++) {
                        min[axis] = Math.min(min[axis], block[axis]);
                        max[axis] = Math.max(max[axis], block[axis]);
                    }
                }
            }
        }
        return min[0] > max[0] ? BoundingBox3i.EMPTY : new BoundingBox3i(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
