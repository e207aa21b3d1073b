// Stand-in for Minecraft: the en_us translations - a few vanilla texts, every mod's assets/<id>/lang/en_us.json
// from the class path, and readable names for vanilla entity, item and block keys.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>(Map.of(
            "gui.done", "Done", "gui.cancel", "Cancel", "gui.back", "Back",
            "block.minecraft.copper_block", "Block of Copper", "block.minecraft.iron_block", "Block of Iron",
            "block.minecraft.diamond_block", "Block of Diamond", "block.minecraft.waxed_copper_block",
            "Waxed Block of Copper", "item.minecraft.totem_of_undying", "Totem of Undying"));

    private Language() {
        try {
            for (URL url : Collections.list(Language.class.getClassLoader().getResources("fabric.mod.json"))) {
                String id;
                try (InputStream in = url.openStream()) {
                    id = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().get("id").getAsString();
                }
                InputStream lang = Language.class.getClassLoader().getResourceAsStream("assets/" + id + "/lang/en_us.json");
                if (lang == null) continue;
                try (lang) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            System.err.println("Language: " + e);
        }
    }

    public static Language getInstance() { return INSTANCE; }

    public boolean has(String key) { return table.containsKey(key); }

    /** The text for a key; an unknown entity, item or block key reads as its id in words ("Cave Spider"). */
    public String getOrDefault(String key) {
        String text = table.get(key);
        if (text != null) return text;
        String[] parts = key.split("\\.");
        // For an entity, item or block key missing from the table, this tries the item/block twin
        // key and then builds words from the id ("cave_spider" gives "Cave Spider", "of" and "the"
        // stay lower case); Minecraft's getOrDefault just returns the key.
        if (parts.length == 3 && (parts[0].equals("entity") || parts[0].equals("item") || parts[0].equals("block"))) {
            String alt = table.get((parts[0].equals("item") ? "block." : "item.") + parts[1] + "." + parts[2]);
            if (alt != null) return alt;
            StringBuilder out = new StringBuilder();
            for (String word : parts[2].split("_")) {
                if (word.isEmpty()) continue;
                if (!out.isEmpty()) out.append(' ');
                out.append(word.equals("of") || word.equals("the") ? word
                        : Character.toUpperCase(word.charAt(0)) + word.substring(1));
            }
            return out.toString();
        }
        return key;
    }
}
