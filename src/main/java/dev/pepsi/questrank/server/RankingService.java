package dev.pepsi.questrank.server;

import dev.pepsi.questrank.core.catalog.ComputableUniverse;
import dev.pepsi.questrank.core.catalog.RankingPolicy;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.Ranking;
import dev.pepsi.questrank.core.score.RankingCalculator;
import dev.pepsi.questrank.core.signature.CatalogFingerprint;
import dev.pepsi.questrank.core.signature.DisplaySignature;
import dev.pepsi.questrank.diagnostics.RankingDiagnostics;
import dev.pepsi.questrank.integration.ftb.FtbCatalog;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Authoritative ranking state + pipeline scheduling.
 * ไม่ผูก NeoForge โดยตรง: เรียก {@link #onTick()} ทุก tick และ notify handler เมื่อ event;
 * host/ตัวเชื่อมภายนอกรับผิดชอบ routing event ไปยัง instance ที่ถูก ownership (server ไหน)
 *
 * ข้อกำหนดขนาด (fixed cadence):
 *   catalog semantic revalidate == 20t == 1s; display rebuild == 20t == 1s;
 *   catalog semantic TTL == 100t == 5s; display signature TTL == 600t == 30s.
 */
public final class RankingService {
    public static final int TICKS_PER_SECOND = 20;

    public static final int EVENT_DEBOUNCE_TICKS = TICKS_PER_SECOND;
    public static final int CATALOG_MEMO_TICKS = TICKS_PER_SECOND;
    public static final int DISPLAY_MEMO_TICKS = TICKS_PER_SECOND;
    public static final int CATALOG_TTL_TICKS = 100;
    public static final int DISPLAY_TTL_TICKS = 600;

    /** read-only catalog + identity */
    @FunctionalInterface
    public interface CatalogSource {
        Optional<FtbCatalog> read();
    }

    /** read-only participants */
    @FunctionalInterface
    public interface ParticipantsSource {
        Optional<List<ParticipantData>> read();
    }

    /** effective policy + config revision */
    public interface PolicySource {
        RankingPolicy policy();
        long configRevision();
    }

    /** notify เมื่อ snapshot ถูก publish (rev เพิ่ม) */
    @FunctionalInterface
    public interface SnapshotListener {
        void onSnapshot(ServiceSnapshot snapshot);
    }

    private final long epoch;
    private final CatalogSource catalogSource;
    private final ParticipantsSource participantsSource;
    private final PolicySource policySource;

    private SnapshotListener snapshotListener = snapshot -> { };

    // authoritative pipeline state
    private Long lastCatalogFingerprint; // null = ยังไม่เคย validate catalog สำเร็จ
    private long catalogRevision;
    private ComputableUniverse universe;
    private Long lastDisplaySignature;
    private long rev;
    private ServiceSnapshot snapshot;

    // single-flag + memo counters (ticks)
    private boolean displayDirty = true; // แต้ม/catalog/policy เปลี่ยน → display rebuild รอบถัดไป
    private boolean eventsPending;
    private boolean catalogReloadPending; // pending รอดจนกว่ารอบจะ commit สำเร็จ
    private int catalogMemoTicks;
    private int displayMemoTicks;
    private int debounceTicks;
    private int catalogTtlTicks = CATALOG_TTL_TICKS;
    private int displayTtlTicks = DISPLAY_TTL_TICKS;

    private int subscribers;

    // diagnostics: counters + summary event เดียว (ไม่เขียน log/tick)
    private long diagTicks;
    private long diagCatalogCycles;
    private long diagDisplayCycles;
    private long diagRebuildAttempts;
    private long diagRebuildSuccess;
    private long diagRebuildPublished;
    /** cause ของ scheduler รอบล่าสุด ใน vocabulary เดียวกับ {@code RankingDiagnostics}. */
    private String diagCause = "request";

    public RankingService(long epoch, CatalogSource catalogSource,
                          ParticipantsSource participantsSource, PolicySource policySource) {
        this.epoch = epoch;
        this.catalogSource = Objects.requireNonNull(catalogSource, "catalogSource");
        this.participantsSource = Objects.requireNonNull(participantsSource, "participantsSource");
        this.policySource = Objects.requireNonNull(policySource, "policySource");
    }

    public void setSnapshotListener(SnapshotListener listener) {
        this.snapshotListener = Objects.requireNonNull(listener, "listener");
    }

    /** subscriber count */
    public void setSubscriberCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("subscriber count must be >= 0: " + count);
        }
        this.subscribers = count;
    }

    public void onTeamsChanged() {
        markEventPending();
    }

    public void onProgressChanged() {
        markEventPending();
    }

    public void onCatalogReloaded() {
        catalogReloadPending = true;
        markEventPending();
    }

    private void markEventPending() {
        eventsPending = true;
        displayDirty = true;
        debounceTicks = EVENT_DEBOUNCE_TICKS; // event burst รวมเป็น rebuild เดี่ยว
    }

    /** เรียกทุก server tick ขณะ service รัน */
    public void onTick() {
        diagTicks++;
        // ลดทุกตัว memo จริง: memo ที่ใช้จริงหมดอายุเสมอ (exact TTL boundary ไม่ค้าง TTL)
        catalogMemoTicks = decrement(catalogMemoTicks);
        displayMemoTicks = decrement(displayMemoTicks);

        debounceTicks = decrement(debounceTicks);
        catalogTtlTicks = decrement(catalogTtlTicks);
        displayTtlTicks = decrement(displayTtlTicks);

        // With no subscribers nothing is rebuilt; displayDirty stays true, so the first request
        // after someone subscribes rebuilds.
        if (subscribers <= 0) {
            // display-only waste: pending รอถึง debounce==0 แล้วค่อยทิ้ง → rebuild รอบแรกที่ subscriber มา
            if (debounceTicks == 0) {
                eventsPending = false;
            }
            return;
        }

        // A display cycle runs when the debounce has drained with events pending, or when the
        // display TTL expires; it takes precedence over a catalog-only cycle in the same tick.
        if ((debounceTicks == 0 && eventsPending) || displayTtlTicks == 0) {
            eventsPending = false;
            boolean displayTtl = displayTtlTicks == 0;
            if (displayTtl) {
                displayTtlTicks = DISPLAY_TTL_TICKS; // display-only rebuild ไม่รีเซ็ต catalog TTL
            }
            diagCause = displayTtl ? "ttl-display"
                    : catalogReloadPending ? "catalog-reload"
                    : "event";
            displayCycle(); // รวม display_ttl: ทำ catalog ก่อนเสมอ
        } else if (catalogTtlTicks == 0) {
            catalogTtlTicks = CATALOG_TTL_TICKS;
            diagCause = "ttl-catalog";
            catalogCycle();
        }
    }

    private void displayCycle() {
        diagDisplayCycles++;
        // Forcing when a reload is pending bypasses the catalog memo; after a failure
        // catalogReloadPending stays true, so the next cycle forces again.
        if (!validateCatalog(catalogReloadPending)) {
            return; // fail → ไม่ rebuild; pending คง TRUE (validate อ่าน catalogReload เอง)
        }
        // Set even when the catalog did not change, so a display cycle always attempts a rebuild.
        displayDirty = true;
        rebuild();
    }

    private void catalogCycle() {
        diagCatalogCycles++;
        if (!validateCatalog(false)) {
            return;
        }
        // A catalog-only cycle rebuilds only when validation changed the fingerprint or an earlier
        // rebuild is still owed.
        if (displayDirty) {
            rebuild();
        }
    }

    /**
     * dispatch request จาก client ทีเดียวจบ:
     * validate catalog → hot path หรือ rebuild → if epoch == known.epoch && rev == known.rev
     * → UNCHANGED else SNAPSHOT
     */
    public RankingResult requestState(Long knownEpoch, long knownRev) {
        boolean diag = RankingDiagnostics.enabled();
        long start = diag ? System.nanoTime() : 0L;
        RankingResult result = requestStateInternal(knownEpoch, knownRev);
        if (diag) {
            // เส้น request = กรอบล่างของ request pipeline (ไม่มี stage ย่อย → ไม่มี stages map).
            RankingDiagnostics.requestPipeline(resultKind(result), System.nanoTime() - start);
        }
        return result;
    }

    private RankingResult requestStateInternal(Long knownEpoch, long knownRev) {
        diagCause = "request";
        if (!validateCatalog(catalogReloadPending)) {
            return new RankingResult.Error(RankingResult.ErrorKind.CATALOG_UNAVAILABLE);
        }
        // display dirty สดหรือ memo + มี snapshot → hot path; หมดอายุทั้งคู่ → rebuild เป็น branch
        if ((displayDirty || displayMemoTicks == 0) && !rebuild()) {
            return new RankingResult.Error(RankingResult.ErrorKind.PARTICIPANTS_UNAVAILABLE);
        }

        ServiceSnapshot current = snapshot; // ref resolve
        // invariant หลัง validate + attempt สำเร็จ: snapshot ตรง revision ของ catalog ที่เพิ่ง validate
        if (current == null || current.catalogRevision() != catalogRevision) {
            throw new IllegalStateException(
                    "QuestRank: published snapshot is not coherent with the validated catalog");
        }

        // A null knownEpoch (the client has no state yet) always gets a full snapshot; a different
        // epoch means a new service instance, so rev values cannot be compared.
        if (knownEpoch != null && knownEpoch == epoch && knownRev == rev) {
            return RankingResult.Unchanged.INSTANCE;
        }
        return new RankingResult.Snapshot(current);
    }

    private static String resultKind(RankingResult result) {
        if (result instanceof RankingResult.Snapshot) {
            return "snapshot";
        }
        if (result instanceof RankingResult.Unchanged) {
            return "unchanged";
        }
        return "error";
    }

    /**
     * read → fingerprint → (fingerprint ต่าง) เพิ่ม revision + rebuild universe + display dirty.
     * err → false: ไม่ compute ranking, ไม่ refresh memo, pending[force] คง TRUE.
     */
    private boolean validateCatalog(boolean force) {
        // Within the 20-tick memo window, an unforced call trusts the last validation without
        // reading the catalog.
        if (!force && catalogMemoTicks > 0) {
            return true;
        }
        boolean diag = RankingDiagnostics.enabled();
        long readStart = diag ? System.nanoTime() : 0L;
        Optional<FtbCatalog> maybeCatalog = catalogSource.read();
        long readNs = diag ? System.nanoTime() - readStart : 0L;
        if (maybeCatalog.isEmpty()) {
            // no rebuild → display staleness ไม่ถูกขยาย (memo/dirty/TTL ไม่ถูกแตะ)
            RankingDiagnostics.catalogValidate(false, false, catalogRevision, readNs, 0L, 0L);
            return false;
        }

        FtbCatalog catalog = maybeCatalog.get();
        long fingerprintStart = diag ? System.nanoTime() : 0L;
        // The config revision is folded into the fingerprint, so a config change alone also bumps
        // catalogRevision and recomputes the universe.
        long fingerprint = CatalogFingerprint.compute(
                catalog.identity(), policySource.configRevision(), catalog.entries());
        long fingerprintNs = diag ? System.nanoTime() - fingerprintStart : 0L;

        boolean changed = lastCatalogFingerprint == null || lastCatalogFingerprint != fingerprint; // null = ตั้งแต่ boot
        long universeNs = 0L;
        if (changed) {
            lastCatalogFingerprint = fingerprint;
            catalogRevision++;
            long universeStart = diag ? System.nanoTime() : 0L;
            // effective policy อ่านสดทุก recompute
            universe = ComputableUniverse.compute(policySource.policy(), catalog.entries());
            universeNs = diag ? System.nanoTime() - universeStart : 0L;
            displayDirty = true;
        }

        // refresh catalog memo/TTL + ยกสถานะ reload ทิ้งเฉพาะเมื่อ validated จริง (ช็อตเดียว)
        catalogMemoTicks = CATALOG_MEMO_TICKS;
        catalogTtlTicks = CATALOG_TTL_TICKS;
        catalogReloadPending = false;
        RankingDiagnostics.catalogValidate(true, changed, catalogRevision, readNs, fingerprintNs, universeNs);
        return true;
    }

    /**
     * participants อ่าน fresh + compute + compare display signature; display signature ใหม่ → rev+1 + snapshot ใหม่.
     * SnapshotListener notify iff rev+1; ล้ม → false (ทุก field ไม่ update)
     */
    private boolean rebuild() {
        diagRebuildAttempts++;
        ComputableUniverse currentUniverse = universe;
        // universe is set only by the first successful validateCatalog; every caller validates
        // first.
        if (currentUniverse == null) {
            throw new IllegalStateException(
                    "QuestRank: rebuild requested before a successful catalog validation");
        }

        boolean diag = RankingDiagnostics.enabled();
        long participantsStart = diag ? System.nanoTime() : 0L;
        Optional<List<ParticipantData>> maybeParticipants = participantsSource.read();
        long participantsNs = diag ? System.nanoTime() - participantsStart : 0L;
        if (maybeParticipants.isEmpty()) {
            // ล้ม → snapshot/display signature/revision ไม่ update
            RankingDiagnostics.rebuild(false, 0, 0L, rev, catalogRevision, false, participantsNs, 0L, 0L, diagCause);
            return false;
        }

        long scoreStart = diag ? System.nanoTime() : 0L;
        Ranking ranking = RankingCalculator.compute(currentUniverse, maybeParticipants.get());
        long scoreNs = diag ? System.nanoTime() - scoreStart : 0L;

        long signatureStart = diag ? System.nanoTime() : 0L;
        // The signature includes catalogRevision, so a catalog change publishes a new rev even
        // when the ranking is identical.
        long displaySignature = DisplaySignature.compute(catalogRevision, ranking);
        long signatureNs = diag ? System.nanoTime() - signatureStart : 0L;

        boolean published = false;
        // displaySignature avoid no-op update ระหว่าง catalog revision เดียวกัน
        if (lastDisplaySignature == null || lastDisplaySignature != displaySignature) {
            lastDisplaySignature = displaySignature;
            rev++;
            snapshot = new ServiceSnapshot(epoch, rev, catalogRevision, ranking);
            published = true;
        }

        // Memo, TTL and pending flags reset even when nothing was published, because the display
        // was confirmed current.
        displayMemoTicks = DISPLAY_MEMO_TICKS;
        displayTtlTicks = DISPLAY_TTL_TICKS;
        displayDirty = false;
        eventsPending = false;
        // Clears an in-progress debounce: the events it was collecting are covered by this
        // rebuild.
        debounceTicks = 0;

        diagRebuildSuccess++;
        if (published) {
            diagRebuildPublished++;
        }
        RankingDiagnostics.rebuild(true, maybeParticipants.get().size(), ranking.total(),
                rev, catalogRevision, published, participantsNs, scoreNs, signatureNs, diagCause);

        if (published) {
            // snapshot listener notify iff rev+1: push เฉพาะเมื่อ publish จริง
            snapshotListener.onSnapshot(snapshot);
        }
        return true;
    }

    /** entrypoint host/สถานะ: summary event เดียว — ห้ามเรียกใน onTick/rebuild/notify. */
    void logDiagnosticSummary() {
        RankingDiagnostics.logSummary(diagnosticSummaryLine());
    }

    private static int decrement(int ticks) {
        return ticks > 0 ? ticks - 1 : 0;
    }

    /** ตัวนับ diagnostics แบบ immutable (test). */
    record DiagnosticCounters(
            long ticks,
            long catalogCycles,
            long displayCycles,
            long rebuildAttempts,
            long rebuildSuccess,
            long rebuildPublished
    ) {}

    /** diagnostics เฉพาะ test (same-package): ตัวนับบัญชีทั้งหมด. */
    DiagnosticCounters diagnosticCounters() {
        return new DiagnosticCounters(
                diagTicks, diagCatalogCycles, diagDisplayCycles,
                diagRebuildAttempts, diagRebuildSuccess, diagRebuildPublished);
    }

    /** diagnostics (same-package): summary line ตามสัญญา. */
    String diagnosticSummaryLine() {
        return RankingDiagnostics.rankingSummaryLine(
                epoch, diagTicks, diagCatalogCycles, diagDisplayCycles,
                diagRebuildAttempts, diagRebuildSuccess, diagRebuildPublished,
                rev, catalogRevision);
    }

    /** live state diagnostics เฉพาะ test (same-package). */
    long currentCatalogRevision() {
        return catalogRevision;
    }

    long currentRev() {
        return rev;
    }

    ServiceSnapshot currentSnapshot() {
        return snapshot;
    }
}
