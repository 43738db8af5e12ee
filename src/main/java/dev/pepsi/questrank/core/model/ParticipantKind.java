/*
 * Distinguishes party rows from solo-player rows. DisplaySignature assigns each value its own
 * fixed code.
 */
package dev.pepsi.questrank.core.model;

public enum ParticipantKind {
    PARTY,
    PLAYER,
}
