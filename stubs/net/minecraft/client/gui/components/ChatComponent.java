// Stand-in for Minecraft: the chat HUD: every added line is printed, followed by the styles of its parts.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import standin.Console;

public class ChatComponent {
    public void addClientSystemMessage(Component message) {
        List<String> parts = new ArrayList<>();
        styles(message, parts);
        Console.line("chat", message.getString() + (parts.stream().allMatch("plain"::equals) ? ""
                : " (" + String.join(", ", parts) + ")"));
    }

    private static void styles(Component part, List<String> into) {
        into.add(part.getStyles().isEmpty() ? "plain"
                : String.join(" ", part.getStyles().stream().map(f -> f.name().toLowerCase(Locale.ROOT)).toList()));
        for (Component sibling : part.getSiblings()) styles(sibling, into);
    }
}
