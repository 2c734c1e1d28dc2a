/*
 * Block entity of the cloaking core. On each client tick it asks Sable which sub-level contains it
 * and, if there is one, reports the block's mode and power state for that sub-level to the client
 * cloak state.
 */
package net.pelvanor.aerocloakingcore.block;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.pelvanor.aerocloakingcore.AeroCloakingCoreBlocks;
import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CloakingCoreBlockEntity extends BlockEntity {
    public CloakingCoreBlockEntity(BlockPos pos, BlockState state) {
        super(AeroCloakingCoreBlocks.CLOAKING_CORE_ENTITY.get(), pos, state);
    }

    /** Each client tick, a core on a ship tells the client that its ship is a cloak host. */
    static void clientTick(CloakingCoreBlockEntity core) {
        // Null when the core stands in the main world rather than on a ship; then nothing is
        // reported for that tick.
        SubLevel ship = Sable.HELPER.getContaining(core);
        if (ship != null) {
            BlockState state = core.getBlockState();
            // Both values are read fresh each tick, so a mode cycle or a redstone change shows up
            // on the next tick.
            CloakingClient.reportCore(ship, state.getValue(CloakingCoreBlock.MODE), state.getValue(CloakingCoreBlock.POWERED));
        }
    }
}
