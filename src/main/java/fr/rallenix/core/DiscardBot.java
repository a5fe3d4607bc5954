/*
 * Picks a card to play in the discard and effects games. EASY picks any playable card. Other
 * levels score each playable card and take the highest, falling back to drawing when nothing can
 * be played.
 */
package fr.rallenix.core;

import java.util.List;

public final class DiscardBot
{
	private DiscardBot(){}
	public static TableGame.Move choose(TableGame.View view)
	{
		if(!("discard".equals(view.gameId())||"effects".equals(view.gameId()))||view.phase()!=TableGame.Phase.PLAYING||view.yourSeat()<0||view.turn()!=view.yourSeat())
			return null;
		if(BotDifficulty.of(view)==BotDifficulty.EASY)
		{
			var options=view.moves().stream().filter(m->m.type().equals("play")).toList();
			return options.isEmpty()?view.allows("draw", -1)?new TableGame.Move("draw", -1):null:BotDifficulty.varied(view, options);
		}
		int[]colors=new int[4];
		// Counts hand cards per colour, taking card/10 as colour and card%10 as face for ids 0 to
		// 39.
		for(int card:view.hand()) if(card>=0&&card<40)colors[card/10]++;
		TableGame.Move best=null; int bestScore=Integer.MIN_VALUE;
		for(var move:view.moves())
		{
			if(!move.type().equals("play")||move.target()<0||move.target()>=view.hand().size())continue;
			// Favours the colour held most, with face breaking ties: three cards of colour 1 make
			// card 17 score 37.
			int card=view.hand().get(move.target()), score=colors[card/10]*10+(card%10);
			// low faces are the action cards in the effects variant
			if("effects".equals(view.gameId())&&card%10<=2)score+=50;
			if(BotDifficulty.of(view)==BotDifficulty.HARD)
			{
				int continuations=0;
				for(int i=0; i<view.hand().size(); i++)
				{
					if(i==move.target())continue;
					int next=view.hand().get(i);
					if(next/10==card/10||next%10==card%10)continuations++;
				}
				score+=continuations*15;
				// Any other occupied seat with two or fewer cards counts as close to winning.
				boolean opponentClose=view.seats().stream().anyMatch(seat->seat.id()!=null&&!seat.id().equals(view.seats().get(view.yourSeat()).id())&&seat.count()<=2);
				if(opponentClose&&"effects".equals(view.gameId())&&card%10<=2)score+=80;
			}
			if(score>bestScore){best=move; bestScore=score;}
		}
		return best!=null?best:view.allows("draw", -1)?new TableGame.Move("draw", -1):null;
	}
}
