// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.texture.TextureManager (plain replacement: one GL texture id per location, no image loading).
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

public class TextureManager {
    private final Map<ResourceLocation, Integer> ids = new LinkedHashMap<ResourceLocation, Integer>();

    /** Stand-in only: every location bound, in order. */
    public final List<ResourceLocation> bound = new ArrayList<ResourceLocation>();

    /** bindTexture */
    public void func_110577_a(ResourceLocation location) {
        bound.add(location);
        Integer id = ids.get(location);
        if (id == null) ids.put(location, id = ids.size() + 1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }
}
