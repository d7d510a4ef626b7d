// Stand-in for Minecraft 1.7.10's net.minecraft.client.model.ModelBox (plain working replacement: a cuboid drawn as six quads).
package net.minecraft.client.model;

import net.minecraft.client.renderer.Tessellator;

public class ModelBox {
    public final float minX, minY, minZ, maxX, maxY, maxZ;

    public ModelBox(float x, float y, float z, int w, int h, int d, float inflate, boolean mirror) {
        float x2 = x + w + inflate, y2 = y + h + inflate, z2 = z + d + inflate;
        x -= inflate; y -= inflate; z -= inflate;
        if (mirror) { float t = x2; x2 = x; x = t; }
        minX = x; minY = y; minZ = z; maxX = x2; maxY = y2; maxZ = z2;
    }

    public void render(Tessellator t, float scale) {
        float[] xs = {minX, maxX}, ys = {minY, maxY}, zs = {minZ, maxZ};
        int[][] faces = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        t.func_78382_b();
        // Every vertex gets UV (0, 0); the game's ModelBox maps each face onto the texture from
        // the part's offset.
        for (int[] f : faces)
            for (int c : f) t.func_78374_a(xs[c & 1] * scale, ys[(c >> 1) & 1] * scale, zs[(c >> 2) & 1] * scale, 0, 0);
        t.func_78381_a();
    }
}
