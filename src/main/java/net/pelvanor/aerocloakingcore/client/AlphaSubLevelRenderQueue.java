/*
 * Holds cloaked ship terrain layers back from their normal pass and replays them faded. render()
 * sorts each layer by its viewer strength and mode: it draws at once, queues for alpha, or draws
 * under a dither state, and at 0.999 or above it draws nothing. The queue is drained either by the
 * Iris native terrain path through renderNative(), or by the level-stage hook through
 * renderSurfaceDepthPrepass(), renderQueued() and clear(), in that order. draw() sets and restores
 * the GL blend, depth-write and shader-colour state around each replay.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11C;

public final class AlphaSubLevelRenderQueue {
    /**
     * Insertion order is the replay order; putting the same render again replaces its runnable
     * without moving it.
     */
    private static final LinkedHashMap<DeferredSubLevelAlphaRender, Runnable> QUEUE = new LinkedHashMap<>();

    private AlphaSubLevelRenderQueue() {
    }

    public static void render(DeferredSubLevelAlphaRender render, ShaderInstance shader, Runnable draw) {
        var ship = render.renderData().getSubLevel();
        float strength = CloakingClient.getViewerCloakStrength(ship);
        var mode = CloakingClient.getWorldAlphaRenderMode(ship);
        // Thresholds as in BlockEntityRenderDispatcherCloakMixin.
        if (strength <= (mode.usesSurfaceDepthPrepass() && IrisCloakCompat.canQueueAlpha() ? 0.0001F : 0.001F)) {
            draw.run();
        } else if (strength < 0.999F && mode.isAlpha()) {
            if (IrisCloakCompat.hasLateAlphaPass() && !IrisCloakCompat.canQueueAlpha()) {
                // A pack's shadow pass draws now.
                draw.run();
            } else {
                // The shader is applied again at replay time, because by then the shader state is
                // whatever the later pass left.
                QUEUE.put(render, () -> {
                    shader.apply();
                    draw.run();
                });
            }
        } else if (strength < 0.999F) {
            // Applied again inside and after the dither state, so AeroCloakStrength is set for this ship only.
            EntityCloakRenderState.begin(strength, mode);
            shader.apply();
            draw.run();
            EntityCloakRenderState.end();
            shader.apply();
        }
    }

    public static void renderNative(RenderType layer, ShaderInstance shader) {
        if (layer == RenderType.translucent() && IrisCloakCompat.canQueueAlpha()) {
            // The list is a copy; whichever keys are still in it after the native render stay
            // queued, and the rest are dropped.
            var left = new ArrayList<>(QUEUE.keySet());
            IrisNativeAlphaTerrain.render(shader, left);
            QUEUE.keySet().retainAll(left);
        }
    }

    public static boolean isEmpty() {
        return QUEUE.isEmpty();
    }

    public static void renderSurfaceDepthPrepass() {
        EntityCloakRenderState.beginDepthOnly();
        // Only surface-mode ships are drawn here, with colour writes off and depth writes on.
        draw(true);
        EntityCloakRenderState.end();
    }

    public static void renderQueued() {
        draw(false);
    }

    public static void clear() {
        QUEUE.clear();
    }

    /**
     * Each ship's alpha is 1 minus its current strength, so strength 0.25 draws at 0.75. The
     * prepass writes depth only, the colour pass writes colour only, and blend, depth mask and
     * shader colour are restored afterwards.
     */
    private static void draw(boolean prepass) {
        boolean blend = GL11C.glIsEnabled(GL11C.GL_BLEND);
        boolean depthWrite = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK);
        // The array is cloned because the shader colour is changed per ship inside the loop.
        float[] color = RenderSystem.getShaderColor().clone();
        RenderSystem.colorMask(!prepass, !prepass, !prepass, !prepass);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(prepass);
        QUEUE.forEach((render, draw) -> {
            var ship = render.renderData().getSubLevel();
            RenderSystem.setShaderColor(1, 1, 1, 1 - CloakingClient.getViewerCloakStrength(ship));
            // In the prepass, ships that are not in surface mode are skipped entirely, so they get
            // no depth and blend over everything behind them.
            if (!prepass || CloakingClient.getWorldAlphaRenderMode(ship).usesSurfaceDepthPrepass()) {
                draw.run();
            }
        });
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
        if (!blend) {
            RenderSystem.disableBlend();
        }
        RenderSystem.depthMask(depthWrite);
    }
}
