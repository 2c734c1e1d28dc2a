package net.minecraft.world.phys;

/** Stand-in for Minecraft's double vector. */
public record Vec3(double x, double y, double z) {
}
