/*
 * Mod entry point that the loader builds with the mod event bus and container. It registers the
 * block content and the client config spec, and it subscribes the client hooks only on a client.
 */
package net.pelvanor.aerocloakingcore;

import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClient;
import net.pelvanor.aerocloakingcore.client.AeroCloakingCoreClientConfig;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(AeroCloakingCore.MOD_ID)
public final class AeroCloakingCore {
    public static final String MOD_ID = "aerocloakingcore";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public AeroCloakingCore(IEventBus modEventBus, ModContainer modContainer) {
        AeroCloakingCoreBlocks.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.CLIENT, AeroCloakingCoreClientConfig.SPEC);
        // The client hooks subscribe to render and shader events, so they are attached only on the
        // physical client and a dedicated server never loads them.
        if (FMLEnvironment.dist.isClient()) {
            AeroCloakingCoreClient.init(modEventBus);
        }
    }
}
