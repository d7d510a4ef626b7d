package com.velbenix.gameplay.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.Stdout;
import com.velbenix.gameplay.combat.CDCombatNormalizer;
import example.Start;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.IChatComponent;
import org.junit.Test;

/** The velbenix_nc state message and client report, both sides in this one process as in single player. */
public class NarutoCJutsuCompatTest {
    static String tick(Start s, int n) {
        return Stdout.of(() -> s.input("tick " + n));
    }

    @Test
    public void stateReachesPowerType2ClientsEvery10TicksAndTheReportFeedsTheNormalizer() throws Exception {
        Start s = Start.boot("client"); // single player: the client and its integrated server
        EntityPlayerMP p = s.player, v = s.server.login("Hinata");
        JRMCoreH.setByte(1, v, "jrmcPwrtyp");
        JRMCoreH.setByte(1, p, "jrmcPwrtyp");
        tick(s, 21); // the auto bootstrap turns the combat audit on
        JRMCoreH.curEnergy = -1;
        assertEquals("", tick(s, 9).replaceAll("(?m)^(?!.*NC CLIENT).*\\n", "")); // tick 30: power type 1 gets nothing
        assertEquals(-1, JRMCoreH.curEnergy);
        JRMCoreH.setByte(2, p, "jrmcPwrtyp");
        JRMCoreH.jutsu = 3;
        JRMCoreH.hsp = "AB";
        assertEquals("", tick(s, 9).replaceAll("(?m)^(?!.*NC CLIENT).*\\n", "")); // not a multiple of 10
        String log = tick(s, 1);
        assertTrue(log, log.contains("NC CLIENT STATE player=Player energy=-1/0->300/300 release=0->50 pwr=2->2 jutsumode=0 jutsu=3 hsp=AB"));
        assertEquals(300, JRMCoreH.curEnergy);
        int seen = p.chat.size();
        s.input("/cdnarutocstate");
        StringBuilder chat = new StringBuilder();
        for (IChatComponent c : p.chat.subList(seen, p.chat.size())) chat.append(c.func_150260_c().replaceAll("\u00a7.", "")).append('\n');
        assertTrue(chat.toString(), chat.indexOf("CLIENT Chakra: 300/300\nCLIENT Release: 50 | PowerType: 2\njutsumode=0 jutsu=3 seals=AB") >= 0);
        p.func_71059_n(v); // a bare-hand hit while the client reports an active hand technique
        CDCombatNormalizer.Status st = CDCombatNormalizer.status(v);
        assertEquals(1, st.narutoC);
        assertEquals(1, st.ncHandCorrelated);
        JRMCoreH.jutsu = 0;
        JRMCoreH.hsp = "";
        assertTrue(tick(s, 10).contains("NC CLIENT STATE player=Player energy=300/300->300/300 release=50->50 pwr=2->2 jutsumode=0 jutsu=0 hsp=-"));
        assertEquals("", tick(s, 10).replaceAll("(?m)^(?!.*NC CLIENT).*\\n", "")); // nothing changed, nothing active: no report
    }
}
