/*
 * Vertex consumer wrapper used for cloaked particles. It forwards each call to the wrapped
 * consumer and changes only the colour's alpha, and only in alpha modes. Each method returns the
 * wrapper, so chained builder calls keep passing through it.
 */
package net.pelvanor.aerocloakingcore.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on; in alpha modes the colour's alpha fades by the cloak strength, while in
 * dither mode the colour stays and the shader discards.
 */
public final class CloakedParticleVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /**
     * Fixed for the lifetime of the wrapper, so one wrapper serves one strength and mode.
     */
    private final float strength;
    private final CloakRenderMode mode;

    public CloakedParticleVertexConsumer(VertexConsumer delegate, float strength, CloakRenderMode mode) {
        this.delegate = delegate;
        this.strength = strength;
        this.mode = mode;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        // This returns the wrapper rather than the delegate's result, so a chained setColor still
        // goes through the fade.
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        // Alpha 200 at strength 0.25 becomes round(200 × 0.75) = 150; strength 1 gives 0. In
        // DITHER the alpha passes unchanged.
        delegate.setColor(red, green, blue, mode.isAlpha() ? Math.round(alpha * (1.0F - strength)) : alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
