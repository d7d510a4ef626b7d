package com.velbenix.client;

import com.velbenix.CDCommonProxy;

import cpw.mods.fml.client.registry.RenderingRegistry;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import net.minecraft.entity.player.EntityPlayer;

/** Client proxy: installs the combined JBRA + Destination renderer as the renderer of players. */
public class CDClientProxy extends CDCommonProxy {
    @Override
    public void init(FMLInitializationEvent e) {
        RenderingRegistry.registerEntityRenderingHandler(EntityPlayer.class, new CDRenderPlayer());
    }
}
