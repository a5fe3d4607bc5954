/*
 * Runs two-player dominoes with a double-six set. start deals seven tiles each and leaves the rest
 * as stock. apply handles draw, pass and placement at either end of the chain, and populate turns
 * hands, chain and legal moves into a view. The chain is a deque whose first tile's left and last
 * tile's right are the open ends, and passes counts consecutive passes to detect a blocked game.
 */
package fr.rallenix.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class DominoGame implements Game
{
	record Tile(int left, int right)
	{
		/**
		 * The id ignores orientation: [2|5] and [5|2] both give 2019.
		 */
		int id()
		{
			return BASE+Math.min(left, right)*7+Math.max(left, right);
		}
		int pips()
		{
			return left+right;
		}
	}
	static final int BASE=2000;
	private final List<List<Tile>> hands=List.of(new ArrayList<>(), new ArrayList<>());
	/**
	 * stock is drawn from the front, and chain grows at both ends.
	 */
	private final Deque<Tile> stock=new ArrayDeque<>(), chain=new ArrayDeque<>();
	private int passes;
	public String id(){return "dominoes";}
	public int seats(){return 2;}
	public String countKey(){return "dominoes";}
	public String hintKey(){return "lobby.hint.dominoes";}
	public String controlsKey(){return "controls.dominoes";}
	public String startKey(){return "start.dominoes";}
	public double boardSpan(){return 1.4;}
	public void clear(){hands.forEach(List::clear); stock.clear(); chain.clear(); passes=0;}
	public void start(TableSession session, Random random)
	{
		clear();
		var tiles=new ArrayList<Tile>();
		for(int a=0; a<=6; a++)
			for(int b=a; b<=6; b++)
				tiles.add(new Tile(a, b));
		Collections.shuffle(tiles, random);
		// Deals alternately from the end of the shuffled list, seven each, leaving 14 tiles in
		// stock.
		for(int i=0; i<14; i++)
			hands.get(i%2).add(tiles.removeLast());
		stock.addAll(tiles);
	}
	private boolean fits(Tile tile, boolean left)
	{
		// An empty chain accepts any tile at either end.
		if(chain.isEmpty())return true;
		int end=left?chain.getFirst().left():chain.getLast().right();
		return tile.left()==end||tile.right()==end;
	}
	private boolean playable(int seat)
	{
		return hands.get(seat).stream().anyMatch(tile->fits(tile, true)||fits(tile, false));
	}
	public String apply(TableSession session, UUID player, String type, int target, long revision)
	{
		var error=session.validateTurn(player, revision);
		if(!error.isEmpty())return error;
		int actor=session.turn(); var hand=hands.get(actor);
		if(type.equals("draw"))
		{
			// Drawing is allowed only when no tile fits and stock remains.
			if(playable(actor)||stock.isEmpty())return "cannot_draw";
			// keep drawing until a tile fits or the stock is empty
			do{hand.add(stock.removeFirst());}while(!stock.isEmpty()&&!playable(actor));
			session.changed("drew", actor); return "";
		}
		if(type.equals("pass"))
		{
			// Passing needs no fitting tile and an empty stock. Only a placement resets the pass
			// count, so two passes in a row end the game; e.g. pips 10 against 14 gives seat 0 the
			// win.
			if(playable(actor)||!stock.isEmpty())return "cannot_pass";
			passes++;
			// blocked game: fewest pips wins
			if(passes>=2){int a=hands.get(0).stream().mapToInt(Tile::pips).sum(), b=hands.get(1).stream().mapToInt(Tile::pips).sum(); session.finish(a==b?-1:a<b?0:1, a==b?"tied":"played", actor);} else{session.passTurn(); session.changed("passed", actor);}
			return "";
		}
		if(!type.equals("domino_left")&&!type.equals("domino_right"))return "invalid_action";
		boolean left=type.equals("domino_left");
		if(target<0||target>=hand.size()||!fits(hand.get(target), left))return "illegal_move";
		Tile tile=hand.remove(target);
		if(!chain.isEmpty())
		{
			// Example: with left end 3, tile [3|5] flips to [5|3], making 5 the new left end.
			int end=left?chain.getFirst().left():chain.getLast().right();
			// turn the tile so the matching half touches the chain
			if((left?tile.right():tile.left())!=end)tile=new Tile(tile.right(), tile.left());
		}
		if(left)chain.addFirst(tile);else chain.addLast(tile);
		passes=0;
		if(hand.isEmpty())session.finish(actor, "played", actor);else{session.passTurn(); session.changed("played", actor);}
		return "";
	}
	public void populate(TableSession session, ViewBuild view, UUID recipient)
	{
		int seat=session.seatOf(recipient); boolean can=session.phase()==TableGame.Phase.PLAYING&&seat==session.turn();
		view.counts=new int[]{hands.get(0).size(), hands.get(1).size()}; view.deckCount=stock.size();
		// Spectators, with seat -1, get an empty hand.
		view.hand=seat<0?List.of():hands.get(seat).stream().map(Tile::id).toList(); view.moves=new ArrayList<>(); view.playable=new ArrayList<>();
		if(can)
		{
			for(int i=0; i<hands.get(seat).size(); i++)
			{
				boolean any=false;
				if(fits(hands.get(seat).get(i), true)){view.moves.add(new TableGame.Move("domino_left", i)); any=true;}
				if(fits(hands.get(seat).get(i), false)){view.moves.add(new TableGame.Move("domino_right", i)); any=true;}
				if(any)view.playable.add(i);
			}
			// With no placement, one draw or pass move is offered, chosen by whether stock
			// remains.
			if(view.moves.isEmpty()){String action=stock.isEmpty()?"pass":"draw"; view.moves.add(new TableGame.Move(action, -1)); view.buttons=List.of(action);}else view.buttons=List.of("domino_left", "domino_right");
		}
		// chain is laid out in rows of seven, snaking back and forth
		view.pieces=new ArrayList<>(); int i=0; for(var tile:chain){int row=i/7, col=i%7; boolean reversed=row%2==1; view.pieces.add(new TableGame.Piece(tile.id(),BASE+tile.left()*7+tile.right(),.5+((reversed?6-col:col)-3)*.17,.16,.5+(row-1.5)*.14,reversed?180:0,.15f,"domino",""));i++;}
		// Finished games show only rematch, replacing any buttons set above.
		if(session.phase()==TableGame.Phase.FINISHED)view.buttons=List.of("rematch");
	}
}
