// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLInitializationEvent (plain working replacement).
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {}
