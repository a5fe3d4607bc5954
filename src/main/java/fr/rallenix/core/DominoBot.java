/*
 * Plays a draw or pass as soon as one is offered. Otherwise it plays the placement whose tile has
 * the most pips, plus 3 for doubles: [6|6] scores 15 and [5|6] scores 11. Ties keep the earlier
 * move.
 */
package fr.rallenix.core;

public final class DominoBot
{
	private DominoBot()
	{
	}
	public static TableGame.Move choose(TableGame.View view)
	{
		if(!view.gameId().equals("dominoes")||view.phase()!=TableGame.Phase.PLAYING||view.yourSeat()<0||view.turn()!=view.yourSeat())
			return null;
		TableGame.Move best=null;
		int score=-1;
		for(var move:view.moves())
		{
			if(move.type().equals("pass")||move.type().equals("draw"))
				return move;
			if(move.target()<0||move.target()>=view.hand().size())
				continue;
			int tile=view.hand().get(move.target())-DominoGame.BASE, a=tile/7, b=tile%7;
			// get rid of heavy tiles and doubles first
			int value=a+b+(a==b?3:0);
			if(value>score)
			{
				score=value;
				best=move;
			}
		}
		return best;
	}
}
