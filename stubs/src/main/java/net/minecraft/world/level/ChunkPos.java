package net.minecraft.world.level;

/** Stand-in for Minecraft's chunk position. */
public record ChunkPos(int x, int z) {
    public int getMinBlockX() { return x << 4; }
    public int getMinBlockZ() { return z << 4; }
}
