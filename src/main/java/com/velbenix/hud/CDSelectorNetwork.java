/*
 * Lets a client ask the server to use the item in one of the player's inventory slots, limited to
 * items whose class descends from the jutsu item class named in isDestinationJutsuItem. requestUse
 * sends the slot index over this channel; UseJutsuHandler only queues the sender and index, and
 * onServerTick drains that queue at the end of each server tick and runs execute. register must
 * run before requestUse so the channel knows the message type and the instance is on the event bus
 * to receive ticks.
 */
package com.velbenix.hud;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Rede servidora isolada para o seletor.
 *
 * O cliente pede ao servidor que execute JutsuItem.func_77659_a; o uso
 * acontece no tick do servidor.
 */
public final class CDSelectorNetwork {
    private static final CDSelectorNetwork INSTANCE = new CDSelectorNetwork();
    private static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("velbenix_sel");
    /**
     * Offered to by the message handler and polled by the tick handler; a concurrent queue lets
     * those happen on different threads.
     */
    private static final ConcurrentLinkedQueue<PendingUse> PENDING = new ConcurrentLinkedQueue<PendingUse>();
    private static boolean registered = false;

    private CDSelectorNetwork() {
    }

    /**
     * The flag makes repeated calls register the message type and the tick listener only once;
     * discriminator 0 is the only message on this channel.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        CHANNEL.registerMessage(UseJutsuHandler.class, UseJutsuMessage.class, 0, Side.SERVER);
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[VelbeNix] R8 selector network registered.");
    }

    public static void requestUse(int inventoryIndex) {
        // Negative indexes are dropped before sending; the server still rechecks the index against
        // the inventory size.
        if (inventoryIndex < 0) return;
        CHANNEL.sendToServer(new UseJutsuMessage(inventoryIndex));
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) return;
        PendingUse request;
        int safety = 0;
        // At most 64 requests per tick; the rest stay queued for the next tick.
        while (safety++ < 64 && (request = PENDING.poll()) != null) {
            execute(request.player, request.inventoryIndex);
        }
    }

    /**
     * Each failed precondition returns silently: missing player or inventory, an index outside the
     * main inventory array, an empty slot, or an item of another class.
     */
    private static void execute(EntityPlayerMP player, int inventoryIndex) {
        if (player == null
                || player.field_71071_by == null
                || player.field_71071_by.field_70462_a == null
                || inventoryIndex < 0
                || inventoryIndex >= player.field_71071_by.field_70462_a.length) {
            return;
        }
        ItemStack stack = player.field_71071_by.field_70462_a[inventoryIndex];
        if (stack == null) return;

        Item item = stack.func_77973_b();
        if (item == null || !isDestinationJutsuItem(item.getClass())) {
            // Only Destination jutsu items are used through this bridge.
            return;
        }

        try {
            ItemStack result = item.func_77659_a(stack, player.field_70170_p, player);
            // A non-null returned stack replaces the slot contents; with null the old stack stays
            // in place.
            if (result != null) {
                player.field_71071_by.field_70462_a[inventoryIndex] = result;
            }
            player.field_71071_by.func_70296_d();
            if (player.field_71069_bz != null) {
                player.field_71069_bz.func_75142_b();
            }
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R8 selector: server failed to use Destination JutsuItem in slot " + inventoryIndex + ".");
            error.printStackTrace();
        }
    }

    private static boolean isDestinationJutsuItem(Class<?> type) {
        // Walks the superclass chain comparing class names as strings, so subclasses of the jutsu
        // item match without this code referring to that class directly.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if ("narutodestination.Mathioks.Final.JutsuItem".equals(current.getName())) {
                return true;
            }
        }
        return false;
    }

    private static final class PendingUse {
        final EntityPlayerMP player;
        final int inventoryIndex;

        PendingUse(EntityPlayerMP player, int inventoryIndex) {
            this.player = player;
            this.inventoryIndex = inventoryIndex;
        }
    }

    public static final class UseJutsuMessage implements IMessage {
        private int inventoryIndex;

        /**
         * The channel builds incoming messages through this no-argument constructor and then fills
         * the index in fromBytes.
         */
        public UseJutsuMessage() {
        }

        UseJutsuMessage(int inventoryIndex) {
            this.inventoryIndex = inventoryIndex;
        }

        @Override
        public void fromBytes(ByteBuf buffer) {
            this.inventoryIndex = buffer.readInt();
        }

        @Override
        public void toBytes(ByteBuf buffer) {
            buffer.writeInt(this.inventoryIndex);
        }
    }

    public static final class UseJutsuHandler implements IMessageHandler<UseJutsuMessage, IMessage> {
        @Override
        public IMessage onMessage(UseJutsuMessage message, MessageContext context) {
            if (message == null || context == null || context.getServerHandler() == null) return null;
            EntityPlayerMP player = context.getServerHandler().field_147369_b;
            if (player != null) {
                PENDING.offer(new PendingUse(player, message.inventoryIndex));
            }
            return null;
        }
    }
}
