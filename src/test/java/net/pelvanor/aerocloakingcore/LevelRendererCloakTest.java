/*
 * Checks two cloaking effects on the level render, using the Ships helpers and the
 * BufferUploader.DRAWS log of draws. The first test aims the player at a block of a
 * surface-cloaked ship and expects the level render itself to draw no outline. It then expects
 * exactly one outline draw, shifted by the ship's pose, after the later pipeline steps, both
 * without and with a shader pack. The second expects the debug bounds to skip a ship cloaked for
 * twenty ticks and to draw only the visible ship.
 */
package net.pelvanor.aerocloakingcore;

import static com.mojang.blaze3d.vertex.BufferUploader.DRAWS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;

import org.junit.jupiter.api.Test;

class LevelRendererCloakTest {
    @Test
    void heldOutlineIsDrawnOnceWhereTheShipsPosePutsItWithAndWithoutAPack() throws Exception {
        Ships.freshLevel();
        ClientSubLevel ship = Ships.ship(120, 0, 2, 2, 2);
        // The pose moves the ship 5 blocks along x. The chunk-120 ship's stone spans x 1920 to
        // 1921, so the hit block at x 1921 should be outlined at 1921 + 5 = 1926, the float
        // checked below.
        ship.logicalPose().position().set(5, 0, 0);
        Ships.cloak(ship, CloakRenderMode.SURFACE_ALPHA, 20);
        Minecraft.getInstance().hitResult = new BlockHitResult(new BlockPos(1921, 1, 0));
        for (boolean pack : new boolean[]{false, true}) {
            Ships.shaderPack(pack);
            // Zero here means the level render itself draws nothing, not even the outline it was
            // asked for.
            assertEquals(0, renderLevel(true));
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
            // Two finalize calls with one expected draw check that a second call does not draw the
            // outline again.
            new IrisRenderingPipeline().finalizeLevelRendering();
            new IrisRenderingPipeline().finalizeLevelRendering();
            assertEquals(1, DRAWS.size());
            assertEquals(1926, DRAWS.get(0).vertices().getFloat(0));
        }
        // Hit result and pack state are static, so they are reset for the tests that follow.
        Minecraft.getInstance().hitResult = null;
        Ships.shaderPack(false);
    }

    @Test
    void sableDebugBoundsLeaveHiddenShipsOut() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(130, 0, 1, 1, 1), CloakRenderMode.ALPHA, 20);
        Ships.ship(140, 0, 1, 1, 1);
        // Ship 130 had twenty ticks of cloaking, so only ship 140's bounds should draw: two
        // vertices, starting at its block x 140 * 16 = 2240.
        assertEquals(1, renderLevel(false));
        assertEquals(2, DRAWS.get(0).state().vertexCount());
        assertEquals(140 * 16, DRAWS.get(0).vertices().getFloat(0));
    }

    private static int renderLevel(boolean outline) {
        // Clearing first makes the returned count hold only the draws of this render call.
        DRAWS.clear();
        new LevelRenderer(Minecraft.getInstance().level).renderLevel(null, outline, new Camera(), null, null, null, null);
        return DRAWS.size();
    }
}
