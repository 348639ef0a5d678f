/*
 * Lays out and drives a grid of level boxes, five to a row. The constructor fixes the cell size
 * and grid origin once from the screen size and level count, and paint, keyPressed and
 * pointerPressed all share that layout. Keys and touches move selectedIndex and call start. start
 * loads the chosen map into GameCanvas.instance and sets its state to 7, but only for an unlocked
 * level. The unlocked count lives in a static cache that is read lazily from Storage and written
 * through by setUnlockedLevel.
 */
package com.sensiblemobiles.BattleLand;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;

public final class LevelSelect {

	private static final int BOX_COLS = 5;

	public int selectedIndex;

	private final int screenWidth;

	private final int screenHeight;

	private final int mapRows;

	private final int mapCols;

	private final int maxLevels;

	private final int cellSize;

	private final int left;

	private final int top;

	public LevelSelect(int screenWidth, int screenHeight, int mapRows, int mapCols, int maxLevels) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.mapRows = mapRows;
		this.mapCols = mapCols;
		this.maxLevels = maxLevels;
		// Dividing by six leaves one cell of margin in total; e.g. width 176 gives 29-pixel cells
		// and left = (176 - 145) / 2 = 15.
		cellSize = screenWidth / (BOX_COLS + 1);
		left = (screenWidth - BOX_COLS * cellSize) / 2;
		// The row count is maxLevels / 5 rounded up; e.g. 12 levels gives (12 + 4) / 5 = 3 rows,
		// 87 pixels high, centred vertically.
		top = (screenHeight - (maxLevels + BOX_COLS - 1) / BOX_COLS * cellSize) / 2;
	}

	// read from storage once, not on every paint
	private static int unlockedLevel;

	public static int getUnlockedLevel() {
		// Zero means storage has not been read yet; an empty stored value unlocks level 1 only.
		if (unlockedLevel == 0) {
			String level = Storage.read("unlockedLevel");
			unlockedLevel = level.length() == 0 ? 1 : Integer.parseInt(level);
		}
		return unlockedLevel;
	}

	public static void setUnlockedLevel(int level) {
		unlockedLevel = level;
		Storage.write("unlockedLevel", "" + level);
	}

	// one box per level: the locked ones grey, the selected one framed
	public final void paint(Graphics g) {
		int unlocked = getUnlockedLevel();
		// Boxes are 4 pixels smaller than their cells, which leaves a gap between neighbours.
		int size = cellSize - 4;
		Font font = g.getFont();
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.drawString("Select level", left, top - font.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < maxLevels; i++) {
			int x = left + i % BOX_COLS * cellSize;
			int y = top + i / BOX_COLS * cellSize;
			// Indices start at 0, so the box for level i + 1 counts as unlocked when i < unlocked.
			g.setColor(i < unlocked ? 0xffffff : 0x666666);
			g.fillRect(x, y, size, size);
			if (i == selectedIndex) {
				g.setColor(0xf6ff00);
				g.drawRect(x - 2, y - 2, size + 3, size + 3);
			}
			g.setColor(0x000000);
			g.drawString("" + (i + 1), x + size / 2, y + (size - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void keyPressed(int keyCode) {
		// Every move is bounds-checked, so selectedIndex stays within 0 to maxLevels - 1; the two
		// single steps carry across row ends.
		if (keyCode == -3 && selectedIndex > 0) {
			selectedIndex--;
		} else if (keyCode == -4 && selectedIndex < maxLevels - 1) {
			selectedIndex++;
		} else if (keyCode == -1 && selectedIndex >= BOX_COLS) {
			selectedIndex -= BOX_COLS;
		} else if (keyCode == -2 && selectedIndex + BOX_COLS < maxLevels) {
			selectedIndex += BOX_COLS;
		} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
			start(selectedIndex);
		}
	}

	public final void pointerPressed(int x, int y) {
		int col = (x - left) / cellSize;
		int index = (y - top) / cellSize * BOX_COLS + col;
		// The x >= left and y >= top checks are needed because integer division truncates towards
		// zero, so a point just above or left of the grid would otherwise map to row or column 0.
		if (x >= left && y >= top && col < BOX_COLS && index < maxLevels) {
			selectedIndex = index;
			start(index);
		}
	}

	// a level that is unlocked loads into the game, which shows its help
	private void start(int index) {
		// A locked level is ignored, and the game state stays as it was.
		if (index < getUnlockedLevel()) {
			GameCanvas.instance.loadLevel(new LevelLoader().load(
					"/res/level/level_" + (index + 1) + ".txt", mapCols, mapRows));
			GameCanvas.state = 7;
		}
	}
}
