// Stand-in for FML 1.7.10's cpw.mods.fml.relauncher.IFMLLoadingPlugin (plain working replacement).
package cpw.mods.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();
    String getModContainerClass();
    String getSetupClass();
    void injectData(Map<String, Object> data);
    String getAccessTransformerClass();

    /** Order of the plugin's transformers; FML's deobfuscation runs at 1000, so higher runs after it. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface SortingIndex { int value() default 0; }
}
