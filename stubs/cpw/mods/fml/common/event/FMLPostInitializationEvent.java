// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLPostInitializationEvent (plain working replacement).
package cpw.mods.fml.common.event;

public class FMLPostInitializationEvent {}
