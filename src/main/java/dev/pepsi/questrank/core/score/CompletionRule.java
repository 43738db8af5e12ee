package dev.pepsi.questrank.core.score;

/** A quest counts as completed if TeamData reports it or it has been completed at least once. */
public final class CompletionRule {
    private CompletionRule() {
    }

    /**
     * Either signal suffices; a count of zero with no TeamData flag is incomplete.
     */
    public static boolean isCompleted(boolean teamDataIsCompleted, int completionCount) {
        return teamDataIsCompleted || completionCount > 0;
    }
}
