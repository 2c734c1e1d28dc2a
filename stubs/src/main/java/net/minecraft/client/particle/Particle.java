package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's particle: a position and its quads. */
public abstract class Particle {
    protected double x, y, z;

    public Vec3 getPos() { return new Vec3(x, y, z); }
    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);
}
