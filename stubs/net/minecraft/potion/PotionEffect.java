// Stand-in for Minecraft 1.7.10's net.minecraft.potion.PotionEffect (plain working replacement).
package net.minecraft.potion;

public class PotionEffect {
    public final int potionId, duration, amplifier;
    public PotionEffect(int potionId, int duration, int amplifier) { this.potionId = potionId; this.duration = duration; this.amplifier = amplifier; }
    public int func_76458_c() { return amplifier; }
}
