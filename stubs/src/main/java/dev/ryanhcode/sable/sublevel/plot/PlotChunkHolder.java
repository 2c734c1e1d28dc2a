package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Sable's holder of one loaded plot chunk. */
public class PlotChunkHolder {
    private final LevelChunk chunk;

    public PlotChunkHolder(LevelChunk chunk) { this.chunk = chunk; }

    public LevelChunk getChunk() { return chunk; }
}
