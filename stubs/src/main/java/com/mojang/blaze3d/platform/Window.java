// Stand-in for Minecraft's Window: the game window's GUI-scaled size and its GLFW handle.
package com.mojang.blaze3d.platform;

public class Window {
    public static final int GUI_SCALE = 2;
    private final int guiWidth, guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int m_85445_() { // getGuiScaledWidth
        return guiWidth;
    }

    public int m_85446_() { // getGuiScaledHeight
        return guiHeight;
    }

    public long m_85439_() { // getWindow: the GLFW handle
        // Fixed at 1 here, not a handle GLFW created.
        return 1L;
    }
}
