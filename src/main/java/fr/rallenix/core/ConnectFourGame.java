/*
 * Holds and rules a two-seat Connect Four board. apply drops a token for the seat on turn and ends
 * the game on a line of four or a full board. populate renders the board and legal drops for a
 * viewer. won, evaluate, copy and columns also serve the search bot through publicPosition, which
 * rebuilds a board from the tokens a view shows. Seat 0 plays value 1 and seat 1 plays -1.
 */
package fr.rallenix.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

final class ConnectFourGame implements Game
{
	static final int WIDTH=7, HEIGHT=6;
	/**
	 * Row-major cells at index row*WIDTH+col, with row 0 at the bottom; each holds 1, -1 or 0 for
	 * empty.
	 */
	private final int[] board=new int[WIDTH*HEIGHT];
	public String id(){return "connect4";}
	public int seats(){return 2;}
	public String countKey(){return "tokens";}
	public String hintKey(){return "lobby.hint.connect4";}
	public String controlsKey(){return "controls.connect4";}
	public String startKey(){return "start.connect4";}
	public void clear(){Arrays.fill(board, 0);}
	public void start(TableSession session, Random random){clear();}
	int at(int col, int row){return board[row*WIDTH+col];}
	/**
	 * A column is open while its top row is empty; the order fixed here is the bot's move
	 * ordering.
	 */
	List<Integer>columns()
	{
		var result=new ArrayList<Integer>();
		// centre columns first
		for(int col:new int[]{3, 2, 4, 1, 5, 0, 6})
			if(at(col, HEIGHT-1)==0)result.add(col);
		return result;
	}
	int drop(int col, int side)
	{
		// Returns the landing row, or -1 for a column off the board or already full.
		if(col<0||col>=WIDTH)return -1;
		for(int row=0; row<HEIGHT; row++)
			if(at(col, row)==0)
			{
				board[row*WIDTH+col]=side;
				return row;
			}
		return -1;
	}
	ConnectFourGame copy()
	{
		var result=new ConnectFourGame();
		System.arraycopy(board, 0, result.board, 0, board.length);
		return result;
	}
	boolean won(int side)
	{
		for(int row=0; row<HEIGHT; row++)
			for(int col=0; col<WIDTH; col++)
				for(int[]d:new int[][]{{1, 0}, {0, 1}, {1, 1}, {1, -1}})
				{
					// Skips any four-cell window whose far end falls off the board, leaving 69
					// windows in all.
					int lastCol=col+3*d[0], lastRow=row+3*d[1];
					if(lastCol<0||lastCol>=WIDTH||lastRow<0||lastRow>=HEIGHT)continue;
					boolean all=true;
					for(int i=0; i<4; i++)
						if(at(col+i*d[0], row+i*d[1])!=side)all=false;
					if(all)return true;
				}
		return false;
	}
	int evaluate(int side)
	{
		int score=0;
		for(int row=0; row<HEIGHT; row++)
			for(int col=0; col<WIDTH; col++)
				for(int[]d:new int[][]{{1, 0}, {0, 1}, {1, 1}, {1, -1}})
				{
					int lastCol=col+3*d[0], lastRow=row+3*d[1];
					if(lastCol<0||lastCol>=WIDTH||lastRow<0||lastRow>=HEIGHT)continue;
					// Example: three own tokens and one empty cell add 27, while two of each add
					// nothing.
					int own=0, other=0;
					for(int i=0; i<4; i++)
					{
						int v=at(col+i*d[0], row+i*d[1]);
						if(v==side)own++;else if(v==-side)other++;
					}
					// only windows still open to one side count
					if(other==0)score+=own*own*own;
					if(own==0)score-=other*other*other;
				}
		return score;
	}
	static ConnectFourGame publicPosition(TableGame.View view)
	{
		var game=new ConnectFourGame();
		for(var p:view.pieces())
			if(p.kind().equals("connect4_token")&&p.id()>=0&&p.id()<WIDTH*HEIGHT)
				game.board[p.id()]=p.card();
		return game;
	}
	public String apply(TableSession session, UUID player, String type, int target, long revision)
	{
		if(!type.equals("drop"))return "invalid_action";
		var error=session.validateTurn(player, revision);
		if(!error.isEmpty())return error;
		int actor=session.turn();
		int side=actor==0?1:-1;
		// drop's -1 covers both a full column and an out-of-range target.
		if(drop(target, side)<0)return "column_full";
		if(won(side))session.finish(actor, "played", actor);
		else if(columns().isEmpty())session.finish(-1, "tied", actor);
		else
		{
			session.passTurn();
			session.changed("played", actor);
		}
		return "";
	}
	public void populate(TableSession session, ViewBuild view, UUID recipient)
	{
		view.counts=new int[]{(int)Arrays.stream(board).filter(v->v==1).count(), (int)Arrays.stream(board).filter(v->v==-1).count()};
		view.pieces=new ArrayList<>();
		view.moves=new ArrayList<>();
		boolean can=session.phase()==TableGame.Phase.PLAYING&&session.seatOf(recipient)==session.turn();
		if(session.phase()!=TableGame.Phase.LOBBY)
		{
			view.pieces.add(new TableGame.Piece(100, 0, .5, .18, .5, 0, 1, "connect4_rack", ""));
			for(int col=0; col<WIDTH; col++)
			{
				boolean legal=can&&at(col, HEIGHT-1)==0;
				// Column 3 sits at x .5, and neighbouring columns are .12 apart.
				view.pieces.add(new TableGame.Piece(col, 0, .5+(col-3)*.12, .99, .5, 0, .11f, "connect4_column", legal?"drop":""));
				if(legal)view.moves.add(new TableGame.Move("drop", col));
				for(int row=0; row<HEIGHT; row++)
					if(at(col, row)!=0)
						view.pieces.add(new TableGame.Piece(row*WIDTH+col, at(col, row), .5+(col-3)*.12, .25+row*.12, .5, 0, .1f, "connect4_token", ""));
			}
		}
		view.buttons=session.phase()==TableGame.Phase.FINISHED?List.of("rematch"):List.of();
	}
}
