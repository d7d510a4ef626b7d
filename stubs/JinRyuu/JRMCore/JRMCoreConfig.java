// Stand-in for JinRyuu's JRMCore JRMCoreConfig (small working replacement).
package JinRyuu.JRMCore;

public class JRMCoreConfig {
    /** Attribute maximum ("Attribute Maximum" of the config). */
    public static int tmx = 1000;
    /** Whether power-ups may push attributes over the limit. */
    public static boolean OverAtrLimit = false;
}
