/*
 * Client-side reader of the six JBRA rotation values from a ModelBipedDBC, used as pose input.
 * read fills an array with the caller's fallbacks, then overwrites each slot whose rotN field was
 * resolved and readable. Fields are resolved once by reflection from the first model class passed
 * in and are reused afterwards.
 */
package com.velbenix.client;

import JinRyuu.JBRA.ModelBipedDBC;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

/**
 * Reads {@code ModelBipedDBC.rot1..rot6} by reflection, falling back to the
 * given values for any field that cannot be read.
 */
@SideOnly(Side.CLIENT)
public final class CDJBRAPose {
    /**
     * Slot i holds field rot(i+1), or null if no class in the hierarchy declares it.
     */
    private static final Field[] ROT_FIELDS = new Field[6];
    /**
     * Set before searching, so a failed lookup is never retried, even for a later model of another
     * subclass.
     */
    private static boolean searched;
    private static boolean warned;

    private CDJBRAPose() {}

    /** Returns the six rot values, each replaced by its fallback when unavailable. */
    public static float[] read(ModelBipedDBC model, float fallbackRightArmX, float fallbackLeftArmX,
                               float fallbackRightLegX, float fallbackLeftLegX,
                               float fallbackRightArmZ, float fallbackLeftArmZ) {
        // A fresh array per call; its order matches rot1 to rot6 and it becomes the result.
        float[] fallback = new float[] {
            fallbackRightArmX, fallbackLeftArmX, fallbackRightLegX,
            fallbackLeftLegX, fallbackRightArmZ, fallbackLeftArmZ
        };
        if (model == null) {
            return fallback;
        }
        ensureFields(model.getClass());
        for (int index = 0; index < ROT_FIELDS.length; index++) {
            Field field = ROT_FIELDS[index];
            if (field == null) {
                continue;
            }
            try {
                fallback[index] = field.getFloat(model);
            } catch (Throwable ignored) {
                // Keep the corresponding fallback value for this axis only.
            }
        }
        return fallback;
    }

    /**
     * Synchronized so two threads do not search at once; for each name it walks up superclasses
     * until one declares the field.
     */
    private static synchronized void ensureFields(Class<?> startClass) {
        if (searched) {
            return;
        }
        searched = true;
        for (int index = 0; index < ROT_FIELDS.length; index++) {
            String name = "rot" + (index + 1);
            Class<?> current = startClass;
            while (current != null) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    ROT_FIELDS[index] = field;
                    break;
                } catch (Throwable ignored) {
                    current = current.getSuperclass();
                }
            }
        }
        boolean allFound = true;
        for (Field field : ROT_FIELDS) {
            if (field == null) {
                allFound = false;
                break;
            }
        }
        if (allFound) {
            System.out.println("[VelbeNix] JBRA rot1..rot6 animation bridge initialized.");
        } else if (!warned) {
            warned = true;
            System.err.println("[VelbeNix] Could not resolve all JBRA rot1..rot6 fields; raw Minecraft animation parameters will be used as fallback.");
        }
    }
}
