package com.velbenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import example.Start;
import java.util.Arrays;
import java.util.TreeSet;
import net.minecraft.util.IChatComponent;
import org.junit.Test;

public class VelbeNixServerStartTest {
    @Test
    public void serverStartRegistersCommandsAndCdstatsAnswers() throws Exception {
        Start start = Start.boot("server");
        assertEquals(new TreeSet<String>(Arrays.asList("cdstats", "cdjutsuaudit", "cdresourcebridge", "cddamageaudit",
                "cdhealthbridge", "cdcombataudit", "cddamagescale", "cdprogressionaudit", "cdprogressionpreview",
                "cdprogressiontxaudit", "cdprogressionauthority", "cdnarutocstate", "cdhealaudit")),
                start.server.getCommandManager().getCommands().keySet());

        start.input("/cdstats");
        StringBuilder chat = new StringBuilder();
        for (IChatComponent c : start.player.chat) chat.append(c.func_150260_c()).append('\n');
        assertTrue(chat.toString(), chat.indexOf("=== VelbeNix R19.1 Gameplay Audit [READ-ONLY] ===") >= 0);
        assertTrue(chat.toString(), chat.indexOf("Player: \u00a7fPlayer") >= 0);
        assertTrue(chat.toString(), chat.indexOf("-- Percent comparison --") >= 0);
    }
}
