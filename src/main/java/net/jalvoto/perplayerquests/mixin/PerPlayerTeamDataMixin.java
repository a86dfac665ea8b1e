/*
 * Gives FTB Quests team data a separate store of quest state for each player, kept in five maps
 * keyed by player UUID and object id. Getters and setters read and write those maps, bulk methods
 * clear or copy them, and hooks on the team data's reset, merge, copy, network and NBT methods
 * carry the same maps through each of those paths. Several scope markers share this instance's
 * state: the active actor limits `getOnlineMembers()` to one player, a depth counter marks the
 * forced-collapsed-deps scope, and a stack holds the forced actor. Each begin call needs a
 * matching end call.
 */
package net.jalvoto.perplayerquests.mixin;

import com.mojang.util.UndashedUuid;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.QuestKey;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.jalvoto.perplayerquests.progression.IPerPlayerStore;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Core mixin: adds per-player state storage to {@link TeamData} and per-player
 * query methods via {@link IPerPlayerStore}.
 */
@Mixin(value = TeamData.class, remap = false)
public abstract class PerPlayerTeamDataMixin implements IPerPlayerStore {

    /**
     * Each map goes from a (player, object id) key to a long. Task progress, completion count and
     * repeat time keep the number itself, while started and completed keep a
     * `System.currentTimeMillis()` timestamp, and for those two only the key's presence counts as
     * the flag.
     */
    @Unique private Object2LongMap<QuestKey> mqt$ppTaskProgress;
    @Unique private Object2LongMap<QuestKey> mqt$ppStarted;
    @Unique private Object2LongMap<QuestKey> mqt$ppCompleted;
    @Unique private Object2LongMap<QuestKey> mqt$ppCompletionCount;
    @Unique private Object2LongMap<QuestKey> mqt$ppRepeatableTime;

    /** Fresh map with 0 default return. */
    @Unique
    private static Object2LongMap<QuestKey> mqt$newMap() {
        Object2LongMap<QuestKey> m = new Object2LongOpenHashMap<>();
        // A missing key reads as 0, so a 0 from a getter means the same as no entry, and every
        // write path below drops zero or non-positive values instead of storing them.
        m.defaultReturnValue(0L);
        return m;
    }

    @Unique private UUID ppq$activeActor = null;

    // Acting player for the current per-player scope; null outside the scope.
    @Override public void ppq$beginPerPlayer(UUID actor) { ppq$activeActor = actor; }
    @Override public void ppq$endPerPlayer() { ppq$activeActor = null; }
    @Override public UUID ppq$activeActor() { return ppq$activeActor; }

    // ---- forceCollapsedDeps scope ----
    // Counter (not bool) so nested scopes don't blow away the outer scope when the inner one clears.
    @Unique private int ppq$forceCollapsedDepsDepth = 0;

    @Override public void ppq$beginForceCollapsedDeps() { ppq$forceCollapsedDepsDepth++; }
    @Override public void ppq$endForceCollapsedDeps() {
        // The guard stops an unmatched end call from pushing the depth below zero, which would
        // keep the scope off even after the next begin.
        if (ppq$forceCollapsedDepsDepth > 0) ppq$forceCollapsedDepsDepth--;
    }
    @Override public boolean ppq$forceCollapsedDeps() { return ppq$forceCollapsedDepsDepth > 0; }

    // ---- forcedActor scope ----
    // Stack so each nested scope reads its own actor, and the outer one is restored afterwards.
    @Unique private final ArrayDeque<UUID> ppq$forcedActorStack = new ArrayDeque<>();

    @Override public void ppq$beginForceActorDeps(UUID actor) { ppq$forcedActorStack.push(actor); }
    @Override public void ppq$endForceActorDeps() {
        if (!ppq$forcedActorStack.isEmpty()) ppq$forcedActorStack.pop();
    }
    /**
     * `peek()` returns null when the stack is empty, so outside every forced-actor scope the
     * forced actor is null.
     */
    @Override public UUID ppq$forcedActor() { return ppq$forcedActorStack.peek(); }

    // ---- Lazy accessors ----

