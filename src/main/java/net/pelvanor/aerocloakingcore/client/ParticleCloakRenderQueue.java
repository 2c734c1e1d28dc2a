/*
 * Collects cloaked particle quads into a shared capture buffer, seals them into batches, and later
 * draws the batches with the particle cloak shader. Each batch carries copies of the matrices and
 * of the shader texture, color and fog that were in force when it was sealed. The expected order
 * is one or more capture calls, then finishBatch, then renderQueued. beginFrame throws away queued
 * batches and any unsealed capture. All state is static and shared across calls.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL14C;

/**
 * Captures cloaked particle geometry into batches and replays them later
 * with the particle cloak shader.
 */
public final class ParticleCloakRenderQueue {
    /**
     * Sealed batches waiting to be drawn, in first-in first-out order. Each batch owns its mesh,
     * and the mesh must be closed when the batch leaves the queue.
     */
    private static final Deque<Batch> BATCHES = new ArrayDeque<>();
    /**
     * Backing memory shared by every capture. It is created once, with an initial capacity of 4096
     * bytes, and kept across frames.
     */
    private static ByteBufferBuilder storage;
    /**
     * Non-null only while a batch is open. Null means the next capture starts a new builder.
     */
    private static BufferBuilder capture;
    /**
     * One GPU buffer, created on the first draw, into which each batch is uploaded in turn.
     */
    private static VertexBuffer drawBuffer;

    private ParticleCloakRenderQueue() {}

    /**
     * Closes every queued mesh and discards the data of an open capture without building it, so
     * nothing left from earlier is drawn. renderQueued also calls this to clear the queue.
     */
    public static void beginFrame() {
        Batch batch;
        while ((batch = BATCHES.pollFirst()) != null) {
            batch.mesh().close();
        }
        if (capture != null) {
            storage.discard();
            capture = null;
        }
    }

    /**
     * Several calls before finishBatch write into the same batch. The callback writes through a
     * wrapper that carries strength and mode, and the cloak render state is cleared even if the
     * callback throws.
     */
    public static void capture(float strength, CloakRenderMode mode, Consumer<VertexConsumer> render) {
        if (capture == null) {
            if (storage == null) {
                storage = new ByteBufferBuilder(4096);
            }
            capture = new BufferBuilder(
                    storage,
                    VertexFormat.Mode.QUADS,
                    DefaultVertexFormat.PARTICLE
            );
        }
        EntityCloakRenderState.begin(strength, mode);
        try {
            render.accept(new CloakedParticleVertexConsumer(capture, strength, mode));
        } finally {
            EntityCloakRenderState.end();
        }
    }

    /**
     * A null build result means nothing was written, and then nothing is queued. The matrices are
     * copied so later changes to the live matrices do not reach the batch.
     */
    public static void finishBatch() {
        if (capture == null) {
            return;
        }
        MeshData mesh = capture.build();
        capture = null;
        if (mesh == null) {
            return;
        }
        try {
            // Each quad uses six indices; sorting only matters once there is
            // more than one quad.
            if (mesh.drawState().indexCount() > 6) {
                // Reordered indices are written into the shared storage.
                mesh.sortQuads(storage, VertexSorting.DISTANCE_TO_ORIGIN);
            }
            BATCHES.addLast(new Batch(
                    mesh,
                    new Matrix4f(RenderSystem.getModelViewMatrix()),
                    new Matrix4f(RenderSystem.getProjectionMatrix()),
                    DrawState.capture()
            ));
        } catch (RuntimeException | Error failure) {
            // Closes the mesh before rethrowing so it is not left open when it could not be
            // queued.
            mesh.close();
            throw failure;
        }
    }

    /**
     * Draws and then removes every queued batch. If the shader is unavailable, the queue is
     * cleared without drawing. The blend, depth and shader state changed here is read first and
     * put back in the finally block.
     */
    public static void renderQueued(LightTexture lightTexture) {
        if (BATCHES.isEmpty()) {
            return;
        }
        ShaderInstance shader = ParticleCloakShader.get();
        if (shader == null) {
            beginFrame();
            return;
        }
        if (drawBuffer == null) {
            drawBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }

        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        DrawState previous = DrawState.capture();
        // These are read straight from GL so that the exact previous enable flags, depth function
        // and blend factors can be restored.
        boolean blendWasEnabled = GL11C.glIsEnabled(GL11C.GL_BLEND);
        boolean depthTestWasEnabled = GL11C.glIsEnabled(GL11C.GL_DEPTH_TEST);
        boolean depthMaskWasEnabled = GL11C.glGetBoolean(GL11C.GL_DEPTH_WRITEMASK);
        int previousDepthFunc = GL11C.glGetInteger(GL11C.GL_DEPTH_FUNC);
        int srcRgb = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_RGB);
        int dstRgb = GL11C.glGetInteger(GL14C.GL_BLEND_DST_RGB);
        int srcAlpha = GL11C.glGetInteger(GL14C.GL_BLEND_SRC_ALPHA);
        int dstAlpha = GL11C.glGetInteger(GL14C.GL_BLEND_DST_ALPHA);

        try {
            target.bindWrite(false);
            lightTexture.turnOnLightLayer();
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11C.GL_LEQUAL);
            // Depth is tested with LEQUAL but not written, so existing geometry hides the
            // particles while the particles hide nothing drawn after them.
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            drawBuffer.bind();
            Batch batch;
            while ((batch = BATCHES.pollFirst()) != null) {
                // Each batch gets its own texture, color and fog back before its draw, because
                // these can differ between batches.
                batch.state().apply();
                drawBuffer.upload(batch.mesh());
                drawBuffer.drawWithShader(batch.modelView(), batch.projection(), shader);
            }
        } finally {
            // Runs even if a draw throws, so the remaining batches are closed and dropped rather
            // than drawn again later.
            beginFrame();
            VertexBuffer.unbind();
            lightTexture.turnOffLightLayer();
            previous.apply();
            RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
            if (!blendWasEnabled) {
                RenderSystem.disableBlend();
            }
            if (!depthTestWasEnabled) {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.depthFunc(previousDepthFunc);
            RenderSystem.depthMask(depthMaskWasEnabled);
            target.bindWrite(false);
        }
    }

    private record Batch(
            MeshData mesh,
            Matrix4f modelView,
            Matrix4f projection,
            DrawState state
    ) {
    }

    private record DrawState(
            int texture,
            float[] color,
            float fogStart,
            float fogEnd,
            float[] fogColor,
            FogShape fogShape
    ) {
        /**
         * The color and fog arrays are cloned so that later shader color or fog changes do not
         * alter the snapshot.
         */
        private static DrawState capture() {
            return new DrawState(
                    RenderSystem.getShaderTexture(0),
                    RenderSystem.getShaderColor().clone(),
                    RenderSystem.getShaderFogStart(),
                    RenderSystem.getShaderFogEnd(),
                    RenderSystem.getShaderFogColor().clone(),
                    RenderSystem.getShaderFogShape()
            );
        }

        private void apply() {
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderFogEnd(fogEnd);
            RenderSystem.setShaderFogColor(
                    fogColor[0],
                    fogColor[1],
                    fogColor[2],
                    fogColor[3]
            );
            RenderSystem.setShaderFogShape(fogShape);
        }
    }
}
