package fr.rallenix.core;

import java.util.UUID;

/** What a game calls on the table that hosts it. */
public interface TableSession {
    /** "" when the actor may act now, otherwise the error key. */
    String validateTurn(UUID actor, long revision);
    /** The actor's seat, or -1. */
    int seatOf(UUID actor);
    /** The seat to act, or -1 while every seat acts at once. */
    int turn();
    /** Gives the turn to the next occupied seat. */
    void passTurn();
    void changed(String event, int seat);
    void finish(int winner, String event, int seat);
    TableGame.Phase phase();
    boolean occupied(int seat);
    void setTurn(int seat);
}
