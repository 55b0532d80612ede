import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Settlers through the finish take the last life; the tally then retries with FIRE or quits with Escape. */
public class LoseTest {
   @Test
   public void theLastLifeLostEndsInTheTallyThenFireRetriesAndEscapeQuits() {
      GameRun.startLevel1();
      // the first wave walks eight times as fast, and one settler through the finish is one too many
      ((Level2) GameEngine.waves.entries.elementAt(0)).speedPct = 800;
      GameEngine.lives = 1;
      // MENU closes the panel the level opens with, and the fast wave then uses up the single
      // life.
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> GameEngine.menuOpen && GameRun.panel() == 10);
      assertEquals(0, GameEngine.lives);
      // MENU on panel 10 leads to the tally, panel 21.
      GameRun.press(GameRun.MENU);
      assertEquals(21, GameRun.panel());
      GameRun.waitFor(() -> GameEngine.tally.isDone);
      // Kept so the retried level can be told from the lost one by identity.
      Level lost = GameEngine.objects;
      GameRun.press(GameRun.FIRE);
      GameRun.waitFor(() -> GameEngine.objects != lost && GameRun.state() == 0);
      assertEquals(1, HG.getLevel());
      // A retry restores lives to difficultyTable[0][1].
      assertEquals(Tables.difficultyTable[0][1], GameEngine.lives);

      // No lives left, so panel 10 opens again without a fast wave.
      GameEngine.lives = 0;
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> GameEngine.menuOpen && GameRun.panel() == 10);
      // Escape on panel 10 also leads to the tally.
      GameRun.press(GameRun.ESCAPE);
      assertEquals(21, GameRun.panel());
      GameRun.waitFor(() -> GameEngine.tally.isDone);
      GameRun.press(GameRun.ESCAPE);
      assertEquals(7, HG.currentScreen().resourceId);
   }
}
