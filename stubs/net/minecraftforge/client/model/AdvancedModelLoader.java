// Stand-in for Forge 1.7.10's net.minecraftforge.client.model.AdvancedModelLoader (plain working replacement: reads
// Wavefront .obj files from the class path, assets/<domain>/<path>, and draws their faces through GL11).
package net.minecraftforge.client.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class AdvancedModelLoader {
    /** Stand-in only: every group drawn through a loaded model, as "domain:path#group", in order. */
    public static final List<String> RENDERED = new ArrayList<String>();

    /** Loads the model; throws when the resource is missing, not an .obj, or malformed. */
    public static IModelCustom loadModel(ResourceLocation resource) {
        String path = resource.func_110623_a();
        if (!path.toLowerCase().endsWith(".obj")) throw new IllegalArgumentException("No model loader for " + resource);
        String name = "assets/" + resource.func_110624_b() + "/" + path;
        // Reads from the class path here, whereas Forge loads models through Minecraft's resource
        // manager.
        InputStream in = AdvancedModelLoader.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IllegalArgumentException("Model not found: " + resource);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return new ObjModel(reader, resource);
        } catch (IOException | RuntimeException e) {
            // Forge throws its ModelFormatException for an unreadable or malformed model, but this
            // stub throws IllegalArgumentException instead.
            throw new IllegalArgumentException("Model could not be read: " + resource, e);
        }
    }

    /** A Wavefront model: vertices, texture coordinates and faces grouped by their g/o names. */
    static final class ObjModel implements IModelCustom {
        final Map<String, List<float[][]>> groups = new LinkedHashMap<String, List<float[][]>>();
        final ResourceLocation resource;

        ObjModel(BufferedReader reader, ResourceLocation resource) throws IOException {
            this.resource = resource;
            List<float[]> vertices = new ArrayList<float[]>(), uvs = new ArrayList<float[]>();
            List<float[][]> current = null;
            for (String line; (line = reader.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v")) vertices.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                else if (t[0].equals("vt")) uvs.add(new float[]{Float.parseFloat(t[1]), t.length > 2 ? Float.parseFloat(t[2]) : 0F});
                else if ((t[0].equals("g") || t[0].equals("o")) && t.length > 1) {
                    current = groups.get(t[1]);
                    if (current == null) groups.put(t[1], current = new ArrayList<float[][]>());
                } else if (t[0].equals("f")) {
                    if (current == null) groups.put("default", current = new ArrayList<float[][]>());
                    float[][] face = new float[t.length - 1][];
                    for (int i = 1; i < t.length; i++) {
                        String[] idx = t[i].split("/");
                        float[] v = vertices.get(Integer.parseInt(idx[0]) - 1);
                        float[] uv = idx.length > 1 && !idx[1].isEmpty() ? uvs.get(Integer.parseInt(idx[1]) - 1) : new float[2];
                        face[i - 1] = new float[]{v[0], v[1], v[2], uv[0], 1F - uv[1]};
                    }
                    current.add(face);
                }
            }
            if (groups.isEmpty()) throw new IllegalArgumentException("No faces in " + resource);
        }

        public void renderAll() { for (String g : groups.keySet()) renderPart(g); }

        public void renderPart(String name) {
            List<float[][]> faces = groups.get(name);
            if (faces == null) return;
            RENDERED.add(resource + "#" + name);
            for (float[][] face : faces) {
                GL11.glBegin(face.length == 4 ? GL11.GL_QUADS : GL11.GL_TRIANGLES);
                for (float[] v : face) {
                    GL11.glTexCoord2f(v[3], v[4]);
                    GL11.glVertex3f(v[0], v[1], v[2]);
                }
                GL11.glEnd();
            }
        }
    }
}
