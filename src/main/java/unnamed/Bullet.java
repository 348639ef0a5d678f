/*
 * Moves a shot one tile per paint call across a TiledLayer, tracking both its pixel position and
 * its grid cell. Before painting with status 1, the owner sets the layer, grid bounds and step. It
 * then reads status to learn whether the shot hit a breakable tile, named by getCol and getRow, or
 * stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class Bullet {

	// 1 flying; 0 it struck a tile that breaks, named by col and row; 2 it stopped on steel or at the edge
	int status;

	private int posX;

	private int posY;

	private int col;

	private int row;

	private int direction;

	private int step;

	private int speed;

	private int hSpan;

	private int vSpan;

	private int maxCol;

	private int maxRow;

	private Sprite sprite;

	private TiledLayer layer;

	private Updatable parent;

	public Bullet(int x, int y, int col, int row, Updatable parent, int direction) {
		posX = x;
		posY = y;
		this.col = col;
		this.row = row;
		this.parent = parent;
		this.direction = direction;
	}

	/**
	 * The sprite is drawn at the old position before the move, so each advance shows on the next
	 * paint.
	 */
	public final void paint(Graphics g) {
		if (sprite != null) {
			sprite.setPosition(posX, posY);
			sprite.paint(g);
		}
		// Only a flying bullet moves; with any other status it is just drawn in place.
		if (status != 1) {
			return;
		}

		int dx = 0;
		int dy = 0;
		if (direction == CellMover.UP_DIR) {
			dy = -1;
		} else if (direction == CellMover.DOWN_DIR) {
			dy = 1;
		} else if (direction == CellMover.LEFT_DIR) {
			dx = -1;
		} else if (direction == CellMover.RIGHT_DIR) {
			dx = 1;
		}

		int nextCol = col + dx;
		int nextRow = row + dy;
		// Leaving the grid or facing tile 6 ends the flight with status 2, and col and row keep
		// the last open cell.
		if (nextCol < 0 || nextCol >= maxCol || nextRow < 0 || nextRow >= maxRow
				|| layer.getCell(nextCol, nextRow) == 6) {
			status = 2;
			return;
		}
		col = nextCol;
		row = nextRow;
		// Any other non-zero tile is entered and reported as a hit without moving the pixel
		// position. Flying right from cell (3,5) into a brick at (4,5) leaves col 4 and status 0.
		if (layer.getCell(col, row) != 0) {
			status = 0;
			return;
		}
		// The sprite keeps pace with the cell only when step equals the tile size; with step 12,
		// moving left takes posX from 60 to 48.
		posX += dx * step;
		posY += dy * step;
	}

	public final void setImage(Image img, int frameCnt, int cols) {
		// Frames lie side by side, so each frame is the image width divided by frameCnt, at full
		// height.
		sprite = new Sprite(img, img.getWidth() / frameCnt, img.getHeight());
	}

	public final void setActive(int status) {
		this.status = status;
	}

	public final void setLayer(TiledLayer layer) {
		this.layer = layer;
	}

	public final void setMaxCol(int maxCol) {
		this.maxCol = maxCol;
	}

	public final void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public final void setHSpan(int hSpan) {
		this.hSpan = hSpan;
	}

	public final void setVSpan(int vSpan) {
		this.vSpan = vSpan;
	}

	public final void setStep(int step) {
		this.step = step;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final int getCol() {
		return col;
	}

	public final int getRow() {
		return row;
	}

	public final Sprite getSprite() {
		return sprite;
	}
}
