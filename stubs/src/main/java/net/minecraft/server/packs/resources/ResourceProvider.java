package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's resource provider; the default one reads assets/ from the class path. */
public interface ResourceProvider {
    ResourceProvider CLASSPATH = location -> {
        InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath());
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };

    InputStream open(ResourceLocation location) throws IOException;
}
