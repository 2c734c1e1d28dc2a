package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.Level;

/** Stand-in for Sable's client-side sub-level. */
public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(Level level, LevelPlot plot) { super(level, plot); }
}
