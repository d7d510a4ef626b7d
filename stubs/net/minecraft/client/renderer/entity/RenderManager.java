// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RenderManager (plain working replacement: the entity-renderer registry).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

public class RenderManager {
    public static RenderManager field_78727_a = new RenderManager();
    /** Entity class to its renderer; a class without an entry uses its nearest superclass's. */
    public Map<Class<? extends Entity>, Render> field_78729_o = new HashMap<Class<? extends Entity>, Render>();
    private final FontRenderer fontRenderer = new FontRenderer();

    public RenderManager() {
        field_78729_o.put(EntityPlayer.class, new RenderPlayer());
        for (Render r : field_78729_o.values()) r.func_76976_a(this);
    }

    /** getEntityRenderObject */
    public Render func_78713_a(Entity entity) {
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Render r = field_78729_o.get(c);
            if (r != null) return r;
        }
        return null;
    }

    /** getFontRenderer */
    public FontRenderer func_78716_a() { return fontRenderer; }
}
