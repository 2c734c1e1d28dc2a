package dev.ryanhcode.sable.compatibility;

import net.minecraft.client.renderer.ShaderInstance;

/** Stand-in for Sable's Iris bridge: re-uploads the model matrices of a pack program. */
public final class SableIrisCompat {
    private SableIrisCompat() {}

    public static void refreshModelMatrices(ShaderInstance shader) {
        if (shader.MODEL_VIEW_MATRIX != null) shader.MODEL_VIEW_MATRIX.upload();
    }
}
