/*
 * Checks the CDHooks rules the client renderers rest on by calling the hooks directly and reading
 * OpenGL modelview state between them. Parts of models reached through a registered renderer
 * object bind to JBRA bones by field name. A pass opened with beginDestinationPass is closed by
 * endDestinationPass, which pops whatever the part hooks pushed, so depth 1 after each pass shows
 * nothing was left.
 */
package com.velbenix.client;

import static org.junit.Assert.assertEquals;

import JinRyuu.JBRA.ModelBipedDBC;
import com.velbenix.core.CDHooks;
import example.Start;
import java.nio.FloatBuffer;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.FinalBijuu.ModelKyuubi1Tail;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.ResourceLocation;
import org.junit.Test;
import org.lwjgl.opengl.GL11;

/** The rules the client renderers rest on: part-to-bone classification, the Bijuu renderer choice, pass pairing. */
public class CDRenderRulesTest {
    /**
     * Three parts of one model that differ only in field name, so the name alone decides each
     * part's bone.
     */
    static class Gear extends ModelBase {
        ModelRenderer leftArmGlove = new ModelRenderer(this, 0, 0), hornTip = new ModelRenderer(this, 0, 0), cloth = new ModelRenderer(this, 0, 0);
    }

    /**
     * Copies the current modelview matrix in OpenGL's column-major order: indices 0, 5 and 6 hold
     * rotation terms and index 12 the x translation.
     */
    static float[] matrix() {
        FloatBuffer b = FloatBuffer.allocate(16);
        GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, b);
        return b.array();
    }

    static int depth() { return GL11.glGetInteger(GL11.GL_MODELVIEW_STACK_DEPTH); }

    /** Draws the part as the patched ModelRenderer does (before hook, after hook); returns the matrix it was drawn under. */
    static float[] drawn(ModelRenderer part) {
        CDHooks.beforeModelRendererRender(part);
        // Read between the two hooks, so it is the transform the before-hook set up for this part.
        float[] m = matrix();
        CDHooks.afterModelRendererRender(part);
        return m;
    }

    @Test public void destinationPartsBindToJbraBonesByFieldName() {
        final ModelBiped layer = new ModelBiped();
        final Gear gear = new Gear();
        layer.field_78114_d.field_78795_f = 0.2F;
        // The renderer is handed over only as an object whose fields hold the models; the hooks
        // reach layer and gear through those fields.
        CDHooks.registerDestinationRenderer(new Object() { ModelBiped a = layer; ModelBase b = gear; });
        ModelBipedDBC jbra = new ModelBipedDBC();
        // 0.5 set on field_78796_g of the JBRA field_78116_c part: parts bound to HEAD show it as
        // cos(0.5) ≈ 0.8776 in m[0], while parts on BODY keep 1.
        jbra.field_78116_c.field_78796_g = 0.5F;
        CDHooks.beginDestinationPass(jbra);
        assertEquals((float) Math.cos(0.5), drawn(layer.field_78114_d)[0], 1e-6);   // headwear (SRG name) on HEAD
        assertEquals(0.2F, layer.field_78114_d.field_78795_f, 0);                    // its own pose back after the draw
        assertEquals(1F, drawn(layer.field_78115_e)[0], 1e-6);                        // body on BODY
        // 5 × 0.0625 = 0.3125, a pivot x of 5 model units at 0.0625 per unit.
        assertEquals(5 * 0.0625F, drawn(gear.leftArmGlove)[12], 1e-6);                // "leftarm" word: LEFT_ARM pivot
        assertEquals((float) Math.cos(0.5), drawn(gear.hornTip)[0], 1e-6);            // "horn": HEAD
        assertEquals(1F, drawn(gear.cloth)[0], 1e-6);                                 // no rule: BODY
        CDHooks.endDestinationPass();
        assertEquals(1, depth());
    }

    @Test public void bijuuRendererIsChosenByScaleAndKind() throws Exception {
        Start start = Start.boot("client");
        ExtendedPlayer d = ExtendedPlayer.get(Minecraft.func_71410_x().field_71439_g);
        // Each row is scale, kind and the renderer whose texture should bind first, or null:
        // scales 2, 15, 16 and -5 pick none, as do kind 0 at scale 3 and kind 11 at scale 4, while
        // scale 8 still picks one with kind 99.
        Object[][] cases = {{3, 1, "renderShukakuFPlayer"}, {3, 10, "renderJuubiFPlayer"}, {4, 4, "renderGokuSPlayer"}, {4, 9, "renderBijuuPlayer"},
                {8, 99, "renderSonGokuPlayer"}, {13, 0, "renderKuramaPlayer"}, {14, 5, "renderJuubiPlayer"},
                {3, 0, null}, {4, 11, null}, {15, 1, null}, {2, 1, null}, {16, 1, null}, {-5, 1, null}};
        // With bijuuFormActive 0 every case must fall back to the player skin, so an active form
        // is also required.
        for (int active = 0; active < 2; active++)
            for (Object[] c : cases) {
                d.set("bijuuFormActive", active);
                d.set("bijuuScale", (Integer) c[0]);
                d.set("bijuuKind", (Integer) c[1]);
                Minecraft.func_71410_x().func_110434_K().bound.clear();
                start.input("frame");
                ResourceLocation first = Minecraft.func_71410_x().func_110434_K().bound.get(0);
                // For example {3, 1, renderShukakuFPlayer} expects
                // tm:textures/bijuu/rendershukakufplayer.png.
                String expected = active == 1 && c[2] != null ? "tm:textures/bijuu/" + ((String) c[2]).toLowerCase() + ".png" : "minecraft:skins/Player";
                assertEquals(c[0] + "/" + c[1], expected, first.toString());
            }
    }

    @Test public void passBeginEndPairsMatricesAndScale2DeltaNeedsReference() {
        final ModelKyuubi1Tail cloak = new ModelKyuubi1Tail();
        final ModelBiped layer = new ModelBiped();
        CDHooks.registerDestinationRenderer(new Object() { ModelBase a = cloak; ModelBiped b = layer; });
        ModelBipedDBC jbra = new ModelBipedDBC();
        ModelBiped reference = new ModelBiped();
        // The live JBRA RA turn is 0.5 and the reference arm's 0.2, so the cloak arm is turned by
        // 0.5 - 0.2 = 0.3.
        jbra.RA.field_78795_f = 0.5F;
        reference.field_78112_f.field_78795_f = 0.2F;

        CDHooks.beginDestinationPass(jbra, reference);
        float[] m = drawn(cloak.rtArmUpper);                    // turned by live - reference about its anchor
        // A 0.3 turn shows as cos(0.3) ≈ 0.9553 in m[5] and -sin(0.3) ≈ -0.2955 in m[6].
        assertEquals((float) Math.cos(0.3), m[5], 1e-5);
        assertEquals((float) -Math.sin(0.3), m[6], 1e-5);
        assertEquals(1, depth());
        CDHooks.beforeModelRendererRender(cloak.rtArmUpper);
        CDHooks.beforeModelRendererRender(layer.field_78112_f);  // left open: the pass end unwinds both
        // Two before-hooks without their after-hooks: 1 + 2 = 3.
        assertEquals(3, depth());
        CDHooks.endDestinationPass();
        assertEquals(1, depth());
        assertEquals(-5F, layer.field_78112_f.field_78800_c, 0);                // its pose restored by the unwinding

        CDHooks.beginDestinationPass(jbra);                     // no reference model: world-space cloak untouched
        // m[5] stays exactly 1, since without a reference there is no delta to apply.
        assertEquals(1F, drawn(cloak.rtArmUpper)[5], 0);
        CDHooks.endDestinationPass();
        CDHooks.beforeModelRendererRender(layer.field_78112_f);  // outside a pass the hooks do nothing
        assertEquals(1, depth());
    }
}
