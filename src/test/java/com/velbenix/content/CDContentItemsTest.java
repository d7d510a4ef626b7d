/*
 * Boots the server once and, per item, logs in a fresh player holding it, drives use, ticks and
 * hits, then checks training progress, saved data, chat, tooltip lines, JRM energy and knockback.
 * The static start field and the helpers holding, lastChat and holdAndRelease are reused by
 * RasenganRulesTest, which replaces start with its own boot.
 */
package com.velbenix.content;

import static org.junit.Assert.*;

import JinRyuu.JRMCore.JRMCoreH;
import com.velbenix.content.eclipse.CDEclipseBladeContent;
import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;
import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;
import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import example.Start;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test per item job, driven through the started mod and the stand-in host's player. */
public class CDContentItemsTest {
    static Start start;
    /**
     * Counts logins so each player gets a new name, P0, P1 and so on; targets take the current
     * count.
     */
    static int players;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("server"); }

    static EntityPlayerMP holding(Item item) {
        EntityPlayerMP p = start.server.login("P" + players++);
        p.field_71071_by.field_70462_a[0] = new ItemStack(item);
        return p;
    }

    /**
     * Plain text of the newest chat line; throws an index error if the player has no chat yet.
     */
    static String lastChat(EntityPlayerMP p) { return p.chat.get(p.chat.size() - 1).func_150260_c(); }

    /** Right click, hold for `ticks` server ticks, release. */
    static void holdAndRelease(EntityPlayerMP p, int ticks) {
        p.useHeldItem();
        // Stops a refused use from passing silently; func_71034_by after the ticks is the release.
        assertTrue(p.func_71039_bw());
        start.input("tick " + ticks);
        p.func_71034_by();
    }

    @Test public void tabsAndItemsAreRegisteredWithTheirNamesAndTabs() {
        // Each tab's icon: ROUPAS shows the Eclipse cloak, while ARMAS and ITENS show vanilla
        // items.
        assertEquals(CDMantoEclipse.mantoNinjaEclipse, CDCreativeTabs.ROUPAS.func_78016_d());
        assertEquals(Items.field_151040_l, CDCreativeTabs.ARMAS.func_78016_d());
        assertEquals(Items.field_151126_ay, CDCreativeTabs.ITENS.func_78016_d());
        Object[][] items = {{CDMantoEclipse.mantoNinjaEclipse, "manto_ninja_eclipse", CDCreativeTabs.ROUPAS},
                {CDTrajeOnix.trajeShinobiOnix, "traje_shinobi_onix", CDCreativeTabs.ROUPAS},
                {CDRasenganContent.bolaTreinoRasengan, "bola_treino_rasengan", CDCreativeTabs.ITENS},
                {CDRasenganContent.rasengan, "rasengan", CDCreativeTabs.ARMAS},
                {CDRasenganEclipseContent.rasenganEclipse, "rasengan_eclipse", CDCreativeTabs.ARMAS},
                {CDEclipseBladeContent.laminaEclipse, "lamina_eclipse", CDCreativeTabs.ARMAS}};
        for (Object[] e : items) {
            Item item = (Item) e[0];
            assertEquals("velbenix:" + e[1], Item.field_150901_e.func_148750_c(item));
            assertEquals(e[2], item.func_77640_w());
            // A display name equal to the raw item.<name>.name key would mean no translation was
            // found.
            assertNotEquals("item." + e[1] + ".name", new ItemStack(item).func_82833_r());
        }
    }

    @Test public void outfitsHaveAnExistingArmourTexture() {
        for (ItemArmor armor : Arrays.asList(CDMantoEclipse.mantoNinjaEclipse, CDTrajeOnix.trajeShinobiOnix)) {
            String texture = armor.getArmorTexture(new ItemStack(armor), null, 1, null);
            // A texture such as velbenix:textures/x.png is looked up as
            // /assets/velbenix/textures/x.png on the class path.
            assertNotNull(texture, getClass().getResource("/assets/" + texture.replace(":", "/")));
        }
    }

    @Test public void trainingBallHeldLongEnoughAddsProgressShownOnTheStack() {
        EntityPlayerMP p = holding(CDRasenganContent.bolaTreinoRasengan);
        // 40 held ticks add one point: progress goes from 0 to 1, is saved under
        // PlayerPersisted/VelbeNixRasengan/TrainingProgress and is reported as 1/30 in chat.
        holdAndRelease(p, 40);
        assertEquals(1, RasenganKnowledge.getProgress(p));
        assertEquals(1, p.getEntityData().func_74775_l("PlayerPersisted").func_74775_l("VelbeNixRasengan").func_74762_e("TrainingProgress"));
        assertTrue(lastChat(p), lastChat(p).contains("1/30"));
        // The tooltip shows the new value only after one more tick.
        start.input("tick");
        assertTrue(p.field_71071_by.field_70462_a[0].func_82840_a(p, false).get(1).contains("1/30"));
    }

    @Test public void trainingBallAtThirtyTeachesAndGivesTheRasengan() {
        EntityPlayerMP p = holding(CDRasenganContent.bolaTreinoRasengan);
        // 29 plus the one point from this hold reaches 30, which teaches the Rasengan on release.
        RasenganKnowledge.addTraining(p, 29);
        holdAndRelease(p, 40);
        assertTrue(RasenganKnowledge.hasLearned(p));
        assertEquals(new net.minecraft.util.ChatComponentTranslation("message.rasengan.learned").func_150260_c(), lastChat(p));
        // The granted Rasengan lands in slot 1, next to the ball, tagged RasenganUnlocked.
        ItemStack given = p.field_71071_by.field_70462_a[1];
        assertEquals(CDRasenganContent.rasengan, given.func_77973_b());
        assertTrue(given.func_77978_p().func_74767_n("RasenganUnlocked"));
        // Once learned, the ball refuses to start a hold and says so in chat.
        p.useHeldItem();
        assertFalse(p.func_71039_bw());
        assertTrue(lastChat(p), lastChat(p).contains("já aprendeu"));
    }

    @Test public void rasenganHitCostsChakraKnocksBackAndTicksUnlocked() {
        EntityPlayerMP p = holding(CDRasenganContent.rasengan), target = start.server.login("Target" + players);
        ItemStack stack = p.field_71071_by.field_70462_a[0];
        assertTrue(stack.func_82840_a(p, false).get(3).contains("Bloqueado"));
        RasenganKnowledge.markLearned(p);
        start.input("tick 60");
        assertEquals(3, stack.func_82840_a(p, false).size());
        JRMCoreH.setInt(100, p, "jrmcEnrgy");
        p.useHeldItem();
        assertTrue(p.func_71039_bw());
        p.func_71034_by();
        p.func_71059_n(target);
        // A hit costs 25 energy (100 to 75), lifts the target's motionY to 0.42 and records the
        // current world time as the last use.
        assertEquals(75, JRMCoreH.getInt(p, "jrmcEnrgy"));
        assertEquals(0.42, target.motionY, 1e-6);
        assertEquals(start.server.world.func_82737_E(), RasenganKnowledge.getLastUseTick(p));
    }

    @Test public void rasenganEclipseHitCostsChakraThroughTheBridge() {
        EntityPlayerMP p = holding(CDRasenganEclipseContent.rasenganEclipse), target = start.server.login("Target" + players);
        ItemStack stack = p.field_71071_by.field_70462_a[0];
        p.useHeldItem();
        assertTrue(lastChat(p), lastChat(p).contains("Rasengan Eclipse"));
        // While unlearned, the Eclipse tooltip has five lines; once learned it has four.
        assertEquals(5, stack.func_82840_a(p, false).size());
        RasenganKnowledge.markLearned(p);
        assertEquals(4, stack.func_82840_a(p, false).size());
        start.input("tick 75");
        JRMCoreH.setInt(100, p, "jrmcEnrgy");
        p.func_71059_n(target);
        // The Eclipse costs 35 (100 to 65) and knocks the target higher, to 0.46.
        assertEquals(65, JRMCoreH.getInt(p, "jrmcEnrgy"));
        assertEquals(0.46, target.motionY, 1e-6);
    }

    @Test public void everyTranslationKeyTheCodeUsesIsInTheLangFile() throws Exception {
        Properties lang = new Properties();
        // The paths are relative, so the test must run from the project root.
        lang.load(Files.newBufferedReader(Paths.get("src/main/resources/assets/velbenix/lang/en_US.lang")));
        StringBuilder src = new StringBuilder();
        for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) Files.walk(Paths.get("src/main/java/com/velbenix"))::iterator)
            if (f.toString().endsWith(".java")) src.append(new String(Files.readAllBytes(f), "UTF-8"));
        // Only keys written as a string literal first argument of ChatComponentTranslation are
        // found.
        Matcher m = Pattern.compile("ChatComponentTranslation\\(\"([^\"]+)\"").matcher(src);
        int keys = 0;
        for (; m.find(); keys++) assertTrue(m.group(1), lang.containsKey(m.group(1)));
        // Requiring at least 19 matches guards against the pattern silently matching nothing.
        assertTrue(keys >= 19);
        for (CreativeTabs tab : Arrays.asList(CDCreativeTabs.ROUPAS, CDCreativeTabs.ARMAS, CDCreativeTabs.ITENS))
            assertTrue(tab.label, lang.containsKey("itemGroup." + tab.label));
    }
}
