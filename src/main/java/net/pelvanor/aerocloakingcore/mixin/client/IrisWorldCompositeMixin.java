package net.pelvanor.aerocloakingcore.mixin.client;

import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs the cloak alpha pass after Iris finishes level rendering. The
 * injection is optional so the mod still loads without Iris.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.IrisRenderingPipeline", remap = false)
public abstract class IrisWorldCompositeMixin {
    /**
     * TAIL runs after the whole finalizeLevelRendering body, so the cloak pass follows every Iris
     * step inside it.
     */
    @Inject(method = "finalizeLevelRendering", at = @At("TAIL"), require = 0)
    private void aerocloakingcore$renderAlphaAfterComposite(CallbackInfo ci) {
        IrisCloakCompat.afterComposite();
    }
}
