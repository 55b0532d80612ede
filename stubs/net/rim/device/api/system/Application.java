// Stand-in for the BlackBerry API (net_rim_api.jar, not served by any registry): only the members GameCanvas calls.
// A BlackBerry hands each key press and release to the KeyListeners with the key's character in the high 16 bits.
// This stand-in does that from the keyboard of the machine it runs on: letters and digits as their upper-case
// character, Escape as 0x1B, F1 as the Menu key (0x1002), F2 as Send (0x11), F3 as End (0x12).
// Keys typed in a dialog of the emulator (such as its URL dialog) stay with that dialog; Escape closes it.
package net.rim.device.api.system;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class Application implements KeyEventDispatcher {
   private static Application application;
   private final Vector keyListeners = new Vector();

   public static synchronized Application getApplication() {
      if (application == null) {
         application = new Application();
         if (!GraphicsEnvironment.isHeadless()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(application);
         }
      }
      return application;
   }

   public void addKeyListener(KeyListener listener) {
      keyListeners.addElement(listener);
   }

   public void addTrackwheelListener(TrackwheelListener listener) {
   }

   public void addGlobalEventListener(GlobalEventListener listener) {
   }

   static int keyCode(KeyEvent e) {
      int k = e.getKeyCode();
      if (k >= KeyEvent.VK_0 && k <= KeyEvent.VK_9 || k >= KeyEvent.VK_A && k <= KeyEvent.VK_Z) return k << 16;
      if (k == KeyEvent.VK_ESCAPE) return 0x1B << 16;
      if (k == KeyEvent.VK_F1) return 0x1002 << 16;
      if (k == KeyEvent.VK_F2) return 0x11 << 16;
      if (k == KeyEvent.VK_F3) return 0x12 << 16;
      return 0;
   }

   public boolean dispatchKeyEvent(KeyEvent e) {
      int code = keyCode(e);
      Component window = SwingUtilities.getRoot(e.getComponent());
      if (window instanceof Dialog) {
         if (code == 0x1B << 16 && e.getID() == KeyEvent.KEY_PRESSED) window.setVisible(false);
      } else if (code != 0 && e.getID() != KeyEvent.KEY_TYPED) {
         int time = (int) e.getWhen();
         for (int i = 0; i < keyListeners.size(); i++) {
            KeyListener l = (KeyListener) keyListeners.elementAt(i);
            if (e.getID() == KeyEvent.KEY_PRESSED) l.keyDown(code, time);
            else l.keyUp(code, time);
         }
      }
      return false;
   }
}
