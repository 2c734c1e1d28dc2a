package net.pelvanor.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.Annotations;

/**
 * Stand-in for the game loader's mixin host: a Java agent that applies Sable's stand-in mixins, then
 * the mod's mixin config, to classes as the JVM loads them, with the real Mixin library.
 */
public final class MixinAgent {
    public static final Map<String, Set<String>> APPLIED = new TreeMap<>();
    /**
     * Only these two configs are loaded; the game's loader applies the mixin configs that each
     * installed mod lists.
     */
    static final List<String> CONFIGS = List.of("sable.mixins.json", "aerocloakingcore.mixins.json");

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.service", Service.class.getName());
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        // The side is fixed to client; in the game Mixin takes it from the side actually running.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = Service.factory.createTransformer();
        Set<String> targets = targets();
        MixinExtrasBootstrap.init();
        CONFIGS.forEach(Mixins::addConfiguration);
        // In the game the host moves Mixin through INIT and DEFAULT; here the private gotoPhase is
        // called directly to reach DEFAULT, the phase the configs belong to.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || !targets.contains(name.replace('/', '.'))) return null;
                try {
                    byte[] result = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    if (result != bytes) recordApplied(name.replace('/', '.'), result);
                    return result;
                } catch (Throwable failure) {
                    // The JVM drops an exception escaping transform and loads the class
                    // untransformed, so this trace is the only sign that a mixin failed to apply.
                    failure.printStackTrace();
                    throw failure;
                }
            }
        });
    }

    /** Which mixins were merged into each transformed class, read back from their @MixinMerged marks. */
    private static void recordApplied(String target, byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        for (MethodNode method : node.methods) {
            AnnotationNode merged = Annotations.getVisible(method, MixinMerged.class);
            if (merged != null) {
                APPLIED.computeIfAbsent(target, ignored -> new TreeSet<>()).add(Annotations.getValue(merged, "mixin"));
            }
        }
    }

    /** The classes the configured mixins target, named in their @Mixin annotations. */
    public static Set<String> targets() throws IOException {
        Set<String> targets = new TreeSet<>();
        for (String config : CONFIGS) {
            JsonObject json;
            try (InputStream in = ClassLoader.getSystemResourceAsStream(config)) {
                json = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String mixinPackage = json.get("package").getAsString();
            // The server list is skipped; Mixin would ignore it on this client side as well.
            for (String side : new String[]{"mixins", "client"}) {
                if (!json.has(side)) continue;
                for (var mixin : json.getAsJsonArray(side)) {
                    ClassNode node = new ClassNode();
                    try (InputStream in = ClassLoader.getSystemResourceAsStream((mixinPackage + "." + mixin.getAsString()).replace('.', '/') + ".class")) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    }
                    AnnotationNode annotation = Annotations.getInvisible(node, Mixin.class);
                    List<Type> classes = Annotations.getValue(annotation, "value", List.of());
                    classes.forEach(type -> targets.add(type.getClassName()));
                    targets.addAll(Annotations.<List<String>>getValue(annotation, "targets", List.of()));
                }
            }
        }
        return targets;
    }

    /** The mixin service: classes and bytes come from the system class loader. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        static IMixinTransformerFactory factory;

        @Override public String getName() { return "aerocloakingcore-stubs"; }
        @Override public boolean isValid() { return true; }
        @Override public IClassProvider getClassProvider() { return this; }
        @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
        @Override public ITransformerProvider getTransformerProvider() { return null; }
        @Override public IClassTracker getClassTracker() { return null; }
        @Override public IMixinAuditTrail getAuditTrail() { return null; }
        @Override public Collection<String> getPlatformAgents() { return List.of(); }
        @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
        @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }

        @Override
        public void offer(org.spongepowered.asm.service.IMixinInternal internal) {
            if (internal instanceof IMixinTransformerFactory transformerFactory) factory = transformerFactory;
            super.offer(internal);
        }

        @Override public URL[] getClassPath() { return new URL[0]; }
        @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }
        @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
            return Class.forName(name, init, ClassLoader.getSystemClassLoader());
        }
        @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

        @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
        @Override public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, transformers, 0);
        }
        /**
         * The flags go to ClassReader, but the transformers flag is ignored: bytes are read raw
         * from the system class path, although Mixin passes true to ask for the bytes after other
         * transformers ran.
         */
        @Override public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException, IOException {
            try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                ClassNode node = new ClassNode();
                new ClassReader(in).accept(node, flags);
                return node;
            }
        }
    }

    public static final class Bootstrap implements IMixinServiceBootstrap {
        @Override public String getName() { return "aerocloakingcore-stubs"; }
        @Override public String getServiceClassName() { return Service.class.getName(); }
        @Override public void bootstrap() {}
    }

    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }
        @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(IPropertyKey key, T fallback) {
            return (T) values.getOrDefault(((Key) key).name(), fallback);
        }
        @Override public String getPropertyString(IPropertyKey key, String fallback) {
            Object value = values.get(((Key) key).name());
            return value == null ? fallback : value.toString();
        }
    }
}
