/*
 * Marks a mine at a pixel position with its image scaled to one square tile; the sprite stays null
 * if loading fails.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Mine {
	int posX;
	int posY;
	Sprite sprite;

	public Mine(int x, int y, int tileSize) {
		posX = x;
		posY = y;

		try {
			Image image = Image.createImage("/res/game/mine.png");
			sprite = new Sprite(GameUtil.scaleImage(image, tileSize, tileSize));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
