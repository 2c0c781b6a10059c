// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

/**
 * Holds literal or translatable text with siblings and a style, but fills translations with
 * String.format, so any conversion works, while the game accepts only %s and %n$s placeholders.
 */
public class Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /** The plain text: a key resolved through the language with its arguments filled in, then the siblings. */
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        if (translatable) {
            Object[] filled = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                filled[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
            }
            result = new StringBuilder(String.format(Language.getOrDefault(text), filled));
        }
        for (Component sibling : siblings) {
            result.append(sibling.getString());
        }
        return result.toString();
    }
}
