// Stand-in for Naruto Destination's narutodestination.Mathioks.Config.LearnerConfig (small working replacement).
package narutodestination.Mathioks.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import narutodestination.Mathioks.SkillLearners.BaseSkillLearner;

/** Learner list and per-step overrides keyed "<LearnerSimpleName>:<step description>": JP cost and disabled steps. */
public class LearnerConfig {
    public static final Set<String> LEARNERS = new LinkedHashSet<String>(Arrays.asList("SharinganLearner", "FireStyleLearner"));
    public static final Map<String, Integer> COSTS = new HashMap<String, Integer>();
    public static final Set<String> DISABLED = new HashSet<String>();

    public static Set<String> getDiscoveredLearners() { return LEARNERS; }

    public static int getProgressionCost(Class<? extends BaseSkillLearner> learner, String description, int baseCost) {
        Integer v = COSTS.get(learner.getSimpleName() + ":" + description);
        return v == null ? baseCost : v;
    }

    public static boolean isProgressionEnabled(Class<? extends BaseSkillLearner> learner, String description) {
        return !DISABLED.contains(learner.getSimpleName() + ":" + description);
    }
}