    @Unique
    private Object2LongMap<QuestKey> mqt$taskProgressMap() {
        // The other methods reach the maps only through these accessors, so each field can stay
        // null until it is first used and callers never see null.
        if (mqt$ppTaskProgress == null) mqt$ppTaskProgress = mqt$newMap();
        return mqt$ppTaskProgress;
    }
    @Unique
    private Object2LongMap<QuestKey> mqt$startedMap() {
        if (mqt$ppStarted == null) mqt$ppStarted = mqt$newMap();
        return mqt$ppStarted;
    }
    @Unique
    private Object2LongMap<QuestKey> mqt$completedMap() {
        if (mqt$ppCompleted == null) mqt$ppCompleted = mqt$newMap();
        return mqt$ppCompleted;
    }
    @Unique
    private Object2LongMap<QuestKey> mqt$completionCountMap() {
        if (mqt$ppCompletionCount == null) mqt$ppCompletionCount = mqt$newMap();
        return mqt$ppCompletionCount;
    }
    @Unique
    private Object2LongMap<QuestKey> mqt$repeatableTimeMap() {
        if (mqt$ppRepeatableTime == null) mqt$ppRepeatableTime = mqt$newMap();
        return mqt$ppRepeatableTime;
    }

    // ---- Per-player scope member gate ----
    // While a per-player scope is active, getOnlineMembers() resolves to just the
    // acting player, or to nothing if that player is not among the online members.
    @Inject(method = "getOnlineMembers", at = @At("RETURN"), cancellable = true, remap = false)
    private void ppq$scopeOnlineMembersToActor(CallbackInfoReturnable<Collection<ServerPlayer>> cir) {
        // Example: the online members are A and B. With actor B the result becomes the list [B],
        // and with actor C it becomes an empty list. With no actor the original result is left as
        // it is.
        UUID actor = ppq$activeActor;
        if (actor == null) return;
        for (ServerPlayer p : cir.getReturnValue()) {
            if (p.getUUID().equals(actor)) {
                // `List.of` gives an immutable list, so a caller can't add to the scoped result.
                cir.setReturnValue(List.of(p));
                return;
            }
        }
        cir.setReturnValue(List.of());
    }

    // ---- Query operations ----

    @Override
    public long mqt$getPerPlayerProgress(UUID player, long taskId) {
        // Returns 0 for a player or task that has no entry.
        return mqt$taskProgressMap().getLong(QuestKey.create(player, taskId));
    }

    @Override
    public void mqt$setPerPlayerProgress(UUID player, long taskId, long progress) {
        QuestKey key = QuestKey.create(player, taskId);
        // Zero and negative values remove the entry instead of storing it. For example, setting 5
        // and then 0 leaves no key, and the getter returns 0 again.
        if (progress <= 0L) mqt$taskProgressMap().removeLong(key);
        else mqt$taskProgressMap().put(key, progress);
    }

    @Override
    public boolean mqt$isPerPlayerStarted(UUID player, long objId) {
        // Only the key's presence is checked. The stored timestamp has no effect on the answer.
        return mqt$startedMap().containsKey(QuestKey.create(player, objId));
    }

    @Override
    public void mqt$setPerPlayerStarted(UUID player, long objId, boolean started) {
        QuestKey key = QuestKey.create(player, objId);
        // Setting true again overwrites the earlier timestamp with the current time.
        if (started) mqt$startedMap().put(key, System.currentTimeMillis());
        else mqt$startedMap().removeLong(key);
    }

    @Override
    public boolean mqt$isPerPlayerCompleted(UUID player, long objId) {
        return mqt$completedMap().containsKey(QuestKey.create(player, objId));
    }

    @Override
    public void mqt$setPerPlayerCompleted(UUID player, long objId, boolean completed) {
        QuestKey key = QuestKey.create(player, objId);
        if (completed) mqt$completedMap().put(key, System.currentTimeMillis());
        else mqt$completedMap().removeLong(key);
    }

    @Override
    public int mqt$getPerPlayerCompletionCount(UUID player, long questId) {
        // The long is cast back to int. Counts go in through the int setter, so they fit.
        return (int) mqt$completionCountMap().getLong(QuestKey.create(player, questId));
    }

    @Override
    public void mqt$setPerPlayerCompletionCount(UUID player, long questId, int count) {
        QuestKey key = QuestKey.create(player, questId);
        // A count of zero or below clears the entry.
        if (count <= 0) mqt$completionCountMap().removeLong(key);
        else mqt$completionCountMap().put(key, count);
    }

    @Override
    public long mqt$getPerPlayerRepeatableTime(UUID player, long questId) {
        return mqt$repeatableTimeMap().getLong(QuestKey.create(player, questId));
    }

    @Override
    public void mqt$setPerPlayerRepeatableTime(UUID player, long questId, long when) {
        QuestKey key = QuestKey.create(player, questId);
        // A time of zero or below removes the entry, which the getter then reads as 0.
        if (when <= 0L) mqt$repeatableTimeMap().removeLong(key);
        else mqt$repeatableTimeMap().put(key, when);
    }

    // ---- Bulk operations ----

