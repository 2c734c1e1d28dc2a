/*
 * Routes each particle draw according to the cloak of the ships whose bounds contain the
 * particle's position. The strongest of those ships supplies the strength and mode, and if none is
 * above 0.001 the particle draws unchanged. When IrisCloakCompat cannot queue alpha, the particle
 * draws at once through a CloakedParticleVertexConsumer. Otherwise alpha modes go to
 * ParticleCloakRenderQueue and all other modes go to a shared dither batch. Both are flushed at
 * the point where the engine builds its buffer.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.pelvanor.aerocloakingcore.client.CloakRenderMode;
import net.pelvanor.aerocloakingcore.client.CloakedParticleVertexConsumer;
import net.pelvanor.aerocloakingcore.client.IrisCloakCompat;
import net.pelvanor.aerocloakingcore.client.IrisParticleBatches;
import net.pelvanor.aerocloakingcore.client.ParticleCloakRenderQueue;
import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fades particles inside the world bounds of the strongest ship cloaked above 0.001. */
@Mixin(ParticleEngine.class)
public abstract class ParticleEngineCloakMixin {
    /**
     * This is static, so one batch is shared by every ParticleEngine. It collects dither-mode
     * draws until aerocloakingcore$endBatch draws them.
     */
    @Unique
    private static final IrisParticleBatches aerocloakingcore$dither = new IrisParticleBatches();

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;render"))
    private void aerocloakingcore$render(Particle particle, VertexConsumer buffer, Camera camera, float partialTick,
            Operation<Void> original) {
        var at = particle.getPos();
        CloakRenderMode mode = null;
        // Because the threshold starts at 0.001, a ship counts only if it is strictly stronger.
        // Strengths 0.3 and 0.7 leave 0.7 and the second ship's mode, while a single ship at
        // 0.0005 leaves mode null.
        float strength = 0.001F;
        // The box has zero size at the particle's position, so only ships whose bounds contain
        // that point are returned.
        for (var ship : Sable.HELPER.getAllIntersecting(Minecraft.getInstance().level,
                new BoundingBox3d(at.x(), at.y(), at.z(), at.x(), at.y(), at.z()))) {
            float shipStrength = CloakingClient.getViewerCloakStrength((ClientSubLevel) ship);
            if (shipStrength > strength) {
                strength = shipStrength;
                mode = CloakingClient.getWorldAlphaRenderMode((ClientSubLevel) ship);
            }
        }
        // A null mode means no ship counts, and the original buffer is used unwrapped.
        if (mode == null || !IrisCloakCompat.canQueueAlpha()) {
            original.call(particle, mode == null ? buffer : new CloakedParticleVertexConsumer(buffer, strength, mode),
                    camera, partialTick);
        } else if (mode.isAlpha()) {
            // Wrapping original.call in a lambda lets the queue choose the target consumer and the
            // time of the draw.
            ParticleCloakRenderQueue.capture(strength, mode, target -> original.call(particle, target, camera, partialTick));
        } else {
            aerocloakingcore$dither.add(strength, target -> original.call(particle, target, camera, partialTick));
        }
    }

    /**
     * Runs each time render is about to build a BufferBuilder. The alpha queue's batch is finished
     * first, then the dither batch is drawn.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;build"))
    private void aerocloakingcore$endBatch(CallbackInfo ci) {
        ParticleCloakRenderQueue.finishBatch();
        aerocloakingcore$dither.draw();
    }
}
