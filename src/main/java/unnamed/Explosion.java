/*
 * Holds a blast's position and frame counter, with a sprite cut into nine equal frames; if the
 * image fails to load, the sprite stays null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Explosion {
	int posX;
	int posY;
	int frame;
	Sprite sprite;

	public Explosion(int x, int y) {
		posX = x;
		posY = y;

		try {
			Image image = Image.createImage("/res/game/explosion.png");
			sprite = new Sprite(image, image.getWidth() / 9, image.getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
