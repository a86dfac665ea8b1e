// Stand-in for Mojang's Brigadier: a user-facing message (used by command exceptions).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
