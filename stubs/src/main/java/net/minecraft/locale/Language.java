// Stand-in for Minecraft's Language: the en_us texts of the loaded mods (assets/<modid>/lang/en_us.json).
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    public static void load(String namespace) throws Exception {
        // Only en_us is read, unlike Minecraft, which loads the chosen language over it.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) TEXTS.putAll(new Gson().<Map<String, String>>fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType()));
        }
    }

    public static String get(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}
