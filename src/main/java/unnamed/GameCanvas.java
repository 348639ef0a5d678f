/*
 * Runs the in-game screen as a state machine over intro and level select, play, help, transition,
 * game over, level up and game complete, all drawn from paint() and switched by key, pointer, tick
 * and collision events. Most play logic runs inside paint() while the state is playing: enemy
 * spawning, enemy fire, drawing, then checkCollisions(). tick() ages explosions and power-ups and
 * moves the level-up screen on to help. LevelLoader reads each level into a 10x10 int grid whose
 * markers 8, 3 and 9 place the player, a mine and enemy spawn points. Leaving play goes through
 * the transition state, whose full-screen soft-key-bar paint ends in handleTransition(), which
 * reads nextState to pick the main menu, game over with a high-score save, or the next level.
 */
package unnamed;

import com.sensiblemobiles.BattleLand.BattleLand;
import com.sensiblemobiles.BattleLand.LevelLoader;
import com.sensiblemobiles.BattleLand.LevelSelect;
import com.sensiblemobiles.BattleLand.MainCanvas;
import com.sensiblemobiles.BattleLand.Storage;
import com.sensiblemobiles.BattleLand.TextBox;
import com.sensiblemobiles.BattleLand.Texts;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import smapps.AdListener;
import smapps.AdManager;

public final class GameCanvas extends Canvas implements CommandListener, AdListener, Updatable, Callback {
  
	/**
	 * Screen identifiers compared against the static state field; each branch of paint(),
	 * keyPressed() and pointerPressed() is chosen by these values.
	 */
	private int stateIntro = 0;
	private int statePlaying = 1;
	private int stateGameOver = 2;
	private int stateTransition = 3;
	private int stateLevelUp = 4;
	private int stateComplete = 5;
  private int stateBlank = 6;
	private int stateHelp = 7;
	private boolean introShown = false;  
	private TextBox textBox;
	private Font font;
  /**
   * Current screen, one of the state* values above; static, so a single value is shared by every
   * reference to this class.
   */
  public static int state = 0;
    
	private Timer timer;

	private Image backgroundImage;
	private Image backImage;
  private int screenWidth;
	private int screenHeight;
	private AdManager softKeyBar;
	private BattleLand midlet;
	private static int topBarHeight;
	private static int bottomBarHeight;
	public static GameCanvas instance;
	private Image gameOverImage;
	private Image levelUpImage;
	private Image gameCompleteImage;
	// action run after the transition screen: 1 main menu, 3 game over, 4 level up
	private int nextState;

	private int score;
	private TileMap map;
	private int mapRows = 10;
	private int mapCols = 10;
	private int[][] levelMap;
	private int maxEnemies = 4;

	private String[] levelFiles = {
				"/res/level/level_1.txt",
				"/res/level/level_2.txt",
				"/res/level/level_3.txt",
				"/res/level/level_4.txt",
				"/res/level/level_5.txt",
				"/res/level/level_6.txt",
				"/res/level/level_7.txt",
				"/res/level/level_8.txt",
				"/res/level/level_9.txt",
				"/res/level/level_10.txt",
				"/res/level/level_11.txt",
				"/res/level/level_12.txt",
				"/res/level/level_13.txt",
				"/res/level/level_14.txt",
				"/res/level/level_15.txt",
				"/res/level/level_16.txt",
				"/res/level/level_17.txt",
				"/res/level/level_18.txt",
				"/res/level/level_19.txt",
				"/res/level/level_20.txt"
	};
	private LevelSelect levelSelect;
	/**
	 * unlockedLevels is refreshed from LevelSelect in nextLevel(), maxLevels caps progression at
	 * 10, and level is the 1-based number of the level being played.
	 */
	private int unlockedLevels = 1;
	private int maxLevels = 10;
	private int level = 1;
	private LevelLoader levelLoader;

	private Image gameSpriteImage;
	private Player player;
	private int lastKey;
	private Image[] controlIcons;
	private Image nextImage;
	private Mine mine;
	private int seconds = 0;
	private int frames = 0;
	private int ticks = 0;

	private Bullet bullet;
	private Bullet[] enemyBullets;
	private boolean explosionActive;
	private Explosion explosion;
	private TileWanderer[] enemies;
	/**
	 * Kills in the current level; checkCollisions() raises the level-up transition when it reaches
	 * 20, and resetLevel() and nextLevel() set it back to 0.
	 */
	private int levelKills = 1;
	private String[] enemyImagePaths = {
				"/res/game/enemy1.png",
				"/res/game/enemy2.png",
				"/res/game/enemy3.png"
	};

  private PowerUp powerUp;
	private Image poweredPlayerImage;
	private Image playerAnimImage;
	private Sprite playerSprite;
	private Command backCommand;
	private int animFrame;
	private Image playerImage;
	/**
	 * Kill counter for power-up spawning: it starts at 1, so six kills bring it to 7, the first
	 * value where spawnCounter % 7 == 0.
	 */
	private int spawnCounter = 1;
	private boolean powerUpActive;
	/**
	 * Active power-up effect taken from the collected PowerUp's powerType (0 to 3), or -1 when
	 * none is running; tick() applies and later undoes the effect.
	 */
	private int powerUpType = -1; 

	private int powerUpFrames;
	private int levelUpFrames;
	private int explosionFrames;
	private int powerUpEffectFrames;
	private int lives = 3;
	private int highScore;
	private String highScoreText;
	
