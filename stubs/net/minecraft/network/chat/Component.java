// Stand-in for Minecraft: chat text - literal, translatable or a key binding - with styles and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Mutable, as the real MutableComponent is: withStyle and append change this component and return it. */
public class Component {
    /** Host hook: how a key binding is shown (the client may set it); default: its translated name. */
    public static Function<String, String> keyNames = key -> Language.getInstance().getOrDefault(key);

    private final String text;
    private final String key;
    private final Object[] args;
    private final boolean keybind;
    private final List<ChatFormatting> styles = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, String key, Object[] args, boolean keybind) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.keybind = keybind;
    }

    public static Component literal(String text) { return new Component(text, null, null, false); }
    public static Component empty() { return literal(""); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args, false); }
    public static Component keybind(String key) { return new Component(null, key, null, true); }

    public Component withStyle(ChatFormatting... formats) {
        styles.addAll(List.of(formats));
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component append(String text) { return append(literal(text)); }

    public Component copy() {
        Component c = new Component(text, key, args, keybind);
        c.styles.addAll(styles);
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }


    /** The colours and styles given to this part. */
    public List<ChatFormatting> getStyles() { return styles; }

    public List<Component> getSiblings() { return siblings; }

    /** This part's own text, without the appended parts. */
    public String ownText() {
        if (text != null) return text;
        if (keybind) return keyNames.apply(key);
        String pattern = Language.getInstance().getOrDefault(key);
        if (args == null || args.length == 0) return pattern;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    /** The plain text of this component and everything appended to it. */
    public String getString() {
        StringBuilder out = new StringBuilder(ownText());
        for (Component s : siblings) out.append(s.getString());
        return out.toString();
    }

    @Override
    public String toString() { return getString(); }
}
