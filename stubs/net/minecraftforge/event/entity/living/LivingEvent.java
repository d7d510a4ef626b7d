// Stand-in for Forge 1.7.10's net.minecraftforge.event.entity.living.LivingEvent (plain working replacement).
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.entity.EntityLivingBase;

public class LivingEvent extends Event {
    public final EntityLivingBase entityLiving;
    public LivingEvent(EntityLivingBase entity) { this.entityLiving = entity; }
}
