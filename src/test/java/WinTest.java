/*
 * Wins level 1 through a key sequence, then plays into level 2. The tests run in name order and
 * each one continues from the state the previous one left: b_ expects the level 2 briefing that a_
 * opens, and c_ expects the wave that b_ calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 won through the cheat menu, then level 2: its briefing and an early wave, a marked settler. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinTest {
   /**
    * Key codes typed in the cheat sequence.
    */
   static final int S = 0x00530000, X = 0x00580000, F = 0x00460000, E = 0x00450000;

   @BeforeClass
   public static void levelOne() {
      GameRun.startLevel1();
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> !GameEngine.menuOpen);
   }

   @Test
   public void a_cheatWinsTheLevelTheTallyKeepsTheBestScoreAndLevelTwoOpens() throws Exception {
      // ZERO pauses first, and the sequence is typed while paused.
      GameRun.press(GameRun.ZERO);
      for (int key : new int[] {S, S, S, X, F, F, E, F}) GameRun.press(key);
      // Resource id 9 is the menu the sequence opens; its item 0 wins the level.
      assertEquals(9, HG.currentScreen().resourceId);
      GameRun.choose(0);
      GameRun.waitFor(() -> GameEngine.menuOpen && GameRun.panel() == 4);
      GameRun.press(GameRun.MENU);
      // Panel 20 is the tally, which must finish counting before MENU moves on.
      assertEquals(20, GameRun.panel());
      GameRun.waitFor(() -> GameEngine.tally.isDone);
      Level won = GameEngine.objects;
      GameRun.press(GameRun.MENU);
      // A new Level object in GameEngine.objects marks that level 2 has loaded.
      GameRun.waitFor(() -> GameEngine.objects != won && GameRun.state() == 0);
      assertEquals(2, GameEngine.selectedLevel);

      DataInputStream best = Random.openInput(1);
      // Record 1 starts with the best score of level 1, and record 2 holds a byte of 1 after its
      // first five bytes once level two is unlocked.
      assertTrue(GameEngine.bestScores[1] > 0);
      assertEquals(GameEngine.bestScores[1], best.readInt());
      DataInputStream unlocked = Random.openInput(2);
      unlocked.skipBytes(4 + 1);
      assertEquals(1, unlocked.readByte());
   }

   @Test
   public void b_theBriefingOpensTheLevelAndMenuCallsTheWaveEarly() {
      assertTrue(GameEngine.menuOpen);
      // Panel 2 is the briefing of the level a_ opened.
      assertEquals(2, GameRun.panel());
      GameRun.press(GameRun.MENU);
      GameRun.waitFor(() -> !GameEngine.menuOpen);
      assertTrue(GameEngine.waves.getSecondsLeft() > 5);
      // A second MENU calls the wave early, so three seconds later no time is left.
      GameRun.press(GameRun.MENU);
      HG.sleep(3000L);
      assertEquals(0, GameEngine.waves.getSecondsLeft());
   }

   @Test
   public void c_fireNearASettlerTogglesItsPriorityMark() {
      GameRun.waitFor(() -> settler() != null);
      Creature2 settler = settler();
      // The cursor aims at the position plus the settler's drawing offset.
      GameRun.pointAt(settler.posX + settler.offsetX, settler.posY + settler.offsetY);
      GameRun.fire();
      assertSame(settler, GameEngine.markedSettler);
      GameRun.pointAt(settler.posX + settler.offsetX, settler.posY + settler.offsetY);
      GameRun.fire();
      assertNull(GameEngine.markedSettler);
   }

   /** A settler (not a wagon) well inside the map. */
   static Creature2 settler() {
      for (int i = 0; i < GameEngine.objects.settlers.size(); i++) {
         Creature2 settler = (Creature2) GameEngine.objects.settlers.elementAt(i);
         // Skips type 7, and keeps only settlers past 7680 on both axes.
         if (settler.alive && settler.type != 7 && settler.posX > 7680 && settler.posY > 7680) return settler;
      }
      return null;
   }
}
