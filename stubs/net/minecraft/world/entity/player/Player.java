// Stand-in for Minecraft's Player: a profile and a permission (op) level.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public abstract class Player {
    private final GameProfile profile;
    private final int permissionLevel;

    protected Player(GameProfile profile, int permissionLevel) {
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }
}
