// Stand-in for FTB Library's AbstractThreePanelScreen: a screen stacking a top, a main and a bottom panel.
package dev.ftb.mods.ftblibrary.ui.misc;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;

public abstract class AbstractThreePanelScreen<T extends Panel> extends BaseScreen {
    private Panel topPanel;
    private T mainPanel;
    private Panel bottomPanel;

    protected abstract Panel createTopPanel();

    protected abstract T createMainPanel();

    protected abstract Panel createBottomPanel();

    protected abstract int getTopPanelHeight();

    protected abstract int getBottomPanelHeight();

    protected abstract void doAccept();

    protected abstract void doCancel();

    public void showScrollBar(boolean show) {
    }

    /** Creates main, then top, then bottom; adds them as top, main, bottom; refreshes each. */
    @Override
    public void addWidgets() {
        mainPanel = createMainPanel();
        topPanel = createTopPanel();
        bottomPanel = createBottomPanel();
        add(topPanel);
        add(mainPanel);
        add(bottomPanel);
        topPanel.refreshWidgets();
        mainPanel.refreshWidgets();
        bottomPanel.refreshWidgets();
    }

    /** Full-width bands: top at y 0, bottom at the foot, main in between; then re-aligns each panel's children. */
    @Override
    public void alignWidgets() {
        int top = getTopPanelHeight(), bottom = getBottomPanelHeight();
        topPanel.setPosAndSize(0, 0, width, top);
        mainPanel.setPosAndSize(0, top, width, Math.max(0, height - top - bottom));
        bottomPanel.setPosAndSize(0, Math.max(top, height - bottom), width, bottom);
        topPanel.alignWidgets();
        mainPanel.alignWidgets();
        bottomPanel.alignWidgets();
    }

    public Panel getTopPanel() {
        return topPanel;
    }

    public T getMainPanel() {
        return mainPanel;
    }

    public Panel getBottomPanel() {
        return bottomPanel;
    }
}
