// Stand-in for Minecraft's Button, with the AbstractWidget members that the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button {
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    public final int x, y, width, height;
    private Component message;
    private final OnPress onPress;

    private Button(Builder b) {
        this.x = b.x;
        this.y = b.y;
        this.width = b.width;
        this.height = b.height;
        this.message = b.message;
        this.onPress = b.onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { // builder
        Builder b = new Builder();
        b.message = message;
        b.onPress = onPress;
        return b;
    }

    public void m_93666_(Component message) { // setMessage
        this.message = message;
    }

    public Component m_6035_() { // getMessage
        return message;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        if (!f_93624_) return;
        // No hover highlight is drawn here, unlike Minecraft's buttons.
        g.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, f_93623_ ? 0xFF3C3C3C : 0xFF1F1F1F);
        g.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        // The mouse button argument is ignored and no click sound plays, unlike Minecraft, which
        // takes only the left button and plays a sound.
        if (!f_93623_ || !f_93624_ || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onPress.m_93750_(this);
        return true;
    }

    public interface OnPress {
        void m_93750_(Button button); // onPress
    }

    public static class Builder {
        private Component message;
        private OnPress onPress;
        private int x, y, width = 150, height = 20;

        public Builder m_252987_(int x, int y, int width, int height) { // bounds
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { // build
            return new Button(this);
        }
    }
}
