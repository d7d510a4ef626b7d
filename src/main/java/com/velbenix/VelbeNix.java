/*
 * Mod entry point that loads after four required mods, hands lifecycle events to a side-chosen
 * proxy and registers server features when a server starts. Pre-init registers jutsu compatibility
 * before the proxy's own pre-init, and a separate pre-init handler sets up content. On server
 * start, each static register() call for an audit, bridge, normalizer or authority is made just
 * before its command is registered, and all of it repeats for every server start.
 */
package com.velbenix;

import com.velbenix.content.CDContent;
import com.velbenix.gameplay.audit.CDDamageAudit;
import com.velbenix.gameplay.audit.CDHealAudit;
import com.velbenix.gameplay.audit.CommandCDDamageAudit;
import com.velbenix.gameplay.audit.CommandCDHealAudit;
import com.velbenix.gameplay.audit.CommandCDJutsuAudit;
import com.velbenix.gameplay.audit.CommandCDStats;
import com.velbenix.gameplay.combat.CDCombatNormalizer;
import com.velbenix.gameplay.combat.CDDestinationJrmStatScalingPreview;
import com.velbenix.gameplay.combat.CommandCDCombatAudit;
import com.velbenix.gameplay.combat.CommandCDDamageScale;
import com.velbenix.gameplay.progression.CDProgressionLimiterAuthority;
import com.velbenix.gameplay.progression.CDProgressionUpgradeTransactionAudit;
import com.velbenix.gameplay.progression.CommandCDProgressionAudit;
import com.velbenix.gameplay.progression.CommandCDProgressionAuthority;
import com.velbenix.gameplay.progression.CommandCDProgressionPreview;
import com.velbenix.gameplay.progression.CommandCDProgressionTxAudit;
import com.velbenix.gameplay.sync.CDGameplayAutoBootstrap;
import com.velbenix.gameplay.sync.CDNarutoCJutsuCompat;
import com.velbenix.gameplay.sync.CDUnifiedHealthBridge;
import com.velbenix.gameplay.sync.CDUnifiedResourceBridge;
import com.velbenix.gameplay.sync.CommandCDHealthBridge;
import com.velbenix.gameplay.sync.CommandCDNarutoCState;
import com.velbenix.gameplay.sync.CommandCDResourceBridge;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;

/**
 * Each required-after entry makes Forge load this mod after the named mod and refuse to start when
 * that mod is absent.
 */
@Mod(
    modid = VelbeNix.MODID,
    name = VelbeNix.NAME,
    version = VelbeNix.VERSION,
    dependencies = "required-after:NarutoDestination;required-after:jinryuunarutoc;required-after:jinryuujrmcore;required-after:jinryuubetterrenderaddon"
)
public class VelbeNix{
    public static final String MODID="velbenix"; public static final String NAME="Naruto CD"; public static final String VERSION="0.1.0";

    /**
     * Forge fills this field before any lifecycle event, with the client class on the client and
     * the common proxy on a dedicated server; the handlers below assume it is non-null.
     */
    @SidedProxy(clientSide="com.velbenix.client.CDClientProxy",serverSide="com.velbenix.CDCommonProxy")
    public static CDCommonProxy proxy;

    @Mod.EventHandler public void preInit(FMLPreInitializationEvent e){
        // The compatibility hook is registered before the proxy's pre-init runs.
        CDNarutoCJutsuCompat.register();
        proxy.preInit(e);
    }
    @Mod.EventHandler public void init(FMLInitializationEvent e){proxy.init(e);}    @Mod.EventHandler public void postInit(FMLPostInitializationEvent e){proxy.postInit(e);}
    /**
     * A second handler for the same pre-init event; Forge invokes both, so content setup runs in
     * pre-init without going through the proxy.
     */
    @Mod.EventHandler public void velbenixMantoEclipsePreInit(FMLPreInitializationEvent e){CDContent.preInit();}
    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event)
    {
        event.registerServerCommand(new CommandCDStats());
        event.registerServerCommand(new CommandCDJutsuAudit());
        // These static register() calls run on every server start, including each new
        // single-player world in one game session.
        CDUnifiedResourceBridge.register();
        event.registerServerCommand(new CommandCDResourceBridge());
        CDDamageAudit.register();
        event.registerServerCommand(new CommandCDDamageAudit());
        CDUnifiedHealthBridge.register();
        event.registerServerCommand(new CommandCDHealthBridge());
        CDCombatNormalizer.register();
        event.registerServerCommand(new CommandCDCombatAudit());
        CDGameplayAutoBootstrap.register();
        CDDestinationJrmStatScalingPreview.register();
        event.registerServerCommand(new CommandCDDamageScale());
        event.registerServerCommand(new CommandCDProgressionAudit());
        event.registerServerCommand(new CommandCDProgressionPreview());
        CDProgressionUpgradeTransactionAudit.register();
        event.registerServerCommand(new CommandCDProgressionTxAudit());
        CDProgressionLimiterAuthority.register();
        event.registerServerCommand(new CommandCDProgressionAuthority());
        event.registerServerCommand(new CommandCDNarutoCState());
        CDHealAudit.register();
        event.registerServerCommand(new CommandCDHealAudit());

        // The log text is fixed and does not reflect which of the commands above were registered.
        System.out.println("[VelbeNix] R19.1 /cdstats READ-ONLY audit command registered.");
    }
}
