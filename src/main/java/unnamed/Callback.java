/*
 * Lets a component ask its owner to redraw the screen.
 */
package unnamed;

public interface Callback {

	void requestRepaint();
}
