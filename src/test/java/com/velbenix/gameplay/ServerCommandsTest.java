package com.velbenix.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.Stdout;
import example.Start;
import java.util.ArrayList;
import java.util.List;
import narutodestination.Mathioks.Config.LearnerConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.IChatComponent;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each of the 13 commands typed by the player at the started server, plus the console's refusals,
 *  then the rules their outputs rest on. */
public class ServerCommandsTest {
    static Start start;
    static EntityPlayerMP p;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("server"); p = start.player; }

    /** Fresh JRM and Destination data, full vanilla health, every toggle off. */
    @Before public void reset() {
        p.getEntityData().func_74782_a("PlayerPersisted", new NBTTagCompound());
        p.registerExtendedProperties(ExtendedPlayer.NAME, new ExtendedPlayer(p));
        p.func_70606_j(20.0F);
        for (String c : "resourcebridge healthbridge combataudit damageaudit healaudit progressiontxaudit progressionauthority".split(" "))
            run("/cd" + c + " off");
    }

    /** Chat lines the command sent to the player, without formatting codes. */
    static String run(String line) {
        int seen = p.chat.size();
        start.server.getCommandManager().executeCommand(p, line);
        StringBuilder out = new StringBuilder();
        for (IChatComponent c : p.chat.subList(seen, p.chat.size())) out.append(c.func_150260_c().replaceAll("\u00a7.", "")).append('\n');
        return out.toString();
    }

    static void has(String out, String... lines) { for (String l : lines) assertTrue(out, out.contains(l + "\n")); }

    @Test public void cdstats() {
        JRMCoreH.setInt(150, p, "jrmcEnrgy");
        has(run("/cdstats ignored"), "=== VelbeNix R19.1 Gameplay Audit [READ-ONLY] ===", "Player: Player",
                "Body/HP: 300 / 300 (100.0%)", "Chakra/Energy: 150 / 300 (50.0%)", "race=0 class=0 powerType=2 release=50",
                "Health stat/cap: 20 / 100", "Level=1 Rank=Academy Student JP=10 SP=10", "Chakra: JRM 50.0% | DEST 100.0% | drift -50.0 pp");
    }

    @Test public void cdjutsuaudit() {
        has(run("/cdjutsuaudit"), "Learners=2 Steps=6 Jutsus=4 Modes=2", "Enabled=6 Disabled=0 Requirements=4 VirtualizableJutsus=4",
                "Catalogo completo foi escrito no latest.log.");
        has(run("/cdjutsuaudit Sharingan"), "Filtro: Sharingan -> 3 passos", "SharinganLearner#0 MODE Sharingan 1 Tomoe | 5 JP",
                "SharinganLearner#2 JUTSU Sharingan Genjutsu | 10 JP | req=NO | NarutoDestination:sharinganGenjutsu");
    }

    /** The "tried as a new user would" scenario. */
    @Test public void newUserResourceBridgeThenCombatAuthority() {
        JRMCoreH.setInt(150, p, "jrmcEnrgy");
        JRMCoreH.setInt(50, p, "jrmcStamina");
        run("/cdresourcebridge on");
        has(run("/cdresourcebridge status"), "Estado: ON", "Chakra: JRM 150/300 (50.0%) | DEST 50/100 (50.0%)",
                "Stamina: JRM 50/200 (25.0%) | DEST 25/100 (25.0%)");
        has(run("/cdcombataudit authority on"), "[VelbeNix] Ative /cdcombataudit on primeiro.");
        has(run("/cdcombataudit on"), "[VelbeNix] R19.12 Combat Normalizer Audit: ON");
        has(run("/cdcombataudit authority on"), "[VelbeNix] Ative /cdhealthbridge on primeiro.");
        run("/cdhealthbridge on");
        has(run("/cdcombataudit authority on"), "[VelbeNix] R19.12 Destination Authority: ON [WRITE-CAPABLE]");
        has(run("/cdcombataudit authority"), "Combat audit: ON", "Health Bridge: ON", "Destination Authority: ON [WRITE-CAPABLE]");
    }

    @Test public void cdresourcebridge() {
        has(run("/cdresourcebridge enable"), "[VelbeNix] R19.3 bridge ATIVA.", "Estado: ON");
        has(run("/cdresourcebridge DISABLE"), "[VelbeNix] R19.3 bridge DESLIGADA.");
        has(run("/cdresourcebridge"), "Estado: OFF", "Chakra: JRM 300/300 (100.0%) | DEST 100/100 (100.0%)");
        has(run("/cdresourcebridge x"), "Uso: /cdresourcebridge <status|on|off>");
    }

    @Test public void cddamageaudit() {
        has(run("/cddamageaudit ON"), "[VelbeNix] R19.4 Damage Audit: ON", "READ-ONLY: nenhum dano sera alterado.");
        has(run("/cddamageaudit"), "=== VelbeNix R19.4 Damage Audit ===", "Estado: ON");
        has(run("/cddamageaudit off"), "[VelbeNix] R19.4 Damage Audit: OFF");
        has(run("/cddamageaudit enable"), "Uso: /cddamageaudit <on|off|status>");
    }

    @Test public void cdhealthbridge() {
        JRMCoreH.setInt(150, p, "jrmcBdy");
        p.func_70606_j(12.5F);
        has(run("/cdhealthbridge"), "Estado: OFF", "JRM Body: 150/300", "Legacy/Destination combat HP: 12.5/20.0");
        has(run("/cdhealthbridge enable"), "[VelbeNix] R19.5 Health Bridge: ON", "Estado: ON");
        has(run("/cdhealthbridge off"), "[VelbeNix] R19.5 Health Bridge: OFF");
        has(run("/cdhealthbridge x"), "Uso: /cdhealthbridge <status|on|off>");
    }

    @Test public void cdcombataudit() {
        has(run("/cdcombataudit"), "Combat audit: OFF", "Ataques canonicos: 0 | Destination=0 | NarutoC=0 | JRM=0 | Vanilla=0 | Other=0");
        run("/cdcombataudit on");
        has(run("/cdcombataudit authority off"), "[VelbeNix] R19.12 Destination Authority: OFF");
        has(run("/cdcombataudit off"), "[VelbeNix] R19.12 Combat Normalizer Audit: OFF", "Destination Authority tambem foi desligada.");
        String usage = "Uso: /cdcombataudit <on|off|status|authority <on|off|status>>";
        has(run("/cdcombataudit authority x"), usage);
        has(run("/cdcombataudit x"), usage);
    }

    @Test public void cddamagescale() {
        JRMCoreH.setInt(40, p, "jrmcAtrStr");
        JRMCoreH.setInt(20, p, "jrmcAtrWil");
        ExtendedPlayer.get(p).set("ninjutsu", 7);
        has(run("/cddamagescale anything"), "STR: raw=40 | effective=20 | JRM physical stat=20",
                "WIL: raw=20 | effective=10 | JRM nin stat=20 | raw-WIL stat=40", "Destination: Ninjutsu=7 | Taijutsu=1 | Kenjutsu=1",
                "Authority: OFF | hurtApplied=0 | bodyClaims=0", "Last: kind= | method= | candidateRaw=N/A | xN/A");
    }

    @Test public void cdprogressionaudit() {
        JRMCoreH.setString("TJ5,NJ2", p, JRMCoreH.SKILLS_KEY);
        JRMCoreH.setInt(40, p, "jrmcAtrStr");
        ExtendedPlayer.get(p).set("sharinganActive", 2);
        String out = run("/cdprogressionaudit");
        has(out, "JRM: STR=40 DEX=10 CON=10 WIL=10 MND=10 SPI=10", "Taijutsu [TJ]: 6/6 | stored=5 | atMax=true",
                "Ninjutsu [NJ]: 3/6 | stored=2 | atMax=false", "IryoNinjutsu [MN]: 0/6 | stored=-1 | atMax=false", "Modo: getSharinganActive=2");
        assertTrue(out, !out.contains("FULL:"));
        has(run("/cdprogressionaudit FULL"), "FULL: 30 campos *Multiplier do ModeConfigHandler foram enviados ao latest.log.");
    }

    @Test public void cdprogressionpreview() {
        has(run("/cdprogressionpreview"), "Attribute Maximum configurado no JRM: 1,000", "JRM_STR: atual=10 | TJ 0/6 | cap=0 | prox=166 | OVERCAP_NO_GATE",
                "Resumo: overcap=9 atCap=0 nativeUnlocked=0");
    }

    @Test public void cdprogressiontxaudit() {
        has(run("/cdprogressiontxaudit on"), "[VelbeNix] R20.2c Transaction Audit ON [READ-ONLY].");
        has(run("/cdprogressiontxaudit status"), "Audit: ON [READ-ONLY]");
        has(run("/cdprogressiontxaudit snapshot"), "[VelbeNix] Snapshot enviado ao latest.log.");
        has(run("/cdprogressiontxaudit off"), "[VelbeNix] R20.2c Transaction Audit OFF.");
        has(run("/cdprogressiontxaudit x"), "Audit: OFF [READ-ONLY]");
    }

    @Test public void cdprogressionauthority() {
        has(run("/cdprogressionauthority on"), "[VelbeNix] R20.2d5 Progression Authority ON.");
        has(run("/cdprogressionauthority"), "Authority: ON | default=OFF");
        has(run("/cdprogressionauthority off"), "[VelbeNix] R20.2d5 Progression Authority OFF.");
        has(run("/cdprogressionauthority x"), "Authority: OFF | default=OFF");
    }

    @Test public void cdnarutocstate() {
        JRMCoreH.setInt(120, p, "jrmcEnrgy");
        has(run("/cdnarutocstate x"), "SERVER Chakra: 120/300", "SERVER Release: 50 | PowerType: 2", "Resource Bridge: OFF",
                "CLIENT: aguardando primeiro sync (max. ~0.5s).");
    }

    @Test public void cdhealaudit() {
        JRMCoreH.setInt(200, p, "jrmcBdy");
        has(run("/cdhealaudit"), "Estado: OFF", "JRM Body: 200/300", "Legacy/Destination HP: 20.0/20.0");
        has(run("/cdhealaudit enable"), "[VelbeNix] R19.8 Heal Audit: ON", "Estado: ON");
        has(run("/cdhealaudit disable"), "[VelbeNix] R19.8 Heal Audit: OFF");
        has(run("/cdhealaudit x"), "Uso: /cdhealaudit <status|on|off>");
    }

    @Test public void consoleGetsEachRefusal() {
        List<String> names = new ArrayList<String>(start.server.getCommandManager().getCommands().keySet());
        String out = Stdout.of(() -> {
            for (String n : names) start.server.getCommandManager().executeCommand(start.server, "/" + n + " on");
        }).replaceAll("\u00a7.", "").replace("\r", "");
        String pl = " deve ser executado por um jogador.";
        has("\n" + out, "[VelbeNix] /cdstats" + pl, "[VelbeNix] /cdjutsuaudit" + pl, "[VelbeNix] O comando" + pl, "[VelbeNix] /cddamageaudit" + pl,
                "[VelbeNix] /cdhealthbridge" + pl, "[VelbeNix] /cdcombataudit" + pl, "[VelbeNix] /cddamagescale" + pl,
                "[VelbeNix] Execute /cdprogressionaudit dentro do jogo.", "[VelbeNix] Execute /cdprogressionpreview dentro do jogo.",
                "[VelbeNix] Execute /cdnarutocstate como jogador.", "[VelbeNix] Execute /cdhealaudit como jogador.");
        assertEquals(out, 2, out.split("\\[VelbeNix\\] Execute dentro do jogo\\.\n", -1).length - 1);
        assertEquals(out, 13, out.split("\n").length);
    }

    // The rules the command outputs rest on: percent and drift, the preview's caps and statuses, the jutsu scanner's filter.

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
        try {
            has(run("/cdjutsuaudit FIRE"), "Learners=3 Steps=6 Jutsus=4 Modes=2", "Enabled=5 Disabled=1 Requirements=4 VirtualizableJutsus=4",
                    "Filtro: FIRE -> 3 passos", "FireStyleLearner#1 JUTSU Phoenix Sage Fire | 10 JP | req=OK | NarutoDestination:phoenixSageFire",
                    "FireStyleLearner#2 JUTSU Flame Dragon | 25 JP | req=NO | NarutoDestination:flameDragon");
            has(run("/cdjutsuaudit Sharingan  1"), "Filtro: Sharingan 1 -> 1 passos", "SharinganLearner#0 MODE Sharingan 1 Tomoe | 5 JP | DISABLED");
            has(run("/cdjutsuaudit narutodestination:sharingan"), "Filtro: narutodestination:sharingan -> 1 passos");
            has(run("/cdjutsuaudit zzz"), "Filtro: zzz -> 0 passos");
            String all = run("/cdjutsuaudit ALL");
            has(all, "Filtro: ALL -> 6 passos");
            assertTrue(all, all.indexOf("FireStyleLearner#2") < all.indexOf("SharinganLearner#0"));
        } finally {
            LearnerConfig.COSTS.clear();
            LearnerConfig.DISABLED.clear();
            LearnerConfig.LEARNERS.remove("NoSuchLearner");
        }
    }
}
