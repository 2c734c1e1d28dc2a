package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

/** Stand-in for Minecraft's native growable byte buffer; results are slices of it. */
public class ByteBufferBuilder implements AutoCloseable {
    private long pointer;
    private int capacity;
    private int writeOffset;
    private int resultOffset;
    private int openResults;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
        this.pointer = MemoryUtil.nmemAlloc(capacity);
    }

    public long reserve(int bytes) {
        if (writeOffset + bytes > capacity) {
            // This doubles the capacity each time it grows, whereas Minecraft limits each growth
            // step to 2 MiB.
            capacity = Math.max(capacity * 2, writeOffset + bytes);
            pointer = MemoryUtil.nmemRealloc(pointer, capacity);
        }
        long address = pointer + writeOffset;
        writeOffset += bytes;
        return address;
    }

    public Result build() {
        if (writeOffset == resultOffset) return null;
        Result result = new Result(resultOffset, writeOffset - resultOffset);
        resultOffset = writeOffset;
        openResults++;
        return result;
    }

    /** Drops what was written since the last build, and everything once no result is open. */
    public void discard() {
        writeOffset = resultOffset;
        if (openResults == 0) writeOffset = resultOffset = 0;
    }

    @Override
    public void close() {
        if (pointer != 0) MemoryUtil.nmemFree(pointer);
        pointer = 0;
    }

    public class Result implements AutoCloseable {
        private final int offset;
        private final int size;
        private boolean closed;

        Result(int offset, int size) {
            this.offset = offset;
            this.size = size;
        }

        /**
         * Minecraft's result refuses byteBuffer once its builder has reset. This slice has no such
         * generation check and stays readable.
         */
        public ByteBuffer byteBuffer() { return MemoryUtil.memByteBuffer(pointer + offset, size); }

        @Override
        public void close() {
            if (closed) return;
            closed = true;
            if (--openResults == 0 && writeOffset == resultOffset) writeOffset = resultOffset = 0;
        }
    }
}
