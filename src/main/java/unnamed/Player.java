/*
 * Turns the tank toward a pressed arrow and moves it only when every cell ahead is empty. The
 * frame index steps by two per direction: 0 up, 2 right, 4 down, 6 left.
 */
package unnamed;

import java.util.Vector;

public final class Player extends CellMover {

	public int direction = UP_DIR;

	public int keyState;

	public Player(int x, int y, int row, int col, Updatable parent) {
		super(x, y, row, col, parent);
	}

	public final void handleKey(int keyCode) {
		keyState = 1;
		switch (keyCode) {
			case UP_MOVE :
				direction = UP_DIR;
				setFrame(0);
				break;
			case RIGHT_MOVE :
				direction = RIGHT_DIR;
				setFrame(2);
				break;
			case DOWN_MOVE :
				direction = DOWN_DIR;
				setFrame(4);
				break;
			case LEFT_MOVE :
				direction = LEFT_DIR;
				setFrame(6);
				break;
			default :
				return;
		}

		// Any non-zero cell ahead blocks the move, but facing and keyState have already changed.
		// Keys other than the four moves return before this check.
		Vector cells = getNextCells(keyCode);
		for (int i = 0; i < cells.size(); i++) {
			if (((CellValue) cells.elementAt(i)).getValue() != 0) {
				return;
			}
		}
		requestMove(keyCode);
	}
}
