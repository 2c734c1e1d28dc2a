package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NeoForge's config spec: boolean options with their comments and values. */
public class ModConfigSpec {
    private final List<BooleanValue> values;

    private ModConfigSpec(List<BooleanValue> values) { this.values = values; }

    public List<BooleanValue> getValues() { return values; }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, comment, defaultValue);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class BooleanValue {
        private final String path;
        private final String comment;
        private boolean value;

        BooleanValue(String path, String comment, boolean value) {
            this.path = path;
            this.comment = comment;
            this.value = value;
        }

        public Boolean get() { return value; }
        public void set(boolean newValue) { value = newValue; }
        public String getPath() { return path; }
        public String getComment() { return comment; }
    }
}
