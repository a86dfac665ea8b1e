/*
 * Mixes four per-player settings into FTB Quests' `Quest` and exposes them through
 * `IPerPlayerObject`: a flag, a collapse mode, a roster-tooltip toggle and an exclusivity scope.
 * Each setting is carried through three paths: NBT save and load at the tail of
 * `writeData`/`readData`, network sync at the tail of `writeNetData`/`readNetData`, and the client
 * config screen. The getters and setters map null to the defaults `ANY` and `TEAM`, so callers
 * always receive a constant.
 */
package net.jalvoto.perplayerquests.mixin;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.api.IPerPlayerObject;
import net.jalvoto.perplayerquests.api.IUniqueQuest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds per-player settings to FTB Quests' {@link Quest}: the per-player flag, collapse
 * mode, roster tooltip and exclusivity scope, saved to NBT, synced over the network and
 * shown in the quest's config screen.
 */
@Mixin(value = Quest.class, remap = false)
public abstract class PerPlayerQuestExtension implements IPerPlayerObject {

    /**
     * Raw flag only; `mqt$isPerPlayer` can still report true when this is false.
     */
    @Unique
    private boolean mqt$perPlayer = false;

    @Unique
    private IPerPlayerObject.Collapse mqt$collapse = IPerPlayerObject.Collapse.ANY;

    @Unique
    private boolean mqt$showRosterTooltip = false;

    /**
     * `TEAM` is the default, so exclusion checks keep FTB's team-wide behaviour unless changed.
     */
    @Unique
    private IPerPlayerObject.ExclusivityScope mqt$exclusivityScope = IPerPlayerObject.ExclusivityScope.TEAM;

    @Override
    public boolean mqt$isPerPlayer() {
        // A quest counts as per-player when the flag is set, or when it is an `IUniqueQuest`
        // marked unique-global. In the second case, clearing the flag through
        // `mqt$setPerPlayer(false)` does not turn per-player off.
        if (mqt$perPlayer) return true;
        if (this instanceof IUniqueQuest u && u.mqt$isUniqueGlobal()) return true;
        return false;
    }

    @Override
    public void mqt$setPerPlayer(boolean perPlayer) {
        this.mqt$perPlayer = perPlayer;
    }

    @Override
    public IPerPlayerObject.Collapse mqt$getCollapse() {
        // The null guard makes the getter return `ANY` even if the field was written with null by
        // a path other than the setter.
        return mqt$collapse == null ? IPerPlayerObject.Collapse.ANY : mqt$collapse;
    }

    @Override
    public void mqt$setCollapse(IPerPlayerObject.Collapse collapse) {
        mqt$collapse = collapse == null ? IPerPlayerObject.Collapse.ANY : collapse;
    }

    @Override
    public boolean mqt$showRosterTooltip() {
        return mqt$showRosterTooltip;
    }

    @Override
    public void mqt$setShowRosterTooltip(boolean show) {
        mqt$showRosterTooltip = show;
    }

    @Override
    public IPerPlayerObject.ExclusivityScope mqt$getExclusivityScope() {
        return mqt$exclusivityScope == null ? IPerPlayerObject.ExclusivityScope.TEAM : mqt$exclusivityScope;
    }

