/*
 * Checks, in a booted client, that the coremod's bytecode transformers have changed the host mods'
 * behaviour. LaunchRunner loads this class through Launch's LaunchClassLoader, so every host class
 * it touches is already transformed. Each test calls start() first, which boots the client once
 * and caches it in a static field. The tests then drive the patched host code directly or through
 * rendered frames, and assert the changed outcome. Player flags set through ExtendedPlayer persist
 * on the shared local player between tests. The final test gives each transformer class bytes that
 * lack its pattern and expects the same array back.
 */
package com.velbenix.core;

import static org.junit.Assert.*;

import JinRyuu.JBRA.ModelBipedDBC;
import JinRyuu.JBRA.RenderPlayerJBRA;
import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreGuiBars;
import JinRyuu.JRMCore.JRMCoreGuiButtonsA3;
import JinRyuu.JRMCore.JRMCoreGuiScreen;
import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.JRMCoreMod;
import JinRyuu.JRMCore.JRMCorePacHanS;
import com.velbenix.Stdout;
import com.velbenix.client.CDRenderPlayer;
import com.velbenix.hud.client.CDDestinationModifierBridge;
import example.Start;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import cpw.mods.fml.relauncher.Side;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ExtraFunctions.IncreaseNinjutsuMessage;
import narutodestination.Mathioks.KeyHandler;
import narutodestination.Mathioks.Render.CombatPoseModelBiped;
import narutodestination.Mathioks.SkillLearners.BaseSkillLearner;
import narutodestination.Mathioks.SkillLearners.FireStyleLearner;
import narutodestination.Mathioks.TransformationsRealPackage.ChakraTransformEventHandler;
import narutodestination.Mathioks.TransformationsRealPackage.RenderChakraPlayer;
import narutodestination.Mathioks.UltimatePowers.ModelTenseigan;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.opengl.GL11;
import ru.fr0le.objarmor.client.render.armor.RenderEquipArmor;

/**
 * The coremod as the host loads it: Launch reads the plugin from the manifest and this class runs inside the
 * transforming LaunchClassLoader, on a client started there (with its integrated server and player).
 */
@RunWith(LaunchRunner.class)
public class CoreModTest {
    /**
     * Cached Start shared by every test in the class. It is null until the first start() call
     * boots it, so the tests can run in any order.
     */
    private static Start start;

    /**
     * Boots the client on the first call and stores it in the same expression. Later calls return
     * the cached instance, so calling it repeatedly does not restart the game.
     */
    private static Start start() throws Exception { return start != null ? start : (start = Start.boot("client")); }

    /**
     * Reads the player from the client singleton. This is only set after start() has booted the
     * client, which is why each test calls start() before local().
     */
    private static EntityClientPlayerMP local() { return Minecraft.func_71410_x().field_71439_g; }

