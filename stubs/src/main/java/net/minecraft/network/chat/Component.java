// Stand-in for Minecraft's net.minecraft.network.chat.Component (Forge run-time names): text shown in chat and on screens.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style m_7383_(); // getStyle

    static MutableComponent m_237113_(String text) { // literal
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) { // translatable
        return new MutableComponent(key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) { // translatable with arguments
        return new MutableComponent(key, args);
    }
}
