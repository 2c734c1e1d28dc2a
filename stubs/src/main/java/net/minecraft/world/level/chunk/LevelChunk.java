package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's level chunk: its sections and block entities. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public int getSectionYFromSectionIndex(int index) { return level.getMinSection() + index; }

    public BlockState getBlockState(BlockPos pos) {
        // A y outside the level's sections throws ArrayIndexOutOfBoundsException here, where
        // Minecraft returns air.
        return sections[(pos.getY() >> 4) - level.getMinSection()].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /** Returns the previous state, or null when the state did not change. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        // None of Minecraft's removal and placement hooks, heightmap or light updates run here,
        // and a dropped block entity is not marked removed.
        LevelChunkSection section = sections[(pos.getY() >> 4) - level.getMinSection()];
        BlockState previous = section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        if (previous.equals(state)) return null;
        BlockEntity blockEntity = blockEntities.get(pos);
        if (!(state.getBlock() instanceof EntityBlock entityBlock)) {
            blockEntities.remove(pos);
        } else if (blockEntity != null && previous.getBlock() == state.getBlock()) {
            blockEntity.setBlockState(state);
        } else {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(level);
            blockEntities.put(pos, blockEntity);
        }
        return previous;
    }

    /** A full resend of the chunk's blocks from the server. */
    public void replaceWithPacketData(LevelChunkSection[] data) {
        sections = data;
    }
}
