package net.pelvanor.aerocloakingcore.client;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

public final class ParticleCloakShader {
    private static ShaderInstance shader;

    private ParticleCloakShader() {
    }

    static void register(RegisterShadersEvent event) {
    }

    public static ShaderInstance get() {
        return shader;
    }
}
