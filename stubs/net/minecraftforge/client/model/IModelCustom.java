// Stand-in for Forge 1.7.10's net.minecraftforge.client.model.IModelCustom (plain replacement: a loaded model with named groups).
package net.minecraftforge.client.model;

public interface IModelCustom {
    void renderAll();
    void renderPart(String partName);
}
