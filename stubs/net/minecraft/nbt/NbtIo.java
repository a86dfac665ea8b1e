// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: reads/writes a root CompoundTag as real big-endian binary NBT
// (type 10, empty name, payload) via a temp file; tag types without a stand-in class here make reading fail.
package net.minecraft.nbt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag read(Path path) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(path)));
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(in, type);
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(out, tag);
        Path abs = path.toAbsolutePath();
        Path tmp = abs.resolveSibling(abs.getFileName() + "." + Long.toHexString(System.nanoTime()) + ".tmp");
        try {
            Files.write(tmp, bytes.toByteArray(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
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
        else if (tag instanceof StringTag t) out.writeUTF(t.getAsString());
        else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.getAsIntArray().length);
            for (int v : t.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof ListTag t) {
            out.writeByte(t.getElementType());
            out.writeInt(t.size());
            for (int i = 0; i < t.size(); i++) writePayload(out, t.get(i));
        } else {
            // Any tag class not handled above ends up here and fails this cast, whereas each of
            // Minecraft's tag classes writes its own payload.
            CompoundTag t = (CompoundTag) tag;
            for (String key : t.getAllKeys()) {
                Tag v = t.get(key);
                out.writeByte(v.getId());
                out.writeUTF(key);
                writePayload(out, v);
            }
            out.writeByte(Tag.TAG_END);
        }
    }

    // in must be backed by a ByteArrayInputStream so available() is the exact number of remaining bytes.
    private static Tag readPayload(DataInput in, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = length(in, 1);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(in, t));
                }
                return compound;
            }
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }

    private static int length(DataInput in, int elementSize) throws IOException {
        int n = in.readInt();
        // Lengths are checked only against the bytes left in the buffer, with a list element
        // counted as at least one byte, and nesting depth is not limited, whereas Minecraft bounds
        // reads with an NbtAccounter size quota and a depth limit.
        if (n < 0 || (long) n * elementSize > ((DataInputStream) in).available())
            throw new IOException("Invalid NBT length " + n);
        return n;
    }
}
