import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundOnTest {
   @Test
   public void yesKeepsTheSoundOnAndOpensTheMainMenu() {
      GameRun.start();
      GameRun.choose(1);
      assertEquals(0, HG.getSetting(0));
      assertEquals(50, HG.getSetting(4));
      assertEquals(7, HG.currentScreen().resourceId);
   }
}
