/*
 * Runs at the end of each server-side player tick, only when the counter field_70173_aa is a
 * multiple of 10. It reads the player's Destination data and JRM attributes, computes three
 * multipliers and logs them with the active modes and the six attributes scaled by the mode-only
 * multiplier. Nothing is written back to the player. The only state is LAST, the last logged
 * snapshot per player, which suppresses repeat logging until a value changes and is cleared on
 * logout. register must be called to attach the shared instance to the FML event bus.
 */
package com.velbenix.gameplay.progression;

import JinRyuu.JRMCore.JRMCoreH;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Auditoria segura de Destino x JRM.
 *
 * <p>Esta classe NAO escreve atributos, NAO escreve skills e NAO escreve damage. Ela serve
 * para o projeto conseguir nomear as coisas com clareza:</p>
 * <pre>
 * Destino = dono dos modos/transformacoes do jogador.
 * JRM = dono dos atributos/classes/base de poder.
 * </pre>
 *
 * <p>O audit mostra:</p>
 * <ul>
 *   <li>multiplicador atual calculado pelo Destino;</li>
 *   <li>bonus de potions;</li>
 *   <li>modos ativos;</li>
 *   <li>STR/DEX/CON/WIL/MND/SPI antes e depois do multiplicador de modo.</li>
 * </ul>
 */
public final class CDDestinationModeJrmAudit {
    public static final String MARKER = "R20.3a DESTINATION MODE JRM AUDIT";

    /**
     * Single instance handed to the event bus; its handlers are instance methods, but all state
     * they touch is static.
     */
    private static final CDDestinationModeJrmAudit INSTANCE = new CDDestinationModeJrmAudit();
    /**
     * Last logged snapshot keyed by the player's UUID; both handlers lock on the map itself before
     * reading or changing it.
     */
    private static final Map<UUID, Snapshot> LAST = new HashMap<UUID, Snapshot>();
    /**
     * Getter names probed by reflection in this order, which is also their order in the signature
     * string; any name ExtendedPlayer lacks is skipped.
     */
    private static final String[] MODE_GETTERS = new String[] {
        "getSageActive", "getSageVersion", "getTruthseekingOrbsMode",
        "getKarmaSealActive", "getKarmaSealSize", "getKarmaSealType",
        "getCurseSealActive", "getCurseSeal", "getCurseSize",
        "getTbChakraModeActive", "getTbChakraMode",
        "getBijuuFormActive", "getBijuuTransformed",
        "getSusanoActive", "getSusanoTransformed",
        "getSharinganActive", "getByakuganActive", "getJouganActive", "getKetsuryuganActive",
        "getOtsutsukiActive", "getOtsutsukiStage",
        "getLavaChakraMode",
        "getTaijutsuMode", "getDrunkenFist", "getEightGatesStage"
    };

    private static boolean registered;

    private CDDestinationModeJrmAudit() {}

    /**
     * The synchronized check of registered makes repeated calls register the handler only once.
     */
    public static synchronized void register() {
        if (registered) return;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        registered = true;
        System.out.println("[VelbeNix] " + MARKER + " registered READ-ONLY "
            + "writeAttributes=false writeModes=false writeDamage=false");
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e == null || e.player == null) return;
        // Dropping the entry means the first qualifying tick after the next login finds no
        // previous snapshot and logs again.
        synchronized (LAST) { LAST.remove(e.player.func_110124_au()); }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase is handled, so each tick is processed once rather than once per
        // phase.
        if (e == null || e.phase != TickEvent.Phase.END) return;
        // Skips players that are not EntityPlayerMP, a null world, and worlds whose field_72995_K
        // flag is set.
        if (!(e.player instanceof EntityPlayerMP) || e.player.field_70170_p == null || e.player.field_70170_p.field_72995_K) return;
        EntityPlayerMP player = (EntityPlayerMP) e.player;
        // Throttle: continues only when field_70173_aa is 0, 10, 20 and so on.
        if ((player.field_70173_aa % 10) != 0) return;

        ExtendedPlayer destination;
        // Any Throwable from the Destination lookup silently skips this tick.
        try { destination = ExtendedPlayer.get(player); } catch (Throwable ignored) { return; }
        if (destination == null) return;

        int[] attrs;
        try { attrs = JRMCoreH.PlyrAttrbts(player); } catch (Throwable ignored) { return; }
        // At least six entries are needed, because indices 0 to 5 are read below as STR, DEX, CON,
        // WIL, MND and SPI.
        if (attrs == null || attrs.length < 6) return;

        double nativeTotal;
        double potionBonus;
        double modeOnly;
        // All three values are computed before LAST is touched, so a failure here leaves the
        // stored snapshot unchanged and the next qualifying tick tries again.
        try {
            nativeTotal = ModeMultiplierHandler.getModeMultiplier(destination);
            potionBonus = CDDestinationModeJrmAttributeBridge.getPotionBonusTotal(player);
            modeOnly = CDDestinationModeJrmAttributeBridge.getModeOnlyMultiplier(player, destination);
        } catch (Throwable ignored) {
            return;
        }
        String modeSignature = buildModeSignature(destination);
        // Counting effects lets gaining or losing one trigger a new log even when the summed bonus
        // stays the same.
        int potionCount = player.func_70651_bq() == null ? 0 : player.func_70651_bq().size();

