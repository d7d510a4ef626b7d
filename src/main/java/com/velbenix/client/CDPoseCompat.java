/*
 * Copies the live pose of a JBRA player model onto vanilla ModelBiped targets.
 * syncDestinationArmor targets a Destination armor model, using the renderer CDRenderStateCompat
 * is tracking. syncHomieSideRenderer targets the renderer's own main biped model and is called
 * from CDRenderStateCompat's Specials.Post handler. Both use copyLivePose, which reads DBC bone
 * fields named B, RA, LA, RL and LL by reflection, falls back to the standard biped fields, and
 * copies rotations, leg pivots and seven shared flags. Each sync can be turned off by a system
 * property and logs its activation once.
 */
package com.velbenix.client;

import JinRyuu.JBRA.ModelBipedDBC;
import JinRyuu.JBRA.RenderPlayerJBRA;

import java.lang.reflect.Field;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Pose bridge for combined armor rendering.
 *
 * Mirrors the player's live JBRA ModelBipedDBC pose into vanilla ModelBiped
 * models (Destination armor and the renderer's main biped model).
 */
public final class CDPoseCompat {
    /**
     * Each flag limits its sync's activation message to the first successful copy.
     */
    private static boolean destinationLogged = false;
    private static boolean homieLogged = false;

    private CDPoseCompat() {
    }

    /** Copies the live JBRA pose of the player currently being rendered into a Destination armor model. */
    public static void syncDestinationArmor(ModelBiped target, Entity entity) {
        // Only player entities are synced; the renderer lookup returns null unless this exact
        // player is the one whose render is in progress.
        if (target == null || !(entity instanceof EntityPlayer)) return;
        // Only the value "false", ignoring case, disables this; the default and any other value
        // keep it on, unlike the Karma overlay's parseBoolean check.
        if ("false".equalsIgnoreCase(System.getProperty("velbenix.8.5l.destinationArmorSync", "true"))) return;

        EntityPlayer player = (EntityPlayer) entity;
        RenderPlayer renderer = CDRenderStateCompat.getCurrentRenderer(player);
        if (!(renderer instanceof RenderPlayerJBRA)) return;

        ModelBipedDBC source = ((RenderPlayerJBRA) renderer).modelMain;
        // Skips when the armor model is the JBRA model itself, so a model is never copied onto
        // itself.
        if (source == null || source == target) return;

        copyLivePose(source, target);

        if (!destinationLogged) {
            destinationLogged = true;
            System.out.println("[VelbeNix] 8.5m RESTORED Destination armor leg-pivot sync ACTIVE.");
        }
    }

    /**
     * Copies the live JBRA pose into the renderer's own modelBipedMain so models
     * drawn from it follow the player pose.
     */
    public static void syncHomieSideRenderer(RenderPlayer renderer, EntityPlayer player) {
        if (renderer == null || player == null) return;
        // Same rule as the armor sync: only a case-insensitive "false" turns it off.
        if ("false".equalsIgnoreCase(System.getProperty("velbenix.8.5l.homiePoseSync", "true"))) return;

        if (!(renderer instanceof RenderPlayerJBRA)) return;
        ModelBipedDBC source = ((RenderPlayerJBRA) renderer).modelMain;
        // Looked up by reflection under either the name modelBipedMain or field_77109_a; null if
        // neither holds a ModelBiped.
        ModelBiped target = getRendererMainModel(renderer);
        if (source == null || target == null || source == target) return;

        copyLivePose(source, target);

        if (!homieLogged) {
            homieLogged = true;
            System.out.println("[VelbeNix] 8.5m RESTORED HomieSide modelBipedMain pose sync ACTIVE.");
        }
    }

    /**
     * The head has no DBC lookup and always comes from the standard head field, while body, arms
     * and legs prefer the live DBC fields. Head, body and arms copy rotation only; legs also copy
     * their rotation point.
     */
    private static void copyLivePose(ModelBipedDBC source, ModelBiped target) {
        ModelRenderer srcHead = source.field_78116_c;
        ModelRenderer srcBody = liveBone(source, "B", source.field_78115_e);
        ModelRenderer srcRA = liveBone(source, "RA", source.field_78112_f);
        ModelRenderer srcLA = liveBone(source, "LA", source.field_78113_g);
        ModelRenderer srcRL = liveBone(source, "RL", source.field_78123_h);
        ModelRenderer srcLL = liveBone(source, "LL", source.field_78124_i);

        // ModelBiped has separate head and headwear pieces; both follow the source head.
        copyRotation(srcHead, target.field_78116_c);
        copyRotation(srcHead, target.field_78114_d);
        copyRotation(srcBody, target.field_78115_e);
        copyRotation(srcRA, target.field_78112_f);
        copyRotation(srcLA, target.field_78113_g);
        copyLegTransform(srcRL, target.field_78123_h);
        copyLegTransform(srcLL, target.field_78124_i);

        // Shared biped state flags.
        target.field_78095_p = source.field_78095_p;
        target.field_78093_q = source.field_78093_q;
        target.field_78091_s = source.field_78091_s;
        target.field_78119_l = source.field_78119_l;
        target.field_78120_m = source.field_78120_m;
        target.field_78117_n = source.field_78117_n;
        target.field_78118_o = source.field_78118_o;
    }

    /**
     * Null on either side is a no-op, leaving that target leg as it was.
     */
    private static void copyLegTransform(ModelRenderer source, ModelRenderer target) {
        if (source == null || target == null) return;
        target.field_78795_f = source.field_78795_f;
        target.field_78796_g = source.field_78796_g;
        target.field_78808_h = source.field_78808_h;
        // Legs also take over the rotation point.
        target.field_78800_c = source.field_78800_c;
        target.field_78797_d = source.field_78797_d;
        target.field_78798_e = source.field_78798_e;
    }

    /**
     * Stops at the first declared field with this name found up the hierarchy; if its value is not
     * a ModelRenderer, the fallback is used instead of searching further.
     */
    private static ModelRenderer liveBone(ModelBipedDBC source, String fieldName, ModelRenderer fallback) {
        Object value = getFieldValue(source, new String[] { fieldName });
        return value instanceof ModelRenderer ? (ModelRenderer) value : fallback;
    }

    private static ModelBiped getRendererMainModel(RenderPlayer renderer) {
        Object value = getFieldValue(renderer, new String[] { "modelBipedMain", "field_77109_a" });
        return value instanceof ModelBiped ? (ModelBiped) value : null;
    }

    /**
     * Searches the runtime class and then each superclass, trying the names in order at each
     * level. The first declared field found returns its value, even null. Lookup or access errors
     * are swallowed and the search goes on; the result is null when nothing matches or the owner
     * or names are null.
     */
    private static Object getFieldValue(Object owner, String[] names) {
        if (owner == null || names == null) return null;
        Class<?> type = owner.getClass();
        while (type != null) {
            for (String name : names) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /**
     * Copies the three rotation fields only; a null bone on either side leaves the target part
     * unchanged.
     */
    private static void copyRotation(ModelRenderer source, ModelRenderer target) {
        if (source == null || target == null) return;
        target.field_78795_f = source.field_78795_f;
        target.field_78796_g = source.field_78796_g;
        target.field_78808_h = source.field_78808_h;
    }
}
