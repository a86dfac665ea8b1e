/*
 * Lets an editor pick a member of their own FTB Teams team and ask the server to reset or complete
 * progress, either for one quest object or for the whole file. The constructor fixes the scope: an
 * object, or null together with wholeFile. The three panels build the search box, the member list
 * and the typed-name footer. Every row click, and Enter in the footer, ends in send, which builds
 * a PerPlayerAdminPacket and closes the screen. The search field is shared state: SearchPanel
 * writes it and rebuilds ListPanel, and ListPanel reads it to filter rows.
 */
package net.jalvoto.perplayerquests.client;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.AbstractThreePanelScreen;
import dev.ftb.mods.ftblibrary.util.TextComponentUtils;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.jalvoto.perplayerquests.network.NetworkHelper;
import net.jalvoto.perplayerquests.network.PerPlayerAdminPacket;

/**
 * A searchable list of the members of our own FTB Teams team. Left-clicking a row resets that
 * member's progress for the scoped object (or the whole file); right-clicking completes it
 * (not offered for the whole file). A footer text box allows picking a member by typed name.
 */
@OnlyIn(Dist.CLIENT)
public class PerPlayerPickerScreen extends AbstractThreePanelScreen<PerPlayerPickerScreen.ListPanel> {
    /**
     * Row height, edge padding and gap between rows, in GUI units. ListPanel places row n at y =
     * PAD + n*(ROW+GAP), so the third row (n=2) starts at 8 + 2*26 = 60.
     */
    private static final int ROW = 22;
    private static final int PAD = 8;
    private static final int GAP = 4;

    private final Component title;
    // null when opened for the whole file.
    private final QuestObjectBase object;
    /**
     * True only for the instance made by forWholeFile. It turns left clicks into RESET_ALL and
     * removes the right-click complete option.
     */
    private final boolean wholeFile;

    /**
     * These widgets are created by the panels' addWidgets and stay null until then, which is why
     * sendToTypedName and mouseScrolled check for null.
     */
    private TextBox searchBox;
    private TextBox nameBox;
    private ListPanel listPanel;
    /**
     * Trimmed, lower-cased search text. While it is empty, ListPanel lists every member.
     */
    private String search = "";

    /** Scoped to a chapter or quest. */
    public PerPlayerPickerScreen(QuestObjectBase object) {
        this.object = object;
        this.wholeFile = false;
        this.title = Component.translatable("perplayerquests.per_player.picker.title", object.getTitle());
    }

    /**
     * Private, so the whole-file scope is reachable only through forWholeFile. object stays null,
     * so send uses id 0.
     */
    private PerPlayerPickerScreen(boolean wholeFile) {
        this.object = null;
        this.wholeFile = wholeFile;
        this.title = Component.translatable(
                "perplayerquests.per_player.picker.title",
                Component.translatable("perplayerquests.per_player.picker.everything"));
    }

