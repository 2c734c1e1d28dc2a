package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for Minecraft's block state property: its possible values, the first being the default. */
public class Property<T extends Comparable<T>> {
    private final List<T> values;

    protected Property(String name, List<T> values) { this.values = values; }

    public List<T> getPossibleValues() { return values; }
}
