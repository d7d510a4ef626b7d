/*
 * Builds a Catalog describing every progression step of the discovered skill learners, judged
 * against one player. scan sorts the learner names, and scanLearner loads each class by name,
 * creates it and reads its private progression list by reflection. scanStep turns each step into
 * an Entry with costs, enabled flag, requirement result and, for jutsu steps, item data. Counters
 * are tallied as entries are added. A failure inside one learner is recorded in Catalog.errors and
 * the scan goes on; a failure outside that sets success to false. Catalog.matching then filters
 * and orders the entries for display.
 */
package com.velbenix.gameplay.audit;

import cpw.mods.fml.common.registry.GameRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import narutodestination.Mathioks.Config.LearnerConfig;
import narutodestination.Mathioks.SkillLearners.BaseSkillLearner;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Read-only inventory of Destination progression/jutsu requirements.
 *
 * It does not grant anything, mutate inventory, change requirements, or alter
 * Destination state. It only reads the SkillLearners progression lists and evaluates
 * each already-declared requirement against the requested player.
 */
public final class CDDestinationJutsuScanner {
    /**
     * Learner names are appended to this prefix to form the class name passed to Class.forName.
     */
    private static final String LEARNER_PACKAGE = "narutodestination.Mathioks.SkillLearners.";
    /**
     * Compared by name against each class in an item's superclass chain to decide virtualizable.
     */
    private static final String JUTSU_ITEM_BASE = "narutodestination.Mathioks.Final.JutsuItem";

    private CDDestinationJutsuScanner() {}

    /**
     * scanLearner catches its own failures, so this catch only sees errors from listing or sorting
     * the names; learnerCount and success are set only after every learner has been tried.
     */
    public static Catalog scan(EntityPlayerMP player) {
        Catalog catalog = new Catalog();
        try {
            Set<String> learnerNames = LearnerConfig.getDiscoveredLearners();
            List<String> sorted = new ArrayList<String>(learnerNames);
            Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            for (String learnerName : sorted) {
                scanLearner(player, learnerName, catalog);
            }
            catalog.learnerCount = sorted.size();
            catalog.success = true;
        } catch (Throwable t) {
            catalog.success = false;
            catalog.error = shortError(t);
        }
        return catalog;
    }

    private static void scanLearner(EntityPlayerMP player, String learnerName, Catalog catalog) {
        // Blank names are skipped without an error entry but are still included in learnerCount.
        if (learnerName == null || learnerName.trim().length() == 0) return;
        try {
            Class<?> raw = Class.forName(LEARNER_PACKAGE + learnerName);
            if (!BaseSkillLearner.class.isAssignableFrom(raw)) {
                catalog.errors.add(learnerName + ": not BaseSkillLearner");
                return;
            }
            @SuppressWarnings("unchecked")
            Class<? extends BaseSkillLearner> learnerClass = (Class<? extends BaseSkillLearner>) raw;
            // Needs an accessible no-argument constructor; any failure here lands in errors under
            // this learner's name.
            BaseSkillLearner instance = learnerClass.newInstance();
            // The field is looked up on BaseSkillLearner itself, because getDeclaredField on the
            // subclass does not see inherited fields.
            Field progressionField = BaseSkillLearner.class.getDeclaredField("progression");
            progressionField.setAccessible(true);
            Object rawProgression = progressionField.get(instance);
            if (!(rawProgression instanceof List)) {
                catalog.errors.add(learnerName + ": progression is not List");
                return;
            }
            List<?> progression = (List<?>) rawProgression;
            int idx = 0;
            // Each entry bumps exactly one of jutsu, mode or unknown and one of enabled or
            // disabled, so each of those groups sums to stepCount.
            for (Object step : progression) {
                Entry entry = scanStep(player, learnerClass, learnerName, idx, step);
                catalog.entries.add(entry);
                catalog.stepCount++;
                if ("JUTSU".equals(entry.type)) {
                    catalog.jutsuCount++;
                    if (entry.virtualizable) catalog.virtualizableJutsuCount++;
                } else if ("MODE".equals(entry.type)) {
                    catalog.modeCount++;
                } else {
                    catalog.unknownCount++;
                }
                if (entry.enabled) catalog.enabledCount++; else catalog.disabledCount++;
                // An unevaluated requirement leaves requirementMet false, so it counts toward
                // requirementCount but not toward requirementMetCount.
                if (entry.hasRequirement) {
                    catalog.requirementCount++;
                    if (entry.requirementMet) catalog.requirementMetCount++;
                }
                idx++;
            }
        } catch (Throwable t) {
            catalog.errors.add(learnerName + ": " + shortError(t));
        }
    }

