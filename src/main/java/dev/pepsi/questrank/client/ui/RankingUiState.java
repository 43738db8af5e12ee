package dev.pepsi.questrank.client.ui;

/** Mutually exclusive screen content derived from the session view. */
public enum RankingUiState {
    LOADING,
    ERROR,
    EMPTY_CATALOG,
    EMPTY_LIST,
    DATA
}
