package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft's buffer source: one batch at a time, drawn when another layer is asked for. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer); }

    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private RenderType current;
        private BufferBuilder builder;

        protected BufferSource(ByteBufferBuilder buffer) { this.buffer = buffer; }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            // Asking again for the current type keeps its builder, where Minecraft ends and
            // restarts a type that cannot consolidate geometry.
            if (renderType != current) {
                endBatch();
                current = renderType;
                builder = new BufferBuilder(buffer, renderType.mode(), renderType.format());
            }
            return builder;
        }

        public void endBatch() {
            if (current == null) return;
            // Types with sortOnUpload get no quad sorting here, unlike Minecraft's buffer source.
            MeshData mesh = builder.build();
            RenderType drawn = current;
            current = null;
            if (mesh != null) drawn.draw(mesh);
        }
    }
}
