package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.util.StringRepresentable;

/** Stand-in for Minecraft's enum block state property. */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private EnumProperty(String name, List<T> values) { super(name, values); }

    /**
     * A filter that rejects every constant gives an empty property here; Minecraft throws.
     */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> type, Predicate<T> filter) {
        return new EnumProperty<>(name, Stream.of(type.getEnumConstants()).filter(filter).toList());
    }
}
