package net.pelvanor.aerocloakingcore.network;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.minecraft.world.level.chunk.LevelChunk;

public final class CloakingClient {
    private CloakingClient() {
    }

    public static float getViewerCloakStrength(ClientSubLevel subLevel) {
        return 0.0F;
    }

    public static CloakRenderMode getWorldAlphaRenderMode(ClientSubLevel subLevel) {
        return IrisCloakCompat.applyClassicAlphaOverride(CloakRenderMode.ALPHA);
    }

    public static void invalidateHullForChunk(LevelChunk chunk) {
    }
}
