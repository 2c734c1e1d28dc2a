package net.pelvanor.aerocloakingcore.client;

import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/** One cloaked ship layer held back from its terrain pass, with the view it was to be drawn with. */
public record DeferredSubLevelAlphaRender(VanillaChunkedSubLevelRenderData renderData, RenderType renderType,
        Matrix4f modelView, double cameraX, double cameraY, double cameraZ) {
}
