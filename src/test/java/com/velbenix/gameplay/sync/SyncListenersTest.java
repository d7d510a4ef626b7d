/*
 * Checks the server-side bridges between JRM and Destination state by logging players into one
 * shared server and driving ticks, hits, heals, respawns and commands through it. It then reads
 * back JRM values, Destination values and vanilla health. The bootstrap test checks what switches
 * on 20 ticks after login and off at logout. The health tests check that vanilla and Destination
 * damage become JRM body loss at 100/20 = 5 body per health point, with carried fractions, and
 * that body is mirrored back to vanilla health on the next tick. The resource tests check that
 * Destination chakra and stamina spending is charged to JRM proportionally and refilled on
 * respawn.
 */
package com.velbenix.gameplay.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.gameplay.combat.CDCombatNormalizer;
import com.velbenix.gameplay.progression.CDProgressionLimiterAuthority;
import example.Start;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Weapons.NarutoSword;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import org.junit.BeforeClass;
import org.junit.Test;

/** One started server; each test logs in its own player, so the auto bootstrap (20 ticks after login) is per test. */
public class SyncListenersTest {
    static Start start;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("server"); }

    /** A logged-in player with JRM CON 0 (max body 100) and the given body. */
    static EntityPlayerMP player(String name, int body) {
        EntityPlayerMP p = start.server.login(name);
        JRMCoreH.setInt(0, p, "jrmcAtrCon");
        JRMCoreH.setInt(body, p, "jrmcBdy");
        return p;
    }
    static int jrm(EntityPlayerMP p, String key) { return JRMCoreH.getInt(p, key); }
    static void run(EntityPlayerMP p, String line) { start.server.getCommandManager().executeCommand(p, line); }
    /**
     * This plain source counts as a vanilla hit; the sword source built from an attacking player
     * counts as a Destination hit.
     */
    static final DamageSource GENERIC = new DamageSource("generic");

    @Test public void bootstrapTurnsFiveOnTwentyTicksAfterLoginAndLogoutTurnsThreeOff() {
        EntityPlayerMP p = start.server.login("Boot");
        start.input("tick 19");
        // After 19 ticks none of the bridges is on yet; the twentieth tick, below, turns them on.
        assertFalse(CDUnifiedResourceBridge.isEnabled(p) || CDUnifiedHealthBridge.isEnabled(p) || CDCombatNormalizer.isEnabled(p));
        start.input("tick");
        assertTrue(CDUnifiedResourceBridge.isEnabled(p) && CDUnifiedHealthBridge.isEnabled(p) && CDCombatNormalizer.isEnabled(p)
                && CDCombatNormalizer.isDestinationAuthorityEnabled(p) && CDProgressionLimiterAuthority.isEnabled(p));
        start.server.logout(p);
        // Only the three bridges are checked after logout; the destination authority and the
        // limiter are not checked here.
        assertFalse(CDUnifiedResourceBridge.isEnabled(p) || CDUnifiedHealthBridge.isEnabled(p) || CDCombatNormalizer.isEnabled(p));
    }

    /** Tried as a new user would: body 100/100, the bridge on, a hit of 5 of 20 vanilla health. */
    @Test public void healthBridgeTurnsAVanillaHitIntoBodyAndMirrorsItBack() {
        EntityPlayerMP p = player("Hp", 100);
        start.input("tick 20");
        assertTrue(CDUnifiedHealthBridge.isEnabled(p));
        assertTrue(p.func_70097_a(GENERIC, 5.0F));
        // 5 of 20 health is a quarter, and a quarter of 100 body is 25, leaving 75.
        assertEquals(75, jrm(p, "jrmcBdy"));
        // Vanilla health stays at 20 until the next tick mirrors body back: 75/100 × 20 = 15.
        assertEquals(20.0F, p.func_110143_aJ(), 0.0F);
        start.input("tick");
        assertEquals(15.0F, p.func_110143_aJ(), 0.001F);
    }

    @Test public void resourceBridgeTurnsDestinationSpendingIntoJrmAndRespawnRefills() {
        EntityPlayerMP p = start.server.login("Res"); // JRM energy 300, stamina 200; Destination 100/100 each
        ExtendedPlayer d = ExtendedPlayer.get(p);
        run(p, "/cdresourcebridge on");
        d.setCurrentChakra(90);
        d.setCurrentStamina(90);
        start.input("tick");
        // Chakra 100 → 90 is 10%, which costs 30 of 300 JRM energy; stamina 100 → 90 costs 20 of
        // 200.
        assertEquals(270, jrm(p, "jrmcEnrgy"));
        assertEquals(180, jrm(p, "jrmcStamina"));
        d.setCurrentChakra(95);
        start.input("tick");
        // Raising chakra back by 5% restores 15 energy, so gains flow through in the same
        // proportion as costs.
        assertEquals(285, jrm(p, "jrmcEnrgy"));
        start.server.respawn(p);
        start.input("tick 5");
        assertEquals(300, jrm(p, "jrmcEnrgy"));
        assertEquals(200, jrm(p, "jrmcStamina"));
        // The respawn refills both sides: JRM energy and stamina to their maxima, and Destination
        // chakra to 100.
        assertEquals(100, d.getCurrentChakra());
    }

    @Test public void resourceCostsAreProportionalWithFractionsCarried() {
        EntityPlayerMP p = start.server.login("Carry"); // JRM energy max 300
        ExtendedPlayer d = ExtendedPlayer.get(p);
        d.set("maxChakra", 1000);
        run(p, "/cdresourcebridge on");
        // Enabling the bridge with JRM energy full leaves the raised Destination maximum of 1000
        // full as well.
        assertEquals(1000, d.getCurrentChakra());
        d.setCurrentChakra(995); // 5 of 1000 = 1.5 JRM: 1 now, 0.5 carried
        start.input("tick");
        assertEquals(299, jrm(p, "jrmcEnrgy"));
        // Destination is then re-mirrored from JRM: 299/300 × 1000 ≈ 996.67, shown as 997, and the
        // next cost is measured from that value.
        assertEquals(997, d.getCurrentChakra());
        d.setCurrentChakra(992); // 1.5 + 0.5 = 2
        start.input("tick");
        // From 997 to 992 is another 5, so 1.5 JRM plus the 0.5 carried gives 2: 297, which
        // mirrors back as 990.
        assertEquals(297, jrm(p, "jrmcEnrgy"));
        assertEquals(990, d.getCurrentChakra());
    }

    /** Vanilla hits and Destination hits cost body proportionally (x100/20), each with its own carry. */
    @Test public void bodyCostsAreProportionalWithSeparateCarries() {
        EntityPlayerMP p = player("Costs", 100);
        run(p, "/cdhealthbridge on");
        EntityPlayerMP attacker = start.server.login("Attacker");
        // An attacker holding a Destination sword makes the source built from it count as a
        // Destination hit.
        attacker.field_71071_by.field_70462_a[0] = new ItemStack(new NarutoSword(1, 0, 0, false));
        DamageSource sword = DamageSource.func_76365_a(attacker);
        // Each 0.3 hit is 1.5 body. Generic hits: 1 charged with 0.5 carried (99), then 1.5 + 0.5
        // = 2 (96). Sword hits: 1 (98), then 2 (94). Each source keeps its own carry.
        int[] expected = { 99, 98, 96, 94 };
        for (int i = 0; i < 4; i++) {
            p.func_70097_a(i % 2 == 0 ? GENERIC : sword, 0.3F);
            assertEquals(expected[i], jrm(p, "jrmcBdy"));
        }
        // No tick has run, so vanilla health has not yet been mirrored from the lowered body.
        assertEquals(20.0F, p.func_110143_aJ(), 0.0F);
    }

    @Test public void healingAboveTheMirrorBecomesBody() {
        EntityPlayerMP p = player("Heal", 50);
        run(p, "/cdhealthbridge on");
        start.input("tick 2");
        // Two ticks mirror body 50 into 50/100 × 20 = 10 vanilla health.
        assertEquals(10.0F, p.func_110143_aJ(), 0.001F);
        p.func_70691_i(4.0F);
        start.input("tick");
        // The 4 health healed above the mirrored 10 become 4 × 5 = 20 body, giving 70, which
        // mirrors back as 14.
        assertEquals(70, jrm(p, "jrmcBdy"));
        assertEquals(14.0F, p.func_110143_aJ(), 0.001F);
    }

    @Test public void bodyZeroKillsThePlayerOnTheNextTickUntilRespawn() {
        EntityPlayerMP p = player("Dies", 100);
        run(p, "/cdhealthbridge on");
        p.func_70097_a(GENERIC, 25.0F);
        // 25 health is 125 body; body stops at 0 instead of going negative.
        assertEquals(0, jrm(p, "jrmcBdy"));
        // The player dies on the tick after body reaches 0, not inside the hit itself.
        assertFalse(p.field_70128_L);
        start.input("tick");
        assertTrue(p.field_70128_L);
        assertEquals(0.0F, p.func_110143_aJ(), 0.0F);
        start.server.respawn(p);
        start.input("tick 10");
        assertFalse(p.field_70128_L);
        // After the respawn and ten ticks, body, health and max health are all back to full.
        assertEquals(100, jrm(p, "jrmcBdy"));
        assertEquals(20.0F, p.func_110143_aJ(), 0.0F);
        assertEquals(20.0F, p.func_110138_aP(), 0.0F);
    }
}
