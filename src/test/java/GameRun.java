import org.microemu.app.Headless;

/** Starts HG once per test JVM the way the host does (MicroEmulator without a display) and types keys into it. */
final class GameRun {
   static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = -5;
   static final int MENU = 0x10020000, ESCAPE = 0x001B0000, ZERO = 0x00300000;

   interface Condition {
      boolean holds();
   }

   static synchronized void start() {
      if (HG.instance == null) {
         Headless.main(new String[] {"--device", "blackberry/device.xml", "--usesystemclassloader",
               "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "HG"});
      }
      waitFor(new Condition() {
         public boolean holds() {
            return HG.currentScreen() != null || GameEngine.objects != null;
         }
      });
   }

   /** Waits up to 20 s of game time for the condition and fails if it never holds. */
   static void waitFor(Condition condition) {
      for (int i = 0; i < 400; i++) {
         if (condition.holds()) return;
         HG.sleep(50L);
      }
      throw new AssertionError("the game never reached the expected state");
   }

   /** Presses and releases a key: the BlackBerry key code goes through BitmaskScheduler as GameCanvas sends it. */
   static void press(int code) {
      BitmaskScheduler.trigger(code, true);
      HG.sleep(160L);
      BitmaskScheduler.trigger(code, false);
      HG.sleep(160L);
   }

   static void press(int code, int times) {
      for (int i = 0; i < times; i++) press(code);
   }

   /** Moves the focus of the open menu to item index with UP/DOWN and picks it with FIRE. */
   static void choose(int index) {
      ScrollMenu menu = HG.currentScreen();
      int at = 0;
      while (menu.getItem(at) != menu.getFocusedItem()) at++;
      press(at < index ? DOWN : UP, Math.abs(index - at));
      press(FIRE);
   }
}
