/*
 * Clears a chunk's cached cloak hulls through CloakingClient when its shape may have changed. One
 * hook covers single block edits that turn air into a block or back, the other full chunk data
 * replacement.
 */
package net.pelvanor.aerocloakingcore.mixin.client;

import net.pelvanor.aerocloakingcore.network.CloakingClient;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Invalidate cached hulls when a chunk changes shape.
 * For {@code setBlockState} only edits that flip the air/solid bit count;
 * {@code replaceWithPacketData} covers full chunk (re)sends.
 */
@Mixin(LevelChunk.class)
public abstract class LevelChunkHullMixin {

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void aerocloakingcore$onBlockEdit(BlockPos pos, BlockState state, boolean isMoving,
                                              CallbackInfoReturnable<BlockState> cir) {
        BlockState previous = cir.getReturnValue();
        // A null return is treated as no edit, so nothing is invalidated.
        if (previous == null) return;
        // An edit such as stone to dirt keeps the air bit and leaves the hull cached.
        if (previous.isAir() == state.isAir()) return;
        CloakingClient.invalidateHullForChunk((LevelChunk) (Object) this);
    }

    @Inject(method = "replaceWithPacketData", at = @At("TAIL"))
    private void aerocloakingcore$onChunkData(CallbackInfo ci) {
        CloakingClient.invalidateHullForChunk((LevelChunk) (Object) this);
    }
}
