import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundOnTest {
   @Test
   public void yesBringsTheMusicBackAndOpensTheMainMenu() {
      GameRun.start();
      // a player who once answered No and saved: both volumes at 0
      HG.setSetting(4, 0);
      HG.setSetting(5, 0);
      // Yes brings the music back to 50 even after a saved 0.
      GameRun.choose(1);
      assertEquals(50, HG.getSetting(4));
      assertEquals(7, HG.currentScreen().resourceId);
   }
}
