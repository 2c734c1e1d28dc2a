package net.pelvanor.aerocloakingcore.mixin.client;

import net.pelvanor.aerocloakingcore.client.EntityCloakRenderState;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL20C;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Iris's pack programs replace apply. */
@Pseudo
@Mixin(value = ShaderInstance.class, targets = "net.irisshaders.iris.pipeline.programs.ExtendedShader")
public abstract class ShaderInstanceCloakMixin {
    /** Location of AeroCloakStrength in this program, looked up on the first apply; -1 where it is not declared. */
    @Unique private int aerocloakingcore$strengthLocation = -2;

    /** Sets the dither strength where the program declares it. */
    @Inject(method = "apply", at = @At("TAIL"))
    private void aerocloakingcore$applyCloakStrength(CallbackInfo ci) {
        if (aerocloakingcore$strengthLocation == -2) {
            aerocloakingcore$strengthLocation = GL20C.glGetUniformLocation(((ShaderInstance) (Object) this).getId(),
                    "AeroCloakStrength");
        }
        if (aerocloakingcore$strengthLocation >= 0) {
            GL20C.glUniform1f(aerocloakingcore$strengthLocation, EntityCloakRenderState.getDitherStrength());
        }
    }
}
