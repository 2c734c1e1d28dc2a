package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's 16x16x16 chunk section, with its count of non-air blocks. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState(), 4096);
    /**
     * Only the non-air count is kept; Minecraft's section also counts ticking blocks and fluids.
     */
    private int nonEmptyBlockCount;

    public boolean hasOnlyAir() { return nonEmptyBlockCount == 0; }

    public PalettedContainer<BlockState> getStates() { return states; }

    public BlockState getBlockState(int x, int y, int z) { return states.get(y << 8 | z << 4 | x); }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState previous = states.getAndSet(y << 8 | z << 4 | x, state);
        if (!previous.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return previous;
    }
}
