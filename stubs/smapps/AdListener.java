/*
 * Stand-in for the maker's ad SDK (smapps), which is not rebuilt: the screen that a
 * full-screen ad hands back to when it ends.
 */
package smapps;

public interface AdListener {

	void handleTransition(int actionCode);
}
