package com.velbenix.client;

import com.velbenix.core.CDHooks;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import narutodestination.Mathioks.TransformationsRealPackage.RenderChakraPlayer;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;

/**
 * Runs Destination's layer pass over an invisible base model so that only the
 * Destination layers are drawn, posed from the active JBRA model.
 */
@SideOnly(Side.CLIENT)
public class CDDestinationModeRenderer extends RenderChakraPlayer {
    /**
     * Stands in as the base model so the inherited layer pass draws only Destination's layers.
     */
    private final CDInvisibleBiped invisibleBase = new CDInvisibleBiped();

    public CDDestinationModeRenderer() {
        resetOutsidePass();
        // Hands this instance to CDHooks during construction, after both model fields already
        // point at the invisible base.
        CDHooks.registerDestinationRenderer(this);
        System.out.println("[VelbeNix] Destination secondary pipeline 8.2 ready (live JBRA pose source).");
    }

    public void syncRenderManager(RenderManager manager) {
        this.func_76976_a(manager);
    }

    /** Runs Destination's layer pass for the given entity and source model. */
    public void renderDestinationLayers(EntityLivingBase entity, ModelBiped publicModel,
            float limbSwing, float limbSwingSpeed, float age,
            float headYaw, float headPitch, float worldScale) {
        // Copy the source model's state into the hidden base, then apply the active JBRA pose.
        invisibleBase.copyStateFrom(publicModel);
        // Runs after copyStateFrom, so the JBRA pose wins over the copied state.
        CDHooks.syncBipedToActiveJBRA(invisibleBase);
        prepareForPass(publicModel);
        // The finally block resets both model fields even if the layer pass throws, so no caller's
        // model stays referenced.
        try {
            super.func_77036_a(entity, limbSwing, limbSwingSpeed, age, headYaw, headPitch, worldScale);
        } finally {
            resetOutsidePass();
        }
    }

    private void prepareForPass(ModelBiped publicModel) {
        invisibleBase.hideAllParts();
        this.field_77045_g = invisibleBase;
        // A null source model falls back to the invisible base.
        this.field_77109_a = publicModel != null ? publicModel : invisibleBase;
    }

    private void resetOutsidePass() {
        invisibleBase.hideAllParts();
        this.field_77045_g = invisibleBase;
        this.field_77109_a = invisibleBase;
    }
}
