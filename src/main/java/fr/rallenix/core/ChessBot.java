/*
 * Picks a chess move by a node- and time-limited negamax alpha-beta search with iterative
 * deepening. The table moves a piece in two steps, so choose first returns the pick-up of the
 * chosen piece and records the plan. A later call with the same state and that piece lifted
 * returns the destination. checkBudget is shared by the root loop and search, and it aborts the
 * whole search by throwing BudgetReached.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

public final class ChessBot
{
	private static final int INFINITY=100_001, MATE=99_990;
	public static final int MAX_NODES=384;
	private final LongSupplier clock;
	private final BotDifficulty difficulty;
	private long started;
	private int nodes;
	/**
	 * Last plan and the state it was made in; ChessState is a record, so the later check compares
	 * by value.
	 */
	private ChessState plannedState;
	private ChessGame.Ply planned;
	/**
	 * Thrown only to unwind the search; the constructor turns off suppression and stack traces, so
	 * throwing it stays cheap.
	 */
	private static final class BudgetReached extends RuntimeException
	{
		BudgetReached()
		{
			super(null, null, false, false);
		}
	}
	public ChessBot()
	{
		this(BotDifficulty.STANDARD);
	}
	public ChessBot(BotDifficulty difficulty)
	{
		this(difficulty, System::nanoTime);
	}
	ChessBot(LongSupplier clock)
	{
		this(BotDifficulty.STANDARD, clock);
	}
	ChessBot(BotDifficulty difficulty, LongSupplier clock)
	{
		this.difficulty=difficulty;
		this.clock=clock;
	}
	public TableGame.Move choose(TableGame.View view)
	{
		nodes=0;
		if(!"chess".equals(view.gameId())||view.phase()!=TableGame.Phase.PLAYING||view.yourSeat()<0||view.turn()!=view.yourSeat()||view.chess()==null)
			return null;
		// a lifted piece is the one currently selected
		var selected=view.pieces().stream().filter(p->p.kind().equals("chess")&&p.y()>.16).mapToInt(TableGame.Piece::id).findFirst().orElse(-1);
		// second half of a planned move: the piece is already picked up
		if(planned!=null&&view.chess().equals(plannedState)&&selected==planned.from()&&view.allows("move", planned.to()))
			return new TableGame.Move("move", planned.to());
		started=clock.getAsLong();
		var position=ChessGame.publicPosition(view.chess());
		int side=view.yourSeat()==0?1:-1;
		var moves=position.legalPlies(side);
		// Once a piece is lifted, only its moves are searched, unless none of the legal moves
		// starts from it.
		if(view.chess().promotion()<0&&selected>=0&&moves.stream().anyMatch(move->move.from()==selected))
			moves=new ArrayList<>(moves.stream().filter(move->move.from()==selected).toList());
		if(moves.isEmpty())
			return null;
		ChessGame.Ply best=moves.getFirst();
		// iterative deepening until the budget runs out or a mate is found
		for(int depth=1; depth<=difficulty.depth; depth++)
		{
			int score=-INFINITY;
			var iterationBest=best;
			try
			{
				for(var move:moves)
				{
					checkBudget();
					// Passing -score as the child's beta narrows the window to moves that could
					// beat the best so far.
					int value=-search(position.after(move, side), -side, depth-1, -INFINITY, -score, 1);
					if(value>score)
					{
						score=value;
						iterationBest=move;
					}
					// Only depth 1 keeps a partly finished iteration; deeper ones count only if
					// every root move was searched.
					if(depth==1)
						best=iterationBest;
				}
				best=iterationBest;
			}
			catch(BudgetReached exhausted)
			{
				break;
			}
			if(score>=MATE)
				break;
			// The previous best is searched first in the next iteration, which tightens pruning.
			moves.remove(best);
			moves.addFirst(best);
		}
		planned=best;
		plannedState=view.chess();
		String action=view.chess().promotion()>=0?switch(best.promotion())
		{
			case 2-> "promote_knight";
			case 3-> "promote_bishop";
			case 4-> "promote_rook";
			default-> "promote_queen";
		}:"move";
		// Example: best is 12 to 28 and nothing is lifted, so this returns move 12; promotions
		// take target -1.
		int target=action.equals("move")?selected==best.from()?best.to():best.from():-1;
		return view.allows(action, target)?new TableGame.Move(action, target):null;
	}
	private void checkBudget()
	{
		if(nodes>=difficulty.nodes||clock.getAsLong()-started>=difficulty.nanos)
			throw new BudgetReached();
	}
	private int search(ChessGame position, int side, int depth, int alpha, int beta, int ply)
	{
		checkBudget();
		// Nodes are counted per search call, so the root moves themselves add none.
		nodes++;
		var moves=position.legalPlies(side);
		var terminal=position.terminal(side, moves, ply);
		if(terminal!=null)
			return terminal;
		if(depth==0)
			return position.evaluate(side);
		int best=-INFINITY;
		for(var move:moves)
		{
			checkBudget();
			int score=-search(position.after(move, side), -side, depth-1, -beta, -alpha, ply+1);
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
