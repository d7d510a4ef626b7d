// Stand-in for a Naruto Destination learner, narutodestination.Mathioks.SkillLearners.SharinganLearner (small working replacement).
package narutodestination.Mathioks.SkillLearners;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Final.JutsuItem;

public class SharinganLearner extends BaseSkillLearner {
    public static final JutsuItem GENJUTSU = new JutsuItem("sharinganGenjutsu", "", 20, 4.0D, 0.0D, 0.0D);
    static { GENJUTSU.genScaling = 0.5D; GENJUTSU.cooldownTicks = 200; }

    public SharinganLearner() {
        progression.add(new Mode("Sharingan 1 Tomoe", 5, null));
        progression.add(new Mode("Sharingan 3 Tomoe", 15, p -> ExtendedPlayer.get(p).getSharinganSize() >= 1));
        progression.add(new Jutsu("Sharingan Genjutsu", 10, GENJUTSU, 1, p -> ExtendedPlayer.get(p).getSharinganSize() >= 3));
    }
}
