// Stand-in for Naruto Destination's mod class (small working replacement: its setup registers the learners' jutsu items and its melee listener).
package narutodestination.Mathioks;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import narutodestination.Mathioks.SkillLearners.FireStyleLearner;
import narutodestination.Mathioks.SkillLearners.SharinganLearner;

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
    }
}
