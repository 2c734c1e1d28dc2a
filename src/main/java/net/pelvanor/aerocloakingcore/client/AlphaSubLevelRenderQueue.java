package net.pelvanor.aerocloakingcore.client;

public final class AlphaSubLevelRenderQueue {
    private AlphaSubLevelRenderQueue() {
    }

    public static boolean isEmpty() {
        return true;
    }

    public static void renderSurfaceDepthPrepass() {
    }

    public static void renderQueued() {
    }

    public static void clear() {
    }
}
