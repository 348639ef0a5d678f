/*
 * Reads a bundled text resource of decimal numbers into a rows-by-cols grid, filling cells row by
 * row in file order. Any byte that is not a digit ends the current number, and cells left unread
 * stay 0.
 */
package com.sensiblemobiles.BattleLand;

import java.io.IOException;
import java.io.InputStream;

public final class LevelLoader {

	// a level file: rows lines of cols comma-separated numbers
	public final int[][] load(String resource, int cols, int rows) {
		int[][] map = new int[rows][cols];
		try {
			InputStream in = getClass().getResourceAsStream(resource);
			int cell = 0;
			int value = 0;
			boolean inNumber = false;
			// The loop stops once every cell is filled. A number still open at end of input is
			// stored before the break, so "3,14" with cols 2 gives 3 and 14.
			for (int c = in.read(); cell < rows * cols; c = in.read()) {
				if (c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
					inNumber = true;
				} else if (inNumber) {
					map[cell / cols][cell % cols] = value;
					cell++;
					value = 0;
					inNumber = false;
				}
				if (c == -1) {
					break;
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return map;
	}
}
