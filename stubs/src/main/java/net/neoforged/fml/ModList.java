package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for NeoForge's list of loaded mods; the launcher or a test says which are loaded. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
