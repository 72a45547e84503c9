/*
 * Holds one ByteBuffer over a caller's array. A reset wraps a new array at position 0, and each
 * put or get then advances the shared position. Writers chain puts and then call copyTo; readers
 * must get fields in the order they were put.
 */
package com.netease.nrtc.base.buffer;

import java.nio.ByteBuffer;

/**
 * Writes and reads packet fields over a byte array, in network byte order.
 */
public class PacketBuffer {
    private ByteBuffer buffer;

    /**
     * Both resets wrap the array rather than copy it, so writes land directly in the caller's
     * array.
     */
    public void resetForWrite(byte[] array) {
        buffer = ByteBuffer.wrap(array);
    }

    public void resetForRead(byte[] array) {
        buffer = ByteBuffer.wrap(array);
    }

    public PacketBuffer putInt(int value) {
        buffer.putInt(value);
        return this;
    }

    public PacketBuffer putShort(short value) {
        buffer.putShort(value);
        return this;
    }

    public PacketBuffer putByte(byte value) {
        buffer.put(value);
        return this;
    }

    public PacketBuffer putLong(long value) {
        buffer.putLong(value);
        return this;
    }

    public void putBytes(byte[] src, int length) {
        buffer.put(src, 0, length);
    }

    /**
     * Copies what was written to out and returns its length.
     */
    public int copyTo(byte[] out) {
        // position equals the bytes written since the reset, so putInt followed by putShort gives
        // 6. out must hold at least that many bytes.
        System.arraycopy(buffer.array(), 0, out, 0, buffer.position());
        return buffer.position();
    }

    public int getInt() {
        return buffer.getInt();
    }

    public long getLong() {
        return buffer.getLong();
    }

    public short getShort() {
        return buffer.getShort();
    }

    public byte getByte() {
        return buffer.get();
    }

    public void getBytes(byte[] dst, int length) {
        buffer.get(dst, 0, length);
    }

    public int position() {
        return buffer.position();
    }

    public void seek(int position) {
        buffer.position(position);
    }
}
