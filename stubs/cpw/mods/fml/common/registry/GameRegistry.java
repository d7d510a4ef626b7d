// Stand-in for FML 1.7.10's cpw.mods.fml.common.registry.GameRegistry (plain working replacement).
package cpw.mods.fml.common.registry;

import net.minecraft.item.Item;

public class GameRegistry {
    /** Mod id used for items registered while a mod is being set up (set by the host). */
    public static String activeModId = "minecraft";

    public static Item registerItem(Item item, String name) {
        Item.field_150901_e.register(activeModId + ":" + name, item);
        return item;
    }

    public static UniqueIdentifier findUniqueIdentifierFor(Item item) {
        Object name = Item.field_150901_e.func_148750_c(item);
        return name == null ? null : new UniqueIdentifier(String.valueOf(name));
    }

    public static final class UniqueIdentifier {
        public final String modId;
        public final String name;
        public UniqueIdentifier(String id) { int i = id.indexOf(':'); modId = id.substring(0, i); name = id.substring(i + 1); }
        @Override public String toString() { return modId + ":" + name; }
    }
}
