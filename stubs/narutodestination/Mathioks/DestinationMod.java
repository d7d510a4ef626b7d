// Stand-in for Naruto Destination's mod class (small working replacement: its setup registers the learners' jutsu items, its network requests, its melee listener and, on a client, its transformation render handler).
package narutodestination.Mathioks;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import narutodestination.Mathioks.SkillLearners.FireStyleLearner;
import narutodestination.Mathioks.SkillLearners.SharinganLearner;
import narutodestination.Mathioks.TransformationsRealPackage.ChakraTransformEventHandler;
import net.minecraftforge.common.MinecraftForge;

@Mod(modid = DestinationMod.MODID, name = "Naruto Destination")
public class DestinationMod {
    public static final String MODID = "NarutoDestination";

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        GameRegistry.registerItem(FireStyleLearner.FIREBALL, "fireball");
        GameRegistry.registerItem(FireStyleLearner.PHOENIX_FLOWER, "phoenixSageFire");
        GameRegistry.registerItem(FireStyleLearner.FLAME_DRAGON, "flameDragon");
        GameRegistry.registerItem(SharinganLearner.GENJUTSU, "sharinganGenjutsu");
        DestinationCombatHandler.register();
        PacketDispatcher.registerPackets();
        if (FMLCommonHandler.instance().getSide().isClient()) MinecraftForge.EVENT_BUS.register(new ChakraTransformEventHandler()); // client setup
    }
}
