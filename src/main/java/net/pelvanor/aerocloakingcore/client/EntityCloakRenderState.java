package net.pelvanor.aerocloakingcore.client;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The cloak state of the draw under way. Begins nest: end() goes back to the state before.
 */
public final class EntityCloakRenderState {
    private static final State NONE = new State(1.0F, 0.0F, false);
    private static final Deque<State> OUTER = new ArrayDeque<>();
    private static State current = NONE;

    private EntityCloakRenderState() {
    }

    /** Alpha modes fade by 1 - strength; dither keeps full alpha and discards by strength. */
    public static void begin(float strength, CloakRenderMode mode) {
        push(mode.isAlpha() ? new State(1.0F - strength, 0.0F, false) : new State(1.0F, strength, false));
    }

    public static void beginComposite(float strength, float dither, float opacity) {
        push(new State(opacity, dither, false));
    }

    /** Depth-only draws: the surface prepass and the rope occlusion. */
    public static void beginDepthOnly() {
        push(new State(1.0F, 0.0F, true));
    }

    public static void end() {
        current = OUTER.isEmpty() ? NONE : OUTER.pop();
    }

    public static float getAlphaMultiplier() {
        return current.alphaMultiplier();
    }

    public static float getDitherStrength() {
        return current.dither();
    }

    public static boolean isDepthOnly() {
        return current.depthOnly();
    }

    private static void push(State state) {
        OUTER.push(current);
        current = state;
    }

    private record State(float alphaMultiplier, float dither, boolean depthOnly) {
    }
}
