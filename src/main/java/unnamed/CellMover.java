/*
 * Moves a sprite one grid cell at a time, tracking both a pixel position (posX, posY) and a cell
 * position (row, col). requestMove starts a move from a direction key code, and each later paint
 * draws the sprite and advances that move by one step. getNextCells reads the TiledLayer cells the
 * mover's hSpan by vSpan footprint would enter next. setImage, setLayer, setMaxCol, setMaxRow and
 * setStep must be called before painting or looking ahead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class CellMover {

	private Sprite sprite;

	private int frame = 0;

	private int frameCount = 0;

	private int direction = 0;

	private int step;

	private int posX;

	private int posY;

	private boolean active = false;

	private boolean visible = false;

	private int frameHeight = 0;

	private int frameWidth = 0;

	private boolean enabled = false;

	private TiledLayer layer;

	private int col;

	private int row;

	private int speed;

	private int hSpan = 2;

	private int vSpan = 2;

	protected final static int RIGHT_DIR = 1;

	protected final static int LEFT_DIR = 2;

	protected final static int UP_DIR = 3;

	protected final static int DOWN_DIR = 4;

	// key codes of the direction keys
	protected final static int UP_MOVE = -1;

	protected final static int DOWN_MOVE = -2;

	protected final static int LEFT_MOVE = -3;

	protected final static int RIGHT_MOVE = -4;

	private boolean moving = false;

	private int pending = 0;

	private int tick = 0;

	private int maxCol;

	private int maxRow;

	private int request;

	private Updatable parent;

	private int ticksPerStep = 7;

	private boolean running = true;

	private boolean ready = false;

	public CellMover(int x, int y, int row, int col, Updatable parent) {
		posX = x;
		posY = y;
		this.col = col;
		this.row = row;
		this.parent = parent;
	}

	/**
	 * A frame count of 0 is treated as 1, so the whole image becomes one frame. Otherwise the
	 * width is split evenly: a 96-pixel-wide image with 4 frames gives 24-pixel frames. Returns
	 * false if the image can't be read or split.
	 */
	public final boolean setImage(Image img, int frameCnt, int cols) {

		try {

			if (frameCnt == 0) {
				frameCnt = 1;
				frameWidth = img.getWidth();
			} else {
				frameWidth = img.getWidth() / frameCnt;
			}

			frameHeight = img.getHeight();
			frameCount = 1 * frameCnt;
			System.out.println("img " + img.getHeight() + " W "
					+ img.getWidth() + " playerImgW " + frameWidth
					+ " playerImgH " + frameHeight);
			sprite = new Sprite(img, frameWidth, frameHeight);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void setStep(int step) {
		this.step = step;
	}

	/**
	 * Draws at posX, posY, which is the frame's top-left corner unless the sprite's reference
	 * pixel was moved. It then calls advance once, so each paint moves an active move one step,
	 * and the paint rate sets the move speed.
	 */
	public void paint(Graphics g) {

		try {
			if (sprite != null) {
				sprite.setRefPixelPosition(posX, posY);
				sprite.setFrame(frame);

				sprite.paint(g);
			}
		} catch (Exception e) {
			System.out.println("  Exception in paint " + e);
		}

		advance(request);
	}

	private void moveUp() {
		posY = posY - step;
	}

	private void moveDown() {
		posY = posY + step;
	}

	private void moveLeft() {
		posX = posX - step;
	}

	private void moveRight() {
		posX = posX + step;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final int getFrameWidth() {
		return frameWidth;
	}

	/**
	 * Ignored while a move is in progress. A direction key sets the direction and takes the first
	 * step at once. Any other key leaves the mover idle.
	 */
	protected final void requestMove(int key) {

		if (moving == true) {
			return;
		}
		moving = true;
		tick = 0;
		switch (key) {
			case RIGHT_MOVE :
				direction = RIGHT_DIR;
				advance(pending);
				break;
			case (LEFT_MOVE) :
				direction = LEFT_DIR;
				advance(pending);
				break;
			case DOWN_MOVE :
				direction = DOWN_DIR;
				advance(pending);
				break;
			case UP_MOVE :
				direction = UP_DIR;
				advance(pending);
				break;
			default :
				tick = 0;
				moving = false;
				break;
		}
	}

	/**
	 * Each call moves step pixels in the current direction. On every third tick the move ends and
	 * row or col changes by one. For example, with step 4, requestMove and two paints shift the
	 * sprite 12 pixels and one cell. key is only stored in request, which paint passes back here.
	 */
	private void advance(int key) {
		request = key;

		if (moving) {

			if (direction == DOWN_DIR) {

				moveDown();

			} else if (direction == LEFT_DIR) {
				moveLeft();

			} else if (direction == RIGHT_DIR) {
				moveRight();
			} else if (direction == UP_DIR) {
				moveUp();

			}
			tick++;

			if (tick % 3 == 0) {
				moving = false;

				if (direction == UP_DIR) {
					row--;

				} else if (direction == DOWN_DIR) {
					row++;

				} else if (direction == RIGHT_DIR) {
					col++;

				} else if (direction == LEFT_DIR) {
					col--;

				}

			}

		}

	}

	/**
	 * Looks one cell past the mover's edge. Right uses col+hSpan because the footprint spans hSpan
	 * columns; left uses col-1; down uses row+vSpan; up uses row-1. If that line is off the grid,
	 * the result holds a single -1. For example, col 3, hSpan 2 and maxCol 10 read column 5.
	 * Returns null if reading fails.
	 */
	public final Vector getNextCells(int dir) {
		try {
			Vector cellValue = new Vector();

			int nRow = 0;
			int nCol = 0;
			switch (dir) {

				case RIGHT_MOVE :
					nCol = col + hSpan;
					
					if (nCol < maxCol) {
						cellValue = getCells(RIGHT_DIR, row, nCol);
						
					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}
					break;

				case LEFT_MOVE :
					nCol = col - 1;

					if (nCol >= 0) {
						cellValue = getCells(LEFT_DIR, row, nCol);
						
					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}

					break;

				case DOWN_MOVE :

					nRow = row + vSpan;

					if (nRow < maxRow) {
						cellValue = getCells(DOWN_DIR, nRow, col);
						
					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);

					}
					break;
				case UP_MOVE :
					nRow = row - 1;

					if (nRow >= 0) {

						cellValue = getCells(UP_DIR, nRow, col);
						
					} else {
						CellValue val = new CellValue();
						val.setValue(-1);
						cellValue.addElement(val);
					}

					break;

			}

			return cellValue;
		} catch (Exception e) {
			System.out.println("Exception in getNextCellValue " + e);
			return null;
		}
	}

	/**
	 * For up or down it reads hSpan cells along row nRow, starting at nCol. For left or right it
	 * reads down column nCol and stops after the first positive cell, so the list can be shorter
	 * than vSpan. Cells outside maxCol or maxRow read as -1. An exception ends the scan and
	 * returns what was read so far.
	 */
	private Vector getCells(int dir, int nRow, int nCol) {

		int _col = nCol;

		int _row = nRow;

		Vector out = new Vector();

		try {
			if ((dir == DOWN_DIR) || (dir == UP_DIR)) {

				for (int i = 0; i < hSpan; i++) {

					CellValue val = new CellValue();

					int value = -1;

					if ((_col<maxCol ) && (nRow<maxRow)) {
					value = layer.getCell(_col, nRow);

					}
					val.setValue(value);

					out.addElement(val);

					_col++;
				}

			} else {

				for (int i = 0; i < vSpan; i++) {

					CellValue val = new CellValue();

					int value = -1;

					if ((_col < maxCol)&&(_row<maxRow)) {
						value = layer.getCell(_col, _row);

					}

					val.setValue(value);

					out.addElement(val);
					if (value > 0) {
						return out;
					}
					_row++;
				}
			}
		} catch (Exception e) {

		}

		return out;

	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getCol() {
		return col;
	}

	public final int getRow() {
		return row;
	}

	public final void setLayer(TiledLayer layer) {
		this.layer = layer;
	}

	public final Sprite getSprite() {
		return sprite;
	}

	public final int getHSpan() {
		return hSpan;
	}

	public final void setHSpan(int hSpan) {
		this.hSpan = hSpan;
	}

	public final int getVSpan() {
		return vSpan;
	}

	public final void setVSpan(int vSpan) {
		this.vSpan = vSpan;
	}

	public final void setActive(int flag) {

		pending = 1;

	}

	public final void setMaxCol(int maxCol) {
		this.maxCol = maxCol;
	}

	public final void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public final void setFrame(int index) {
		this.frame = index;
	}

}
