package com.zenririx.sabledestructive;

import net.minecraft.client.gui.screens.Screen;

/** Where the config panel (300 by 230, centred on the screen) has its parts, for tests that click on it. */
public final class ConfigPanelLayout {
    private ConfigPanelLayout() {}

    /** The panel's left edge. */
    public static int left(Screen screen) {
        return screen.width / 2 - 150;
    }

    /** The panel's top edge. */
    public static int top(Screen screen) {
        return screen.height / 2 - 115;
    }

    /** A y inside the button row (Apply, Reset, Close) that sits 22 above the panel's bottom. */
    public static int buttonsY(Screen screen) {
        return top(screen) + 230 - 22 + 8;
    }
}
