/*
 * Scales an integer effective attribute by the Destination mode multiplier after removing potion
 * contributions, and logs when the result changes. applyDestinationModeMultiplier is the entry
 * point. It filters out invalid input, honours a per-thread bypass counter, resolves
 * ExtendedPlayer, and gets nativeTotal minus getPotionBonusTotal from getModeOnlyMultiplier. It
 * then returns the rounded, clamped product. Calls to beginNativeEffectiveBypass and
 * endNativeEffectiveBypass must be paired on the same thread. LAST_LOG is a static concurrent map
 * that remembers the last logged result for each player and attribute, so a line prints only when
 * that result changes or the multiplier returns to 1.
 */
package com.velbenix.gameplay.progression;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import narutodestination.Mathioks.Config.ModeConfigHandler;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;

/**
 * Aplica o multiplicador do modo Destination ativo ao atributo EFFECTIVE consumido pelo JRM.
 *
 * O multiplicador usado e o ModeOnly: a resposta da Destination menos os buffs/debuffs de pocao.
 * Sem modo ativo (ModeOnly = 1.0) o valor nativo e devolvido sem alteracao. Nada e escrito no save.
 */
public final class CDDestinationModeJrmAttributeBridge
{
    public static final String MARKER = "R20.3b DESTINATION MODE -> JRM EFFECTIVE ATTRIBUTE";

    /**
     * attrIndex indexes this array, so its six entries set the accepted range 0 to 5 and supply
     * the attribute label in log lines.
     */
    private static final String[] ATTR_NAMES = {"STR", "DEX", "CON", "WIL", "MND", "SPI"};
    /**
     * The key is the string form of player.func_110124_au(), then ':', then attrIndex. The value
     * is the last logged signature, in the form native>result@multiplier.
     */
    private static final ConcurrentHashMap<String, String> LAST_LOG = new ConcurrentHashMap<String, String>();

    // Enquanto o depth for positivo nesta thread, o valor nativo e devolvido sem aplicar o modo.
    private static final ThreadLocal<Integer> NATIVE_EFFECTIVE_BYPASS_DEPTH = new ThreadLocal<Integer>();
    public static final String DAMAGE_BYPASS_MARKER = "R20.3c DESTINATION DAMAGE PRE-MODE EFFECTIVE BYPASS";

    private CDDestinationModeJrmAttributeBridge()
    {
    }

