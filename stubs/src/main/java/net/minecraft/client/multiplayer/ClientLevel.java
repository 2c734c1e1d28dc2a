package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client level. */
public class ClientLevel extends Level {
}
