/*
 * Static layout sizes shared across screens; each one stays zero until other code assigns it.
 */
package com.example.meika.recycletest;

public class ViewHeight {

	public static int topLinearHeight = 0 ;
	public static int topMovieHeight = 0 ;
	public static int zhifuHeight = 0 ;
	public static int picButtonTextLinearHeight = 0 ;
	public static int zhifuWidth = 0 ;
}
