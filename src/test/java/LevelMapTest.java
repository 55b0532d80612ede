/*
 * Walks the level map with GameRun key presses and checks HG's level, the screen's resource id and
 * GameRun.state() at each step. It ends by starting level 1, after which GameEngine must hold the
 * selected level and a loaded objects field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The level map after Play, a locked level, Escape back to the main menu, and the start of level 1. */
public class LevelMapTest {
   @Test
   public void lockedLevelSaysSoEscapeGoesBackAndFireStartsLevelOne() {
      GameRun.start();
      GameRun.choose(1);
      GameRun.choose(0);
      assertEquals(0, HG.getLevel());
      // After Play the map cursor sits on level 1.
      GameRun.waitFor(() -> GameRun.levelMapAt(1));

      GameRun.press(GameRun.RIGHT);
      GameRun.waitFor(() -> GameRun.levelMapAt(2));
      GameRun.press(GameRun.FIRE);
      // Resource id 16 is what FIRE on the second, locked level opens.
      assertEquals(16, HG.currentScreen().resourceId);
      GameRun.press(GameRun.ESCAPE);
      // State 0 means the map is back in control after Escape.
      GameRun.waitFor(() -> GameRun.state() == 0);
      GameRun.press(GameRun.LEFT);
      GameRun.waitFor(() -> GameRun.levelMapAt(1));
      GameRun.press(GameRun.ESCAPE);
      assertEquals(7, HG.currentScreen().resourceId);

      GameRun.choose(0);
      GameRun.waitFor(() -> GameRun.levelMapAt(1));
      GameRun.press(GameRun.FIRE);
      GameRun.waitFor(() -> HG.getLevel() == 1 && GameRun.state() == 0);
      assertEquals(1, GameEngine.selectedLevel);
      assertNotNull(GameEngine.objects);
   }
}