        Snapshot now = new Snapshot();
        // multiplier holds the mode-only value, not the native total.
        now.multiplier = modeOnly;
        now.nativeTotal = nativeTotal;
        now.potionBonus = potionBonus;
        now.modeSignature = modeSignature;
        now.potionCount = potionCount;
        // Compare and store happen under one lock, so a tick logs only when its snapshot differs
        // from the stored one.
        synchronized (LAST) {
            Snapshot old = LAST.get(player.func_110124_au());
            if (same(old, now)) return;
            LAST.put(player.func_110124_au(), now);
        }

        // Preview values only: each is the base attribute times modeOnly, for example STR 120 with
        // 1.5 gives 180.
        int pStr = projected(attrs[0], modeOnly);
        int pDex = projected(attrs[1], modeOnly);
        int pCon = projected(attrs[2], modeOnly);
        int pWil = projected(attrs[3], modeOnly);
        int pMnd = projected(attrs[4], modeOnly);
        int pSpi = projected(attrs[5], modeOnly);

        System.out.println("[VelbeNix] " + MARKER + " SNAPSHOT player=" + player.func_70005_c_()
            + " nativeTotalMultiplier=" + fmt(nativeTotal)
            + " potionBonus=" + fmt(potionBonus)
            + " modeOnlyMultiplier=" + fmt(modeOnly)
            + " potionCount=" + potionCount
            + " activeModes=" + modeSignature);
        System.out.println("[VelbeNix] R20.3a JRM BASE player=" + player.func_70005_c_()
            + " STR=" + attrs[0]
            + " DEX=" + attrs[1]
            + " CON=" + attrs[2]
            + " WIL=" + attrs[3]
            + " MND=" + attrs[4]
            + " SPI=" + attrs[5]);
        System.out.println("[VelbeNix] R20.3b JRM MODE PREVIEW player=" + player.func_70005_c_()
            + " modeOnlyMultiplier=" + fmt(modeOnly)
            + " STR=" + attrs[0] + "->" + pStr
            + " DEX=" + attrs[1] + "->" + pDex
            + " CON=" + attrs[2] + "->" + pCon
            + " WIL=" + attrs[3] + "->" + pWil
            + " MND=" + attrs[4] + "->" + pMnd
            + " SPI=" + attrs[5] + "->" + pSpi
            + " projectionOnly=true actualEffectiveBridge=true");
    }

    /**
     * A null on either side counts as different, which forces a log. The doubles are compared with
     * a 0.000001 tolerance, so tiny floating-point drift does not count as a change.
     */
    private static boolean same(Snapshot previous, Snapshot current) {
        if (previous == null || current == null) return false;
        if (Math.abs(previous.multiplier - current.multiplier) > 0.000001d) return false;
        if (Math.abs(previous.nativeTotal - current.nativeTotal) > 0.000001d) return false;
        if (Math.abs(previous.potionBonus - current.potionBonus) > 0.000001d) return false;
        if (previous.potionCount != current.potionCount) return false;
        return previous.modeSignature == null ? current.modeSignature == null : previous.modeSignature.equals(current.modeSignature);
    }

    /**
     * Produces a comma-separated list of the active getters, such as
     * "getSageActive=true,getSageVersion=2", or "NONE" when none is active.
     */
    private static String buildModeSignature(ExtendedPlayer destination) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MODE_GETTERS.length; i++) {
            String name = MODE_GETTERS[i];
            try {
                Method m = destination.getClass().getMethod(name);
                Class<?> rt = m.getReturnType();
                // Only boolean, int, byte, short and Number-subclass return types are read; a
                // getter with any other return type is skipped.
                if (rt != boolean.class && rt != int.class && rt != byte.class && rt != short.class && !Number.class.isAssignableFrom(rt)) {
                    continue;
                }
                // invoke boxes primitive results, so a boolean arrives as Boolean and int, byte or
                // short arrive as Number.
                Object v = m.invoke(destination);
                boolean active = false;
                if (v instanceof Boolean) active = ((Boolean) v).booleanValue();
                else if (v instanceof Number) active = ((Number) v).doubleValue() != 0.0d;
                if (!active) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(name).append('=').append(String.valueOf(v));
            } catch (NoSuchMethodException ignored) {
                // Getters ausentes sao ignorados pelo audit.
            } catch (Throwable ignored) {
            }
        }
        if (sb.length() == 0) return "NONE";
        return sb.toString();
    }

    /**
     * NaN and non-positive results give 0, and results at or above Integer.MAX_VALUE saturate.
     * Otherwise the value is rounded to nearest, for example 101 times 1.25 is 126.25, which gives
     * 126.
     */
    private static int projected(int base, double multiplier) {
        double out = base * multiplier;
        if (Double.isNaN(out) || out <= 0.0d) return 0;
        if (out >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.round(out);
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the default locale is.
     */
    private static String fmt(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    /**
     * Holds exactly the fields compared by same; multiplier stores the mode-only value.
     */
    private static final class Snapshot {
        double multiplier;
        double nativeTotal;
        double potionBonus;
        int potionCount;
        String modeSignature;
    }
}
