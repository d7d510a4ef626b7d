// Stand-in for Naruto Destination's narutodestination.Mathioks.Config.StatsConfig (small working replacement).
package narutodestination.Mathioks.Config;

/** Native maximum of each Destination stat. */
public class StatsConfig {
    public static int maxNinjutsu = 500, maxTaijutsu = 500, maxKenjutsu = 500, maxMedical = 500, maxGenjutsu = 500,
            maxShurikenjutsu = 500;
}
