// Stand-in for Minecraft's MutableComponent: a literal text or a translation key (resolved through Language) with its
// arguments, and a Style.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final Object[] args; // null for a literal
    private Style style = Style.f_131099_;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent m_6270_(Style style) { // setStyle
        this.style = style;
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public String getString() {
        if (args == null) return text;
        // String.format takes any specifier; Minecraft's translations accept only %s, %n$s and %%.
        return String.format(Language.get(text),
                Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
    }
}