	/**
	 * Builds the canvas at full screen, stores itself in the static instance, sizes layout from
	 * the soft-key bar heights and loads every image up front.
	 */
	public GameCanvas(BattleLand midlet) {
		setFullScreenMode(true);
	    	instance = this;
		screenWidth = getWidth();
		screenHeight = getHeight();

		this.midlet = midlet;
		textBox = new TextBox();
		softKeyBar = AdManager.create(
			this.midlet,
		    	screenWidth,
			screenHeight,
			this,
			this,
			BattleLand.isRFWP);

		topBarHeight = softKeyBar.getTopHeight();
		bottomBarHeight = softKeyBar.getBottomHeight();
		// Space left between the top and bottom soft-key bars; the text box takes 96% of the width
		// and this height less 10 pixels.
		int textBoxHeight = screenHeight - (topBarHeight + bottomBarHeight);

		textBox.setSize(
		 	GameUtil.percent(screenWidth,96),
		   	textBoxHeight-10);

		textBox.setPosition(
		  	GameUtil.percent(screenWidth,2),
		
			topBarHeight + 6);
		textBox.setText(Texts.introText);
		introShown = true;
		levelLoader = new LevelLoader();

		// An IOException from any image here skips every later step in the block, including the
		// timer start, the TileMap and the enemy and bullet arrays.
		try {
		     	gameSpriteImage = Image.createImage("/res/game/gameSprite.png");
			gameOverImage = 
			GameUtil.scaleImage(
			Image.createImage("/res/game/gameover.png"),
			screenWidth * 60 / 100,
			screenHeight  * 20 / 100);

			levelUpImage = 
			GameUtil.scaleImage(
			Image.createImage(
			"/res/game/levelUp.png"),
			screenWidth * 60 / 100,
			screenHeight  * 20 / 100);

			gameCompleteImage = 
			GameUtil.scaleImage(
			Image.createImage("/res/game/gamecomp.png"),
			screenWidth * 60 / 100,
			screenHeight  * 20 / 100);

			backImage = 
			GameUtil.scaleImage(
			Image.createImage("/res/menu/back.png"),
			screenWidth * 20 / 100,
			screenHeight  * 12 / 100);

			backgroundImage = Image.createImage("/res/game/gamebg.png");
			nextImage = 
			GameUtil.scaleImage(
			Image.createImage("/res/menu/next.png"),
			screenWidth * 20 / 100,
			screenHeight  * 12 / 100);

			backgroundImage = 
			GameUtil.scaleImage(
			backgroundImage,
			screenWidth ,
			screenHeight);

			font = Font.getFont(
			Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
			startTimer();

			map = 
			new TileMap(
			getWidth(),
			getHeight(),
			mapCols, mapCols, 10, this, gameSpriteImage, 9);

			// Scaled to eight tiles wide by one tile high so that setImage(..., 8, 1) in
			// checkCollisions() cuts it into eight tile-sized frames.
			poweredPlayerImage = 
			GameUtil.scaleImage(
			Image.createImage("/res/game/enemy2.png"),
			map.getTileHeight() << 3, map.getTileHeight());

			// Two tiles wide and one high; the Sprite below cuts it into two half-width frames,
			// which paint() alternates through animFrame.
			playerAnimImage = 
			GameUtil.scaleImage(
			Image.createImage(
			"/res/game/user_animation.png"),
			map.getTileHeight() << 1,
			map.getTileHeight());

			playerSprite = new Sprite(
					       playerAnimImage, 
					       playerAnimImage.getWidth()/2, 
					       playerAnimImage.getHeight());

			levelSelect = new LevelSelect(screenWidth, screenHeight,
							 mapRows, mapCols, maxLevels);

		 	controlIcons = new Image[4];
			enemies = new TileWanderer[10];
		  	loadControlIcons();
			enemyBullets = new Bullet[10];
		} catch (IOException e) {
		 	e.printStackTrace();
		}

		// The BACK command is added only when this device check is true; on those devices the
		// drawn back image is skipped and commandAction() maps the command to key -7.
		if (BattleLand.isNokiaAsha501()) {
			backCommand = new Command("BACK", Command.BACK, 1);
			addCommand(backCommand);
			setCommandListener(this);
		}
	}

	/**
	 * Loads icons 1.png to 4.png into slots 0 to 3 (up, down, left, right in pointerPressed()) and
	 * scales each to 13% of the screen width by 10% of its height; each load has its own try, so
	 * one missing file leaves only its slot null.
	 */
	private void loadControlIcons() {
	    	for(int i = 0; i < 4; i++) {
			try {
			controlIcons[i] = Image.createImage("/res/game/"+(i+1)+".png");
			controlIcons[i] = 
			GameUtil.scaleImage(
			controlIcons[i],
			screenWidth * 13 / 100,
			screenHeight  * 10 / 100);
			} catch(IOException e) {
			e.printStackTrace();
			}
			
		}
	}

	/**
	 * Resets the tile map, places the player at marker 8 and a Mine at marker 3, then hands the
	 * grid to the map and clears the marker cells.
	 */
	public final void loadLevel(int[][] levelMap) {
    	this.levelMap = levelMap;
    	map.reset();
    	spawnPlayer(levelMap);

    	int posX = map.getOriginX();
    	int posY = map.getOriginY();
    	int tileSize = map.getTileHeight();
    	int tileWidth = map.getTileWidth();

    	for (int row = 0; row < mapRows; row++) {
        	for (int col = 0; col < mapCols; col++) {
           		// Pixel position is tracked alongside row and col, starting at the map origin and
           		// moving one tile per column; if several cells hold 3, the last one scanned keeps
           		// the mine.
           		switch (levelMap[row][col]) {
                		case 3:
                    		this.mine = new Mine(posX, posY, tileSize);
                    		break;
              		}
            		posX += tileWidth;
        	}
        	posY += tileSize;
        	posX = map.getOriginX();
    	}
    	// markTiles() runs after setLevel() so the 8, 3 and 9 markers are blanked to 0 in the map
    	// and do not draw as tiles.
    	map.setLevel(levelMap);
    	markTiles(levelMap);
	}

	/**
	 * Paints each live enemy bullet, then frees its slot once it leaves the screen, so the next
	 * firing pass in paint() can reuse the slot.
	 */
	private void drawEnemyBullets(Graphics graphics) {
    	for (int i = 0; i < 10; i++) {
        	if (enemyBullets[i] != null) {
           		enemyBullets[i].paint(graphics);
            	if (enemyBullets[i].getY() < 0
            	|| enemyBullets[i].getY() > screenHeight
            	|| enemyBullets[i].getX() < 0
               	|| enemyBullets[i].getX() > screenWidth) {
               		enemyBullets[i] = null;
            	}
        	}
    	}
	}


	/**
	 * Draws the current state and, while playing, also runs spawning, enemy fire and collision
	 * checks, so game speed follows the repaint rate.
	 */
	protected final void paint(Graphics graphics) {
		// fulladSkipAction is set to 2 on every paint, so handleTransition() delegates to
		// MainCanvas only when something sets it to 1 between paints.
		BattleLand.midlet.fulladSkipAction=2;
		if (state == stateIntro) {
			startTimer();
			level = 1;

			// introShown is true until the first key or touch; after that the same state shows the
			// level selector.
			if (introShown) {
			graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			graphics.setColor(0x3c0f01);
			graphics.fillRect(0,0,screenWidth,screenHeight);
			graphics.setColor(0xffffff);

        		textBox.paint(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawString(
				"Press any key / touch",
				screenWidth / 2,
				screenHeight - softKeyBar.getBottomHeight() -5,
				Graphics.BOTTOM | Graphics.HCENTER);
			} else {
			graphics.setColor(0xffffff);
			levelSelect.paint(graphics);
			}
		} else if (state == statePlaying) {
        	startTimer();
   			// ticks counts paints; every 20th paint runs the spawn and fire pass and advances
   			// frames, and seconds advances once frames reaches 60, that is every 1200 paints.
   			ticks++;
			if (frames == 60) {
		    	seconds++;
		    	frames = 0;
			}

			// Spawn pass: each cell holding 9 in levelMap fills at most one empty enemy slot among
			// the first maxEnemies, because of the break after a successful spawn.
			if (ticks == 20) {
		    	ticks = 0;

		    	int posX = map.getOriginX();
		    	int posY = map.getOriginY();
		    	int tileSize = map.getTileHeight();
		    	int tileWidth = map.getTileWidth();

		    	for (int row = 0; row < mapRows; row++) {
					for (int col = 0; col < mapCols; col++) {
				    	switch (levelMap[row][col]) {
				    		case 9:
				   				// The enemy image is scaled to eight tiles wide by one high and
				   				// split into 8 frames of one tile each.
				   				for (int i = 0; i < maxEnemies; i++) {
				                        if (enemies[i] == null) {
				                            try { 
												enemies[i] = new TileWanderer(posX, posY, row, col,
				                                map.getTileHeight());
				                                enemies[i].setDirection(1);
				                                enemies[i].setSpeed(1);
				                                enemies[i].setLayer(map.getLayer());
				                                enemies[i].setMaxCol(mapCols);
				                                enemies[i].setMaxRow(mapRows);
				                                enemies[i].setBounds(getWidth(), getHeight());
				                                enemies[i].setActive(true);
				                                enemies[i].setDelay(4);

				                                Image img = Image.createImage(
				                                enemyImagePaths[GameUtil.randomInt(0,3)]);
				                                img = GameUtil.scaleImage(img,
				                                map.getTileWidth() << 3, map.getTileHeight());
				                                enemies[i].setImage(img, 8, 1);

                                		// Enemy step is tileWidth divided by a third of
                                		// tileHeight; with 24x24 tiles that is 24 / 8 = 3 pixels.
                                		enemies[i].setStep(
													map.getTileWidth() / (map.getTileHeight() / 3));
                                		break;
                            		} catch (IOException e) {
                                		e.printStackTrace();
                            		}
                        		}
                    		}
		            		break;
		        		}
				
		            	posX += tileWidth;
		        		}
		        		posY += tileSize;
		        		posX = map.getOriginX();
		   		}

		    	// From level 2 on, every live enemy whose bullet slot is empty fires a new bullet
		    	// in its current direction; slot i of enemyBullets belongs to enemy i.
		    	if (level != 1) {
		            for (int i = 0; i < 10; i++) {
		                if (enemyBullets[i] == null && enemies[i] != null) {
		                    try {
		                        // The bullet starts half a player frame width into the enemy,
		                        // shifted 4 pixels left and 5 up, so the 8x10 bullet image sits
		                        // near the sprite's centre.
		                        enemyBullets[i] = new Bullet(enemies[i].getX() + player.getFrameWidth() / 2 - 4,
		                                enemies[i].getY() + player.getFrameWidth() / 2 - 5,
		                                enemies[i].getCol(), enemies[i].getRow(), this, enemies[i].getDirection());
		                        enemyBullets[i].setLayer(map.getLayer());
		                        enemyBullets[i].setMaxCol(mapCols);
		                        enemyBullets[i].setHSpan(1);
		                        enemyBullets[i].setVSpan(1);
		                        enemyBullets[i].setStep(map.getTileHeight());
		                        enemyBullets[i].setMaxRow(mapRows);
		                        enemyBullets[i].setImage(
		                        GameUtil.scaleImage(
								Image.createImage("/res/game/bullet.png"), 8, 10), 1, 1);
								enemyBullets[i].setSpeed(map.getTileWidth());
		                        enemyBullets[i].setActive(1);
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		                }
		            }
		        }

		        frames++;
    		}

    	// Above level 5 up to seven enemy slots are filled per spawn pass, otherwise four; both
    	// fit the ten-slot enemies array.
    	if (level > 5) {
        	maxEnemies = 7;
    	} else {
        	maxEnemies = 4;
    	}

		    // Reaching four on the seconds counter, or losing the last life, switches to the
		    // transition screen with game over (nextState 3) as the follow-up.
		    if (seconds == 4 || lives == 0) {
        		state = stateTransition;
        		nextState = 3;
    		}

    		graphics.drawImage(backgroundImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			graphics.setColor(0x000000);
    		graphics.fillRect(0, 0, screenWidth, screenHeight);
    		map.draw(graphics);

    		graphics.setColor(0xffffff);
    		graphics.drawString(
    			"Score:" + score,
    			0,
        		softKeyBar.getTopHeight(),
        		Graphics.LEFT | Graphics.TOP );

    		graphics.drawString(
    			"Level:" + level,
        		screenWidth / 2,
       			softKeyBar.getTopHeight(),
        		Graphics.TOP | Graphics.HCENTER );

    		graphics.drawString(
    			"0" + seconds + " : " + "0" + frames,
         		screenWidth,
         		softKeyBar.getTopHeight(),
         		Graphics.TOP | Graphics.RIGHT);

        	if (bullet != null) {
            	bullet.paint(graphics);
            	// The player bullet is freed one tile beyond the left or right screen edge, or
            	// past the top or bottom, letting fireBullet() create a new one.
            	if (bullet.getY() < 0
               		|| bullet.getY() > screenHeight
               		|| bullet.getX() < -map.getTileHeight()
               		|| bullet.getX() > screenWidth + map.getTileHeight()) {
               		bullet = null;
            	}
        	}

        	if (player != null){
				playerSprite.setPosition(player.getX(),player.getY());
				// animFrame steps 0, 1, 0, 1 so the two-frame playerSprite animates on every
				// paint.
				playerSprite.setFrame(animFrame);
				animFrame++;
				if(animFrame == 2) animFrame = 0;
				playerSprite.paint(graphics);
				player.paint(graphics);
			}

        	for (int i = 0; i < 10; i++) {
            	if (enemies[i] != null) {
                	enemies[i].paint(graphics);
            	}
        	}

		    if (explosionActive && explosion != null) {
				explosion.sprite.setPosition(explosion.posX, explosion.posY);
                explosion.sprite.setFrame(explosion.frame);
                explosion.sprite.paint(graphics);
                explosion.frame++;
                // Explosion frames cycle 0 to 8; tick() ends the explosion after 10 ticks by
                // clearing explosionActive.
                if (explosion.frame == 9) explosion.frame = 0;
		    }
			
		    if (mine != null) {
				mine.sprite.setPosition(mine.posX,mine.posY);
				mine.sprite.setFrame(0);
				mine.sprite.paint(graphics);
		    }

	    	drawEnemyBullets(graphics);

            if (powerUp != null) {
                powerUp.sprite.setPosition(powerUp.posX, powerUp.posY);
                powerUp.sprite.setFrame(powerUp.count);
                powerUp.count++;
                if (powerUp.count == 2) powerUp.count = 0;
                powerUp.sprite.paint(graphics);
            }

        	// Collisions are checked after drawing, so anything removed here disappears on the
        	// next paint.
        	checkCollisions();

			// Touch arrows: up sits one icon height above down, both centred; left and right sit
			// half an icon height up, on either side of the centre line. pointerPressed() uses the
			// same rectangles.
			if(MainCanvas.touchEnabled){
        	bottomBarHeight =  softKeyBar.getBottomHeight();

	    	graphics.drawImage(
			controlIcons[0],
    			screenWidth / 2,
    			screenHeight - bottomBarHeight - controlIcons[0].getHeight(),
    			Graphics.BOTTOM | Graphics.HCENTER);

    		graphics.drawImage(
			controlIcons[1],
			screenWidth / 2,
			screenHeight - bottomBarHeight,
			Graphics.BOTTOM | Graphics.HCENTER);

	    	graphics.drawImage(
			controlIcons[2],
	    		screenWidth / 2 - controlIcons[2].getWidth() / 2,
	    		screenHeight - (bottomBarHeight +  controlIcons[2].getHeight()/2),
	    		Graphics.BOTTOM | Graphics.RIGHT);

		    graphics.drawImage(
			controlIcons[3],
		    	screenWidth / 2 + controlIcons[3].getWidth() / 2,
		    	screenHeight - (bottomBarHeight + controlIcons[3].getHeight()/2),
		    	Graphics.BOTTOM | Graphics.LEFT);
				}
        } 
		
		else if (state == stateHelp) {
    		graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    		softKeyBar.setFullScreen(false);
    		softKeyBar.paint(graphics, 0, 0);

			if (!BattleLand.isNokiaAsha501()) {
    	   		graphics.drawImage(
				backImage,
        		screenWidth,
        		screenHeight,
        		Graphics.RIGHT | Graphics.BOTTOM);
				}

       		textBox.setText(Texts.helpText[0]);
           	graphics.setColor(0xf6ff00);
           	textBox.paint(graphics);
        } 
		
		else if (state == stateTransition) {
    		// Transition state: the soft-key bar paints full screen, and once paintFullScreen()
    		// returns false the pending action runs via handleTransition() with
    		// AdManager.actionCode.
    		softKeyBar.setFullScreen(true);
    		boolean stillShowing = softKeyBar.paintFullScreen(graphics);
    		if (!stillShowing) {
        		handleTransition(AdManager.actionCode);
        		}
        } 
		
		else if (state == stateGameOver) {
    		graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

	    	graphics.drawImage(
		 	gameOverImage,
			screenWidth / 2,
			screenHeight / 2,
			Graphics.VCENTER | Graphics.HCENTER);

	    	graphics.setColor(0xffffff);
	    	graphics.drawString(
			"Your score is: " + score,
		    	screenWidth / 2,
		    	screenHeight / 2 - gameOverImage.getHeight() / 2 - font.getHeight(),
		    	Graphics.BOTTOM | Graphics.HCENTER);

	    	graphics.drawString(
			"High score is: " + highScore,
		       	screenWidth / 2 ,
		       	screenHeight / 2 - gameOverImage.getHeight() / 2 ,
		       	Graphics.BOTTOM | Graphics.HCENTER);
        } 
		
		else if (state == stateLevelUp) {
    		graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(
			levelUpImage,
            		screenWidth / 2,
            		screenHeight / 2,
            		Graphics.VCENTER | Graphics.HCENTER);
        } 
		
		else if (state == stateComplete) {
    		graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        	graphics.drawImage(
			gameCompleteImage,
            		screenWidth / 2,
            		screenHeight / 2,
            		Graphics.VCENTER | Graphics.HCENTER);
        } 
		else if (state == stateBlank) {
        	graphics.drawImage(MainCanvas.overlayImage,screenWidth / 2,screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
		

		// Every state except transition finishes with the soft-key bar and, except on devices with
		// the BACK command, the back image in the bottom-right corner.
		if (state != stateTransition) {
    		softKeyBar.paint(graphics, 0, 0);
    		softKeyBar.setFullScreen(false);
            if (!BattleLand.isNokiaAsha501()) {
                graphics.drawImage(
				backImage,
                screenWidth,
                screenHeight,
                Graphics.RIGHT | Graphics.BOTTOM);
			}
            }
	}

	/**
	 * Creates the player on each cell holding 8 (the last one wins if there are several), with a
	 * step and speed of a third of a tile.
	 */
	private void spawnPlayer(int[][] levelMap) {
		GameUtil.randomInt(1, 6);
		GameUtil.randomInt(0, 7);
		int posX = map.getOriginX();
		int posY = map.getOriginY();
		int tileSize = map.getTileHeight();
		int tileWidth = map.getTileWidth();

		for (int row = 0; row < mapRows; row++) {
			for (int col = 0; col < mapCols; col++) {
				if (levelMap[row][col] == 8) {
					try {
						player = new Player(posX, posY, row, col, this);
						player.setLayer(map.getLayer());
						player.setMaxCol(mapCols);
						player.setHSpan(1);
						player.setVSpan(1);
						player.setStep(map.getTileHeight() / 3);
						player.setMaxRow(mapRows);
						playerImage = Image.createImage("/res/game/player.png");
						// Shift binds weaker than multiply, so this is (1 * tileWidth) << 3, eight
						// tiles wide, which setImage() splits into 8 frames.
						int frameWidth = player.getHSpan() * map.getTileWidth() << 3;
						int frameHeight = player.getVSpan() * map.getTileHeight();
						playerImage = GameUtil.scaleImage(playerImage, frameWidth, frameHeight);
						player.setImage(playerImage, 8, 1);
						player.setSpeed(map.getTileWidth() / 3);
						player.setActive(1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				posX += tileWidth;
			}
			posY += tileSize;
			posX = map.getOriginX();
		}
	}

	/**
	 * Writes 0 into the TileMap for every player, mine and enemy-spawn marker; levelMap itself
	 * keeps the markers, so spawning in paint() still finds the 9 cells.
	 */
	private void markTiles(int[][] levelMap) {
    	for (int i = 0; i < mapRows; i++) {
        	for (int j = 0; j < mapCols; j++) {

            	if (levelMap[i][j] == 8) {
                	 map.setCell(j, i, 0);
            	} 
				
				else if (levelMap[i][j] == 3) {
                 	map.setCell(j, i, 0);
            	} 
				
				else if (levelMap[i][j] == 9) {
                 	map.setCell(j, i, 0);
            	}
        	}
    	}
	}

	/**
	 * Advances to the next level, unlocking it when the highest unlocked level was just cleared,
	 * or switches to the complete screen after the last level.
	 */
	private void nextLevel() {
        unlockedLevels = LevelSelect.getUnlockedLevel();
        // Example: with 3 unlocked and level 3 cleared, both become 4 and 4 is stored; with level
        // 2 cleared and 3 unlocked, level becomes 3 and nothing is stored.
        if (unlockedLevels < maxLevels && level == unlockedLevels) {
          	unlockedLevels++;
          	level++;
          	LevelSelect.setUnlockedLevel(level);
        } 
		
		else {
          	level++;
		
          	// maxLevels is 10, so the complete screen replaces the stateLevelUp set by
          	// handleTransition(), and only the first ten of the twenty levelFiles paths are
          	// reached.
          	if (level > maxLevels) {
		
             	state = stateComplete;
             	return;
           	}
        }

       	// levelFiles is 0-based while level is 1-based, hence level - 1.
       	levelMap = levelLoader.load(levelFiles[level - 1],mapCols,mapRows);

        loadLevel(levelMap);
        markTiles(levelMap);

        frames = 0;
        seconds = 0;
        // Clearing a level adds 50 points; resetLevel() keeps the score because the state is level
        // up here, not game over.
        score = score + 50;
		levelKills = 0;

        resetLevel();
	} 


	/**
	 * Handles every collision for one paint: mine hits, bullet outcomes, hits on the player, enemy
	 * kills with per-level hit counts, power-up pickup and spawning, and the 20-kill level-up.
	 */
	private void checkCollisions() {
    	// Any bullet touching the mine, enemy or player, queues the game-over transition
    	// (nextState 3).
    	if (mine != null) {

        	for (int i = 0; i < 10; i++) {
            	if (enemyBullets[i] != null) {
               	 	if (enemyBullets[i].getSprite().collidesWith(mine.sprite, true)) {
               		 	state = stateTransition;
               	 			nextState = 3;
						}
            		}
				}

      		if (bullet != null) {
           		if (bullet.getSprite().collidesWith(mine.sprite, true)) {
				state = stateTransition;
              	 		nextState = 3;
           		}
        	}
    	}
		
	// Status 0 makes an explosion one tile up and left of the bullet and clears the map cell under
	// it; status 2 makes the explosion without touching the map.
	if (bullet != null) {
           	if (bullet.status == 0) {
        		explosionActive = true;
       			explosion = 
			new Explosion(bullet.getX() - map.getTileHeight()
			, bullet.getY() - map.getTileHeight());
                map.setCell(bullet.getCol(), bullet.getRow(), 0);
           		bullet = null;
			} 
			
			else if (bullet.status == 2) {
            	       explosionActive = true;
                       explosion = new Explosion(bullet.getX() - map.getTileHeight(), 
			       bullet.getY()-map.getTileHeight());
				bullet = null;
      		}
	}

    	// For each enemy bullet slot: status 0 clears its map cell with an explosion, status 2
    	// drops it silently; a surviving bullet that hits the player costs a life unless power-up
    	// 1 is active, and one that meets the player bullet removes both.
    	for (int i = 0; i < 10; i++) {
            if (enemyBullets[i] != null) {
                if (enemyBullets[i].status == 0) {
                    	explosionActive = true;
                    	explosion = 
			new Explosion(enemyBullets[i].getX() - map.getTileHeight(),
                    	enemyBullets[i].getY() - map.getTileHeight());
                    	map.setCell(enemyBullets[i].getCol(), enemyBullets[i].getRow(), 0);
                    	enemyBullets[i] = null;
                	} 

			else if (enemyBullets[i].status == 2) {
                	enemyBullets[i] = null;
            		}
        	}

		// enemy bullet hits the player
            	if (player != null
            	&& enemyBullets[i] != null
             	&& powerUpType != 1
            	&& player.getSprite().collidesWith(enemyBullets[i].getSprite(), true)) {
                	explosionActive = true;
                	explosion = 
			new Explosion(enemyBullets[i].getX() - map.getTileHeight(),
                	enemyBullets[i].getY() - map.getTileHeight());
                	enemyBullets[i] = null;
                	lives--;
                	spawnPlayer(levelMap);
            	}

        	if (bullet != null 
		&& enemyBullets[i] != null
                && bullet.getSprite().collidesWith(enemyBullets[i].getSprite(), true)) {
                	explosionActive = true;
                	explosion = 
			new Explosion(enemyBullets[i].getX() - map.getTileHeight(),
                	enemyBullets[i].getY() - map.getTileHeight());
                	bullet = null;
                	enemyBullets[i] = null;
           	}
    	}

        // A player bullet hitting an enemy always makes an explosion and is always used up, even
        // when the enemy survives the hit.
        for (int i = 0; i < 10; i++) {
            if (enemies[i] != null && bullet != null
              && enemies[i].getSprite().collidesWith(bullet.getSprite(), true)) {
               	    explosionActive = true;
                    explosion = new Explosion(enemies[i].getX(), enemies[i].getY());

                    // Most levels kill in one hit; on levels 3 and 4 the enemy in slot 2 takes two
                    // hits, on level 5 slots 2 and 4 take two, on levels 6 and 7 they take three.
                    // Each kill gives 20 points and advances levelKills and spawnCounter.
                    switch(level) {

                        case 3:
                        case 4:
				            if (i == 2) {
                                enemies[i].hits++;
                                if (enemies[i].hits == 2) {
                                    enemies[i].hits = 0;
                                    enemies[i] = null;
                                    score += 20;
									levelKills++;
									spawnCounter++;
                                }
                            } 
                            else {
                                enemies[i] = null;
                                score += 20;
								levelKills++;
								spawnCounter++;
                            }
                            break;
                        case 5:
							if (i == 2 || i == 4) {
								enemies[i].hits++;
								if (enemies[i].hits == 2) {
                                    enemies[i].hits = 0;
									enemies[i] = null;
                                    score += 20;
									levelKills++;
									spawnCounter++;
								}
							} 
							else {
								enemies[i] = null;
								score += 20;
								levelKills++;
								spawnCounter++;
							}
                            break;
		
                        case 6:
                        case 7:
                            if (i == 2 || i == 4) {
								enemies[i].hits++;
								if (enemies[i].hits == 3) {
                                    enemies[i].hits = 0;
									enemies[i] = null;
                                    score += 20;
									levelKills++;
									spawnCounter++;
								}
							} 
							else {
								enemies[i] = null;
								score += 20;
								levelKills++;
								spawnCounter++;
							}
                            break;
                        case 8:
                        case 9:
                            enemies[i].hits++;
                            if (enemies[i].hits == 3) {
                                enemies[i].hits = 0;
                                enemies[i] = null;
								score += 20;
								levelKills++;
								spawnCounter++;
                            } 
                            else {
                                enemies[i] = null;
								score += 20;
								levelKills++;
								spawnCounter++;
                            }
                            break;
                        default:
                            enemies[i] = null;
                            score += 20;
							levelKills++;
							spawnCounter++;
                    }
                    bullet = null;
             	}
    	}

       	// Contact damage is checked only on level 1 and only for the first four slots; the player
       	// is recreated at its start marker after losing a life.
       	if (level == 1 && player != null) {
            for (int i = 0; i < 4; i++) {
                if (enemies[i] != null
                && player.getSprite().collidesWith(enemies[i].getSprite(), true)) {
                    lives--;
                    player = null;
                    explosionActive = true;
                    explosion = new Explosion(enemies[i].getX() , enemies[i].getY());
                    spawnPlayer(levelMap);
                }
            }
       	}

       	// Picking up a power-up records its type for tick(); type 1 also swaps in the eight-frame
       	// powered image, type 2 adds a life at once.
       	if (powerUp != null && player != null) {
            if (powerUp.sprite.collidesWith(player.getSprite(), true)) {
                if (powerUp.powerType == 0) {
                    powerUpType = 0;
                } 
				else if (powerUp.powerType == 1) {
                    powerUpType = 1;
                    player.setImage(poweredPlayerImage,8,1);
                } 
				else if (powerUp.powerType == 2) {
                    powerUpType = 2;
                    lives++;
                } 
				else if (powerUp.powerType == 3) {
                    powerUpType = 3;
                }
                powerUp = null;
            }
        }

		// Every sixth kill spawns a power-up on a random cell, unless one is already present;
		// powerUpActive then starts its 150-tick lifetime in tick().
		if (spawnCounter%7 == 0) {
        	spawnCounter = 1;
		    int powerUpRow = GameUtil.randomInt(0,10);
		    int powerUpCol = GameUtil.randomInt(0,10);

		    int x = map.getOriginX();
		    int y = map.getOriginY();
		    int tileSize = map.getTileHeight();
		    int tileWidth = map.getTileWidth();

		    for (int row=0; row<mapRows; row++) {
		        for (int col=0; col<mapCols; col++) {
	            	if (row == powerUpRow
                        && col == powerUpCol
                        && powerUp == null) {
	                    powerUp = 
			    new PowerUp(x,y,tileSize,GameUtil.randomInt(0,4));
	                }
	                x += tileWidth;
	            }
	            y += tileSize;
	            x = map.getOriginX();
        	}
	    	powerUpActive = true;
        }

		// Twenty kills queue the level-up transition (nextState 4), which handleTransition() turns
		// into nextLevel().
		if (levelKills==20) {
        	levelKills = 0;
        	state = stateTransition;
        	nextState = 4;
    	}
	}

  	/**
  	 * Only one player bullet exists at a time; further fire requests do nothing until the current
  	 * bullet is freed by leaving the screen or by a collision.
  	 */
  	private void fireBullet() {
    	if (bullet == null) {
            try {
                bullet = new Bullet(player.getX() + player.getFrameWidth()/2 - 4,
                player.getY() + player.getFrameWidth()/2 - 5,
                player.getCol(),
                player.getRow(), this,
                player.direction);
                bullet.setLayer(map.getLayer());
                bullet.setMaxCol(mapCols);
                bullet.setHSpan(1);
                bullet.setVSpan(1);
                bullet.setStep(map.getTileHeight());
                bullet.setMaxRow(mapRows);
                bullet.setImage(GameUtil.scaleImage(
			Image.createImage(
			"/res/game/bullet.png"), 8, 10), 1, 1);
                bullet.setSpeed(map.getTileWidth());
                bullet.setActive(1);
          	}
          	catch(IOException  e) {
          		e.printStackTrace();
          	}
		}
	}
	 
	/**
	 * Keys: UP and DOWN move soft-key focus to the top or bottom bar, any other key except -5
	 * clears it; then the key drives the current state, and -7 works as back.
	 */
	protected final void keyPressed(int keyCode) {
		if(keyCode == CellMover.UP_MOVE){
			softKeyBar.setFocus(true, false);
		}else if(keyCode == CellMover.DOWN_MOVE){
			softKeyBar.setFocus(false, true);
		}else if(keyCode != -5){
	    	softKeyBar.setFocus(false,false);
		}

		// Any key ends the help screen; since the state changes before the playing block below,
		// the same key also moves the player or fires.
		if(state == stateHelp){
			state = statePlaying;
		}

		// First key dismisses the intro text; later keys go to the level selector, whose 0-based
		// selectedIndex gives the level.
		if (state == stateIntro) {
			if (introShown) {
				introShown = false;
			} 
			else {
	        		levelSelect.keyPressed(keyCode);
				level = levelSelect.selectedIndex + 1;
			}
		}

		// lastKey is recorded only while the player has no key held (keyState 0); -5 and 5 fire in
		// addition to being passed to handleKey().
		if(state == statePlaying&&player != null){
			if(player.keyState == 0) lastKey = keyCode;
        	player.handleKey(keyCode);
			if (keyCode == -5 || keyCode == KEY_NUM5) {
            	fireBullet();
			}
		}

     	// Back (-7): from play it resets and returns to the main menu through the transition
     	// screen; from game over or complete it resets to the intro; from the intro it goes to the
     	// main menu.
     	if (keyCode == -7) {
	    	softKeyBar.setFocus(false,false);
			if (state == statePlaying) {
		    	resetLevel();
		    	state = stateTransition;
		    	nextState = 1;
			} 
			else if(state == stateGameOver
		   		|| state == stateComplete) {
		    	resetLevel();
		    	state = stateIntro;
			} 
			else if (state == stateIntro) {
				state = stateTransition;
				nextState = 1;
			}
         }
	
		// Every key is also given to the soft-key bar before the repaint.
		softKeyBar.keyPressed(keyCode);
		repaint(); 
	}

	/**
	 * Releasing any key while playing clears the player's keyState, so the next press is recorded
	 * in lastKey again.
	 */
	protected final void keyReleased(int keyCode) {
		if(state == statePlaying){
			player.keyState = 0;
		}
	}

	/**
	 * Touch input: it first resolves back taps and soft-key focus, then maps taps on the arrow
	 * icons to the move keys, and any other tap in play fires.
	 */
	protected final void pointerPressed(int x, int y) {
		if (state == stateHelp) {
			state = statePlaying;
		}

    	// On the intro screen a tap inside the bottom-right back image acts as key -7 and stops
    	// further handling.
    	if(state == stateIntro){
            if (y > screenHeight - backImage.getHeight()
			&& y<screenHeight
            && x > screenWidth - backImage.getWidth()
            && x<screenWidth ) {
				keyPressed(-7);
                return;
            }

			if (introShown) {
			introShown = false;
			} 
			else {
            levelSelect.pointerPressed(x,y);
			level = levelSelect.selectedIndex + 1 ;
			}
		}

        // On game over or complete, any tap within the back image's width from the right edge
        // counts as back, at any height.
        if (state == stateGameOver || state == stateComplete) {
			if(x > screenWidth - backImage.getWidth()
			&& x < screenWidth ) {
                	keyPressed(-7);
                	return;
			}
        }

		// Taps in the top or bottom bar area, left of the back image's width, move soft-key focus
		// there; taps elsewhere clear focus.
		if(state == statePlaying) {
          if (y > 0 && y < softKeyBar.getTopHeight()) {
	    			if (x > 0
				&& x < screenWidth - backImage.getWidth()) {
            		softKeyBar.setFocus(true, false);
	    			}
          } 
		
		else if (y > screenHeight - softKeyBar.getBottomHeight()
			&& y<screenHeight) {
	   			if (x > 0
                		&& x < screenWidth - backImage.getWidth()) {
          			softKeyBar.setFocus(false, true);
	  		}
          } 
		else {
          	softKeyBar.setFocus(false,false);
          }

        if (!BattleLand.isNokiaAsha501()) {
	        if (y > screenHeight - backImage.getHeight()
	        && y<screenHeight
	        && x > screenWidth - backImage.getWidth()
	        && x<screenWidth ) {
	                keyPressed(-7);
	                return;
	        	}
		}


        //Key simulation for arrows
        //up
		if(y < screenHeight - (bottomBarHeight + controlIcons[0].getHeight())
		&& y > screenHeight - (bottomBarHeight + (controlIcons[0].getHeight() << 1))
		&& x < (screenWidth / 2 + controlIcons[0].getWidth() / 2)
		&& x > (screenWidth / 2 - controlIcons[0].getWidth()/2)) {
			// Example: 240x320 screen, 30-pixel bottom bar, 31x32 icons: up is y between 226 and
			// 258 and x between 105 and 135; down is y between 258 and 290 at the same x.
			keyPressed(CellMover.UP_MOVE);
		} 
		
		//down
		else if (y < screenHeight - bottomBarHeight
   			&& y > screenHeight - (bottomBarHeight + controlIcons[0].getHeight())
   			&& x < (screenWidth / 2 + controlIcons[0].getWidth() / 2)
   			&& x > (screenWidth / 2 - controlIcons[0].getWidth()/2)) {
			keyPressed(CellMover.DOWN_MOVE);
		} 
		
		//left
		else if (y < screenHeight - (bottomBarHeight + controlIcons[2].getHeight()/2)
   			&& y > screenHeight - (bottomBarHeight + controlIcons[2].getHeight()/2 + controlIcons[2].getHeight())
   			&& x < (screenWidth / 2 - controlIcons[2].getWidth()/2)
   			&& x > screenWidth / 2 - controlIcons[2].getWidth()/2 - controlIcons[2].getWidth()) {
			keyPressed(CellMover.LEFT_MOVE);
		} 

		//right
		else if (y < screenHeight - (bottomBarHeight + controlIcons[2].getHeight()/2)
   			&& y > screenHeight - (bottomBarHeight + controlIcons[2].getHeight() / 2 + controlIcons[2].getHeight())
   			&& x > (screenWidth / 2 + controlIcons[3].getWidth()/2)
   			&& x < screenWidth / 2 + controlIcons[2].getWidth()/2 + controlIcons[3].getWidth()) {
			keyPressed(CellMover.RIGHT_MOVE);
		} 
		
		else {
            // A tap that matches no arrow rectangle fires, so a tap anywhere on the play field
            // shoots.
            fireBullet();
          }
        }
        softKeyBar.pointerPressed(x, y);
		repaint();
	}


	/**
	 * Creates the Timer once and schedules a GameTimerTask for this canvas at once and every 100
	 * ms; later calls from paint() do nothing while timer is set.
	 */
	private void startTimer() {
		if (timer == null) {
        	timer = new Timer();
        	timer.schedule(new GameTimerTask(this), 0, 100);
       	}
	}

      
	/**
	 * Advances time-based effects once per call: explosion and power-up lifetimes and active
	 * power-up effects while playing, and the level-up screen's delay.
	 */
	public final void tick() {
		if (state == statePlaying) {
			// An explosion stays visible for 10 ticks after its last trigger.
			if (explosionActive) {
				explosionFrames++;
				if (explosionFrames == 10) {
					explosionFrames = 0;
					explosionActive = false;
				}
			}

			// An uncollected power-up is removed after 150 ticks.
			if (powerUpActive) {
				powerUpFrames++;
				if (powerUpFrames ==  150) {
					powerUpFrames = 0;
					powerUpActive = false;
					powerUp = null;
				}
			}

			// Effect 0 writes tile value 6 on every tick into columns 4 to 6 of row 8 and columns
			// 4 and 6 of row 9, a ring around column 5 of row 9; after 150 ticks the same cells
			// get value 4.
			if (powerUpType != -1) {
				switch (powerUpType) {
					case 0:
				    		map.setCell(4, 8, 6);
				    		map.setCell(5, 8, 6);
				    		map.setCell(6, 8, 6);
				    		map.setCell(4, 9, 6);
				    		map.setCell(6, 9, 6);
				    		break;
					case 1:
							break;
					case 2:
							break;
					case 3:
							// Effect 3 runs once: it empties the first four enemy slots, adding 80
							// points per slot (320 in all), and sets powerUpType back to -1 so the
							// next tick skips the effect block.
							for (int i = 0; i < 4; i++) {
							enemies[i] = null;
							score += 80;
							powerUpType = -1;
				    		}
				    		break;
				}
	
				powerUpEffectFrames++;
				// Effects end after 150 ticks; for type 1 the normal player image goes back, then
				// the type returns to -1 and the counter to 0.
				if (powerUpEffectFrames == 150)  {
						
						switch(powerUpType)  {

							case 0:
								map.setCell(4, 8, 4);
								map.setCell(5, 8, 4);
								map.setCell(6, 8, 4);
								map.setCell(4, 9, 4);
								map.setCell(6, 9, 4);
								break;
							case 1:
								player.setImage(playerImage, 8,1);
								break;
							case 2:
								break;
							case 3:
								break;
						}

						powerUpType = -1;
						powerUpEffectFrames = 0;
						}
			}
		}

		// The level-up banner shows for 10 ticks, then the help screen follows, and any key or tap
		// there resumes play.
		if (state == stateLevelUp) {
			levelUpFrames++;
			if (levelUpFrames==10) {
				levelUpFrames = 0;
				state = stateHelp;
			}
		}
	}

	/**
	 * Clears per-level play state: three lives, timers, the spawn and kill counters, every enemy
	 * and enemy bullet slot, and any power-up; the player, player bullet and mine stay.
	 */
	private void resetLevel()  {
			
	    lives = 3;
		// Score is zeroed only when leaving the game-over screen, so back from play or a level
		// change keeps it.
		if (state == stateGameOver) {
			score = 0;
		}
		seconds = 0;
		frames = 0;
		powerUp = null;
		spawnCounter = 1;
		levelKills = 0;
			
				for (int i = 0; i < 10; i++)    {
					enemies[i] = null;
					enemyBullets[i] = null;
				}
			
		}
	
	/**
	 * Reads the stored high score as text into highScoreText and returns it.
	 */
	private String  loadHighScore()  {
		highScoreText = Storage.read("highScore");
		return highScoreText;
		} 

	/**
	 * Runs the action queued in nextState once the transition screen ends: 1 shows the main menu,
	 * 3 saves the high score and shows game over, 4 shows level up and loads the next level.
	 */
	public final void handleTransition(int transState) {

		// When fulladSkipAction is 1 the transition belongs to the main menu canvas, so it is
		// forwarded to MainCanvas.adListener and nothing here changes.
		if(BattleLand.midlet.fulladSkipAction==1){
		MainCanvas.adListener.handleTransition(transState);
		return;
		}
	
			if (nextState == 1) {
				state = stateIntro;
				BattleLand.midlet.callMainCanvas();
			} 

			else if (nextState == 3) {
				// The score is written when nothing is stored yet or when it beats the stored
				// value, so the value read back is the best of both.
				String savedHighScore = loadHighScore();
				if(savedHighScore.length()>0){
					if(Integer.parseInt(savedHighScore)<score){
						Storage.write("highScore",""+score);
					}
				} else {
					Storage.write("highScore",""+score);
				}
				
				// Reading back from Storage keeps the shown high score equal to what was stored.
				highScore = Integer.parseInt(loadHighScore());
				state = stateGameOver;
			} 
		
		    else if (nextState == 4) {
		    	// The state is set before nextLevel(), which may replace it with the complete
		    	// screen and which resets level data while the state is not game over.
		    	state = stateLevelUp;
		    	nextLevel();
			}
			// Clearing nextState makes a repeated call only repaint, without running an action
			// twice.
			nextState = -1;
      	
      	repaint();

	}

	/**
	 * Public entry that only requests a repaint of this canvas.
	 */
	public final void requestRepaint() {
    		repaint();
	}

	/**
	 * Routes the BACK command to the same handling as key -7.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
	    	if (cmd == backCommand) {
	        	keyPressed(-7);
	   		}	
	}
}
