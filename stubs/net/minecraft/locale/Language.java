// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The texts of the loaded mods' lang files, by key. */
public class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    public static void load(InputStream json) {
        JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject()
            .entrySet().forEach(entry -> TEXTS.put(entry.getKey(), entry.getValue().getAsString()));
    }

    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
