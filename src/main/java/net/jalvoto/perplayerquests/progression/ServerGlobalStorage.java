package net.jalvoto.perplayerquests.progression;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persists the server_global store ({@link ServerGlobalProgress}) to the world save, so
 * world-wide GLOBAL progress survives a server restart.
 *
 * <p>Stored in a single dat file under the world root, sibling to
 * {@code perplayerquests_unique_claims.dat}.
 */
public final class ServerGlobalStorage {

    private ServerGlobalStorage() {}

    private static final String FILE = "perplayerquests_server_global.dat";

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(FILE);
    }

    /** Load from disk into the store (or clear it if no file or the file is unreadable). */
    public static void load(MinecraftServer server) {
        Path path = file(server);
        // With no file, the store is cleared so static state from a previously loaded world in the
        // same process does not carry over.
        if (!Files.exists(path)) { ServerGlobalProgress.clearAll(); return; }
        try {
            CompoundTag root = NbtIo.read(path);
            ServerGlobalProgress.load(root);
        } catch (IOException e) {
            ServerGlobalProgress.clearAll();
        }
    }

    /** Save the store to disk. */
    public static void save(MinecraftServer server) {
        try {
            NbtIo.write(ServerGlobalProgress.save(), file(server));
        } catch (IOException e) {
            // Reported to the server log, not thrown, so the stopping hooks after this one still run.
            e.printStackTrace();
        }
    }
}
