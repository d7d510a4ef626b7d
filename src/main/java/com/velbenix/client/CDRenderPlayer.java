package com.velbenix.client;

import JinRyuu.JBRA.RenderPlayerJBRA;

import com.velbenix.core.CDHooks;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class CDRenderPlayer extends RenderPlayerJBRA {
    private final CDDestinationModeRenderer destinationModes = new CDDestinationModeRenderer();
    private final CDBijuuExclusiveRenderer bijuuExclusive = new CDBijuuExclusiveRenderer();
    /**
     * A vanilla biped that holds the reference pose for the Destination pass while a scale-2 Bijuu
     * is active.
     */
    private final ModelBiped scale2ReferencePose = new ModelBiped();
    private boolean scale2LivePoseLogged;

    static {
        // Loading this class registers both handlers. Their register methods ignore repeat calls.
        CDRenderStateCompat.register();
        CDKarmaJBRAOverlay.register();
    }

    public CDRenderPlayer() {
        System.out.println("[VelbeNix] Etapa 8.5g combined renderer created (JBRA humanoid + scale-2 pose delta + exclusive giant Bijuu).");
    }

    /**
     * When the exclusive giant Bijuu renderer handles the player, the regular JBRA
     * render is skipped entirely.
     */
    @Override
    public void func_76986_a(AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks) {
        // When the exclusive renderer has drawn the player, the JBRA render is skipped entirely.
        if (bijuuExclusive.renderIfExclusive(player, field_76990_c, x, y, z, yaw, partialTicks)) return;
        super.func_76986_a(player, x, y, z, yaw, partialTicks);
    }

    /**
     * Renders the JBRA model (or only poses it for scale-2 Bijuu) and then runs the
     * Destination layer pass.
     */
    @Override
    protected void func_77036_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount,
                                float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        boolean scale2Bijuu = isScale2Bijuu(entity);
        if (scale2Bijuu) {
            // Pose the JBRA model without drawing it and build a separate vanilla
            // reference pose for the Destination pass.
            modelMain.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
            // The flags are copied before the reference model is posed, so its pose uses the
            // current flags.
            copyReferenceStateFromJBRA();
            scale2ReferencePose.func_78087_a(limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale, entity);
        } else {
            super.func_77036_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        }

        // Updated before every layer pass.
        destinationModes.syncRenderManager(field_76990_c);

        // Guard the Destination pass with a full matrix and attribute save/restore.
        GL11.glPushMatrix();
        // Saves all attributes before the pass begins. The finally block ends the pass first and
        // only then pops, in reverse order.
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        if (scale2Bijuu) CDHooks.beginDestinationPass(modelMain, scale2ReferencePose);
        else CDHooks.beginDestinationPass(modelMain);
        try {
            destinationModes.renderDestinationLayers(entity, modelMain, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        } catch (Throwable t) {
            System.err.println("[VelbeNix] Destination secondary visual pass failed; JBRA player render will continue.");
            t.printStackTrace();
        } finally {
            CDHooks.endDestinationPass();
            GL11.glPopAttrib();
            GL11.glPopMatrix();
            // Color is set to white after the pop, whatever the restored value was.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Syncs only non-pose state fields from JBRA's DBC model into the reference
     * pose; rotations are not copied.
     */
    private void copyReferenceStateFromJBRA() {
        scale2ReferencePose.field_78093_q = modelMain.field_78093_q;
        scale2ReferencePose.field_78091_s = modelMain.field_78091_s;
        scale2ReferencePose.field_78119_l = modelMain.field_78119_l;
        scale2ReferencePose.field_78120_m = modelMain.field_78120_m;
        scale2ReferencePose.field_78117_n = modelMain.field_78117_n;
        scale2ReferencePose.field_78118_o = modelMain.field_78118_o;
        scale2ReferencePose.field_78095_p = modelMain.field_78095_p;
    }

    /**
     * True while the player is transformed with an active Bijuu form at scale 2.
     */
    private boolean isScale2Bijuu(EntityLivingBase entity) {
        // Any exception from the Destination lookup counts as not scale 2, so the normal JBRA
        // render runs.
        if (!(entity instanceof EntityPlayer)) return false;
        try {
            ExtendedPlayer destination = ExtendedPlayer.get((EntityPlayer) entity);
            return destination != null
                    && destination.getBijuuFormActive()
                    && destination.getTransformed()
                    && destination.getBijuuScale() == 2;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
