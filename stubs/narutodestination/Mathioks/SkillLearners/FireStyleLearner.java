// Stand-in for a Naruto Destination learner, narutodestination.Mathioks.SkillLearners.FireStyleLearner (small working replacement).
package narutodestination.Mathioks.SkillLearners;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Final.JutsuItem;

public class FireStyleLearner extends BaseSkillLearner {
    public static final JutsuItem FIREBALL = new JutsuItem("fireball", "Fire", 10, 6.0D, 0.4D, 40.0D);
    public static final JutsuItem PHOENIX_FLOWER = new JutsuItem("phoenixSageFire", "Fire", 15, 3.0D, 0.3D, 30.0D);
    public static final JutsuItem FLAME_DRAGON = new JutsuItem("flameDragon", "Fire+Wind", 30, 10.0D, 0.6D, 80.0D);
    static { FIREBALL.cooldownTicks = 100; }

    public FireStyleLearner() {
        progression.add(new Jutsu("Fireball Jutsu", 5, FIREBALL, 1, null));
        progression.add(new Jutsu("Phoenix Sage Fire", 10, PHOENIX_FLOWER, 1, p -> ExtendedPlayer.get(p).getNinjutsu() >= 10));
        progression.add(new Jutsu("Flame Dragon", 20, FLAME_DRAGON, 1, p -> ExtendedPlayer.get(p).getNinjutsu() >= 50));
    }
}
