package net.pelvanor.aerocloakingcore.mixin.client;

import net.pelvanor.aerocloakingcore.client.EntityCloakRenderState;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL20C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ShaderInstance.class)
public abstract class ShaderInstanceCloakMixin {
    /** Sets the dither strength where the program declares it. */
    @Inject(method = "apply", at = @At("TAIL"))
    private void aerocloakingcore$applyCloakStrength(CallbackInfo ci) {
        int location = GL20C.glGetUniformLocation(((ShaderInstance) (Object) this).getId(), "AeroCloakStrength");
        if (location >= 0) {
            GL20C.glUniform1f(location, EntityCloakRenderState.getDitherStrength());
        }
    }
}
