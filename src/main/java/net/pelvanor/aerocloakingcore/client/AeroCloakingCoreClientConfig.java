/*
 * Builds the client NeoForge config spec holding one boolean setting, which
 * IrisCloakCompat.beginFrame reads every frame to choose DITHER over ALPHA.
 */
package net.pelvanor.aerocloakingcore.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AeroCloakingCoreClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS = builder
                .comment("Render Classic Alpha as Dither on this client while an Iris shader pack is active.")
                .define("overrideClassicAlphaWithShaders", true);
        // Built after the define call so the spec includes that setting.
        SPEC = builder.build();
    }

    private AeroCloakingCoreClientConfig() {
    }
}
