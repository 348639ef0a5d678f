/*
 * Shared helpers for integer percentages, image resizing and random numbers, with one Random for
 * the whole program.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtil {

	private static final Random random = new Random();

	public static int percent(int value, int percent) {
		// Multiplies first, then truncates; 130 at 15 percent gives 19.
		return value * percent / 100;
	}

	// nearest-neighbour resampling, alpha kept
	public static Image scaleImage(Image src, int width, int height) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int[] srcPixels = new int[srcWidth * srcHeight];
		src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int srcRow = (y * srcHeight / height) * srcWidth;
			for (int x = 0; x < width; x++) {
				// Each target pixel takes the source pixel at the same proportional position;
				// scaling a 4-pixel row to 8 maps x=5 to source 2.
				pixels[y * width + x] = srcPixels[srcRow + x * srcWidth / width];
			}
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	// a number in [min, max)
	public static int randomInt(int min, int max) {
		// max must exceed min, or nextInt throws.
		return min + random.nextInt(max - min);
	}
}
