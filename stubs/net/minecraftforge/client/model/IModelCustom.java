// Stand-in for Forge 1.7.10's net.minecraftforge.client.model.IModelCustom (plain replacement: a loaded model with named groups).
package net.minecraftforge.client.model;

public interface IModelCustom {
    String getType();
    void renderAll();
    void renderOnly(String... groupNames);
    void renderPart(String partName);
    void renderAllExcept(String... excludedGroupNames);
}
