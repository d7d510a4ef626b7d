/*
 * Client-side hook that, for a player in an active Bijuu form, draws the player with a matching
 * Destination renderer instead of the normal path. renderIfExclusive reads the form state from
 * ExtendedPlayer, maps scale and kind to a renderer class name, creates and caches that renderer
 * by reflection, then draws inside saved GL state. The instance keeps per-key caches and once-only
 * log sets, plus the last logged state, shared across every player it draws. A false result tells
 * the caller to render the player as usual; true means this frame was handled.
 */
package com.velbenix.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;

import org.lwjgl.opengl.GL11;

/**
 * Routes an active Bijuu form to its dedicated Destination renderer, which is
 * created by class name and cached per scale and kind.
 */
@SideOnly(Side.CLIENT)
public final class CDBijuuExclusiveRenderer {
    private static final String DESTINATION_PACKAGE =
        "narutodestination.Mathioks.TransformationsRealPackage.";

    /**
     * Key is (scale << 8) | (kind & 0xFF); one renderer instance per key, reused for every player
     * and frame.
     */
    private final Map<Integer, Render> rendererCache = new HashMap<Integer, Render>();
    private final Set<Integer> loggedRoutes = new HashSet<Integer>();
    /**
     * A failed creation is not cached, so creation is retried on each later frame while this set
     * keeps the error printed once per key.
     */
    private final Set<Integer> loggedFailures = new HashSet<Integer>();

    /**
     * Last logged state, shared by all players; two players in different states alternate and log
     * on every change.
     */
    private int lastScale = Integer.MIN_VALUE;
    private int lastKind = Integer.MIN_VALUE;
    private boolean lastActive;
    private boolean lastTransformed;
    private boolean haveLastState;

