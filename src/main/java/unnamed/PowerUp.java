/*
 * Power-up at a pixel position whose type selects one of four image resources. The image is scaled
 * using cellSize and split into two frames of equal width.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PowerUp {
	int posX;
	int posY;
	int powerType;
	private String[] imagePaths = {"/res/game/shieldpower.png",
			"/res/game/bombpower.png", "/res/game/tankpower.png",
			"/res/game/bomb1.png"};
	private Image image;
	Sprite sprite;
	int count;

	public PowerUp(int x, int y, int cellSize, int type) {
		posX = x;
		posY = y;
		powerType = type;

		try {
			// type must be 0 to 3 or the lookup throws. If the resource fails to load, image or
			// sprite stays null.
			image = Image.createImage(imagePaths[powerType]);
			image = GameUtil.scaleImage(image, cellSize * 2, cellSize);

			sprite = new Sprite(image, image.getWidth() / 2, image.getHeight());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
