// Stand-in for Forge 1.7.10's net.minecraftforge.event.entity.living.LivingHealEvent (plain working replacement).
package net.minecraftforge.event.entity.living;

import cpw.mods.fml.common.eventhandler.Cancelable;
import net.minecraft.entity.EntityLivingBase;

@Cancelable
public class LivingHealEvent extends LivingEvent {
    public float amount;
    public LivingHealEvent(EntityLivingBase entity, float amount) { super(entity); this.amount = amount; }
}