    /** @return true only when one Bijuu or Juubi renderer consumed this frame. */
    public boolean renderIfExclusive(AbstractClientPlayer player, RenderManager renderManager,
                                     double x, double y, double z, float yaw, float partialTicks) {
        if (player == null || renderManager == null) {
            return false;
        }
        // Any failure reading ExtendedPlayer yields false, leaving the player to the normal
        // renderer.
        ExtendedPlayer data;
        try {
            data = ExtendedPlayer.get(player);
        } catch (Throwable ignored) {
            return false;
        }
        if (data == null) {
            return false;
        }

        boolean active;
        boolean transformed;
        int scale;
        int kind;
        try {
            active = data.getBijuuFormActive();
            transformed = data.getTransformed();
            scale = data.getBijuuScale();
            kind = data.getBijuuKind();
        } catch (Throwable ignored) {
            return false;
        }
        logStateChange(active, transformed, scale, kind);
        // Only scales 3 to 14 proceed; for example scale 2, scale 15 or an inactive form returns
        // false. The transformed flag is logged but never decides the route.
        if (!active || scale < 3 || scale > 14 || scale == 15) {
            // Normal/non-transformed mode, unknown values, and Chakra (15) stay
            // with their existing renderer paths.
            return false;
        }

        String className = selectRendererClass(scale, kind);
        if (className == null) {
            // Unknown kind: leave this player to the previous renderer.
            return false;
        }

        // Example: scale 4, kind 2 gives 1024 | 2 = 1026. For scales 5 to 14 kind does not change
        // the class, yet it still splits the cache key.
        int cacheKey = (scale << 8) | (kind & 0xFF);
        Render renderer = rendererCache.get(cacheKey);
        if (renderer == null) {
            try {
                // Needs a public no-argument constructor; a non-Render result returns false
                // without caching, so it is tried again next frame.
                Class<?> type = Class.forName(DESTINATION_PACKAGE + className);
                Object created = type.newInstance();
                if (!(created instanceof Render)) {
                    logFailureOnce(cacheKey, "class is not a Minecraft Render: " + className, null);
                    return false;
                }
                renderer = (Render) created;
                rendererCache.put(cacheKey, renderer);
            } catch (Throwable error) {
                logFailureOnce(cacheKey, "could not create " + className, error);
                return false;
            }
        }

        // Bind this renderer to the current render manager.
        renderer.func_76976_a(renderManager);
        // Set.add is true only the first time, so each route is printed once.
        if (loggedRoutes.add(cacheKey)) {
            System.out.println("[VelbeNix] Bijuu exclusive route 8.5g: scale="
                + scale + ", kind=" + kind + " -> " + className);
        }

        // Records the matrix mode and modelview depth so the finally block can restore both
        // whatever the dedicated renderer does.
        int previousMatrixMode = GL11.glGetInteger(GL11.GL_MATRIX_MODE);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        int initialDepth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);
        int frameGuard = 0;
        // Four extra pushes give the renderer headroom; the finally block pops down to
        // initialDepth. Example: depth 2 before, 6 after these pushes, 7 if the renderer leaves
        // one unpopped, so five pops follow.
        while (frameGuard < 4) {
            GL11.glPushMatrix();
            frameGuard++;
        }
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        try {
            // true tells the caller to skip its own drawing for this player.
            renderer.func_76986_a(player, x, y, z, yaw, partialTicks);
            return true;
        } catch (Throwable error) {
            // The frame still counts as consumed; no other Bijuu renderer is tried.
            logFailureOnce(cacheKey, "dedicated render failed in " + className, error);
            return true;
        } finally {
            // Each restore step has its own try, so a GL error in one still lets the others run.
            try {
                GL11.glPopAttrib();
            } catch (Throwable ignored) {
            }
            try {
                GL11.glMatrixMode(GL11.GL_MODELVIEW);
                int depth = GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH);
                while (depth > initialDepth) {
                    GL11.glPopMatrix();
                    depth--;
                }
                // If the renderer popped below the starting depth, pushes bring the depth back,
                // though not the popped matrices' contents.
                while (depth < initialDepth) {
                    GL11.glPushMatrix();
                    depth++;
                }
            } catch (Throwable ignored) {
            }
            try {
                GL11.glMatrixMode(previousMatrixMode);
            } catch (Throwable ignored) {
            }
            // Resets the current color to opaque white so a tint left by the renderer does not
            // carry into later draws.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void logStateChange(boolean active, boolean transformed, int scale, int kind) {
        // The first call always prints because haveLastState starts false.
        if (haveLastState && lastActive == active && lastTransformed == transformed
            && lastScale == scale && lastKind == kind) {
            return;
        }
        haveLastState = true;
        lastActive = active;
        lastTransformed = transformed;
        lastScale = scale;
        lastKind = kind;
        System.out.println("[VelbeNix] Bijuu state 8.5g: active=" + active
            + ", transformed=" + transformed + ", scale=" + scale + ", kind=" + kind);
    }

    /**
     * Scales 3 and 4 pick by kind 1 to 10, e.g. scale 3 with kind 9 gives RenderBijuu4TailsPlayer;
     * other kinds give null. Scales 5 to 14 ignore kind.
     */
    private static String selectRendererClass(int scale, int kind) {
        if (scale == 3) {
            switch (kind) {
                case 1: return "RenderShukakuFPlayer";
                case 2: return "RenderMatatabiFPlayer";
                case 3: return "RenderIsobuFPlayer";
                case 4: return "RenderGokuFPlayer";
                case 5: return "RenderKokuoFPlayer";
                case 6: return "RenderSaikenFPlayer";
                case 7: return "RenderChomeiFPlayer";
                case 8: return "RenderGyukiFPlayer";
                case 9: return "RenderBijuu4TailsPlayer";
                case 10: return "RenderJuubiFPlayer";
                default: return null;
            }
        }
        if (scale == 4) {
            switch (kind) {
                case 1: return "RenderShukakuSPlayer";
                case 2: return "RenderMatatabiSPlayer";
                case 3: return "RenderIsobuSPlayer";
                case 4: return "RenderGokuSPlayer";
                case 5: return "RenderKokuoSPlayer";
                case 6: return "RenderSaikenSPlayer";
                case 7: return "RenderChomeiSPlayer";
                case 8: return "RenderGyukiSPlayer";
                case 9: return "RenderBijuuPlayer";
                case 10: return "RenderJuubiSPlayer";
                default: return null;
            }
        }
        switch (scale) {
            case 5: return "RenderShukakuPlayer";
            case 6: return "RenderMatatabiPlayer";
            case 7: return "RenderIsobuPlayer";
            case 8: return "RenderSonGokuPlayer";
            case 9: return "RenderKokuoPlayer";
            case 10: return "RenderSaikenPlayer";
            case 11: return "RenderChomeiPlayer";
            case 12: return "RenderGyukiPlayer";
            case 13: return "RenderKuramaPlayer";
            case 14: return "RenderJuubiPlayer";
            default: return null;
        }
    }

    private void logFailureOnce(int cacheKey, String message, Throwable error) {
        // Keyed by cacheKey alone, so once any failure is printed for a key, later failures of
        // another sort for that key stay silent.
        if (!loggedFailures.add(cacheKey)) {
            return;
        }
        System.err.println("[VelbeNix] Bijuu exclusive route 8.5g: " + message);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