    @Override
    public void mqt$clearPerPlayerRepeatState(UUID player, long questId) {
        // Only the two repeat maps are touched. Progress and the started and completed flags stay.
        QuestKey key = QuestKey.create(player, questId);
        mqt$completionCountMap().removeLong(key);
        mqt$repeatableTimeMap().removeLong(key);
    }

    @Override
    public void mqt$clearPerPlayer(UUID player, long objId) {
        // Removes one key from all five maps, so all state for that player and object is gone.
        QuestKey key = QuestKey.create(player, objId);
        mqt$taskProgressMap().removeLong(key);
        mqt$startedMap().removeLong(key);
        mqt$completedMap().removeLong(key);
        mqt$completionCountMap().removeLong(key);
        mqt$repeatableTimeMap().removeLong(key);
    }

    @Override
    public void mqt$clearAllFor(UUID player) {
        // Removing through `keySet()` also removes the map entries. Each map is scanned in full
        // and matched on the UUID alone.
        mqt$taskProgressMap().keySet().removeIf(k -> k.uuid().equals(player));
        mqt$startedMap().keySet().removeIf(k -> k.uuid().equals(player));
        mqt$completedMap().keySet().removeIf(k -> k.uuid().equals(player));
        mqt$completionCountMap().keySet().removeIf(k -> k.uuid().equals(player));
        mqt$repeatableTimeMap().keySet().removeIf(k -> k.uuid().equals(player));
    }

    @Override
    public void mqt$clearEverything() {
        mqt$taskProgressMap().clear();
        mqt$startedMap().clear();
        mqt$completedMap().clear();
        mqt$completionCountMap().clear();
        mqt$repeatableTimeMap().clear();
    }

    /** Strip every player's entries for a task id (the task-object analog of mqt$clearPerPlayer). */
    @Unique
    private void mqt$clearAllPlayersFor(long objId) {
        // Matches on the object id only, so the entries of every player for that id are removed.
        mqt$taskProgressMap().keySet().removeIf(k -> k.id() == objId);
        mqt$startedMap().keySet().removeIf(k -> k.id() == objId);
        mqt$completedMap().keySet().removeIf(k -> k.id() == objId);
        mqt$completionCountMap().keySet().removeIf(k -> k.id() == objId);
        mqt$repeatableTimeMap().keySet().removeIf(k -> k.id() == objId);
    }

    /**
     * When the team data resets a task's progress, every player's per-player
     * entries for that task are wiped as well.
     */
    @Inject(method = "resetProgress", at = @At("HEAD"), remap = false)
    private void mqt$resetProgressPerPlayer(Task task, CallbackInfo ci) {
        // Injected at HEAD, so the per-player entries are wiped before the original reset body
        // runs.
        mqt$clearAllPlayersFor(task.id);
    }

    @Override
    public void mqt$copyPlayerFrom(IPerPlayerStore other, UUID player, long objId) {
        // Progress: copy current value into our per-player map.
        long prog = other.mqt$getPerPlayerProgress(player, objId);
        // A zero source value is skipped, so an absent source entry never erases progress already
        // here. A non-zero value overwrites it.
        if (prog != 0L) mqt$taskProgressMap().put(QuestKey.create(player, objId), prog);
        // Flags: only set ones are copied; existing entries are kept.
        if (other.mqt$isPerPlayerStarted(player, objId)) mqt$setPerPlayerStarted(player, objId, true);
        // The copied flag gets the current time as its timestamp, not the timestamp from the
        // source store.
        if (other.mqt$isPerPlayerCompleted(player, objId)) mqt$setPerPlayerCompleted(player, objId, true);
        int count = other.mqt$getPerPlayerCompletionCount(player, objId);
        // Count and time are copied only when positive, and otherwise any existing value here is
        // kept.
        if (count > 0) mqt$setPerPlayerCompletionCount(player, objId, count);
        long when = other.mqt$getPerPlayerRepeatableTime(player, objId);
        if (when > 0L) mqt$setPerPlayerRepeatableTime(player, objId, when);
    }

    @Override
    public void mqt$forEachEntry(EntryConsumer consumer) {
        // Use the union of keys across maps to handle sparse data uniformly.
        Set<QuestKey> keys = new HashSet<>();
        // Only the progress and flag maps are combined here. Completion counts and repeat times
        // are walked by `mqt$forEachRepeatEntry`.
        keys.addAll(mqt$taskProgressMap().keySet());
        keys.addAll(mqt$startedMap().keySet());
        keys.addAll(mqt$completedMap().keySet());
        for (QuestKey k : keys) {
            // Example: a key found only in the completed map is reported with progress 0, started
            // false and completed true.
            consumer.accept(k.uuid(), k.id(),
                mqt$taskProgressMap().getLong(k),
                mqt$startedMap().containsKey(k),
                mqt$completedMap().containsKey(k));
        }
    }

