/*
 * Captures cloaked geometry by running a render callback against a source that hands out pooled
 * BufferBuilders per RenderType. When the callback ends, each non-empty buffer becomes a mesh
 * queued in FIFO order, and can first be drawn once as a dithered opaque part. The queue is
 * drained by renderNative for the layers it can take and by renderLate for the rest, or emptied by
 * clear. Each backing buffer returns to the pool once its entry is drawn or discarded.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.system.MemoryUtil;

/**
 * Captures cloaked geometry into pooled buffers and replays it either in
 * the native Iris pass or in a late composite pass.
 */
public final class IrisSurfaceAlphaBuffers {
    private static final ArrayDeque<Draw> QUEUE = new ArrayDeque<>();
    private static final ArrayDeque<ByteBufferBuilder> BUFFER_POOL = new ArrayDeque<>();
    /**
     * A counter rather than a flag, so nested captures keep isCapturing true until the outermost
     * one ends.
     */
    private static int captureDepth;

    private IrisSurfaceAlphaBuffers() {}

    public static boolean isCapturing() {
        return captureDepth > 0;
    }

    static boolean hasDraws() {
        return !QUEUE.isEmpty();
    }

    static void capture(float strength, float dither, float opacity, Consumer<MultiBufferSource> render) {
        captureDepth++;
        try (Capture source = new Capture()) {
            // The method reference serves as the MultiBufferSource for the callback.
            render.accept(source::getBuffer);
            // finish hands each built buffer to the queue or the pool. If the callback throws,
            // finish is skipped and close frees every backing buffer instead.
            source.finish(strength, dither, opacity);
        } finally {
            captureDepth--;
        }
    }

    /**
     * Takes only model layers, and dithered entries only when the shader supports dithering.
     * Everything else stays queued, in order, for renderLate.
     */
    static void renderNative(boolean supportsDither, NativeDraw draw) {
        for (Iterator<Draw> iterator = QUEUE.iterator(); iterator.hasNext();) {
            Draw entry = iterator.next();
            if ((supportsDither || entry.dither() <= 0.0f) && IrisNativeAlphaTerrain.isModelLayer(entry.layer())) {
                iterator.remove();
                try {
                    draw.draw(entry.mesh(), entry.layer(), entry.opacity(), entry.dither(),
                            entry.opaqueThreshold());
                } finally {
                    // The backing buffer returns to the pool even when the draw throws.
                    release(entry.backing());
                }
            }
        }
    }

    static void renderLate() {
        Draw entry;
        while ((entry = QUEUE.pollFirst()) != null) {
            EntityCloakRenderState.beginComposite(entry.strength(), entry.dither(), entry.opacity());
            try {
                entry.layer().draw(entry.mesh());
            } finally {
                EntityCloakRenderState.end();
                release(entry.backing());
            }
        }
    }

    /**
     * Meshes that are never drawn are closed here before their backing buffers return to the pool.
     */
    static void clear() {
        Draw entry;
        while ((entry = QUEUE.pollFirst()) != null) {
            entry.mesh().close();
            release(entry.backing());
        }
    }

    /**
     * Discarding resets the builder before reuse, and adding at the head reuses the most recently
     * freed buffer first.
     */
    private static void release(ByteBufferBuilder backing) {
        backing.discard();
        BUFFER_POOL.addFirst(backing);
    }

    @FunctionalInterface
    interface NativeDraw {
        void draw(MeshData mesh, RenderType layer, float opacity,
                float dither, float opaqueThreshold);
    }

    private record Draw(
            RenderType layer,
            MeshData mesh,
            ByteBufferBuilder backing,
            float strength,
            float dither,
            float opacity,
            float opaqueThreshold
    ) {}

