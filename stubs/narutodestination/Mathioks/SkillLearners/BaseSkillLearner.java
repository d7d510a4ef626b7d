// Stand-in for Naruto Destination's narutodestination.Mathioks.SkillLearners.BaseSkillLearner (small working replacement).
package narutodestination.Mathioks.SkillLearners;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;

/** A learner: an ordered progression of steps (Jutsu grants an item, Mode a Destination mode), each bought with JP. */
public abstract class BaseSkillLearner {
    protected final List<Object> progression = new ArrayList<Object>();

    public static class Jutsu {
        public final String description;
        public final int jpCost;
        public final Predicate<EntityPlayer> requirement;
        public final Item jutsuItem;
        public final int amount;

        public Jutsu(String description, int jpCost, Item jutsuItem, int amount, Predicate<EntityPlayer> requirement) {
            this.description = description;
            this.jpCost = jpCost;
            this.jutsuItem = jutsuItem;
            this.amount = amount;
            this.requirement = requirement;
        }

        /** Enough JP and the requirement (if any) holds. */
        public boolean canLearn(EntityPlayer player) {
            ExtendedPlayer e = ExtendedPlayer.get(player);
            return e != null && e.getJutsuPoints() >= jpCost && (requirement == null || requirement.test(player));
        }
    }

    public static class Mode {
        public final String description;
        public final int jpCost;
        public final Predicate<EntityPlayer> requirement;

        public Mode(String description, int jpCost, Predicate<EntityPlayer> requirement) {
            this.description = description;
            this.jpCost = jpCost;
            this.requirement = requirement;
        }
    }
}
