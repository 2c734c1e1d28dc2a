// Stand-in for Sable's debug mixin: after the level is drawn, every sub-level's world bounds as lines.
package dev.ryanhcode.sable.mixin.debug_render;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    @Shadow private ClientLevel level;

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void renderLevel(CallbackInfo ci) {
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(64));
        for (SubLevel subLevel : SubLevelContainer.getContainer(this.level).getAllSubLevels()) {
            var box = subLevel.boundingBox();
            LevelRenderer.renderLineBox(new PoseStack(), buffers.getBuffer(RenderType.lines()),
                    box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), 1, 1, 1, 1);
        }
        buffers.endBatch();
    }
}