    @Test public void velbenixTransformer() throws Exception {
        start();
        // With only "transformed" set, the pre-render handler must leave the event uncancelled, so
        // JBRA still draws the player.
        ExtendedPlayer.get(local()).set("transformed", 1);
        RenderPlayerEvent.Pre pre = new RenderPlayerEvent.Pre(local(), new RenderPlayerJBRA(), 1F);
        new ChakraTransformEventHandler().onRenderPlayerPre(pre);
        assertFalse(pre.isCanceled()); // bypassed: JBRA keeps drawing the transformed player
        // An active bijuu form with scale 3 is a case the handler still cancels. Together with the
        // assertion above, this shows the bypass covers only the plain transformed state.
        ExtendedPlayer.get(local()).set("bijuuFormActive", 1);
        ExtendedPlayer.get(local()).set("bijuuScale", 3);
        pre = new RenderPlayerEvent.Pre(local(), new RenderPlayerJBRA(), 1F);
        new ChakraTransformEventHandler().onRenderPlayerPre(pre);
        assertTrue(pre.isCanceled());

        // Registers a Destination renderer. Between beginDestinationPass and endDestinationPass,
        // its separate-arm model must take its right-arm angle from the JBRA model passed in. Here
        // that angle is 0.5 on the X axis.
        RenderChakraPlayer dest = new RenderChakraPlayer();
        CDHooks.registerDestinationRenderer(dest);
        ModelBipedDBC jbra = new ModelBipedDBC();
        jbra.RA.field_78795_f = 0.5F;
        CDHooks.beginDestinationPass(jbra);
        dest.SeparateArmTextModel.func_78087_a(0, 0, 0, 0, 0, 0.0625F, local());
        // Closes the pass opened above; the begin and end calls are paired.
        CDHooks.endDestinationPass();
        assertEquals(0.5F, dest.SeparateArmTextModel.field_78112_f.field_78795_f, 0);

        // ModelRenderer hooks: in the frame the Destination pass draws the Karma arm on JBRA's right-arm bone
        // (its own pivot stripped) and restores the part after.
        Field modes = CDRenderPlayer.class.getDeclaredField("destinationModes");
        // The field is private to CDRenderPlayer, so reflection needs access turned on before the
        // read below.
        modes.setAccessible(true);
        // Takes the arm from the renderer that RenderManager actually uses for the local player,
        // not from the instance built above, so the frame below exercises it.
        final ModelRenderer arm = ((RenderChakraPlayer) modes.get(RenderManager.field_78727_a.func_78713_a(local()))).SeparateArmTextModel.field_78112_f;
        // NaN means "never drawn". If the child below never renders, the equality assertion fails
        // instead of passing on a default zero.
        final float[] pivot = {Float.NaN};
        // A child renderer records the parent arm's rotation point X (field_78800_c) at the moment
        // the arm draws its children.
        arm.func_78792_a(new ModelRenderer(null) { @Override public void func_78785_a(float s) { pivot[0] = arm.field_78800_c; } });
        // Bijuu form is turned off so the frame is not cancelled. Karma seal type 1 is the case
        // that draws the Karma arm.
        ExtendedPlayer.get(local()).set("bijuuFormActive", 0);
        ExtendedPlayer.get(local()).set("karmaSealActive", 1);
        ExtendedPlayer.get(local()).set("karmaSealType", 1);
        // Renders one client frame, which runs the hooked ModelRenderer path.
        start().input("frame");
        // During the draw the arm's own pivot was 0 (stripped). Afterwards it is back to -5, so
        // the part is restored after the pass.
        assertEquals(0F, pivot[0], 0);
        assertEquals(-5F, arm.field_78800_c, 0);

        // ModelTenseigan hooks: the whole mantle is drawn under JBRA's body matrix, popped after.
        final float[] matrix = new float[16];
        ModelTenseigan mantle = new ModelTenseigan();
        // The child on cape_back captures the modelview matrix at the moment the mantle draws it.
        mantle.cape_back.func_78792_a(new ModelRenderer(null) { @Override public void func_78785_a(float s) { GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, FloatBuffer.wrap(matrix)); } });
        jbra.B.field_78795_f = 0.5F;
        // Starting from identity, the captured matrix contains only what the pass applied. A 0.5
        // rotation about X puts cos(0.5) at element 5 of the column-major matrix.
        GL11.glLoadIdentity();
        CDHooks.beginDestinationPass(jbra);
        mantle.func_78088_a(local(), 0, 0, 0, 0, 0, 0.0625F);
        CDHooks.endDestinationPass();
        assertEquals(Math.cos(0.5), matrix[5], 1e-6);
        // A stack depth of 1 proves that the matrix pushed for the mantle was popped after the
        // pass.
        assertEquals(1, GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH));
    }

    @Test public void jbraDojutsuTransformer() throws Exception {
        start();
        final ResourceLocation eyes = new ResourceLocation("jinryuunarutoc", "textures/misc/dojutsu/sharingan.png");
        // This player's func_110306_p returns the Sharingan eye texture, so JBRA's eye bind sees
        // that resource.
        EntityClientPlayerMP p = new EntityClientPlayerMP(local().field_70170_p, "Uchiha") {
            @Override public ResourceLocation func_110306_p() { return eyes; }
        };
        RenderPlayerJBRA jbra = new RenderPlayerJBRA();
        jbra.func_76976_a(RenderManager.field_78727_a);
        final boolean[] headDrawn = {false};
        // The head child sets the flag if the head part is drawn at all.
        jbra.modelMain.field_78116_c.func_78792_a(new ModelRenderer(null) { @Override public void func_78785_a(float s) { headDrawn[0] = true; } });
        // Clears the texture manager's record of binds, so index 0 below is the first bind of this
        // render call.
        Minecraft.func_71410_x().func_110434_K().bound.clear();
        jbra.func_76986_a(p, 0, 0, 0, 0F, 1F);
        // The eye texture bind is replaced by the coremod's transparent texture.
        assertEquals("velbenix:textures/compat/transparent.png", Minecraft.func_71410_x().func_110434_K().bound.get(0).toString());
        assertFalse(headDrawn[0]); // the draw call after the eye bind is skipped

        // Combat stance would make the armour model pose the arm in a guard. The assertion below
        // expects JBRA's arm angle of 0.7 instead.
        ExtendedPlayer.get(p).set("combatStance", 1);
        jbra.modelMain.RA.field_78795_f = 0.7F;
        CombatPoseModelBiped armour = new CombatPoseModelBiped(1F);
        // Posting the Pre event on the bus, rather than calling a handler, lets the render-state
        // tracker record that JBRA is drawing p. The armour model reads that state afterwards.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, jbra, 1F)); // the render-state tracker sees JBRA draw p
        armour.func_78087_a(0, 0, 0, 0, 0, 0.0625F, p);
        assertEquals(0.7F, armour.field_78112_f.field_78795_f, 0); // JBRA's arm, not the combat guard

        // Texturing is turned off before the armour render so that the assertion can show the
        // render leaves it enabled.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        new RenderEquipArmor(new ResourceLocation("objarmor", "textures/armor/x.png"), 3).render(new ModelRenderer(null), 0.0625F);
        assertTrue(GL11.glIsEnabled(GL11.GL_TEXTURE_2D));
    }

    @Test public void narutoCJutsuAuditTransformer() throws Exception {
        EntityPlayer p = start().player;
        // Stores "Katon;40" in technique slot 0. The energy is read before the packet so that the
        // exact cost can be checked.
        JRMCoreH.setString("Katon;40", p, JRMCoreH.techNbt[0]);
        int energy = JRMCoreH.getInt(p, "jrmcEnrgy");
        // Stdout.of captures the console output of the server-side handler for technique packet
        // (0, 0).
        String log = Stdout.of(() -> JRMCoreMod.ncPacketHandlerServer.handleJRNC((byte) 0, (byte) 0, p));
        // The audit line reports a cost of 20 and the energy held before the cast. The next
        // assertion checks that exactly 20 was then deducted.
        assertTrue(log, log.contains("NC SERVER COST player=Player slot=0 cost=20 current=" + energy));
        assertEquals(energy - 20, JRMCoreH.getInt(p, "jrmcEnrgy"));
    }

    @Test public void progressionUpgradeGuardTransformer() throws Exception {
        Start s = start();
        JRMCoreH.setInt(1000, s.player, "jrmcTpint");
        // Progression authority is turned on first; the "upgrade 0" input that follows is refused
        // by the guard.
        s.input("/cdprogressionauthority on");
        s.input("upgrade 0");
        // The last chat line explains the refusal: attribute 0 (STR) is gated by TJ level 0 of 6,
        // giving a limit of 0. The next two assertions show nothing was spent or raised: STR stays
        // 10 and TP stays 1000.
        assertTrue(s.player.chat.get(s.player.chat.size() - 1).func_150254_d().contains("Upgrade bloqueado: JRM_STR | TJ 0/6 | limite=0"));
        assertEquals(10, JRMCoreH.PlyrAttrbts(s.player)[0]);
        assertEquals(1000, JRMCoreH.getInt(s.player, "jrmcTpint"));

        ExtendedPlayer e = ExtendedPlayer.get(s.player); // Destination's fire release without Naruto C's fire affinity (AF)
        e.set("fireRelease", 1);
        e.set("jutsuPoints", 10);
        e.set("currentChakra", 100);
        e.set("skillPoints", 10);
        // canLearn and handleClick both refuse, and the chakra stays at 100. This shows the
        // refusal happens before any cost is charged.
        assertFalse(new BaseSkillLearner.Jutsu("Fireball", 5, FireStyleLearner.FIREBALL, 1, null).canLearn(s.player));
        assertFalse(FireStyleLearner.FIREBALL.handleClick(null, s.player, s.player.field_70170_p, false));
        assertEquals(100, e.getCurrentChakra());
        // At NJ gate level 0 the message applies nothing, so the skill points stay at 10.
        new IncreaseNinjutsuMessage(5).process(s.player, Side.SERVER); // NJ gate at level 0: nothing applied
        assertEquals(10, e.getSkillPoints());

        e.set("sharinganActive", 1); // Naruto C's (powerType 2) effective attribute times the Sharingan's mode multiplier 1.2
        // For powerType 2 with an attribute of 100 and Sharingan active, the result is 100 × 1.2 =
        // 120.
        assertEquals(120, JRMCoreH.getPlayerAttribute(s.player, new int[] {100, 0, 0, 0, 0, 0}, 0, 0, 0, 0, "", 100, 0, false, false, false, false, false, false, 2, null, false, ""));

        // These are static client GUI fields, set directly so that the A3 button's enabled flag
        // (field_146124_l) can be computed without a server round trip.
        JRMCoreConfig.tmx = 1000; // the client's CON button at the native cap, for a maxed Medical ninja who may pay
        JRMCoreH.PlyrAttrbts = new int[] {0, 0, 1000, 0, 0, 0};
        JRMCoreH.PlyrSkills = new String[] {"MN5"};
        JRMCoreH.curTP = 100;
        JRMCoreGuiScreen.cost = 10;
        JRMCoreGuiScreen.CanUpgrade[2] = true;
        assertTrue(new JRMCoreGuiButtonsA3(112, 10, 44, 10, 10, false).field_146124_l);
    }

    @Test public void unifiedHudSuppressTransformer() throws Exception {
        // After a rendered frame, the JRM bars texture must not appear among the bound textures,
        // because the unified HUD suppresses those bars.
        start().input("frame");
        assertFalse(Minecraft.func_71410_x().func_110434_K().bound.contains(JRMCoreGuiBars.BARS));

        ExtendedPlayer e = ExtendedPlayer.get(local());
        e.set("sharinganSize", 3);
        e.set("sharinganActive", 2);
        // The bridge holds the STAGE_DOWN modifier only around the key function. clear()
        // afterwards keeps it from affecting later input.
        CDDestinationModifierBridge.begin(CDDestinationModifierBridge.STAGE_DOWN);
        KeyHandler.keyMappedFunctions[1].accept(local());
        CDDestinationModifierBridge.clear();
        // Sharingan stage 2 minus one stage gives 1.
        assertEquals(1, e.get("sharinganActive")); // Shift as the selector HUD holds it: one stage down
    }

    /** Fixtures: two current-cap compares in handleUpgrade; two returns in canLearn. */
    static class TwoCaps { public void handleUpgrade(byte t, EntityPlayer p) { if (t < JRMCorePacHanS.hdN7rK()) return; if (t + 1 < JRMCorePacHanS.hdN7rK()) return; } }
    /**
     * TwoReturns has two returns in canLearn and nothing any transformer targets. Its bytes serve
     * as the plain input for most cases below.
     */
    static class TwoReturns { public boolean canLearn(EntityPlayer p) { if (p == null) return false; return p.field_70170_p != null; } }

    private static byte[] bytes(Class<?> c) throws Exception {
        // The resource name is the text after the last dot of the binary name, such as
        // "CoreModTest$TwoReturns.class". It resolves relative to the class's own package, which
        // matches where nested class files sit.
        try (InputStream in = c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) >= 0; ) out.write(b);
            return out.toByteArray();
        }
    }

    /**
     * Each case pairs a transformer with a class name and bytes that lack its pattern or contain
     * it a different number of times. These include a target name with plain bytes, a name outside
     * the target set, and TwoCaps' two compares. The transformer must return the very same array
     * instance, not a rewritten copy.
     */
    @Test public void classesWithoutThePatternOrWithAnotherCountComeBackUnchanged() throws Exception {
        byte[] plain = bytes(TwoReturns.class);
        Object[][] cases = {
                {new VelbeNixTransformer(), "narutodestination.Mathioks.TransformationsRealPackage.ChakraTransformEventHandler", plain},
                {new VelbeNixTransformer(), "narutodestination.Mathioks.Other", plain},
                {new CDJBRADojutsuTransformer(), "JinRyuu.JBRA.RenderPlayerJBRA", plain},
                {new CDNarutoCJutsuAuditTransformer(), "JinRyuu.JRMCore.p.NC.NCPacketHandlerServer", plain},
                {new CDProgressionUpgradeGuardTransformer(), "JinRyuu.JRMCore.JRMCorePacHanS", plain},
                {new CDProgressionUpgradeGuardTransformer(), "JinRyuu.JRMCore.JRMCorePacHanS", bytes(TwoCaps.class)},
                {new CDProgressionUpgradeGuardTransformer(), "narutodestination.Mathioks.SkillLearners.BaseSkillLearner$Jutsu", plain},
        };
        for (Object[] c : cases) {
            byte[] in = (byte[]) c[2];
            // The class name is used as both the name and the transformed name, and also serves as
            // the failure message.
            assertSame((String) c[1], in, ((IClassTransformer) c[0]).transform((String) c[1], (String) c[1], in));
        }
    }
}
