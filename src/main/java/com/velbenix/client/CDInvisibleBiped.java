package com.velbenix.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;

/**
 * A player base model that draws nothing.
 *
 * It copies the public ModelBiped state fields from another model, but every
 * part stays hidden.
 */
@SideOnly(Side.CLIENT)
public class CDInvisibleBiped extends ModelBiped {
    public CDInvisibleBiped() {
        // Zero expansion, as for a plain player body model.
        super(0.0F);
        hideAllParts();
    }

    /**
     * Never calls super, so nothing is drawn even if a part was unhidden in between.
     */
    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingSpeed,
            float age, float headYaw, float headPitch, float worldScale) {
        // Draws nothing; only keeps every part hidden.
        hideAllParts();
    }

    /**
     * Hides the seven standard biped parts. Parts added by a subclass are not touched.
     */
    public void hideAllParts() {
        this.field_78116_c.field_78807_k = true;
        this.field_78114_d.field_78807_k = true;
        this.field_78115_e.field_78807_k = true;
        this.field_78112_f.field_78807_k = true;
        this.field_78113_g.field_78807_k = true;
        this.field_78123_h.field_78807_k = true;
        this.field_78124_i.field_78807_k = true;
    }

    public void copyStateFrom(ModelBiped source) {
        if (source == null) {
            return;
        }
        // Copies only these six public fields. Part rotations are not copied.
        this.field_78093_q = source.field_78093_q;
        this.field_78091_s = source.field_78091_s;
        this.field_78119_l = source.field_78119_l;
        this.field_78120_m = source.field_78120_m;
        this.field_78117_n = source.field_78117_n;
        this.field_78118_o = source.field_78118_o;
        hideAllParts();
    }
}
