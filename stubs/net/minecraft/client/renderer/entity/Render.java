// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.Render (plain working replacement).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public abstract class Render {
    protected RenderManager field_76990_c;

    /** setRenderManager */
    public void func_76976_a(RenderManager manager) { field_76990_c = manager; }

    /** doRender (draws nothing by default). */
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {}

    /** bindTexture */
    protected void func_110776_a(ResourceLocation location) { Minecraft.func_71410_x().func_110434_K().func_110577_a(location); }
}