    /**
     * Draws the mesh once at once with a dither threshold, from a byte copy in another pooled
     * buffer, so the queued original stays intact for its later draw.
     */
    private static void renderOpaquePart(
            RenderType layer,
            MeshData mesh,
            float threshold
    ) {
        ByteBufferBuilder backing = BUFFER_POOL.isEmpty()
                ? new ByteBufferBuilder(4096)
                : BUFFER_POOL.removeFirst();
        // The dithered draw may change the active shader; restore the caller's one afterwards.
        ShaderInstance previousShader = RenderSystem.getShader();

        EntityCloakRenderState.begin(threshold, CloakRenderMode.DITHER);
        try {
            ByteBuffer vertices = mesh.vertexBuffer();
            // reserve returns the native address that the vertex bytes are copied to.
            long copy = backing.reserve(vertices.remaining());
            MemoryUtil.memCopy(MemoryUtil.memAddress(vertices), copy, vertices.remaining());
            layer.draw(new MeshData(backing.build(), mesh.drawState()));
        } finally {
            RenderSystem.setShader(() -> previousShader);
            EntityCloakRenderState.end();
            release(backing);
        }
    }

    private record LayerBuffer(
            RenderType layer,
            ByteBufferBuilder backing,
            BufferBuilder builder
    ) {
        /**
         * Reuses a pooled backing buffer when one is free and allocates 4096 bytes otherwise.
         */
        LayerBuffer(RenderType layer) {
            this(layer, BUFFER_POOL.isEmpty() ? new ByteBufferBuilder(4096) : BUFFER_POOL.removeFirst());
        }

        private LayerBuffer(RenderType layer, ByteBufferBuilder backing) {
            this(layer, backing, new BufferBuilder(backing, layer.mode(), layer.format()));
        }
    }

    private static final class Capture implements AutoCloseable {
        /**
         * Layers that allow consolidation share one buffer per capture, keyed by identity. Every
         * other getBuffer call gets a fresh buffer.
         */
        private final Map<RenderType, LayerBuffer> sharedLayers = new IdentityHashMap<>();
        private final List<LayerBuffer> buffers = new ArrayList<>();

        BufferBuilder getBuffer(RenderType layer) {
            LayerBuffer buffer = layer.canConsolidateConsecutiveGeometry()
                    ? sharedLayers.computeIfAbsent(layer, this::addLayer)
                    : addLayer(layer);
            return buffer.builder();
        }

        private LayerBuffer addLayer(RenderType layer) {
            LayerBuffer buffer = new LayerBuffer(layer);
            buffers.add(buffer);
            return buffer;
        }

        /**
         * Empty buffers and near-invisible captures, opacity at or below 0.001, go straight back
         * to the pool.
         */
        void finish(float strength, float dither, float opacity) {
            for (Iterator<LayerBuffer> iterator = buffers.iterator(); iterator.hasNext();) {
                LayerBuffer buffer = iterator.next();
                ByteBufferBuilder backing = buffer.backing();
                MeshData mesh = buffer.builder().build();
                if (mesh == null) {
                    release(backing);
                } else if (opacity <= 0.001f) {
                    mesh.close();
                    release(backing);
                } else {
                    if (buffer.layer().sortOnUpload()) {
                        mesh.sortQuads(backing, RenderSystem.getVertexSorting());
                    }
                    // Only undithered captures get an opaque part. Opacity 0.97 gives strength
                    // 0.03, which yields a threshold of 0.515 when opaqueThreshold allows it.
                    float threshold = dither == 0.0f
                            ? IrisNativeAlphaTerrain.opaqueThreshold(buffer.layer(), 1.0f - opacity)
                            : 0.0f;
                    // Meshes with their own index buffer skip the opaque part and are queued with
                    // threshold 0.
                    if (threshold > 0.0f && mesh.indexBuffer() == null) {
                        renderOpaquePart(buffer.layer(), mesh, threshold);
                    } else {
                        threshold = 0.0f;
                    }

                    QUEUE.addLast(new Draw(
                            buffer.layer(),
                            mesh,
                            backing,
                            strength,
                            dither,
                            opacity,
                            threshold
                    ));
                }
                // Removing the entry means close no longer frees a backing buffer now owned by the
                // queue or the pool.
                iterator.remove();
            }
        }

        @Override
        public void close() {
            for (LayerBuffer buffer : buffers) {
                buffer.backing().close();
            }
        }
    }
}
