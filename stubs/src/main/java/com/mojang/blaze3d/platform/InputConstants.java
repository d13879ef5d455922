// Stand-in for Minecraft's InputConstants (and the GLFW key state under it): GLFW key codes and their
// "key.keyboard.*" names. The client puts the keys held down into KEYS_DOWN.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, String> NAMED = Map.of(32, "space", 256, "escape", 257, "enter", 258, "tab", 259, "backspace");
    public static final Key f_84822_ = new Key("key.keyboard.unknown", -1); // UNKNOWN

    /**
     * Resolves only one-character names and the five in NAMED and throws for the rest, whereas
     * Minecraft knows every GLFW key name.
     */
    public static Key m_84851_(String name) { // getKey
        if (name.equals(f_84822_.name)) return f_84822_;
        String key = name.substring(name.lastIndexOf('.') + 1);
        if (name.startsWith("key.keyboard.") && key.length() == 1) return Type.KEYSYM.m_84895_(Character.toUpperCase(key.charAt(0)));
        for (Map.Entry<Integer, String> e : NAMED.entrySet()) {
            if (e.getValue().equals(key)) return Type.KEYSYM.m_84895_(e.getKey());
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /**
     * Ignores the window and reads KEYS_DOWN, whereas Minecraft asks GLFW.
     */
    public static boolean m_84830_(long window, int key) { // isKeyDown
        return KEYS_DOWN.contains(key);
    }

    public static class Key {
        private final String name;
        private final int value;

        private Key(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int m_84873_() { // getValue
            return value;
        }

        public String m_84874_() { // getName
            return name;
        }

        public Component m_84875_() { // getDisplayName
            return Component.m_237113_(name.substring(name.lastIndexOf('.') + 1).toUpperCase());
        }
    }

    public enum Type {
        KEYSYM;

        public Key m_84895_(int keyCode) { // getOrCreate
            String name = NAMED.containsKey(keyCode) ? NAMED.get(keyCode)
                    : keyCode > 32 && keyCode < 97 ? String.valueOf((char) Character.toLowerCase(keyCode)) : null;
            return name == null ? f_84822_ : new Key("key.keyboard." + name, keyCode);
        }
    }
}
