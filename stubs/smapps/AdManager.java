/*
 * Stand-in for the maker's ad SDK (smapps), which is not rebuilt: no ad bars (0 pixels high)
 * and no full-screen ads, so a screen change runs at once. It keeps what it is given and
 * shows nothing. create() starts the ad network's status check (unnamed.AdsManager).
 */
package smapps;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AdsManager;
import unnamed.Callback;

public final class AdManager {

	public static int actionCode;

	private boolean fullScreen;

	private boolean focusTop;

	private boolean focusBottom;

	private int lastKey;

	private int lastPointerX;

	private int lastPointerY;

	public static AdManager create(MIDlet midlet, int width, int height,
			AdListener listener, Callback callback, boolean isRFWP) {
		AdsManager.start(midlet);
		return new AdManager();
	}

	public final int getTopHeight() {
		return 0;
	}

	public final int getBottomHeight() {
		return 0;
	}

	public final void paint(Graphics g, int x, int y) {
	}

	// true while a full-screen ad is showing: never here
	public final boolean paintFullScreen(Graphics g) {
		return false;
	}

	public final void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public final void setFocus(boolean top, boolean bottom) {
		focusTop = top;
		focusBottom = bottom;
	}

	public final void keyPressed(int keyCode) {
		lastKey = keyCode;
	}

	public final void pointerPressed(int x, int y) {
		lastPointerX = x;
		lastPointerY = y;
	}
}
