package net.pelvanor.aerocloakingcore.client;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** How a cloaked ship is drawn while its strength is between 0 and 1. */
public enum CloakRenderMode implements StringRepresentable {
    /** Classic Alpha: each face is blended. */
    ALPHA(true, false),
    /** Alpha with a surface depth prepass: only the frontmost surface is coloured. */
    SURFACE_ALPHA(true, true),
    /** A screen-space noise discard. */
    DITHER(false, false);

    private final boolean alpha;
    private final boolean surfaceDepthPrepass;

    CloakRenderMode(boolean alpha, boolean surfaceDepthPrepass) {
        this.alpha = alpha;
        this.surfaceDepthPrepass = surfaceDepthPrepass;
    }

    public boolean isAlpha() {
        return alpha;
    }

    public boolean usesSurfaceDepthPrepass() {
        return surfaceDepthPrepass;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
