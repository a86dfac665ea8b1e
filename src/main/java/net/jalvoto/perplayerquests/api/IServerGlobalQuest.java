package net.jalvoto.perplayerquests.api;

/** The Server-Global flag of a quest, added by the Quest mixin: one progress for the whole server. */
public interface IServerGlobalQuest {

    boolean ppq$isServerGlobal();

    void ppq$setServerGlobal(boolean global);
}
