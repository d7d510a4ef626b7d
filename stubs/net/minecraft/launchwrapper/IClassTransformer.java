// Stand-in for launchwrapper's net.minecraft.launchwrapper.IClassTransformer (plain working replacement).
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
