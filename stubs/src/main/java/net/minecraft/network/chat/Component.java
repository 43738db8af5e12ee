// Stand-in for Minecraft's Component: literal text, or a key translated through assets/<namespace>/lang/en_us.json
// on the classpath (each part of the key is tried as a namespace) with its arguments filled in.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();

    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    /** Styles do not change the text, which is all the stand-in renderer draws. */
    public Component withStyle(ChatFormatting style) {
        return this;
    }

    /** The text shown: an unknown key shows as itself. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        // Always reads the en_us file of a namespace taken from the key's own dot-separated parts,
        // unlike Minecraft, which looks the key up in its currently loaded language.
        for (String namespace : text.split("\\.")) {
            String pattern = language(namespace).get(text);
            if (pattern != null) {
                List<Object> filled = new ArrayList<>();
                for (Object arg : args) {
                    filled.add(arg instanceof Component component ? component.getString() : arg);
                }
                try {
                    return String.format(pattern, filled.toArray());
                } catch (IllegalFormatException e) {
                    return pattern;
                }
            }
        }
        return text;
    }

    private static Map<String, String> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            InputStream in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) {
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
