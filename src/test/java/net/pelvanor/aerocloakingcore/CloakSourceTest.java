/*
 * Follows one ship's cloak through CloakingClient. It ramps up while the core is powered, keeps
 * its strength when the ship object is sent again for the same plot, and changes mode when the
 * core is used. It then fades one step per tick once the core's signal is off, and ends at 0 once
 * the core block has also been reset.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.network.CloakingClient;

import org.junit.jupiter.api.Test;

class CloakSourceTest {
    @Test
    void poweredCoreRampsItsShipToFullStrengthAndBack() throws Exception {
        Ships.freshLevel();
        ClientSubLevel ship = Ships.ship(100, 0, 3, 3, 3);
        BlockPos core = Ships.cloak(ship, CloakRenderMode.ALPHA, 10);
        // 10 × FADE_STEP = 10 × 0.05 = 0.5.
        assertEquals(0.5F, CloakingClient.getViewerCloakStrength(ship), 1e-4);
        var level = Minecraft.getInstance().level;
        BlockBehaviour.use(level.getBlockState(core), level, core, null, null);
        Ships.tick(10);
        // Ten more powered ticks reach the clamp at 1.0, and using the core once moved the mode
        // from ALPHA to SURFACE_ALPHA.
        assertEquals(1.0F, CloakingClient.getViewerCloakStrength(ship));
        assertEquals(CloakRenderMode.SURFACE_ALPHA, CloakingClient.getWorldAlphaRenderMode(ship));
        // The core cycles the alpha modes only; a ship sent again keeps its cloak.
        BlockBehaviour.use(level.getBlockState(core), level, core, null, null);
        ship.markRemoved();
        // The new ClientSubLevel on the same plot is expected to keep 1.0, which CloakingClient
        // gives only when reportCore finds the same UUID.
        ship = new ClientSubLevel(level, ship.getPlot());
        Ships.tick(1);
        assertEquals(1.0F, CloakingClient.getViewerCloakStrength(ship));
        assertEquals(CloakRenderMode.ALPHA, CloakingClient.getWorldAlphaRenderMode(ship));
        level.setSignal(core, false);
        Ships.tick(19);
        // 1.0 - 19 × 0.05 = 0.05, with one step left before the host is dropped.
        assertEquals(0.05F, CloakingClient.getViewerCloakStrength(ship), 1e-4);
        level.setBlock(core, level.getBlockState(core).getBlock().defaultBlockState(), 3);
        Ships.tick(1);
        assertEquals(0.0F, CloakingClient.getViewerCloakStrength(ship));
    }
}
