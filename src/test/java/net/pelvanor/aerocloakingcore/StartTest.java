/*
 * Checks that Launcher.start() returns the mod container with AeroCloakingCoreClientConfig.SPEC
 * registered as its client config. The first value of that config is
 * overrideClassicAlphaWithShaders, defaulting to true. The test also checks that the LevelChunk
 * hull mixin was applied.
 */
package net.pelvanor.aerocloakingcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClientConfig;
import net.pelvanor.stubs.Launcher;
import net.pelvanor.stubs.MixinAgent;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startRegistersClientConfigAndAppliesMixins() throws Exception {
        ModContainer container = Launcher.start();
        // ParticleCloakTest and ShipTerrainTest set this option to false and back to true in
        // finally blocks, matching the default checked here.
        ModConfigSpec.BooleanValue option = container.getConfigs().get(ModConfig.Type.CLIENT).getValues().get(0);
        assertEquals(AeroCloakingCoreClientConfig.SPEC, container.getConfigs().get(ModConfig.Type.CLIENT));
        assertEquals("overrideClassicAlphaWithShaders", option.getPath());
        assertTrue(option.get());
        assertTrue(MixinAgent.APPLIED.get("net.minecraft.world.level.chunk.LevelChunk")
                .contains("net.pelvanor.aerocloakingcore.mixin.client.LevelChunkHullMixin"));
    }
}
