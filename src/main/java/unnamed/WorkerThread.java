/*
 * Thread that runs AdsManager.process with the owner and flag given when it was built.
 */
package unnamed;

final class WorkerThread extends Thread {

	private final AdsManager owner;
	private final boolean enabled;

	WorkerThread(AdsManager ads, boolean flag) {
		owner = ads;
		enabled = flag;
	}

	public final void run() {
		AdsManager.process(owner, enabled);
	}
}
