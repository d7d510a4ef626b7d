package com.velbenix.core;

import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * Coremod entry named by the jar manifest (FMLCorePlugin). Its transformers match SRG names, so it
 * sorts after FML's deobfuscation transformer (index 1000).
 */
@IFMLLoadingPlugin.SortingIndex(1001)
public final class VelbeNixLoadingPlugin implements IFMLLoadingPlugin {
    public String[] getASMTransformerClass() {
        return new String[] {
                "com.velbenix.core.VelbeNixTransformer",
                "com.velbenix.core.CDJBRADojutsuTransformer",
                "com.velbenix.core.CDNarutoCJutsuAuditTransformer",
                "com.velbenix.core.CDProgressionUpgradeGuardTransformer",
                "com.velbenix.core.CDUnifiedHudSuppressTransformer"
        };
    }

    public String getModContainerClass() { return null; }

    public String getSetupClass() { return null; }

    public void injectData(Map<String, Object> data) { }

    public String getAccessTransformerClass() { return null; }
}
