/*
 * Checks that the damage and heal audits print their event lines and next-tick results. Each test
 * logs in its own player, turns the audit on by command, and captures stdout across the event and
 * one tick. The tick is needed because the before/after lines are only printed on it.
 */
package com.velbenix.gameplay.audit;

import static org.junit.Assert.assertTrue;

import com.velbenix.Stdout;
import example.Start;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class AuditListenersTest {
    static Start start;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("server"); }

    /**
     * The failure message includes the whole captured log, to show what was printed instead.
     */
    static void has(String log, String text) { assertTrue(text + " in:\n" + log, log.contains(text)); }

    @Test public void damageAuditLogsAttackHurtAndTheResultOnTheNextTick() {
        EntityPlayerMP p = start.server.login("Dmg");
        start.server.getCommandManager().executeCommand(p, "/cddamageaudit on");
        String log = Stdout.of(() -> { p.func_70097_a(new DamageSource("generic"), 5.0F); start.input("tick"); });
        has(log, "R19.4 DAMAGE ATTACK player=Dmg amount=5.0 canceled=false sourceType=generic");
        has(log, "R19.4 DAMAGE HURT player=Dmg amount=5.0 canceled=false sourceType=generic");
        // The 5 damage lowers vanilla health from 20 to 15. The JRM body stays at 300, so its
        // delta is 0.
        has(log, "preVanillaHP=20.0/20.0 preJrmBody=300/300 postVanillaHP=15.0/20.0 postJrmBody=300/300 deltaJrmBody=0 deltaVanillaHP=-5.0");
    }

    @Test public void healAuditLogsRequestFinalAndTheRiseLinkedToTheHeal() {
        EntityPlayerMP p = start.server.login("Mend");
        // The damage and the tick happen before capture starts, so the log holds only the heal's
        // lines, starting from 15 health.
        p.func_70097_a(new DamageSource("generic"), 5.0F);
        start.server.getCommandManager().executeCommand(p, "/cdhealaudit on");
        start.input("tick");
        String log = Stdout.of(() -> { p.func_70691_i(3.0F); start.input("tick"); });
        has(log, "R19.8 HEAL REQUEST player=Mend amount=3.0 canceled=false");
        has(log, "R19.8 HEAL FINAL player=Mend requested=3.0 final=3.0 canceled=false");
        // The heal of 3 raises health from 15 to 18 within the same tick, so it is linked to the
        // recent heal with an age of 0 ticks.
        has(log, "R19.8 HEAL DELTA player=Mend phase=START body=300->300/300 deltaBody=0 legacyHP=15.0->18.0/20.0 deltaLegacy=3.0 correlation=RECENT_LIVING_HEAL healAgeTicks=0");
    }
}
