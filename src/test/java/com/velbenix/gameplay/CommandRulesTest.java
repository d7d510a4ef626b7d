package com.velbenix.gameplay;

import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;
import example.Start;
import narutodestination.Mathioks.Config.LearnerConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.IChatComponent;
import net.minecraft.nbt.NBTTagCompound;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the command outputs rest on: percent and drift, the preview's caps and statuses, the jutsu scanner's filter. */
public class CommandRulesTest {
    static Start start;
    static EntityPlayerMP p;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("server"); p = start.player; }

    @Before public void reset() {
        p.getEntityData().func_74782_a("PlayerPersisted", new NBTTagCompound());
        p.registerExtendedProperties(ExtendedPlayer.NAME, new ExtendedPlayer(p));
        p.func_70606_j(20.0F);
    }

    static String run(String line) {
        int seen = p.chat.size();
        start.server.getCommandManager().executeCommand(p, line);
        StringBuilder out = new StringBuilder();
        for (IChatComponent c : p.chat.subList(seen, p.chat.size())) out.append(c.func_150260_c().replaceAll("\u00a7.", "")).append('\n');
        return out.toString();
    }

    static void has(String out, String... lines) { for (String l : lines) assertTrue(out, out.contains(l + "\n")); }

    @Test public void percentIsUnclampedZeroForNoMaxAndDriftIsJrmMinusDestination() {
        JRMCoreH.setInt(75, p, "jrmcBdy");
        JRMCoreH.setInt(450, p, "jrmcEnrgy");
        ExtendedPlayer e = ExtendedPlayer.get(p);
        e.set("currentChakra", 30);
        e.set("maxChakra", 60);
        e.set("currentStamina", 25);
        e.set("maxSenChakra", 0);
        p.func_70606_j(12.5F);
        has(run("/cdstats"), "Body/HP: 75 / 300 (25.0%)", "Chakra/Energy: 450 / 300 (150.0%)", "Combat HP: 12.5 / 20 (62.5%)",
                "SenChakra: 0 / 0 (0.0%)", "HP: JRM 25.0% | DEST 62.5% | drift -37.5 pp", "Chakra: JRM 150.0% | DEST 50.0% | drift +100.0 pp",
                "Stamina: JRM 100.0% | DEST 25.0% | drift +75.0 pp");
    }

    @Test public void previewCapsFollowGateLevelsAndGiveEachStatus() {
        JRMCoreH.setString("TJ5,NJ4,MN5", p, JRMCoreH.SKILLS_KEY);
        JRMCoreH.setInt(900, p, "jrmcAtrWil");
        JRMCoreH.setInt(10500, p, "jrmcAtrCon");
        JRMCoreH.setInt(1000, p, "jrmcAtrDex");
        has(run("/cdprogressionpreview"),
                "JRM_STR: atual=10 | TJ 6/6 | cap=1,000 | prox=1,000 | OK",
                "DEST_TAIJUTSU: atual=1 | TJ 6/6 | cap=NATIVE | prox=NATIVE | UNLOCK_NATIVE",
                "JRM_WIL: atual=900 | NJ 5/6 | cap=833 | prox=1,000 | OVERCAP",
                "DEST_NINJUTSU: atual=1 | NJ 5/6 | cap=833 | prox=NATIVE | OK",
                "JRM_CON: atual=10,500 | MN 6/6 | cap=11,000 | prox=11,000 | OK",
                "JRM_DEX: atual=1,000 | MN 6/6 | cap=1,000 | prox=1,000 | AT_CAP",
                "JRM_SPI: atual=10 | CC 0/6 | cap=0 | prox=166 | OVERCAP_NO_GATE",
                "Resumo: overcap=2 atCap=1 nativeUnlocked=3");
        JRMCoreConfig.tmx = 0;
        try {
            has(run("/cdprogressionpreview"), "Erro: JRMCoreConfig.tmx invalido: 0");
        } finally {
            JRMCoreConfig.tmx = 1000;
        }
    }

    @Test public void scannerFilterMatchesLearnerDescriptionOrRegistryNameIgnoringCase() {
        LearnerConfig.COSTS.put("FireStyleLearner:Flame Dragon", 25);
        LearnerConfig.DISABLED.add("SharinganLearner:Sharingan 1 Tomoe");
        LearnerConfig.LEARNERS.add("NoSuchLearner");
        ExtendedPlayer.get(p).set("ninjutsu", 10);
        has(run("/cdjutsuaudit FIRE"), "Learners=3 Steps=6 Jutsus=4 Modes=2", "Enabled=5 Disabled=1 Requirements=4 VirtualizableJutsus=4",
                "Filtro: FIRE -> 3 passos", "FireStyleLearner#1 JUTSU Phoenix Sage Fire | 10 JP | req=OK | NarutoDestination:phoenixSageFire",
                "FireStyleLearner#2 JUTSU Flame Dragon | 25 JP | req=NO | NarutoDestination:flameDragon");
        has(run("/cdjutsuaudit Sharingan  1"), "Filtro: Sharingan 1 -> 1 passos", "SharinganLearner#0 MODE Sharingan 1 Tomoe | 5 JP | DISABLED");
        has(run("/cdjutsuaudit narutodestination:sharingan"), "Filtro: narutodestination:sharingan -> 1 passos");
        has(run("/cdjutsuaudit zzz"), "Filtro: zzz -> 0 passos");
        String all = run("/cdjutsuaudit ALL");
        has(all, "Filtro: ALL -> 6 passos");
        assertTrue(all, all.indexOf("FireStyleLearner#2") < all.indexOf("SharinganLearner#0"));
    }
}
