/*
 * Boots the single-player client once through LaunchRunner. Each test then sets the player's
 * Destination data or inventory, draws, and checks which textures were bound and which OBJ parts
 * AdvancedModelLoader recorded, in order. The game, player and renderer are static and shared by
 * all tests, so fresh() resets every DEFAULTS key and empties inventory and armour before each
 * one. frame() and inventory() clear both records first, so each list holds a single draw.
 */
package com.velbenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import JinRyuu.JBRA.RenderPlayerJBRA;
import com.velbenix.content.eclipse.CDEclipseBladeContent;
import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;
import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import com.velbenix.content.rasenganeclipse.client.render.CDRasenganEclipseRenderCore;
import com.velbenix.core.LaunchRunner;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import example.Start;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.GL11;

/** The client start (single player, its classes loaded through the coremod as the game loads them) and what `frame` hands to the renderer stand-ins. */
@RunWith(LaunchRunner.class)
public class ClientRenderTest {
    static Start start;
    static EntityClientPlayerMP p;
    static RenderPlayerJBRA renderer;
    static final String SKIN = "minecraft:skins/Player";

    @BeforeClass public static void boot() throws Exception {
        start = Start.boot("client");
        p = Minecraft.func_71410_x().field_71439_g;
        // The renderer RenderManager picks for the player; the first test checks it is the
        // CDRenderPlayer that CDClientProxy registers for EntityPlayer.
        renderer = (RenderPlayerJBRA) RenderManager.field_78727_a.func_78713_a(p);
    }

    @Before public void fresh() {
        // Runs before each test because the player is shared: a seal or Bijuu value left set would
        // change the next frame's textures.
        for (String k : ExtendedPlayer.DEFAULTS.keySet()) dest().set(k, ExtendedPlayer.DEFAULTS.get(k));
        Arrays.fill(p.field_71071_by.field_70462_a, null);
        Arrays.fill(p.field_71071_by.armorInventory, null);
    }

    static ExtendedPlayer dest() { return ExtendedPlayer.get(p); }

    /**
     * Takes key, value pairs: set("a", "1", "b", "2") sets a to 1 and b to 2; an odd count or a
     * non-number value throws.
     */
    static void set(String... keys) { for (int i = 0; i < keys.length; i += 2) dest().set(keys[i], Integer.parseInt(keys[i + 1])); }

    static void hold(Item item) { p.field_71071_by.field_70462_a[p.field_71071_by.currentItem] = new ItemStack(item); }

