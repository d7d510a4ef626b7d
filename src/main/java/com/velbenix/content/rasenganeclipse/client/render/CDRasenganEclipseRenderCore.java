/*
 * Draws the animated effect in two stages. First, named parts of an OBJ model are each spun at
 * their own speed, tinted and blended additively. Then a sprite-sheet core is drawn over them as
 * three crossed quads. The caller supplies the placement transform, and renderAnimated saves and
 * restores the GL state it changes. The model loads lazily on the first call and is never retried,
 * so after a failed load only the core is drawn.
 */
package com.velbenix.content.rasenganeclipse.client.render;

import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class CDRasenganEclipseRenderCore {
    private static final ResourceLocation MODEL = new ResourceLocation(
            CDRasenganEclipseContent.ASSET_DOMAIN,
            "models/jutsu/RasenganEclipse.obj");
    private static final ResourceLocation OUTER_TEXTURE = new ResourceLocation(
            CDRasenganEclipseContent.ASSET_DOMAIN,
            "textures/jutsu/rasengan_eclipse.png");
    private static final ResourceLocation NARUTO_C_CORE =
            new ResourceLocation("jinryuunarutoc", "rasengan.png");

    /**
     * Stays null if the single load attempt failed.
     */
    private static IModelCustom model;
    private static boolean attemptedLoad = false;
    private static boolean loggedLoad = false;

    private CDRasenganEclipseRenderCore() {
    }

    public static void renderAnimated() {
        IModelCustom loaded = getModel();
        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // The scale pulses between 0.955 and 1.045 with a period of 2π/7, about 0.9 s. For
        // example, at seconds = 0.5 it is 1 + sin(3.5)·0.045 ≈ 0.984.
        float pulse = 1.0F + (float) Math.sin(seconds * 7.0F) * 0.045F;
        // Colour is not among the saved bits, which is why the finally block resets it to white
        // before popping.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);
            // Additive blending with no depth writes lets overlapping translucent layers brighten
            // one another instead of hiding each other. Culling is off so the inner faces of the
            // shells show as well.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
            GL11.glDepthMask(false);

            if (loaded != null) {
                Minecraft.func_71410_x().func_110434_K().func_110577_a(OUTER_TEXTURE);
                // Each angle is seconds times a speed in degrees per second, with signs
                // alternating so neighbouring layers turn in opposite directions. At 10 s the
                // outer aura sits at -310°.
                renderPart(loaded, "outer_aura", seconds * -31.0F, 1.075F * pulse, 0.30F, 0.18F, 0.72F, 0.25F);
                renderPart(loaded, "chakra_shell", seconds * 53.0F, 1.015F * pulse, 0.34F, 0.58F, 1.00F, 0.38F);
                renderPart(loaded, "inner_cage", seconds * -79.0F, 0.96F * pulse, 0.66F, 0.86F, 1.00F, 0.52F);
                renderPart(loaded, "spiral_north", seconds * 77.0F, 1.0F, 0.45F, 0.82F, 1.00F, 0.75F);
                renderPart(loaded, "spiral_south", seconds * -68.0F, 1.0F, 0.72F, 0.40F, 1.00F, 0.72F);
                renderPart(loaded, "spiral_east", seconds * 61.0F, 1.0F, 0.40F, 0.78F, 1.00F, 0.70F);
                renderPart(loaded, "spiral_west", seconds * -57.0F, 1.0F, 0.70F, 0.35F, 1.00F, 0.70F);
                renderPart(loaded, "orbit_equator", seconds * 92.0F, 1.0F, 0.42F, 0.86F, 1.00F, 0.86F);
                renderPart(loaded, "orbit_vertical", seconds * -81.0F, 1.0F, 0.72F, 0.42F, 1.00F, 0.82F);
                renderPart(loaded, "orbit_diagonal_a", seconds * 70.0F, 1.0F, 0.40F, 0.82F, 1.00F, 0.78F);
                renderPart(loaded, "orbit_diagonal_b", seconds * -63.0F, 1.0F, 0.72F, 0.38F, 1.00F, 0.78F);
                renderPart(loaded, "eclipse_halo", seconds * 36.0F, 1.0F, 1.0F, 0.67F, 0.17F, 0.94F);
                // Fins 01 to 06 spin at 42 + 7i degrees per second, from 49 up to 84. Fins 1 and 4
                // take the halo's tint. The rest use red 0.62 and blue 1, with green 0.38 for fins
                // 2 and 6 and green 0.76 for fins 3 and 5.
                for (int i = 1; i <= 6; i++) {
                    renderPart(
                            loaded,
                            String.format("chakra_fin_%02d", i),
                            seconds * (42.0F + i * 7.0F),
                            1.0F,
                            i == 1 || i == 4 ? 1.0F : 0.62F,
                            i == 1 || i == 4 ? 0.67F : (i % 2 == 0 ? 0.38F : 0.76F),
                            i == 1 || i == 4 ? 0.18F : 1.0F,
                            0.86F);
                }
            }

            // Depth testing is off so the core always draws over the shell layers. If drawing
            // throws, the attribute pop still restores it.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            Minecraft.func_71410_x().func_110434_K().func_110577_a(NARUTO_C_CORE);
            // Picks one of four sprite rows, advancing every 85 ms for a 340 ms loop. For example,
            // at 1000 ms, 1000 / 85 = 11 and 11 % 4 = 3.
            int frame = (int) ((Minecraft.func_71386_F() / 85L) % 4L);
            drawCrossedCore(frame, 0.56F * pulse, 0.98F);
            drawCrossedCore(frame, 0.69F * pulse, 0.32F);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        } finally {
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    private static IModelCustom getModel() {
        if (!attemptedLoad) {
            // The flag is set before loading, so a failing model is tried once rather than on
            // every frame.
            attemptedLoad = true;
            try {
                model = AdvancedModelLoader.loadModel(MODEL);
                if (!loggedLoad) {
                    loggedLoad = true;
                    System.out.println("[VelbeNix] Rasengan do Eclipse OBJ integrado carregado.");
                }
            } catch (Throwable error) {
                System.err.println("[VelbeNix] Falha no OBJ do Rasengan do Eclipse; o nucleo Naruto C ainda sera desenhado.");
                error.printStackTrace();
            }
        }
        return model;
    }

    private static void renderPart(IModelCustom loaded, String part, float angle, float scale,
            float red, float green, float blue, float alpha) {
        GL11.glPushMatrix();
        try {
            // Every part spins about the same tilted axis. OpenGL normalises the axis vector, so
            // its length does not matter.
            GL11.glRotatef(angle, 0.34F, 1.0F, 0.27F);
            GL11.glScalef(scale, scale, scale);
            GL11.glColor4f(red, green, blue, alpha);
            // Only the colour changes per part; the texture bound by the caller applies to all of
            // them.
            loaded.renderPart(part);
        } finally {
            GL11.glPopMatrix();
        }
    }

    /**
     * Treats the texture as a grid of eighths: u always takes the first column and frame picks the
     * row, so frame 2 samples v from 0.25 to 0.375. Three quads turned 0°, 60° and 120° about Y
     * keep the core visible from any horizontal direction.
     */
    private static void drawCrossedCore(int frame, float halfSize, float alpha) {
        float u0 = 0.0F;
        float u1 = 1.0F / 8.0F;
        float v0 = frame * (1.0F / 8.0F);
        float v1 = v0 + (1.0F / 8.0F);
        GL11.glColor4f(0.78F, 0.91F, 1.0F, alpha);
        for (int i = 0; i < 3; i++) {
            GL11.glPushMatrix();
            GL11.glRotatef(i * 60.0F, 0.0F, 1.0F, 0.0F);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glTexCoord2f(u0, v1);
            GL11.glVertex3f(-halfSize, -halfSize, 0.0F);
            GL11.glTexCoord2f(u1, v1);
            GL11.glVertex3f(halfSize, -halfSize, 0.0F);
            GL11.glTexCoord2f(u1, v0);
            GL11.glVertex3f(halfSize, halfSize, 0.0F);
            GL11.glTexCoord2f(u0, v0);
            GL11.glVertex3f(-halfSize, halfSize, 0.0F);
            GL11.glEnd();
            GL11.glPopMatrix();
        }
    }
}
