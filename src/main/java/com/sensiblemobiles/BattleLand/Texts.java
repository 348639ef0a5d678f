/*
 * Holds the fixed intro and help strings; TextBox.paint treats their newlines as hard line breaks.
 */
package com.sensiblemobiles.BattleLand;

public final class Texts {

	public static String introText = "BattleLand\n\n"
			+ "Drive your tank across the land, blast the brick walls and the enemy tanks, "
			+ "and guard your base. Clear ten levels to win the war.";

	/**
	 * One string per page; the help has a single page.
	 */
	public static String[] helpText = {
			"Arrows move, fire or 5 shoots, the right soft key goes back.\n"
			+ "Shoot 20 tanks to clear a level. Bricks break, steel holds. "
			+ "A hit on your base, or losing 3 lives, ends the game.\n"
			+ "Power-ups: shield, extra life, armour, bomb.\n"
			+ "Press any key."};
}
