package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's registry: entries by id, in registration order. */
public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        // A repeated id replaces the entry, where Minecraft's registries reject duplicates.
        entries.put(id, value);
        return value;
    }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(entries.get(id)); }

    public Map<ResourceLocation, T> entries() { return entries; }
}
