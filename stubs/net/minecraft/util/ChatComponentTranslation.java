// Stand-in for Minecraft 1.7.10's net.minecraft.util.ChatComponentTranslation (plain working replacement:
// a key is looked up in LANG, filled from the host's and mods' en_US.lang; an unknown key shows as itself).
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class ChatComponentTranslation implements IChatComponent {
    public static final Map<String, String> LANG = new HashMap<String, String>();
    static {
        LANG.put("commands.generic.usage", "Usage: %s");
        LANG.put("commands.generic.notFound", "Unknown command. Try /help for a list of commands");
        LANG.put("commands.generic.permission", "You do not have permission to use this command.");
        LANG.put("commands.generic.exception", "An unknown error occurred while attempting to perform this command");
    }

    /** Host: reads key=value lines of assets/<domain>/lang/en_US.lang from the class path, if present. */
    public static void loadLang(String domain) {
        InputStream in = ChatComponentTranslation.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang");
        if (in == null) return;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                int i = line.indexOf('=');
                // Keys are trimmed here; Minecraft's loader keeps them as written.
                if (i > 0 && !line.startsWith("#")) LANG.put(line.substring(0, i).trim(), line.substring(i + 1));
            }
        } catch (java.io.IOException ignored) {
        }
    }

    private final String key;
    private final Object[] args;

    public ChatComponentTranslation(String key, Object... args) { this.key = key; this.args = args; }

    @Override public String func_150260_c() {
        String pattern = LANG.get(key);
        if (pattern == null) return key;
        Object[] a = new Object[args.length];
        // Component arguments are flattened to plain text here, losing the style that Minecraft
        // keeps.
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof IChatComponent ? ((IChatComponent) args[i]).func_150260_c() : args[i];
        try {
            return String.format(pattern, a);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override public String func_150254_d() { return func_150260_c(); }
    @Override public String toString() { return func_150260_c(); }
}
