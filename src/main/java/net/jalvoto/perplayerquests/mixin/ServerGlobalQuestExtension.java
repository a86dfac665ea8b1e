package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.api.IServerGlobalQuest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a per-quest server-global flag to FTBQuests' {@code Quest} class. The flag is
 * saved to NBT, synced over the network and editable in the quest's config screen.
 */
@Mixin(value = Quest.class, remap = false)
public abstract class ServerGlobalQuestExtension implements IServerGlobalQuest {

    @Unique
    private boolean ppq$serverGlobal = false;

    @Override
    public boolean ppq$isServerGlobal() {
        return ppq$serverGlobal;
    }

    @Override
    public void ppq$setServerGlobal(boolean global) {
        this.ppq$serverGlobal = global;
    }

    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void ppq$writeServerGlobal(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // The key is written only when true, so non-global quests add nothing to their saved data.
        // The reader treats a missing key as false.
        if (this.ppq$serverGlobal) {
            nbt.putBoolean("ppq_server_global", true);
        }
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void ppq$readServerGlobal(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // A missing key reads as false, so a reload fully replaces the previous state.
        this.ppq$serverGlobal = nbt.getBoolean("ppq_server_global");
    }

    /**
     * Must sit at the same position in the stream as the matching readBoolean; both run at TAIL.
     */
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void ppq$writeNetServerGlobal(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        // Unconditional bool write: simpler to keep the matching read in
        // lockstep than to branch on a presence flag.
        buffer.writeBoolean(this.ppq$serverGlobal);
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void ppq$readNetServerGlobal(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        // Overwrites unconditionally, so the client always takes the server's value.
        this.ppq$serverGlobal = buffer.readBoolean();
    }

    @Inject(method = "fillConfigGroup", at = @At("TAIL"), remap = false)
    @OnlyIn(Dist.CLIENT)
    private void ppq$addServerGlobalConfig(ConfigGroup config, CallbackInfo ci) {
        ConfigGroup local = config.getOrCreateSubgroup("ppq_server_global")
                .setNameKey("perplayerquests.config.group.server_global");
        // The setter writes straight into the field. The final false is the default the config
        // entry resets to.
        local.addBool("enabled", this.ppq$serverGlobal, v -> this.ppq$serverGlobal = v, false)
                .setNameKey("perplayerquests.server_global.quest");
    }
}
