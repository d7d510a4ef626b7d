/*
 * Boots one server and drives it through its input lines, logging players in and out and advancing
 * ticks, then checks the progression listeners by reading player state and the stdout of each
 * batch of ticks. The limiter test sets stored skill strings and release levels, then checks the
 * grants, revocations and log lines of the element sync. The audit test turns the transaction
 * audit on by command and checks each logged decision against the gate caps. The mode test checks
 * that multiplier samples are logged once per change and again after a relogin. All tests share
 * the one server, so each logs in its own name.
 */
package com.velbenix.gameplay.progression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.Stdout;
import example.Start;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.PacketDispatcher;
import narutodestination.Mathioks.ExtraFunctions.SyncFireReleaseMessage;
import net.minecraft.entity.player.EntityPlayerMP;
import org.junit.BeforeClass;
import org.junit.Test;

/** The progression listeners on the host's ticks, logins and logouts. */
public class ProgressionListenersTest {
    static Start s;

    /**
     * Runs once for the class, so every test shares the same server, its tick count and its
     * logged-in players.
     */
    @BeforeClass public static void boot() throws Exception { s = Start.boot("server"); }

    /** Runs the server ticks and returns what they logged. */
    static String tick(int n) {
        // Only the output of these n ticks is captured, so the assertions on the returned log see
        // nothing from earlier ticks.
        return Stdout.of(() -> s.input("tick " + n));
    }

    /**
     * Entries pair a gate code with a stored level, and the log reads the stored level plus one as
     * the gate level: AF0 shows gateLevel=1/2, TJ4 shows 5/6 and MN5 shows 6/6.
     */
    static void skills(EntityPlayerMP p, String skills) { JRMCoreH.setString(skills, p, JRMCoreH.SKILLS_KEY); }

    @Test
    public void limiterMakesReleasesFollowTheElementGatesUntilLogout() {
        EntityPlayerMP p = s.server.login("Sasuke");
        tick(21); // the auto bootstrap turns the limiter on
        ExtendedPlayer e = ExtendedPlayer.get(p);
        // AF0 and AL1 open the fire and lightning gates, and no AD, earth or water gate is stored,
        // so the next tick grants fire and lightning release at 1 and clears the rest.
        skills(p, "AF0,AL1");
        e.setWindRelease(1); // granted elsewhere, no AD gate
        String log = tick(1);
        assertEquals(1, e.getFireRelease());
        assertEquals(1, e.getLightningRelease());
        // Wind was set to 1 but has no AD gate, so the sync revokes it to 0, as the REVOKE line
        // below shows.
        assertEquals(0, e.getWindRelease());
        assertEquals(0, e.getEarthRelease() + e.getWaterRelease());
        assertTrue(log, log.contains("ELEMENT HARD SYNC player=Sasuke gate=AF gateLevel=1/2 element=FIRE oldRelease=0 newRelease=1 action=GRANT"));
        assertTrue(log, log.contains("gate=AD gateLevel=0/2 element=WIND oldRelease=1 newRelease=0 action=REVOKE"));
        // The third packet from the end of the sent list is a fire release sync, so the client is
        // told about the grant.
        assertTrue(PacketDispatcher.SENT.get(PacketDispatcher.SENT.size() - 3) instanceof SyncFireReleaseMessage);
        // The regex deletes every line that lacks ELEMENT, so an empty result means this second
        // tick logged no element line at all.
        assertEquals("", tick(1).replaceAll("(?m)^(?!.*ELEMENT).*\\n", "")); // steady: nothing sent
        skills(p, "AFx,AL-1"); // unreadable or negative stored levels count as no level
        tick(1);
        assertEquals(0, e.getFireRelease() + e.getLightningRelease());
        // Revoking every release leaves the limiter enabled; it is the logout below that turns it
        // off.
        assertTrue(CDProgressionLimiterAuthority.isEnabled(p));
        s.server.logout(p);
        assertFalse(CDProgressionLimiterAuthority.isEnabled(p));
    }