    private static Entry scanStep(EntityPlayerMP player,
                                  Class<? extends BaseSkillLearner> learnerClass,
                                  String learnerName,
                                  int idx,
                                  Object step) {
        Entry entry = new Entry();
        entry.learner = learnerName;
        entry.index = idx;
        // A null step still gets an Entry so that index keeps matching the position in the
        // progression list.
        if (step == null) {
            entry.type = "UNKNOWN";
            entry.description = "<null step>";
            return entry;
        }
        Class<?> stepClass = step.getClass();
        entry.stepClass = stepClass.getName();
        // The type depends only on the step class's simple name, not its package.
        entry.type = classifyStep(stepClass);
        entry.description = stringField(stepClass, step, "description", "<no description>");
        // getDeclaredField searches only stepClass, so a field inherited from a superclass falls
        // back to 0 here.
        entry.baseJpCost = intField(stepClass, step, "jpCost", 0);
        // Config lookups are keyed by description; if they throw, the cost falls back to the base
        // cost and enabled stays true.
        try {
            entry.configuredJpCost = LearnerConfig.getProgressionCost(learnerClass, entry.description, entry.baseJpCost);
        } catch (Throwable ignored) {
            entry.configuredJpCost = entry.baseJpCost;
        }
        try {
            entry.enabled = LearnerConfig.isProgressionEnabled(learnerClass, entry.description);
        } catch (Throwable ignored) {
            entry.enabled = true;
        }

        Object requirement = objectField(stepClass, step, "requirement");
        entry.hasRequirement = requirement != null;
        if (requirement != null) {
            RequirementState state = evaluateRequirement(requirement, player);
            entry.requirementEvaluated = state.evaluated;
            entry.requirementMet = state.met;
            entry.requirementError = state.error;
        }

        // Item details and amount are read only for JUTSU steps; amount stays 1 when the field is
        // missing.
        if ("JUTSU".equals(entry.type)) {
            Object itemObj = objectField(stepClass, step, "jutsuItem");
            if (itemObj instanceof Item) {
                Item item = (Item) itemObj;
                entry.itemClass = item.getClass().getName();
                entry.itemRegistryName = registryName(item);
                entry.itemDisplayName = displayName(item);
                entry.virtualizable = inheritsNamedClass(item.getClass(), JUTSU_ITEM_BASE);
            }
            entry.amount = intField(stepClass, step, "amount", 1);
        }
        return entry;
    }

    private static String classifyStep(Class<?> stepClass) {
        String simple = stepClass.getSimpleName();
        if ("Jutsu".equals(simple)) return "JUTSU";
        if ("Mode".equals(simple)) return "MODE";
        return "UNKNOWN";
    }

    @SuppressWarnings("unchecked")
    private static RequirementState evaluateRequirement(Object requirement, EntityPlayerMP player) {
        RequirementState state = new RequirementState();
        if (requirement == null) return state;

        // Try the Predicate interface first; if it is not one or throws, fall back to a
        // reflective one-argument test(...) method.
        if (requirement instanceof Predicate) {
            try {
                Predicate<Object> bridge = (Predicate<Object>) requirement;
                state.met = bridge.test(player);
                state.evaluated = true;
                return state;
            } catch (Throwable t) {
                state.error = shortError(t);
            }
        }

        try {
            Method[] methods = requirement.getClass().getMethods();
            for (Method method : methods) {
                if ("test".equals(method.getName()) && method.getParameterTypes().length == 1) {
                    try { method.setAccessible(true); } catch (Throwable ignored) {}
                    Object result = method.invoke(requirement, player);
                    if (result instanceof Boolean) {
                        state.evaluated = true;
                        state.met = ((Boolean) result).booleanValue();
                        // A successful reflective call clears any error left by a failed Predicate
                        // attempt.
                        state.error = null;
                        return state;
                    }
                }
            }
        } catch (Throwable t) {
            state.error = shortError(t);
        }
        return state;
    }

    private static String registryName(Item item) {
        try {
            // The identifier is turned into text with String.valueOf; null is reported as
            // "<unregistered>".
            Object name = GameRegistry.findUniqueIdentifierFor(item);
            return name == null ? "<unregistered>" : String.valueOf(name);
        } catch (Throwable t) {
            return "<registry-error:" + t.getClass().getSimpleName() + ">";
        }
    }

