// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: reads/writes a root CompoundTag as real big-endian binary NBT
// (type 10, empty name, payload), plain or gzip-compressed. Writes go to a temp file in the same directory first.
// Short, float and byte-array tags (types 2, 5, 7) have no stand-in class here and make reading fail.
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static CompoundTag read(Path path) throws IOException { return parse(Files.readAllBytes(path)); }

    public static CompoundTag readCompressed(Path path) throws IOException {
        try (InputStream raw = Files.newInputStream(path); InputStream in = new GZIPInputStream(raw)) {
            return parse(in.readAllBytes());
        }
    }

    public static void write(CompoundTag tag, Path path) throws IOException { writeFile(serialize(tag), path, false); }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException { writeFile(serialize(tag), path, true); }

    private static byte[] serialize(CompoundTag tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(out, tag);
        out.flush();
        return bytes.toByteArray();
    }

    private static void writeFile(byte[] data, Path path, boolean gzip) throws IOException {
        Path abs = path.toAbsolutePath();
        Path tmp = abs.resolveSibling(abs.getFileName() + "." + Long.toHexString(System.nanoTime()) + ".tmp");
        try {
            try (OutputStream raw = Files.newOutputStream(tmp, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
                 OutputStream out = gzip ? new GZIPOutputStream(raw) : raw) {
                out.write(data);
            }
            try {
                Files.move(tmp, abs, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, abs, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private static void writePayload(DataOutput out, Tag tag) throws IOException {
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

    private static CompoundTag parse(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0);
    }

    // in must be backed by a ByteArrayInputStream so available() is the exact number of remaining bytes.
    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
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
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(in, t, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    private static int length(DataInput in, int elementSize) throws IOException {
        int n = in.readInt();
        if (n < 0 || (long) n * elementSize > ((DataInputStream) in).available())
            throw new IOException("Invalid NBT length " + n);
        return n;
    }
}
