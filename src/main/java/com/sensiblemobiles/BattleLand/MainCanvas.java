/*
 * Shows the start menu, Play above Exit, on a full-screen canvas. The constructor registers the
 * canvas as the static adListener, records whether touch is available and loads the overlay image.
 * Keys and touches set selected and call select. On Play, select creates the game on first use and
 * shows it; on Exit, it ends the MIDlet.
 */
package com.sensiblemobiles.BattleLand;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import smapps.AdListener;
import unnamed.GameCanvas;

public final class MainCanvas extends Canvas implements AdListener {

	public static Image overlayImage;

	public static AdListener adListener;

	public static boolean touchEnabled;

	private final String[] items = {"Play", "Exit"};

	private final BattleLand midlet;

	private int selected;

	public MainCanvas(BattleLand midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		adListener = this;
		touchEnabled = hasPointerEvents();
		try {
			// A failed load is only printed, and the constructor still completes.
			overlayImage = Image.createImage("/res/menu/overlay.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {
		// Set on every paint, so a full-screen ad started while the menu is up returns here.
		midlet.fulladSkipAction = 1;
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(overlayImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.drawString("BattleLand", getWidth() / 2, Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < items.length; i++) {
			g.setColor(i == selected ? 0xf6ff00 : 0xffffff);
			g.drawString(items[i], getWidth() / 2, itemY(i), Graphics.TOP | Graphics.HCENTER);
		}
	}

	private int itemY(int index) {
		// Items sit two font heights apart, with Play one step above the centre; e.g. height 220
		// and font height 16 put Play at 78 and Exit at 110.
		return getHeight() / 2 + (index - 1) * 2 * Font.getDefaultFont().getHeight();
	}

	private void select() {
		if (selected == 0) {
			// The new object is not kept here; the next line relies on the GameCanvas constructor
			// setting GameCanvas.instance.
			if (GameCanvas.instance == null) {
				new GameCanvas(midlet);
			}
			Display.getDisplay(midlet).setCurrent(GameCanvas.instance);
		} else {
			midlet.notifyDestroyed();
		}
	}

	protected final void keyPressed(int keyCode) {
		if (keyCode == -1 || keyCode == -2) {
			// With two items, up and down both just swap between 0 and 1.
			selected = 1 - selected;
		} else if (keyCode == -5 || keyCode == KEY_NUM5) {
			select();
		}
		repaint();
	}

	protected final void pointerPressed(int x, int y) {
		for (int i = 0; i < items.length; i++) {
			// Only the vertical position is tested, so a touch anywhere across an item's text row
			// picks it.
			if (y >= itemY(i) && y < itemY(i) + Font.getDefaultFont().getHeight()) {
				selected = i;
				select();
			}
		}
		repaint();
	}

	public final void handleTransition(int actionCode) {
		repaint();
	}
}
