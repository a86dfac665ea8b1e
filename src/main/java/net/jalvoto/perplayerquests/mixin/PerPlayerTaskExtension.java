/*
 * Adds a tri-state per-player mode and a roster-tooltip flag to each task, and keeps both in NBT,
 * in network packets and in the client config screen. In INHERIT mode the per-player answer comes
 * from the task's quest, while FORCE_ON and FORCE_OFF decide it for the task alone. The network
 * write and read hooks must handle the mode and then the flag in the same order, or every later
 * field of the packet is read out of step.
 */
package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.PerPlayerMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the per-player flag to every {@link Task}.
 *
 * <p>Tri-state {@link PerPlayerMode}: INHERIT = follow the quest. Stored in the
 * tag and synced over the network, together with the roster-tooltip flag.
 */
@Mixin(value = Task.class, remap = false)
public abstract class PerPlayerTaskExtension implements IPerPlayerObject {

    /**
     * Code that reads this field goes through mqt$mode(), which treats null as INHERIT.
     */
    @Unique
    private PerPlayerMode mqt$mode = PerPlayerMode.INHERIT;

    @Unique
    private boolean mqt$showRosterTooltip = false;

    @Unique
    private PerPlayerMode mqt$mode() {
        return mqt$mode == null ? PerPlayerMode.INHERIT : mqt$mode;
    }

    @Override
    public boolean mqt$showRosterTooltip() { return mqt$showRosterTooltip; }

    @Override
    public void mqt$setShowRosterTooltip(boolean show) { this.mqt$showRosterTooltip = show; }

    @Override
    public boolean mqt$isPerPlayer() {
        // For example, an INHERIT task under a per-player quest reports true, and under a quest
        // that does not implement IPerPlayerObject it reports false.
        return switch (mqt$mode()) {
            case FORCE_ON -> true;
            case FORCE_OFF -> false;
            default -> {
                Task self = (Task) (Object) this;
                Object quest = self.getQuest();
                yield quest instanceof IPerPlayerObject q && q.mqt$isPerPlayer();
            }
        };
    }

    @Override
    public void mqt$setPerPlayer(boolean perPlayer) {
        // This setter can only force the mode on or off; INHERIT comes back only through readData,
        // readNetData or the config editor.
        this.mqt$mode = perPlayer ? PerPlayerMode.FORCE_ON : PerPlayerMode.FORCE_OFF;
    }

    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void mqt$writePerPlayer(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // INHERIT writes no key, so a missing key in readData gives INHERIT again.
        if (mqt$mode() != PerPlayerMode.INHERIT) {
            nbt.putString("mqt_per_player_mode", mqt$mode().name());
        }
        if (mqt$showRosterTooltip) nbt.putBoolean("mqt_show_roster_tooltip", true);
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void mqt$readPerPlayer(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // A legacy boolean key set to true maps to FORCE_ON.
        if (nbt.contains("mqt_per_player") && nbt.getBoolean("mqt_per_player")) {
            // A legacy key set to true wins over any mode key; a false legacy key falls through to
            // the mode key.
            this.mqt$mode = PerPlayerMode.FORCE_ON;
        } else {
            try {
                this.mqt$mode = nbt.contains("mqt_per_player_mode")
                        ? PerPlayerMode.valueOf(nbt.getString("mqt_per_player_mode"))
                        : PerPlayerMode.INHERIT;
            } catch (Throwable ignored) {
                // An unknown name such as "FOO" makes valueOf throw, and that falls back to
                // INHERIT.
                this.mqt$mode = PerPlayerMode.INHERIT;
            }
        }
        // A false flag is never written, so a missing key reads back as false.
        this.mqt$showRosterTooltip = nbt.contains("mqt_show_roster_tooltip") && nbt.getBoolean("mqt_show_roster_tooltip");
    }

    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void mqt$writeNetPerPlayer(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        // The order here must match readNetData: the mode enum first, then the boolean.
        buffer.writeEnum(mqt$mode());
        buffer.writeBoolean(mqt$showRosterTooltip);
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void mqt$readNetPerPlayer(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        this.mqt$mode = buffer.readEnum(PerPlayerMode.class);
        this.mqt$showRosterTooltip = buffer.readBoolean();
    }

    @Inject(method = "fillConfigGroup", at = @At("TAIL"), remap = false)
    @OnlyIn(Dist.CLIENT)
    private void mqt$addPerPlayerConfig(ConfigGroup config, CallbackInfo ci) {
        // Sub-group for the per-player tri-state.
        ConfigGroup group = config.getOrCreateSubgroup("mqt_per_player")
                .setNameKey("perplayerquests.config.group.per_player");

        // INHERIT is the editor's default, and every enum value can be chosen.
        final NameMap<PerPlayerMode> MODES = NameMap.of(PerPlayerMode.INHERIT, PerPlayerMode.values()).create();

        // Unlike mqt$setPerPlayer, this setter stores the chosen value directly, so INHERIT can be
        // picked here.
        group.addEnum("mode", mqt$mode(), v -> this.mqt$mode = v, MODES)
                .setNameKey("perplayerquests.per_player.task_mode");

        group.addBool("show_roster_tooltip", this.mqt$showRosterTooltip, v -> this.mqt$showRosterTooltip = v, false)
                .setNameKey("perplayerquests.per_player.show_roster_tooltip");
    }
}
