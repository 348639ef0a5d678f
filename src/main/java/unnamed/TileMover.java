/*
 * Sprite that wanders over a TiledLayer grid by itself. Each paint draws it, counts down delay,
 * and then, once setActive was called, moves step pixels in its direction. Every ticksPerStep
 * ticks it updates row or col, clamped to maxRow and maxCol, and checks the pixel bounds and the
 * cells ahead. If either blocks it, chooseDirection picks a new random direction based on the four
 * neighbouring cells. setLayer, setMaxCol, setMaxRow, setBounds, setStep, setImage and
 * setDirection are needed before it moves.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class TileMover {

	private int posX;

	private int posY;

	private int col;

	private int row;

	private int direction = 0;

	private int step;

	private int frameWidth;

	private int frameHeight;
	
	private int frameCount = 0;

	private int frame = 0;

	private Sprite sprite;

	private boolean visible = false;

	private boolean moving = false;

	private int hSpan = 1;

	private int vSpan = 1;

	private int tick = 0;

	private int ticksPerStep = 3;

	private TiledLayer layer;

	private int maxX;

	private int maxY;

	private int maxCol;

	private int maxRow;

	private int speed;

	// ticks it waits before it starts to move
	private int delay;

	public TileMover(int x, int y, int row, int col, int cellSize) {
		posX = x;
		posY = y;
		this.col = col;
		this.row = row;

		// For example, cellSize 24 gives 8 ticks per cell update. cellSize must be at least 3, or
		// the modulo in paint divides by zero.
		ticksPerStep = cellSize / 3;
	}

	/**
	 * Always starts heading down. The argument is not read.
	 */
	public final void setDirection(int forcePosY) {

		direction = CellMover.DOWN_DIR;
	}

	public final void setBounds(int maxX, int maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
	}

	public void paint(Graphics g) {

		if (sprite != null) {
			sprite.setRefPixelPosition(posX, posY);
			sprite.setFrame(frame);
			sprite.paint(g);

			// The delay is spent one paint at a time before any movement begins.
			if (delay > 0) {
				delay--;
			} else if (moving) {

				if (direction == CellMover.DOWN_DIR) {

					posY = posY + step;

				} else if (direction == CellMover.LEFT_DIR) {
					posX = posX - step;

				} else if (direction == CellMover.RIGHT_DIR) {
					posX = posX + step;
				} else if (direction == CellMover.UP_DIR) {
					posY = posY - step;

				}
				tick++;

				// Clamping keeps row and col inside the grid even if pixel motion overshoots it.
				if (tick % ticksPerStep == 0) {

					if (direction == CellMover.UP_DIR) {
						if (row > 0) {
							row--;
						}

					} else if (direction == CellMover.DOWN_DIR) {
						if (row < maxRow - 1) {
							row++;
						}

					} else if (direction == CellMover.RIGHT_DIR) {
						if (col < maxCol - 1) {
							col++;
						}

					} else if (direction == CellMover.LEFT_DIR) {
						if (col > 0) {
							col--;
						}

					}
					// Reaching maxX or maxY from setBounds, or 0, in the current direction turns
					// the mover at once, and the cell check is skipped this tick.
					if (((posX <= 0) && (direction == CellMover.LEFT_DIR))
							|| ((posX >= maxX) && (direction == CellMover.RIGHT_DIR))
							|| ((posY <= 0) && (direction == CellMover.UP_DIR))
							|| ((posY >= maxY) && (direction == CellMover.DOWN_DIR))) {
						chooseDirection();
						return;

					}
					if (direction == CellMover.RIGHT_DIR) {
						checkHit(CellMover.RIGHT_MOVE);

					} else if (direction == CellMover.UP_DIR) {
						checkHit(CellMover.UP_MOVE);

					} else if (direction == CellMover.DOWN_DIR) {
						checkHit(CellMover.DOWN_MOVE);

					}

					else if (direction == CellMover.LEFT_DIR) {
						checkHit(CellMover.LEFT_MOVE);

					}

				}

			}

		}

	}

	/**
	 * Any non-zero cell counts as blocked, including -1 for off-grid. A null scan leaves the
	 * direction unchanged.
	 */
	private void checkHit(int dir) {

		Vector cellValue = scanAhead(dir, false);
		if (cellValue == null)
			return;

		boolean hit = false;
		for (int i = 0; i < cellValue.size(); i++) {
			CellValue val = (CellValue) cellValue.elementAt(i);
			int value = val.getValue();

			if (value != 0) {
				hit = true;

			}

		}
		if (hit) {
			chooseDirection();

		}

	}

	/**
	 * Neighbours that aren't read stay -1 and so never count as free. Down and right are read only
	 * while row or col is below 9, whatever maxRow and maxCol are.
	 */
	private void chooseDirection() {
		int up = -1;
		int down = -1;
		int left = -1;
		int right = -1;
		if (row > 0) {
			up = layer.getCell(col, row - 1);

		}
		if (row < 9) {
			down = layer.getCell(col, row + 1);

		}

		if (col < 9) {
			right = layer.getCell(col + 1, row);

		}

		if (col > 0) {
			left = layer.getCell(col - 1, row);

		}

		// For vertical moves, a random 1 turns left and 2 turns right, but only if that cell is 0;
		// otherwise the mover reverses without checking the cell behind it. For example, moving
		// down with 2 and a right cell of 0 goes right, but with a right cell of 5 goes up.
		// Horizontal moves use 3 for up and 4 for down in the same way. Direction 0 is left
		// unchanged.
		if (direction == CellMover.DOWN_DIR) {

			int newDir = GameUtil.randomInt(1, 4);

			if ((newDir == 1) && (left == 0)) {
				direction = CellMover.LEFT_DIR;

			} else if ((newDir == 2) && (right == 0)) {
				direction = CellMover.RIGHT_DIR;

			} else {

				direction = CellMover.UP_DIR;
			}

		} else if (direction == CellMover.UP_DIR) {

			int newDir = GameUtil.randomInt(1, 4);

			if ((newDir == 1) && (left == 0)) {
				direction = CellMover.LEFT_DIR;

			} else if ((newDir == 2) && (right == 0)) {
				direction = CellMover.RIGHT_DIR;

			} else {

				direction = CellMover.DOWN_DIR;
			}

		} else if (direction == CellMover.LEFT_DIR) {

			int newDir = GameUtil.randomInt(3, 5);

			if ((newDir == 3) && (up == 0)) {
				direction = CellMover.UP_DIR;

			} else if ((newDir == 4) && (down == 0)) {
				direction = CellMover.DOWN_DIR;

			} else {

				direction = CellMover.RIGHT_DIR;
			}

		}

		else if (direction == CellMover.RIGHT_DIR) {

			int newDir = GameUtil.randomInt(3, 5);

			if ((newDir == 3) && (up == 0)) {
				direction = CellMover.UP_DIR;

			} else if ((newDir == 4) && (down == 0)) {
				direction = CellMover.DOWN_DIR;

			} else {

				direction = CellMover.LEFT_DIR;
			}

		}
	}

	/**
	 * Picks the line of cells just past the edge, the same way as for CellMover: col+hSpan, col-1,
	 * row+vSpan or row-1. If that line is off the grid it returns a single -1, and it returns null
	 * on an exception.
	 */
	private Vector scanAhead(int dir, boolean ghostMover) {
		try {

			int nRow = 0;
			int nCol = 0;
			Vector cellValue = new Vector();
			switch (dir) {

				case CellMover.RIGHT_MOVE :
					nCol = col + hSpan;

					if (nCol < maxCol) {
						cellValue = collectCells(CellMover.RIGHT_DIR, row,
								nCol);

					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}
					break;

				case CellMover.LEFT_MOVE :
					nCol = col - 1;

					if (nCol >= 0) {
						cellValue = collectCells(CellMover.LEFT_DIR, row, nCol);

					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}

					break;

				case CellMover.DOWN_MOVE :

					nRow = row + vSpan;

					if (nRow < maxRow) {
						cellValue = collectCells(CellMover.DOWN_DIR, nRow, col);

					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);

					}
					break;
				case CellMover.UP_MOVE :
					nRow = row - 1;

					if (nRow >= 0) {

						cellValue = collectCells(CellMover.UP_DIR, nRow, col);

					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}

					break;

			}

			return cellValue;
		} catch (Exception e) {
			System.out.println("Exception in " + e);
			return null;
		}
	}

	/**
	 * Left and right read vSpan cells down column nCol; up and down read hSpan cells along row
	 * nRow. Out-of-range cells read as -1, and an exception returns the partial list.
	 */
	private Vector collectCells(int dir, int nRow, int nCol) {

		int _col = nCol;

		int _row = nRow;

		Vector out = new Vector();

		try {
			if ((dir != CellMover.DOWN_DIR) && (dir != CellMover.UP_DIR)) {

				for (int i = 0; i < vSpan; i++) {

					CellValue val = new CellValue();

					int value = -1;
					if ((nCol < maxCol) && (_row < maxRow)) {
						value = layer.getCell(nCol, _row);

					}
					val.setValue(value);

					out.addElement(val);
					_row++;
				}

			} else {

				for (int i = 0; i < hSpan; i++) {

					CellValue val = new CellValue();

					int value = -1;

					if ((_col < maxCol) && (nRow < maxRow)) {
						value = layer.getCell(_col, nRow);

					}

					val.setValue(value);

					out.addElement(val);

					_col++;
				}
			}
		} catch (Exception e) {

		}

		return out;

	}

	/**
	 * Always cuts the image into 8 frames, whatever frameCnt says. A 256-pixel-wide image gives
	 * 32-pixel frames.
	 */
	public final boolean setImage(Image img, int frameCnt, int cols) {

		try {

			frameWidth = img.getWidth() / 8;
			frameHeight = img.getHeight();

			this.frameCount = 8;

			sprite = new Sprite(img, frameWidth, frameHeight);

			return true;
		} catch (Exception e) {
			return false;
		}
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

	/**
	 * Starts movement. The argument is not read.
	 */
	public final void setActive(boolean start) {

		this.moving = true;

	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final void setDelay(int delay) {
		this.delay = delay;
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

	public final Sprite getSprite() {
		return sprite;
	}

	public final int getY() {
		return posY;
	}

	public final int getX() {
		return posX;
	}

	public final int getDirection() {
		return direction;
	}
	
	public final void setFrame(int frame){
		this.frame = frame;
	}
	
	public final int getFrame(){
		return this.frame;
	}

	public final int getCol() {
		return col;
	}

	public final int getRow() {
		return row;
	}
}