    @Test
    public void transactionAuditLogsSnapshotsGateChangesAndItsDecisions() {
        EntityPlayerMP p = s.server.login("Sakura");
        // Turns the audit on by command right after login, before any tick has run.
        s.server.getCommandManager().executeCommand(p, "/cdprogressiontxaudit on");
        ExtendedPlayer e = ExtendedPlayer.get(p);
        JRMCoreH.setInt(11, p, "jrmcAtrStr"); // STR 10 -> 11, TJ gate 0: cap 0, already above
        String log = tick(1);
        // The TJ gate is closed, so the cap is 0, but STR was already 10, above that cap, so the
        // rise is logged as grandfathered rather than as a plain block.
        assertTrue(log, log.contains("target=JRM_STR direction=INCREASE old=10 new=11 delta=1 gate=TJ gateLevel=0/6 cap=0 decision=WOULD_BLOCK_GRANDFATHER"));
        skills(p, "TJ4,MN5"); // TJ 5/6: cap 1000*5/6 = 833; MN at max: CON cap 1000 + 10000
        JRMCoreH.setInt(833, p, "jrmcAtrStr");
        JRMCoreH.setInt(11000, p, "jrmcAtrCon");
        // Medical is capped by its own native limit (cap=NATIVE), while taijutsu is judged against
        // the TJ cap of 833.
        e.set("medical", 5000);
        e.set("taijutsu", 2);
        log = tick(1);
        // The gate change is logged in the same tick as the decisions that use the new 5/6 level.
        assertTrue(log, log.contains("GATE CHANGE player=Sakura gate=TJ old=0/6 new=5/6"));
        assertTrue(log, log.contains("target=JRM_STR direction=INCREASE old=11 new=833 delta=822 gate=TJ gateLevel=5/6 cap=833 decision=WOULD_ALLOW"));
        assertTrue(log, log.contains("target=JRM_CON direction=INCREASE old=10 new=11000 delta=10990 gate=MN gateLevel=6/6 cap=11000 decision=WOULD_ALLOW"));
        assertTrue(log, log.contains("target=DEST_MEDICAL direction=INCREASE old=1 new=5000 delta=4999 gate=MN gateLevel=6/6 cap=NATIVE decision=WOULD_ALLOW_NATIVE"));
        assertTrue(log, log.contains("target=DEST_TAIJUTSU direction=INCREASE old=1 new=2 delta=1 gate=TJ gateLevel=5/6 cap=833 decision=WOULD_ALLOW"));
        // STR 834 is one above the 833 cap, so the decision is WOULD_BLOCK; the trailing space in
        // the expected text keeps it from also matching WOULD_BLOCK_GRANDFATHER.
        JRMCoreH.setInt(834, p, "jrmcAtrStr");
        // A change to MND is logged as pending rather than checked against a cap.
        JRMCoreH.setInt(12, p, "jrmcAtrMnd");
        // A decrease passes whatever the cap is.
        e.set("taijutsu", 1);
        log = tick(1);
        assertTrue(log, log.contains("target=JRM_STR direction=INCREASE old=833 new=834 delta=1 gate=TJ gateLevel=5/6 cap=833 decision=WOULD_BLOCK "));
        assertTrue(log, log.contains("target=DEST_TAIJUTSU direction=DECREASE old=2 new=1 delta=-1 gate=TJ gateLevel=5/6 cap=833 decision=PASS_DECREASE"));
        assertTrue(log, log.contains("TX AUDIT PENDING player=Sakura target=JRM_MND old=10 new=12 delta=2 decision=PENDING_GATE"));
        // A tick with no attribute changes logs no TX line.
        assertEquals("", tick(1).replaceAll("(?m)^(?!.*TX ).*\\n", ""));
    }

    @Test
    public void modeAuditLogsOnlyChangedSamplesAndAgainAfterRelogin() {
        EntityPlayerMP p = s.server.login("Naruto");
        String log = tick(10);
        // With no mode active, all six JRM base attributes are logged at their starting value of
        // 10.
        assertTrue(log, log.contains("R20.3a JRM BASE player=Naruto STR=10 DEX=10 CON=10 WIL=10 MND=10 SPI=10"));
        ExtendedPlayer.get(p).set("sageActive", 1);
        log = tick(10);
        // Sage mode gives a native multiplier of 1.5 with no potion bonus, so the mode-only
        // multiplier is 1.5 and STR previews as 10 × 1.5 = 15.
        assertTrue(log, log.contains("SNAPSHOT player=Naruto nativeTotalMultiplier=1.500000 potionBonus=0.000000 modeOnlyMultiplier=1.500000"));
        assertTrue(log, log.contains("JRM MODE PREVIEW player=Naruto modeOnlyMultiplier=1.500000 STR=10->15"));
        // Another ten ticks with nothing changed log no line for this player, so samples are
        // written only on change.
        assertFalse(log, tick(10).contains("player=Naruto"));
        s.server.logout(p);
        EntityPlayerMP again = s.server.login("Naruto");
        ExtendedPlayer.get(again).set("sageActive", 1);
        // After the relogin the same state is logged again, so the memory of the last sample does
        // not outlive the logout.
        assertTrue(tick(10).contains("SNAPSHOT player=Naruto nativeTotalMultiplier=1.500000"));
    }
}
