/*
 * Block that keeps two state properties, redstone power and a render mode, and creates a block
 * entity that ticks only on the client. Neighbour updates keep POWERED equal to the redstone
 * signal. Using the block with an empty hand cycles MODE. The client tick reads both values from
 * the state and passes them on.
 */
package net.pelvanor.aerocloakingcore.block;

import net.pelvanor.aerocloakingcore.AeroCloakingCoreBlocks;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The cloak's source: powered by redstone, it cloaks the ship it stands on; using it cycles the alpha render modes. */
public final class CloakingCoreBlock extends Block implements EntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * The filter admits only modes whose isAlpha() is true, ALPHA and SURFACE_ALPHA, so DITHER can
     * never be stored and cycling alternates between the two alpha modes.
     */
    public static final EnumProperty<CloakRenderMode> MODE = EnumProperty.create("mode", CloakRenderMode.class,
            CloakRenderMode::isAlpha);

    public CloakingCoreBlock(Properties properties) {
        super(properties);
        // Only POWERED is set here; MODE keeps the state definition's default.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, MODE);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos,
            boolean movedByPiston) {
        // This is recomputed from the level on every neighbour change, so any side and any source
        // of signal counts.
        boolean powered = level.hasNeighborSignal(pos);
        // The block is written only on a real change, which avoids an update for every neighbour
        // change that leaves the signal as it was.
        if (powered != state.getValue(POWERED)) {
            // Flag 3 notifies neighbours and sends the new state to clients, so the client tick
            // sees the change.
            level.setBlock(pos, state.setValue(POWERED, powered), 3);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Each use advances MODE one step in the filtered order; with two allowed values, a second
        // use returns it to where it started.
        level.setBlock(pos, state.cycle(MODE), 3);
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CloakingCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // On the server, and for any other type, no ticker is returned, so the core does no
        // server-side work; the cast holds because the type has just been checked.
        return level.isClientSide && type == AeroCloakingCoreBlocks.CLOAKING_CORE_ENTITY.get()
                ? (tickLevel, pos, tickState, blockEntity) -> CloakingCoreBlockEntity.clientTick((CloakingCoreBlockEntity) blockEntity)
                : null;
    }
}
