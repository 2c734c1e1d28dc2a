/*
 * Sends each chunked sub-level draw in Sable's vanilla dispatcher to AlphaSubLevelRenderQueue. The
 * queue gets a DeferredSubLevelAlphaRender record and a runnable that performs the original draw,
 * and it decides between them. After every renderSectionLayer call, the queue is also given the
 * layer and shader for its native pass.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import net.pelvanor.aerocloakingcore.client.AlphaSubLevelRenderQueue;
import net.pelvanor.aerocloakingcore.client.DeferredSubLevelAlphaRender;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VanillaSubLevelRenderDispatcher.class)
public abstract class VanillaSubLevelRenderDispatcherCloakMixin {

    @WrapOperation(method = "renderSectionLayer", at = @At(value = "INVOKE", target = "renderChunkedSubLevel"))
    private void aerocloakingcore$render(VanillaChunkedSubLevelRenderData data, RenderType layer,
            ShaderInstance shader, Matrix4f modelView, double x, double y, double z, Operation<Void> original) {
        // One copy of the caller's matrix is shared by the record and the runnable, so both use
        // the same view even if the caller later changes modelView.
        Matrix4f view = new Matrix4f(modelView);
        AlphaSubLevelRenderQueue.render(new DeferredSubLevelAlphaRender(data, layer, view, x, y, z), shader,
                () -> original.call(data, layer, shader, view, x, y, z));
    }

    /**
     * TAIL runs after every wrapped draw of this call. argsOnly binds the method's own layer and
     * shader parameters.
     */
    @Inject(method = "renderSectionLayer", at = @At("TAIL"))
    private void aerocloakingcore$renderNative(CallbackInfo ci, @Local(argsOnly = true) RenderType layer,
            @Local(argsOnly = true) ShaderInstance shader) {
        AlphaSubLevelRenderQueue.renderNative(layer, shader);
    }
}
