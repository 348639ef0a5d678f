package com.sensiblemobiles.BattleLand;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BattleLand extends MIDlet {

	public static BattleLand midlet;

	// build flag handed to the ad SDK
	public static boolean isRFWP = false;

	// the screen a full-screen ad returns to: 1 the main menu, 2 the game
	public int fulladSkipAction;

	private MainCanvas mainCanvas;

	public BattleLand() {
		midlet = this;
	}

	// the Asha 501 has no back soft key
	public static boolean isNokiaAsha501() {
		String platform = System.getProperty("microedition.platform");
		return platform != null && platform.startsWith("Nokia501");
	}

	public final void callMainCanvas() {
		if (mainCanvas == null) {
			mainCanvas = new MainCanvas(this);
		}
		Display.getDisplay(this).setCurrent(mainCanvas);
	}

	protected final void startApp() {
		callMainCanvas();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
