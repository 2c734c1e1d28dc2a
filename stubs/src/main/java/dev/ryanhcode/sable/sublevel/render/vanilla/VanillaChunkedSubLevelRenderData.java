package dev.ryanhcode.sable.sublevel.render.vanilla;

import com.mojang.blaze3d.vertex.BufferUploader;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Stand-in for Sable's chunked terrain of a sub-level; a layer's draw is recorded, not rasterised. */
public class VanillaChunkedSubLevelRenderData {
    private final ClientSubLevel subLevel;

    public VanillaChunkedSubLevelRenderData(ClientSubLevel subLevel) { this.subLevel = subLevel; }

    public ClientSubLevel getSubLevel() { return subLevel; }

    public void renderChunkedSubLevel(RenderType layer, ShaderInstance shader, Matrix4f modelView,
            double cameraX, double cameraY, double cameraZ) {
        if (shader != null && shader.MODEL_VIEW_MATRIX != null) {
            shader.MODEL_VIEW_MATRIX.set(modelView);
            shader.MODEL_VIEW_MATRIX.upload();
        }
        BufferUploader.label = "sublevel " + subLevel.getUniqueId() + " " + layer;
        BufferUploader.record(null, null);
    }
}
