package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's block entity type: here only an identity; blocks make their own block entities. */
public class BlockEntityType<T extends BlockEntity> {
    /**
     * Drops both arguments, unlike Minecraft, whose type keeps the factory and its set of valid
     * blocks.
     */
    public BlockEntityType(BlockEntitySupplier<T> factory, Set<Block> validBlocks) {}

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<T> factory;

        private Builder(BlockEntitySupplier<T> factory) { this.factory = factory; }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<T> factory, Block... blocks) {
            return new Builder<>(factory);
        }

        public BlockEntityType<T> build(Object dataType) { return new BlockEntityType<>(factory, Set.of()); }
    }
}
