// Stand-in for Naruto Destination's narutodestination.Mathioks.KeyHandler (small working replacement: the mode keys' actions).
package narutodestination.Mathioks;

import java.util.function.Consumer;
import net.minecraft.entity.player.EntityPlayer;
import org.lwjgl.input.Keyboard;

/**
 * keyMappedFunctions[i] is what mode key i does for the player, on the player's ExtendedPlayer. The modifiers are read
 * from the keyboard when the key is handled: Left Ctrl + key switches the mode on (first stage) or off; Left Shift + key
 * goes one stage down (off from the first); the key alone switches it on or goes one stage up, up to the unlocked size;
 * at the top, or for a mode without stages, it switches it off. Eight Gates: sneaking + key closes the gates.
 * A mode with stages keeps its stage in its active value, the others keep 0/1.
 */
public class KeyHandler {
    @SuppressWarnings("unchecked")
    public static final Consumer<EntityPlayer>[] keyMappedFunctions = new Consumer[23];
    static {
        mode(1, "sharinganActive", "sharinganSize"); mode(2, "byakuganActive", null); mode(3, "susanoActive", "susanoSize");
        mode(7, "curseSealActive", null); mode(13, "ketsuryuganActive", null); mode(14, "sageActive", null);
        mode(17, "jouganActive", null); mode(18, "karmaSealActive", null); mode(19, "truthseekingOrbsMode", null);
        mode(22, "eightGatesStage", "eightGatesUnlocked");
    }

    private static void mode(int index, String active, String size) {
        keyMappedFunctions[index] = player -> press(player, index, active, size);
    }

    static void press(EntityPlayer player, int index, String active, String size) {
        ExtendedPlayer e = ExtendedPlayer.get(player);
        if (e == null) return;
        int stage = e.get(active), top = size == null ? 1 : e.get(size);
        if (index == 22 && player.func_70093_af()) stage = 0;
        else if (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL)) stage = stage > 0 ? 0 : 1;
        else if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT)) stage = Math.max(0, stage - 1);
        else stage = stage < top ? stage + 1 : 0;
        e.set(active, stage);
    }
}
