/*
 * Collects particle render callbacks bucketed by cloak strength, then draws each bucket as one
 * quad mesh under a dithered cloak state. Callbacks run only during draw, which always empties the
 * buckets, even when a draw fails.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Groups particles by quantized cloak strength so each group is drawn as one mesh. */
public final class IrisParticleBatches {
    /**
     * Strength is quantised to 1/32 steps, so particles with close strengths share one mesh.
     */
    private static final int STRENGTH_STEPS = 32;

    /**
     * LinkedHashMap keeps buckets in the order they were first filled, which is also the draw
     * order.
     */
    private final Map<Integer, List<Consumer<VertexConsumer>>> batches = new LinkedHashMap<>();

    public void add(float strength, Consumer<VertexConsumer> render) {
        // Clamping keeps steps between 1 and 31, so a bucket is never drawn at strength 0 or 1.
        // For example, 0.5 becomes step 16, 0 becomes 1 and 1.0 becomes 31.
        int step = Math.clamp(Math.round(strength * STRENGTH_STEPS), 1, STRENGTH_STEPS - 1);
        batches.computeIfAbsent(step, ignored -> new ArrayList<>()).add(render);
    }

    public void clear() {
        batches.clear();
    }

    public void draw() {
        if (batches.isEmpty()) return;

        // One backing store serves every bucket, because each builder is built and drawn before
        // the next one starts writing.
        try (ByteBufferBuilder storage = new ByteBufferBuilder(4096)) {
            for (Map.Entry<Integer, List<Consumer<VertexConsumer>>> batch : batches.entrySet()) {
                BufferBuilder builder = new BufferBuilder(
                        storage,
                        VertexFormat.Mode.QUADS,
                        DefaultVertexFormat.PARTICLE
                );
                float strength = batch.getKey() / (float) STRENGTH_STEPS;
                EntityCloakRenderState.begin(strength, CloakRenderMode.DITHER);
                try {
                    for (Consumer<VertexConsumer> render : batch.getValue()) {
                        render.accept(builder);
                    }
                    MeshData mesh = builder.build();
                    // build returns null when no callback wrote a vertex, and nothing is drawn
                    // then.
                    if (mesh != null) BufferUploader.drawWithShader(mesh);
                } finally {
                    EntityCloakRenderState.end();
                }
            }
        } finally {
            clear();
        }
    }
}
