/*
 * Opens each main menu entry and checks where it leads and what it leaves behind. The @Before
 * method brings every test back to the main menu. The options tests also read the saved records
 * back through Random.openInput.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The main menu without a saved game: Play, More games, Options, Help, About, Exit. */
public class MainMenuTest {
   /**
    * Item indices in the main menu, counting Play as 0.
    */
   static final int MORE_GAMES = 1, OPTIONS = 2, HELP = 3, ABOUT = 4;

   @Before
   public void mainMenu() {
      GameRun.start();
      // Resource id 10 is the sound prompt; item 1 answers it and moves on.
      if (HG.currentScreen().resourceId == 10) GameRun.choose(1);
      // a failed test may have left a screen open
      for (int i = 0; i < 4 && (HG.isPaused() || MoreGames.isPending() || HG.currentScreen().resourceId != 7); i++) {
         // ZERO toggles the pause, so a paused game gets ZERO and any other open screen gets
         // Escape, for at most four presses.
         GameRun.press(HG.isPaused() ? GameRun.ZERO : GameRun.ESCAPE);
      }
      assertEquals(7, HG.currentScreen().resourceId);
   }

   @Test
   public void helpOpensAndEscapeReturns() {
      GameRun.choose(HELP);
      assertEquals(11, HG.currentScreen().resourceId);
      GameRun.press(GameRun.ESCAPE);
      assertEquals(7, HG.currentScreen().resourceId);
   }

   @Test
   public void aboutShowsTheMidletVersion() {
      GameRun.choose(ABOUT);
      ScrollMenu about = HG.currentScreen();
      assertEquals(6, about.resourceId);
      boolean shown = false;
      for (int i = 0; i < about.getItemCount(); i++) {
         // The |= keeps shown true once any label carries the version text.
         shown |= about.getItem(i) instanceof TextLabel && "1.0.0".equals(((TextLabel) about.getItem(i)).text);
      }
      // Escape comes before the assertion, so a failure still leaves the main menu.
      GameRun.press(GameRun.ESCAPE);
      assertTrue(shown);
   }

   @Test
   public void zeroPausesAndResumes() {
      GameRun.press(GameRun.ZERO);
      assertTrue(HG.isPaused());
      GameRun.press(GameRun.ZERO);
      assertFalse(HG.isPaused());
   }

   @Test
   public void moreGamesBrowsesAndReturns() throws Exception {
      Element item = HG.currentScreen().getItem(MORE_GAMES);
      assertTrue(item instanceof ShopItem);
      GameRun.choose(MORE_GAMES);
      assertTrue(MoreGames.isPending());
      // The More games menu is reached through MoreGames' private static field instance, read by
      // reflection.
      Field field = MoreGames.class.getDeclaredField("instance");
      field.setAccessible(true);
      MoreGamesMenu games = (MoreGamesMenu) field.get(null);
      int first = games.currentIndex;
      GameRun.press(GameRun.RIGHT);
      // One RIGHT moves the browsed entry forward by exactly one.
      assertEquals(first + 1, games.currentIndex);
      GameRun.press(GameRun.ESCAPE);
      assertFalse(MoreGames.isPending());
      assertEquals(7, HG.currentScreen().resourceId);
   }

   @Test
   public void okSavesTheMusicVolumeAndCancelRestoresIt() throws Exception {
      // Setting 4 is the music volume the options slider changes.
      int before = HG.getSetting(4);
      GameRun.choose(OPTIONS);
      // One RIGHT raises it by 10, so with before at 50 both the setting and the saved byte become
      // 60.
      GameRun.press(GameRun.RIGHT);
      GameRun.press(GameRun.MENU);
      assertEquals(7, HG.currentScreen().resourceId);
      DataInputStream saved = Random.openInput(0);
      // Five bytes are skipped, so the next byte read is the one that must hold the music volume.
      saved.skipBytes(1 + 4);
      assertEquals(before + 10, saved.readByte());

      GameRun.choose(OPTIONS);
      GameRun.press(GameRun.RIGHT);
      GameRun.press(GameRun.ESCAPE);
      // The second raise was cancelled with Escape, so the value stays at the first saved raise,
      // before + 10.
      assertEquals(before + 10, HG.getSetting(4));
   }

   @Test
   public void theMusicSliderGoesDownToSilenceWhileNoMusicPlays() {
      GameRun.choose(OPTIONS);
      // At 10, one step LEFT brings the volume to 0.
      HG.setSetting(4, 10);
      // action 3 (LEFT) as BitmaskScheduler hands it on: the slider asks SoundManager to route the music volume
      assertTrue(HG.currentScreen().handleAction(3, false, false));
      assertEquals(0, HG.getSetting(4));
      GameRun.press(GameRun.ESCAPE);
   }

   @Test
   public void resetBestScoresIsOfferedOnlyWhenAScoreExists() throws Exception {
      GameRun.choose(OPTIONS);
      ScrollMenu options = HG.currentScreen();
      // The reset entry is the last item of the options menu.
      int reset = options.getItemCount() - 1;
      assertFalse(options.getItem(reset).enabled);
      GameRun.press(GameRun.ESCAPE);

      // Any nonzero best score must enable the reset entry.
      GameEngine.bestScores[10] = 700;
      GameRun.choose(OPTIONS);
      // The menu object read before is checked again, so this relies on Options reopening that
      // same instance.
      assertTrue(options.getItem(reset).enabled);
      GameRun.choose(reset);
      assertEquals(0, GameEngine.bestScores[10]);
      DataInputStream saved = Random.openInput(1);
      // Skips nine ints and reads the tenth int of record 1, which must be 0 after the reset.
      saved.skipBytes(9 * 4);
      assertEquals(0, saved.readInt());
      assertFalse(HG.currentScreen().getItem(reset).enabled);
      GameRun.press(GameRun.ESCAPE);
   }
}
