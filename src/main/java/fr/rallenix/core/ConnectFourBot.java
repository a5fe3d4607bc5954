/*
 * Chooses a Connect Four column. It takes an immediate win first, else blocks the opponent's
 * immediate win. Otherwise it plays the best root column from a depth-limited negamax alpha-beta
 * search with iterative deepening, cut off by node count and time when check throws Exhausted.
 */
package fr.rallenix.core;

import java.util.List;
import java.util.function.LongSupplier;

public final class ConnectFourBot
{
	private final LongSupplier clock;
	private final BotDifficulty difficulty;
	private long started;
	private int nodes;
	public ConnectFourBot(BotDifficulty difficulty)
	{
		this(difficulty, System::nanoTime);
	}
	ConnectFourBot(BotDifficulty difficulty, LongSupplier clock)
	{
		this.difficulty=difficulty;
		this.clock=clock;
	}
	private static final class Exhausted extends RuntimeException
	{
		Exhausted()
		{
			super(null, null, false, false);
		}
	}
	public TableGame.Move choose(TableGame.View view)
	{
		if(!view.gameId().equals("connect4")||view.phase()!=TableGame.Phase.PLAYING||view.yourSeat()<0||view.turn()!=view.yourSeat())
			return null;
		var board=ConnectFourGame.publicPosition(view);
		int side=view.yourSeat()==0?1:-1;
		var columns=board.columns();
		if(columns.isEmpty())
			return null;
		// Fallback if the budget runs out during depth 1, since a column is only kept after a full
		// iteration.
		int best=columns.getFirst();
		nodes=0;
		started=clock.getAsLong();
		// take an immediate win
		for(int column:columns)
		{
			var next=board.copy();
			next.drop(column, side);
			if(next.won(side))
				return new TableGame.Move("drop", column);
		}
		// block an immediate loss
		for(int column:columns)
		{
			var next=board.copy();
			next.drop(column, -side);
			if(next.won(-side))
				return new TableGame.Move("drop", column);
		}
		// Searches one ply deeper than the difficulty depth, and each root column uses the full
		// window.
		for(int depth=1; depth<=difficulty.depth+1; depth++)
		{
			int score=-100000;
			int iterationBest=best;
			try
			{
				for(int column:columns)
				{
					check();
					var next=board.copy();
					next.drop(column, side);
					int value=-search(next, -side, depth-1, -100000, 100000);
					if(value>score)
					{
						score=value;
						iterationBest=column;
					}
				}
				best=iterationBest;
			}
			catch(Exhausted e)
			{
				break;
			}
		}
		return view.allows("drop", best)?new TableGame.Move("drop", best):null;
	}
	private void check()
	{
		if(nodes>=difficulty.nodes||clock.getAsLong()-started>=difficulty.nanos)
			throw new Exhausted();
	}
	private int search(ConnectFourGame board, int side, int depth, int alpha, int beta)
	{
		check();
		nodes++;
		// The previous mover won; subtracting the remaining depth makes quicker wins score higher,
		// e.g. 10002 at depth 2 against 10000 at depth 0 for the winner.
		if(board.won(-side))
			return -10000-depth;
		var columns=board.columns();
		// No open column left means a full board, scored as a draw.
		if(columns.isEmpty())
			return 0;
		if(depth==0)
			return board.evaluate(side);
		int best=-100000;
		for(int column:columns)
		{
			check();
			var next=board.copy();
			next.drop(column, side);
			int score=-search(next, -side, depth-1, -beta, -alpha);
			best=Math.max(best, score);
			alpha=Math.max(alpha, score);
			if(alpha>=beta)
				break;
		}
		return best;
	}
	int searchedNodes()
	{
		return nodes;
	}
}
