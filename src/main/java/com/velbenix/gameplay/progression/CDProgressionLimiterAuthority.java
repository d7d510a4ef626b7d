/*
 * Caps attribute and stat upgrades from the JRM core and DestinationJutsu by the level of a
 * matching gate skill, read from the player's JRM skill strings, and ties the five element
 * releases and jutsu use to the gates AF, AD, AL, AE and AW. Hook code calls the static allow and
 * filter methods with the native decision or value. For upgrades, each method returns the native
 * outcome when the player is null, not opted in, or no gate can be read; otherwise it compares
 * against capForGate, which scales the native maximum by gate level over gate maximum. A player
 * tick handler grants or revokes releases to match their gates, and a logout handler drops the
 * player from the opt-in set. The opt-in set, the registration flag and the cached reflective
 * field are all guarded by the class monitor.
 */
package com.velbenix.gameplay.progression;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCorePacHanS;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import narutodestination.Mathioks.Config.StatsConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ExtraFunctions.SyncChakraMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncEarthReleaseMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncFireReleaseMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncGenjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncKenjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncLightningReleaseMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncNinjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncShurikenjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncSkillPointsMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncTaijutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncWaterReleaseMessage;
import narutodestination.Mathioks.ExtraFunctions.SyncWindReleaseMessage;
import narutodestination.Mathioks.Final.JutsuItem;
import narutodestination.Mathioks.PacketDispatcher;
import narutodestination.Mathioks.TransformationsRealPackage.SyncHealthMessage;
import narutodestination.Mathioks.TransformationsRealPackage.SyncMedicalMessage;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Per-player (opt-in) limiter that caps JRM attribute and DestinationJutsu stat upgrades by the
 * level of the matching VelbeNix card gate. CON gets an extra allowance once its gate is at max.
 *
 * Blocked attempts are rejected before the upgrade is applied. Existing over-cap values are
 * grandfathered: they are not rolled back and remain visible.
 *
 * Element releases are also kept in line with the card gates:
 * - AF > 0 => Fire, AD > 0 => Wind, AL > 0 => Lightning, AE > 0 => Earth, AW > 0 => Water.
 */
public final class CDProgressionLimiterAuthority {

    /**
     * Printed in the registration log line.
     */
    public static final String MARKER = "R20.2d5 CON-ONLY OVERCAP + HARD ELEMENT GATES";
    /**
     * Added to the CON cap only when its gate is full; with tmx 1000 and a full gate the cap
     * becomes 11000.
     */
    public static final long CON_MAX_BONUS = 10000L;

    /**
     * Values of the kind argument taken by the DestinationJutsu methods; the switches below map
     * each one to a gate, a getter, a native max and sync packets.
     */
    public static final int DEST_NINJUTSU = 0;
    public static final int DEST_TAIJUTSU = 1;
    public static final int DEST_KENJUTSU = 2;
    public static final int DEST_MEDICAL = 3;
    public static final int DEST_GENJUTSU = 4;
    public static final int DEST_SHURIKENJUTSU = 5;

    public static final String EXPANDED_BINDINGS_MARKER = "R20.2d3 EXPANDED PROGRESSION BINDINGS";

    /**
     * Internal selectors that syncBaseElementHard and destinationElementCurrent switch on.
     */
    private static final int ELEMENT_FIRE = 0;
    private static final int ELEMENT_WIND = 1;
    private static final int ELEMENT_LIGHTNING = 2;
    private static final int ELEMENT_EARTH = 3;
    private static final int ELEMENT_WATER = 4;

    private static final CDProgressionLimiterAuthority INSTANCE = new CDProgressionLimiterAuthority();
    /**
     * Opt-in set of player UUIDs. It starts empty, so the limiter is off for everyone until
     * setEnabled adds a player. Reads and writes hold the class monitor.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Read and written only inside the synchronized register(), so repeated calls register the
     * handler at most once.
     */
    private static boolean registered;
    /**
     * Volatile so the double-checked lazy initialisation in readJutsuRequiredRelease publishes the
     * fully prepared Field to other threads.
     */
    private static volatile Field jutsuRequiredReleaseField;

    private CDProgressionLimiterAuthority() {
    }

    /**
     * Registers the event handler once; on the client the CON cap bridge is also registered
     * by reflection.
     */
    public static synchronized void register() {
        // A second call would put INSTANCE on the bus twice and double every handler invocation.
        if (registered) return;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        if (FMLCommonHandler.instance().getSide().isClient()) {
            try {
                // Loading the bridge by name means the class is only resolved when the client
                // branch runs.
                Class<?> clientBridge = Class.forName("com.velbenix.gameplay.progression.client.CDJrmConClientCapBridge");
                clientBridge.getMethod("register").invoke(null);
            } catch (Throwable error) {
                System.err.println("[VelbeNix] R20.2d5 CON BUTTON BRIDGE REGISTER ERROR error="
                        + error.getClass().getName());
            }
        }
        // Set even when the client bridge fails, so a failed bridge is not retried on a later
        // call.
        registered = true;
        System.out.println("[VelbeNix] " + MARKER + " registered default=OFF");
    }

