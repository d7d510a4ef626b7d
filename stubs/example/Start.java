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
import cpw.mods.fml.common.registry.GameRegistry;
import cpw.mods.fml.relauncher.Side;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.common.MinecraftForge;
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
        Mod info = VelbeNix.class.getAnnotation(Mod.class);
        for (String dep : info.dependencies().split(";")) Loader.LOADED.add(dep.substring(dep.indexOf(':') + 1));
        Loader.LOADED.add(info.modid());
        GameRegistry.activeModId = narutodestination.Mathioks.DestinationMod.MODID; // required-after: Destination sets up first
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
        return new Start(side, mod, server, server.login("Player"));
    }

    /** Calls every @Mod.EventHandler method of the mod that takes this event. */
    private static void fire(Object mod, Object event) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0] == event.getClass()) m.invoke(mod, event);
        }
    }

    /** One client frame as the game draws it: the player through the renderer the RenderManager holds for it, then the
     *  hand (RenderHandEvent, and unless canceled the held item's first-person IItemRenderer), then the overlay. */
    public void frame() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null) { System.out.println("? frame (client side only)"); return; }
        EntityClientPlayerMP p = mc.field_71439_g;
        RenderManager.field_78727_a.func_78713_a(p).func_76986_a(p, 0, 0, 0, p.rotationYaw, 1F);
        ItemStack held = p.field_71071_by.func_70448_g();
        IItemRenderer hand = MinecraftForgeClient.getItemRenderer(held, IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON);
        if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(1F)) && hand != null) {
            GL11.glPushMatrix();
            hand.renderItem(IItemRenderer.ItemRenderType.EQUIPPED_FIRST_PERSON, held, null, p);
            GL11.glPopMatrix();
        }
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(1F, new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d), RenderGameOverlayEvent.ElementType.ALL));
    }

    /** One input line: "/name args" runs a command as the player; "tick [n]" runs n server ticks. */
    public void input(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "": break;
            case "frame": frame(); break;
            case "tick":
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick();
                break;
            default:
                if (!line.startsWith("/")) { System.out.println("? " + line); break; }
                int seen = player.chat.size();
                server.getCommandManager().executeCommand(player, line);
                for (IChatComponent c : player.chat.subList(seen, player.chat.size())) {
                    System.out.println("[chat] " + c.func_150254_d().replaceAll("\u00a7.", ""));
                }
        }
    }
}
