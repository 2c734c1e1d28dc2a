package dev.ryanhcode.sable.sublevel.render.dispatcher;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Stand-in for Sable's vanilla sub-level render dispatcher. */
public class VanillaSubLevelRenderDispatcher {
    public static void setupDynamicEffects(ShaderInstance shader, boolean onSubLevel, boolean upload) {
    }

    public void renderSectionLayer(Iterable<ClientSubLevel> sublevels, RenderType renderType, ShaderInstance shader,
            double cameraX, double cameraY, double cameraZ, Matrix4f modelView, Matrix4f projection,
            float partialTicks) {
        for (ClientSubLevel sublevel : sublevels) {
            new VanillaChunkedSubLevelRenderData(sublevel).renderChunkedSubLevel(renderType, shader, modelView,
                    cameraX, cameraY, cameraZ);
        }
    }
}
