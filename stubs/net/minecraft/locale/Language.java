// Stand-in for Minecraft's Language: the en_us strings of every mod's lang file on the class path
// (assets/<mod id>/lang/en_us.json, mod ids read from META-INF/neoforge.mods.toml).
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        ClassLoader loader = Language.class.getClassLoader();
        try {
            // Only en_us is loaded, and only from mods named in a neoforge.mods.toml, whereas the
            // game loads en_us and then the selected language over it from every resource pack.
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        Matcher m = MOD_ID.matcher(line);
                        if (m.find()) load(loader, m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
    }

    private void load(ClassLoader loader, String modId) throws IOException {
        try (InputStream in = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public boolean has(String key) {
        return strings.containsKey(key);
    }

    /** The translation with %s / %1$s filled in; an unknown key reads as itself, as in the game. */
    public String format(String key, Object... args) {
        String pattern = strings.get(key);
        if (pattern == null) return key;
        try {
            return String.format(pattern, args);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }
}
