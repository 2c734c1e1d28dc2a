/*
 * All particles share one quad batch; Minecraft batches each particle render type separately.
 */
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;

/** Stand-in for Minecraft's particle engine: one render type's quad batch. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final ByteBufferBuilder storage = new ByteBufferBuilder(256);

    public void add(Particle particle) { particles.add(particle); }

    public void render(Camera camera, float partialTick) {
        var builder = new BufferBuilder(storage, VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        for (Particle particle : particles) particle.render(builder, camera, partialTick);
        MeshData mesh = builder.build();
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }
}
