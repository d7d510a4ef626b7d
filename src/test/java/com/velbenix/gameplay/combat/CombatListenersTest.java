/*
 * Drives the combat normalizer, the scaler and the authority through real host attacks on a server
 * booted once. players() logs in players and ticks past the automatic bootstrap, which turns the
 * normalizer and authority on. The tests then hold items, fire jutsu or energy attacks, or deal
 * raw damage. Afterwards they read per-player counters back through the /cdcombataudit and
 * /cddamagescale chat output or through CDCombatNormalizer.status. Each test uses fresh player
 * names, so counters from earlier tests do not mix in.
 */
package com.velbenix.gameplay.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.entity.EntityEnergyAtt;
import cpw.mods.fml.common.Loader;
import example.Start;
import narutodestination.Mathioks.Final.EntityJutsu;
import narutodestination.Mathioks.Final.JutsuItem;
import narutodestination.Mathioks.Weapons.NarutoSword;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraft.util.IChatComponent;
import org.junit.BeforeClass;
import org.junit.Test;

/** The combat listeners driven by the host's attacks: players attacking, jutsu and energy attacks hitting. */
public class CombatListenersTest {
    static Start s;

    @BeforeClass public static void boot() throws Exception { s = Start.boot("server"); }

    /** Logs in players and ticks past the auto bootstrap, which turns the normalizer and authority on. */
    static EntityPlayerMP[] players(String... names) {
        EntityPlayerMP[] p = new EntityPlayerMP[names.length];
        for (int i = 0; i < p.length; i++) p[i] = s.server.login(names[i]);
        // 21 ticks carries the new players past the bootstrap, so every test starts with the
        // normalizer and authority on.
        s.input("tick 21");
        return p;
    }

    static ItemStack hold(EntityPlayerMP p, ItemStack stack) {
        // Writes straight into the selected hotbar slot, and null empties the hand. It returns the
        // stack so that callers can keep a reference to it.
        p.field_71071_by.field_70462_a[p.field_71071_by.currentItem] = stack;
        return stack;
    }

    /** Uses the held jutsu and lets its spawned attack entity hit the target. */
    static void jutsu(EntityPlayerMP p, Entity target) {
        ItemStack js = p.func_71045_bC();
        // Right-click use spawns the attack entity. It is taken as the last entry of the world's
        // loaded-entity list and made to hit the target.
        js.func_77973_b().func_77659_a(js, p.field_70170_p, p);
        ((EntityJutsu) p.field_70170_p.field_72996_f.get(p.field_70170_p.field_72996_f.size() - 1)).onImpact(target);
    }

    static String chat(EntityPlayerMP p, String command) {
        int seen = p.chat.size();
        s.server.getCommandManager().executeCommand(p, command);
        StringBuilder b = new StringBuilder();
        // Strips section-sign formatting codes so the chat text can be matched as plain text.
        for (IChatComponent c : p.chat.subList(seen, p.chat.size())) b.append(c.func_150260_c().replaceAll("\u00a7.", "")).append('\n');
        return b.toString();
    }

    /**
     * A bare living entity in the server world, used as a non-player victim. The assertions count
     * down from its 20 health.
     */
    static EntityLivingBase mob() { return new EntityLivingBase(s.server.world) {}; }

    @Test
    public void normalizerClassifiesEachOriginAndClaimsTheDestinationHit() {
        EntityPlayerMP[] p = players("Kakashi", "Obito");
        EntityPlayerMP a = p[0], v = p[1];
        hold(a, new ItemStack(new JutsuItem("chidori", "", 10, 4, 0.5, 0)));
        jutsu(a, v);
        hold(a, null); // a held Destination item would make any hit of a DESTINATION
        // With the Naruto C mod present, the energy attack counts as NarutoC. Removing it from the
        // loaded set makes the next, identical attack count as JRM. The mod is added back so later
        // tests see it loaded.
        new EntityEnergyAtt(s.server.world, a, 2).onImpact(v);
        Loader.LOADED.remove("jinryuunarutoc");
        new EntityEnergyAtt(s.server.world, a, 2).onImpact(v);
        Loader.LOADED.add("jinryuunarutoc");
        v.func_70097_a(new DamageSource("fall"), 1);
        // The second fall hit in the same tick is suppressed as a duplicate. Together with the
        // magic hit, this leaves five canonical attacks, one of each origin.
        v.func_70097_a(new DamageSource("fall"), 1);
        v.func_70097_a(new DamageSource("magic"), 1);
        String status = chat(v, "/cdcombataudit status");
        assertTrue(status, status.contains("Ataques canonicos: 5 | Destination=1 | NarutoC=1 | JRM=1 | Vanilla=1 | Other=1"));
        assertTrue(status, status.contains("Suprimidos: duplicates=1 | auxDestination=0"));
        assertTrue(status, status.contains("Authority preview: total=5 | Destination%=1 | NativeJRM=3 | ObserveOnly=1"));
        assertTrue(status, status.contains("Destination compare: match=1 | mismatch=0 | stale=0"));
        assertTrue(status, status.contains("Destination authority: claims=1 | fallbacks=0"));
    }

