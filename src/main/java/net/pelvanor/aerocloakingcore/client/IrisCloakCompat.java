/*
 * Bridges cloak rendering to Iris through reflection, so the mod needs no compile-time Iris
 * dependency. Each frame, beginFrame clears the captured view and works out whether a patched
 * shader path is active and whether ALPHA cloaks become DITHER. While alpha can be queued,
 * captureAttachmentView keeps the first view matrices of the frame. afterComposite then replays
 * the queued alpha and surface work under that view, restores the previous matrices, clears the
 * buffers and draws particles and the pending outline. Every flag is static state shared by these
 * calls.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import net.pelvanor.aerocloakingcore.AeroCloakingCore;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.neoforged.fml.ModList;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class IrisCloakCompat {
    /**
     * Null until the first beginFrame, then cached; if the Iris API cannot be reached, it stays a
     * constant false.
     */
    private static BooleanSupplier shaderPackInUse;
    /**
     * Replaced only as a side effect of findShaderPackQuery, so it reads false until the first
     * beginFrame has run.
     */
    private static BooleanSupplier shadowPass = () -> false;
    private static boolean patched;
    private static boolean active;
    private static boolean overrideClassicAlpha;
    /**
     * Set by the first afterComposite and never cleared, so no late pass is reported before one
     * composite has happened.
     */
    private static boolean latePassAvailable;
    private static boolean replayingAlpha;
    private static boolean replayingSurfaceAttachments;
    /**
     * The first capture after beginFrame wins, because captureAttachmentView only writes while
     * this is null.
     */
    private static AttachmentView attachmentView;

    private IrisCloakCompat() {
    }

    public static void onFragmentPatched() {
        patched = true;
    }

    public static void beginFrame() {
        attachmentView = null;
        IrisNativeAlphaTerrain.beginFrame();
        if (shaderPackInUse == null) {
            shaderPackInUse = findShaderPackQuery();
        }
        boolean shaderPackEnabled = shaderPackInUse.getAsBoolean();
        // For example, a shader pack in use without onFragmentPatched leaves this false.
        active = patched && shaderPackEnabled;
        // This ignores patched, so the override can apply even while active is false.
        overrideClassicAlpha = shaderPackEnabled && AeroCloakingCoreClientConfig.OVERRIDE_CLASSIC_ALPHA_WITH_SHADERS.get();
    }

    public static CloakRenderMode applyClassicAlphaOverride(CloakRenderMode configured) {
        // With the override on, ALPHA maps to DITHER; every other mode passes through unchanged.
        return overrideClassicAlpha && configured == CloakRenderMode.ALPHA ? CloakRenderMode.DITHER : configured;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean hasLateAlphaPass() {
        return active && latePassAvailable;
    }

    public static boolean canQueueAlpha() {
        // Blocks queueing during the Iris shadow pass.
        return hasLateAlphaPass() && !shadowPass.getAsBoolean();
    }

    public static boolean isReplayingAlpha() {
        return replayingAlpha;
    }

    public static boolean isReplayingSurfaceAttachments() {
        return replayingSurfaceAttachments;
    }

    // Snapshots the current view matrices once per frame so the late alpha replay can restore them.
    static void captureAttachmentView() {
        // Skipped during replay so replayed draws cannot overwrite the snapshot; the matrices are
        // copied so later changes to RenderSystem state do not alter it.
        if (attachmentView == null && !replayingAlpha && canQueueAlpha()) {
            attachmentView = new AttachmentView(
                    new Matrix4f(RenderSystem.getModelViewMatrix()),
                    new Matrix4f(RenderSystem.getProjectionMatrix()),
                    RenderSystem.getVertexSorting()
            );
        }
    }

    static Matrix4f attachmentModelView() {
        return attachmentView == null ? null : attachmentView.modelView();
    }

    public static void afterComposite() {
        // Set before the active check so the late pass counts as available even on inactive
        // frames.
        latePassAvailable = true;
        if (!active) {
            return;
        }

        LightTexture lightTexture = Minecraft.getInstance().gameRenderer.lightTexture();
        // If all four queues are empty, the replay and its matrix swap are skipped, but particles
        // and the outline below still render.
        if (!AlphaSubLevelRenderQueue.isEmpty()
                || FlywheelAlphaRenderState.hasQueuedRender()
                || BlockEntityCloakRenderQueue.hasIrisAlphaQueued()
                || RopeCloakRenderQueue.hasQueuedAlpha()) {
            AttachmentView view = attachmentView;
            Matrix4fStack viewStack = RenderSystem.getModelViewStack();
            Matrix4f previousProjection = RenderSystem.getProjectionMatrix();
            VertexSorting previousSorting = RenderSystem.getVertexSorting();
            // Without a captured view, the replay uses whatever matrices are current.
            if (view != null) {
                viewStack.pushMatrix().set(view.modelView());
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setProjectionMatrix(view.projection(), view.sorting());
            }
            replayingAlpha = true;
            try {
                lightTexture.turnOnLightLayer();
                // Order matters: the surface depth prepass runs before the alpha queues, and
                // surface attachments run last with their own flag set.
                AlphaSubLevelRenderQueue.renderSurfaceDepthPrepass();
                FlywheelAlphaRenderState.renderQueued();
                BlockEntityCloakRenderQueue.renderIrisAlphaQueued();
                AlphaSubLevelRenderQueue.renderQueued();
                replayingSurfaceAttachments = true;
                try {
                    BlockEntityCloakRenderQueue.renderIrisSurfaceQueued();
                    RopeCloakRenderQueue.renderQueued();
                } finally {
                    replayingSurfaceAttachments = false;
                }
            } finally {
                // The finally block clears the queues and restores state even if a render throws,
                // so nothing replays twice.
                lightTexture.turnOffLightLayer();
                AlphaSubLevelRenderQueue.clear();
                IrisSurfaceAlphaBuffers.clear();
                replayingAlpha = false;
                // The pop and projection restore pair with the push above, which only happened
                // when a view existed.
                if (view != null) {
                    viewStack.popMatrix();
                    RenderSystem.applyModelViewMatrix();
                    RenderSystem.setProjectionMatrix(previousProjection, previousSorting);
                }
            }
        }
        ParticleCloakRenderQueue.renderQueued(lightTexture);
        AeroCloakingCoreClient.renderPendingAlphaOutline();
    }

    private record AttachmentView(Matrix4f modelView, Matrix4f projection, VertexSorting sorting) {
    }

    /**
     * Looks up the shadow-pass query before the shader-pack query. If the second lookup fails,
     * shadowPass keeps the Iris query while this returns a constant false.
     */
    private static BooleanSupplier findShaderPackQuery() {
        if (ModList.get() != null && ModList.get().isLoaded("iris")) {
            try {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                Object instance = api.getMethod("getInstance").invoke(null);
                shadowPass = query(instance, api.getMethod("isRenderingShadowPass"));
                return query(instance, api.getMethod("isShaderPackInUse"));
            } catch (ReflectiveOperationException | LinkageError exception) {
                AeroCloakingCore.LOGGER.warn("Could not initialize Aero Cloaking Core's Iris bridge", exception);
            }
        }
        return () -> false;
    }

    private static BooleanSupplier query(Object instance, Method method) {
        // Once an invocation throws, the query logs a single warning and then returns false for
        // good, with no further reflective calls.
        return new BooleanSupplier() {
            private boolean failed;

            @Override
            public boolean getAsBoolean() {
                if (this.failed) {
                    return false;
                }
                try {
                    return (Boolean) method.invoke(instance);
                } catch (ReflectiveOperationException exception) {
                    this.failed = true;
                    AeroCloakingCore.LOGGER.warn("Could not query Iris {}", method.getName(), exception);
                    return false;
                }
            }
        };
    }
}
