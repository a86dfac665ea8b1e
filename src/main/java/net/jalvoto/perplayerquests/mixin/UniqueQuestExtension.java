/*
 * Gives every Quest a set of unique-quest settings behind the IUniqueQuest interface: the global
 * flag, lock mode, view mode, claim announcement, claimant display and inherit mode. The settings
 * are stored as mqt_-prefixed NBT keys after Quest's own data and sent over the network after
 * Quest's own payload. On the client they can be edited through a config subgroup. Getters and
 * setters turn null into each setting's default, so other code always gets a usable enum value.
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

@Mixin(value = Quest.class, remap = false)
public abstract class UniqueQuestExtension implements IUniqueQuest {

    /**
     * Master switch for the unique settings. When it is false, lock, view, announce and claimant
     * display are not saved to NBT, although they still go over the network.
     */
    @Unique private boolean mqt$uniqueGlobal = false;

    @Unique private IUniqueQuest.UniqueLock mqt$uniqueLock = IUniqueQuest.UniqueLock.ON_COMPLETE;

    @Unique private IUniqueQuest.UniqueView mqt$uniqueView = IUniqueQuest.UniqueView.MARKED_CLAIMED;

    @Unique private boolean mqt$announceClaim = false;

    @Unique private IUniqueQuest.ClaimantDisplay mqt$claimantDisplay = IUniqueQuest.ClaimantDisplay.NAME;

    @Unique private IUniqueQuest.UniqueInherit mqt$uniqueInherit = IUniqueQuest.UniqueInherit.NONE;

    @Override public boolean mqt$isUniqueGlobal() { return mqt$uniqueGlobal; }
    @Override public void mqt$setUniqueGlobal(boolean v) { mqt$uniqueGlobal = v; }

    /**
     * Each getter falls back to the default if the field is null, and each setter maps null to the
     * same default. For example, mqt$setUniqueLock(null) stores ON_COMPLETE.
     */
    @Override public IUniqueQuest.UniqueInherit mqt$getUniqueInherit() {
        return mqt$uniqueInherit == null ? IUniqueQuest.UniqueInherit.NONE : mqt$uniqueInherit;
    }
    @Override public void mqt$setUniqueInherit(IUniqueQuest.UniqueInherit v) {
        mqt$uniqueInherit = (v == null) ? IUniqueQuest.UniqueInherit.NONE : v;
    }

    @Override public IUniqueQuest.UniqueLock mqt$getUniqueLock() {
        return mqt$uniqueLock == null ? IUniqueQuest.UniqueLock.ON_COMPLETE : mqt$uniqueLock;
    }
    @Override public void mqt$setUniqueLock(IUniqueQuest.UniqueLock mode) {
        mqt$uniqueLock = (mode == null) ? IUniqueQuest.UniqueLock.ON_COMPLETE : mode;
    }

    @Override public IUniqueQuest.UniqueView mqt$getUniqueView() {
        return mqt$uniqueView == null ? IUniqueQuest.UniqueView.MARKED_CLAIMED : mqt$uniqueView;
    }
    @Override public void mqt$setUniqueView(IUniqueQuest.UniqueView mode) {
        mqt$uniqueView = (mode == null) ? IUniqueQuest.UniqueView.MARKED_CLAIMED : mode;
    }

    @Override public boolean mqt$announceClaim() { return mqt$announceClaim; }
    @Override public void mqt$setAnnounceClaim(boolean v) { mqt$announceClaim = v; }



    @Override public IUniqueQuest.ClaimantDisplay mqt$getClaimantDisplay() {
        return mqt$claimantDisplay == null ? IUniqueQuest.ClaimantDisplay.NAME : mqt$claimantDisplay;
    }
    @Override public void mqt$setClaimantDisplay(IUniqueQuest.ClaimantDisplay v) {
        mqt$claimantDisplay = (v == null) ? IUniqueQuest.ClaimantDisplay.NAME : v;
    }

    /**
     * Runs after Quest has written its own data. Optional values are stored only when they differ
     * from the default: announce only when true, claimant display only when not NAME, inherit only
     * when not NONE. A missing key then reads back as that same default.
     */
    @Inject(method = "writeData", at = @At("TAIL"), remap = false)
    private void mqt$writeUnique(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // Lock and view are written only for global unique quests. A non-global quest therefore
        // reloads with ON_COMPLETE and MARKED_CLAIMED whatever it held before.
        if (mqt$uniqueGlobal) {
            nbt.putBoolean("mqt_unique_global", true);
            nbt.putString("mqt_unique_lock", mqt$getUniqueLock().name());
            nbt.putString("mqt_unique_view", mqt$getUniqueView().name());
            if (mqt$announceClaim) nbt.putBoolean("mqt_unique_announce", true);
            if (mqt$getClaimantDisplay() != IUniqueQuest.ClaimantDisplay.NAME) {
                nbt.putString("mqt_unique_claimant_display", mqt$getClaimantDisplay().name());
            }
        }
        // Inherit is saved whether or not the quest is global.
        if (mqt$getUniqueInherit() != IUniqueQuest.UniqueInherit.NONE) {
            nbt.putString("mqt_unique_inherit", mqt$getUniqueInherit().name());
        }
    }

    @Inject(method = "readData", at = @At("TAIL"), remap = false)
    private void mqt$readUnique(CompoundTag nbt, HolderLookup.Provider provider, CallbackInfo ci) {
        // getBoolean gives false for an absent key, so quests saved without these keys load as
        // non-unique with announce off.
        mqt$uniqueGlobal = nbt.getBoolean("mqt_unique_global");
        // Each enum is parsed on its own. A stored name that is not a constant makes valueOf
        // throw, and the catch resets only that field to its default, leaving the others as read.
        try {
            mqt$uniqueLock = nbt.contains("mqt_unique_lock")
                    ? IUniqueQuest.UniqueLock.valueOf(nbt.getString("mqt_unique_lock"))
                    : IUniqueQuest.UniqueLock.ON_COMPLETE;
        } catch (Throwable t) { mqt$uniqueLock = IUniqueQuest.UniqueLock.ON_COMPLETE; }

        try {
            mqt$uniqueView = nbt.contains("mqt_unique_view")
                    ? IUniqueQuest.UniqueView.valueOf(nbt.getString("mqt_unique_view"))
                    : IUniqueQuest.UniqueView.MARKED_CLAIMED;
        } catch (Throwable t) { mqt$uniqueView = IUniqueQuest.UniqueView.MARKED_CLAIMED; }

        mqt$announceClaim = nbt.getBoolean("mqt_unique_announce");

        try {
            mqt$claimantDisplay = nbt.contains("mqt_unique_claimant_display")
                    ? IUniqueQuest.ClaimantDisplay.valueOf(nbt.getString("mqt_unique_claimant_display"))
                    : IUniqueQuest.ClaimantDisplay.NAME;
        } catch (Throwable t) { mqt$claimantDisplay = IUniqueQuest.ClaimantDisplay.NAME; }

        try {
            mqt$uniqueInherit = nbt.contains("mqt_unique_inherit")
                    ? IUniqueQuest.UniqueInherit.valueOf(nbt.getString("mqt_unique_inherit"))
                    : IUniqueQuest.UniqueInherit.NONE;
        } catch (Throwable t) {
            mqt$uniqueInherit = IUniqueQuest.UniqueInherit.NONE;
        }
    }

    /**
     * All six values are written every time, in a fixed order. readNetData must read the same
     * types in the same order, or the rest of the quest buffer is misaligned.
     */
    @Inject(method = "writeNetData", at = @At("TAIL"), remap = false)
    private void mqt$writeNetUnique(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        buffer.writeBoolean(mqt$uniqueGlobal);
        buffer.writeEnum(mqt$getUniqueLock());
        buffer.writeEnum(mqt$getUniqueView());
        buffer.writeBoolean(mqt$announceClaim);
        buffer.writeEnum(mqt$getClaimantDisplay());
        buffer.writeEnum(mqt$getUniqueInherit());
    }

    /**
     * Mirrors writeNetData. Enums travel as their ordinals, so both sides need the same constants
     * in the same order.
     */
    @Inject(method = "readNetData", at = @At("TAIL"), remap = false)
    private void mqt$readNetUnique(RegistryFriendlyByteBuf buffer, CallbackInfo ci) {
        mqt$uniqueGlobal = buffer.readBoolean();
        mqt$uniqueLock = buffer.readEnum(IUniqueQuest.UniqueLock.class);
        mqt$uniqueView = buffer.readEnum(IUniqueQuest.UniqueView.class);
        mqt$announceClaim = buffer.readBoolean();
        mqt$claimantDisplay = buffer.readEnum(IUniqueQuest.ClaimantDisplay.class);
        mqt$uniqueInherit = buffer.readEnum(IUniqueQuest.UniqueInherit.class);
    }

    /**
     * Client-only editor hook. It adds a subgroup to the quest's config screen, and each entry's
     * callback assigns the edited value straight to the matching field.
     */
    @Inject(method = "fillConfigGroup", at = @At("TAIL"), remap = false)
    @OnlyIn(Dist.CLIENT)
    private void mqt$addUniqueConfig(ConfigGroup config, CallbackInfo ci) {
        ConfigGroup g = config.getOrCreateSubgroup("mqt_unique").setNameKey("perplayerquests.config.group.unique");

        // Turning global off leaves the per-player setting as it was.
        g.addBool("global", mqt$uniqueGlobal, v -> {
            mqt$uniqueGlobal = v;

            // Enabling global uniqueness also turns on per-player tracking
            if (v && (Object) this instanceof IPerPlayerObject ppo) {
                ppo.mqt$setPerPlayer(true);
            }
        }, false).setNameKey("perplayerquests.unique.global");

        // Each NameMap is given the enum's default first and then all of its constants. The enum
        // callbacks below assign fields directly rather than through the setters.
        NameMap<IUniqueQuest.UniqueLock> LOCKS = NameMap.of(IUniqueQuest.UniqueLock.ON_COMPLETE, IUniqueQuest.UniqueLock.values()).create();
        g.addEnum("lock", mqt$getUniqueLock(), v -> mqt$uniqueLock = v, LOCKS)
                .setNameKey("perplayerquests.unique.lock");

        NameMap<IUniqueQuest.UniqueView> VIEWS = NameMap.of(IUniqueQuest.UniqueView.MARKED_CLAIMED, IUniqueQuest.UniqueView.values()).create();
        g.addEnum("view", mqt$getUniqueView(), v -> mqt$uniqueView = v, VIEWS)
                .setNameKey("perplayerquests.unique.view");

        g.addBool("announce", mqt$announceClaim, v -> mqt$announceClaim = v, false)
                .setNameKey("perplayerquests.unique.announce");

        NameMap<IUniqueQuest.ClaimantDisplay> DISPLAYS = NameMap.of(IUniqueQuest.ClaimantDisplay.NAME, IUniqueQuest.ClaimantDisplay.values()).create();
        g.addEnum("claimant_display", mqt$getClaimantDisplay(), v -> mqt$claimantDisplay = v, DISPLAYS)
                .setNameKey("perplayerquests.unique.claimant_display");

        NameMap<IUniqueQuest.UniqueInherit> INHERITS = NameMap.of(IUniqueQuest.UniqueInherit.NONE, IUniqueQuest.UniqueInherit.values()).create();
        g.addEnum("inherit", mqt$getUniqueInherit(), v -> mqt$uniqueInherit = v, INHERITS)
                .setNameKey("perplayerquests.unique.inherit");
    }
}
