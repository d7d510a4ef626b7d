// Stand-in for Forge 1.7.10's net.minecraftforge.client.event.RenderPlayerEvent and its nested events (plain working replacement).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class RenderPlayerEvent extends PlayerEvent {
    public final RenderPlayer renderer;
    public final float partialRenderTick;

    public RenderPlayerEvent(EntityPlayer player, RenderPlayer renderer, float partialRenderTick) {
        super(player);
        this.renderer = renderer;
        this.partialRenderTick = partialRenderTick;
    }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(EntityPlayer player, RenderPlayer renderer, float tick) { super(player, renderer, tick); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(EntityPlayer player, RenderPlayer renderer, float tick) { super(player, renderer, tick); }
    }

    public abstract static class Specials extends RenderPlayerEvent {
        public Specials(EntityPlayer player, RenderPlayer renderer, float tick) { super(player, renderer, tick); }

        @Cancelable
        public static class Pre extends Specials {
            /**
             * Forge's Specials.Pre also has renderHelmet and renderCape flags, but only renderItem
             * is kept here.
             */
            public boolean renderItem = true;
            public Pre(EntityPlayer player, RenderPlayer renderer, float tick) { super(player, renderer, tick); }
        }

        public static class Post extends Specials {
            public Post(EntityPlayer player, RenderPlayer renderer, float tick) { super(player, renderer, tick); }
        }
    }

    /** Fired per armour slot with the armour stack. */
    public static class SetArmorModel extends RenderPlayerEvent {
        /**
         * Forge's SetArmorModel also carries the slot number and a settable result that starts at
         * -1, but here only the stack is kept.
         */
        public final ItemStack stack;

        public SetArmorModel(EntityPlayer player, RenderPlayer renderer, float tick, ItemStack stack) {
            super(player, renderer, tick);
            this.stack = stack;
        }
    }
}
