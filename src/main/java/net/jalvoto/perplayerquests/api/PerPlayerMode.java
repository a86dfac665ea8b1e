package net.jalvoto.perplayerquests.api;

/** A task's per-player mode: follow its quest, or force the flag on or off. */
public enum PerPlayerMode {
    INHERIT, FORCE_ON, FORCE_OFF
}
