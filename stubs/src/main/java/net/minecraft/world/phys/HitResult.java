// Stand-in for Minecraft's hit result: what the player targets.
package net.minecraft.world.phys;

public abstract class HitResult {}