    public static synchronized void setEnabled(EntityPlayerMP player, boolean enabled) {
        if (player == null) return;
        // The UUID is the set key, so the flag survives changes to the player entity object but is
        // cleared at logout.
        UUID id = player.func_110124_au();
        // Adding an existing id or removing a missing one leaves the set unchanged, so repeated
        // toggles are harmless.
        if (enabled) ENABLED.add(id);
        else ENABLED.remove(id);
        System.out.println("[VelbeNix] R20.2d5 AUTHORITY "
                + (enabled ? "ENABLED" : "DISABLED")
                + " player=" + player.func_70005_c_());
    }

    public static synchronized boolean isEnabled(EntityPlayer player) {
        // A null player counts as not enabled, which sends callers down their native path.
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.player == null) return;
        // Uses the same monitor as the static synchronized methods so removal cannot interleave
        // with setEnabled or isEnabled.
        synchronized (CDProgressionLimiterAuthority.class) {
            ENABLED.remove(event.player.func_110124_au());
        }
    }

    /**
     * Client-side attribute cap. For Chakra users, CON receives the additional soft-overcap
     * allowance only after the MN gate is full. The server still remains the authority.
     */
    public static int getJrmClientAttributeCap(boolean chakra, int attribute) {
        // Does not consult the opt-in set; every attribute other than 2 gets just the clamped
        // native value.
        int nativeCap = JRMCoreConfig.tmx;
        // Clamps the configured cap to at most 1000000000 and turns any value below 100 into 0,
        // before any bonus is added.
        if (nativeCap > 1000000000) nativeCap = 1000000000;
        else if (nativeCap < 100) nativeCap = 0;

        // Attribute 2 is CON in the same indexing that allowJrmCurrent uses.
        if (attribute != 2) return nativeCap;

        try {
            // If the power-type query throws, the plain native cap is used rather than failing the
            // client.
            if (!JRMCoreH.isPowerTypeChakra()) return nativeCap;
        } catch (Throwable ignored) {
            return nativeCap;
        }

        // Reads the client's own skill strings; null means the gate could not be read, and that
        // also yields the plain cap.
        GateState mn = readClientGate("MN");
        if (mn != null && mn.atMax) {
            // The sum is done in long before narrowing: tmx 1000 with a full MN gate gives 11000.
            long soft = (long) nativeCap + CON_MAX_BONUS;
            if (soft > Integer.MAX_VALUE) soft = Integer.MAX_VALUE;
            return (int) soft;
        }
        return nativeCap;
    }

    /**
     * Same parsing as readGate, but reads the JRMCoreH.PlyrSkills field instead of the per-player
     * lookup, and swallows errors without logging.
     */
    private static GateState readClientGate(String id) {
        try {
            String[] nc = JRMCoreH.PlyrSkills;
            String[] order = JRMCoreH.NCSkillIDs;
            int[] max = JRMCoreH.ncSklsUps;
            // Without the id order or the per-skill maxima no level can be resolved, so the caller
            // falls back.
            if (order == null || max == null) return null;

            // Locates the gate id in NCSkillIDs; the index only serves to confirm that ncSklsUps
            // has a matching entry.
            int index = -1;
            for (int i = 0; i < order.length; i++) {
                if (id.equals(order[i])) { index = i; break; }
            }
            // An id absent from the order table or beyond the maxima array yields null.
            if (index < 0 || index >= max.length) return null;

            int stored = -1;
            if (nc != null) {
                for (int i = 0; i < nc.length; i++) {
                    String value = nc[i];
                    if (value == null) continue;
                    value = value.trim();
                    // Entries are the id followed by a number, so "MN3" parses to stored 3. A bare
                    // "MN" or an unparsable suffix leaves stored at -1, meaning no level.
                    if (value.startsWith(id) && value.length() > id.length()) {
                        try {
                            stored = Integer.parseInt(value.substring(id.length()));
                        } catch (NumberFormatException ignored) {
                            stored = -1;
                        }
                        // Only the first entry starting with the id is used.
                        break;
                    }
                }
            }

            // With SklInit returning 3: internalMax is 4 and uiMax 5. Stored 4 gives uiLevel 5
            // with atMax true; stored 2 gives 3/5; no entry gives 0/5 with atMax false.
            int internalMax = JRMCoreH.SklInit(id, order, max) + 1;
            GateState state = new GateState();
            state.id = id;
            state.uiLevel = stored >= 0 ? stored + 1 : 0;
            state.uiMax = internalMax + 1;
            state.atMax = stored >= internalMax;
            return state;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Every server tick, sets each element release to match its VelbeNix card gate
     * (AF/AD/AL/AE/AW): granted when the gate has any level, revoked otherwise.
     */
    @SubscribeEvent
    public void onElementAffinityTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // Skips when the world is null or its field_72995_K flag is set; the release values are
        // changed only on the server copy.
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Opted-out players keep whatever releases they have.
        if (!isEnabled(player)) return;

        // A lookup failure or a missing extended-properties object skips this tick, leaving
        // releases untouched.
        ExtendedPlayer e;
        try {
            e = ExtendedPlayer.get(player);
        } catch (Throwable error) {
            return;
        }
        if (e == null) return;

        // Each element is synced on its own, so a failure for one gate does not stop the other
        // four.
        syncBaseElementHard(player, e, "AF", ELEMENT_FIRE, "FIRE");
        syncBaseElementHard(player, e, "AD", ELEMENT_WIND, "WIND");
        syncBaseElementHard(player, e, "AL", ELEMENT_LIGHTNING, "LIGHTNING");
        syncBaseElementHard(player, e, "AE", ELEMENT_EARTH, "EARTH");
        syncBaseElementHard(player, e, "AW", ELEMENT_WATER, "WATER");
    }

    /**
     * Makes the release value exactly 1 or 0 from the gate and sends the matching sync packet only
     * when the value changes.
     */
    private static void syncBaseElementHard(EntityPlayerMP player, ExtendedPlayer e,
                                            String gateId, int elementKind, String label) {
        GateState gate = readGate(player, gateId);
        // An unreadable gate leaves the release as it is rather than revoking it.
        if (gate == null) return;

        // Any gate level of 1 or more grants the release. A release above 1 with a levelled gate
        // is reset to 1 because the comparison is for equality.
        int expected = gate.uiLevel > 0 ? 1 : 0;
        int current = destinationElementCurrent(e, elementKind);
        // Leaving early on a match keeps the tick from sending a packet or log line every tick.
        if (current == expected) return;

        try {
            // The setter runs before the packet so the packet carries the new value.
            switch (elementKind) {
                case ELEMENT_FIRE:
                    e.setFireRelease(expected);
                    PacketDispatcher.sendTo(new SyncFireReleaseMessage(player), player);
                    break;
                case ELEMENT_WIND:
                    e.setWindRelease(expected);
                    PacketDispatcher.sendTo(new SyncWindReleaseMessage(player), player);
                    break;
                case ELEMENT_LIGHTNING:
                    e.setLightningRelease(expected);
                    PacketDispatcher.sendTo(new SyncLightningReleaseMessage(player), player);
                    break;
                case ELEMENT_EARTH:
                    e.setEarthRelease(expected);
                    PacketDispatcher.sendTo(new SyncEarthReleaseMessage(player), player);
                    break;
                case ELEMENT_WATER:
                    e.setWaterRelease(expected);
                    PacketDispatcher.sendTo(new SyncWaterReleaseMessage(player), player);
                    break;
                default:
                    return;
            }

            // Logged only after a change; a throw in a setter or a send skips this line and goes
            // to the error log.
            System.out.println("[VelbeNix] R20.2d4 ELEMENT HARD SYNC player=" + player.func_70005_c_()
                    + " gate=" + gateId
                    + " gateLevel=" + gate.uiLevel + "/" + gate.uiMax
                    + " element=" + label
                    + " oldRelease=" + current
                    + " newRelease=" + expected
                    + " action=" + (expected == 1 ? "GRANT" : "REVOKE"));
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R20.2d4 ELEMENT HARD SYNC ERROR player=" + player.func_70005_c_()
                    + " gate=" + gateId
                    + " element=" + label
                    + " error=" + error.getClass().getName());
        }
    }

    /**
     * Unknown kinds read as 0.
     */
    private static int destinationElementCurrent(ExtendedPlayer e, int elementKind) {
        switch (elementKind) {
            case ELEMENT_FIRE: return e.getFireRelease();
            case ELEMENT_WIND: return e.getWindRelease();
            case ELEMENT_LIGHTNING: return e.getLightningRelease();
            case ELEMENT_EARTH: return e.getEarthRelease();
            case ELEMENT_WATER: return e.getWaterRelease();
            default: return 0;
        }
    }

    /**
     * Final filter on DestinationJutsu jutsu use. It only narrows an action the native check
     * already allowed; it never grants a jutsu that DestinationJutsu itself rejected.
     */
    public static boolean filterDestinationJutsuUse(boolean nativeAllowed, JutsuItem jutsu,
                                                    EntityPlayer player, String requiredRelease) {
        // Only narrows: a native refusal is returned unchanged, and the gate check can only turn a
        // native allow into a refusal.
        if (!nativeAllowed) return false;
        // No side check here; it applies wherever the hook calls it, provided the player is opted
        // in.
        if (player == null) return nativeAllowed;
        if (!isEnabled(player)) return nativeAllowed;

        // A null or blank requirement evaluates to true, so jutsu without a release requirement
        // pass.
        boolean allowed = evaluateReleaseExpression(player, jutsu, requiredRelease);
        if (!allowed) {
            System.out.println("[VelbeNix] R20.2d4 ELEMENT USE BLOCK player="
                    + player.func_70005_c_() + " requiredRelease=" + safeReleaseText(requiredRelease));
            // The refusal is also shown to the player in chat.
            player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED
                    + "[VelbeNix] Elemento bloqueado: " + safeReleaseText(requiredRelease)
                    + ". Compre a afinidade correspondente no Naruto C."));
        }
        return allowed;
    }

    /**
     * Server-side filter on learning a JutsuItem with a required release. Other items keep
     * DestinationJutsu's native rules.
     */
    public static boolean filterDestinationJutsuLearn(boolean nativeAllowed, Item item, EntityPlayer player) {
        if (!nativeAllowed) return false;
        // Learning is filtered only on the server world; the client path keeps the native answer.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return nativeAllowed;
        if (!isEnabled(player)) return nativeAllowed;
        // Items that are not jutsu, and jutsu whose requirement cannot be read or is blank, keep
        // the native rule.
        if (!(item instanceof JutsuItem)) return nativeAllowed;

        JutsuItem jutsu = (JutsuItem) item;
        String requiredRelease = readJutsuRequiredRelease(jutsu);
        // A reflection failure also comes back as null, so an unreadable field does not block
        // learning.
        if (requiredRelease == null || requiredRelease.trim().length() == 0) return nativeAllowed;

        boolean allowed = evaluateReleaseExpression(player, jutsu, requiredRelease);
        if (!allowed) {
            System.out.println("[VelbeNix] R20.2d4 ELEMENT LEARN BLOCK player="
                    + player.func_70005_c_() + " jutsu=" + item.getClass().getName()
                    + " requiredRelease=" + safeReleaseText(requiredRelease)
                    + " jpProtected=true");
        }
        return allowed;
    }

    /**
     * Reads the requiredRelease field by reflection and caches the Field after the first lookup.
     */
    private static String readJutsuRequiredRelease(JutsuItem jutsu) {
        try {
            // Double-checked locking: the volatile read avoids the lock once cached, and the
            // re-read under the lock stops two threads from both doing the lookup.
            Field field = jutsuRequiredReleaseField;
            if (field == null) {
                synchronized (CDProgressionLimiterAuthority.class) {
                    field = jutsuRequiredReleaseField;
                    if (field == null) {
                        field = JutsuItem.class.getDeclaredField("requiredRelease");
                        field.setAccessible(true);
                        jutsuRequiredReleaseField = field;
                    }
                }
            }
            Object value = field.get(jutsu);
            // A null value or a non-String value gives null, which callers treat as no
            // requirement.
            return value instanceof String ? (String) value : null;
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R20.2d4 REQUIRED RELEASE READ ERROR jutsu="
                    + (jutsu == null ? "null" : jutsu.getClass().getName())
                    + " error=" + error.getClass().getName());
            return null;
        }
    }

    /**
     * "+" means every token must pass; "-" means at least one must pass. When both appear, "+"
     * wins and each part, dashes included, is passed as one token.
     */
    private static boolean evaluateReleaseExpression(EntityPlayer player, JutsuItem jutsu, String requiredRelease) {
        if (requiredRelease == null) return true;
        String expression = requiredRelease.trim();
        // Strips any number of wrapping quote pairs, so "\"\"Fire\"\"" reduces to Fire.
        while (expression.length() >= 2 && expression.startsWith("\"") && expression.endsWith("\"")) {
            expression = expression.substring(1, expression.length() - 1).trim();
        }
        if (expression.length() == 0) return true;

        // "Fire+Wind" needs both the AF and AD gates above level 0. Trailing empty parts are
        // dropped by split, so "Fire+" checks only Fire.
        if (expression.indexOf('+') >= 0) {
            String[] parts = expression.split("\\+");
            for (int i = 0; i < parts.length; i++) {
                if (!hasReleaseToken(player, jutsu, parts[i])) return false;
            }
            return true;
        }
        // "Fire-Water" passes if either gate has any level.
        if (expression.indexOf('-') >= 0) {
            String[] parts = expression.split("-");
            for (int i = 0; i < parts.length; i++) {
                if (hasReleaseToken(player, jutsu, parts[i])) return true;
            }
            return false;
        }
        // A single token with neither separator is checked directly.
        return hasReleaseToken(player, jutsu, expression);
    }

    /**
     * Element tokens are decided only by the card gate; any other token is delegated to the
     * jutsu's own hasRelease with the trimmed, unnormalised text.
     */
    private static boolean hasReleaseToken(EntityPlayer player, JutsuItem jutsu, String rawToken) {
        if (rawToken == null) return false;
        String token = rawToken.trim();
        // Lower-cases and removes spaces and underscores, so "Fire_Release", "fire release" and
        // "FIRE" all map to AF.
        String normalized = token.toLowerCase().replace(" ", "").replace("_", "");
        String elementGate = null;
        if ("fire".equals(normalized) || "firerelease".equals(normalized)) elementGate = "AF";
        else if ("wind".equals(normalized) || "windrelease".equals(normalized)) elementGate = "AD";
        else if ("lightning".equals(normalized) || "lightningrelease".equals(normalized)) elementGate = "AL";
        else if ("earth".equals(normalized) || "earthrelease".equals(normalized)) elementGate = "AE";
        else if ("water".equals(normalized) || "waterrelease".equals(normalized)) elementGate = "AW";

        // An unreadable gate counts as not having the element, so release checks fail closed,
        // unlike the upgrade checks.
        if (elementGate != null) {
            GateState gate = readGate(player, elementGate);
            return gate != null && gate.uiLevel > 0;
        }

        // Any exception from the extended-properties lookup or hasRelease counts as not having the
        // release.
        try {
            ExtendedPlayer e = ExtendedPlayer.get(player);
            return e != null && jutsu != null && jutsu.hasRelease(e, token);
        } catch (Throwable error) {
            return false;
        }
    }

    /**
     * Text for chat and logs; null or blank becomes "unknown".
     */
    private static String safeReleaseText(String requiredRelease) {
        return requiredRelease == null || requiredRelease.trim().length() == 0
                ? "unknown"
                : requiredRelease.trim();
    }

    /**
     * current is the attribute's present value; request % 6 is the target:
     * 0=STR, 1=DEX, 2=CON, 3=WIL, 4=MND, 5=SPI.
     */
    public static boolean allowJrmCurrent(int current, byte type, EntityPlayer player) {
        // Called with the attribute's present value; an upgrade is allowed while it is strictly
        // below the cap.
        int nativeCurrentCap;
        try {
            // The native cap comes from JRMCorePacHanS.hdN7rK(). If that throws, JRMCoreConfig.tmx
            // is used instead.
            nativeCurrentCap = JRMCorePacHanS.hdN7rK();
        } catch (Throwable error) {
            nativeCurrentCap = JRMCoreConfig.tmx;
        }

        // Null and opted-out players get the plain native comparison.
        if (player == null) return current < nativeCurrentCap;
        if (!isEnabled(player)) return current < nativeCurrentCap;

        byte pwr;
        try {
            pwr = JRMCoreH.PlyrPwr(player);
        } catch (Throwable error) {
            logError(player, "JRM_CURRENT_POWER_TYPE", error);
            return current < nativeCurrentCap;
        }
        // Non-chakra power types keep the native comparison.
        if (!JRMCoreH.isPowerTypeChakra(pwr)) return current < nativeCurrentCap;

        // The request byte is read unsigned (0-255). The remainder picks the attribute and the
        // quotient is passed to attrCst for the log. Example: request 8 targets 2 (CON) with
        // quotient 1.
        int t = Byte.toUnsignedInt(type);
        int target = t % 6;
        String gateId = gateForJrmAttribute(target);
        if (gateId == null) return current < nativeCurrentCap;

        GateState gate = readGate(player, gateId);
        // An unreadable gate or a non-positive maximum falls back to the native comparison and
        // logs the fallback.
        if (gate == null || gate.uiMax <= 0) {
            logGateFallback(player, "JRM_CURRENT", jrmTarget(target), gateId);
            return current < nativeCurrentCap;
        }

        // The gate cap scales JRMCoreConfig.tmx, not the native cap read above; CON adds
        // CON_MAX_BONUS only when its gate is full.
        long bonus = target == 2 ? CON_MAX_BONUS : 0L;
        long cap = capForGate(JRMCoreConfig.tmx, gate, bonus);

        // Strict less-than: with cap 600 the value may go from 599 upward but not from 600.
        if (current < cap) return true;

        // These lookups only feed the log line; any exception is ignored and the values stay at -1
        // or null.
        int[] attrsBefore = null;
        int tpPrevented = -1;
        try {
            attrsBefore = JRMCoreH.PlyrAttrbts(player);
            if (attrsBefore != null) {
                int nativeChakraBill = t / 6;
                tpPrevented = JRMCoreH.attrCst(attrsBefore, nativeChakraBill);
            }
        } catch (Throwable ignored) { }
        System.out.println("[VelbeNix] R20.2d1 PRETX BLOCK phase=JRM_CURRENT source=JRM player="
                + player.func_70005_c_()
                + " target=" + jrmTarget(target)
                + " current=" + current
                + " request=" + t
                + " gate=" + gate.id
                + " gateLevel=" + gate.uiLevel + "/" + gate.uiMax
                + " cap=" + cap
                + " nativeCurrentCap=" + nativeCurrentCap
                + " nativeTmx=" + JRMCoreConfig.tmx
                + " tpPrevented=" + tpPrevented
                + " grandfather=" + (current > cap));
        // A value already above the cap is not rolled back; the attempt is refused and the
        // grandfather flag is logged as true.
        tellBlocked(player, jrmTarget(target), gate, cap);
        return false;
    }

    /**
     * Variant of allowJrmCurrent() that checks the value the attribute would have after the upgrade.
     */
    public static boolean allowJrmProspective(int prospective, byte type, EntityPlayer player) {
        // Compares the value after the upgrade, inclusive: prospective equal to the cap is
        // allowed, unlike allowJrmCurrent.
        int nativeCap = JRMCoreConfig.tmx;
        if (player == null) return prospective <= nativeCap;
        if (!isEnabled(player)) return prospective <= nativeCap;

        byte pwr;
        try { pwr = JRMCoreH.PlyrPwr(player); }
        catch (Throwable error) {
            logError(player, "JRM_POWER_TYPE", error);
            return prospective <= nativeCap;
        }
        if (!JRMCoreH.isPowerTypeChakra(pwr)) return prospective <= nativeCap;

        int t = Byte.toUnsignedInt(type);
        int target = t % 6;
        String gateId = gateForJrmAttribute(target);
        if (gateId == null) return prospective <= nativeCap;

        GateState gate = readGate(player, gateId);
        if (gate == null || gate.uiMax <= 0) {
            logGateFallback(player, "JRM", jrmTarget(target), gateId);
            return prospective <= nativeCap;
        }

        long bonus = target == 2 ? CON_MAX_BONUS : 0L;
        // Uses the same scaling and CON bonus as allowJrmCurrent, on tmx read once at entry.
        long cap = capForGate(nativeCap, gate, bonus);
        // tmx 1000 with gate 3/5 gives cap 600: a prospective 600 passes and 601 is blocked.
        if (prospective <= cap) return true;

        int[] before = null;
        int current = -1;
        int tpPrevented = -1;
        try {
            before = JRMCoreH.PlyrAttrbts(player);
            // The present value is looked up only for the log and the grandfather flag; it stays
            // -1 when the attribute array is missing or too short.
            if (before != null && target >= 0 && target < before.length) current = before[target];
            if (before != null) {
                int nativeChakraBill = t / 6;
                tpPrevented = JRMCoreH.attrCst(before, nativeChakraBill);
            }
        } catch (Throwable ignored) { }
        // Set only when the present value is known and already above the cap.
        boolean grandfather = current >= 0 && current > cap;
        System.out.println("[VelbeNix] R20.2d1 PRETX BLOCK source=JRM player=" + player.func_70005_c_()
                + " target=" + jrmTarget(target)
                + " current=" + current
                + " prospective=" + prospective
                + " request=" + t
                + " gate=" + gate.id
                + " gateLevel=" + gate.uiLevel + "/" + gate.uiMax
                + " cap=" + cap
                + " nativeTmx=" + nativeCap
                + " tpPrevented=" + tpPrevented
                + " grandfather=" + grandfather);
        tellBlocked(player, jrmTarget(target), gate, cap);
        return false;
    }

    /**
     * DestinationJutsu-compatible hook. Only the server evaluates the gate; elsewhere the requested
     * value is returned unchanged.
     */
    public static int filterDestinationIncreaseValue(int requested, EntityPlayer player, Side side, int kind) {
        // A blocked upgrade turns into an increase of 0 instead of a refusal.
        return allowDestinationUpgrade(requested, player, side, kind) ? requested : 0;
    }

    /**
     * Returns true for allow. Every case the limiter does not handle (no player, opt-out, client,
     * non-positive request, missing data, full gate) is let through to the native rules.
     */
    public static boolean allowDestinationUpgrade(int requested, EntityPlayer player, Side side, int kind) {
        if (player == null) return true;
        if (!isEnabled(player)) return true;
        if (side == null || side.isClient()) return true; // only evaluated on a known server side
        // Zero or negative requests are not gated.
        if (requested <= 0) return true;

        ExtendedPlayer e;
        try { e = ExtendedPlayer.get(player); }
        catch (Throwable error) {
            logError(player, "DEST_EXTENDED_PLAYER", error);
            return true;
        }
        if (e == null) return true;

        // Only upgrades the player could pay for are judged, so a skill-point shortfall keeps the
        // native message and behaviour.
        int sp = e.getSkillPoints();
        // Not enough skill points: left to the native handling.
        if (sp < requested) return true;

        String gateId = gateForDestination(kind);
        // Unknown kinds have no gate and are allowed.
        if (gateId == null) return true;
        GateState gate = readGate(player, gateId);
        if (gate == null || gate.uiMax <= 0) {
            logGateFallback(player, "DESTINATION", destinationTarget(kind), gateId);
            return true;
        }
        // Once the gate is at its maximum, only the native limits apply.
        if (gate.atMax) return true;

        // The request is trimmed to the native headroom first. With native max 100, current 95 and
        // request 10, the effective request is 5.
        int current = destinationCurrent(e, kind);
        int nativeMax = destinationNativeMax(kind);
        int effectiveRequested = requested;
        if (nativeMax != -1) {
            int remainingNative = nativeMax - current;
            if (remainingNative <= 0) return true; // already at the native max
            effectiveRequested = Math.min(requested, remainingNative);
        }
        if (effectiveRequested <= 0) return true;

        // DestinationJutsu stats are scaled from JRMCoreConfig.tmx with no bonus. tmx 1000 with
        // gate 2/5 gives 400; current 395 plus effective 10 gives 405, which is blocked.
        long cap = capForGate(JRMCoreConfig.tmx, gate, 0L);
        long prospective = (long) current + effectiveRequested;
        if (prospective <= cap) return true;

        boolean grandfather = current > cap;
        System.out.println("[VelbeNix] R20.2d1 PRETX BLOCK source=DESTINATION player=" + player.func_70005_c_()
                + " target=" + destinationTarget(kind)
                + " current=" + current
                + " requested=" + requested
                + " effective=" + effectiveRequested
                + " prospective=" + prospective
                + " gate=" + gate.id
                + " gateLevel=" + gate.uiLevel + "/" + gate.uiMax
                + " cap=" + cap
                + " nativeMax=" + nativeMax
                + " spBefore=" + sp
                + " spPrevented=" + effectiveRequested
                + " grandfather=" + grandfather);
        tellBlocked(player, destinationTarget(kind), gate, cap);
        // The resync is sent after refusing, so the client is corrected from the server's
        // unchanged values.
        syncDestinationBlockedUpgrade(player, e, kind);
        return false;
    }

    /**
     * After a blocked upgrade, resends the affected stat, skill points and chakra so the client
     * matches the server's values.
     */
    private static void syncDestinationBlockedUpgrade(EntityPlayer player, ExtendedPlayer e, int kind) {
        // Packets can only go to a server-side player, so anything else returns without sending.
        if (!(player instanceof EntityPlayerMP) || e == null) return;
        EntityPlayerMP mp = (EntityPlayerMP) player;
        try {
            switch (kind) {
                case DEST_NINJUTSU:
                    PacketDispatcher.sendTo(new SyncNinjutsuMessage(player), mp);
                    break;
                case DEST_TAIJUTSU:
                    PacketDispatcher.sendTo(new SyncTaijutsuMessage(player), mp);
                    break;
                case DEST_KENJUTSU:
                    PacketDispatcher.sendTo(new SyncKenjutsuMessage(player), mp);
                    break;
                case DEST_MEDICAL:
                    // Medical resends health as well as the medical stat.
                    PacketDispatcher.sendTo(new SyncHealthMessage(player), mp);
                    PacketDispatcher.sendTo(new SyncMedicalMessage(player), mp);
                    break;
                case DEST_GENJUTSU:
                    PacketDispatcher.sendTo(new SyncGenjutsuMessage(player), mp);
                    break;
                case DEST_SHURIKENJUTSU:
                    PacketDispatcher.sendTo(new SyncShurikenjutsuMessage(player), mp);
                    break;
                default:
                    return;
            }
            // Skill points and chakra follow the stat packet for each known kind; unknown kinds
            // return before this step.
            PacketDispatcher.sendTo(new SyncSkillPointsMessage(player), mp);
            PacketDispatcher.sendTo(new SyncChakraMessage(e), mp);
            System.out.println("[VelbeNix] R20.2d2 DEST BLOCK RESYNC player=" + player.func_70005_c_()
                    + " target=" + destinationTarget(kind)
                    + " serverStat=" + destinationCurrent(e, kind)
                    + " serverSP=" + e.getSkillPoints()
                    + " action=AUTHORITATIVE_SERVER_TO_CLIENT");
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R20.2d2 DEST BLOCK RESYNC ERROR player=" + player.func_70005_c_()
                    + " target=" + destinationTarget(kind)
                    + " error=" + error.getClass().getName());
        }
    }

    /**
     * Returns nativeMax times level over maximum, using long arithmetic so large tmx values do not
     * overflow before the division. The bonus is added only at a full gate.
     */
    private static long capForGate(long nativeMax, GateState gate, long maxStageBonus) {
        if (gate == null || gate.uiMax <= 0) return nativeMax;
        // Levels are clamped into 0..uiMax, so a level stored above the maximum still gives at
        // most nativeMax plus the bonus.
        int clamped = Math.max(0, Math.min(gate.uiLevel, gate.uiMax));
        // tmx 1000 with level 3 of 5 gives 600; level 5 of 5 with the CON bonus gives 11000.
        long cap = nativeMax * clamped / gate.uiMax;
        if (clamped >= gate.uiMax) cap += maxStageBonus;
        return cap;
    }

    /**
     * Server-side gate reader. It parses the player's skill strings the same way as
     * readClientGate, but logs any failure before returning null.
     */
    private static GateState readGate(EntityPlayer player, String id) {
        try {
            // Unlike the client reader, the skills come from the per-player lookup, so it works
            // for any player on the server.
            String[] nc = JRMCoreH.PlyrSkills(player);
            String[] order = JRMCoreH.NCSkillIDs;
            int[] max = JRMCoreH.ncSklsUps;
            if (order == null || max == null) return null;
            int index = -1;
            for (int i = 0; i < order.length; i++) {
                if (id.equals(order[i])) { index = i; break; }
            }
            if (index < 0 || index >= max.length) return null;
            int stored = -1;
            if (nc != null) {
                for (int i = 0; i < nc.length; i++) {
                    String value = nc[i];
                    if (value == null) continue;
                    value = value.trim();
                    if (value.startsWith(id) && value.length() > id.length()) {
                        try { stored = Integer.parseInt(value.substring(id.length())); }
                        catch (NumberFormatException ignored) { stored = -1; }
                        break;
                    }
                }
            }
            int internalMax = JRMCoreH.SklInit(id, order, max) + 1;
            GateState state = new GateState();
            state.id = id;
            state.uiLevel = stored >= 0 ? stored + 1 : 0;
            state.uiMax = internalMax + 1;
            state.atMax = stored >= internalMax;
            return state;
        } catch (Throwable error) {
            // The stage name includes the gate id, so log lines show which gate failed.
            logError(player, "READ_GATE_" + id, error);
            return null;
        }
    }

    /**
     * Attribute 4 has no gate and returns null, so it keeps the native cap; DEX and CON share one
     * gate.
     */
    private static String gateForJrmAttribute(int target) {
        switch (target) {
            case 0: return "TJ"; // STR
            case 1: return "MN"; // DEX
            case 2: return "MN"; // CON: +10000 once the gate is at max
            case 3: return "NJ"; // WIL
            case 5: return "CC"; // SPI
            default: return null;
        }
    }

    /**
     * Kenjutsu, taijutsu and shurikenjutsu share the TJ gate, so one gate level caps all three.
     */
    private static String gateForDestination(int kind) {
        switch (kind) {
            case DEST_NINJUTSU: return "NJ";
            case DEST_TAIJUTSU: return "TJ";
            case DEST_KENJUTSU: return "TJ";
            case DEST_MEDICAL: return "MN";
            case DEST_GENJUTSU: return "GJ";
            case DEST_SHURIKENJUTSU: return "TJ";
            default: return null;
        }
    }

    /**
     * Labels used in logs and chat; out-of-range targets get a numbered fallback label.
     */
    private static String jrmTarget(int target) {
        switch (target) {
            case 0: return "JRM_STR";
            case 1: return "JRM_DEX";
            case 2: return "JRM_CON";
            case 3: return "JRM_WIL";
            case 4: return "JRM_MND";
            case 5: return "JRM_SPI";
            default: return "JRM_ATTR_" + target;
        }
    }

    /**
     * Labels for the DestinationJutsu kinds; unknown kinds keep their number in the label.
     */
    private static String destinationTarget(int kind) {
        switch (kind) {
            case DEST_NINJUTSU: return "DEST_NINJUTSU";
            case DEST_TAIJUTSU: return "DEST_TAIJUTSU";
            case DEST_KENJUTSU: return "DEST_KENJUTSU";
            case DEST_MEDICAL: return "DEST_MEDICAL";
            case DEST_GENJUTSU: return "DEST_GENJUTSU";
            case DEST_SHURIKENJUTSU: return "DEST_SHURIKENJUTSU";
            default: return "DEST_UNKNOWN_" + kind;
        }
    }

    /**
     * Unknown kinds read as 0.
     */
    private static int destinationCurrent(ExtendedPlayer e, int kind) {
        switch (kind) {
            case DEST_NINJUTSU: return e.getNinjutsu();
            case DEST_TAIJUTSU: return e.getTaijutsu();
            case DEST_KENJUTSU: return e.getKenjutsu();
            case DEST_MEDICAL: return e.getMedical();
            case DEST_GENJUTSU: return e.getGenjutsu();
            case DEST_SHURIKENJUTSU: return e.getShurikenJutsu();
            default: return 0;
        }
    }

    /**
     * -1 for an unknown kind means no native headroom is applied.
     */
    private static int destinationNativeMax(int kind) {
        switch (kind) {
            case DEST_NINJUTSU: return StatsConfig.maxNinjutsu;
            case DEST_TAIJUTSU: return StatsConfig.maxTaijutsu;
            case DEST_KENJUTSU: return StatsConfig.maxKenjutsu;
            case DEST_MEDICAL: return StatsConfig.maxMedical;
            case DEST_GENJUTSU: return StatsConfig.maxGenjutsu;
            case DEST_SHURIKENJUTSU: return StatsConfig.maxShurikenjutsu;
            default: return -1;
        }
    }

    /**
     * Expects a non-null gate; the callers only reach it after checking the gate. The chat line
     * shows target, gate level over maximum and the computed cap.
     */
    private static void tellBlocked(EntityPlayer player, String target, GateState gate, long cap) {
        if (player == null) return;
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED
                + "[VelbeNix] Upgrade bloqueado: " + target
                + " | " + gate.id + " " + gate.uiLevel + "/" + gate.uiMax
                + " | limite=" + cap));
    }

    /**
     * Logged each time a gate could not be read and the native rule was used.
     */
    private static void logGateFallback(EntityPlayer player, String source, String target, String gateId) {
        System.err.println("[VelbeNix] R20.2d1 GATE FALLBACK source=" + source
                + " player=" + (player == null ? "null" : player.func_70005_c_())
                + " target=" + target
                + " gate=" + gateId
                + " action=NATIVE_FALLBACK");
    }

    /**
     * Logs only the exception class name, tagged with the stage that failed.
     */
    private static void logError(EntityPlayer player, String stage, Throwable error) {
        System.err.println("[VelbeNix] R20.2d1 AUTHORITY ERROR stage=" + stage
                + " player=" + (player == null ? "null" : player.func_70005_c_())
                + " error=" + (error == null ? "null" : error.getClass().getName()));
    }

    /**
     * Parsed view of one gate; instances are built fresh on every read and never cached.
     */
    private static final class GateState {
        String id;
        /**
         * Stored number plus one, or 0 when the player has no entry for the gate.
         */
        int uiLevel;
        /**
         * Two more than the value returned by SklInit. A non-positive value makes the callers fall
         * back to native limits.
         */
        int uiMax;
        /**
         * True when the stored number reaches SklInit plus one, which for a stored entry is the
         * same as uiLevel reaching uiMax.
         */
        boolean atMax;
    }
}
