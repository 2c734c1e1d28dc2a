package net.pelvanor.aerocloakingcore.client;

import net.minecraft.client.renderer.ShaderInstance;

public final class ParticleCloakShader {
    private static ShaderInstance shader;

    private ParticleCloakShader() {
    }

    public static ShaderInstance get() {
        return shader;
    }
}
