/*
 * Answers item 2 of the sound prompt: both volumes 4 and 5 drop to zero and the main menu opens.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundOffTest {
   @Test
   public void noSilencesMusicAndEffects() {
      GameRun.start();
      GameRun.choose(2);
      assertEquals(0, HG.getSetting(4));
      assertEquals(0, HG.getSetting(5));
      assertEquals(7, HG.currentScreen().resourceId);
   }
}
