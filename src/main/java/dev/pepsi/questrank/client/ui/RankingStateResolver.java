/*
 * Maps a session view to one screen state: any held data wins over error or loading, a zero total
 * means empty catalog, and with neither data nor loading the result is ERROR.
 */
package dev.pepsi.questrank.client.ui;

import dev.pepsi.questrank.client.net.ClientSessionView;

public final class RankingStateResolver {
    private RankingStateResolver() {}

    public static RankingUiState resolve(ClientSessionView view) {
        if (view.hasData()) {
            if (view.data().total() == 0L) return RankingUiState.EMPTY_CATALOG;
            if (view.data().entries().isEmpty()) return RankingUiState.EMPTY_LIST;
            return RankingUiState.DATA;
        }
        if (view.error()) return RankingUiState.ERROR;
        if (view.loading()) return RankingUiState.LOADING;
        return RankingUiState.ERROR;
    }
}