    @Override
    public void mqt$forEachRepeatEntry(RepeatEntryConsumer consumer) {
        Set<QuestKey> keys = new HashSet<>();
        // A key present in only one of the two repeat maps is reported with 0 for the other value.
        keys.addAll(mqt$completionCountMap().keySet());
        keys.addAll(mqt$repeatableTimeMap().keySet());
        for (QuestKey k : keys) {
            consumer.accept(k.uuid(), k.id(),
                (int) mqt$completionCountMap().getLong(k),
                mqt$repeatableTimeMap().getLong(k));
        }
    }

    @Override
    public void mqt$copyAllFrom(IPerPlayerStore other) {
        // Merges without clearing first, so the entries here that have no counterpart in `other`
        // survive. Started and completed timestamps become the copy time.
        other.mqt$forEachEntry((player, objId, prog, started, completed) -> {
            if (prog != 0L) mqt$taskProgressMap().put(QuestKey.create(player, objId), prog);
            if (started) mqt$setPerPlayerStarted(player, objId, true);
            if (completed) mqt$setPerPlayerCompleted(player, objId, true);
        });
        other.mqt$forEachRepeatEntry((player, questId, count, when) -> {
            if (count > 0) mqt$setPerPlayerCompletionCount(player, questId, count);
            if (when > 0L) mqt$setPerPlayerRepeatableTime(player, questId, when);
        });
    }

    // ---- Network sync ----

    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void mqt$writeNetPerPlayer(FriendlyByteBuf buffer, CallbackInfo ci) {
        // The maps are written in a fixed order that `mqt$readNetPerPlayer` must read back in the
        // same order, or values would land in the wrong map.
        mqt$writeNetMap(buffer, mqt$taskProgressMap());
        mqt$writeNetMap(buffer, mqt$startedMap());
        mqt$writeNetMap(buffer, mqt$completedMap());
        mqt$writeNetMap(buffer, mqt$completionCountMap());
        mqt$writeNetMap(buffer, mqt$repeatableTimeMap());
    }