    /** Runs `frame`; returns the textures bound in it. */
    static List<String> frame() {
        bound().clear();
        AdvancedModelLoader.RENDERED.clear();
        start.input("frame");
        // Each frame must leave the modelview stack as it found it, at depth 1.
        assertEquals(1, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));
        List<String> out = new ArrayList<String>();
        for (ResourceLocation r : bound()) out.add(r.toString());
        return out;
    }

    /**
     * The texture manager's own list, not a copy, so clearing it also empties any list an earlier
     * call returned.
     */
    static List<ResourceLocation> bound() { return Minecraft.func_71410_x().func_110434_K().bound; }

    @Test public void frameDrawsPlayerThroughCDRenderPlayerThenDestinationLayerPass() {
        assertTrue(renderer instanceof CDRenderPlayer);
        set("karmaSealActive", "1", "karmaSealType", "1");
        // Only the first three binds are checked: the skin twice, then the karma seal texture, so
        // the player is drawn before the Destination layer pass.
        assertEquals(Arrays.asList(SKIN, SKIN, "tm:textures/forms/karmaboruto.png"), frame().subList(0, 3));
    }

    @Test public void scale2BijuuPosesJbraAndReferenceBipedWithoutDrawingJbra() throws Exception {
        set("bijuuFormActive", "1", "transformed", "1", "bijuuScale", "2");
        hold(CDRasenganContent.rasengan);
        assertEquals(Arrays.asList(SKIN, "tm:textures/forms/kyuubi1tail.png"), frame().subList(0, 2));
        // scale2ReferencePose is private, so it is read by reflection; the reference right arm and
        // the JBRA RA both hold -0.3 after the frame.
        java.lang.reflect.Field f = CDRenderPlayer.class.getDeclaredField("scale2ReferencePose");
        f.setAccessible(true);
        assertEquals(-0.3F, ((ModelBiped) f.get(renderer)).field_78112_f.field_78795_f, 1e-6);
        assertEquals(-0.3F, renderer.modelMain.RA.field_78795_f, 1e-6);
    }

    @Test public void activeBijuuAtScale3To14IsDrawnByDestinationRendererOnly() {
        set("bijuuFormActive", "1", "bijuuScale", "3", "bijuuKind", "9");
        List<String> b = frame();
        assertEquals("tm:textures/bijuu/renderbijuu4tailsplayer.png", b.get(0));
        // No skin bind at all: at scale 3 the JBRA player is not drawn, and the Bijuu texture
        // comes first.
        assertFalse(b.contains(SKIN));
    }

    @Test public void karmaOverlayDrawsArmShellOnSpecialsPost() {
        // Lightmap coordinates set before the frame; the asserts below show they are 10 and 20
        // again once it ends.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 10F, 20F);
        set("transformed", "1", "karmaSealActive", "1", "karmaSealSize", "1", "karmaSealType", "3");
        assertTrue(frame().contains("tm:textures/forms/karmajigen2.png"));
        assertEquals(10F, OpenGlHelper.lastBrightnessX, 0);
        assertEquals(20F, OpenGlHelper.lastBrightnessY, 0);
        set("karmaSealType", "4");
        // Seal type 4 must bind no texture whose name ends in 2.png.
        assertFalse(frame().toString().contains("2.png"));
    }

    /**
     * Static so the anonymous listener can hand its result out to the test.
     */
    public static RenderPlayer tracked;

    @Test public void renderStateTracksPlayerAndHomieSideTakesJbraPose() {
        MinecraftForge.EVENT_BUS.register(new Object() {
            // Recorded while Specials.Post fires, that is, during the player draw.
            @SubscribeEvent public void on(RenderPlayerEvent.Specials.Post e) { tracked = CDRenderStateCompat.getCurrentRenderer(e.entityPlayer); }
        });
        hold(CDEclipseBladeContent.laminaEclipse);
        frame();
        assertSame(renderer, tracked);
        // Once the frame is over, no renderer is tracked for the player.
        assertEquals(null, CDRenderStateCompat.getCurrentRenderer(p));
        assertEquals(-0.3F, renderer.field_77109_a.field_78112_f.field_78795_f, 1e-6);
    }

    @Test public void outfitRendererDrawsMantoAndOnixParts() {
        Object[][] outfits = {{CDMantoEclipse.mantoNinjaEclipse, "MantoNinjaEclipse"}, {CDTrajeOnix.trajeShinobiOnix, "TrajeShinobiOnix"}};
        for (Object[] o : outfits) {
            // Armour slot 2 holds the outfit; each loop pass replaces it, so only one outfit is
            // worn per frame.
            p.field_71071_by.armorInventory[2] = new ItemStack((Item) o[0]);
            assertTrue(frame().contains("velbenix:textures/models/armor/" + o[1] + ".png"));
            List<String> parts = new ArrayList<String>();
            for (String g : new String[]{"body", "bodyHandLeft", "bodyHandRight", "head", "legLeft", "legRight"}) parts.add("velbenix:models/armor/" + o[1] + ".obj#" + g);
            // The six OBJ groups must be drawn exactly in this order, each once.
            assertEquals(parts, AdvancedModelLoader.RENDERED);
        }
    }

    /** Draws the stack in a GUI slot: only its IItemRenderer (INVENTORY) draws. */
    static List<ResourceLocation> inventory(ItemStack stack) {
        bound().clear();
        AdvancedModelLoader.RENDERED.clear();
        new RenderItem().func_82406_b(null, Minecraft.func_71410_x().func_110434_K(), stack, 0, 0);
        return bound();
    }

    @Test public void itemRenderersBindTheirTexturesAndDrawTheirModels() {
        assertEquals("[velbenix:textures/jutsu/rasengan.png]", inventory(new ItemStack(CDRasenganContent.rasengan)).toString());
        // One texture bind, but the rasengan group is drawn twice.
        assertEquals(Arrays.asList("velbenix:models/jutsu/Rasengan.obj#rasengan", "velbenix:models/jutsu/Rasengan.obj#rasengan"), AdvancedModelLoader.RENDERED);

        ItemStack ball = new ItemStack(CDRasenganContent.bolaTreinoRasengan);
        ball.func_77982_d(new NBTTagCompound());
        // A stored progress of 16 selects the stage-2 texture and a single ball group.
        ball.func_77978_p().func_74768_a("VelbeNixRasenganTrainingProgress", 16);
        assertEquals("[velbenix:textures/items/bola_treino_stage2.png]", inventory(ball).toString());
        assertEquals(Arrays.asList("velbenix:models/items/BolaTreinoRasengan.obj#ball"), AdvancedModelLoader.RENDERED);

        assertEquals("[velbenix_rasengan_eclipse:textures/jutsu/rasengan_eclipse.png, jinryuunarutoc:rasengan.png]",
                inventory(new ItemStack(CDRasenganEclipseContent.rasenganEclipse)).toString());
        // The Eclipse binds two textures and draws 18 parts, the last being chakra_fin_06.
        assertEquals(18, AdvancedModelLoader.RENDERED.size());
        assertEquals("velbenix_rasengan_eclipse:models/jutsu/RasenganEclipse.obj#chakra_fin_06", AdvancedModelLoader.RENDERED.get(17));

        hold(CDEclipseBladeContent.laminaEclipse);
        // When held in a world frame, the blade binds lamina_eclipse_0 and draws its blade group
        // twice.
        assertTrue(frame().contains("velbenix:textures/items/lamina_eclipse_0.png"));
        assertEquals(Arrays.asList("velbenix:models/items/lamina_eclipse.obj#blade", "velbenix:models/items/lamina_eclipse.obj#blade"), AdvancedModelLoader.RENDERED);
    }

    /** Two slot draws 50 ms apart on the game's epoch-millisecond clock: the Eclipse's outer aura has turned. */
    @Test public void eclipseAnimationAdvancesBetweenFrames() throws Exception {
        ItemStack eclipse = new ItemStack(CDRasenganEclipseContent.rasenganEclipse);
        // The first draw loads the model, so the field saved next holds the loaded model and can
        // be put back.
        inventory(eclipse); // loads the model
        java.lang.reflect.Field model = CDRasenganEclipseRenderCore.class.getDeclaredField("model");
        model.setAccessible(true);
        Object loaded = model.get(null);
        final List<String> aura = new ArrayList<String>();
        // A recording model that draws nothing and keeps the modelview matrix each time outer_aura
        // is drawn.
        model.set(null, new IModelCustom() {
            public void renderAll() {}
            public void renderPart(String name) {
                FloatBuffer matrix = FloatBuffer.allocate(16);
                GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, matrix);
                if (name.equals("outer_aura")) aura.add(Arrays.toString(matrix.array()));
            }
        });
        try {
            inventory(eclipse);
            Thread.sleep(50);
            inventory(eclipse);
        } finally {
            // Restored in finally so a failure here does not leave the recording model in place
            // for later tests.
            model.set(null, loaded);
        }
        // The two outer_aura matrices differ, so the aura turned with clock time between the
        // draws.
        assertNotEquals(aura.get(0), aura.get(1));
    }

    @Test public void heldBridgeDrawsJbraArmAndRasenganOnRenderHand() {
        hold(CDRasenganContent.rasengan);
        bound().clear();
        AdvancedModelLoader.RENDERED.clear();
        // The event is posted directly, with no frame; it alone binds the skin for the arm, then
        // the rasengan texture, and draws two parts.
        MinecraftForge.EVENT_BUS.post(new RenderHandEvent(1F));
        assertEquals("[" + SKIN + ", velbenix:textures/jutsu/rasengan.png]", bound().toString());
        assertEquals(2, AdvancedModelLoader.RENDERED.size());
    }
}
