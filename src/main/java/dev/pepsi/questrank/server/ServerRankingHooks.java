package dev.pepsi.questrank.server;

import com.mojang.logging.LogUtils;

import dev.pepsi.questrank.config.QuestRankConfig;
import dev.pepsi.questrank.core.catalog.RankingPolicy;
import dev.pepsi.questrank.integration.ftb.FtbCatalogReader;
import dev.pepsi.questrank.integration.ftb.FtbEventBridge;
import dev.pepsi.questrank.integration.ftb.FtbParticipantsReader;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * หัวต่อฝั่งเกม: วงจรชีวิต ranking service ของแต่ละ server + ส่ง event ไปยัง service + ปั๊ม
 * scheduler {@link RankingService#onTick()} ทุก tick ของ server ที่เป็นเจ้าของ.
 */
public final class ServerRankingHooks {
    private static final Logger LOGGER = LogUtils.getLogger();

    // policy + config revision อ่านจาก config ณ เวลาที่เรียกเท่านั้น
    private static final RankingService.PolicySource CONFIG_POLICY = new RankingService.PolicySource() {
        @Override
        public RankingPolicy policy() {
            return QuestRankConfig.rankingPolicy();
        }

        @Override
        public long configRevision() {
            return QuestRankConfig.configRevision();
        }
    };

    private static boolean registered;
    // อ้างอิง ownership: event/tick ของ server อื่น drop
    private static volatile MinecraftServer boundServer;
    // อาจถูกอ่านนอก main thread — volatile ให้เห็น RankingService ใหม่ทันที
    private static volatile RankingService service;

    private ServerRankingHooks() {
    }

    /** เรียกครั้งเดียวตอน mod construction. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        FtbEventBridge.register();
        NeoForge.EVENT_BUS.addListener(ServerRankingHooks::onServerStarted);
        NeoForge.EVENT_BUS.addListener(ServerRankingHooks::onServerStopping);
        NeoForge.EVENT_BUS.addListener(ServerRankingHooks::onServerTick);
    }

    /**
     * service ของ server ที่กำลัง own แล้ว; empty ระหว่าง boot/หยุด หรือ host ยื่น server ผิดตัว
     */
    public static Optional<RankingService> serviceFor(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        RankingService current = service;
        return (current != null && boundServer == server) ? Optional.of(current) : Optional.empty();
    }

    private static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // An old service still bound here means no stop event arrived for its server; it is
        // summarised and detached before the new one binds.
        if (service != null) {
            // defensive: ไม่ควรเป็น (เหลือจาก server ที่ไม่ได้ stop) — ทิ้งอันเก่าแล้วบันทึกไว้
            service.logDiagnosticSummary();
            LOGGER.warn("QuestRank: replacing a ranking service of a server that did not stop (defensive)");
            detach();
        }
        // A random epoch per server start lets clients detect that rev counting restarted from 0.
        long epoch = ThreadLocalRandom.current().nextLong();
        RankingService created = new RankingService(
                epoch, FtbCatalogReader::read, FtbParticipantsReader::read, CONFIG_POLICY);
        // boundServer is written before service, so a reader in serviceFor that sees the new
        // service also sees its server.
        boundServer = server;
        service = created;
        // แขนเดียว dispatch: บน main thread ของ server เรียกตรง; นอก → marshal onto server เอง
        FtbEventBridge.attach(
                () -> dispatch(server, created, RankingService::onTeamsChanged),
                () -> dispatch(server, created, RankingService::onProgressChanged),
                () -> dispatch(server, created, RankingService::onCatalogReloaded));
        LOGGER.info("QuestRank ranking service started (epoch={})", epoch);
    }

    private static void onServerStopping(ServerStoppingEvent event) {
        if (service != null && boundServer == event.getServer()) {
            // สรุป diagnostics ทั้งก้อนตอนหยุดเท่านั้น — ไม่อยู่ใน tick/rebuild
            service.logDiagnosticSummary();
            detach();
            LOGGER.info("QuestRank ranking service stopped");
        }
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        RankingService current = service;
        // Ticks from any server other than the bound one are ignored.
        if (current != null && boundServer == event.getServer()) {
            current.onTick();
        }
    }

    /** detach ก่อน null: hook นอก main ที่ marshal ค้าง เห็นว่า service เปลี่ยนแล้ว และ no-op */
    private static void detach() {
        // The bridge is detached first so no new events route to the service being dropped; tasks
        // already queued fail the identity check in dispatchNow.
        FtbEventBridge.detach();
        service = null;
        boundServer = null;
    }

    /**
     * ประตู main-thread ของ ranking authority: บน main thread เรียกตรง; นอกนั้นส่งเข้าคิวของ server.
     * {@link #dispatchNow} ตรวจว่า service/server ยังเป็นตัวเดิม (กัน service เก่า/server เก่า หลัง recreate)
     */
    private static void dispatch(MinecraftServer server, RankingService expected, Consumer<RankingService> action) {
        // RankingService has no locking, so every mutation must run on the owning server's main
        // thread.
        if (server.isSameThread()) {
            dispatchNow(server, expected, action);
        } else {
            try {
                server.execute(() -> dispatchNow(server, expected, action));
            } catch (RejectedExecutionException ignored) {
                // server กำลังปิด — ทิ้ง event เงียบ ๆ
            }
        }
    }

    private static void dispatchNow(MinecraftServer server, RankingService expected,
                                    Consumer<RankingService> action) {
        // Identity comparison: a task queued before detach or restart finds a different or null
        // service and does nothing.
        if (service == expected && boundServer == server) {
            action.accept(expected);
        }
    }
}
