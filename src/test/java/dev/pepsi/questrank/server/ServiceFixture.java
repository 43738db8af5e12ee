/*
 * Builds a RankingService whose sources are lambdas over this object's public fields. A test can
 * change what the next read returns and count how often the service reads. tick calls the
 * service's onTick once per tick.
 */
package dev.pepsi.questrank.server;

import dev.pepsi.questrank.core.catalog.CatalogEntry;
import dev.pepsi.questrank.core.catalog.RankingPolicy;
import dev.pepsi.questrank.core.model.ParticipantData;
import dev.pepsi.questrank.core.model.ParticipantKind;
import dev.pepsi.questrank.integration.ftb.FtbCatalog;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/** A ranking service of epoch 5 over three quests and one player, Kai, whose sources count their reads. */
public final class ServiceFixture {
    public Optional<FtbCatalog> catalog = Optional.of(new FtbCatalog(1, List.of(
            new CatalogEntry(1, 1, false, Set.of()), new CatalogEntry(2, 1, false, Set.of()),
            new CatalogEntry(3, 1, false, Set.of()))));
    public Optional<List<ParticipantData>> participants;
    public int catalogReads;
    public int participantReads;
    /**
     * The lambdas read the fields at call time, so later assignments reach the service. The
     * counters rise even when a read returns empty.
     */
    public final RankingService service = new RankingService(5, () -> {
        catalogReads++;
        return catalog;
    }, () -> {
        participantReads++;
        return participants;
    }, new RankingService.PolicySource() {
        @Override
        public RankingPolicy policy() {
            return RankingPolicy.defaultPolicy();
        }

        @Override
        public long configRevision() {
            return 0;
        }
    });

    public ServiceFixture() {
        kaiCompleted(1L);
    }

    /**
     * Replaces the participants with Kai alone, with colour 0 and no members. Set.of throws on a
     * duplicate or null quest id.
     */
    public void kaiCompleted(Long... questIds) {
        participants = Optional.of(List.of(new ParticipantData(new UUID(0, 1), ParticipantKind.PLAYER, "Kai", 0,
                Set.of(questIds), List.of())));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) service.onTick();
    }
}
