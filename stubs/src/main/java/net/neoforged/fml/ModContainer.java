package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Stand-in for NeoForge's mod container: the mod's id and its registered configs; its event bus joins the loader's. */
public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        ModLoader.BUSES.add(eventBus);
    }

    public String getModId() { return modId; }
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
    public Map<ModConfig.Type, ModConfigSpec> getConfigs() { return configs; }
}
