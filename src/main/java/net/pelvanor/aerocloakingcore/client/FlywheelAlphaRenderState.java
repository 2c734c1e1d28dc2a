package net.pelvanor.aerocloakingcore.client;

public final class FlywheelAlphaRenderState {
    private FlywheelAlphaRenderState() {
    }

    public static boolean hasQueuedRender() {
        return false;
    }

    public static void renderQueued() {
    }
}
