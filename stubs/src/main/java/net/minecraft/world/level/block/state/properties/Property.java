package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** Stand-in for Minecraft's block state property: a name and its possible values, the first being the default. */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }
}
