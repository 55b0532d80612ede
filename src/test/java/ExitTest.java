/*
 * Boots the game, picks item 1 and then item 5, and expects HG's private static started flag, read
 * by reflection, to be false.
 */
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExitTest {
   @Test
   public void exitItemEndsTheMidlet() throws Exception {
      GameRun.start();
      GameRun.choose(1);
      GameRun.choose(5);
      Field started = HG.class.getDeclaredField("started");
      started.setAccessible(true);
      assertFalse(started.getBoolean(null));
   }
}
