/*
 * Copies a player's JRMCore energy values from the server to the client for players whose power
 * type is 2, and collects what the client reports back. On the server, onPlayerTick reads the
 * player's JRMCore data every tenth field_70173_aa value and sends it as a StateMessage. On the
 * client, StateHandler writes those values into JRMCoreH's static fields and replies with a
 * ClientReportMessage when something changed or a technique is active. ClientReportHandler keeps
 * the latest report per UUID and passes the jutsu fields on to CDCombatNormalizer. readStateView
 * merges server values with that report, and onNativeServerCostCheck logs a technique cost against
 * max energy.
 */
package com.velbenix.gameplay.sync;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.server.JGPlayerMP;

import com.velbenix.gameplay.combat.CDCombatNormalizer;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;

public final class CDNarutoCJutsuCompat {
    private static final CDNarutoCJutsuCompat INSTANCE = new CDNarutoCJutsuCompat();
    private static final SimpleNetworkWrapper CHANNEL = NetworkRegistry.INSTANCE.newSimpleChannel("velbenix_nc");
    /**
     * Holds only the most recent client report for each player UUID; each new report replaces the
     * old one.
     */
    private static final Map<UUID, ClientReport> LAST_CLIENT_REPORT = new ConcurrentHashMap<UUID, ClientReport>();

    /**
     * Guards against registering the messages and the tick subscriber twice.
     */
    private static boolean registered = false;

