package com.velbenix.core;

import net.minecraft.launchwrapper.Launch;
import org.junit.runners.BlockJUnit4ClassRunner;

/** Runs a test class as the game's classes run: loaded by Launch's LaunchClassLoader, through the coremod's transformers. */
public class LaunchRunner extends BlockJUnit4ClassRunner {
    public LaunchRunner(Class<?> test) throws Exception { super(loader().loadClass(test.getName())); }

    private static ClassLoader loader() throws Exception {
        if (Launch.classLoader == null) Launch.setup().addClassLoaderExclusion("org.junit."); // JUnit's annotations stay the runner's
        return Launch.classLoader;
    }
}