    /** No single chapter — wipe the whole Quest Book for a member ("reset everything"). */
    public static PerPlayerPickerScreen forWholeFile() {
        return new PerPlayerPickerScreen(true);
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public boolean onInit() {
        showScrollBar(true);
        // Takes half the window width and three quarters of its height, and returns whatever
        // setSizeProportional reports.
        return setSizeProportional(0.5F, 0.75F);
    }

    @Override
    protected int getTopPanelHeight() {
        // Leaves room for the 18-high search box placed 6 from the top (6+18=24 of 30).
        return 30;
    }

    @Override
    protected Panel createTopPanel() {
        return new SearchPanel(this);
    }

    @Override
    protected int getBottomPanelHeight() {
        // Fits the 18-high name box placed PAD (8) from the top, ending at 26 of 34.
        return 34;
    }

    @Override
    protected Panel createBottomPanel() {
        return new FooterPanel(this);
    }

    @Override
    protected ListPanel createMainPanel() {
        // Kept in a field so the search box and mouseScrolled can reach the list to rebuild or
        // scroll it.
        listPanel = new ListPanel(this);
        return listPanel;
    }

    @Override
    protected void doAccept() {
        closeGui(true);
    }

    @Override
    protected void doCancel() {
        closeGui(false);
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        // Scrolling anywhere on the screen goes to the member list first. Default handling runs
        // only when scrollPanel reports it did not take the scroll.
        if (listPanel != null && listPanel.scrollPanel(0D, scroll)) {
            return true;
        }
        return super.mouseScrolled(scroll);
    }

    private void send(PerPlayerAdminPacket.Action action, UUID target) {
        // Whole-file requests have no object, so 0 is sent in place of an id.
        long objId = object == null ? 0L : object.id;
        NetworkHelper.sendToServer(new PerPlayerAdminPacket(action, target, objId));
        // Closing right after sending means each picker sends at most one request.
        closeGui(true);
    }

    private void sendReset(UUID target) {
        // For example, a left click sends RESET_ALL in a whole-file picker and RESET in a quest or
        // chapter picker.
        send(wholeFile ? PerPlayerAdminPacket.Action.RESET_ALL : PerPlayerAdminPacket.Action.RESET, target);
    }

    /**
     * Resets progress for the team member whose name was typed into the footer text box, matched
     * case-insensitively against {@link #allMembers()}. No match (or an empty box) is silently
     * ignored.
     */
    private void sendToTypedName() {
        // Trimmed, so a name typed with surrounding spaces still matches. A missing box counts as
        // empty.
        String name = nameBox == null ? "" : nameBox.getText().trim();
        if (name.isEmpty()) {
            return;
        }
        // Takes the first match in allMembers order. The whole name must match, unlike the
        // substring search in ListPanel, and the local player can be matched too.
        for (KnownClientPlayer p : allMembers()) {
            if (p.name().equalsIgnoreCase(name)) {
                sendReset(p.id());
                return;
            }
        }
    }

    /**
     * The local player's UUID, or {@code null} when there is no local player.
     */
    private static UUID selfId() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : mc.player.getUUID();
    }

