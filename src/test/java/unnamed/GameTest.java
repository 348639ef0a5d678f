/*
 * Starts the real MIDlet headless in this JVM, drives it by key calls, and reads private game
 * fields through reflection. startMidlet, which AdsManagerTest shares, launches only once.
 * showMenu and startLevel bring the game back to a known menu or level. paint(n) advances the game
 * n frames, each drawn on a fresh off-screen 176x220 image. The tests share GameCanvas.instance
 * and the stored unlocked level, so each test sets the unlock state it depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.BattleLand.BattleLand;
import com.sensiblemobiles.BattleLand.LevelSelect;
import com.sensiblemobiles.BattleLand.MainCanvas;
import com.sensiblemobiles.BattleLand.Storage;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The real MIDlet in MicroEmulator, no display. The game is driven through its own keys
// and paints while the menu is the screen showing, so no other thread paints it.
public class GameTest {

	static DisplayAccess display;

	@BeforeClass
	public static void startMidlet() {
		// The MIDlet's constructor sets the static, so a second test class does not launch it
		// again.
		if (BattleLand.midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "com.sensiblemobiles.BattleLand.BattleLand"});
		}
		waitFor(() -> MIDletBridge.getMIDletAccess() != null
				&& MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null);
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void waitFor(BooleanSupplier condition) {
		// At most 100 tries, 50 ms apart (about five seconds); the final assert checks the
		// condition once more, so a late success still passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static Field declared(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the runtime class itself are found; inherited ones need
		// declared() with the declaring class, as used for TileMover below.
		return declared(owner.getClass(), name).get(owner);
	}

	static Graphics screen() {
		return Image.createImage(176, 220).getGraphics();
	}

	static GameCanvas game;

	// Play from the menu the first time, then back (from any screen) to the menu, so that only the test paints the game
	static void showMenu() {
		if (GameCanvas.instance == null) {
			// Key -5 on the menu picks Play, which creates the game the first time.
			display.keyPressed(-5);
			waitFor(() -> GameCanvas.instance != null && display.getCurrent() == GameCanvas.instance);
		}
		game = GameCanvas.instance;
		// The back key and a paint repeat inside the condition until the menu shows with state 0,
		// since some screens need more than one step.
		waitFor(() -> {
			game.keyPressed(-7);
			game.paint(screen());
			return display.getCurrent() instanceof MainCanvas && GameCanvas.state == 0;
		});
	}

	// through the level select to the given level, then a key past its help into play
	static void startLevel(int level) throws Exception {
		showMenu();
		game.keyPressed(-1);
		// Ten left presses clamp the selection to index 0 whatever it was before; then level - 1
		// right presses reach the wanted level.
		for (int i = 0; i < 10; i++) {
			game.keyPressed(-3);
		}
		for (int i = 1; i < level; i++) {
			game.keyPressed(-4);
		}
		game.keyPressed(-5);
		assertEquals(7, GameCanvas.state);
		// Key 48 (the 0 key) moves from the help screen, state 7, into play, state 1.
		game.keyPressed(48);
		assertEquals(1, GameCanvas.state);
	}

	static TiledLayer layer() throws Exception {
		return ((TileMap) field(game, "map")).getLayer();
	}

	static Player player() throws Exception {
		return (Player) field(game, "player");
	}

	static void paint(int times) {
		for (int i = 0; i < times; i++) {
			game.paint(screen());
		}
	}

	static void fireAndWait() throws Exception {
		// The bullet has to exist right after the key; up to 20 frames are allowed for it to hit
		// something and be cleared.
		game.keyPressed(-5);
		assertNotNull(field(game, "bullet"));
		for (int i = 0; i < 20 && field(game, "bullet") != null; i++) {
			paint(1);
		}
		assertNull(field(game, "bullet"));
	}

	@Test
	public void menuPlayShowsTheIntroAndBackReturnsToTheMenu() {
		if (GameCanvas.instance != null) {
			showMenu();
		}
		waitFor(() -> display.getCurrent() instanceof MainCanvas);
		display.keyPressed(-5);
		waitFor(() -> GameCanvas.instance != null && display.getCurrent() == GameCanvas.instance);
		assertEquals(0, GameCanvas.state);

		display.keyPressed(-7);
		waitFor(() -> display.getCurrent() instanceof MainCanvas);
	}

	@Test
	public void levelOneLoadsItsMapAndALockedLevelStartsOnceUnlocked() throws Exception {
		// Resets the unlock count, since other tests raise it.
		LevelSelect.setUnlockedLevel(1);
		startLevel(1);
		assertEquals(4, layer().getCell(1, 2));
		assertEquals(6, layer().getCell(1, 5));
		assertEquals(0, layer().getCell(3, 9));
		assertEquals(3, player().getCol());
		assertEquals(9, player().getRow());
		assertNotNull(field(game, "mine"));

		showMenu();
		// Level 2 is chosen while still locked, so confirming it leaves state 0; once it is
		// unlocked, the same press loads it.
		game.keyPressed(-4);
		game.keyPressed(-5);
		assertEquals(0, GameCanvas.state);

		LevelSelect.setUnlockedLevel(2);
		assertEquals("2", Storage.read("unlockedLevel"));
		game.keyPressed(-5);
		assertEquals(7, GameCanvas.state);
		assertEquals(2, field(game, "level"));
	}

	@Test
	public void aPressMovesTheTankOneTileAndAWallStopsIt() throws Exception {
		startLevel(1);
		int tile = ((TileMap) field(game, "map")).getTileWidth();
		Player tank = player();
		int x = tank.getX();
		// One press and three frames move the tank one whole tile: column 3 becomes 2, and x drops
		// by one tile width.
		game.keyPressed(-3);
		paint(3);
		assertEquals(2, tank.getCol());
		assertEquals(x - tile, tank.getX());

		game.keyPressed(-4);
		paint(3);
		// The second press is blocked at column 3 but still turns the tank to the right.
		game.keyPressed(-4);
		paint(3);
		assertEquals(3, tank.getCol());
		assertEquals(x, tank.getX());
		assertEquals(CellMover.RIGHT_DIR, tank.direction);
	}

	@Test
	public void enemiesAppearAtTheirStartsAndMove() throws Exception {
		startLevel(1);
		TileWanderer[] enemies = (TileWanderer[]) field(game, "enemies");
		// Enemies appear only after some frames, so up to 25 paints are allowed.
		for (int i = 0; i < 25 && enemies[0] == null; i++) {
			paint(1);
		}
		TileMap map = (TileMap) field(game, "map");
		// The first enemy starts at the map origin, the second four tiles to its right, and slot 3
		// is still empty on level 1.
		assertEquals(map.getOriginX(), enemies[0].getX());
		assertEquals(map.getOriginY(), enemies[0].getY());
		assertEquals(map.getOriginX() + 4 * map.getTileWidth(), enemies[1].getX());
		assertNull(enemies[3]);
		paint(10);
		assertTrue(enemies[0].getY() > map.getOriginY());
	}

	@Test
	public void fromLevelTwoEnemiesShootFromTheirOwnCell() throws Exception {
		LevelSelect.setUnlockedLevel(2);
		startLevel(2);
		Bullet[] bullets = (Bullet[]) field(game, "enemyBullets");
		// Enemy bullets share slot numbers with the enemies, so bullets[1] belongs to the second
		// enemy, and its bullet starts in that enemy's column.
		for (int i = 0; i < 25 && bullets[1] == null; i++) {
			paint(1);
		}
		assertEquals(9, bullets[1].getCol());

		// above level 5 the fifth to seventh enemies shoot too, and their bullets fly
		LevelSelect.setUnlockedLevel(6);
		startLevel(6);
		bullets = (Bullet[]) field(game, "enemyBullets");
		for (int i = 0; i < 45 && bullets[4] == null; i++) {
			paint(1);
		}
		Bullet fifth = bullets[4];
		int y = fifth.getY();
		paint(2);
		// The fifth bullet either moved or was replaced by a new one.
		assertTrue(bullets[4] != fifth || fifth.getY() != y);

		// back on level 1, four enemies at most again
		startLevel(1);
		TileWanderer[] enemies = (TileWanderer[]) field(game, "enemies");
		// 45 frames give a fifth enemy time to appear if level 1 allowed one.
		paint(45);
		assertNull(enemies[4]);
	}

	@Test
	public void bulletsBreakBricksButNotSteelOrTheEdge() throws Exception {
		startLevel(1);
		// A tile 4 in the tank's column, row 5, is cleared by one shot, so it is a brick.
		assertEquals(4, layer().getCell(3, 5));
		fireAndWait();
		assertEquals(0, layer().getCell(3, 5));
		assertNotNull(field(game, "explosion"));

		// A tile 6 stops the bullet but is left unchanged.
		layer().setCell(3, 2, 6);
		fireAndWait();
		assertEquals(6, layer().getCell(3, 2));

		// From column 2 the shot reaches the map edge, and fireAndWait still requires the bullet
		// to be removed there.
		game.keyPressed(-3);
		paint(3);
		fireAndWait();
	}

	@Test
	public void killsScoreAndTheTwentiethMovesToTheNextLevelAndUnlocksIt() throws Exception {
		LevelSelect.setUnlockedLevel(1);
		startLevel(1);
		// Three left moves put the tank in column 0, below the first enemy's start.
		for (int i = 0; i < 3; i++) {
			game.keyPressed(-3);
			paint(3);
		}
		assertEquals(0, player().getCol());
		TileWanderer[] enemies = (TileWanderer[]) field(game, "enemies");
		for (int i = 0; i < 25 && enemies[0] == null; i++) {
			paint(1);
		}
		// MicroEmulator 2.0.4's pixel-level Sprite collision reads a frame other than 0 out of
		// the strip's bounds, so the enemy is held facing up (frame 0) at its start
		declared(TileMover.class, "direction").setInt(enemies[0], CellMover.UP_DIR);
		declared(TileMover.class, "delay").setInt(enemies[0], 100);
		int score = ((Integer) field(game, "score")).intValue();
		// Nineteen earlier kills make this one the twentieth.
		declared(GameCanvas.class, "levelKills").setInt(game, 19);
		game.keyPressed(-1);
		game.keyPressed(-5);
		for (int i = 0; i < 20 && enemies[0] != null; i++) {
			paint(1);
		}
		assertNull(enemies[0]);
		// One kill is worth 20 points, and the twentieth kill sets state 3.
		assertEquals(score + 20, field(game, "score"));
		assertEquals(3, GameCanvas.state);

		// The next frame loads level 2, unlocks it and puts the tank at that level's start.
		paint(1);
		assertEquals(2, field(game, "level"));
		assertEquals(2, LevelSelect.getUnlockedLevel());
		assertEquals(2, player().getCol());

		// on level 5 the enemies in slots 2 and 4 take two hits, the others one
		LevelSelect.setUnlockedLevel(5);
		startLevel(5);
		score = ((Integer) field(game, "score")).intValue();
		for (int i = 0; i < 25 && enemies[2] == null; i++) {
			paint(1);
		}
		TileWanderer armoured = enemies[2];
		shoot(enemies[0]);
		assertEquals(score + 20, field(game, "score"));
		shoot(armoured);
		// After one hit the armoured enemy is still in its slot and the score is unchanged.
		assertSame(armoured, enemies[2]);
		assertEquals(score + 20, field(game, "score"));
	}

	// fires, and puts the enemy in the bullet's way, held facing up (see the host defect above)
	static void shoot(TileWanderer enemy) throws Exception {
		declared(TileMover.class, "direction").setInt(enemy, CellMover.UP_DIR);
		declared(TileMover.class, "frame").setInt(enemy, 0);
		declared(TileMover.class, "delay").setInt(enemy, 100);
		game.keyPressed(-5);
		Bullet bullet = (Bullet) field(game, "bullet");
		// The enemy is moved onto the bullet's position, so the next frame hits it.
		declared(TileMover.class, "posX").setInt(enemy, bullet.getX());
		declared(TileMover.class, "posY").setInt(enemy, bullet.getY());
		paint(1);
		assertNull(field(game, "bullet"));
	}

	@Test
	public void losingTheLastLifeOrTheBaseEndsTheGameAndKeepsTheHighScore() throws Exception {
		startLevel(1);
		declared(GameCanvas.class, "score").setInt(game, 40);
		// With no lives left, two frames reach state 2 and store the score as the high score text.
		declared(GameCanvas.class, "lives").setInt(game, 0);
		paint(2);
		assertEquals(2, GameCanvas.state);
		assertEquals("40", Storage.read("highScore"));

		game.keyPressed(-7);
		assertEquals(0, GameCanvas.state);
		startLevel(1);
		assertEquals(0, field(game, "score"));
		// Turning right and firing clears the cell at column 4, row 9; the next shot passes
		// through it and the loop paints until play ends.
		game.keyPressed(-4);
		fireAndWait();
		assertEquals(0, layer().getCell(4, 9));
		game.keyPressed(-5);
		for (int i = 0; i < 5 && GameCanvas.state == 1; i++) {
			paint(1);
		}
		paint(1);
		assertEquals(2, GameCanvas.state);
		// A later game scoring 0 leaves the stored high score at 40.
		assertEquals("40", Storage.read("highScore"));
	}
}
