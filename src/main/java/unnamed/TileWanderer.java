/*
 * TileMover that, after each paint, sets the frame for its direction: 0 for up, 2 for right, 4 for
 * down and 6 for left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileWanderer extends TileMover {

	int hits;

	public TileWanderer(int x, int y, int row, int col, int step) {
		// step is passed as TileMover's cellSize, so it sets ticksPerStep.
		super(x, y, row, col, step);
	}

	public final void paint(Graphics g) {
		super.paint(g);

		if (getDirection() == CellMover.LEFT_DIR) {
			setFrame(6);
		} else if (getDirection() == CellMover.RIGHT_DIR) {
			setFrame(2);
		} else if (getDirection() == CellMover.UP_DIR) {
			setFrame(0);
		} else if (getDirection() == CellMover.DOWN_DIR) {
			setFrame(4);
		}
	}
}
