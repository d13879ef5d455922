// Stand-in for Minecraft's chat Style: colour, bold, hover and click events.
package net.minecraft.network.chat;

public record Style(TextColor color, Boolean bold, HoverEvent hoverEvent, ClickEvent clickEvent) {
    public static final Style f_131099_ = new Style(null, null, null, null); // EMPTY

    public Style m_131148_(TextColor color) { // withColor
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style m_131136_(Boolean bold) { // withBold
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style m_131144_(HoverEvent hoverEvent) { // withHoverEvent
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) { // withClickEvent
        return new Style(color, bold, hoverEvent, clickEvent);
    }

    public ClickEvent m_131182_() { // getClickEvent
        return clickEvent;
    }
}
