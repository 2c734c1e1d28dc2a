/*
 * Injects at the head of Flywheel's visualization manager render. When FlywheelAlphaRenderState
 * holds the draw, the original render is cancelled, so the visuals are drawn only when the held
 * draw is replayed in the late pass. @Pseudo and require = 0 let the mixin be skipped without
 * error when the target class or method is absent.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import dev.engine_room.flywheel.api.backend.RenderContext;
import dev.engine_room.flywheel.api.visualization.VisualizationManager;

import net.pelvanor.aerocloakingcore.client.FlywheelAlphaRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Holds Flywheel's draw of a level's visuals for the late pass. */
@Pseudo
@Mixin(targets = "dev.engine_room.flywheel.impl.visualization.VisualizationManagerImpl", remap = false)
public abstract class FlywheelVisualizationCloakMixin {
    /**
     * The injection is cancellable, so the original method body can be skipped; require = 0 means
     * a missing target is not an error.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void aerocloakingcore$deferCloakedVisuals(RenderContext context, CallbackInfo ci) {
        // The runnable calls the dispatcher's afterEntities with the same context, so the held
        // draw does the work the original render would have done.
        if (FlywheelAlphaRenderState.defer(context.level(),
                () -> ((VisualizationManager) this).renderDispatcher().afterEntities(context))) {
            ci.cancel();
        }
    }
}
