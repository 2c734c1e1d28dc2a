package net.minecraft.util;

/** Stand-in for Minecraft's named value. */
public interface StringRepresentable {
    String getSerializedName();
}
