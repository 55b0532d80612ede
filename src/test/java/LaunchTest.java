/*
 * Starts the game, checks that launching ends on the screen with resource id 10, then sends a real
 * 0 key press and release through the Application key dispatcher and waits until HG reports the
 * game paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import net.rim.device.api.system.Application;

import org.junit.Test;

public class LaunchTest {
   @Test
   public void splashAndLoadingEndInTheSoundPromptAndKeysReachTheGame() {
      GameRun.start();
      assertEquals(10, HG.currentScreen().resourceId);
      // the '0' key of the keyboard goes through GameCanvas.keyDown to BitmaskScheduler as 0x00300000: pause
      Application.getApplication().dispatchKeyEvent(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_0, '0'));
      // The key stays down for 160 ms, so the press and the release arrive as two separate events.
      HG.sleep(160L);
      Application.getApplication().dispatchKeyEvent(new KeyEvent(new JPanel(), KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_0, '0'));
      // The pause is waited for before asserting, because the key goes through the dispatcher
      // instead of a direct call.
      GameRun.waitFor(new GameRun.Condition() {
         public boolean holds() {
            return HG.isPaused();
         }
      });
      assertTrue(HG.isPaused());
   }
}
