/*
 * Armor item whose texture lookup returns one fixed path and whose client model is a single shared
 * ModelBiped, built lazily, with the same flag cleared on each of its seven parts.
 */
package com.velbenix.content.onix;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;

public final class ItemTrajeOnix extends ItemArmor {

    public ItemTrajeOnix(ArmorMaterial material, int renderIndex, int armorType) {
        super(material, renderIndex, armorType);
    }

    /**
     * The stack, entity, slot and type are ignored, so every slot and layer resolves to the same
     * texture.
     */
    @Override
    public String getArmorTexture(ItemStack itemStack, Entity entity, int slot, String type) {
        return "velbenix:textures/models/armor/empty.png";
    }

    @SideOnly(Side.CLIENT)
    @Override
    public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack itemStack, int armorSlot) {
        return InvisibleArmorModelHolder.MODEL;
    }

    /**
     * The JVM initializes this holder on the first read of MODEL, so create() runs once, on the
     * first getArmorModel call, and every wearer shares that one model.
     */
    @SideOnly(Side.CLIENT)
    private static final class InvisibleArmorModelHolder {
        private static final ModelBiped MODEL = create();

        private static ModelBiped create() {
            ModelBiped model = new ModelBiped(0.0F);

            model.field_78116_c.field_78806_j = false;  // bipedHead
            model.field_78114_d.field_78806_j = false;  // bipedHeadwear
            model.field_78115_e.field_78806_j = false;  // bipedBody
            model.field_78112_f.field_78806_j = false;  // bipedRightArm
            model.field_78113_g.field_78806_j = false;  // bipedLeftArm
            model.field_78123_h.field_78806_j = false;  // bipedRightLeg
            model.field_78124_i.field_78806_j = false;  // bipedLeftLeg

            return model;
        }
    }
}
