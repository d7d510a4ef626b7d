/*
 * Pins the Rasengan rules through the CDContentItemsTest helpers and one shared target player. The
 * rules covered are training kept within 0 to 30, short or creative holds that add nothing, and
 * the reward on learning. They also cover a cooldown counted from a last-use tick both Rasengans
 * share, a chakra cost that refuses without taking anything, creative bypass, and the outfit tab's
 * icon fallback.
 */
package com.velbenix.content;

import static com.velbenix.content.CDContentItemsTest.holdAndRelease;
import static com.velbenix.content.CDContentItemsTest.holding;
import static com.velbenix.content.CDContentItemsTest.lastChat;
import static org.junit.Assert.*;

import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;
import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;
import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import example.Start;
import java.util.List;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentTranslation;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of training, cooldown, chakra and creative use. */
public class RasenganRulesTest {
    static EntityPlayerMP target;

    @BeforeClass public static void boot() throws Exception {
        // The helpers read CDContentItemsTest.start, so this class boots into that field.
        CDContentItemsTest.start = Start.boot("server");
        target = CDContentItemsTest.start.server.login("Target");
    }

    static void tick(int n) { CDContentItemsTest.start.input("tick " + n); }
    static String text(String key) { return new ChatComponentTranslation(key).func_150260_c(); }
    static int energy(EntityPlayerMP p) { return JRMCoreH.getInt(p, "jrmcEnrgy"); }

    /** A learned survival player holding the item, with the given JRM energy. */
    static EntityPlayerMP learned(net.minecraft.item.Item item, int energy) {
        EntityPlayerMP p = holding(item);
        RasenganKnowledge.markLearned(p);
        JRMCoreH.setInt(energy, p, "jrmcEnrgy");
        return p;
    }

    @Test public void trainingClampsAndShortOrCreativeHoldsAddNothing() {
        EntityPlayerMP p = holding(CDRasenganContent.bolaTreinoRasengan);
        // 39 ticks is one short of the 40 that add a point, so the hold is reported short and adds
        // nothing.
        holdAndRelease(p, 39);
        assertEquals(text("message.rasengan.training_short"), lastChat(p));
        assertEquals(0, RasenganKnowledge.getProgress(p));
        // addTraining returns the clamped total: 0 - 5 stays 0, and 0 + 45 stops at 30.
        assertEquals(0, RasenganKnowledge.addTraining(p, -5));
        assertEquals(30, RasenganKnowledge.addTraining(p, 45));
        // Reaching 30 through addTraining alone does not teach; learning comes from a ball
        // release.
        assertFalse(RasenganKnowledge.hasLearned(p));
        // 30 - 20 = 10 before the creative hold.
        RasenganKnowledge.addTraining(p, -20);
        p.field_71075_bZ.field_75098_d = true;
        holdAndRelease(p, 40);
        // A creative hold of 40 ticks leaves progress at 10 and only reports it.
        assertEquals(10, RasenganKnowledge.getProgress(p));
        assertTrue(lastChat(p), lastChat(p).contains("10/30"));
        ItemStack ball = p.field_71071_by.field_70462_a[0];
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("VelbeNixRasenganTrainingProgress", 45);
        ball.func_77982_d(tag);
        // A stack tag of 45 is shown clamped as 30/30.
        assertTrue(ball.func_82840_a(p, false).get(1).contains("30/30"));
    }

    @Test public void learningWithARasenganAlreadyCarriedGivesNoSecond() {
        EntityPlayerMP p = holding(CDRasenganContent.bolaTreinoRasengan);
        p.field_71071_by.field_70462_a[5] = new ItemStack(CDRasenganContent.rasengan);
        RasenganKnowledge.addTraining(p, 29);
        holdAndRelease(p, 40);
        assertTrue(RasenganKnowledge.hasLearned(p));
        // Because a Rasengan is already in slot 5, slot 1 stays empty and no second copy is given.
        assertNull(p.field_71071_by.field_70462_a[1]);
    }

    @Test public void learningWithAFullInventoryDropsTheRasenganAtThePlayer() {
        EntityPlayerMP p = holding(CDRasenganContent.bolaTreinoRasengan);
        // Slots 1 to 35 are filled with swords and slot 0 holds the ball, so the reward has no
        // slot to go to.
        for (int i = 1; i < 36; i++) p.field_71071_by.field_70462_a[i] = new ItemStack(Items.field_151040_l);
        RasenganKnowledge.addTraining(p, 29);
        holdAndRelease(p, 40);
        List<Entity> world = p.field_70170_p.field_72996_f;
        // The dropped reward is the newest entity in the world's field_72996_f list.
        ItemStack dropped = ((EntityItem) world.get(world.size() - 1)).func_92059_d();
        assertEquals(CDRasenganContent.rasengan, dropped.func_77973_b());
        assertTrue(dropped.func_77978_p().func_74767_n("RasenganUnlocked"));
    }

