/*
 * A single-step update hook, held as the parent by Bullet, Player and TileMap.
 */
package unnamed;

public interface Updatable {

	void tick();
}
