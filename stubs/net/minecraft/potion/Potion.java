// Stand-in for Minecraft 1.7.10's net.minecraft.potion.Potion (plain working replacement).
package net.minecraft.potion;

public class Potion {
    public static final Potion field_76424_c = new Potion(1), field_76421_d = new Potion(2), field_76422_e = new Potion(3),
        field_76419_f = new Potion(4), field_76420_g = new Potion(5), field_76432_h = new Potion(6), field_76433_i = new Potion(7),
        field_76430_j = new Potion(8), field_76431_k = new Potion(9), field_76428_l = new Potion(10), field_76429_m = new Potion(11),
        field_76426_n = new Potion(12), field_76427_o = new Potion(13), field_76441_p = new Potion(14), field_76440_q = new Potion(15),
        field_76439_r = new Potion(16), field_76438_s = new Potion(17), field_76437_t = new Potion(18), field_76436_u = new Potion(19),
        field_82731_v = new Potion(20);

    public final int id;
    /**
     * Unlike Minecraft's constructor, this takes no harm flag or colour and registers nothing.
     */
    protected Potion(int id) { this.id = id; }
}
