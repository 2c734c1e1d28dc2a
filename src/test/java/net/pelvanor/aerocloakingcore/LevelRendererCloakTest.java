package net.pelvanor.aerocloakingcore;

import static com.mojang.blaze3d.vertex.BufferUploader.DRAWS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.pelvanor.aerocloakingcore.client.CloakRenderMode;

import org.junit.jupiter.api.Test;

class LevelRendererCloakTest {
    @Test
    void outlineOnACloakedShipIsDrawnOnceAfterTheLatePass() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(120, 0, 2, 2, 2), CloakRenderMode.SURFACE_ALPHA, 20);
        Ships.shaderPack(true);
        Minecraft.getInstance().hitResult = new BlockHitResult(new BlockPos(1921, 1, 0));
        assertEquals(0, renderLevel(true));
        new IrisRenderingPipeline().finalizeLevelRendering();
        new IrisRenderingPipeline().finalizeLevelRendering();
        Minecraft.getInstance().hitResult = null;
        Ships.shaderPack(false);
        assertEquals(1, DRAWS.size());
        assertEquals(1921, DRAWS.get(0).vertices().getFloat(0));
    }

    @Test
    void sableDebugBoundsLeaveHiddenShipsOut() throws Exception {
        Ships.freshLevel();
        Ships.cloak(Ships.ship(130, 0, 1, 1, 1), CloakRenderMode.ALPHA, 20);
        Ships.ship(140, 0, 1, 1, 1);
        assertEquals(1, renderLevel(false));
        assertEquals(2, DRAWS.get(0).state().vertexCount());
        assertEquals(140 * 16, DRAWS.get(0).vertices().getFloat(0));
    }

    private static int renderLevel(boolean outline) {
        DRAWS.clear();
        new LevelRenderer(Minecraft.getInstance().level).renderLevel(null, outline, new Camera(), null, null, null, null);
        return DRAWS.size();
    }
}
