/*
 * Loads the mod's particle cloak shader during shader registration and keeps the loaded instance
 * for get().
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.pelvanor.aerocloakingcore.AeroCloakingCore;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

public final class ParticleCloakShader {
    private static ShaderInstance shader;

    private ParticleCloakShader() {
    }

    static void register(RegisterShadersEvent event) {
        try {
            // The callback stores each loaded instance, so a resource reload replaces the shader
            // held in the field.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), ResourceLocation.fromNamespaceAndPath(
                    AeroCloakingCore.MOD_ID, "particle_cloak"), DefaultVertexFormat.PARTICLE), loaded -> shader = loaded);
        } catch (IOException exception) {
            // On a load failure the exception is only logged; get() keeps its previous value,
            // which is null if nothing has ever loaded.
            AeroCloakingCore.LOGGER.error("Could not load the particle cloak shader", exception);
        }
    }

    public static ShaderInstance get() {
        return shader;
    }
}
