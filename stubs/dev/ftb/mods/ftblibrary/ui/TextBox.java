// Stand-in for FTB Library's TextBox: holds its text and fires the change/enter hooks; never drawn.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public class TextBox extends Widget {
    public String ghostText = "";
    public Color4I textColor;
    private String text = "";

    public TextBox(Panel panel) {
        super(panel);
    }

    public String getText() {
        return text;
    }

    /** Stores the text, calling onTextChanged() only if it differs. */
    public void setText(String s) {
        if (!s.equals(text)) {
            text = s;
            onTextChanged();
        }
    }

    public void onTextChanged() {
    }

    public void onEnterPressed() {
    }

    /** Simulates the user pressing Enter in this box. */
    public void pressEnter() {
        onEnterPressed();
    }
}
