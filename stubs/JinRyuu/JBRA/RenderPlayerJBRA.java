// Stand-in for JinRyuu's JBRA RenderPlayerJBRA (small working replacement).
package JinRyuu.JBRA;

import net.minecraft.client.renderer.entity.RenderPlayer;

/** JBRA's player renderer: renders with its ModelBipedDBC. childScl is the body scale of a child, gen the body generation. */
public class RenderPlayerJBRA extends RenderPlayer {
    public static float childScl = 1.0F, gen = 0.0F;
    public ModelBipedDBC modelMain;

    public RenderPlayerJBRA() {
        modelMain = new ModelBipedDBC();
        field_77045_g = modelMain;
        field_77109_a = modelMain;
    }

    public static float childSclGet() { return childScl; }
    public static float genGet() { return gen; }
}
