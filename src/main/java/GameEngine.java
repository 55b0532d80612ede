/*
 * Runs the game's two screens, a level-select map and the in-level play field, from static state:
 * update advances one frame, paint draws it, keyPressed and keyReleased turn keys into cursor,
 * unit and menu actions, and load, startLevel and onMenuAction set things up. Play coordinates use
 * 7680 world units per tile, shown at tileSize (32) pixels per tile, so 240 units make one pixel.
 * The camera is split into scrollX/scrollY (map origin on screen), viewX/viewY (cursor offset from
 * that origin) and pendingX/pendingY (scroll goal), and update keeps scroll plus view steady while
 * it recentres the cursor. load(2) must run before startLevel(1), which reads the map and objects
 * load builds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
   /**
    * Tile map of the selected level; built by load(2) and read by startLevel for the scroll
    * limits.
    */
   private static TileMap mapData;
   public static DistanceMap distanceMap;
   public static TerrainMap tileMap;
   public static Level objects;
   public static GameLevel scoreboard;
   /**
    * Finds the unit under the cursor, builds its choice list and updates units and projectiles;
    * update also walks its world.huts list each frame.
    */
   private static UnitController world;
   public static StageManager waves;
   public static Director director;
   /**
    * Both finders wrap the same terrain; this one is built with true and handed to Level, the one
    * below with false and handed to GameLevel.
    */
   public static CollisionManager pathFinder;
   private static CollisionManager idleFinder;
   public static Accumulator tally;
   public static PowerUpTable voices;
   /**
    * World position of the screen's top-left corner; update clamps it to 0..maxScrollX and
    * 0..maxScrollY.
    */
   public static int scrollX;
   public static int scrollY;
   /**
    * scrollX and scrollY rounded down to a whole pixel (a multiple of 240 units) in paint, so the
    * map buffer and the sprites shift by the same pixel count.
    */
   private static int snapX;
   private static int snapY;
   /**
    * Map size in units minus one screen; minScrollX/minScrollY below are half a screen in units,
    * which is also where the cursor rests.
    */
   public static int maxScrollX;
   public static int maxScrollY;
   public static int minScrollX;
   public static int minScrollY;
   /**
    * Scroll goal that scrollX/scrollY move toward; update moves it together with scroll when
    * recentring so the two stay matched.
    */
   private static int pendingX;
   private static int pendingY;
   /**
    * Cursor position relative to the scroll origin in world units; the cursor's world point is
    * scrollX + viewX.
    */
   public static int viewX;
   public static int viewY;
   /**
    * Cursor acceleration factor: each repeated direction key adds 1 up to maxSpeed, and
    * keyReleased puts it back to defaultSpeed.
    */
   private static int moveSpeed;
   private static int maxSpeed = 10;
   private static int defaultSpeed = 1;
   /**
    * Runs 0..shakeMax and grows while the cursor is near the top of the screen; paint passes it to
    * drawMapPanel.
    */
   private static int panelSlide = 0;
   /**
    * Set to 1920 (a quarter tile) by startLevel; after update the cursor is never closer than this
    * to a screen edge.
    */
   public static int edgeMargin;
   /**
    * Upper bound for both panelSlide and minimapSlide, counted in the same milliseconds as
    * HG.frameDelta.
    */
   public static int shakeMax = 500;
   /**
    * Base cursor step; a key event moves the cursor moveStep * moveSpeed * frameDelta / 100 units.
    */
   private static int moveStep = 768;
   public static int mapWidth;
   public static int mapHeight;
   /**
    * Counter cycling 0..4, advanced and handed to drawMinimapLayer once per play frame.
    */
   private static int frameIndex;
   private static int minimapSlide;
   /**
    * Toggled by key 20; minimapSlide falls to 0 while shown and rises to shakeMax while hidden.
    */
   public static boolean minimapShown = true;
   /**
    * Hovered unit in cursor mode, held unit while carrying; lastTarget keeps the last hovered unit
    * until hintTimer drains so its brackets can fade out.
    */
   public static Creature target;
   private static Creature lastTarget;
   /**
    * Runs 0..timerMax: rises while carrying and falls otherwise; paint divides it by 25 to get a
    * zoom of 0..10 that pulls the cursor onto the unit and widens its corners.
    */
   private static int cursorGrowTimer;
   /**
    * Runs 0..timerMax: rises while a unit is hovered; paint shows hint brackets once hintTimer /
    * 25 is above 4.
    */
   private static int hintTimer;
   private static int timerMax = 250;
   /**
    * Vertical shift for drawStatusIcons, first set from the hint size, then slid between -20 and
    * 40 while carrying.
    */
   private static int iconsOffset = 0;
   public static Creature2 markedSettler;
   /**
    * The two input modes: keyPressed clears cursorMode and sets carrying when a mode-5 unit is
    * picked up, and swaps back on the next fire press.
    */
   public static boolean cursorMode = true;
   public static boolean carrying = false;
   /**
    * While true, update only animates the menu and the tally, so the play simulation stands still.
    */
   public static boolean menuOpen = false;
   public static boolean tallying = false;
   public static boolean canUpgrade = false;
   /**
    * Text list of the in-level menu panel, built by startLevel and scrolled by keys 2 and 5 while
    * the menu is open; effect holds the floating message built from spawnQueue.
    */
   public static ScrollList panelText;
   public static ScrollList effect;
   /**
    * Milliseconds until the next key action; movement sets it to 1 so the next frame can repeat,
    * fire and the minimap toggle set 300.
    */
   private static int keyCooldown;
   /**
    * Level chosen on the level map (1..10, with 11 also checked in startLevel); 99 tells load(2)
    * to resume a save.
    */
   public static int selectedLevel;
   public static int money;
   public static int stageIndex;
   public static int subLevel;
   public static int waveCount;
   public static int lives;
   public static int maxLives;
   public static int maxUnitLevel;
   public static int score;
   /**
    * Milliseconds left; set from timeLimit at load and to effectDuration when a message appears,
    * floored at 0 with timeUp set.
    */
   public static int countdown;
   public static int timeLimit;
   public static int bonusLimit;
   public static int effectTimer;
   public static boolean timeUp;
   /**
    * Integer string ids waiting to be shown one at a time as floating messages.
    */
   public static Vector spawnQueue;
   public static int effectDuration = 2000;
   /**
    * Sized 11 and indexed by level number 1..10; index 0 is not touched in this class.
    */
   public static int[] bestScores;
   public static byte[] unlockFlags;
   public static int tileSize = 32;
   public static int elapsed;
   private static int scrollSpeed;
   /**
    * Sign (1 or -1) of the level-map scroll, with scrollSpeed as its size per frame.
    */
   private static int scrollDir;
   /**
    * Level highlighted on the level map, kept within 1..10 by keyPressed.
    */
   private static int cursorLevel;
   /**
    * True once the level-map scroll is within a screen of its target; level keys are ignored until
    * then.
    */
   private static boolean settled = false;
   public static int levelMapTarget;
   public static boolean cheatFlag = false;
   public static boolean battleMusic = false;

   /**
    * Advances one frame for the current screen: 0 eases the level map toward the highlighted
    * level, 1 runs play in the order timers, menu (which returns early), messages, cursor hover,
    * simulation, camera, then the loss and win checks.
    */
   public static void update() {
      switch (HG.getLevel()) {
         case 0:
            // Levels are spaced two screen widths apart and centred by half a screen: with
            // screenWidth 240 and cursorLevel 3 the target is 6 * 240 + 120 = 1560.
            levelMapTarget = (cursorLevel << 1) * Draw.screenWidth + Draw.screenWidth / 2;
            int step;
            if (levelMapTarget != TileRenderer.levelMapScroll) {
               // Speed ramps by 5 each frame but is capped at a quarter of the remaining distance
               // (at least 1), so the scroll eases in: 400 away from rest it moves 5, 10, 15, and
               // the cap shrinks as it nears.
               scrollSpeed += 5;
               step = Math.abs((levelMapTarget - TileRenderer.levelMapScroll) / 4);
               if (step == 0) {
                  step = 1;
               }

               if (scrollSpeed > step) {
                  scrollSpeed = step;
               }
            } else {
               scrollSpeed = 0;
               settled = true;
            }

            // Direction is chosen fresh each frame; at the target scrollSpeed is 0, so the next
            // line leaves the scroll where it is.
            if (levelMapTarget >= TileRenderer.levelMapScroll) {
               scrollDir = 1;
            } else {
               scrollDir = -1;
            }

            TileRenderer.levelMapScroll += scrollSpeed * scrollDir;
            // The cloud layer gets a value built from the signed speed so it drifts with the
            // scroll.
            TileRenderer.updateClouds(scrollSpeed * scrollDir * 10 + 280);
            HG.tickCount += HG.frameDelta;
            // Within one screen width of the target the panel for the highlighted level is built
            // once per arrival, and the frame ends there.
            if (Math.abs(levelMapTarget - TileRenderer.levelMapScroll) < Draw.screenWidth) {
               if (!settled) {
                  TileRenderer.buildPanel(cursorLevel);
               }

               settled = true;
               return;
            }
            break;
         case 1:
            // Counts the key cooldown down in milliseconds; the key handlers act only once it is 0
            // or below.
            if (keyCooldown >= 0) {
               keyCooldown -= HG.frameDelta;
            }

            // 15360 is two tiles of 7680: the panel slides while the cursor is within two tiles of
            // the top of the screen.
            if (viewY < 15360) {
               panelSlide += HG.frameDelta;
               if (panelSlide > shakeMax) {
                  panelSlide = shakeMax;
               }
            } else {
               panelSlide -= HG.frameDelta;
               if (panelSlide < 0) {
                  panelSlide = 0;
               }
            }

            if (minimapShown) {
               minimapSlide -= HG.frameDelta;
               if (minimapSlide < 0) {
                  minimapSlide = 0;
               }
            } else {
               minimapSlide += HG.frameDelta;
               if (minimapSlide > shakeMax) {
                  minimapSlide = shakeMax;
               }
            }

            TileRenderer.updateShake();
            // Menu slide states: -1 opening drives slideProgress down to 0 and then becomes 0
            // (shown); 1 closing drives it up to 1000 and then clears menuOpen.
            if (menuOpen) {
               if (MenuController.transitionState == -1) {
                  // The opening step is proportional to what is left, capped at half of it and at
                  // least 1, so it slows as it lands: 800 with frameDelta 40 gives 320, leaving
                  // 480; then 192, leaving 288.
                  step = MenuController.slideProgress * HG.frameDelta / 100;
                  if (step > MenuController.slideProgress / 2) {
                     step = MenuController.slideProgress / 2;
                  }

                  if (step < 1) {
                     step = 1;
                  }

                  MenuController.slideProgress -= step;
                  if (MenuController.slideProgress <= 0) {
                     MenuController.slideProgress = 0;
                     MenuController.transitionState = 0;
                  } else {
                     MenuController.bounceProgress -= HG.frameDelta;
                     if (MenuController.bounceProgress < 0) {
                        MenuController.bounceProgress = 0;
                     }
                  }
               }

               if (MenuController.transitionState == 0) {
                  MenuController.bounceProgress -= HG.frameDelta;
                  if (MenuController.bounceProgress < 0) {
                     MenuController.bounceProgress = 0;
                  }
               }

               if (MenuController.transitionState == 1) {
                  // Closing uses the same proportional step without a cap, so it speeds up as it
                  // goes; the floor of 1 gets it moving from 0, e.g. 100 with frameDelta 40
                  // becomes 140, then 196.
                  step = MenuController.slideProgress * HG.frameDelta / 100;
                  if (step < 1) {
                     step = 1;
                  }

                  MenuController.slideProgress += step;
                  if (MenuController.slideProgress >= 1000) {
                     MenuController.slideProgress = 1000;
                     menuOpen = false;
                  }

                  MenuController.bounceProgress += HG.frameDelta;
                  if (MenuController.bounceProgress > 1000) {
                     MenuController.bounceProgress = 1000;
                  }
               }

               // The tally only ticks while the menu is open and tallying is set.
               if (tallying) {
                  tally.tick();
               }
               // Leaving here skips every play update below, so units, waves and timers freeze
               // while the menu is up.
               break;
            }

            elapsed += HG.frameDelta;
            countdown -= HG.frameDelta;
            if (countdown < 0) {
               countdown = 0;
               timeUp = true;
            }

            // The next queued message starts only after effectTimer drains, so each shows for
            // effectDuration ms; starting one also resets countdown and clears timeUp.
            if (effectTimer > 0) {
               effectTimer -= HG.frameDelta;
            } else if (spawnQueue.size() > 0) {
               Integer queued = (Integer)spawnQueue.elementAt(0);
               effect = new ScrollList(Draw.screenWidth / 2, Draw.fontHeight(3));
               effect.resetCountdowns();
               effect.addText(Strings.getString(queued.intValue()), MenuController.styleTable[3]);
               effect.height = effect.contentHeight;
               timeUp = false;
               countdown = effectDuration;
               effectTimer = effectDuration;
               spawnQueue.removeElementAt(0);
            }

            if (cursorMode) {
               // Hover is tested at the cursor's world point, shifted 1920 units (a quarter tile)
               // down from the cursor position.
               int x1 = viewX + scrollX;
               int y1 = viewY + 1920 + scrollY;
               target = world.findUnitAt(x1, y1);
               if (target != null) {
                  lastTarget = target;
                  // The hovered unit's choice list is rebuilt on every frame it stays under the
                  // cursor.
                  world.buildChoices(waves, target);
               }

               // The grow timer shrinks unless a unit is both hovered and carried; the carrying
               // block below makes it grow.
               if (target == null || !carrying) {
                  cursorGrowTimer -= HG.frameDelta;
                  if (cursorGrowTimer < 0) {
                     cursorGrowTimer = 0;
                  }
               }

               // The hint fades out, and lastTarget is only dropped when hintTimer reaches 0, so
               // paint can shrink the brackets on the unit just left.
               if (target == null) {
                  hintTimer -= HG.frameDelta;
                  if (hintTimer < 0) {
                     hintTimer = 0;
                     lastTarget = null;
                  }
               } else {
                  hintTimer += HG.frameDelta;
                  if (hintTimer > timerMax) {
                     hintTimer = timerMax;
                  }
               }
            }

            if (carrying) {
               cursorGrowTimer += HG.frameDelta;
               if (cursorGrowTimer > timerMax) {
                  cursorGrowTimer = timerMax;
               }
            }

            scoreboard.update();

            // Each entry of world.world.huts is updated as a Projectile, before the units move.
            for (int index = 0; index < world.world.huts.size(); index++) {
               Projectile projectile = (Projectile)world.world.huts.elementAt(index);
               projectile.update();
            }

            world.updateUnits();
            world.updateProjectiles();
            waves.update();
            if (director != null) {
               director.update();
            }

            if (voices != null) {

               // Every voice timer is reduced by the frame time, with no floor here.
               for (int index = 0; index < voices.timers.length; index++) {
                  voices.timers[index] -= HG.frameDelta;
               }
            }

            // Four passes move scroll toward pendingX/pendingY in a single step; while the cursor
            // is on the near side of centre it moves instead and the goal drops by the same
            // amount, and any overshoot past the edge goes into the cursor. E.g. maxScrollX 50000,
            // scrollX 49000, pendingX 51000: scrollX becomes 51000, the excess 1000 moves viewX,
            // pendingX becomes 50000 and scrollX 50000.
            if (scrollX < pendingX) {
               step = pendingX - scrollX;
               if (step == 0) {
                  step = 1;
               }

               if (viewX < minScrollX) {
                  viewX += step;
                  pendingX -= step;
               } else {
                  scrollX += step;
               }

               if (scrollX > maxScrollX) {
                  viewX += scrollX - maxScrollX;
                  pendingX -= scrollX - maxScrollX;
                  scrollX = maxScrollX;
               }
            }

            if (scrollY < pendingY) {
               step = pendingY - scrollY;
               if (step == 0) {
                  step = 1;
               }

               if (viewY < minScrollY) {
                  viewY += step;
                  pendingY -= step;
               } else {
                  scrollY += step;
               }

               if (scrollY > maxScrollY) {
                  viewY += scrollY - maxScrollY;
                  pendingY -= scrollY - maxScrollY;
                  scrollY = maxScrollY;
               }
            }

            // Mirror of the passes above for moving left or up: the step is negative, and if
            // scroll passes 0 the negative remainder is moved into the cursor.
            if (scrollX > pendingX) {
               step = pendingX - scrollX;
               if (step == 0) {
                  step = -1;
               }

               if (viewX > minScrollX) {
                  viewX += step;
                  pendingX -= step;
               } else {
                  scrollX += step;
               }

               if (scrollX < 0) {
                  viewX += scrollX;
                  pendingX -= scrollX;
                  scrollX = 0;
               }
            }

            if (scrollY > pendingY) {
               step = pendingY - scrollY;
               if (step == 0) {
                  step = -1;
               }

               if (viewY > minScrollY) {
                  viewY += step;
                  pendingY -= step;
               } else {
                  scrollY += step;
               }

               if (scrollY < 0) {
                  viewY += scrollY;
                  pendingY -= scrollY;
                  scrollY = 0;
               }
            }

            // Recentring: while the cursor is right of centre and the map can still scroll, the
            // whole difference moves from viewX into scrollX and pendingX, keeping the world point
            // fixed. E.g. minScrollX 28800, viewX 30000, scrollX 10000 gives viewX 28800, scrollX
            // 11200, sum still 40000.
            if (viewX > minScrollX && scrollX < maxScrollX) {
               step = viewX - minScrollX;
               if (step == 0) {
                  step = 1;
               }

               viewX -= step;
               scrollX += step;
               pendingX += step;
            }

            if (viewY > minScrollY && scrollY < maxScrollY) {
               step = viewY - minScrollY;
               if (step == 0) {
                  step = 1;
               }

               viewY -= step;
               scrollY += step;
               pendingY += step;
            }

            // Same recentring for a cursor left of or above centre, as long as scroll is above 0.
            if (viewX < minScrollX && scrollX > 0) {
               step = minScrollX - viewX;
               if (step == 0) {
                  step = 1;
               }

               viewX += step;
               scrollX -= step;
               pendingX -= step;
            }

            if (viewY < minScrollY && scrollY > 0) {
               step = minScrollY - viewY;
               if (step == 0) {
                  step = 1;
               }

               viewY += step;
               scrollY -= step;
               pendingY -= step;
            }

            // 2 * minScrollX is the screen width in units, so these clamps keep the cursor
            // edgeMargin inside every screen edge.
            if (viewX < edgeMargin) {
               viewX = edgeMargin;
            }

            if (viewY < edgeMargin) {
               viewY = edgeMargin;
            }

            if (viewY > 2 * minScrollY - edgeMargin) {
               viewY = 2 * minScrollY - edgeMargin;
            }

            if (viewX > 2 * minScrollX - edgeMargin) {
               viewX = 2 * minScrollX - edgeMargin;
            }

            // Final clamp of the scroll; the goal is pinned with it so later frames do not chase a
            // position that cannot be reached.
            if (scrollX < 0) {
               scrollX = 0;
               pendingX = 0;
            }

            if (scrollY < 0) {
               scrollY = 0;
               pendingY = 0;
            }

            if (scrollX >= maxScrollX) {
               scrollX = maxScrollX;
               pendingX = maxScrollX;
            }

            if (scrollY >= maxScrollY) {
               scrollY = maxScrollY;
               pendingY = maxScrollY;
            }

            // Redraws the visible map from the map buffer into the back buffer at the new scroll
            // position.
            TileRenderer.scrollMap(TileRenderer.mapBufferGraphics, TileRenderer.mapBuffer, TileRenderer.backBufferGraphics, TileRenderer.backBuffer, scrollX, scrollY);
            // frameIndex advances here, so the layer index passed runs 0, 1, 2, 3, 4, 0, ...
            TileRenderer.drawMinimapLayer(frameIndex = (frameIndex + 1) % 5);
            // Loss is checked first; a stage only ends when the wave manager is done and no
            // settlers remain.
            if (lives <= 0) {
               MenuController.show(10);
               SoundManager.play(2);
               battleMusic = false;
            } else if (waves.waveDone && objects.settlers.size() == 0) {
               // The new score is the mean of the old score and the scoreboard's average: 1000 and
               // 1400 give 1200, which also resets the scoreboard.
               score = (score + scoreboard.average()) / 2;
               scoreboard.reset(score);
               // When advanceStage returns true, the stage-result menu opens, the director's
               // events for stageIndex are applied and progress, world and unlocks are saved with
               // savedWorld set to 1, marking a mid-level save for resume; otherwise menu 4 is
               // shown.
               if (waves.advanceStage(score)) {
                  SoundManager.play(2);
                  battleMusic = false;
                  MenuController.show(3);
                  if (director != null) {
                     director.applyEvents(stageIndex);
                  }

                  SaveData.saveProgress();
                  SaveData.saveWorld();
                  SaveData.savedWorld = 1;
                  SaveData.saveUnlocks();
               } else {
                  SoundManager.play(6);
                  MenuController.show(4);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Pushes the menu screen built with id 10.
    */
   public static void openMenu() {
      HG.pushScreen(new ScrollMenu(10));
   }

   /**
    * Type 0 runs once at start-up, 1 resets MoreGames and 2 builds the selected level; a level
    * build returns 12289 and every other path returns -1.
    */
   public static int load(int type) {
      switch (type) {
         case 0:
            // Turns on key repeat for the listed key masks and key codes used by the level map.
            Draw.setKeyRepeat(1, true);
            Draw.setKeyRepeat(4, true);
            Draw.setKeyRepeat(32, true);
            Draw.setKeyCodeRepeat(101, true);
            Draw.setKeyCodeRepeat(104, true);
            Draw.setKeyCodeRepeat(102, true);
            Draw.setKeyCodeRepeat(103, true);
            Draw.setKeyCodeRepeat(97, true);
            Draw.setKeyCodeRepeat(118, true);
            SoundManager.markLoop(0);
            SoundManager.markLoop(1);
            bestScores = new int[11];
            unlockFlags = new byte[11];
            // If best scores fail to load they are cleared; if unlocks fail to load the save
            // marker is reset and only level 1 is left unlocked.
            if (!SaveData.loadBestScores()) {
               SaveData.clearBestScores();
            }

            if (!SaveData.loadUnlocks()) {
               SaveData.savedWorld = 0;

               for (int level = 1; level <= 10; level++) {
                  unlockFlags[level] = 0;
               }

               unlockFlags[1] = 1;
            }

            TileRenderer.initSpawns();
            MenuController.init();
            // Both map buffers are two tiles wider and taller than the screen; paint shifts the
            // map buffer by the sub-tile offset inside that margin.
            TileRenderer.mapBuffer = Image.createImage(Draw.screenWidth + (tileSize << 1), Draw.screenHeight + (tileSize << 1));
            TileRenderer.backBuffer = Image.createImage(Draw.screenWidth + (tileSize << 1), Draw.screenHeight + (tileSize << 1));
            TileRenderer.mapBufferGraphics = TileRenderer.mapBuffer.getGraphics();
            TileRenderer.backBufferGraphics = TileRenderer.backBuffer.getGraphics();
            break;
         case 1:
            MoreGames.reset();
            break;
         case 2:
            boolean resumeSaved = false;
            // The value 99, set by menu action 4, marks a resume instead of a fresh start.
            if (selectedLevel == 99) {
               resumeSaved = true;
            }

            Draw.setKeyRepeat(2, true);
            Draw.setKeyRepeat(4, true);
            Draw.setKeyRepeat(8, true);
            Draw.setKeyRepeat(16, true);
            Draw.setKeyRepeat(32, true);
            Draw.setKeyRepeat(128, true);
            Draw.setKeyRepeat(64, true);
            SoundManager.markLoop(0);
            SoundManager.markLoop(1);
            SoundManager.markLoop(3);
            SoundManager.markLoop(4);
            SoundManager.markLoop(5);
            SoundManager.markLoop(2);
            SoundManager.markLoop(7);
            SoundManager.markLoop(8);
            SoundManager.markLoop(9);
            SoundManager.markLoop(10);
            // savedWorld 1 means a mid-level save, so progress is loaded here (again after the
            // objects are built); 2 or more means a level was started without a mid-level save,
            // and its number savedWorld - 1 is restarted fresh, e.g. 4 gives level 3.
            if (resumeSaved) {
               if (SaveData.savedWorld == 1) {
                  SaveData.loadProgress();
               }

               if (SaveData.savedWorld >= 2) {
                  selectedLevel = SaveData.savedWorld - 2 + 1;
                  resumeSaved = false;
               }
            }

            // A fresh start resets score to 1000 and the stage, and records the level as
            // savedWorld = level + 1 (level 3 gives 4), saved at once so a later resume restarts
            // this level.
            if (!resumeSaved) {
               score = 1000;
               subLevel = 0;
               stageIndex = 0;
               SaveData.savedWorld = 2 + selectedLevel - 1;
               SaveData.saveUnlocks();
            }

            // Construction order matters: each object takes the ones built before it, ending with
            // the wave manager configured for selectedLevel together with the director.
            mapData = new TileMap(selectedLevel);
            tileMap = new TerrainMap(mapData);
            pathFinder = new CollisionManager(tileMap, true);
            idleFinder = new CollisionManager(tileMap, false);
            objects = new Level(mapData, pathFinder, resumeSaved);
            scoreboard = new GameLevel(mapData, objects, idleFinder, score);
            distanceMap = new DistanceMap(mapData, scoreboard);
            world = new UnitController(distanceMap, tileMap, objects);
            director = new Director(objects);
            LevelWaveConfigurer.configureLevel(waves = new StageManager(scoreboard), director, selectedLevel);
            waveCount = waves.entryCount;
            if (director != null) {
               director.applyEvents(stageIndex);
            }

            // Row selectedLevel - 1 of the difficulty table holds, by column, starting money,
            // lives (also the maximum), health scale, highest unit level, time limit and bonus
            // limit.
            money = Tables.difficultyTable[selectedLevel - 1][0];
            lives = Tables.difficultyTable[selectedLevel - 1][1];
            maxLives = Tables.difficultyTable[selectedLevel - 1][1];
            scoreboard.healthScale = Tables.difficultyTable[selectedLevel - 1][4];
            maxUnitLevel = Tables.difficultyTable[selectedLevel - 1][5];
            timeLimit = Tables.difficultyTable[selectedLevel - 1][6];
            bonusLimit = Tables.difficultyTable[selectedLevel - 1][7];
            countdown = timeLimit;
            effectTimer = 0;
            spawnQueue = new Vector();
            markedSettler = null;
            // Map size kept at twice the terrain grid size.
            mapHeight = tileMap.height << 1;
            mapWidth = tileMap.width << 1;
            voices = new PowerUpTable();
            // A resume reloads progress and world state after the new objects exist, so the saved
            // values land in them.
            if (resumeSaved) {
               SaveData.loadProgress();
               SaveData.loadWorld();
            }

            TileRenderer.buildMinimap();
            // The level map starts from scroll 0 the next time it is shown.
            TileRenderer.levelMapScroll = 0;
            return 12289;
         default:
            break;
      }

      return -1;
   }

   /**
    * Only stage 1 acts: it lays out the menu panel, sets the camera limits and centres it, resets
    * input and timers, draws the map, gives level 1 its first unit in hand, then starts the music
    * and menu 2; load(2) must have run first.
    */
   public static void startLevel(int stage) {
      switch (stage) {
         case 1:
            MenuController.panelWidth = Draw.screenWidth - 32;
            MenuController.panelX = 16;
            MenuController.maxHeight = Draw.screenHeight * 3 / 4;
            MenuController.minHeight = Draw.fontHeight(1);
            MenuController.extraHeight = 0;
            panelText = new ScrollList(MenuController.panelWidth - 8, MenuController.minHeight);
            panelText.resetCountdowns();
            // Icon inset is derived from the panel width and the width of sprite 2.
            panelText.iconInset = MenuController.panelWidth - 24 + Draw.spriteWidth(2) * 3 / 2 - 3;
            // The menu starts in the opening state from slideProgress 0, which update drives to
            // the shown state.
            MenuController.slideProgress = 0;
            MenuController.transitionState = -1;
            tileSize = 32;
            edgeMargin = 1920;
            // Half a screen in units is pixels * 7680 / tileSize: a 240-pixel-wide screen gives
            // 120 * 240 = 28800, and maxScrollX is then the map width * 7680 - 57600.
            minScrollX = Draw.screenWidth / 2 * 7680 / tileSize;
            minScrollY = Draw.screenHeight / 2 * 7680 / tileSize;
            maxScrollX = mapData.width * 7680 - 2 * minScrollX;
            maxScrollY = mapData.height * 7680 - 2 * minScrollY;
            viewX = minScrollX;
            viewY = minScrollY;
            // The camera starts at the map centre; level 11's first stage starts 19200 units (2.5
            // tiles) higher and 3840 (half a tile) further left, and update clamps it if that is
            // past an edge.
            scrollX = maxScrollX / 2;
            scrollY = maxScrollY / 2;
            if (selectedLevel == 11 && stageIndex == 0) {
               scrollY -= 19200;
               scrollX -= 3840;
            }

            // The goal equals the start, so the camera does not move on the first frame.
            pendingX = scrollX;
            pendingY = scrollY;
            cursorMode = true;
            carrying = false;
            menuOpen = false;
            target = null;
            canUpgrade = false;
            elapsed = 0;
            hintTimer = 0;
            cursorGrowTimer = 0;
            battleMusic = false;
            TileRenderer.drawMapAt(TileRenderer.mapBufferGraphics, TileRenderer.mapBuffer, scrollX, scrollY);
            // On level 1's first stage the first unit in mode 5 (the mode keyPressed lets the
            // player carry) is picked up at once; setting index to the size ends the loop so unit
            // still holds the match.
            if (1 == selectedLevel && stageIndex == 0) {
               Creature unit = null;

               for (int index = 0; index < objects.units.size(); index++) {
                  unit = (Creature)objects.units.elementAt(index);
                  if (unit.mode == 5) {
                     target = unit;
                     index = objects.units.size();
                  }
               }

               if (target != null) {
                  cursorMode = false;
                  carrying = true;
                  world.buildChoices(waves, unit);
               }
            }

            // Every sound stops before track 2 plays, and battleMusic is cleared.
            SoundManager.stopAll();
            SoundManager.play(2);
            battleMusic = false;
            MenuController.show(2);
            break;
         default:
            break;
      }
   }

   /**
    * Handles the codes returned by menu items; codes with no case do nothing.
    */
   public static void onMenuAction(int action) {
      switch (action) {
         case 2:
            HG.beginFade();
            break;
         case 3:
            // Code 3 returns to the level map on level 1 with a starting scroll speed of 20.
            cursorLevel = 1;
            scrollDir = 1;
            scrollSpeed = 20;
            TileRenderer.buildPanel(cursorLevel);
            HG.resetLevel(0);
            break;
         case 4:
            selectedLevel = 99;
            HG.beginFade();
            break;
         case 5:
            MenuController.show(4);
            HG.popScreen();
            break;
         case 6:
            // Code 6 marks the waves done and gives every settler other than type 7 burn damage
            // 10000 for 5000, so the win check in update can pass once they are gone.
            waves.waveDone = true;

            for (int index = 0; index < objects.settlers.size(); index++) {
               Creature2 settler;
               if ((settler = (Creature2)objects.settlers.elementAt(index)).type != 7) {
                  settler.burnDamage = 10000;
                  settler.burnTime = 5000;
               }
            }

            HG.popScreen();
            break;
         case 7:
            // Code 7 adds 1000 money, 8 unlocks levels 1..10 and 9 sets cheatFlag; each then
            // closes the menu.
            money += 1000;
            HG.popScreen();
            break;
         case 8:
            for (int level = 1; level <= 10; level++) {
               unlockFlags[level] = 1;
            }

            HG.popScreen();
            break;
         case 9:
            cheatFlag = true;
            HG.popScreen();
            break;
         case 10:
            // Code 10 zeros the best scores of levels 1..10 and saves them.
            for (int level = 0; level < 10; level++) {
               bestScores[level + 1] = 0;
            }

            SaveData.clearBestScores();
            SaveData.saveBestScores();
            HG.handleMenu();
            break;
         case 11:
         case 12:
            HG.popScreen();
            HG.openScreen(7);
            break;
         case 17:
            // Code 17 sets setting 0 to 0 and, if settings 4 and 5 are both 0, raises 4 to 50
            // before restarting music track 0; code 18 zeros settings 4 and 5.
            HG.setSetting(0, 0);
            if (HG.getSetting(4) == 0 && HG.getSetting(5) == 0) {
               HG.setSetting(4, 50);
            }

            SoundManager.stopAll();
            SoundManager.start(0);
            HG.currentScreen().openFrame();
            break;
         case 18:
            HG.setSetting(4, 0);
            HG.setSetting(5, 0);
            HG.currentScreen().openFrame();
            break;
         default:
            break;
      }
   }

   /**
    * Maps a key to an action on the current screen and returns false on every path.
    */
   public static boolean keyPressed(int key) {
      switch (HG.getLevel()) {
         case 0:
            switch (key) {
               case 2:
                  TileRenderer.panel.scrollBy(-Draw.fontHeight(1) / 2);
                  break;
               case 3:
                  // The highlight only moves after the scroll has settled and stays within 1..10;
                  // clearing settled blocks further moves until update arrives again.
                  if (settled && cursorLevel > 1) {
                     cursorLevel--;
                     settled = false;
                  }
                  break;
               case 4:
                  if (settled && cursorLevel < 10) {
                     cursorLevel++;
                     settled = false;
                  }
                  break;
               case 5:
                  TileRenderer.panel.scrollBy(Draw.fontHeight(1) / 2);
                  break;
               case 6:
               case 7:
                  if (settled) {
                     // An unlocked level is selected and entered at once when there is no save
                     // marker, otherwise menu 15 is pushed; a locked one pushes menu 16.
                     if (unlockFlags[cursorLevel] > 0) {
                        selectedLevel = cursorLevel;
                        settled = false;
                        if (SaveData.savedWorld == 0) {
                           HG.beginFade();
                        } else {
                           HG.pushScreen(new ScrollMenu(15));
                        }
                     } else {
                        settled = false;
                        HG.pushScreen(new ScrollMenu(16));
                     }
                  }
                  break;
               case 8:
                  HG.clearScreens();
                  HG.openScreen(7);
                  break;
               default:
                  break;
            }
            break;
         case 1:
            switch (key) {
               case 2:
                  // Direction keys scroll the open menu (up and down only), move the cursor with
                  // acceleration, or nudge a carried unit; with frameDelta 50 the cursor moves 384
                  // units (1.6 px) at speed 1 and 3840 (16 px) at speed 10.
                  if (keyCooldown <= 0) {
                     if (menuOpen) {
                        panelText.scrollBy(-Draw.fontHeight(1) / 2);
                     } else if (cursorMode) {
                        viewY -= moveStep * moveSpeed * HG.frameDelta / 100;
                        moveSpeed++;
                        // Adding then taking back one keeps moveSpeed at maxSpeed once reached.
                        if (moveSpeed > maxSpeed) {
                           moveSpeed--;
                        }
                     } else if (carrying && (target.type < 10 || target.type >= 20)) {
                        target.setVelocity(0, -1);
                        if (target.type >= 10) {
                           world.moveLinked(target, 0, -1);
                        }
                     }

                     // A cooldown of 1 ms lets the key act again on the next frame.
                     keyCooldown = 1;
                  }
                  break;
               case 3:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           viewX -= moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && (target.type < 20 || target.type >= 30)) {
                           target.setVelocity(-1, 0);
                           if (target.type >= 10) {
                              world.moveLinked(target, -1, 0);
                           }
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 4:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           viewX += moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && (target.type < 20 || target.type >= 30)) {
                           target.setVelocity(1, 0);
                           if (target.type >= 10) {
                              world.moveLinked(target, 1, 0);
                           }
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 5:
                  if (keyCooldown <= 0) {
                     if (menuOpen) {
                        panelText.scrollBy(Draw.fontHeight(1) / 2);
                     } else if (cursorMode) {
                        viewY += moveStep * moveSpeed * HG.frameDelta / 100;
                        moveSpeed++;
                        if (moveSpeed > maxSpeed) {
                           moveSpeed--;
                        }
                     } else if (carrying && (target.type < 10 || target.type >= 20)) {
                        target.setVelocity(0, 1);
                        if (target.type >= 10) {
                           world.moveLinked(target, 0, 1);
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 6:
                  if (keyCooldown <= 0) {
                     // Fire sets a 300 ms cooldown. In the menu one press does one thing: finish
                     // opening, finish closing, or confirm once shown.
                     keyCooldown = 300;
                     if (menuOpen) {
                        if (MenuController.transitionState == -1) {
                           MenuController.transitionState = 0;
                           MenuController.slideProgress = 0;
                        } else if (MenuController.transitionState == 1) {
                           MenuController.slideProgress = 1000;
                        } else if (MenuController.transitionState == 0) {
                           MenuController.confirm();
                        }
                     } else if (cursorMode) {
                        if (target != null) {
                           // The hovered unit's mode decides: 2..4 open menu 1, 5 picks it up,
                           // checks for an upgrade and plays its voice; the break leaves the key
                           // switch, so findNearest runs only when nothing is hovered.
                           switch (target.mode) {
                              case 2:
                              case 3:
                              case 4:
                                 MenuController.show(1);
                                 break;
                              case 5:
                                 carrying = true;
                                 cursorMode = false;
                                 canUpgrade = target.canUpgradeTo(maxUnitLevel);
                                 PowerUpTable.playUnitVoice(target.type);
                                 break;
                              default:
                                 break;
                           }
                           break;
                        }

                        // With nothing hovered, the scoreboard looks near the cursor's world
                        // point, without the quarter-tile offset used for hovering.
                        scoreboard.findNearest(scrollX + viewX, scrollY + viewY);
                     } else if (carrying) {
                        carrying = false;
                        cursorMode = true;
                     }
                  }
                  break;
               case 7:
                  // Unlike key 6 these are separate ifs, so a press while opening completes the
                  // slide and confirms in the same call.
                  if (menuOpen) {
                     if (MenuController.transitionState == -1) {
                        MenuController.transitionState = 0;
                        MenuController.slideProgress = 0;
                     }

                     if (MenuController.transitionState == 1) {
                        MenuController.slideProgress = 1000;
                     }

                     if (MenuController.transitionState == 0) {
                        MenuController.confirm();
                     }
                  } else {
                     // Outside the menu, key 7 opens the upgrade menu for a carried unit that can
                     // be upgraded, or else speeds up the waves while seconds remain.
                     if (carrying && canUpgrade) {
                        MenuController.show(5);
                        break;
                     }

                     if (cursorMode && waves.getSecondsLeft() > 0) {
                        waves.setSpeedUp();
                     }
                  }
                  break;
               case 8:
                  // Key 8 follows the same pattern as key 7 but cancels; outside the menu it opens
                  // screen 8.
                  if (menuOpen) {
                     if (MenuController.transitionState == -1) {
                        MenuController.transitionState = 0;
                        MenuController.slideProgress = 0;
                     }

                     if (MenuController.transitionState == 1) {
                        MenuController.slideProgress = 1000;
                     }

                     if (MenuController.transitionState == 0) {
                        MenuController.cancel();
                     }
                  } else {
                     HG.openScreen(8);
                  }
                  break;
               case 10:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           // Diagonal keys move the cursor on both axes; a carried unit moves
                           // diagonally only when its type is below 10.
                           viewX -= moveStep * moveSpeed * HG.frameDelta / 100;
                           viewY -= moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && target.type < 10) {
                           target.setVelocity(-1, -1);
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 12:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           viewX += moveStep * moveSpeed * HG.frameDelta / 100;
                           viewY -= moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && target.type < 10) {
                           target.setVelocity(1, -1);
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 16:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           viewX -= moveStep * moveSpeed * HG.frameDelta / 100;
                           viewY += moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && target.type < 10) {
                           target.setVelocity(-1, 1);
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 18:
                  if (keyCooldown <= 0) {
                     if (!menuOpen) {
                        if (cursorMode) {
                           viewX += moveStep * moveSpeed * HG.frameDelta / 100;
                           viewY += moveStep * moveSpeed * HG.frameDelta / 100;
                           moveSpeed++;
                           if (moveSpeed > maxSpeed) {
                              moveSpeed--;
                           }
                        } else if (carrying && target.type < 10) {
                           target.setVelocity(1, 1);
                        }
                     }

                     keyCooldown = 1;
                  }
                  break;
               case 20:
                  // Toggles the minimap with a 300 ms cooldown.
                  if (keyCooldown <= 0) {
                     keyCooldown = 300;
                     minimapShown = !minimapShown;
                  }
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      return false;
   }

   /**
    * Any key release on the play screen drops the cursor back to its base speed; returns false.
    */
   public static boolean keyReleased() {
      switch (HG.getLevel()) {
         case 1:
            moveSpeed = defaultSpeed;
            break;
         default:
            break;
      }
      return false;
   }

   /**
    * Compares the entered code with a fixed constant; a match opens screen 9 and unpauses. Returns
    * false either way.
    */
   public static boolean checkCheatCode(long code) {
      if (code == 1145595430L) {
         HG.openScreen(9);
         HG.setPaused(false);
      }

      return false;
   }

   /**
    * Draws the current screen: the level map with its badge and bar, or the play field in layers
    * (map, near items, terrain overlay, far items, cursor, panels, message, menu).
    */
   public static void paint(Graphics g) {
      switch (HG.getLevel()) {
         case 0:
            TileRenderer.drawParallax(g, TileRenderer.levelMapScroll);
            TileRenderer.drawCornerBadge(g, 2);
            TileRenderer.drawBottomBar(g, 1);
            return;
         case 1:
            int frame = 0;
            // 7680 / tileSize is 240 units per pixel: scrollX 100500 snaps to 100320. The offset
            // from the buffer's cached tile origin, in pixels, says how far to shift the map
            // buffer.
            snapX = scrollX - scrollX % (7680 / tileSize);
            snapY = scrollY - scrollY % (7680 / tileSize);
            int offsetX = snapX - TileRenderer.cachedTileX * 7680;
            int offsetY = snapY - TileRenderer.cachedTileY * 7680;
            int pixelX = offsetX / (7680 / tileSize);
            int pixelY = offsetY / (7680 / tileSize);
            g.drawImage(TileRenderer.mapBuffer, -pixelX, -pixelY, 20);
            // Items with sortKey below 768000 are drawn before the overlay and the loop stops at
            // the first one at or above it; this split assumes items are ordered by sortKey. If
            // none reaches it, firstFar stays at the size.
            int firstFar = objects.items.size();

            for (int index = 0; index < objects.items.size(); index++) {
               Entity entity;
               if (Level.sortKey(entity = (Entity)objects.items.elementAt(index)) < 768000) {
                  int screenX = (entity.posX + entity.offsetX - snapX) * tileSize / 7680;
                  int screenY = (entity.posY + entity.offsetY - snapY) * tileSize / 7680;
                  // Items more than 32 pixels outside the screen are skipped.
                  if (screenX > -32 && screenX < Draw.screenWidth + 32 && screenY > -32 && screenY < Draw.screenHeight + 32) {
                     Object item;
                     if ((item = objects.items.elementAt(index)) instanceof MapSprite) {
                        MapSprite sprite = (MapSprite)item;
                        sprite.draw(g, snapX, snapY);
                     }

                     if (item instanceof Creature2) {
                        Creature2 settler = (Creature2)item;
                        settler.draw(g, snapX, snapY);
                        // Settlers of type above 2 that are alive and under 95% health get a bar
                        // 1..20 pixels wide: health 50 of 100 gives 3800 / 400 = 9, plus 1 = 10.
                        if (settler.type > 2 && settler.health < settler.maxHealth * 95 / 100 && settler.health > 0 && settler.alive) {
                           g.setColor(63, 0, 0);
                           g.fillRect(screenX - 12, screenY - 4 - Draw.spriteHeight(settler.spriteBase), 24, 8);
                           int barWidth = (19 * settler.health << 2) / (settler.maxHealth << 2) + 1;
                           g.setColor(255, 0, 0);
                           g.fillRect(screenX - 10, screenY - 2 - Draw.spriteHeight(settler.spriteBase), barWidth, 4);
                        }
                     }
                  }
               } else {
                  firstFar = index;
                  index = objects.items.size();
               }
            }

            int markerOpen = 0;

            // Each overlay cell of 64 or more is drawn with the sprite its code selects (64 → 53,
            // 68/72 → 49, 76 → 54, 80/84 → 51), centred in the cell.
            for (int row = 0; row < tileMap.getHeight(); row++) {
               for (int col = 0; col < tileMap.getWidth(); col++) {
                  byte tile;
                  if ((tile = tileMap.overlayAt(col, row)) >= 64) {
                     int sprite = -1;
                     if (tile >= 16 && tile < 32) {
                        sprite = 40;
                        frame = TerrainMap.codes[tile - 16];
                     }

                     if (tile >= 33 && tile < 36) {
                        sprite = 41;
                        frame = tile - 33 + 3;
                     }

                     if (tile >= 37 && tile < 40) {
                        sprite = 41;
                        frame = tile - 37;
                     }

                     if (tile == 68 || tile == 72) {
                        sprite = 49;
                        frame = 0;
                     }

                     if (tile == 80 || tile == 84) {
                        sprite = 51;
                        frame = 0;
                     }

                     if (tile == 64) {
                        sprite = 53;
                        frame = 0;
                     }

                     if (tile == 76) {
                        sprite = 54;
                        frame = 0;
                     }

                     Draw.drawSprite(g, col * tileSize - snapX * tileSize / 7680 + tileSize / 2, row * tileSize - snapY * tileSize / 7680 + tileSize / 2, sprite, frame, 3);
                     // A run of cells 64 or 68 along a row gets start sprite 55 at its first cell
                     // and end sprite 56 on the cell before the first cell that is neither;
                     // markerOpen tracks the open run.
                     if ((tile == 64 || tile == 68) && markerOpen == 0) {
                        Draw.drawSprite(g, col * tileSize - snapX * tileSize / 7680 - 8, row * tileSize - snapY * tileSize / 7680 + 24, 55, 0, 20);
                        markerOpen = 1;
                     }
                  }

                  if (markerOpen != 0 && tile != 64 && tile != 68) {
                     Draw.drawSprite(g, (col - 1) * tileSize - snapX * tileSize / 7680 + 16, row * tileSize - snapY * tileSize / 7680 + 24, 56, 0, 20);
                     markerOpen = 0;
                  }
               }
            }

            // Remaining items are drawn above the overlay by type; creatures get the raw scroll
            // instead of the snapped one.
            for (int index = firstFar; index < objects.items.size(); index++) {
               Object item;
               if ((item = objects.items.elementAt(index)) instanceof MapSprite) {
                  MapSprite sprite = (MapSprite)item;
                  sprite.draw(g, snapX, snapY);
               }

               if (item instanceof Creature) {
                  Creature creature = (Creature)item;
                  creature.paint(g, scrollX, scrollY);
               }

               if (item instanceof IconSprite) {
                  IconSprite icon = (IconSprite)item;
                  icon.draw(g, snapX, snapY);
               }

               if (item instanceof Pickup) {
                  Pickup pickup = (Pickup)item;
                  pickup.draw(g, snapX, snapY);
               }

               if (item instanceof Projectile) {
                  Projectile projectile = (Projectile)item;
                  projectile.paint(g, snapX, snapY);
               }

               if (item instanceof ParticleSystem) {
                  ParticleSystem system = (ParticleSystem)item;
                  system.render(g, snapX, snapY);
               }
            }

            // The cursor is drawn in both input modes.
            if (cursorMode || carrying) {
               g.setColor(0, 0, 0);
               int pointerX = viewX;
               int pointerY = viewY;
               int zoom;
               if (target != null) {
                  int lift = target.getYOffset();
                  // The cursor is a weighted mean of its own position and the unit's: zoom 10 puts
                  // it 10/11 of the way to a target, while lastTarget gets half that weight.
                  zoom = cursorGrowTimer / 25;
                  pointerX = (viewX + (target.posX - scrollX) * zoom) / (zoom + 1);
                  pointerY = (viewY + (target.posY - lift - scrollY) * zoom) / (zoom + 1);
               } else if (lastTarget != null) {
                  int lift = lastTarget.getYOffset();
                  zoom = cursorGrowTimer / 25;
                  pointerX = (viewX + (lastTarget.posX - scrollX) * (zoom / 2)) / (zoom / 2 + 1);
                  pointerY = (viewY + (lastTarget.posY - lift - scrollY) * (zoom / 2)) / (zoom / 2 + 1);
               } else {
                  zoom = 0;
               }

               if (cursorMode || carrying) {
                  // Four corner sprites (139, frames 0..3) sit (zoom + 2) * 2 pixels before the
                  // point and 8 + 4 * zoom apart: at zoom 0 the corners are 4 pixels each side, at
                  // zoom 10 they are 24.
                  Draw.drawSprite(g, pointerX * tileSize / 7680 - (zoom + 2 << 2) / 2, pointerY * tileSize / 7680 - (zoom + 2 << 2) / 2, 139, 0, 3);
                  Draw.drawSprite(g, pointerX * tileSize / 7680 - (zoom + 2 << 2) / 2 + (4 + (zoom << 1) << 2) / 2, pointerY * tileSize / 7680 - (zoom + 2 << 2) / 2, 139, 1, 3);
                  Draw.drawSprite(g, pointerX * tileSize / 7680 - (zoom + 2 << 2) / 2, pointerY * tileSize / 7680 - (zoom + 2 << 2) / 2 + (4 + (zoom << 1) << 2) / 2, 139, 2, 3);
                  Draw.drawSprite(g, pointerX * tileSize / 7680 - (zoom + 2 << 2) / 2 + (4 + (zoom << 1) << 2) / 2, pointerY * tileSize / 7680 - (zoom + 2 << 2) / 2 + (4 + (zoom << 1) << 2) / 2, 139, 3, 3);
               }

               // Hint brackets (sprite 140) show only when not carrying and once size passes 4;
               // size 10 puts the corners 14 pixels each side, and iconsOffset becomes 4 * size.
               if ((target != null || lastTarget != null) && !carrying) {
                  int size;
                  if ((size = hintTimer / 25) > 4) {
                     int lift;
                     if (target != null) {
                        lift = target.getYOffset();
                        pointerX = target.posX - scrollX;
                        pointerY = target.posY - lift - scrollY;
                     } else if (lastTarget != null) {
                        lift = lastTarget.getYOffset();
                        pointerX = lastTarget.posX - scrollX;
                        pointerY = lastTarget.posY - lift - scrollY;
                     }

                     iconsOffset = (size << 3) / 2;
                     Draw.drawSprite(g, pointerX * tileSize / 7680 - (size - 3 << 2) / 2, pointerY * tileSize / 7680 - (size - 3 << 2) / 2, 140, 0, 3);
                     Draw.drawSprite(g, pointerX * tileSize / 7680 - (size - 3 << 2) / 2 + (-6 + (size << 1) << 2) / 2, pointerY * tileSize / 7680 - (size - 3 << 2) / 2, 140, 1, 3);
                     Draw.drawSprite(g, pointerX * tileSize / 7680 - (size - 3 << 2) / 2, pointerY * tileSize / 7680 - (size - 3 << 2) / 2 + (-6 + (size << 1) << 2) / 2, 140, 3, 3);
                     Draw.drawSprite(g, pointerX * tileSize / 7680 - (size - 3 << 2) / 2 + (-6 + (size << 1) << 2) / 2, pointerY * tileSize / 7680 - (size - 3 << 2) / 2 + (-6 + (size << 1) << 2) / 2, 140, 2, 3);
                  } else {
                     iconsOffset = 0;
                  }
               }

               if (carrying) {
                  // While carrying, a cursor within one tile of the bottom slides the icons toward
                  // -20 by 8 per frame; otherwise they move toward 40 by 20 per frame.
                  if (viewY > (minScrollY << 1) - 7680) {
                     iconsOffset -= 8;
                     if (iconsOffset < -20) {
                        iconsOffset = -20;
                     }
                  } else {
                     iconsOffset += 20;
                     if (iconsOffset >= 40) {
                        iconsOffset = 40;
                     }
                  }
               }

               if (target != null || lastTarget != null) {
                  TileRenderer.drawStatusIcons(g, iconsOffset, world);
               }
            }

            // Draws the map panel and minimap using their slide amounts from update.
            TileRenderer.drawMapPanel(g, panelSlide, minimapSlide);
            // effectTimer runs from effectDuration (2000) down to 0; spread ramps from 500 to 0
            // over the first quarter and from 0 to 500 over the last, and is 0 in between: timer
            // 1800 gives 300. The sine and cosine values are divided by 65536, with angles taken
            // modulo 720.
            if (effectTimer > 0 && effect != null) {
               int spread = 0;
               int cos = Random.cos(effectTimer / 2 % 720);
               int sin = -Random.sin(effectTimer / 2 % 720);
               int pulse = Random.cos((effectTimer << 1) % 720);
               if (effectTimer < effectDuration / 4) {
                  spread = effectDuration / 4 - effectTimer;
               }

               if (effectTimer > effectDuration * 3 / 4) {
                  spread = effectTimer - effectDuration * 3 / 4;
               }

               int dx = cos * spread / 65536;
               int dy = sin * spread / 65536;
               // A spread of 500 maps to at most half a screen of offset; shiftY adds a drift from
               // half the screen height down to 0 as the timer runs out, and grow pulses between 0
               // and a tenth of the screen width.
               int shiftX = dx * Draw.screenWidth / 2 / (effectDuration / 4);
               int swingY = dy * Draw.screenHeight / 2 / (effectDuration / 4);
               int grow = pulse * Draw.screenWidth / 20 / 65536 + Draw.screenWidth / 20;
               int shiftY = swingY + effectTimer * Draw.screenHeight / 2 / effectDuration;
               Draw.drawPanel(g, Draw.screenWidth / 2 + shiftX - effect.width / 2 - grow / 2, Draw.screenHeight / 4 + shiftY - effect.height / 2 - grow / 2, effect.width + grow, effect.height + grow, 141, 60, -2);
               effect.paint(g, Draw.screenWidth / 2 + shiftX, Draw.screenHeight / 4 + shiftY, 3);
               Draw.resetClip(g);
            }

            // An open menu is drawn over everything and ends the paint, so the play bars below are
            // skipped; once fully shown it adds its own bottom bar and badge.
            if (menuOpen) {
               MenuController.paint(g);
               if (MenuController.transitionState == 0) {
                  TileRenderer.drawBottomBar(g, 1);
                  TileRenderer.drawCornerBadge(g, 0);
               }

               return;
            }

            // In cursor mode the bottom bar shows the wave countdown, passed as seconds + 100.
            if (cursorMode) {
               if (waves.getSecondsLeft() > 0) {
                  TileRenderer.drawBottomBar(g, waves.getSecondsLeft() + 100);
               }

               TileRenderer.drawCornerBadge(g, 2);
            }

            // While carrying, the upgrade bar appears only if the held unit can be upgraded.
            if (carrying) {
               if (target.canUpgradeTo(maxUnitLevel)) {
                  TileRenderer.drawBottomBar(g, 4);
               }

               TileRenderer.drawCornerBadge(g, 2);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Every fade mode lasts 28.
    */
   public static int getFadeLength(int mode) {
      return 28;
   }

   /**
    * Closes black edges in from all four sides as progress goes 0 → total, and fills the whole
    * screen at total; directions -1 and 1 also slide in the side panel.
    */
   public static void drawTransition(Graphics g, int layer, int progress, int total, int direction) {
      g.setColor(0);
      if (progress == total) {
         g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
      } else {
         int halfWidth = Draw.screenWidth / 2;
         int halfHeight = Draw.screenHeight / 2;
         int wobble = 0;
         // Horizontal sway from the cosine of 4 * progress, scaled by the screen width and
         // shrinking linearly to 0 as progress reaches total.
         wobble -= Random.cos((progress << 2) % 720) * halfWidth;
         wobble <<= 1;
         wobble *= total - progress;
         wobble /= total << 16;
         // The edges close proportionally: at progress total / 2 each covers a quarter of the
         // screen.
         int edgeX = halfWidth * progress / total;
         int edgeY = halfHeight * progress / total;
         g.fillRect(0, 0, Draw.screenWidth, edgeY);
         g.fillRect(0, Draw.screenHeight - edgeY, Draw.screenWidth, edgeY);
         g.fillRect(0, 0, edgeX + wobble, Draw.screenHeight);
         g.fillRect(Draw.screenWidth - edgeX + wobble, 0, edgeX - wobble, Draw.screenHeight);
         // Corner sprite 35 frames mark the four inner corners, each with its own anchor.
         Draw.drawSprite(g, edgeX + wobble, edgeY, 35, 0, 20);
         Draw.drawSprite(g, Draw.screenWidth - edgeX + wobble, edgeY, 35, 1, 24);
         Draw.drawSprite(g, edgeX + wobble, Draw.screenHeight - edgeY, 35, 3, 36);
         Draw.drawSprite(g, Draw.screenWidth - edgeX + wobble, Draw.screenHeight - edgeY, 35, 2, 40);
      }

      // The panel's offset moves from three screen widths right to 0 across the transition; -1
      // draws an empty scroll (percent 100), 1 a full one.
      if (direction == -1) {
         drawSidePanel(g, 100, Draw.screenWidth * 3 - progress * Draw.screenWidth * 3 / total, 0);
      }

      if (direction == 1) {
         drawSidePanel(g, 0, Draw.screenWidth * 3 - progress * Draw.screenWidth * 3 / total, 0);
      }

   }

   /**
    * Joins three strings into one message, wraps it to the screen width minus 10, draws the scroll
    * behind it leaving room for all lines but one, and writes the lines from the bottom up.
    */
   public static void drawMessage(Graphics g) {
      Draw.fillBackground(g, 0);
      String text = "";
      text = text + Strings.getString(169) + "\n";
      text = text + Strings.getString(170) + ' ';
      text = text + Strings.getString(71);
      String[] lines = Strings.wrapText(text, Draw.getFont(1), Draw.screenWidth - 10);
      int lineHeight = Draw.fontHeight(1);
      // The last line is drawn first at screenHeight - (n - 1) * lineHeight and each earlier line
      // one lineHeight higher: 3 lines of 16 on a 320-high screen go to 256, 272 and 288.
      int lineY = Draw.screenHeight - (lines.length - 1) * lineHeight;
      drawScroll(g, 100, 0, lineHeight * (lines.length - 1), 1);

      for (int line = lines.length; --line >= 0; lineY -= lineHeight) {
         Draw.drawText(g, Draw.screenWidth / 2, lineY, lines[line], 1, 3, 2, 16777215, 3342336);
      }

   }

   /**
    * Draws the scroll, reserving one line, with string 153 centred under it; offset shifts both
    * sideways, and the last argument is not read.
    */
   private static void drawSidePanel(Graphics g, int percent, int offset, int unused) {
      int lineHeight = Draw.fontHeight(1);
      drawScroll(g, percent, offset, lineHeight, 3);
      String label = Strings.getString(153);
      Draw.drawText(g, Draw.screenWidth / 2 + offset, Draw.screenHeight - lineHeight - 2, label, 1, 17, 2, 16777215, 3342336);
   }

   /**
    * Draws a vertical scroll at the right edge: head sprite 5, body sprite 6 repeated and clipped,
    * end sprite 7. Its length is the height left after 44 at the top, reserved, 2 and the end cap,
    * times (100 - percent)%: 320 high, reserved 16 and a 20-pixel cap give 238, or 119 at percent
    * 50.
    */
   private static void drawScroll(Graphics g, int percent, int offset, int reserved, int endStyle) {
      int length = Draw.screenHeight - 44 - reserved - 2 - Draw.spriteHeight(7);
      length = length * (100 - percent) / 100;
      Draw.drawSprite(g, Draw.screenWidth + offset, -offset, 5, 0, 24);
      g.clipRect(0, 0, Draw.screenWidth, length + 44);

      for (int y = 0; y < length; y += Draw.spriteHeight(6)) {
         Draw.drawSprite(g, Draw.screenWidth - 72 + offset, y + 44 - offset, 6, 0, 20);
      }

      // The clip goes back to the full screen before the end cap so the cap is not cut off.
      g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
      Draw.drawSprite(g, Draw.screenWidth - 72 + offset, length + 44 - offset, 7, Random.toFrame(endStyle), 20);
   }

   /**
    * The bar is two thirds of the screen width and centred: 240 pixels wide gives 160 at x 40,
    * filled 80 at 50%.
    */
   public static void drawLoading(Graphics g, int type, int percent) {
      int barWidth = (Draw.screenWidth << 1) / 3;
      int barX = (Draw.screenWidth - barWidth) / 2;
      int filled = barWidth * percent / 100;
      switch (type) {
         case 0:
            Image splash = HG.getSplashImage();
            Draw.fillBackground(g, 16777215);
            g.drawImage(splash, Draw.screenWidth / 2, Draw.screenHeight / 2, 3);
            int barY = (Draw.screenHeight + splash.getHeight()) / 2 + 10;
            g.setColor(6916527);
            g.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
            g.fillRect(barX, barY, filled, 5);

            // Any exception from fetching or drawing the label is ignored, and the call returns
            // either way with the splash and bar already drawn.
            try {
               String label = Strings.getString(153);
               Draw.drawText(g, Draw.screenWidth / 2, barY + 5 + 5, label, 1, 17, 0, 6916527, 6916527);
               return;
            } catch (Exception ignored) {
               return;
            }
         // Types 1 and 3 draw nothing; any other type shows a fully black screen with the
         // side-panel scroll, which shortens as percent rises.
         case 1:
            return;
         case 3:
            return;
         default:
            Draw.fillBackground(g, 3932208);
            drawTransition(g, 0, 1000, 1000, 0);
            drawSidePanel(g, percent, 0, 0);
      }
   }
}
