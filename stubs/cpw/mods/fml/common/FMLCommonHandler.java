// Stand-in for FML 1.7.10's cpw.mods.fml.common.FMLCommonHandler (plain working replacement).
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();
    private Side side = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }
    public EventBus bus() { return bus; }
    public Side getSide() { return side; }
    /** Host only: the side the stand-in runs as. */
    public void setSide(Side side) { this.side = side; }
}
