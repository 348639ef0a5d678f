/*
 * Draws a string inside a fixed rectangle, wrapping at spaces and breaking at newlines. setSize
 * and setPosition must be called before paint, since the box otherwise has zero size at the
 * origin. Lines sit one font height apart, and anything outside the box is clipped.
 */
package com.sensiblemobiles.BattleLand;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {

	private int posX;

	private int posY;

	private int width;

	private int height;

	private String text = "";

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void setText(String text) {
		this.text = text;
	}

	// the text word-wrapped to the width, line under line, clipped to the box
	public final void paint(Graphics g) {
		Font font = g.getFont();
		g.setClip(posX, posY, width, height);
		int lineY = posY;
		String line = "";
		int start = 0;
		// The <= also handles a final empty word after a trailing space or newline, so an empty
		// text paints one empty line.
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				end++;
			}
			String word = text.substring(start, end);
			String tried = line.length() == 0 ? word : line + " " + word;
			// A word wraps only if the line already holds something, so one word wider than the
			// box gets its own line and is clipped.
			if (line.length() > 0 && font.stringWidth(tried) > width) {
				g.drawString(line, posX, lineY, Graphics.TOP | Graphics.LEFT);
				lineY += font.getHeight();
				tried = word;
			}
			line = tried;
			if (end == text.length() || text.charAt(end) == '\n') {
				g.drawString(line, posX, lineY, Graphics.TOP | Graphics.LEFT);
				lineY += font.getHeight();
				line = "";
			}
			// Skips the space or newline that ended the word. Two spaces in a row give an empty
			// word, which keeps an extra space in the line.
			start = end + 1;
		}
	}
}