    /**
     * Every known player in our own FTB Teams team, online before offline, then by name
     * (case-insensitive). Empty when there is no local player.
     */
    private static List<KnownClientPlayer> allMembers() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return List.of();
        }
        // Members are found by comparing team ids with the local player's team, so the list
        // includes the local player.
        UUID selfTeam = FTBTeamsAPI.api().getClientManager().selfTeam().getTeamId();
        List<KnownClientPlayer> out = new ArrayList<>();
        for (KnownClientPlayer p : FTBTeamsAPI.api().getClientManager().knownClientPlayers()) {
            if (p.teamId().equals(selfTeam)) {
                out.add(p);
            }
        }
        // Booleans sort false before true, so the reversed order puts online players first. For
        // example, online "c", offline "a" and online "B" sort as B, c, a.
        out.sort(Comparator.comparing(KnownClientPlayer::online).reversed()
                .thenComparing(KnownClientPlayer::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    private final class SearchPanel extends Panel {
        SearchPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            searchBox = new TextBox(this) {
                @Override
                public void onTextChanged() {
                    // Normalised once here so ListPanel needs only a contains check on lower-cased
                    // names. Every text change rebuilds the rows.
                    search = getText().trim().toLowerCase(Locale.ROOT);
                    listPanel.refreshWidgets();
                }
            };
            searchBox.ghostText = Component.translatable("perplayerquests.per_player.picker.search").getString();
            searchBox.textColor = Color4I.WHITE;
            add(searchBox);
        }

        @Override
        public void alignWidgets() {
            // Spans the panel with 8 units of margin on each side, 6 from the top.
            searchBox.setPosAndSize(8, 6, getWidth() - 16, 18);
        }

        @Override
        public void drawBackground(net.minecraft.client.gui.GuiGraphics g, Theme t, int x, int y, int w, int h) {
            t.drawPanelBackground(g, x, y, w, h);
        }
    }

    final class ListPanel extends Panel {
        ListPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            setOffset(true);
            UUID self = selfId();
            // The local player's gold row comes first and ignores the search text, so self stays
            // reachable while filtering.
            if (self != null) {
                add(new PlayerRow(this, Component.translatable("perplayerquests.per_player.picker.self")
                        .withStyle(ChatFormatting.GOLD), self, true));
            }
            for (KnownClientPlayer p : allMembers()) {
                // Skips the local player, who already has the self row, so they are not listed
                // twice.
                if (p.id().equals(self)) {
                    continue;
                }
                // Substring match, so searching "ob" keeps a member named "Bob".
                if (!search.isEmpty() && !p.name().toLowerCase(Locale.ROOT).contains(search)) {
                    continue;
                }
                // Offline members are drawn dark grey, online members white.
                add(new PlayerRow(this, Component.literal(p.name())
                        .withStyle(p.online() ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY), p.id(), false));
            }
        }

        @Override
        public void alignWidgets() {
            // Rows span the panel width minus PAD on each side and stack in the order addWidgets
            // added them: self first, then the sorted members.
            int w = getWidth() - PAD * 2;
            int y = PAD;
            for (Widget widget : widgets) {
                widget.setPosAndSize(PAD, y, w, ROW);
                y += ROW + GAP;
            }
        }

        @Override
        public boolean mouseScrolled(double scroll) {
            // Scroll the list itself when it can; otherwise pass the scroll to the default
            // handling.
            return scrollPanel(0D, scroll) || super.mouseScrolled(scroll);
        }
    }

    private final class PlayerRow extends dev.ftb.mods.ftblibrary.ui.Button {
        private final UUID target;
        private final boolean isSelf;

        PlayerRow(Panel panel, Component name, UUID target, boolean isSelf) {
            super(panel, name, Icons.PLAYER);
            this.target = target;
            this.isSelf = isSelf;
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            list.add(getTitle());
            list.add(Component.translatable("perplayerquests.per_player.picker.left_reset").withStyle(ChatFormatting.GRAY));
            // Mirrors onClicked: the complete hint is shown only where a right click can complete.
            if (!wholeFile) {
                list.add(Component.translatable("perplayerquests.per_player.picker.right_complete").withStyle(ChatFormatting.GRAY));
            }
        }

        @Override
        public void onClicked(MouseButton button) {
            playClickSound();
            // In a whole-file picker a right click does nothing and the screen stays open. Any
            // button other than right, such as middle, resets.
            if (button.isRight()) {
                if (!wholeFile) {
                    send(PerPlayerAdminPacket.Action.COMPLETE, target);
                }
            } else {
                sendReset(target);
            }
        }

        @Override
        public void draw(net.minecraft.client.gui.GuiGraphics g, Theme t, int x, int y, int w, int h) {
            // Hover colour takes precedence over the self highlight.
            Color4I bg = isMouseOver() ? Color4I.rgb(48, 48, 58)
                    : isSelf ? Color4I.rgb(40, 36, 20) : Color4I.rgb(26, 26, 32);
            bg.draw(g, x, y, w, h);
            // One-unit separator along the row's bottom edge.
            Color4I.rgb(60, 60, 68).draw(g, x, y + h - 1, w, 1);
            // Centres the 16x16 icon vertically. With h = ROW = 22, it sits 3 below the top.
            drawIcon(g, t, x + 4, y + (h - 16) / 2, 16, 16);
            // Text starts at x+24, just past the icon drawn from x+4 to x+20.
            t.drawString(g, getTitle(), x + 24, y + (h - t.getFontHeight()) / 2, Color4I.WHITE, 0);
        }
    }

    private final class FooterPanel extends Panel {
        private Button cancel;

        FooterPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            // Pressing Enter here is the only way a typed-name reset is sent.
            nameBox = new TextBox(this) {
                @Override
                public void onEnterPressed() {
                    sendToTypedName();
                }
            };
            nameBox.ghostText = Component.translatable("perplayerquests.per_player.picker.type_name").getString();
            nameBox.textColor = Color4I.WHITE;
            add(nameBox);

            cancel = SimpleTextButton.cancel(this, b -> closeGui(false),
                    new Component[]{TextComponentUtils.hotkeyTooltip("ESC")});
            add(cancel);
        }

        @Override
        public void alignWidgets() {
            int y = PAD;
            // The cancel button is right-aligned 5 units from the edge.
            cancel.setPos(getWidth() - cancel.width - 5, y);
            // The name box fills the rest of the width. For example, with width 200 and cancel 50
            // wide, the box runs from 8 with width 124, and cancel sits at 145.
            nameBox.setPosAndSize(PAD, y, getWidth() - cancel.width - PAD * 2 - 10, 18);
        }

        @Override
        public void drawBackground(net.minecraft.client.gui.GuiGraphics g, Theme t, int x, int y, int w, int h) {
            t.drawPanelBackground(g, x, y, w, h);
            // A faint one-unit line separates the footer from the list above.
            Color4I.GRAY.withAlpha(64).draw(g, x, y, w, 1);
        }
    }
}
