// Stand-in for gecko's net.geckominecraft.client.renderer.GlStateManager (small working replacement: forwards to GL11).
package net.geckominecraft.client.renderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class GlStateManager {
    private GlStateManager() {}
    public static void pushMatrix() { GL11.glPushMatrix(); }
    public static void popMatrix() { GL11.glPopMatrix(); }
    public static void translate(double x, double y, double z) { GL11.glTranslated(x, y, z); }
    public static void rotate(float angle, float x, float y, float z) { GL11.glRotatef(angle, x, y, z); }
    public static void scale(float x, float y, float z) { GL11.glScalef(x, y, z); }
    public static void color(float r, float g, float b, float a) { GL11.glColor4f(r, g, b, a); }
    public static void enableTexture2D() { GL11.glEnable(GL11.GL_TEXTURE_2D); }
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void enableRescaleNormal() { GL11.glEnable(GL12.GL_RESCALE_NORMAL); }
    public static void disableLighting() { GL11.glDisable(GL11.GL_LIGHTING); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }
}