    @Override
    public void mqt$setExclusivityScope(IPerPlayerObject.ExclusivityScope scope) {
        mqt$exclusivityScope = scope == null ? IPerPlayerObject.ExclusivityScope.TEAM : scope;
    }

    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void mqt$writePerPlayer(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // The flag is only written when set; the other settings are always kept, since the
        // exclusivity scope and a unique-global quest use them with the flag off.
        if (mqt$perPlayer) nbt.putBoolean("mqt_per_player", true);
        nbt.putString("mqt_collapse", mqt$getCollapse().name());
        nbt.putBoolean("mqt_show_roster_tooltip", mqt$showRosterTooltip);
        nbt.putString("mqt_exclusivity_scope", mqt$getExclusivityScope().name());
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void mqt$readPerPlayer(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // `getBoolean` yields false for an absent key, matching `writeData`, which omits the key
        // when the flag is off.
        mqt$perPlayer = nbt.getBoolean("mqt_per_player");
        // For a tag missing `mqt_collapse`, the fallback depends on the flag. A tag with only
        // `mqt_per_player=true` loads as `ALL`, while a freshly constructed quest starts at `ANY`.
        IPerPlayerObject.Collapse missingTagFallback = mqt$perPlayer ? IPerPlayerObject.Collapse.ALL : IPerPlayerObject.Collapse.ANY;
        // `valueOf` throws on an unknown constant name, so an unrecognised string falls back
        // rather than aborting the quest load.
        try {
            mqt$collapse = nbt.contains("mqt_collapse")
                    ? IPerPlayerObject.Collapse.valueOf(nbt.getString("mqt_collapse"))
                    : missingTagFallback;
        } catch (Throwable ignored) {
            mqt$collapse = missingTagFallback;
        }
        // An absent key reads as false, the same as the field's default.
        mqt$showRosterTooltip = nbt.contains("mqt_show_roster_tooltip") && nbt.getBoolean("mqt_show_roster_tooltip");
        try {
            mqt$exclusivityScope = nbt.contains("mqt_exclusivity_scope")
                    ? IPerPlayerObject.ExclusivityScope.valueOf(nbt.getString("mqt_exclusivity_scope"))
                    : IPerPlayerObject.ExclusivityScope.TEAM;
        } catch (Throwable ignored) {
            mqt$exclusivityScope = IPerPlayerObject.ExclusivityScope.TEAM;
        }
    }

    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void mqt$writeNetPerPlayer(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        // Written unconditionally. The order must match readNetData exactly: boolean,
        // enum, boolean, enum. writeEnum sends the ordinal, so both sides need the same constant
        // order.
        buffer.writeBoolean(mqt$perPlayer);
        // The getter is used instead of the field so `writeEnum` never receives null.
        buffer.writeEnum(mqt$getCollapse());
        buffer.writeBoolean(mqt$showRosterTooltip);
        buffer.writeEnum(mqt$getExclusivityScope());
    }

    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void mqt$readNetPerPlayer(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        // Reads must mirror `writeNetData`'s order exactly, or every later field in the buffer is
        // misread.
        mqt$perPlayer = buffer.readBoolean();
        mqt$collapse = buffer.readEnum(IPerPlayerObject.Collapse.class);
        mqt$showRosterTooltip = buffer.readBoolean();
        mqt$exclusivityScope = buffer.readEnum(IPerPlayerObject.ExclusivityScope.class);
    }

    /**
     * Client-only: the editor screen builds this group, and each callback writes the edited value
     * straight into the field.
     */
    @Inject(method = "fillConfigGroup", at = @At("TAIL"), remap = false)
    @OnlyIn(Dist.CLIENT)
    private void mqt$addPerPlayerConfig(ConfigGroup config, CallbackInfo ci) {
        ConfigGroup group = config.getOrCreateSubgroup("mqt_per_player")
                .setNameKey("perplayerquests.config.group.per_player");
        group.addBool("enabled", mqt$perPlayer, v -> mqt$perPlayer = v, false)
                .setNameKey("perplayerquests.per_player.quest");

        // `NameMap.of` is given `ANY` as its default and lists every constant, so every collapse
        // mode is offered.
        NameMap<IPerPlayerObject.Collapse> COLLAPSE =
                NameMap.of(IPerPlayerObject.Collapse.ANY, IPerPlayerObject.Collapse.values()).create();
        group.addEnum("collapse", mqt$getCollapse(), v -> mqt$collapse = v, COLLAPSE)
                .setNameKey("perplayerquests.per_player.collapse");

        group.addBool("show_roster_tooltip", mqt$showRosterTooltip, v -> mqt$showRosterTooltip = v, false)
                .setNameKey("perplayerquests.per_player.show_roster_tooltip");

        NameMap<IPerPlayerObject.ExclusivityScope> EXCLUSIVITY =
                NameMap.of(IPerPlayerObject.ExclusivityScope.TEAM, IPerPlayerObject.ExclusivityScope.values()).create();
        // The scope editor offers every `ExclusivityScope` constant with `TEAM` as its default;
        // the chosen value feeds the PER_ACTOR checks in the exclusion and dependency mixins.
        group.addEnum("exclusivity_scope", mqt$getExclusivityScope(), v -> mqt$exclusivityScope = v, EXCLUSIVITY)
                .setNameKey("perplayerquests.per_player.exclusivity_scope");
    }
}