    @Test public void cooldownEdgesOnTotalWorldTimeSharedByBothRasengans() {
        EntityPlayerMP p = learned(CDRasenganContent.rasengan, 1000);
        tick(60);
        p.func_71059_n(target);
        long hit = RasenganKnowledge.getLastUseTick(p);
        // 59 ticks after the hit is one short of the 60-tick cooldown, so the hit is refused; one
        // more tick allows it, at hit + 60.
        tick(59);
        p.func_71059_n(target);
        assertEquals(text("message.rasengan.cooldown"), lastChat(p));
        tick(1);
        p.func_71059_n(target);
        assertEquals(hit + 60, RasenganKnowledge.getLastUseTick(p));
        // 1000 - 25 - 25 = 950, so the refused hit took no energy.
        assertEquals(950, energy(p));
        // The Eclipse reads the same tick on total world time.
        p.field_71071_by.field_70462_a[0] = new ItemStack(CDRasenganEclipseContent.rasenganEclipse);
        // The Eclipse counts 75 ticks from that same last-use tick: 74 refuse and 75 allow, so its
        // hit lands at hit + 60 + 75 = hit + 135 and costs 35, leaving 950 - 35 = 915.
        tick(74);
        p.func_71059_n(target);
        assertEquals(text("message.rasengan_eclipse.cooldown"), lastChat(p));
        tick(1);
        p.func_71059_n(target);
        assertEquals(hit + 135, RasenganKnowledge.getLastUseTick(p));
        assertEquals(915, energy(p));
    }

    /** Tried as a new user would: 30 energy, one hit (5 left), cooldown waited out, second hit refused taking nothing. */
    @Test public void tooLittleChakraRefusesAndTakesNothing() {
        EntityPlayerMP p = learned(CDRasenganContent.rasengan, 30);
        tick(60);
        p.func_71059_n(target);
        // 30 - 25 leaves 5, below the 25 a hit costs.
        assertEquals(5, energy(p));
        long hit = RasenganKnowledge.getLastUseTick(p);
        tick(60);
        p.func_71059_n(target);
        assertEquals(text("message.rasengan.no_chakra"), lastChat(p));
        assertEquals(5, energy(p));
        // The refused hit leaves the last-use tick unchanged, so no new cooldown starts.
        assertEquals(hit, RasenganKnowledge.getLastUseTick(p));
        // 34 is one short of the Eclipse's 35; a player who never landed a hit keeps last-use tick
        // 0.
        p = learned(CDRasenganEclipseContent.rasenganEclipse, 34);
        p.func_71059_n(target);
        assertEquals(text("message.rasengan_eclipse.no_chakra"), lastChat(p));
        assertEquals(34, energy(p));
        assertEquals(0, RasenganKnowledge.getLastUseTick(p));
    }

    @Test public void unlearnedSurvivalIsRefusedWhileCreativeBypassesEverything() {
        tick(75);
        EntityPlayerMP p = holding(CDRasenganContent.rasengan);
        JRMCoreH.setInt(0, p, "jrmcEnrgy");
        p.useHeldItem();
        // Unlearned in survival, the use does not start and the hit is refused without knockback.
        assertFalse(p.func_71039_bw());
        target.motionY = 0;
        p.func_71059_n(target);
        assertEquals(text("message.rasengan.not_learned"), lastChat(p));
        assertEquals(0, target.motionY, 0);
        // With field_75098_d set to true, both items start and hit without any chat, energy cost
        // or last-use tick.
        p.field_71075_bZ.field_75098_d = true;
        p.useHeldItem();
        assertTrue(p.func_71039_bw());
        for (ItemStack held : new ItemStack[] {p.field_71071_by.field_70462_a[0], new ItemStack(CDRasenganEclipseContent.rasenganEclipse)}) {
            p.field_71071_by.field_70462_a[0] = held;
            int said = p.chat.size();
            p.func_71059_n(target);
            p.func_71059_n(target);
            // Two hits each, with no cooldown message between them.
            assertEquals(said, p.chat.size());
        }
        assertEquals(0, energy(p));
        assertEquals(0, RasenganKnowledge.getLastUseTick(p));
        // Four tooltip lines in creative, where a learned survival player sees three.
        assertEquals(4, p.field_71071_by.field_70462_a[0].func_82840_a(p, false).size());
    }

    @Test public void outfitTabFallsBackToOnixThenLeather() {
        ItemArmor manto = CDMantoEclipse.mantoNinjaEclipse, onix = CDTrajeOnix.trajeShinobiOnix;
        // With the cloak field null the ROUPAS icon falls back to the Onix outfit, and with both
        // null to Items.field_151027_R.
        CDMantoEclipse.mantoNinjaEclipse = null;
        assertEquals(onix, CDCreativeTabs.ROUPAS.func_78016_d());
        CDTrajeOnix.trajeShinobiOnix = null;
        assertEquals(Items.field_151027_R, CDCreativeTabs.ROUPAS.func_78016_d());
        // Both fields are put back for the other tests that share the static content.
        CDMantoEclipse.mantoNinjaEclipse = manto;
        CDTrajeOnix.trajeShinobiOnix = onix;
    }
}
