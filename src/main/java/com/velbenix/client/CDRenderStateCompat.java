/*
 * Tracks which renderer and player are being drawn through the Forge player render events, and
 * resets texture and color state around them and around OBJArmor items. onPlayerPre and
 * onSpecialsPost run at highest priority and record the pair; the latter also syncs the renderer's
 * main model pose through CDPoseCompat. onPlayerPost runs at lowest priority and clears the pair
 * when the same player finishes. getCurrentRenderer exposes the pair only for the matching player.
 * beforeObjArmorDraw pushes GL attributes that afterObjArmorDraw pops, so those two hooks must be
 * called in pairs.
 */
package com.velbenix.client;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Render compatibility: tracks the renderer of the player currently being drawn
 * and guards the texture/render state around the OBJArmor renderer.
 */
@SideOnly(Side.CLIENT)
public final class CDRenderStateCompat {
    /**
     * Single handler instance, subscribed at most once by register().
     */
    private static final CDRenderStateCompat INSTANCE = new CDRenderStateCompat();
    private static boolean registered = false;
    private static boolean objEventLogged = false;
    private static boolean objDirectLogged = false;
    /**
     * Static and shared: set by the Pre and Specials.Post handlers and cleared by Post, so they
     * describe only the player whose render is in progress.
     */
    private static RenderPlayer currentRenderer;
    private static EntityPlayer currentPlayer;

    private CDRenderStateCompat() {
    }

    /**
     * synchronized so concurrent callers cannot both subscribe the handler.
     */
    public static synchronized void register() {
        if (registered) return;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        registered = true;
        System.out.println("[VelbeNix] 8.5l render/armor compatibility registered.");
    }

    /**
     * Compares by reference; returns null for any other player or when no render is in progress.
     */
    public static RenderPlayer getCurrentRenderer(EntityPlayer player) {
        if (player == null || currentPlayer != player) return null;
        return currentRenderer;
    }

    /**
     * On unless the property is "false", ignoring case; it is read on every call, so changing it
     * at run time takes effect immediately.
     */
    private static boolean objArmorEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("velbenix.8.5l.objArmorFix", "true"));
    }

    /**
     * Shared by every handler and hook here; leaves 2D texturing and alpha test on and the color
     * white no matter what ran before.
     */
    private static void resetTextureColorState() {
        try {
            OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
        } catch (Throwable ignored) {
            // Non-fatal: the rest of the state reset still runs.
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Direct hook called before OBJArmor binds its texture.
     */
    public static void beforeObjArmorTextureBind() {
        if (!objArmorEnabled()) return;
        resetTextureColorState();
    }

    /**
     * Direct hook called before OBJArmor draws; saves the GL state and restores the
     * player texture/color state. Must be paired with afterObjArmorDraw.
     */
    public static void beforeObjArmorDraw() {
        if (!objArmorEnabled()) return;
        // The objArmorFix property must read the same here and in afterObjArmorDraw, or the push
        // and the pop go unpaired.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_LIGHTING_BIT | GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT);
        resetTextureColorState();
        GL11.glDisable(GL11.GL_LIGHTING);
        if (!objDirectLogged) {
            objDirectLogged = true;
            System.out.println("[VelbeNix] 8.5l OBJArmor DIRECT texture/draw guard ACTIVE.");
        }
    }

    public static void afterObjArmorDraw() {
        if (!objArmorEnabled()) return;
        GL11.glPopAttrib();
    }

    /**
     * Matches by the item class's package prefix, so any item class in that package counts; a null
     * stack or item gives false.
     */
    private static boolean isObjArmor(ItemStack stack) {
        if (stack == null) return false;
        Item item = stack.func_77973_b();
        if (item == null) return false;
        String name = item.getClass().getName();
        return name != null && name.startsWith("ru.fr0le.objarmor.");
    }

    /**
     * Highest priority so the pair is recorded and the state reset before other Pre handlers run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerPre(RenderPlayerEvent.Pre event) {
        currentRenderer = event.renderer;
        currentPlayer = event.entityPlayer;
        resetTextureColorState();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onSpecialsPost(RenderPlayerEvent.Specials.Post event) {
        currentRenderer = event.renderer;
        currentPlayer = event.entityPlayer;
        CDPoseCompat.syncHomieSideRenderer(event.renderer, event.entityPlayer);
        resetTextureColorState();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onSetArmorModel(RenderPlayerEvent.SetArmorModel event) {
        if (event == null || !isObjArmor(event.stack)) return;
        resetTextureColorState();
        if (!objEventLogged) {
            objEventLogged = true;
            System.out.println("[VelbeNix] 8.5l OBJArmor event guard ACTIVE.");
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerPost(RenderPlayerEvent.Post event) {
        resetTextureColorState();
        if (event.entityPlayer == currentPlayer) {
            currentRenderer = null;
            currentPlayer = null;
        }
    }
}
