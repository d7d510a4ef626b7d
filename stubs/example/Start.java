// Example start of the stand-in host: does FML's and the server's part for com.velbenix.VelbeNix, then reads input lines.
package example;

import com.velbenix.VelbeNix;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

public final class Start {
    public final Side side;
    public final Object mod;
    public final MinecraftServer server;
    public final EntityPlayerMP player;

    private Start(Side side, Object mod, MinecraftServer server, EntityPlayerMP player) {
        this.side = side; this.mod = mod; this.server = server; this.player = player;
    }

    public static void main(String[] args) throws Exception {
        Start start = boot(args.length > 0 ? args[0] : "server");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) start.input(line.trim());
    }

    /** Starts the mod on the given side as FML would, starts the server and logs one player in. */
    public static Start boot(String sideName) throws Exception {
        Side side;
        switch (sideName) {
            case "server": side = Side.SERVER; break;
            case "client": side = Side.CLIENT; break;
            default: throw new IllegalArgumentException("unknown side: " + sideName);
        }
        FMLCommonHandler.instance().setSide(side);
        Minecraft client = side.isClient() ? new Minecraft() : null; // single player: the client, then its integrated server
        if (client != null) JinRyuu.JRMCore.JRMCoreCliTicH.register(); // JRMCore's client HUD handler
        Mod info = VelbeNix.class.getAnnotation(Mod.class);
        for (String dep : info.dependencies().split(";")) Loader.LOADED.add(dep.substring(dep.indexOf(':') + 1));
        Loader.LOADED.add(info.modid());
        GameRegistry.activeModId = JinRyuu.JRMCore.JRMCoreMod.MODID; // required-after: JRMCore and Destination set up first
        fire(new JinRyuu.JRMCore.JRMCoreMod(), new FMLPreInitializationEvent());
        GameRegistry.activeModId = narutodestination.Mathioks.DestinationMod.MODID;
        fire(new narutodestination.Mathioks.DestinationMod(), new FMLPreInitializationEvent());
        GameRegistry.activeModId = info.modid();
        ChatComponentTranslation.loadLang(info.modid());

        Object mod = VelbeNix.class.getDeclaredConstructor().newInstance();
        for (Field f : VelbeNix.class.getDeclaredFields()) {
            SidedProxy proxy = f.getAnnotation(SidedProxy.class);
            if (proxy != null) f.set(null, Class.forName(side.isClient() ? proxy.clientSide() : proxy.serverSide()).getDeclaredConstructor().newInstance());
        }
        fire(mod, new FMLPreInitializationEvent());
        fire(mod, new FMLInitializationEvent());
        fire(mod, new FMLPostInitializationEvent());
        MinecraftServer server = new MinecraftServer();
        fire(mod, new FMLServerStartingEvent(server));
        if (client != null) client.field_71439_g = new EntityClientPlayerMP(client.field_71441_e = new World(true), "Player");
        EntityPlayerMP player = server.login("Player");
        // Single player: the client sees its inventory as the integrated server keeps it (the game syncs it by packets).
        if (client != null) client.field_71439_g.field_71071_by.field_70462_a = player.field_71071_by.field_70462_a;
        return new Start(side, mod, server, player);
    }

    /** Calls every @Mod.EventHandler method of the mod that takes this event. */
    private static void fire(Object mod, Object event) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == event.getClass()) m.invoke(mod, event);
        }
    }

    /** One client frame as the game draws it, between RenderTickEvent START and END: the player through the renderer the
     *  RenderManager holds for it, then the hand (RenderHandEvent, and unless canceled the held item's first-person
     *  IItemRenderer), then the overlay. The text drawn in it is printed. */
    public void frame() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) { System.out.println("? frame (client side only)"); return; }
        List<String> text = RenderManager.field_78727_a.func_78716_a().drawn;
        text.clear();
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1F));
        EntityClientPlayerMP p = mc.field_71439_g;
        RenderManager.field_78727_a.func_78713_a(p).func_76986_a(p, 0, 0, 0, p.rotationYaw, 1F);
        ItemStack held = p.field_71071_by.func_70448_g();
        IItemRenderer hand = MinecraftForgeClient.getItemRenderer(held, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(1F)) && hand != null) {
            GL11.glPushMatrix();
            hand.renderItem(IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON, held, null, p);
            GL11.glPopMatrix();
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(RenderGameOverlayEvent.ElementType.ALL));
        FMLCommonHandler.instance().bus().post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1F));
        for (String t : text) System.out.println("[screen] " + t);
    }

    /** A mouse event as the game delivers it: Forge's MouseEvent with the Mouse's current event. */
    private static void mouse(int button) {
        MinecraftForge.EVENT_BUS.post(new MouseEvent(button, Mouse.isButtonDown(button), Mouse.getEventDWheel()));
    }

    /** One input line: "/name args" runs a command as the player; "tick [n]" runs n server ticks (and client ticks on a client);
     *  "give <mod:item> [n]"; "upgrade <type>" (JRMCore attribute upgrade); on a client "frame", and the HUD input "key <LCONTROL|LMENU|LSHIFT> down|up", "wheel <delta>", "click right". */
    public void input(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "": break;
            case "frame": frame(); break;
            case "tick":
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    if (side.isClient()) FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                    server.tick();
                    if (side.isClient()) FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                }
                break;
            case "give": // give <mod:item> [count]: the item goes into the player's inventory
                Item item = (Item) Item.field_150901_e.byName(words[1]);
                if (item == null || !player.field_71071_by.func_70441_a(new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1)))
                    System.out.println("? " + line);
                break;
            case "key": // key <LCONTROL|LMENU|LSHIFT> down|up
                try {
                    Keyboard.setKeyDown(Keyboard.class.getField("KEY_" + words[1]).getInt(null), "down".equals(words[2]));
                } catch (ReflectiveOperationException e) { System.out.println("? " + line); }
                break;
            case "wheel": Mouse.scroll(Integer.parseInt(words[1])); mouse(-1); break;
            case "click": // click right: press and release of button 1
                if (words.length < 2 || !"right".equals(words[1])) { System.out.println("? " + line); break; }
                Mouse.setButtonDown(1, true); mouse(1);
                Mouse.setButtonDown(1, false); mouse(1);
                break;
            case "upgrade": // upgrade <type>: JRMCore's attribute-upgrade packet (type % 6: STR DEX CON WIL MND SPI) at the server's handler
                int before = player.chat.size();
                JinRyuu.JRMCore.JRMCoreMod.packetHandlerServer.handleUpgrade(Byte.parseByte(words[1]), player);
                printChat(before);
                break;
            default:
                if (!line.startsWith("/")) { System.out.println("? " + line); break; }
                int seen = player.chat.size();
                server.getCommandManager().executeCommand(player, line);
                printChat(seen);
        }
    }

    /** Prints what was sent to the player's chat since the given count, without formatting codes. */
    private void printChat(int seen) {
        for (IChatComponent c : player.chat.subList(seen, player.chat.size())) {
            System.out.println("[chat] " + c.func_150254_d().replaceAll("\u00a7.", ""));
        }
    }
}
