import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest {
   @Test
   public void splashAndLoadingEndInTheSoundPrompt() {
      GameRun.start();
      assertEquals(10, HG.currentScreen().resourceId);
   }
}
