// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.Tessellator (plain working replacement: buffers quads, hands them to GL11).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class Tessellator {
    public static final Tessellator field_78398_a = new Tessellator();
    private final List<double[]> vertices = new ArrayList<double[]>();
    private boolean drawing;

    /** startDrawingQuads */
    public void func_78382_b() {
        if (drawing) throw new IllegalStateException("Already tesselating!");
        drawing = true;
        vertices.clear();
    }

    /** addVertexWithUV */
    public void func_78374_a(double x, double y, double z, double u, double v) { vertices.add(new double[]{x, y, z, u, v}); }

    /** draw: submits the quads and returns the vertex count. */
    public int func_78381_a() {
        if (!drawing) throw new IllegalStateException("Not tesselating!");
        drawing = false;
        GL11.glBegin(GL11.GL_QUADS);
        for (double[] v : vertices) {
            GL11.glTexCoord2f((float) v[3], (float) v[4]);
            GL11.glVertex3f((float) v[0], (float) v[1], (float) v[2]);
        }
        GL11.glEnd();
        int n = vertices.size();
        vertices.clear();
        return n;
    }
}