    @Test
    public void markersRepeatsAcrossTicksAndVictimsWithoutAuditFollowTheirRules() {
        EntityPlayerMP[] p = players("Gai", "Lee");
        EntityPlayerMP a = p[0], v = p[1];
        hold(a, new ItemStack(new JutsuItem("marker", "", 0, 1, 0.5, 0)));
        // A 0.001 hit from a player holding a Destination item counts as an auxiliary marker, not
        // as an attack.
        v.func_70097_a(DamageSource.func_76365_a(a), 0.001F); // Destination auxiliary marker
        v.func_70097_a(new DamageSource("fall"), 1);
        s.input("tick");
        v.func_70097_a(new DamageSource("fall"), 1); // same hit, next tick: not a duplicate
        CDCombatNormalizer.Status st = CDCombatNormalizer.status(v);
        assertEquals(1, st.auxiliary);
        assertEquals(0, st.duplicates);
        assertEquals(2, st.vanilla);
        assertEquals(2, st.total);
        // Once the audit is off, new hits are not counted, so the total stays at 2. Authority then
        // refuses to turn on without the audit.
        chat(v, "/cdcombataudit off");
        v.func_70097_a(new DamageSource("fall"), 1);
        assertEquals(2, CDCombatNormalizer.status(v).total);
        assertTrue(chat(v, "/cdcombataudit authority on").contains("Ative /cdcombataudit on primeiro."));
    }

    @Test
    public void scalingWritesPlayerHitsAtHighestAndOtherVictimsAtLowest() {
        EntityPlayerMP[] p = players("Zabuza", "Haku");
        EntityPlayerMP a = p[0], v = p[1];
        hold(a, new ItemStack(new NarutoSword(5, 0.5, 0, false)));
        a.func_71059_n(v); // Destination sword hit 5 + 0.5*Kenjutsu 1 = 5.5; with effective STR 5: 7.5
        EntityLivingBase m = mob();
        hold(a, null);
        a.func_71059_n(m); // taijutsu 2 + 0.5*Taijutsu 1 = 2.5; with effective STR 5: 4.5
        // The unarmed hit on the mob lands at the scaled 4.5, leaving 15.5 health.
        assertEquals(20 - 4.5F, m.func_110143_aJ(), 1e-4F);
        String scale = chat(a, "/cddamagescale");
        assertTrue(scale, scale.contains("Previews: total=2 | Nin=0 | Tai=1 | Ken=1 | dedupe=0"));
        assertTrue(scale, scale.contains("Formula: supported=2 | unsupported=0 | higher=2 | lower=0 | same=0"));
        // Both hits were scaled, but only the player victim gets a body claim.
        assertTrue(scale, scale.contains("Authority: AUTO ON | hurtApplied=2 | bodyClaims=1"));
        assertTrue(scale, scale.contains("Last: kind=TAIJUTSU | method=TAI_HANDLER_EFFECTIVE_STR | candidateRaw=4.5000 | x1.8000"));
        // body claim: 7.5 of 20 vanilla health is 112.5 of 300 body (carry 0.5)
        assertTrue(chat(v, "/cdcombataudit").contains("Destination compare: match=1"));
        // With authority off, the next hit lands at the unscaled 2.5, and the hurtApplied count
        // stays at 2.
        chat(a, "/cdcombataudit authority off");
        EntityLivingBase m2 = mob();
        a.func_71059_n(m2);
        assertEquals(20 - 2.5F, m2.func_110143_aJ(), 1e-4F);
        String off = chat(a, "/cddamagescale");
        assertTrue(off, off.contains("Authority: OFF | hurtApplied=2"));
    }

    @Test
    public void formulasCarryTheEventFactorAndSkipWhatTheyCannotRecompute() {
        EntityPlayerMP a = players("Itachi")[0];
        JutsuItem fire = new JutsuItem("fireball", "", 0, 4, 0.5, 0);
        hold(a, new ItemStack(fire));
        EntityLivingBase m = mob();
        // an event at twice the formula (9 of 4.5) keeps the factor: 2 * (4 + 0.5*WIL 5) = 13
        m.func_70097_a(new EntityDamageSourceIndirect("jutsu", new EntityJutsu(s.server.world, a, 9), a), 9);
        // The scaled 13 lands, leaving 7 of 20 health.
        assertEquals(7F, m.func_110143_aJ(), 1e-4F);
        EntityLivingBase m2 = mob();
        m2.func_70097_a(new EntityDamageSourceIndirect("jutsu", new EntityJutsu(s.server.world, a, 500), a), 500); // factor > 100
        hold(a, new ItemStack(new JutsuItem("genjutsu", "", 0, 4, 0, 0)));
        jutsu(a, mob()); // no Ninjutsu scaling: nothing to replace
        // This item overrides getDamage, so the scaler cannot recompute its damage and records a
        // custom-damage skip.
        hold(a, new ItemStack(new JutsuItem("custom", "", 0, 4, 0.5, 0) {
            @Override public double getDamage(narutodestination.Mathioks.ExtendedPlayer e, ItemStack st) { return 3; }
        }));
        jutsu(a, mob());
        assertTrue(chat(a, "/cddamagescale").contains("Last: kind=NINJUTSU | method=JUTSU_CUSTOM_GETDAMAGE_SKIP"));
        hold(a, new ItemStack(new NarutoSword(5, 0.5, 6, false)));
        EntityLivingBase m3 = mob();
        m3.func_70097_a(DamageSource.func_76365_a(a), 3); // sword held, not the sword handler's hit
        // The raw 3 lands unchanged, because this hit did not come through the sword handler.
        assertEquals(17F, m3.func_110143_aJ(), 1e-4F);
        EntityLivingBase m4 = mob();
        a.func_71059_n(m4); // 5 + 0.5*STR 5 = 7.5 capped at 6 * (1 + 0.1*level 1) = 6.6
        assertEquals(20 - 6.6F, m4.func_110143_aJ(), 1e-4F);
        String scale = chat(a, "/cddamagescale");
        // The jutsu events (two fireballs, genjutsu and the custom item) give Nin=4. The two hits
        // made while holding the sword give Ken=2.
        assertTrue(scale, scale.contains("Previews: total=6 | Nin=4 | Tai=0 | Ken=2"));
        assertTrue(scale, scale.contains("Formula: supported=2 | unsupported=4"));
    }
}
