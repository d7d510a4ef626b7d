/*
 * Binds custom item renderers to the Rasengan and the training ball, starts the held-item event
 * bridge, then logs which renderer class answers the EQUIPPED and EQUIPPED_FIRST_PERSON lookups
 * for each item. It reads the item fields of CDRasenganContent, so those must be set before
 * register() runs. After the first call, the guard makes register() a no-op.
 */
package com.velbenix.content.rasengan.client;

import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.client.render.CDRasenganHeldRenderBridge;
import com.velbenix.content.rasengan.client.render.RasenganItemRenderer;
import com.velbenix.content.rasengan.client.render.TrainingBallItemRenderer;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;

@SideOnly(Side.CLIENT)
public final class CDRasenganClient {

    private static boolean registered = false;

    private CDRasenganClient() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }

        registered = true;

        MinecraftForgeClient.registerItemRenderer(CDRasenganContent.rasengan, new RasenganItemRenderer());
        MinecraftForgeClient.registerItemRenderer(CDRasenganContent.bolaTreinoRasengan, new TrainingBallItemRenderer());
        CDRasenganHeldRenderBridge.register();

        // These lookups read back the map that was just filled. NULL is logged when Forge returns
        // no renderer for that stack and render type.
        verify("Rasengan", new ItemStack(CDRasenganContent.rasengan));
        verify("TrainingBall", new ItemStack(CDRasenganContent.bolaTreinoRasengan));

        System.out.println("[VelbeNix] R14 Naruto-C-style held bridge ACTIVE.");
    }

    private static void verify(String label, ItemStack stack) {
        IItemRenderer equipped = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.EQUIPPED);
        IItemRenderer first = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        System.out.println("[VelbeNix] R14 renderer-map " + label
                + " EQUIPPED=" + className(equipped)
                + ", FIRST_PERSON=" + className(first));
    }

    /**
     * Guards the getClass call, which would throw on a null renderer.
     */
    private static String className(Object value) {
        return value == null ? "NULL" : value.getClass().getName();
    }
}
