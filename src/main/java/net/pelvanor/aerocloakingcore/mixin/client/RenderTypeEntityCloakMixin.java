/*
 * Fades geometry by wrapping the buffer upload in RenderType.draw with the alpha multiplier from
 * EntityCloakRenderState. Near-full alpha or depth-only passes draw unchanged. Cutout layers fade
 * through a constant GL blend colour, while other layers scale the shader colour's alpha and turn
 * on default blending if it was off. Each path restores what it changed in a finally block, so a
 * throwing draw does not leave blend or colour state behind.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;

import java.nio.FloatBuffer;

import net.pelvanor.aerocloakingcore.client.EntityCloakRenderState;
import net.minecraft.client.renderer.RenderType;

import org.lwjgl.opengl.ARBImaging;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL14C;
import org.lwjgl.system.MemoryStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(RenderType.class)
public abstract class RenderTypeEntityCloakMixin {

    /**
     * Every RenderType draw goes through here, so the state read below applies to whatever is
     * drawn while it is set.
     */
    @WrapOperation(
            method = "draw",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/BufferUploader;drawWithShader(Lcom/mojang/blaze3d/vertex/MeshData;)V")
    )
    private void aerocloakingcore$drawAlpha(MeshData mesh, Operation<Void> original) {
        float alpha = EntityCloakRenderState.getAlphaMultiplier();
        if (alpha >= 0.999F || EntityCloakRenderState.isDepthOnly()) {
            original.call(mesh);
            return;
        }

        // Cutout layers fade through a constant blend alpha instead of the
        // shader color.
        RenderType self = (RenderType) (Object) this;
        // Identity comparison against the cutout and cutout-mipped instances.
        if (self == RenderType.cutout() || self == RenderType.cutoutMipped()) {
            aerocloakingcore$blendCutout(mesh, original, alpha);
            return;
        }

        float[] color = RenderSystem.getShaderColor();
        float red = color[0], green = color[1], blue = color[2], oldAlpha = color[3];
        boolean blendWasEnabled = GL11C.glIsEnabled(GL11C.GL_BLEND);
        // For example, shader alpha 1.0 with multiplier 0.4 draws at 0.4, and 1.0 is restored
        // afterwards.
        RenderSystem.setShaderColor(red, green, blue, oldAlpha * alpha);
        if (!blendWasEnabled) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
        try {
            original.call(mesh);
        } finally {
            RenderSystem.setShaderColor(red, green, blue, oldAlpha);
            if (!blendWasEnabled) {
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
        }
    }

    @Unique
    private static void aerocloakingcore$blendCutout(MeshData mesh, Operation<Void> original, float alpha) {
        boolean blendWasEnabled = GL11C.glIsEnabled(GL11C.GL_BLEND);
        // The four separate factors are saved so the exact previous function is restored, not the
        // default.
        int oldSourceRgb = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB);
        int oldDestinationRgb = GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB);
        int oldSourceAlpha = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA);
        int oldDestinationAlpha = GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA);
        // The stack frame frees the four-float buffer when this block ends.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            FloatBuffer oldBlendColor = stack.mallocFloat(4);
            GL11C.glGetFloatv(ARBImaging.GL_BLEND_COLOR, oldBlendColor);
            // Constant alpha is shader alpha times the multiplier, e.g. 1.0 × 0.25 = 0.25, so each
            // fragment blends as 0.25 × source + 0.75 × destination.
            GL14C.glBlendColor(0f, 0f, 0f, RenderSystem.getShaderColor()[3] * alpha);
            // Scale colour and stored alpha by the constant blend alpha.
            RenderSystem.enableBlend();
            RenderSystem.blendFuncSeparate(GL14C.GL_CONSTANT_ALPHA, GL14C.GL_ONE_MINUS_CONSTANT_ALPHA,
                    GL14C.GL_CONSTANT_ALPHA, GL14C.GL_ONE_MINUS_CONSTANT_ALPHA);
            try {
                original.call(mesh);
            } finally {
                RenderSystem.blendFuncSeparate(oldSourceRgb, oldDestinationRgb, oldSourceAlpha, oldDestinationAlpha);
                GL14C.glBlendColor(oldBlendColor.get(0), oldBlendColor.get(1),
                        oldBlendColor.get(2), oldBlendColor.get(3));
                if (!blendWasEnabled) RenderSystem.disableBlend();
            }
        }
    }
}
