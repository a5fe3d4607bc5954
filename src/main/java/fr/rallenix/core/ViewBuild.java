package fr.rallenix.core;

import java.util.List;

/** What a game fills in for one recipient; each game sets only the fields it uses. */
final class ViewBuild {
    int[] counts = new int[0];
    int deckCount;
    List<Integer> hand = List.of();
    List<Integer> playable = List.of();
    List<TableGame.Piece> pieces = List.of();
    List<TableGame.Move> moves = List.of();
    List<String> buttons = List.of();
    String hintKey = "";
    ChessState chess;
    AgesState ages;
}
