// Stand-in for Minecraft's Screen: its widgets, the mouse and key events that the client hands to it, and closing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public abstract class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    public final List<Button> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public final void m_6575_(Minecraft minecraft, int width, int height) { // init
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() { // init
    }

    protected Button m_142416_(Button widget) { // addRenderableWidget
        widgets.add(widget);
        return widget;
    }

    public void m_280273_(GuiGraphics g) { // renderBackground
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x80101010);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        for (Button widget : widgets) widget.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_86600_() { // tick
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (Button widget : widgets) {
            if (widget.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        return false;
    }

    /**
     * Only Escape is handled here; Minecraft's Screen also moves focus with Tab and the arrow
     * keys.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { // keyPressed
        if (keyCode != 256) return false;
        m_7379_();
        return true;
    }

    public void m_7379_() { // onClose
        f_96541_.m_91152_(null);
    }

    public boolean m_7043_() { // isPauseScreen
        return true;
    }

    /**
     * This always returns false here, unlike Minecraft, which acts on the style's click event (a
     * URL, a command) and returns true.
     */
    public boolean m_5561_(Style style) { // handleComponentClicked: a click on a text with a click event
        return false;
    }
}