    /**
     * Falls back to func_77658_a if building the stack or reading its name throws; the result is
     * never null.
     */
    private static String displayName(Item item) {
        try {
            ItemStack stack = new ItemStack(item);
            String value = stack.func_82833_r();
            return value == null ? "<null>" : value;
        } catch (Throwable t) {
            try {
                String value = item.func_77658_a();
                return value == null ? "<name-error>" : value;
            } catch (Throwable ignored) {
                return "<name-error>";
            }
        }
    }

    /**
     * Matching by name needs no loaded reference to the base class; interfaces are not checked.
     */
    private static boolean inheritsNamedClass(Class<?> clazz, String expectedName) {
        Class<?> current = clazz;
        while (current != null) {
            if (expectedName.equals(current.getName())) return true;
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * Any failure returns null, so callers cannot tell a missing field from one holding null.
     */
    private static Object objectField(Class<?> owner, Object target, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static int intField(Class<?> owner, Object target, String name, int fallback) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(target);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static String stringField(Class<?> owner, Object target, String name, String fallback) {
        Object value = objectField(owner, target, name);
        return value instanceof String ? (String) value : fallback;
    }

    /**
     * Walks to the root cause, stopping on a self-referencing cause; a RuntimeException wrapping
     * an IOException with message "x" gives "IOException: x".
     */
    private static String shortError(Throwable error) {
        if (error == null) return "unknown";
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        String msg = cause.getMessage();
        return cause.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
    }

    /**
     * Totals are summed over all learners; per-learner failures go to errors, while error holds
     * only a failure of the whole scan.
     */
    public static final class Catalog {
        public boolean success;
        public String error;
        public int learnerCount;
        public int stepCount;
        public int jutsuCount;
        public int modeCount;
        public int unknownCount;
        public int enabledCount;
        public int disabledCount;
        public int requirementCount;
        public int requirementMetCount;
        public int virtualizableJutsuCount;
        public final List<Entry> entries = new ArrayList<Entry>();
        public final List<String> errors = new ArrayList<String>();

        /**
         * A null, blank or "all" filter returns a copy in scan order. Any other filter is trimmed
         * and lowercased, so " Fire " becomes "fire", and it is matched as a substring of learner,
         * description or registry name. The result is sorted by learner name case-insensitively,
         * then by step index.
         */
        public List<Entry> matching(String filter) {
            if (filter == null || filter.trim().length() == 0 || "all".equalsIgnoreCase(filter.trim())) {
                return new ArrayList<Entry>(entries);
            }
            String q = filter.trim().toLowerCase();
            List<Entry> out = new ArrayList<Entry>();
            for (Entry entry : entries) {
                if (containsIgnoreCase(entry.learner, q)
                        || containsIgnoreCase(entry.description, q)
                        || containsIgnoreCase(entry.itemRegistryName, q)) {
                    out.add(entry);
                }
            }
            Collections.sort(out, new Comparator<Entry>() {
                @Override public int compare(Entry a, Entry b) {
                    int c = safe(a.learner).compareToIgnoreCase(safe(b.learner));
                    if (c != 0) return c;
                    // Indexes are small non-negative positions, so plain subtraction gives the
                    // right sign.
                    return a.index - b.index;
                }
            });
            return out;
        }

        private static boolean containsIgnoreCase(String value, String lowerQuery) {
            return value != null && value.toLowerCase().contains(lowerQuery);
        }

        private static String safe(String value) { return value == null ? "" : value; }
    }

    /**
     * The defaults here are what a report shows when a field could not be read or does not apply.
     */
    public static final class Entry {
        public String learner;
        public int index;
        public String type = "UNKNOWN";
        public String stepClass = "<unknown>";
        public String description = "<unknown>";
        public int baseJpCost;
        public int configuredJpCost;
        public boolean enabled = true;
        public boolean hasRequirement;
        public boolean requirementEvaluated;
        public boolean requirementMet;
        public String requirementError;
        public String itemRegistryName = "<none>";
        public String itemClass = "<none>";
        public String itemDisplayName = "<none>";
        public int amount = 1;
        public boolean virtualizable;
    }

    /**
     * Result of one requirement check: met is meaningful only when evaluated is true.
     */
    private static final class RequirementState {
        boolean evaluated;
        boolean met;
        String error;
    }
}
