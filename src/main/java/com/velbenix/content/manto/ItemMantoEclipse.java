/*
 * Armour item whose vanilla rendering is replaced: getArmorTexture returns one fixed path to
 * empty.png under the armor textures, and getArmorModel returns a single shared ModelBiped with
 * field_78806_j cleared on seven of its part fields.
 */
package com.velbenix.content.manto;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;

public final class ItemMantoEclipse extends ItemArmor {

    public ItemMantoEclipse(
            ItemArmor.ArmorMaterial material,
            int renderIndex,
            int armorType
    ) {
        super(material, renderIndex, armorType);
    }

    @Override
    public String getArmorTexture(
            ItemStack stack,
            Entity entity,
            int slot,
            String layer
    ) {
        // The same path is returned for every stack, entity, slot and layer, overlay layers
        // included.
        return "velbenix:textures/models/armor/empty.png";
    }

    @SideOnly(Side.CLIENT)
    @Override
    public ModelBiped getArmorModel(
            EntityLivingBase entity,
            ItemStack stack,
            int armorSlot
    ) {
        return InvisibleArmorModelHolder.MODEL;
    }

    @SideOnly(Side.CLIENT)
    private static final class InvisibleArmorModelHolder {

        /**
         * Java initialises the nested holder only when getArmorModel first reads MODEL, so create
         * runs at most once, and only on the client, and every wearer shares that one instance.
         */
        private static final ModelBiped MODEL = create();

        private static ModelBiped create() {
            ModelBiped model = new ModelBiped(0.0f);

            model.field_78116_c.field_78806_j = false;
            model.field_78114_d.field_78806_j = false;
            model.field_78115_e.field_78806_j = false;
            model.field_78112_f.field_78806_j = false;
            model.field_78113_g.field_78806_j = false;
            model.field_78123_h.field_78806_j = false;
            model.field_78124_i.field_78806_j = false;

            return model;
        }
    }
}