    public static int applyDestinationModeMultiplier(int nativeEffective, EntityPlayer player, int attrIndex, int powerType)
    {
        // The input is returned unchanged for a null player, a powerType other than 2, an
        // attrIndex outside 0 to 5, or a negative nativeEffective.
        if (player == null || powerType != 2 || attrIndex < 0 || attrIndex >= ATTR_NAMES.length || nativeEffective < 0)
        {
            return nativeEffective;
        }
        if (isNativeEffectiveBypassActive())
        {
            return nativeEffective;
        }

        ExtendedPlayer destination;
        // Any Throwable from ExtendedPlayer.get is swallowed and the native value is returned. A
        // failed lookup therefore leaves the caller's stat unscaled rather than throwing.
        try
        {
            destination = ExtendedPlayer.get(player);
        }
        catch (Throwable ignored)
        {
            return nativeEffective;
        }
        if (destination == null)
        {
            return nativeEffective;
        }

        double modeOnly = getModeOnlyMultiplier(player, destination);
        if (Double.isNaN(modeOnly) || Double.isInfinite(modeOnly) || modeOnly <= 0.0D)
        {
            return nativeEffective;
        }

        // Log state is tracked separately for each attribute, so changes to STR and WIL on the
        // same player never overwrite each other's signature.
        String key = player.func_110124_au().toString() + ":" + attrIndex;
        // A multiplier within 1e-6 of 1 counts as no mode. The stored signature is removed, so the
        // next scaled result logs again. A RESTORE line prints only if a signature existed, that
        // is, once per return to 1.
        if (Math.abs(modeOnly - 1.0D) <= 0.000001D)
        {
            String previous = LAST_LOG.remove(key);
            if (previous != null && player.field_70170_p != null && !player.field_70170_p.field_72995_K)
            {
                System.out.println("[VelbeNix] R20.3b DESTINATION MODE -> JRM EFFECTIVE ATTRIBUTE RESTORE player="
                        + player.func_70005_c_()
                        + " attr=" + ATTR_NAMES[attrIndex]
                        + " effective=" + nativeEffective
                        + " modeOnly=1.000000");
            }
            return nativeEffective;
        }

        // Example: nativeEffective 40 with modeOnly 2.5 gives 100. With 41 and 1.25 the product is
        // 51.25, which rounds to 51.
        double value = nativeEffective * modeOnly;
        int out;
        // Math.round on a double returns a long, and casting a long above Integer.MAX_VALUE to int
        // wraps around, so the clamp comes first. A value at or below 0 can only occur when
        // nativeEffective is 0, because modeOnly is positive here.
        if (value >= Integer.MAX_VALUE)
        {
            out = Integer.MAX_VALUE;
        }
        else if (value <= 0.0D)
        {
            out = 0;
        }
        else
        {
            out = (int) Math.round(value);
        }

        // Logging and LAST_LOG updates happen only when field_70170_p is non-null and its
        // field_72995_K is false. The scaled value is returned in every case.
        if (player.field_70170_p != null && !player.field_70170_p.field_72995_K)
        {
            // The multiplier is formatted to six decimals, so changes smaller than that produce
            // the same signature and do not log again.
            String signature = nativeEffective + ">" + out + "@" + format(modeOnly);
            String previous = LAST_LOG.put(key, signature);
            // put returns the previous signature, so an equal value means this exact result was
            // already logged.
            if (!signature.equals(previous))
            {
                System.out.println("[VelbeNix] R20.3b DESTINATION MODE -> JRM EFFECTIVE ATTRIBUTE APPLY player="
                        + player.func_70005_c_()
                        + " attr=" + ATTR_NAMES[attrIndex]
                        + " nativeEffective=" + nativeEffective
                        + " modeOnly=" + format(modeOnly)
                        + " result=" + out
                        + " persistentWrite=false");
            }
        }
        return out;
    }

    /**
     * Ativa o bypass para a thread atual. Chamadas aninhadas sao contadas por depth, e cada uma
     * deve ser fechada por endNativeEffectiveBypass().
     */
    public static void beginNativeEffectiveBypass()
    {
        // The counter nests. Two begins store 2, one end leaves 1, and the second end removes the
        // entry.
        Integer depth = NATIVE_EFFECTIVE_BYPASS_DEPTH.get();
        NATIVE_EFFECTIVE_BYPASS_DEPTH.set(depth == null ? Integer.valueOf(1) : Integer.valueOf(depth.intValue() + 1));
    }

    public static void endNativeEffectiveBypass()
    {
        Integer depth = NATIVE_EFFECTIVE_BYPASS_DEPTH.get();
        // At a depth of 1 or less the ThreadLocal entry is removed rather than set to 0. An end
        // with no matching begin just removes an entry that is already absent.
        if (depth == null || depth.intValue() <= 1)
        {
            NATIVE_EFFECTIVE_BYPASS_DEPTH.remove();
        }
        else
        {
            NATIVE_EFFECTIVE_BYPASS_DEPTH.set(Integer.valueOf(depth.intValue() - 1));
        }
    }

    private static boolean isNativeEffectiveBypassActive()
    {
        Integer depth = NATIVE_EFFECTIVE_BYPASS_DEPTH.get();
        return depth != null && depth.intValue() > 0;
    }

    public static double getModeOnlyMultiplier(EntityPlayer player, ExtendedPlayer destination)
    {
        // A null player or ExtendedPlayer returns 1.0, which applyDestinationModeMultiplier treats
        // as no mode.
        if (player == null || destination == null)
        {
            return 1.0D;
        }

        double nativeTotal;
        try
        {
            // Any Throwable from ModeMultiplierHandler is swallowed and reported as 1.0, the same
            // as no active mode.
            nativeTotal = ModeMultiplierHandler.getModeMultiplier(destination);
        }
        catch (Throwable ignored)
        {
            return 1.0D;
        }

        double potionBonus = getPotionBonusTotal(player);
        // Example: nativeTotal 2.0 and a potion bonus of 0.5 give modeOnly 1.5. A NaN, infinite or
        // non-positive difference collapses to 1.0, so this method only returns finite positive
        // values.
        double modeOnly = nativeTotal - potionBonus;
        if (Double.isNaN(modeOnly) || Double.isInfinite(modeOnly) || modeOnly <= 0.0D)
        {
            return 1.0D;
        }
        return modeOnly;
    }

