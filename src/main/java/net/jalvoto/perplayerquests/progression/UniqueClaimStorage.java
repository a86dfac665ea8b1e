package net.jalvoto.perplayerquests.progression;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Persists the unique-claim map ({@link UniqueClaims}) to the world save, so claims survive a
 * server restart. Stored in a single dat file under the world root.
 */
public final class UniqueClaimStorage {

    private UniqueClaimStorage() {}

    private static final String FILE = "perplayerquests_unique_claims.dat";

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(FILE);
    }

    /** Load the store from disk into the claim map (or clear it if no file). */
    public static void load(MinecraftServer server) {
        Path path = file(server);
        // With no file, claims are cleared so ones from a previously loaded world in the same
        // process are not kept.
        if (!Files.exists(path)) { UniqueClaims.clearAll(); return; }
        try {
            CompoundTag root = NbtIo.read(path);
            // Falling back to empty means the next save overwrites the unreadable file with
            // whatever claims exist by then.
            UniqueClaims.load(root);
        } catch (IOException e) {
            // Corrupt/unreadable store — start empty rather than crash.
            UniqueClaims.clearAll();
        }
    }

    /** Save the claim map to disk. */
    public static void save(MinecraftServer server) {
        try {
            NbtIo.write(UniqueClaims.save(), file(server));
        } catch (IOException e) {
            // Reported to the server log, not thrown, so the stopping hooks after this one still run.
            e.printStackTrace();
        }
    }
}
