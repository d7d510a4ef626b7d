/*
 * Mirrors the remaining cooldown of a held jutsu item for the HUD, in seconds capped at 3600.
 * getRemainingSeconds asks readActualCooldown, which tries in turn the stack's NBT, instance
 * methods and fields of the item, static members of two classes loaded by name, then the object
 * that a third such class returns from its static get; the first candidate above 0.01 s wins. When
 * none yields one, it falls back to a per-Item deadline that noteUse stamps from the configured
 * cooldown length, so noteUse must run at use time for that fallback to exist. LOCAL and the log
 * flags are static, unsynchronised state shared by every call.
 */
package com.velbenix.hud.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Jutsu cooldown mirror.
 *
 * Looks for the remaining cooldown in the stack NBT, on the item, on known
 * Destination mod classes and on the extended player data via reflection.
 * When none of those yields a value, a local timer started by
 * {@link #noteUse(ItemStack, int)} is used instead.
 */
final class CDJutsuCooldownBridge {

    /**
     * Cached once at class load; the player and world are read from it on each call because they
     * change during play.
     */
    private static final Minecraft MC = Minecraft.func_71410_x();
    /**
     * Keyed by Item identity, so all stacks and slots of one item type share a single deadline;
     * expired entries are only removed lazily, by getRemainingSeconds.
     */
    private static final IdentityHashMap<Item, LocalCooldown> LOCAL = new IdentityHashMap<Item, LocalCooldown>();

    /**
     * Set on the first successful synced read, so the source is printed once per run.
     */
    private static boolean loggedSource = false;
    private static boolean loggedFailure = false;

    private CDJutsuCooldownBridge() {}

    /**
     * Starts a local deadline of the configured length from now, replacing any earlier one for the
     * same Item. It does nothing for a null stack, a failing or null item, or an unknown (zero)
     * length; a configured 2.5 s, for example, ends 2 500 000 000 ns after the current
     * System.nanoTime().
     */
    static void noteUse(ItemStack stack, int slot) {
        if (stack == null) return;
        Item item;
        try {
            item = stack.func_77973_b();
        } catch (Throwable ignored) {
            return;
        }
        if (item == null) return;

        double max = readConfiguredCooldownSeconds(stack, slot);
        if (max <= 0.0D) return;

        long now = System.nanoTime();
        // The cast truncates fractional nanoseconds, so an extremely small length can become 0,
        // which the next check rejects.
        long ns = (long) (max * 1_000_000_000L);
        if (ns <= 0L) return;
        LOCAL.put(item, new LocalCooldown(now + ns));
    }

    /**
     * A synced reading always takes priority over a still-running local deadline, and a synced
     * value at or below 0.01 s counts as absent. A null stack gives 0.
     */
    static double getRemainingSeconds(ItemStack stack, int slot) {
        if (stack == null) return 0.0D;
        double max = readConfiguredCooldownSeconds(stack, slot);
        // max is passed in so that last-use timestamps can be turned into remaining time.
        CooldownValue value = readActualCooldown(stack, slot, max);
        if (value != null && value.seconds > 0.01D) {
            logSourceOnce(value.source);
            return clampSeconds(value.seconds);
        }

        Item item = null;
        try {
            item = stack.func_77973_b();
        } catch (Throwable ignored) {
        }
        if (item != null) {
            LocalCooldown local = LOCAL.get(item);
            if (local != null) {
                long now = System.nanoTime();
                // Both sides come from System.nanoTime, so wall-clock changes do not affect this;
                // a deadline 3e9 ns ahead gives 3.0 s.
                double seconds = (local.endNanos - now) / 1_000_000_000D;
                if (seconds > 0.01D) {
                    return clampSeconds(seconds);
                }
                // Expired, or within 0.01 s, so the entry is dropped and later calls skip straight
                // to 0.
                LOCAL.remove(item);
            }
        }
        return 0.0D;
    }

    /**
     * Each source returns null when it finds nothing above 0.01 s, which lets the next one run;
     * item may be null, and the readers return null for a null owner.
     */
    private static CooldownValue readActualCooldown(ItemStack stack, int slot, double max) {
        CooldownValue value = readTemporalNbt(stack, max);
        if (value != null) return value;

        Object item = null;
        try {
            item = stack.func_77973_b();
        } catch (Throwable ignored) {
        }

        value = readStrongMethods(item, stack, slot, max);
        if (value != null) return value;
        // Instance fields only; static fields of the item's class are not read here.
        value = readCooldownFields(item, false, stack, slot, max, "JutsuItem");
        if (value != null) return value;

        value = readStaticClass("narutodestination.Mathioks.PlayerHUD", stack, slot, max);
        if (value != null) return value;
        value = readStaticClass("narutodestination.Mathioks.Final.JutsuItem", stack, slot, max);
        if (value != null) return value;

        // Looked up on every call, since the player can change; null when there is no player or
        // the class cannot be found.
        Object ext = getExtendedPlayer();
        value = readStrongMethods(ext, stack, slot, max);
        if (value != null) return value;
        return readCooldownFields(ext, false, stack, slot, max, "ExtendedPlayer");
    }

    /**
     * Walks the whole tag tree, up to depth 5, for keys that carry both a cooldown token and a
     * time word, such as cooldownremaining. No tag, or a throwing accessor, gives null.
     */
    private static CooldownValue readTemporalNbt(ItemStack stack, double max) {
        Object tag;
        try {
            if (!stack.func_77942_o()) return null;
            tag = stack.func_77978_p();
        } catch (Throwable ignored) {
            return null;
        }
        return scanNbtObject(tag, "", 0, max, true);
    }

    /**
     * Finds the full cooldown length, not the remaining time: NBT first, then numeric members of
     * the item, each capped at 3600 s. A result of 0 means unknown, which disables the local
     * fallback and the last-use conversion.
     */
    private static double readConfiguredCooldownSeconds(ItemStack stack, int slot) {
        Object tag = null;
        try {
            if (stack.func_77942_o()) tag = stack.func_77978_p();
        } catch (Throwable ignored) {
        }
        // tag stays null when the stack has none or access throws, and scanConfiguredNbt returns 0
        // for null.
        double nbt = scanConfiguredNbt(tag, "", 0);
        if (nbt > 0.0D) return clampConfigured(nbt);

        Object item = null;
        try {
            item = stack.func_77973_b();
        } catch (Throwable ignored) {
        }
        double member = readConfiguredMember(item, stack, slot);
        if (member > 0.0D) return clampConfigured(member);

        return 0.0D;
    }

    /**
     * Depth-first: an entry whose dotted lowercase path counts as a configured key returns its
     * positive converted value, otherwise its value is searched as a nested map. Because the path
     * includes parent keys, a parent named cooldown makes a child path such as cooldown.value
     * match too.
     */
    private static double scanConfiguredNbt(Object object, String prefix, int depth) {
        if (object == null || depth > 5) return 0.0D;
        // Accepts a Map or any object holding a Map field, which is how wrapper objects are
        // opened; leaves without a map end the branch with 0.
        Map<?, ?> map = findMapValue(object);
        if (map == null || map.isEmpty()) return 0.0D;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            // prefix arrives already lowercased from the caller, so the whole path ends up
            // lowercase.
            String path = prefix.length() == 0 ? key : prefix + "." + key;
            String lower = path.toLowerCase();
            if (isConfiguredCooldownKey(lower)) {
                Number n = extractNumber(value);
                double sec = n != null ? normalizeConfiguredNumber(lower, n) : 0.0D;
                if (sec > 0.0D) return sec;
            }
            double child = scanConfiguredNbt(value, lower, depth + 1);
            if (child > 0.0D) return child;
        }
        return 0.0D;
    }

    /**
     * Same walk as scanConfiguredNbt, but for remaining-time keys; the allowNested flag is passed
     * unchanged to each recursive call.
     */
    private static CooldownValue scanNbtObject(Object object, String prefix, int depth, double max, boolean allowNested) {
        if (object == null || depth > 5) return null;
        Map<?, ?> map = findMapValue(object);
        if (map == null || map.isEmpty()) return null;
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            String path = prefix.length() == 0 ? key : prefix + "." + key;
            String lower = path.toLowerCase();

            // Matched on the full path; for example cooldownremaining holding Integer 60 has no
            // unit hint, so it is read as ticks and gives 3 s.
            if (isTemporalCooldownKey(lower)) {
                Number n = extractNumber(value);
                if (n != null) {
                    double sec = temporalToSeconds(lower, n, max);
                    if (sec > 0.01D) return new CooldownValue(sec, "NBT:" + lower);
                }
            }

            if (allowNested) {
                CooldownValue child = scanNbtObject(value, lower, depth + 1, max, true);
                if (child != null) return child;
            }
        }
        return null;
    }

    /**
     * Any failure, including the class not being found, yields null so the later sources still
     * run. Only static members are read, with a null owner.
     */
    private static CooldownValue readStaticClass(String className, ItemStack stack, int slot, double max) {
        try {
            Class<?> cls = Class.forName(className);
            CooldownValue v = readStrongMethodsOnType(null, cls, true, stack, slot, max);
            if (v != null) return v;
            return readCooldownFieldsOnType(null, cls, true, stack, slot, max, cls.getSimpleName());
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static CooldownValue readStrongMethods(Object owner, ItemStack stack, int slot, double max) {
        if (owner == null) return null;
        return readStrongMethodsOnType(owner, owner.getClass(), false, stack, slot, max);
    }

    /**
     * Walks the class and its superclasses, calling declared methods whose lowercase name starts
     * with get or is, names a cooldown and a time word, and returns a number. Parameters are
     * filled by bindArgs, and methods it cannot fill are skipped; exceptions from a call are
     * swallowed and the search goes on.
     */
    private static CooldownValue readStrongMethodsOnType(Object owner, Class<?> cls, boolean staticOnly, ItemStack stack, int slot, double max) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable ignored) {
                methods = new Method[0];
            }
            for (Method m : methods) {
                String name = m.getName().toLowerCase();
                if (!isStrongCooldownName(name)) continue;
                int mod = m.getModifiers();
                if (staticOnly && !Modifier.isStatic(mod)) continue;
                // staticOnly picks static methods only, otherwise instance methods only; the two
                // sets never mix in one pass.
                if (!staticOnly && Modifier.isStatic(mod)) continue;
                if (!isNumericType(m.getReturnType())) continue;
                Object[] args = bindArgs(m.getParameterTypes(), stack, slot);
                if (args == null) continue;
                try {
                    m.setAccessible(true);
                    Object value = m.invoke(owner, args);
                    if (!(value instanceof Number)) continue;
                    // The lowercase method name drives the unit conversion; getCooldownTicksLeft
                    // returning 40 gives 40 / 20 = 2 s.
                    double sec = temporalToSeconds(name, (Number) value, max);
                    if (sec > 0.01D) return new CooldownValue(sec, "method:" + c.getName() + "#" + m.getName());
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static CooldownValue readCooldownFields(Object owner, boolean staticOnly, ItemStack stack, int slot, double max, String source) {
        if (owner == null) return null;
        return readCooldownFieldsOnType(owner, owner.getClass(), staticOnly, stack, slot, max, source);
    }

    /**
     * Numeric fields need a time word in their name as well, while Map fields need only the
     * cooldown token and are searched for an entry tied to this player, stack, item or slot. The
     * number from a map is converted using the field's name, so a map field named cooldowns
     * holding Integer 100 gives 5 s.
     */
    private static CooldownValue readCooldownFieldsOnType(Object owner, Class<?> cls, boolean staticOnly, ItemStack stack, int slot, double max, String source) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable ignored) {
                fields = new Field[0];
            }
            for (Field f : fields) {
                String name = f.getName().toLowerCase();
                if (!containsCooldownToken(name)) continue;
                int mod = f.getModifiers();
                if (staticOnly && !Modifier.isStatic(mod)) continue;
                if (!staticOnly && Modifier.isStatic(mod)) continue;

                try {
                    f.setAccessible(true);
                    Object value = f.get(owner);
                    if (value instanceof Number && isTemporalCooldownKey(name)) {
                        double sec = temporalToSeconds(name, (Number) value, max);
                        if (sec > 0.01D) return new CooldownValue(sec, "field:" + source + "." + f.getName());
                    }
                    if (value instanceof Map) {
                        Number n = findNumberInCooldownMap((Map<?, ?>) value, stack, slot, 0);
                        if (n != null) {
                            double sec = temporalToSeconds(name, n, max);
                            if (sec > 0.01D) return new CooldownValue(sec, "map:" + source + "." + f.getName());
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Two passes: exact lookups with candidate keys, then a scan that compares each key's text
     * with the stack's func_82833_r text (formatting stripped), with the item's func_77667_c text
     * as a substring, or with the player's func_70005_c_ text. Nested maps recurse up to depth 3,
     * and the first number found wins.
     */
    private static Number findNumberInCooldownMap(Map<?, ?> map, ItemStack stack, int slot, int depth) {
        if (map == null || map.isEmpty() || depth > 3) return null;
        Object item = null;
        try {
            item = stack.func_77973_b();
        } catch (Throwable ignored) {
        }

        EntityPlayer player = MC.field_71439_g;
        Object[] directKeys = new Object[]{
                player,
                player != null ? player.func_110124_au() : null,
                player != null ? player.func_70005_c_() : null,
                stack,
                item,
                Integer.valueOf(slot)
        };
        // Null candidates are skipped, so with no player only the stack, item and slot are tried.
        // A lookup that throws, for a key type the map cannot handle, is caught per key.
        for (Object key : directKeys) {
            if (key == null) continue;
            try {
                if (map.containsKey(key)) {
                    Object val = map.get(key);
                    if (val instanceof Number) return (Number) val;
                    if (val instanceof Map) {
                        Number n = findNumberInCooldownMap((Map<?, ?>) val, stack, slot, depth + 1);
                        if (n != null) return n;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        String stackName = "";
        try { stackName = stack.func_82833_r(); } catch (Throwable ignored) {}
        String itemName = "";
        try { if (item instanceof Item) itemName = ((Item) item).func_77667_c(stack); } catch (Throwable ignored) {}

        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object key = e.getKey();
            Object val = e.getValue();
            String keyText = key == null ? "" : String.valueOf(key);
            // The item-name test requires a non-empty name, because contains("") would match every
            // key.
            boolean keyLikely = sameIgnoreFormatting(keyText, stackName)
                    || (itemName.length() > 0 && keyText.toLowerCase().contains(itemName.toLowerCase()))
                    || (player != null && keyText.equalsIgnoreCase(player.func_70005_c_()));
            if (keyLikely && val instanceof Number) return (Number) val;
            if (keyLikely && val instanceof Map) {
                Number n = findNumberInCooldownMap((Map<?, ?>) val, stack, slot, depth + 1);
                if (n != null) return n;
            }
        }
        return null;
    }

    /**
     * At each class level, methods are tried before fields, and the first positive normalised
     * value wins. Names containing set are skipped so that no setter is called; unlike the
     * remaining-time readers, static and instance members both qualify.
     */
    private static double readConfiguredMember(Object owner, ItemStack stack, int slot) {
        if (owner == null) return 0.0D;
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods;
            try {
                methods = c.getDeclaredMethods();
            } catch (Throwable ignored) {
                methods = new Method[0];
            }
            for (Method m : methods) {
                String name = m.getName().toLowerCase();
                if (!isConfiguredCooldownKey(name) || name.contains("set") || !isNumericType(m.getReturnType())) continue;
                Object[] args = bindArgs(m.getParameterTypes(), stack, slot);
                if (args == null) continue;
                try {
                    m.setAccessible(true);
                    Object value = m.invoke(owner, args);
                    if (value instanceof Number) {
                        double sec = normalizeConfiguredNumber(name, (Number) value);
                        if (sec > 0.0D) return sec;
                    }
                } catch (Throwable ignored) {
                }
            }
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable ignored) {
                fields = new Field[0];
            }
            for (Field f : fields) {
                String name = f.getName().toLowerCase();
                if (!isConfiguredCooldownKey(name)) continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(owner);
                    if (value instanceof Number) {
                        double sec = normalizeConfiguredNumber(name, (Number) value);
                        if (sec > 0.0D) return sec;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return 0.0D;
    }

    /**
     * Returns null when any parameter cannot be filled, which tells the caller to skip that
     * method; a method with no parameters gets an empty array.
     */
    private static Object[] bindArgs(Class<?>[] params, ItemStack stack, int slot) {
        if (params == null) return new Object[0];
        if (params.length > 2) return null; // avoid guessy methods with 3+ args.
        Object[] out = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Object bound = bindArg(params[i], stack, slot);
            if (bound == Unbound.VALUE) return null;
            out[i] = bound;
        }
        return out;
    }

    /**
     * Order matters: a parameter of type Object is assignable from ItemStack, so it receives the
     * stack before player or item are considered. int and Integer receive the slot, String
     * receives the player's func_70005_c_ text or an empty string, and UUID needs a player.
     */
    private static Object bindArg(Class<?> type, ItemStack stack, int slot) {
        if (type == null) return Unbound.VALUE;
        EntityPlayer player = MC.field_71439_g;
        if (type.isAssignableFrom(ItemStack.class)) return stack;
        if (player != null && type.isAssignableFrom(player.getClass())) return player;
        if (EntityPlayer.class.isAssignableFrom(type)) return player != null ? player : Unbound.VALUE;
        Object item = null;
        try { item = stack.func_77973_b(); } catch (Throwable ignored) {}
        if (item != null && type.isAssignableFrom(item.getClass())) return item;
        if (type == int.class || type == Integer.class) return Integer.valueOf(slot);
        if (type == String.class) return player != null ? player.func_70005_c_() : "";
        if (type == UUID.class) return player != null ? player.func_110124_au() : Unbound.VALUE;
        if (MC.field_71441_e != null && type.isAssignableFrom(MC.field_71441_e.getClass())) return MC.field_71441_e;
        return Unbound.VALUE;
    }

    /**
     * Calls the static get(EntityPlayer) of a class found by name; no player, a missing class or a
     * failed call gives null.
     */
    private static Object getExtendedPlayer() {
        if (MC.field_71439_g == null) return null;
        try {
            Class<?> cls = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Method get = cls.getMethod("get", EntityPlayer.class);
            return get.invoke(null, MC.field_71439_g);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the first non-null Map field found on the object or its superclasses. The order of
     * getDeclaredFields is not specified, so with several map fields the choice is not fixed.
     */
    private static Map<?, ?> findMapValue(Object object) {
        if (object == null) return null;
        if (object instanceof Map) return (Map<?, ?>) object;
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable ignored) {
                fields = new Field[0];
            }
            for (Field f : fields) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(object);
                    if (value instanceof Map) return (Map<?, ?>) value;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Returns a Number as is; otherwise reads the first numeric field in the object's class chain,
     * which lets wrapper objects yield their value. A wrapper with several numeric fields yields
     * whichever one comes first.
     */
    private static Number extractNumber(Object value) {
        if (value == null) return null;
        if (value instanceof Number) return (Number) value;
        for (Class<?> c = value.getClass(); c != null; c = c.getSuperclass()) {
            Field[] fields;
            try { fields = c.getDeclaredFields(); } catch (Throwable ignored) { fields = new Field[0]; }
            for (Field f : fields) {
                if (!isNumericType(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(value);
                    if (v instanceof Number) return (Number) v;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static boolean isNumericType(Class<?> type) {
        if (type == null) return false;
        return Number.class.isAssignableFrom(type)
                || type == byte.class || type == short.class || type == int.class
                || type == long.class || type == float.class || type == double.class;
    }

    /**
     * For example, getcooldownremaining passes; cooldownremaining fails the reader test and
     * getcooldown fails the time test.
     */
    private static boolean isStrongCooldownName(String lower) {
        if (lower == null || !containsCooldownToken(lower)) return false;
        boolean temporal = lower.contains("remain") || lower.contains("left") || lower.contains("current")
                || lower.contains("timeleft") || lower.contains("until") || lower.contains("expire")
                || lower.contains("end") || lower.contains("timer");
        boolean reader = lower.startsWith("get") || lower.startsWith("is");
        return temporal && reader;
    }

    /**
     * Unlike isStrongCooldownName, this accepts last-use words and needs no reader prefix.
     */
    private static boolean isTemporalCooldownKey(String lower) {
        if (lower == null) return false;
        lower = lower.toLowerCase();
        boolean cd = containsCooldownToken(lower);
        boolean time = lower.contains("remain") || lower.contains("left") || lower.contains("current")
                || lower.contains("until") || lower.contains("expire") || lower.contains("end")
                || lower.contains("timer") || lower.contains("lastuse") || lower.contains("last_use")
                || lower.contains("lastcast") || lower.contains("last_cast");
        return cd && time;
    }

    /**
     * Rejects exactly the time words that isTemporalCooldownKey accepts, so no key can be both a
     * configured length and a remaining time.
     */
    private static boolean isConfiguredCooldownKey(String lower) {
        if (lower == null) return false;
        lower = lower.toLowerCase();
        return containsCooldownToken(lower)
                && !lower.contains("remain") && !lower.contains("left") && !lower.contains("current")
                && !lower.contains("until") && !lower.contains("expire") && !lower.contains("end")
                && !lower.contains("timer") && !lower.contains("lastuse") && !lower.contains("last_use")
                && !lower.contains("lastcast") && !lower.contains("last_cast");
    }

    private static boolean containsCooldownToken(String lower) {
        if (lower == null) return false;
        lower = lower.toLowerCase();
        return lower.contains("cooldown") || lower.contains("cool_down") || lower.contains("reuse");
    }

    /**
     * Reads the name first: last-use timestamps, then end timestamps, then unit hints, and finally
     * floating values as seconds and integers as ticks at 20 per second. For timestamps the size
     * of the value picks the clock: above 1e11 epoch millis, above 1e9 epoch seconds, otherwise
     * world ticks.
     */
    private static double temporalToSeconds(String lowerName, Number n, double max) {
        if (n == null) return 0.0D;
        double raw = n.doubleValue();
        if (raw <= 0.0D || Double.isNaN(raw) || Double.isInfinite(raw)) return 0.0D;
        lowerName = lowerName == null ? "" : lowerName.toLowerCase();
        long nowMillis = System.currentTimeMillis();
        long nowSeconds = nowMillis / 1000L;
        long worldTick = 0L;
        try { if (MC.field_71441_e != null) worldTick = MC.field_71441_e.func_82737_E(); } catch (Throwable ignored) {}

        // Last-use timestamps: epoch millis, epoch seconds or world ticks. Without a configured
        // length they leave no time to show.
        if (lowerName.contains("lastuse") || lowerName.contains("last_use") || lowerName.contains("lastcast") || lowerName.contains("last_cast")) {
            double elapsed;
            if (raw > 100_000_000_000D) elapsed = (nowMillis - raw) / 1000.0D;
            else if (raw > 1_000_000_000D) elapsed = (nowSeconds - raw);
            else if (worldTick > 0L) elapsed = (worldTick - raw) / 20.0D;
            else elapsed = 0.0D;
            // For example, with max 10 s and a last use 140 ticks ago, elapsed is 7 s and 3 s
            // remain.
            return max > 0.0D ? Math.max(0.0D, max - elapsed) : 0.0D;
        }

        // When no clock applies, such as a tick value with no world loaded, control falls through
        // to the unit rules below.
        if (lowerName.contains("until") || lowerName.contains("expire") || lowerName.contains("end")) {
            if (raw > 100_000_000_000D) return Math.max(0.0D, (raw - nowMillis) / 1000.0D);
            if (raw > 1_000_000_000D) return Math.max(0.0D, raw - nowSeconds);
            // A tick end in the past clamps to 0. An end of 1100 at tick 1000 gives 5 s.
            if (worldTick > 0L) return Math.max(0.0D, (raw - worldTick) / 20.0D);
        }

        // For example, cooldownms holding 1500 gives 1.5 s.
        if (lowerName.contains("millis") || lowerName.endsWith("ms")) return raw / 1000.0D;
        if (lowerName.contains("second") || lowerName.contains("sec")) return raw;
        if (lowerName.contains("tick")) return raw / 20.0D;
        if (n instanceof Float || n instanceof Double) return raw;
        return raw / 20.0D;
    }

    /**
     * Without a unit hint, an integer above 180 is taken as ticks (200 gives 10 s) while 120 stays
     * 120 s; floating values are taken as seconds.
     */
    private static double normalizeConfiguredNumber(String lowerName, Number n) {
        if (n == null) return 0.0D;
        double raw = n.doubleValue();
        if (raw <= 0.0D || Double.isNaN(raw) || Double.isInfinite(raw)) return 0.0D;
        lowerName = lowerName == null ? "" : lowerName.toLowerCase();
        if (lowerName.contains("millis") || lowerName.endsWith("ms")) return raw / 1000.0D;
        if (lowerName.contains("tick")) return raw / 20.0D;
        if (raw > 180.0D && !(n instanceof Float || n instanceof Double)) return raw / 20.0D;
        return raw;
    }

    /**
     * Zero or negative lengths become 0, and anything longer is capped at an hour.
     */
    private static double clampConfigured(double sec) {
        if (sec <= 0.0D) return 0.0D;
        return Math.min(sec, 3600.0D);
    }

    private static double clampSeconds(double sec) {
        if (sec <= 0.0D) return 0.0D;
        return Math.min(sec, 3600.0D);
    }

    private static boolean sameIgnoreFormatting(String a, String b) {
        if (a == null || b == null) return false;
        return stripFormatting(a).equalsIgnoreCase(stripFormatting(b));
    }

    /**
     * Drops each § together with the character after it; a § at the very end is kept.
     */
    private static String stripFormatting(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\u00a7' && i + 1 < s.length()) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Prints the winning source label only on the first synced read.
     */
    private static void logSourceOnce(String source) {
        if (loggedSource) return;
        loggedSource = true;
        System.out.println("[VelbeNix] R10.3 Destination Jutsu cooldown mirror ACTIVE via " + source);
    }

    private static void logFailureOnce() {
        if (loggedFailure) return;
        loggedFailure = true;
        System.out.println("[VelbeNix] R10.3 cooldown mirror: no synced source found; using stamped Jutsu cooldown fallback when available.");
    }

    /**
     * Pairs the seconds with a label naming where they came from, which is used only for the log
     * line.
     */
    private static final class CooldownValue {
        final double seconds;
        final String source;
        CooldownValue(double seconds, String source) {
            this.seconds = seconds;
            this.source = source;
        }
    }

    /**
     * Holds a System.nanoTime-based deadline, which is only meaningful when compared with later
     * nanoTime readings in the same JVM.
     */
    private static final class LocalCooldown {
        final long endNanos;
        LocalCooldown(long endNanos) {
            this.endNanos = endNanos;
        }
    }

    /**
     * A private marker object that no bound argument can equal, used to signal that a parameter
     * could not be filled.
     */
    private static final class Unbound {
        static final Object VALUE = new Object();
    }
}
