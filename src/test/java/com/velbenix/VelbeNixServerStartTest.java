/*
 * Boots the mod on the server side and checks that the command manager holds exactly these
 * thirteen command names. Both sides are compared as sets, so order does not matter but any extra
 * or missing command fails.
 */
package com.velbenix;

import static org.junit.Assert.assertEquals;

import example.Start;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Test;

public class VelbeNixServerStartTest {
    @Test
    public void serverStartRegistersTheThirteenCommands() throws Exception {
        Start start = Start.boot("server");
        assertEquals(new TreeSet<String>(Arrays.asList("cdstats", "cdjutsuaudit", "cdresourcebridge", "cddamageaudit",
                "cdhealthbridge", "cdcombataudit", "cddamagescale", "cdprogressionaudit", "cdprogressionpreview",
                "cdprogressiontxaudit", "cdprogressionauthority", "cdnarutocstate", "cdhealaudit")),
                start.server.getCommandManager().getCommands().keySet());
    }
}
