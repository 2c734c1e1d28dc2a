/*
 * Subscribes the client hooks: the shader registration on the mod bus, and on the game bus a
 * per-tick update of the client cloak state, a per-frame reset of the frame queues and two
 * level-render stages. At AFTER_BLOCK_ENTITIES the attachment view is captured and, when Iris
 * cannot queue alpha, the queued block entities are drawn. At AFTER_TRANSLUCENT_BLOCKS, in that
 * same case, the deferred ships are drawn in depth first and then in colour, followed by any held
 * outline.
 */
package net.pelvanor.aerocloakingcore.client;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client hooks: subscribed once from the mod's constructor. */
public final class AeroCloakingCoreClient {
    /** The outline held back by the level renderer hook. */
    public static Runnable pendingAlphaOutline;

    private AeroCloakingCoreClient() {
    }

    public static void init(IEventBus modEventBus) {
        // Shaders load through the mod bus's RegisterShadersEvent, unlike the game-bus hooks
        // below.
        modEventBus.addListener(RegisterShadersEvent.class, ParticleCloakShader::register);
        // Runs after each client tick, so the cloak state is updated once per tick rather than
        // once per frame.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CloakingClient.tick());
        // Runs before anything is drawn in a frame, so entries left from the last frame are
        // dropped before new ones are queued.
        NeoForge.EVENT_BUS.addListener(RenderFrameEvent.Pre.class, event -> {
            IrisCloakCompat.beginFrame();
            ParticleCloakRenderQueue.beginFrame();
            RopeCloakRenderQueue.beginFrame();
        });
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, AeroCloakingCoreClient::onRenderLevelStage);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            // The late pass replays with the view of this stage.
            IrisCloakCompat.captureAttachmentView();
            if (!IrisCloakCompat.canQueueAlpha()) {
                BlockEntityCloakRenderQueue.renderQueued();
            }
        } else if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                && !IrisCloakCompat.canQueueAlpha()) {
            // Without a pack's late pass the deferred ships are drawn here, prepass first.
            AlphaSubLevelRenderQueue.renderSurfaceDepthPrepass();
            // The prepass has already written the nearest surface depth, so this colour pass only
            // colours the frontmost faces of surface-mode ships.
            AlphaSubLevelRenderQueue.renderQueued();
            // The queue is cleared here because nothing else drains it in this path.
            AlphaSubLevelRenderQueue.clear();
            // The outline comes last so that it is drawn over the faded ships.
            renderPendingAlphaOutline();
        }
    }

    public static void renderPendingAlphaOutline() {
        Runnable outline = pendingAlphaOutline;
        // The field is cleared before the run, so an outline is drawn at most once, even when this
        // is called from both paths in one frame.
        pendingAlphaOutline = null;
        if (outline != null) {
            outline.run();
        }
    }
}
