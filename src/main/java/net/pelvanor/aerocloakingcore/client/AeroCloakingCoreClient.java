package net.pelvanor.aerocloakingcore.client;

import net.neoforged.bus.api.IEventBus;

/** Client hooks: subscribed once from the mod's constructor. */
public final class AeroCloakingCoreClient {
    private AeroCloakingCoreClient() {
    }

    public static void init(IEventBus modEventBus) {
    }

    public static void renderPendingAlphaOutline() {
    }
}
