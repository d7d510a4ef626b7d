// Stand-in for Minecraft 1.7.10's net.minecraft.client.entity.AbstractClientPlayer (plain replacement: a client-side player with its skin).
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class AbstractClientPlayer extends EntityPlayer {
    private final ResourceLocation skin;

    public AbstractClientPlayer(World world, String name) {
        super(world, name);
        skin = new ResourceLocation("skins/" + name);
    }

    /** getLocationSkin */
    public ResourceLocation func_110306_p() { return skin; }
}
