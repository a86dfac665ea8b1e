// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a growable big-endian byte buffer (no netty) with
// a write index and a read index, plus VarInt/VarLong, UUID, enum, UTF-8 string, long[] and binary-NBT helpers.
// Reads past the written data throw IndexOutOfBoundsException; malformed data throws RuntimeException.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private static final int MAX_NBT_DEPTH = 512;
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }

    /** A buffer positioned to read the given bytes (which are copied). */
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }

    /** Everything written so far (index 0 up to the write index), regardless of what has been read. */
    public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    // ---- fixed-size primitives (big-endian) ----

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeShort(int value) { return writeByte(value >> 8).writeByte(value); }

    public short readShort() {
        need(2);
        return (short) ((data[readerIndex++] & 0xFF) << 8 | data[readerIndex++] & 0xFF);
    }

    public FriendlyByteBuf writeInt(int value) { return writeShort(value >> 16).writeShort(value); }
    public int readInt() {
        need(4);
        return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF;
    }

    public FriendlyByteBuf writeLong(long value) { return writeInt((int) (value >> 32)).writeInt((int) value); }

    public long readLong() {
        need(8);
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToRawLongBits(value)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    // ---- variable-length integers (LEB128, 7 bits per byte, low group first) ----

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

    // ---- composite values ----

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
        if (ordinal < 0 || ordinal >= constants.length)
            throw new RuntimeException("Invalid ordinal " + ordinal + " for enum " + type.getName());
        return constants[ordinal];
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, DEFAULT_MAX_STRING_LENGTH); }

    /** UTF-8 bytes prefixed by their count as a VarInt; throws RuntimeException if s exceeds maxLength chars. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength)
            throw new RuntimeException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
            throw new RuntimeException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        return put(bytes);
    }

    public String readUtf() { return readUtf(DEFAULT_MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        if (len < 0 || len > maxLength * 3)
            throw new RuntimeException("Encoded string length " + len + " is invalid or longer than allowed (" + maxLength * 3 + ")");
        need(len);
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        if (s.length() > maxLength)
            throw new RuntimeException("Received string length " + s.length() + " is longer than allowed (" + maxLength + ")");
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
        if (len > readableBytes() / 8) throw new IndexOutOfBoundsException("Long array of " + len + " exceeds readable bytes " + readableBytes());
        long[] array = new long[len];
        for (int i = 0; i < len; i++) array[i] = readLong();
        return array;
    }

    // ---- NBT: same bytes as NbtIo writes to a file (type, empty name, payload); a single 0 byte for null ----

    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) return writeByte(Tag.TAG_END);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(tag.getId());
            out.writeUTF("");
            writePayload(out, tag);
            out.flush();
            return put(bytes.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Failed to write NBT", e);
        }
    }

    /** Reads a compound written by writeNbt, or null if a 0 byte was written instead. */
    public CompoundTag readNbt() {
        need(1);
        byte type = data[readerIndex];
        if (type == Tag.TAG_END) { readerIndex++; return null; }
        if (type != Tag.TAG_COMPOUND) throw new RuntimeException("Root NBT tag must be a compound, got type " + type);
        ByteArrayInputStream bytes = new ByteArrayInputStream(data, readerIndex + 1, readableBytes() - 1);
        DataInputStream in = new DataInputStream(bytes);
        try {
            in.readUTF();
            CompoundTag tag = (CompoundTag) readPayload(in, type, 0);
            readerIndex = writerIndex - bytes.available();
            return tag;
        } catch (EOFException e) {
            throw new IndexOutOfBoundsException("NBT data runs past the end of the buffer");
        } catch (IOException e) {
            throw new RuntimeException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    // ---- private helpers ----

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private void need(int n) {
        if (readableBytes() < n)
            throw new IndexOutOfBoundsException("Need " + n + " bytes at read index " + readerIndex + " but only " + readableBytes() + " readable");
    }

    private FriendlyByteBuf put(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    private static void writePayload(DataOutputStream out, Tag tag) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.getAsByte());
        else if (tag instanceof IntTag t) out.writeInt(t.getAsInt());
        else if (tag instanceof LongTag t) out.writeLong(t.getAsLong());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.getAsDouble());
        else if (tag instanceof StringTag t) out.writeUTF(t.getAsString());
        else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.getAsIntArray().length);
            for (int v : t.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.getAsLongArray().length);
            for (long v : t.getAsLongArray()) out.writeLong(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.getElementType());
            out.writeInt(t.size());
            for (int i = 0; i < t.size(); i++) writePayload(out, t.get(i));
        } else if (tag instanceof CompoundTag t) {
            for (String key : t.getAllKeys()) {
                Tag v = t.get(key);
                out.writeByte(v.getId());
                out.writeUTF(key);
                writePayload(out, v);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Cannot write tag of type " + tag.getId() + " (" + tag.getClass().getName() + ")");
        }
    }

    private static Tag readPayload(DataInputStream in, byte type, int depth) throws IOException {
        if (depth > MAX_NBT_DEPTH) throw new IOException("NBT nested deeper than " + MAX_NBT_DEPTH);
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = length(in, 1);
                if (elementType == Tag.TAG_END && n > 0) throw new IOException("Missing element type on non-empty list");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) compound.put(in.readUTF(), readPayload(in, t, depth + 1));
                return compound;
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    // in is backed by a ByteArrayInputStream, so available() is the exact number of remaining bytes.
    private static int length(DataInputStream in, int elementSize) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        if ((long) n * elementSize > in.available()) throw new EOFException("NBT length " + n + " exceeds remaining data");
        return n;
    }
}
