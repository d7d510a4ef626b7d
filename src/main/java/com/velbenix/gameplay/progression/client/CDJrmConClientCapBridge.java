/*
 * Client-side hook that rewrites the enabled flag of the six JRMC attribute upgrade buttons so
 * that only CON can be raised past the configured maximum tmx. Once register puts the singleton on
 * the FML bus, onRenderTick runs at the end of each render tick, checks that the open screen is
 * JRMCoreGuiScreen with guiID 10, reads its button list by reflection and passes each button with
 * id 110 to 115 through filterAttributeButtonEnabled. The filter reads shared JRMCoreH player
 * state, and for CON at or above tmx it checks the CanUpgrade array, TP and status effects itself.
 * Reflected fields are cached in statics after the first lookup; two further statics only throttle
 * log lines.
 */
package com.velbenix.gameplay.progression.client;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreGuiScreen;
import JinRyuu.JRMCore.JRMCoreH;

import com.velbenix.gameplay.progression.CDProgressionLimiterAuthority;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

/**
 * CON-only cap bridge for the JRMC attribute screen.
 *
 * <p><b>Invariante central:</b> este bridge não altera {@link JRMCoreConfig#tmx} globalmente.
 * Ele preserva o Attribute Maximum nativo como limitador normal para qualquer atributo diferente
 * de CON{@code attrIndex=2} e libera somente CON de {@code tmx} até {@code tmx + 10.000}.
 *
 * <p>O hook de renderização reaplica o filtro aos botões de atributo depois que a GUI nativa
 * calculou o estado deles, já que um botão desabilitado não envia o clique.
 */
@SideOnly(Side.CLIENT)
public final class CDJrmConClientCapBridge {

    /**
     * Printed in the register log line so the active bridge can be spotted in the client log.
     */
    public static final String MARKER = "R20.2d5 CON-ONLY BUTTON BRIDGE";

    private static final CDJrmConClientCapBridge INSTANCE = new CDJrmConClientCapBridge();
    /**
     * Guards against adding the handler twice; only read and written inside the synchronized
     * register.
     */
    private static boolean registered;

    /**
     * Lazily resolved Field handles, null until the first successful lookup, after which the
     * lookup is not repeated.
     */
    private static Field guiIdField;
    private static Field buttonListField;
    private static Field canUpgradeField;

    /**
     * Starting at Integer.MIN_VALUE lets the first CON override log; later ones log only when CON
     * has changed.
     */
    private static int lastLoggedCon = Integer.MIN_VALUE;
    /**
     * One bit per attribute index whose native-cap lock has been logged; bits are only ever set,
     * so each lock is logged once while the class is loaded.
     */
    private static int hardBlockedMask;

    private CDJrmConClientCapBridge() { }

    /**
     * Synchronized with the flag so concurrent calls cannot register the handler twice; later
     * calls return without effect.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        FMLCommonHandler.instance().bus().register(INSTANCE);
        registered = true;
        System.out.println("[VelbeNix] " + MARKER + " registered globalTmxMutation=false");
    }

    /**
     * Decide se o botão de atributo ({@code buttonId} 110..115) fica habilitado, partindo do
     * estado nativo calculado pela JRMC.
     */
    public static boolean filterAttributeButtonEnabled(boolean nativeEnabled, int buttonId) {
        // Button ids 110 to 115 map to attribute indexes 0 to 5, e.g. button 112 is index 2, CON;
        // any other id keeps its native state.
        int attrIndex = buttonId - 110;
        if (attrIndex < 0 || attrIndex >= 6) {
            return nativeEnabled;
        }

        // Missing or short attribute data leaves the native decision in place.
        final int[] attrs = JRMCoreH.PlyrAttrbts;
        if (attrs == null || attrIndex >= attrs.length) {
            return nativeEnabled;
        }

        final int nativeCap = JRMCoreConfig.tmx;
        final int current = attrs[attrIndex];

        if (attrIndex != 2) {
            // Always preserve the native JRMC limiter for every attribute except CON:
            // once current reaches tmx, every non-CON button stays blocked.
            return current >= nativeCap ? false : nativeEnabled;
        }

        // CON can spend points while below native tmx. Beyond native tmx, CON must remain locked
        // until Iryo Ninjutsu MAX has been reached; then CON can spend up to tmx + 10.000.
        if (current < nativeCap) {
            return nativeEnabled;
        }
        if (!isMedicalSkillMaxed()) {
            return false;
        }

        // Example: tmx 1000 with a bonus of 10000 gives conCap 11000, so CON from 1000 to 10999
        // may be enabled and 11000 locks it.
        final int conCap = safeConCap(nativeCap);
        if (current >= conCap) {
            return false;
        }

        // From here nativeEnabled is ignored; the remaining upgrade conditions are checked
        // directly instead.
        final boolean allowed = otherNativeUpgradeConditionsPass(attrIndex);
        // Logs only when CON differs from the last logged value, so the per-frame call does not
        // flood the log.
        if (allowed && current != lastLoggedCon) {
            lastLoggedCon = current;
            System.out.println("[VelbeNix] R20.2d5 CON BUTTON OVERRIDE current=" + current
                    + " nativeTmx=" + nativeCap + " conCap=" + conCap
                    + " enabled=true onlyConOvercap=true");
        }
        return allowed;
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent event) {
        // Only the END phase is handled, so the filter runs once per frame rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        final Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) {
            return;
        }
        final GuiScreen screen = mc.field_71462_r;
        if (!isAttributeScreen(screen)) {
            return;
        }

        // A null list means reflection failed; the frame is skipped and the native button states
        // stand.
        final List buttons = readButtonList(screen);
        if (buttons == null) {
            return;
        }

