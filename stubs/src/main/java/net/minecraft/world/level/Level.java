package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Stand-in for Minecraft's level: chunks created on demand, game time, redstone signals and block entity ticks. */
public class Level {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final Set<BlockPos> signals = new HashSet<>();
    public final boolean isClientSide = this instanceof net.minecraft.client.multiplayer.ClientLevel;
    private long gameTime;

    /**
     * Fixed at -64 to 320 in blocks whatever the dimension, where Minecraft takes the height from
     * the dimension type.
     */
    public int getMinSection() { return -4; }
    public int getSectionsCount() { return 24; }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }

    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(new ChunkPos(x, z), pos -> new LevelChunk(this, pos)); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }
    /**
     * Flags are ignored and no block or neighbour updates follow, unlike Minecraft.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return getChunkAt(pos).setBlockState(pos, state, false) != null;
    }

    /** Whether a neighbour powers the position; the signals are set with setSignal. */
    public boolean hasNeighborSignal(BlockPos pos) { return signals.contains(pos); }

    /** Sets the redstone signal reaching a position and updates the block there. */
    public void setSignal(BlockPos pos, boolean powered) {
        if (powered) signals.add(pos);
        else signals.remove(pos);
        BlockBehaviour.updateNeighbour(getBlockState(pos), this, pos);
    }

    /** Runs each block entity's ticker, as a level tick does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        // The ticker is asked of the block on every tick, where Minecraft keeps the tickers made
        // when block entities are added.
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
                BlockState state = blockEntity.getBlockState();
                if (state.getBlock() instanceof EntityBlock block) {
                    BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
                    if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }
}
