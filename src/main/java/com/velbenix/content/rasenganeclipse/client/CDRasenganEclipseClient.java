/*
 * Binds the custom renderer to the item on the client. It then asks Forge which renderer it now
 * returns for the third-person and first-person held views, and logs both class names as a check.
 * The item field must already be set by the content class's register().
 */
package com.velbenix.content.rasenganeclipse.client;

import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import com.velbenix.content.rasenganeclipse.client.render.CDRasenganEclipseItemRenderer;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

@SideOnly(Side.CLIENT)
public final class CDRasenganEclipseClient {
    private static boolean registered = false;

    private CDRasenganEclipseClient() {
    }

    public static synchronized void register() {
        if (registered) return;
        // The flag is set before binding, so a repeat call never binds a second renderer instance.
        registered = true;
        MinecraftForgeClient.registerItemRenderer(
                CDRasenganEclipseContent.rasenganEclipse,
                new CDRasenganEclipseItemRenderer());

        ItemStack stack = new ItemStack(CDRasenganEclipseContent.rasenganEclipse);
        IItemRenderer equipped = MinecraftForgeClient.getItemRenderer(
                stack, IItemRenderer.ItemRenderType.EQUIPPED);
        IItemRenderer first = MinecraftForgeClient.getItemRenderer(
                stack, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        System.out.println(
                "[VelbeNix] R12 Eclipse renderer-map EQUIPPED="
                        + className(equipped)
                        + ", FIRST_PERSON="
                        + className(first));
        System.out.println("[VelbeNix] R12 Eclipse Rasengan normal held-item pipeline ACTIVE.");
    }

    /**
     * Returns "NULL" when Forge gives no renderer for a view, so building the log line does not
     * fail on a null.
     */
    private static String className(Object value) {
        return value == null ? "NULL" : value.getClass().getName();
    }
}
