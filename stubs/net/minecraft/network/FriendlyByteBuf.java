// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable big-endian byte buffer (no netty) with
// VarInt/VarLong, UUID, enum, UTF-8 string and long[] helpers. Reads past the written data throw IndexOutOfBounds.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }

    /** A buffer positioned to read the given bytes (which are copied). */
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }

    /** Everything written so far (index 0 up to the write index), regardless of what has been read. */
    public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2 + 16);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >> shift));
        return this;
    }

    public long readLong() {
        need(8);
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | data[readerIndex++] & 0xFF;
        return value;
    }

    // variable-length integers (LEB128, 7 bits per byte, low group first)

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int result = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            result |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return result;
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long readVarLong() {
        long result = 0;
        for (int i = 0; i < 10; i++) {
            byte b = readByte();
            result |= (long) (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return result;
        }
        throw new RuntimeException("VarLong too big");
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        return writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        need(16);
        return new UUID(readLong(), readLong());
    }

    /** Writes the constant's ordinal as a VarInt (so both sides need the same constant order). */
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] constants = type.getEnumConstants();
        // An ordinal outside the constants throws a RuntimeException here, while Minecraft indexes
        // the constants array directly and throws ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= constants.length)
            throw new RuntimeException("Invalid ordinal " + ordinal + " for enum " + type.getName());
        return constants[ordinal];
    }

    /** UTF-8 bytes prefixed by their count as a VarInt; throws RuntimeException if s exceeds 32767 chars. */
    public FriendlyByteBuf writeUtf(String s) {
        // Oversized strings throw a plain RuntimeException here, where Minecraft throws netty's
        // EncoderException.
        if (s.length() > MAX_STRING_LENGTH)
            throw new RuntimeException("String too big (was " + s.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_STRING_LENGTH * 3)
            throw new RuntimeException("String too big (was " + bytes.length + " bytes encoded, max " + MAX_STRING_LENGTH * 3 + ")");
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String readUtf() {
        int len = readVarInt();
        // Bad lengths throw a plain RuntimeException here, where Minecraft throws netty's
        // DecoderException.
        if (len < 0 || len > MAX_STRING_LENGTH * 3)
            throw new RuntimeException("Encoded string length " + len + " is invalid or longer than allowed (" + MAX_STRING_LENGTH * 3 + ")");
        need(len);
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > MAX_STRING_LENGTH)
            throw new RuntimeException("Received string length " + s.length() + " is longer than allowed (" + MAX_STRING_LENGTH + ")");
        return s;
    }

    /** VarInt length, then each long. */
    public FriendlyByteBuf writeLongArray(long[] array) {
        writeVarInt(array.length);
        for (long v : array) writeLong(v);
        return this;
    }

    public long[] readLongArray() {
        int len = readVarInt();
        if (len < 0) throw new RuntimeException("Negative long array length " + len);
        // A length over the readable bytes throws IndexOutOfBoundsException here, where Minecraft
        // throws netty's DecoderException.
        if (len > readableBytes() / 8) throw new IndexOutOfBoundsException("Long array of " + len + " exceeds readable bytes " + readableBytes());
        long[] array = new long[len];
        for (int i = 0; i < len; i++) array[i] = readLong();
        return array;
    }

    private void need(int n) {
        if (readableBytes() < n)
            throw new IndexOutOfBoundsException("Need " + n + " bytes at read index " + readerIndex + " but only " + readableBytes() + " readable");
    }
}
