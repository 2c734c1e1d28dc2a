package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's paletted container: a palette of distinct values and an index per position. */
public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final short[] data;

    public PalettedContainer(T initial, int size) {
        palette.add(initial);
        data = new short[size];
    }

    public T get(int index) { return palette.get(data[index]); }

    public T getAndSet(int index, T value) {
        T previous = get(index);
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        data[index] = (short) id;
        return previous;
    }

    /** Visits each value present once, with how many positions hold it. */
    public void count(CountConsumer<T> consumer) {
        int[] counts = new int[palette.size()];
        for (short id : data) counts[id]++;
        for (int id = 0; id < counts.length; id++) {
            if (counts[id] > 0) consumer.accept(palette.get(id), counts[id]);
        }
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        void accept(T value, int count);
    }
}
