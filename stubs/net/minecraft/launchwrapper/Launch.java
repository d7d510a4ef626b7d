// Stand-in for launchwrapper's net.minecraft.launchwrapper.Launch with FML's coremod loading (plain working replacement).
package net.minecraft.launchwrapper;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.Manifest;

/**
 * Reads the FMLCorePlugin named in the mods' manifests on the class path, registers its transformers with a
 * LaunchClassLoader and runs example.Start (arguments passed on) inside that loader.
 */
public class Launch {
    public static LaunchClassLoader classLoader;

    public static void main(String[] args) throws Throwable {
        try {
            setup().loadClass("example.Start").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Creates the loader and loads each manifest's coremod into it, as FML's coremod manager does. */
    public static LaunchClassLoader setup() throws Exception {
        classLoader = new LaunchClassLoader(Launch.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(classLoader);
        for (Enumeration<URL> e = classLoader.getResources("META-INF/MANIFEST.MF"); e.hasMoreElements(); ) {
            String plugin;
            try (InputStream in = e.nextElement().openStream()) {
                plugin = new Manifest(in).getMainAttributes().getValue("FMLCorePlugin");
            }
            if (plugin == null) continue;
            IFMLLoadingPlugin p = (IFMLLoadingPlugin) classLoader.loadClass(plugin).getDeclaredConstructor().newInstance();
            p.injectData(new HashMap<String, Object>());
            for (String t : p.getASMTransformerClass()) classLoader.registerTransformer(t);
            System.out.println("[LaunchWrapper] Loaded coremod " + plugin);
        }
        return classLoader;
    }
}
