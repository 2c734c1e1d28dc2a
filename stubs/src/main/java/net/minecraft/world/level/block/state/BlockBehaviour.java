package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

/** Stand-in for Minecraft's block behaviour base. */
public abstract class BlockBehaviour {
    protected final boolean air;

    protected BlockBehaviour(Properties properties) { this.air = properties.air; }

    /** A neighbour changed; the level calls it when a redstone signal at the position changes. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {}

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** How the game hands these on: a player's use of the block, and a neighbour update. */
    public static InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return state.getBlock().useWithoutItem(state, level, pos, player, hit);
    }

    public static void updateNeighbour(BlockState state, Level level, BlockPos pos) {
        state.getBlock().neighborChanged(state, level, pos, state.getBlock(), pos, false);
    }

    public static class Properties {
        boolean air;

        public static Properties of() { return new Properties(); }

        public Properties air() {
            air = true;
            return this;
        }
    }
}