    private CDNarutoCJutsuCompat() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // Discriminator 0 is StateMessage, handled on the client, and 1 is ClientReportMessage,
        // handled on the server. Each side must register the same ids in the same way for the
        // packets to decode.
        CHANNEL.registerMessage(StateHandler.class, StateMessage.class, 0, Side.CLIENT);
        CHANNEL.registerMessage(ClientReportHandler.class, ClientReportMessage.class, 1, Side.SERVER);
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[VelbeNix] R19.6a Naruto C jutsu compat registered (client JRM state sync + exact native cost probe).");
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) {
            return;
        }
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // Syncs only when field_70173_aa is a multiple of 10 (0, 10, 20, ...), so each player gets
        // at most one StateMessage per ten.
        if ((player.field_70173_aa % 10) != 0) {
            return;
        }

        try {
            ServerState state = readServerState(player);
            // Players of any other power type get no message, so their client JRMCoreH fields are
            // never overwritten by this class.
            if (state.powerType != 2) {
                return;
            }
            CHANNEL.sendTo(new StateMessage(state.energy, state.maxEnergy, state.release, state.powerType), player);
        } catch (Throwable t) {
            logError("periodic state sync", player, t);
        }
    }

    /**
     * Never throws. If the read fails, ok is false and error holds the root-cause summary. Fields
     * assigned before the failure stay set. The client fields are filled only when a report
     * exists; otherwise hasClientReport stays false, the numbers stay zero and handSeals is null.
     */
    public static StateView readStateView(EntityPlayerMP player) {
        StateView view = new StateView();
        try {
            ServerState server = readServerState(player);
            view.ok = true;
            view.energy = server.energy;
            view.maxEnergy = server.maxEnergy;
            view.release = server.release;
            view.powerType = server.powerType;
            view.resourceBridgeEnabled = CDUnifiedResourceBridge.isEnabled(player);

            ClientReport report = LAST_CLIENT_REPORT.get(player.func_110124_au());
            if (report != null) {
                view.hasClientReport = true;
                view.clientBeforeEnergy = report.beforeEnergy;
                view.clientBeforeMaxEnergy = report.beforeMaxEnergy;
                view.clientBeforeRelease = report.beforeRelease;
                view.clientBeforePowerType = report.beforePowerType;
                view.clientAfterEnergy = report.afterEnergy;
                view.clientAfterMaxEnergy = report.afterMaxEnergy;
                view.clientAfterRelease = report.afterRelease;
                view.clientAfterPowerType = report.afterPowerType;
                view.jutsuMode = report.jutsuMode;
                view.jutsu = report.jutsu;
                view.handSeals = report.handSeals;
            }
        } catch (Throwable t) {
            view.ok = false;
            view.error = shortError(t);
        }
        return view;
    }

    /**
     * Records a native server-side technique cost check with the combat
     * normalizer and logs the cost relative to the player's max energy.
     */
    public static void onNativeServerCostCheck(EntityPlayer player, byte slot, int cost, int currentEnergy, int release) {
        // Only server-side players are recorded; other player objects return at once.
        if (!(player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP mp = (EntityPlayerMP) player;
        int maxEnergy = -1;
        try {
            // Any read failure leaves maxEnergy at -1, which makes costPercent -1 and prints as
            // "?".
            maxEnergy = readServerState(mp).maxEnergy;
        } catch (Throwable ignored) {
            // Max energy stays unknown (-1) if the read fails.
        }
        String technique = readTechniqueSummary(player, slot);
        // Example: a cost of 30 with a max of 200 gives 15.0 percent.
        double costPercent = maxEnergy > 0 ? (cost * 100.0D / maxEnergy) : -1.0D;

        // The native check counts as allowed only when cost is strictly below current energy, so a
        // cost of 50 with 50 energy counts as not allowed.
        CDCombatNormalizer.noteNarutoCNativeTechnique(mp, slot, cost, currentEnergy, technique, cost < currentEnergy);
        System.out.println("[VelbeNix] R19.6a NC SERVER COST player=" + mp.func_70005_c_()
            + " slot=" + slot
            + " cost=" + cost
            + " current=" + currentEnergy
            + " max=" + maxEnergy
            + " costPct=" + formatOne(costPercent)
            + " release=" + release
            + " nativeAllowed=" + (cost < currentEnergy)
            + " resourceBridge=" + (CDUnifiedResourceBridge.isEnabled(mp) ? "ON" : "OFF")
            + " tech=" + technique);
    }

    /**
     * Builds a fresh JGPlayerMP wrapper on each call and connects it to the base NBT before any
     * getter. Max energy is computed from race, class, power type, attributes and the
     * JRMCoreH.SklLvl_KiBs value. Exceptions reach the callers, and each caller catches them.
     */
    private static ServerState readServerState(EntityPlayerMP player) {
        JGPlayerMP jrm = new JGPlayerMP(player);
        jrm.connectBaseNBT();

        int[] attributes = jrm.getAttributes();
        byte race = jrm.getRace();
        byte classId = jrm.getClassID();
        byte powerType = jrm.getPowerType();
        float energySkill = JRMCoreH.SklLvl_KiBs(player, powerType);

        ServerState state = new ServerState();
        state.energy = jrm.getEnergy();
        state.maxEnergy = jrm.getEnergyMax(race, classId, powerType, attributes, energySkill);
        state.release = jrm.getRelease();
        state.powerType = powerType;
        return state;
    }

    /**
     * Slot 100 maps to the key jrmcTechC. Other non-negative slots index JRMCoreH.techNbt when in
     * range. Anything else returns "slot:N", so slot -1 gives "slot:-1". Any exception returns
     * "ERR:" plus the exception's simple class name.
     */
    private static String readTechniqueSummary(EntityPlayer player, byte slot) {
        try {
            String key = null;
            int numericSlot = slot;
            if (numericSlot == 100) {
                key = "jrmcTechC";
            } else if (numericSlot >= 0 && JRMCoreH.techNbt != null && numericSlot < JRMCoreH.techNbt.length) {
                key = JRMCoreH.techNbt[numericSlot];
            }
            if (key == null) {
                return "slot:" + numericSlot;
            }
            String raw = JRMCoreH.getString(player, key);
            if (raw == null || raw.length() == 0) {
                return key + ":empty";
            }
            // Spaces and line breaks become underscores so the value stays one token in the log
            // line; it is then cut to 96 characters.
            raw = raw.replace(' ', '_').replace('\r', '_').replace('\n', '_');
            if (raw.length() > 96) {
                raw = raw.substring(0, 96);
            }
            return key + ":" + raw;
        } catch (Throwable t) {
            return "ERR:" + t.getClass().getSimpleName();
        }
    }

    private static void logError(String where, EntityPlayerMP player, Throwable t) {
        System.err.println("[VelbeNix] R19.6a Naruto C compat error where=" + where
                + (player == null ? "" : " player=" + player.func_70005_c_())
                + " error=" + shortError(t));
    }

    /**
     * Walks getCause down to the deepest cause, stopping if a cause points to itself. Example: a
     * RuntimeException wrapping a NullPointerException with no message gives
     * "NullPointerException".
     */
    private static String shortError(Throwable t) {
        if (t == null) {
            return "unknown";
        }
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String msg = cause.getMessage();
        return cause.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
    }

    /**
     * Negative inputs, used to mean unknown, print as "?". Other values are rounded to one decimal
     * by scaling by ten. For example, 15.06 becomes 151 and prints as "15.1", and 7.0 becomes 70
     * and prints as "7.0".
     */
    private static String formatOne(double value) {
        if (value < 0.0D) {
            return "?";
        }
        long scaled = Math.round(value * 10.0D);
        return (scaled / 10L) + "." + Math.abs(scaled % 10L);
    }

    /**
     * One server-side read of a player's JRMCore values, used by the sync, readStateView and the
     * cost log.
     */
    private static final class ServerState {
        int energy;
        int maxEnergy;
        byte release;
        byte powerType;
    }

    /**
     * Result returned by readStateView; fields that were not filled keep Java defaults.
     */
    public static final class StateView {
        public boolean ok;
        public String error;
        public int energy;
        public int maxEnergy;
        public byte release;
        public byte powerType;
        public boolean resourceBridgeEnabled;
        public boolean hasClientReport;
        public int clientBeforeEnergy;
        public int clientBeforeMaxEnergy;
        public byte clientBeforeRelease;
        public byte clientBeforePowerType;
        public int clientAfterEnergy;
        public int clientAfterMaxEnergy;
        public byte clientAfterRelease;
        public byte clientAfterPowerType;
        public int jutsuMode;
        public int jutsu;
        public String handSeals;
    }

    /**
     * Wire layout is int energy, int maxEnergy, byte release and byte powerType, 10 bytes in all.
     * fromBytes must read in the same order that toBytes writes. The public no-argument
     * constructor lets FML create the object before decoding.
     */
    public static final class StateMessage implements IMessage {
        private int energy;
        private int maxEnergy;
        private byte release;
        private byte powerType;

        public StateMessage() {
        }

        StateMessage(int energy, int maxEnergy, byte release, byte powerType) {
            this.energy = energy;
            this.maxEnergy = maxEnergy;
            this.release = release;
            this.powerType = powerType;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            this.energy = buf.readInt();
            this.maxEnergy = buf.readInt();
            this.release = buf.readByte();
            this.powerType = buf.readByte();
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeInt(this.energy);
            buf.writeInt(this.maxEnergy);
            buf.writeByte(this.release);
            buf.writeByte(this.powerType);
        }
    }

    /**
     * Runs on the client. Its static fields remember the values in the last report sent. Their
     * starting values (Integer.MIN_VALUE, byte 0x80) and reportedOnce make sure the first message
     * always produces a report.
     */
    public static final class StateHandler implements IMessageHandler<StateMessage, IMessage> {
        private static boolean reportedOnce = false;
        private static int lastEnergy = Integer.MIN_VALUE;
        private static int lastMaxEnergy = Integer.MIN_VALUE;
        private static byte lastRelease = (byte) 0x80;
        private static byte lastPowerType = (byte) 0x80;
        private static int lastJutsuMode = Integer.MIN_VALUE;
        private static int lastJutsu = Integer.MIN_VALUE;
        private static String lastHandSeals = null;

        @Override
        public IMessage onMessage(StateMessage message, MessageContext ctx) {
            if (message == null) {
                return null;
            }

            // Captures the client's own values before overwriting them, so the report can show
            // both the old and the new values.
            int beforeEnergy = JRMCoreH.curEnergy;
            int beforeMaxEnergy = JRMCoreH.maxEnergy;
            byte beforeRelease = JRMCoreH.curRelease;
            byte beforePowerType = JRMCoreH.Pwrtyp;

            // Writes the server's values into JRMCoreH's static client fields.
            JRMCoreH.curEnergy = message.energy;
            JRMCoreH.maxEnergy = message.maxEnergy;
            JRMCoreH.curRelease = message.release;
            JRMCoreH.Pwrtyp = message.powerType;

            int currentJutsuMode = JRMCoreH.jutsumode;
            int currentJutsu = JRMCoreH.jutsu;
            String currentHandSeals = JRMCoreH.hsp == null ? "" : JRMCoreH.hsp;
            // A technique counts as active if jutsumode or jutsu is non-zero, or if hsp is
            // non-empty; a null hsp is treated as empty.
            boolean clientTechniqueActive = currentJutsuMode != 0 || currentJutsu != 0 || currentHandSeals.length() > 0;

            // The before comparisons catch client values that differ from the server's. The last
            // comparisons catch changes since the previous report. An active technique forces a
            // report on every message, so about one every ten while it lasts. An idle player whose
            // values match sends nothing.
            boolean changed = !reportedOnce
                    || beforeEnergy != message.energy
                    || beforeMaxEnergy != message.maxEnergy
                    || beforeRelease != message.release
                    || beforePowerType != message.powerType
                    || lastEnergy != message.energy
                    || lastMaxEnergy != message.maxEnergy
                    || lastRelease != message.release
                    || lastPowerType != message.powerType
                    || lastJutsuMode != currentJutsuMode
                    || lastJutsu != currentJutsu
                    || !same(lastHandSeals, currentHandSeals)
                    || clientTechniqueActive;

            if (changed) {
                reportedOnce = true;
                lastEnergy = message.energy;
                lastMaxEnergy = message.maxEnergy;
                lastRelease = message.release;
                lastPowerType = message.powerType;
                lastJutsuMode = currentJutsuMode;
                lastJutsu = currentJutsu;
                lastHandSeals = currentHandSeals;
                // The after values are read back from JRMCoreH just after being assigned, so they
                // equal the message values.
                CHANNEL.sendToServer(new ClientReportMessage(
                        beforeEnergy, beforeMaxEnergy, beforeRelease, beforePowerType,
                        JRMCoreH.curEnergy, JRMCoreH.maxEnergy, JRMCoreH.curRelease, JRMCoreH.Pwrtyp,
                        currentJutsuMode, currentJutsu, currentHandSeals));
            }
            return null;
        }
    }

    /**
     * Equality that handles null: null matches only null.
     */
    private static boolean same(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Wire layout is four ints and four bytes arranged as before and after values, then two ints
     * for jutsuMode and jutsu, then the UTF-8 hand-seal string. fromBytes and toBytes must keep
     * this order.
     */
    public static final class ClientReportMessage implements IMessage {
        private int beforeEnergy;
        private int beforeMaxEnergy;
        private byte beforeRelease;
        private byte beforePowerType;
        private int afterEnergy;
        private int afterMaxEnergy;
        private byte afterRelease;
        private byte afterPowerType;
        private int jutsuMode;
        private int jutsu;
        private String handSeals;

        public ClientReportMessage() {
        }

        ClientReportMessage(int beforeEnergy, int beforeMaxEnergy, byte beforeRelease, byte beforePowerType,
                int afterEnergy, int afterMaxEnergy, byte afterRelease, byte afterPowerType,
                int jutsuMode, int jutsu, String handSeals) {
            this.beforeEnergy = beforeEnergy;
            this.beforeMaxEnergy = beforeMaxEnergy;
            this.beforeRelease = beforeRelease;
            this.beforePowerType = beforePowerType;
            this.afterEnergy = afterEnergy;
            this.afterMaxEnergy = afterMaxEnergy;
            this.afterRelease = afterRelease;
            this.afterPowerType = afterPowerType;
            this.jutsuMode = jutsuMode;
            this.jutsu = jutsu;
            // A null hand-seal string is stored as an empty string; toBytes repeats this check
            // when writing.
            this.handSeals = handSeals == null ? "" : handSeals;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            this.beforeEnergy = buf.readInt();
            this.beforeMaxEnergy = buf.readInt();
            this.beforeRelease = buf.readByte();
            this.beforePowerType = buf.readByte();
            this.afterEnergy = buf.readInt();
            this.afterMaxEnergy = buf.readInt();
            this.afterRelease = buf.readByte();
            this.afterPowerType = buf.readByte();
            this.jutsuMode = buf.readInt();
            this.jutsu = buf.readInt();
            this.handSeals = ByteBufUtils.readUTF8String(buf);
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeInt(this.beforeEnergy);
            buf.writeInt(this.beforeMaxEnergy);
            buf.writeByte(this.beforeRelease);
            buf.writeByte(this.beforePowerType);
            buf.writeInt(this.afterEnergy);
            buf.writeInt(this.afterMaxEnergy);
            buf.writeByte(this.afterRelease);
            buf.writeByte(this.afterPowerType);
            buf.writeInt(this.jutsuMode);
            buf.writeInt(this.jutsu);
            ByteBufUtils.writeUTF8String(buf, this.handSeals == null ? "" : this.handSeals);
        }
    }

    /**
     * Runs on the server for packets sent by a client. It stores the report in LAST_CLIENT_REPORT,
     * replacing the previous one, and forwards jutsuMode, jutsu and handSeals to the combat
     * normalizer.
     */
    public static final class ClientReportHandler implements IMessageHandler<ClientReportMessage, IMessage> {
        @Override
        public IMessage onMessage(ClientReportMessage message, MessageContext ctx) {
            // Drops the packet when there is no server handler or no player attached to it.
            if (message == null || ctx == null || ctx.getServerHandler() == null || ctx.getServerHandler().field_147369_b == null) {
                return null;
            }

            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
            ClientReport report = new ClientReport();
            report.beforeEnergy = message.beforeEnergy;
            report.beforeMaxEnergy = message.beforeMaxEnergy;
            report.beforeRelease = message.beforeRelease;
            report.beforePowerType = message.beforePowerType;
            report.afterEnergy = message.afterEnergy;
            report.afterMaxEnergy = message.afterMaxEnergy;
            report.afterRelease = message.afterRelease;
            report.afterPowerType = message.afterPowerType;
            report.jutsuMode = message.jutsuMode;
            report.jutsu = message.jutsu;
            report.handSeals = message.handSeals;
            LAST_CLIENT_REPORT.put(player.func_110124_au(), report);
            CDCombatNormalizer.noteNarutoCClientState(player, message.jutsuMode, message.jutsu, message.handSeals);

            System.out.println("[VelbeNix] R19.6a NC CLIENT STATE player=" + player.func_70005_c_()
                    + " energy=" + report.beforeEnergy + "/" + report.beforeMaxEnergy + "->" + report.afterEnergy + "/" + report.afterMaxEnergy
                    + " release=" + report.beforeRelease + "->" + report.afterRelease
                    + " pwr=" + report.beforePowerType + "->" + report.afterPowerType
                    + " jutsumode=" + report.jutsuMode
                    + " jutsu=" + report.jutsu
                    + " hsp=" + safe(report.handSeals));
            return null;
        }
    }

    /**
     * Log formatting for hand seals: null or empty prints as "-". Spaces and line breaks become
     * underscores, and the result is cut to 48 characters.
     */
    private static String safe(String value) {
        if (value == null || value.length() == 0) {
            return "-";
        }
        value = value.replace(' ', '_').replace('\r', '_').replace('\n', '_');
        if (value.length() > 48) {
            value = value.substring(0, 48);
        }
        return value;
    }

    /**
     * Server-side copy of one ClientReportMessage, kept per UUID for readStateView.
     */
    private static final class ClientReport {
        int beforeEnergy;
        int beforeMaxEnergy;
        byte beforeRelease;
        byte beforePowerType;
        int afterEnergy;
        int afterMaxEnergy;
        byte afterRelease;
        byte afterPowerType;
        int jutsuMode;
        int jutsu;
        String handSeals;
    }
}
