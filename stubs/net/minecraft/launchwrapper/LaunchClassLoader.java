// Stand-in for launchwrapper's net.minecraft.launchwrapper.LaunchClassLoader (plain working replacement).
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Defines the game's classes itself from the parent's class path, handing each class's bytes to the transformers. */
public class LaunchClassLoader extends ClassLoader {
    private final List<String> exclusions = new ArrayList<String>(Arrays.asList("java.", "javax.", "jdk.", "sun.", "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher.", "org.objectweb.asm."));
    private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
    private final Set<String> transforming = new HashSet<String>();

    public LaunchClassLoader(ClassLoader parent) { super(parent); }

    /** Classes whose names start with the prefix come from the parent loader, untransformed. */
    public void addClassLoaderExclusion(String prefix) { exclusions.add(prefix); }

    public void registerTransformer(String name) throws Exception {
        transformers.add((IClassTransformer) loadClass(name).getDeclaredConstructor().newInstance());
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : exclusions) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        Class<?> c = findLoadedClass(name);
        if (c != null) return c;
        // A class asked for while its own bytes are being transformed (frame computation) is not available yet.
        if (!transforming.add(name)) throw new ClassNotFoundException(name);
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            byte[] bytes = out.toByteArray();
            for (IClassTransformer t : transformers) bytes = t.transform(name, name, bytes);
            c = defineClass(name, bytes, 0, bytes.length);
        } catch (java.io.IOException e) {
            throw new ClassNotFoundException(name, e);
        } finally {
            transforming.remove(name);
        }
        if (resolve) resolveClass(c);
        return c;
    }
}