    public static double getPotionBonusTotal(EntityPlayer player)
    {
        if (player == null)
        {
            return 0.0D;
        }
        // The potion contributions are summed independently. With no active matching effects the
        // total stays 0 and modeOnly equals nativeTotal.
        double total = 0.0D;
        total += potionBonus(player, Potion.field_76424_c, ModeConfigHandler.potionSpeedMultiplier);
        total += potionBonus(player, Potion.field_76421_d, ModeConfigHandler.potionSlownessMultiplier);
        total += potionBonus(player, Potion.field_76422_e, ModeConfigHandler.potionHasteMultiplier);
        total += potionBonus(player, Potion.field_76419_f, ModeConfigHandler.potionMiningFatigueMultiplier);
        total += potionBonus(player, Potion.field_76420_g, ModeConfigHandler.potionStrengthMultiplier);
        total += potionBonus(player, Potion.field_76432_h, ModeConfigHandler.potionInstantHealthMultiplier);
        total += potionBonus(player, Potion.field_76433_i, ModeConfigHandler.potionInstantDamageMultiplier);
        total += potionBonus(player, Potion.field_76430_j, ModeConfigHandler.potionJumpBoostMultiplier);
        total += potionBonus(player, Potion.field_76431_k, ModeConfigHandler.potionNauseaMultiplier);
        total += potionBonus(player, Potion.field_76428_l, ModeConfigHandler.potionRegenerationMultiplier);
        total += potionBonus(player, Potion.field_76429_m, ModeConfigHandler.potionResistanceMultiplier);
        total += potionBonus(player, Potion.field_76426_n, ModeConfigHandler.potionFireResistanceMultiplier);
        total += potionBonus(player, Potion.field_76427_o, ModeConfigHandler.potionWaterBreathingMultiplier);
        total += potionBonus(player, Potion.field_76441_p, ModeConfigHandler.potionInvisibilityMultiplier);
        total += potionBonus(player, Potion.field_76440_q, ModeConfigHandler.potionBlindnessMultiplier);
        total += potionBonus(player, Potion.field_76439_r, ModeConfigHandler.potionNightVisionMultiplier);
        total += potionBonus(player, Potion.field_76438_s, ModeConfigHandler.potionHungerMultiplier);
        total += potionBonus(player, Potion.field_76437_t, ModeConfigHandler.potionWeaknessMultiplier);
        total += potionBonus(player, Potion.field_76436_u, ModeConfigHandler.potionPoisonMultiplier);
        total += potionBonus(player, Potion.field_82731_v, ModeConfigHandler.potionWitherMultiplier);
        return total;
    }

    private static double potionBonus(EntityPlayer player, Potion potion, double configuredMultiplier)
    {
        // A configured multiplier within 1e-6 of 1 contributes nothing, and the effect lookup is
        // skipped.
        if (potion == null || Math.abs(configuredMultiplier - 1.0D) <= 0.000001D)
        {
            return 0.0D;
        }
        PotionEffect effect = player.func_70660_b(potion);
        if (effect == null)
        {
            return 0.0D;
        }
        // The level is the stored func_76458_c value plus one. A configured multiplier of 1.5 with
        // func_76458_c returning 1 gives level 2 and a bonus of 1.0. A multiplier below 1 gives a
        // negative bonus, which raises modeOnly.
        int level = effect.func_76458_c() + 1;
        return (configuredMultiplier - 1.0D) * level;
    }

    private static String format(double value)
    {
        // Six decimals with Locale.US give stable, dot-separated text for both log lines and
        // signature comparison.
        return String.format(Locale.US, "%.6f", value);
    }
}
