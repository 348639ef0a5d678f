/*
 * Builds the playfield as a TiledLayer with its tile strip scaled to a computed tile size, and
 * loads level grids into it cell by cell. reset fills every cell with 0, the layer's empty tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap {

	private final TiledLayer layer;

	private final int tileSize;

	private final Updatable parent;

	// square tiles, a multiple of 3 pixels, as large as fit below the top margin; centred across
	public TileMap(int width, int height, int cols, int rows, int topMargin,
			Updatable parent, Image tiles, int tileCount) {
		this.parent = parent;
		// A 176x208 screen with 13 by 13 tiles and a 10 percent margin gives top 20 and size
		// min(13, 14) = 13, which rounds down to 12.
		int top = GameUtil.percent(height, topMargin);
		int size = Math.min(width / cols, (height - top) / rows);
		tileSize = size - size % 3;
		// The source strip must hold tileCount tiles side by side, since it is rescaled to
		// tileCount tiles wide and one tile high.
		layer = new TiledLayer(cols, rows,
				GameUtil.scaleImage(tiles, tileSize * tileCount, tileSize),
				tileSize, tileSize);
		// Leftover width is split evenly on both sides; 13 columns of 12 pixels on a 176-pixel
		// screen leave 20, so x is 10.
		layer.setPosition((width - cols * tileSize) / 2, top);
	}

	public final int getTileWidth() {
		return tileSize;
	}

	public final int getTileHeight() {
		return tileSize;
	}

	public final int getOriginX() {
		return layer.getX();
	}

	public final int getOriginY() {
		return layer.getY();
	}

	public final TiledLayer getLayer() {
		return layer;
	}

	public final void reset() {
		layer.fillCells(0, 0, layer.getColumns(), layer.getRows(), 0);
	}

	/**
	 * levelMap is indexed [row][col], as LevelLoader builds it, and must be at least as large as
	 * the layer.
	 */
	public final void setLevel(int[][] levelMap) {
		for (int row = 0; row < layer.getRows(); row++) {
			for (int col = 0; col < layer.getColumns(); col++) {
				layer.setCell(col, row, levelMap[row][col]);
			}
		}
	}

	public final void setCell(int col, int row, int tile) {
		layer.setCell(col, row, tile);
	}

	public final void draw(Graphics g) {
		layer.paint(g);
	}
}
