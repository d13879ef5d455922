// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with Minecraft's VarInt-prefixed strings and arrays.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FriendlyByteBuf {
    private ByteBuffer buf;

    public FriendlyByteBuf(ByteBuffer buf) {
        this.buf = buf;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private ByteBuffer room(int bytes) {
        if (buf.remaining() < bytes) {
            buf = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + bytes)).put(buf.flip());
        }
        return buf;
    }

    public FriendlyByteBuf writeByte(int value) {
        room(1).put((byte) value);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        room(4).putInt(value);
        return this;
    }

    public FriendlyByteBuf writeDouble(double value) {
        room(8).putDouble(value);
        return this;
    }

    public byte readByte() {
        return buf.get();
    }

    public int readInt() {
        return buf.getInt();
    }

    public double readDouble() {
        return buf.getDouble();
    }

    public FriendlyByteBuf m_130130_(int value) { // writeVarInt
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int m_130242_() { // readVarInt
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) { // writeByteArray
        m_130130_(bytes.length);
        room(bytes.length).put(bytes);
        return this;
    }

    public byte[] m_130101_(int maxSize) { // readByteArray
        int length = m_130242_();
        if (length > maxSize) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    public FriendlyByteBuf m_130070_(String text) { // writeUtf
        return m_130087_(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The byte limit here is four per character and the decoded length goes unchecked, unlike
     * Minecraft, which allows three bytes per character and rejects longer strings.
     */
    public String m_130136_(int maxLength) { // readUtf
        return new String(m_130101_(maxLength * 4), StandardCharsets.UTF_8);
    }
}
