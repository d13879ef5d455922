// Stand-in for Minecraft's HoverEvent: what a chat text shows under the mouse.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Object value) {
    public static class Action {
        /**
         * Only SHOW_TEXT here; Minecraft also has SHOW_ITEM and SHOW_ENTITY.
         */
        public static final Action f_130831_ = new Action(); // SHOW_TEXT
    }
}
