/*
 * Bridges device input and visibility events into the game. Key presses and releases from both the
 * Canvas callbacks and the registered device key listener go to BitmaskScheduler.trigger with a
 * pressed flag, and trackwheel clicks go there too under one fixed code. Painting is handed to
 * HG.render, screen size changes to HG.setScreenSize, and hiding the canvas or a matching global
 * event calls pauseApp on HG.instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;
import net.rim.device.api.system.TrackwheelListener;

public final class GameCanvas extends Canvas implements GlobalEventListener, KeyListener, TrackwheelListener {
   /**
    * Registers with the running Application so key, trackwheel and global events reach this object
    * in addition to the usual Canvas callbacks.
    */
   public GameCanvas() {
      this.setFullScreenMode(true);
      Application.getApplication().addKeyListener(this);
      Application.getApplication().addTrackwheelListener(this);
      Application.getApplication().addGlobalEventListener(this);
   }

   public final void eventOccurred(long guid, int data0, int data1, Object object0, Object object1) {
      // Only a global event whose GUID equals this constant pauses; every other event is ignored.
      if (guid == 5961289116197897667L) {
         HG.instance.pauseApp();
      }

   }

   protected final void paint(Graphics graphics) {
      HG.render(graphics);
   }

   protected final void keyPressed(int keyCode) {
      BitmaskScheduler.trigger(keyCode, true);
   }

   protected final void keyReleased(int keyCode) {
      BitmaskScheduler.trigger(keyCode, false);
   }

   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   protected final void pointerDragged(int x, int y) {
   }

   protected final void hideNotify() {
      HG.instance.pauseApp();
   }

   protected final void showNotify() {
      // Size is pushed each time the canvas is shown, not only when sizeChanged fires.
      HG.setScreenSize(this.getWidth(), this.getHeight());
   }

   protected final void sizeChanged(int width, int height) {
      HG.setScreenSize(width, height);
   }

   /**
    * Returning true reports the event as handled without acting on it.
    */
   public final boolean keyStatus(int keycode, int time) {
      return true;
   }

   public final boolean keyRepeat(int keycode, int time) {
      return true;
   }

   public final boolean keyUp(int keycode, int time) {
      BitmaskScheduler.trigger(keycode, false);
      return true;
   }

   public final boolean keyDown(int keycode, int time) {
      BitmaskScheduler.trigger(keycode, true);
      return true;
   }

   public final boolean keyChar(char key, int status, int time) {
      return true;
   }

   public final boolean trackwheelClick(int status, int time) {
      // Click and unclick both use the fixed code -5, so the trackwheel press follows the same
      // trigger path as a key with that code.
      BitmaskScheduler.trigger(-5, true);
      return true;
   }

   public final boolean trackwheelUnclick(int status, int time) {
      BitmaskScheduler.trigger(-5, false);
      return true;
   }

   public final boolean trackwheelRoll(int amount, int status, int time) {
      return true;
   }
}
