/*
 * Works the cursor and the units of level 1 by key presses. The first wave is held back and there
 * is money for every purchase. All tests share one level started once. @Before returns to cursor
 * mode, dropping a unit a previous test left carried. unit and pick find a unit by mode and take
 * it with FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level 1 with its first wave held back: the cursor, hiring, moving, upgrading, crates. */
public class PlayTest {
   /**
    * Key code that GameRun.press sends for the hash key.
    */
   static final int HASH = 0x00510000;

   @BeforeClass
   public static void levelOne() {
      GameRun.startLevel1();
      // no settler comes and no wave ends while the units are handled; money for every purchase
      ((Level2) GameEngine.waves.entries.elementAt(0)).timeLeftMs = 600000;
      GameEngine.money = 1000;
      // MENU closes the panel that opens with the level.
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> !GameEngine.menuOpen);
   }

   @Before
   public void cursor() {
      GameRun.waitFor(() -> !GameEngine.menuOpen);
      if (GameEngine.carrying) GameRun.fire();
      GameRun.waitFor(() -> GameEngine.cursorMode);
   }

   /**
    * Returns the first unit in the level's list whose mode matches, or fails the calling test.
    * Mode 4 is a unit for hire and mode 5 a hired one.
    */
   static Creature unit(int mode) {
      for (int i = 0; i < GameEngine.objects.units.size(); i++) {
         Creature unit = (Creature) GameEngine.objects.units.elementAt(i);
         if (unit.mode == mode) return unit;
      }
      throw new AssertionError("no unit in mode " + mode);
   }

   static void pick(Creature unit) {
      GameRun.pointAt(unit.posX, unit.posY);
      // FIRE acts on the engine's target, so the cursor must have settled on this unit first.
      GameRun.waitFor(() -> GameEngine.target == unit);
      GameRun.fire();
   }

   @Test
   public void cursorKeysScrollTheFieldAndHashTogglesTheMinimap() {
      int x = GameEngine.viewX + GameEngine.scrollX;
      // Scrolls toward the side with more room. The midpoint is minScrollX + maxScrollX / 2, so
      // with bounds 0 and 1000 and x at 300 the view moves right.
      boolean right = x < (GameEngine.maxScrollX + 2 * GameEngine.minScrollX) / 2;
      GameRun.press(right ? GameRun.RIGHT : GameRun.LEFT, 2);
      // Only the direction of the move is checked, not its length.
      assertEquals(right ? 1 : -1, Integer.signum(GameEngine.viewX + GameEngine.scrollX - x));
      boolean shown = GameEngine.minimapShown;
      GameRun.press(HASH);
      assertEquals(!shown, GameEngine.minimapShown);
   }

   @Test
   public void fireOnAUnitForHireOpensThePanelAndMenuPaysForIt() {
      Creature unit = unit(4);
      int money = GameEngine.money;
      pick(unit);
      assertTrue(GameEngine.menuOpen);
      assertEquals(1, GameRun.panel());
      GameRun.press(GameRun.MENU);
      // The hire price is column 1 of row 0 in the unit's table entry.
      assertEquals(money - Tables.unitTable[unit.tableIndex][0][1], GameEngine.money);
      assertEquals(5, unit.mode);
      assertTrue(GameEngine.carrying);
      assertSame(unit, GameEngine.target);
   }

   @Test
   public void fireTakesAUnitTheKeysSteerItAndFireDropsIt() {
      Creature unit = unit(5);
      pick(unit);
      assertTrue(GameEngine.carrying);
      int x = unit.posX;
      GameRun.press(GameRun.RIGHT, 2);
      assertNotEquals(x, unit.posX);
      GameRun.fire();
      assertFalse(GameEngine.carrying);
   }

   @Test
   public void menuWhileCarryingUpgradesTheUnit() {
      Creature unit = unit(5);
      int level = unit.level;
      int money = GameEngine.money;
      // The upgrade price is read before the upgrade changes the unit's level.
      int cost = unit.getNextCost();
      pick(unit);
      GameRun.press(GameRun.MENU);
      assertTrue(GameEngine.menuOpen);
      // Panel 5 is the one MENU opens over a carried unit.
      assertEquals(5, GameRun.panel());
      GameRun.press(GameRun.MENU);
      assertEquals(level + 1, unit.level);
      assertEquals(money - cost, GameEngine.money);
   }

   @Test
   public void aUnitWalkingOntoACrateTakesItsBonus() {
      Creature unit = unit(5);
      pick(unit);
      // a money crate half a cell below the unit, made as Director drops them
      Pickup crate = new Pickup(unit.posX, unit.posY + 1920, 1, GameEngine.pathFinder);
      GameEngine.objects.addItem(crate);
      // The crate can only be taken once it has finished spawning.
      GameRun.waitFor(() -> !crate.spawning);
      int score = GameEngine.score;
      GameRun.press(GameRun.DOWN);
      assertTrue(crate.collected || crate.hidden);
      // A money crate adds 25 to the score.
      assertEquals(score + 25, GameEngine.score);
   }
}
