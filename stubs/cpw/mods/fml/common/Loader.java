// Stand-in for FML 1.7.10's cpw.mods.fml.common.Loader (plain working replacement: the host lists the mods it loaded).
package cpw.mods.fml.common;

import java.util.HashSet;
import java.util.Set;

public class Loader {
    public static final Set<String> LOADED = new HashSet<String>();
    public static boolean isModLoaded(String modid) { return LOADED.contains(modid); }
}