    /**
     * Wire format per map:
     *   varInt count
     *   per entry: writeUUID(player), writeLong(objId), writeVarLong(value)
     * Symmetric to mqt$readNetMap.
     */
    @Unique
    private static void mqt$writeNetMap(FriendlyByteBuf buffer, Object2LongMap<QuestKey> map) {
        // The entry count comes first so the reader knows how many triples follow.
        buffer.writeVarInt(map.size());
        for (Object2LongMap.Entry<QuestKey> e : map.object2LongEntrySet()) {
            QuestKey qk = e.getKey();
            buffer.writeUUID(qk.uuid());
            buffer.writeLong(qk.id());
            // The value is written as a variable-length long, while the id is a fixed eight-byte
            // long.
            buffer.writeVarLong(e.getLongValue());
        }
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void mqt$readNetPerPlayer(FriendlyByteBuf buffer, CallbackInfo ci) {
        // Clear-then-populate so re-syncs don't accumulate stale entries.
        mqt$taskProgressMap().clear();
        mqt$startedMap().clear();
        mqt$completedMap().clear();
        mqt$completionCountMap().clear();
        mqt$repeatableTimeMap().clear();
        // The read order matches the write order in `mqt$writeNetPerPlayer`.
        mqt$readNetMap(buffer, mqt$taskProgressMap());
        mqt$readNetMap(buffer, mqt$startedMap());
        mqt$readNetMap(buffer, mqt$completedMap());
        mqt$readNetMap(buffer, mqt$completionCountMap());
        mqt$readNetMap(buffer, mqt$repeatableTimeMap());
    }

    @Unique
    private static void mqt$readNetMap(FriendlyByteBuf buffer, Object2LongMap<QuestKey> map) {
        int n = buffer.readVarInt();
        for (int i = 0; i < n; i++) {
            UUID uuid = buffer.readUUID();
            long id = buffer.readLong();
            long value = buffer.readVarLong();
            // Zero values are skipped to keep the rule that no stored entry is zero.
            if (value != 0L) {
                map.put(QuestKey.create(uuid, id), value);
            }
        }
    }

    // ---- NBT persistence ----

    @Inject(method = "serializeNBT", at = @At("RETURN"), remap = false)
    private void mqt$writePerPlayer(CallbackInfoReturnable<SNBTCompoundTag> cir) {
        SNBTCompoundTag root = cir.getReturnValue();
        // If the original serialization returned no tag, no per-player data is written.
        if (root == null) return;

        SNBTCompoundTag pp = new SNBTCompoundTag();
        mqt$writeMap(pp, mqt$taskProgressMap(), "task_progress");
        mqt$writeMap(pp, mqt$startedMap(), "started");
        mqt$writeMap(pp, mqt$completedMap(), "completed");
        mqt$writeMap(pp, mqt$completionCountMap(), "completion_count");
        mqt$writeMap(pp, mqt$repeatableTimeMap(), "repeatable_time");
        // All five maps sit under one child tag, and `mqt$readPerPlayer` looks for that same key.
        root.put("mqt_per_player", pp);
    }

    // When team data is merged in, pull in every per-player entry of the other team's data too.
    @Inject(method = "mergeData", at = @At("TAIL"), remap = false)
    private void mqt$mergePerPlayer(TeamData from, CallbackInfo ci) {
        // If the source data does not implement the store, only the original merge takes effect.
        if (from instanceof IPerPlayerStore other) {
            mqt$copyAllFrom(other);
        }
    }

    @Inject(method = "copyData", at = @At("TAIL"), remap = false)
    private void mqt$copyPerPlayer(TeamData from, CallbackInfo ci) {
        // Like a merge, this adds entries on top of the existing ones and does not clear first.
        if (from instanceof IPerPlayerStore other) {
            mqt$copyAllFrom(other);
        }
    }

    @Inject(method = "deserializeNBT", at = @At("TAIL"), remap = false)
    private void mqt$readPerPlayer(SNBTCompoundTag nbt, CallbackInfo ci) {
        // Clear before populating so re-deserialization doesn't accumulate stale entries.
        mqt$taskProgressMap().clear();
        mqt$startedMap().clear();
        mqt$completedMap().clear();
        mqt$completionCountMap().clear();
        mqt$repeatableTimeMap().clear();

        // When the key is absent or `nbt` is null, the method returns here and the maps stay empty
        // after the clear above.
        if (nbt == null || !nbt.contains("mqt_per_player")) return;
        CompoundTag pp = nbt.getCompound("mqt_per_player");
        mqt$readMap(pp, mqt$taskProgressMap(), "task_progress");
        mqt$readMap(pp, mqt$startedMap(), "started");
        mqt$readMap(pp, mqt$completedMap(), "completed");
        mqt$readMap(pp, mqt$completionCountMap(), "completion_count");
        mqt$readMap(pp, mqt$repeatableTimeMap(), "repeatable_time");
    }

    @Unique
    private static void mqt$writeMap(SNBTCompoundTag parent, Object2LongMap<QuestKey> map, String key) {
        // Nested by player UUID, then keyed by the object's code string.
        SNBTCompoundTag byPlayer = new SNBTCompoundTag();
        for (Object2LongMap.Entry<QuestKey> e : map.object2LongEntrySet()) {
            QuestKey qk = e.getKey();
            String uuidStr = UndashedUuid.toString(qk.uuid());
            // `getCompound` returns a new empty tag when the key is missing, so the put below is
            // what stores a player's first entry.
            CompoundTag inner = byPlayer.getCompound(uuidStr);
            // Each object id is keyed by its code string, which `mqt$readMap` turns back into an
            // id with `parseCodeString`.
            inner.putLong(QuestObjectBase.getCodeString(qk.id()), e.getLongValue());
            byPlayer.put(uuidStr, inner);
        }
        // The whole map is always written, even when empty, under its own name inside the parent.
        parent.put(key, byPlayer);
    }

    @Unique
    private static void mqt$readMap(CompoundTag parent, Object2LongMap<QuestKey> map, String key) {
        // A missing map name leaves the target map as it was, which is empty after the clear in
        // `mqt$readPerPlayer`.
        if (!parent.contains(key)) return;
        CompoundTag byPlayer = parent.getCompound(key);
        for (String uuidStr : byPlayer.getAllKeys()) {
            UUID uuid;
            // A player key that `UndashedUuid` can't parse is skipped, and the other players are
            // still read.
            try { uuid = UndashedUuid.fromString(uuidStr); }
            catch (IllegalArgumentException ignored) { continue; }
            CompoundTag inner = byPlayer.getCompound(uuidStr);
            for (String idStr : inner.getAllKeys()) {
                long id = QuestObjectBase.parseCodeString(idStr);
                long value = inner.getLong(idStr);
                // Zero values are dropped here, just as in the network read.
                if (value != 0L) map.put(QuestKey.create(uuid, id), value);
            }
        }
    }
}
