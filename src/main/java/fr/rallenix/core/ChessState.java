/*
 * Immutable chess position snapshot; copying into unmodifiable lists keeps record equality by
 * value stable.
 */
package fr.rallenix.core;

import java.util.List;

public record ChessState(List<Integer>board, int enPassant, int promotion, int halfmove, int castling, List<Long>history)
{
	public ChessState
	{
		board=List.copyOf(board);
		history=List.copyOf(history);
	}
}