        for (Object raw : buttons) {
            if (!(raw instanceof GuiButton)) {
                continue;
            }
            final GuiButton button = (GuiButton) raw;
            final int id = button.field_146127_k;
            if (id < 110 || id > 115) {
                continue;
            }

            final boolean filtered = filterAttributeButtonEnabled(button.field_146124_l, id);
            // Written back every frame, overwriting the state the screen set; this is what lets
            // CON above tmx become clickable.
            button.field_146124_l = filtered;

            final int attrIndex = id - 110;
            // CON and still-enabled buttons need no lock log; the rest are checked for having
            // reached tmx.
            if (attrIndex == 2 || filtered) {
                continue;
            }

            final int[] attrs = JRMCoreH.PlyrAttrbts;
            final int nativeCap = JRMCoreConfig.tmx;
            if (attrs != null && attrIndex >= 0 && attrIndex < attrs.length && attrs[attrIndex] >= nativeCap) {
                // attrIndex is 0 to 5 here, so each attribute gets its own bit in the int mask.
                final int bit = 1 << attrIndex;
                if ((hardBlockedMask & bit) == 0) {
                    hardBlockedMask |= bit;
                    System.out.println("[VelbeNix] R20.2d5 NATIVE CAP BUTTON LOCK attrIndex=" + attrIndex
                            + " current=" + attrs[attrIndex] + " nativeTmx=" + nativeCap
                            + " onlyConOvercap=true");
                }
            }
        }
    }

    private static boolean otherNativeUpgradeConditionsPass(int attrIndex) {
        try {
            final boolean[] canUpgrade = readCanUpgrade();
            // A missing array, an out-of-range index or a false entry all count as not upgradable.
            if (canUpgrade == null || attrIndex < 0 || attrIndex >= canUpgrade.length || !canUpgrade[attrIndex]) {
                return false;
            }
            // Keep the native TP gate. Do not spend, restore or manufacture TP.
            if (JRMCoreH.curTP < JRMCoreGuiScreen.cost) {
                return false;
            }
            // Status effects 10 and 11 also block the upgrade.
            if (JRMCoreH.StusEfctsMe(10) || JRMCoreH.StusEfctsMe(11)) {
                return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean[] readCanUpgrade() {
        try {
            Field f = canUpgradeField;
            if (f == null) {
                f = JRMCoreGuiScreen.class.getDeclaredField("CanUpgrade");
                f.setAccessible(true);
                canUpgradeField = f;
            }
            // CanUpgrade is read as a static field, hence the null target; a value of any other
            // type yields null.
            final Object value = f.get(null);
            return value instanceof boolean[] ? (boolean[]) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isAttributeScreen(GuiScreen screen) {
        // The class is matched by exact name, so a subclass of the screen is not treated as the
        // attribute screen.
        if (screen == null || !"JinRyuu.JRMCore.JRMCoreGuiScreen".equals(screen.getClass().getName())) {
            return false;
        }
        try {
            Field f = guiIdField;
            if (f == null) {
                // getField finds only public fields, inherited ones included; the handle is cached
                // from the first matching screen's class.
                f = screen.getClass().getField("guiID");
                f.setAccessible(true);
                guiIdField = f;
            }
            // Only guiID 10 is handled; other values on the same screen class leave the buttons
            // alone.
            return f.getInt(screen) == 10;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static List readButtonList(GuiScreen screen) {
        try {
            Field f = buttonListField;
            if (f == null) {
                // Looked up on GuiScreen itself because the field is declared there, not on the
                // JRMC subclass.
                f = GuiScreen.class.getDeclaredField("field_146292_n");
                f.setAccessible(true);
                buttonListField = f;
            }
            final Object value = f.get(screen);
            return value instanceof List ? (List) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isMedicalSkillMaxed() {
        try {
            final String[] ids = JRMCoreH.NCSkillIDs;
            final int[] upgrades = JRMCoreH.ncSklsUps;
            final String[] skills = JRMCoreH.PlyrSkills;
            if (ids == null || upgrades == null) {
                return false;
            }

            // Position of the MN id in NCSkillIDs; it must also be a valid index into ncSklsUps,
            // or the skill counts as not maxed.
            int index = -1;
            for (int i = 0; i < ids.length; i++) {
                if ("MN".equals(ids[i])) {
                    index = i;
                    break;
                }
            }
            if (index < 0 || index >= upgrades.length) {
                return false;
            }

            int stored = -1;
            if (skills != null) {
                for (int i = 0; i < skills.length; i++) {
                    final String entry = skills[i] == null ? null : skills[i].trim();
                    // The first entry starting with MN and longer than two characters supplies the
                    // level, e.g. "MN5" gives 5; a bare "MN" is skipped, and an unparseable suffix
                    // gives -1 and still ends the scan.
                    if (entry != null && entry.startsWith("MN") && entry.length() > 2) {
                        try {
                            stored = Integer.parseInt(entry.substring(2));
                        } catch (NumberFormatException ignored) {
                            stored = -1;
                        }
                        break;
                    }
                }
            }
            // The stored level must reach SklInit's result plus one; with no matching entry,
            // stored stays -1 and fails unless maxStored is negative.
            final int maxStored = JRMCoreH.SklInit("MN", ids, upgrades) + 1;
            return stored >= maxStored;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int safeConCap(int nativeCap) {
        // Adding in long keeps a large tmx plus the bonus from wrapping negative; a sum above
        // Integer.MAX_VALUE is clamped to Integer.MAX_VALUE.
        final long value = (long) nativeCap + CDProgressionLimiterAuthority.CON_MAX_BONUS;
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }
}
