import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quit from the in-game menu, and after a restart Continue brings back the wave saved when the last one ended. */
public class ContinueTest {
   static int ownedUnits() {
      int owned = 0;
      for (int i = 0; i < GameEngine.objects.units.size(); i++) {
         if (((Creature) GameEngine.objects.units.elementAt(i)).mode == 5) owned++;
      }
      return owned;
   }

   @Test
   public void quitAfterAClearedWaveThenContinueResumesItAndAPickedLevelAsksFirst() throws Exception {
      GameRun.startLevel1();
      // the first wave ends as soon as the briefing closes, with this money and these lives
      GameEngine.waves.waveDone = true;
      GameEngine.money = 77;
      GameEngine.lives = 13;
      GameRun.press(GameRun.MENU);
      // The in-game menu saves; the wait lasts until the save reports world 1 at stage 1.
      GameRun.waitFor(() -> GameEngine.stageIndex == 1 && SaveData.savedWorld == 1);
      // The units in mode 5 at save time, compared again after the reload.
      int owned = ownedUnits();
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> !GameEngine.menuOpen);

      GameRun.press(GameRun.ESCAPE);
      // ESCAPE leaves play for screen 8, whose item 3 leads to the main menu (screen 7).
      assertEquals(8, HG.currentScreen().resourceId);
      GameRun.choose(3);
      assertEquals(7, HG.currentScreen().resourceId);

      // a restart: the game state is gone and boot reads the record stores again
      SaveData.savedWorld = 0;
      GameEngine.stageIndex = 0;
      GameEngine.money = 0;
      GameEngine.lives = 0;
      GameEngine.load(0);
      // the main menu is built anew on the way back from Options: Continue (item 0) only shows with a save
      GameRun.choose(3);
      GameRun.press(GameRun.ESCAPE);
      // The old level object is kept so a newly built level can be told apart from it.
      Level quit = GameEngine.objects;
      GameRun.choose(0);
      GameRun.waitFor(() -> GameEngine.objects != quit && HG.getLevel() == 1 && GameRun.state() == 0);
      assertEquals(1, GameEngine.selectedLevel);
      assertEquals(1, GameEngine.stageIndex);
      assertEquals(77, GameEngine.money);
      assertEquals(13, GameEngine.lives);
      assertEquals(owned, ownedUnits());

      GameRun.press(GameRun.ESCAPE);
      GameRun.waitFor(() -> !GameEngine.menuOpen);
      GameRun.press(GameRun.ESCAPE);
      GameRun.choose(3);
      GameRun.choose(1);
      GameRun.waitFor(() -> GameRun.levelMapAt(1));
      GameRun.press(GameRun.FIRE);
      // Picking level 1 through Play while a save exists opens screen 15 instead of starting the
      // level.
      assertEquals(15, HG.currentScreen().resourceId);
   }
}
