package net.pelvanor.stubs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Stand-in for the game's mod loader: reads the mod id from neoforge.mods.toml, finds the class marked
 * {@code @Mod} with it, constructs it with an event bus and a mod container, posts the registration event, and
 * applies the mixins to their targets.
 */
public final class Launcher {
    private static ModContainer container;
    private static Object mod;

    private Launcher() {}

    public static synchronized ModContainer start() throws Exception {
        if (container != null) return container;
        String modId;
        // Only the first modId in the file is taken; FML loads every mod the file declares.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
            Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            id.find();
            modId = id.group(1);
        }
        Class<?> modClass = findModClass(modId);
        IEventBus bus = BusBuilder.builder().build();
        ModContainer created = new ModContainer(modId, bus);
        ModList.get().setLoaded(modId, true);
        // Iris's stand-in is installed; a test says when a pack is in use.
        ModList.get().setLoaded("iris", true);
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] arguments = Stream.of(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? bus : type == ModContainer.class ? created : Dist.CLIENT).toArray();
        mod = constructor.newInstance(arguments);
        // Posted once with no particular registry; NeoForge posts a RegisterEvent for each
        // registry.
        bus.post(new RegisterEvent());
        // Each target is loaded now so its mixins apply at start; in the game they apply when the
        // target class is first loaded on its own.
        for (String target : MixinAgent.targets()) {
            try {
                Class.forName(target);
            } catch (ClassNotFoundException absent) {
                // A @Pseudo target of a mod that is not installed.
            }
        }
        container = created;
        return created;
    }

    private static Class<?> findModClass(String modId) throws Exception {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Path.of(entry);
            // Only directories holding neoforge.mods.toml are searched, whereas FML also reads mod
            // jars.
            if (!Files.isDirectory(root) || !Files.exists(root.resolve("META-INF/neoforge.mods.toml"))) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> candidate = Class.forName(name);
                    Mod marker = candidate.getAnnotation(Mod.class);
                    if (marker != null && marker.value().equals(modId)) return candidate;
                }
            }
        }
        throw new IllegalStateException(modId);
    }

    public static void main(String[] args) throws Exception {
        ModContainer loaded = start();
        System.out.println("Mod " + loaded.getModId() + ": " + mod.getClass().getName());
        loaded.getConfigs().forEach((type, spec) -> spec.getValues().forEach(value ->
                System.out.println("Config " + type + ": " + value.getPath() + " = " + value.get())));
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE)) {
            registry.entries().forEach((id, value) -> {
                if (id.getNamespace().equals(loaded.getModId())) {
                    System.out.println("Registered " + value.getClass().getSimpleName() + ": " + id);
                }
            });
        }
        MixinAgent.APPLIED.forEach((target, mixins) -> mixins.forEach(mixin ->
                System.out.println("Mixin " + mixin + " -> " + target)));
    }
}
