/*
 * Maps the 52 classic card ids 3000 to 3051 to suit and rank: index is id minus 3000, suit is
 * index/13 and rank is index%13 plus 2, so id 3014 is suit 1, rank 3.
 */
package fr.rallenix.core;

public final class ClassicCard
{
	public static final int HAND=3000, MODEL=400, COUNT=52;
	private ClassicCard(){}
	public static boolean isHand(int id){return id>=HAND&&id<HAND+COUNT;}
	public static int index(int id)
	{
		if(!isHand(id))throw new IllegalArgumentException("Not a classic card: "+id);
		return id-HAND;
	}
	public static int rank(int id){return index(id)%13+2;}
	public static int suit(int id){return index(id)/13;}
	public static int id(int suit, int rankIndex)
	{
		if(suit<0||suit>3||rankIndex<0||rankIndex>12)throw new IllegalArgumentException();
		return HAND+suit*13+rankIndex;
	}
}
