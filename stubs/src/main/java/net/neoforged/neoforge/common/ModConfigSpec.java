package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NeoForge's config spec: boolean options and their values. */
public class ModConfigSpec {
    private final List<BooleanValue> values;

    private ModConfigSpec(List<BooleanValue> values) { this.values = values; }

    public List<BooleanValue> getValues() { return values; }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();

        /**
         * Drops the text, which NeoForge attaches to the next value.
         */
        public Builder comment(String text) { return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class BooleanValue {
        private final String path;
        private boolean value;

        BooleanValue(String path, boolean value) {
            this.path = path;
            this.value = value;
        }

        /**
         * Works before loading; NeoForge throws until the config loads.
         */
        public Boolean get() { return value; }
        public void set(boolean newValue) { value = newValue; }
        public String getPath() { return path; }
    }
}
