/*
 * Default sided proxy whose pre-init, init and post-init hooks do nothing; the mod class forwards
 * each lifecycle event here.
 */
package com.velbenix;

import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

public class CDCommonProxy{
    public void preInit(FMLPreInitializationEvent e) {}
    public void init(FMLInitializationEvent e) {}
    public void postInit(FMLPostInitializationEvent e) {}
}
