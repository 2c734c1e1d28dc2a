package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's block behaviour base. */
public abstract class BlockBehaviour {
    protected final boolean air;

    protected BlockBehaviour(Properties properties) { this.air = properties.air; }

    public static class Properties {
        boolean air;

        public static Properties of() { return new Properties(); }

        public Properties air() {
            air = true;
            return this;
        }
    }
}
