/*
 * Pairs an Image with an integer index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageFrame {

	public Image img;
	public int index;

	public ImageFrame(Image img, int index) {
		this.img = img;
		this.index = index;
	}
}
