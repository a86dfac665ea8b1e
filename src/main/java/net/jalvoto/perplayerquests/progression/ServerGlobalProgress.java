package net.jalvoto.perplayerquests.progression;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * server_global progress store. Holds <b>aggregate world-wide</b> state for GLOBAL tasks/quests
 * with no team/player split.
 *
 * <p>On the client a ServerGlobalSyncPacket replaces the contents wholesale (see
 * {@link ServerGlobalClientCache}); readers use the plain static getters/predicates. All state is
 * static and {@link java.util.concurrent.ConcurrentHashMap}-backed.
 */
public final class ServerGlobalProgress {

    private ServerGlobalProgress() {}

    /**
     * PROGRESS maps task id to count. STARTED and COMPLETED map object id to the local clock time
     * when the flag was set. The flag counts as set only while a key is present.
     */
    private static final Map<Long, Long>   PROGRESS  = new ConcurrentHashMap<>();
    private static final Map<Long, Long>   STARTED   = new ConcurrentHashMap<>();
    private static final Map<Long, Long>   COMPLETED = new ConcurrentHashMap<>();

    public static long getProgress(long taskId) { return PROGRESS.getOrDefault(taskId, 0L); }

    public static void setProgress(long taskId, long value) {
        // Non-positive values are removed rather than stored. getProgress then reports 0 for them,
        // and save never writes them.
        if (value <= 0L) PROGRESS.remove(taskId); else PROGRESS.put(taskId, value);
    }

    public static boolean isStarted(long objId)   { return STARTED.containsKey(objId); }
    public static void setStarted(long objId, boolean s) {
        // The timestamp comes from this side's clock, so a client applying a snapshot stamps its
        // own time, not the server's.
        if (s) STARTED.put(objId, System.currentTimeMillis());
        else STARTED.remove(objId);
    }

    public static boolean isCompleted(long objId) { return COMPLETED.containsKey(objId); }
    public static void setCompleted(long objId, boolean c) {
        if (c) COMPLETED.put(objId, System.currentTimeMillis());
        else COMPLETED.remove(objId);
    }

    /** Drop progress and started/completed state for one object. */
    public static void clear(long objId) {
        PROGRESS.remove(objId); STARTED.remove(objId); COMPLETED.remove(objId);
    }

    /** Wipe everything, preserving the reference (used to replace wholesale from a snapshot). */
    public static void clearAll() { PROGRESS.clear(); STARTED.clear(); COMPLETED.clear(); }

    /** Snapshot the progress map. */
    public static Map<Long, Long> snapshotProgress() {
        // This is a detached copy, so later writes to the store do not show through it.
        return new HashMap<>(PROGRESS);
    }

    // ─── Persistence ────────────────────────────────────────────────────────────

    public static CompoundTag save() {
        CompoundTag root = new CompoundTag();
        root.put("progress",  writeMap(PROGRESS));
        root.put("started",   writeMap(STARTED));
        root.put("completed", writeMap(COMPLETED));
        return root;
    }

    public static void load(CompoundTag root) {
        // The store is cleared before the null check, so load(null) leaves it empty instead of
        // keeping earlier state.
        clearAll();
        if (root == null) return;
        // A missing key yields an empty list, so that map simply stays empty.
        readMap(root.getList("progress", Tag.TAG_COMPOUND), PROGRESS);
        readMap(root.getList("started", Tag.TAG_COMPOUND),  STARTED);
        readMap(root.getList("completed", Tag.TAG_COMPOUND), COMPLETED);
    }

    private static ListTag writeMap(Map<Long, Long> map) {
        ListTag list = new ListTag();
        map.forEach((id, v) -> {
            CompoundTag e = new CompoundTag();
            e.putLong("id", id); e.putLong("v", v); list.add(e);
        });
        return list;
    }

    private static void readMap(ListTag list, Map<Long, Long> map) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            // A duplicate id in the list overwrites the earlier entry.
            map.put(e.getLong("id"), e.getLong("v"));
        }
    }
}
