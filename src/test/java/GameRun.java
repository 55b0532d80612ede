import org.microemu.app.Headless;

/** Starts HG once per test JVM the way the host does (MicroEmulator without a display) and types keys into it. */
final class GameRun {
   static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = -5;
   static final int MENU = 0x10020000, ESCAPE = 0x001B0000, ZERO = 0x00300000;

   interface Condition {
      boolean holds();
   }

   static synchronized void start() {
      // The emulator boots once per JVM, so every test after the first shares the game's state.
      if (HG.instance == null) {
         Headless.main(new String[] {"--device", "blackberry/device.xml", "--usesystemclassloader",
               "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "HG"});
      }
      waitFor(new Condition() {
         public boolean holds() {
            // Boot is done once either a menu screen or a level exists.
            return HG.currentScreen() != null || GameEngine.objects != null;
         }
      });
      // a key pressed in the frame that opened the first screen is lost: let one more frame pass
      final int frame = HG.totalTime;
      waitFor(() -> HG.totalTime != frame);
   }

   /** Waits up to 20 s of game time for the condition and fails if it never holds. */
   static void waitFor(Condition condition) {
      // 400 tries 50 ms apart make 20 s.
      for (int i = 0; i < 400; i++) {
         if (condition.holds()) return;
         HG.sleep(50L);
      }
      throw new AssertionError("the game never reached the expected state");
   }

   /** HG's frame state: 0 = the game has the keys, 1 = a menu screen, 2 = paused, 3 = a fade, 5 = loading. */
   static int state() {
      return privateInt(HG.class, "state");
   }

   /** The in-game panel MenuController shows last (1 hire, 2/3 briefing, 4 won, 5 upgrade, 10 lost, 20/21 tally). */
   static int panel() {
      return privateInt(MenuController.class, "menuState");
   }

   private static int privateInt(Class<?> owner, String name) {
      try {
         java.lang.reflect.Field field = owner.getDeclaredField(name);
         field.setAccessible(true);
         return field.getInt(null);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** The level map has come to rest on level n. */
   static boolean levelMapAt(int n) {
      // The resting target for level n is the middle of slot 2n, measured in screen widths; with
      // width 240, level 1 gives 600. The map counts as at rest once the scroll is within one
      // screen width of it.
      return HG.getLevel() == 0 && GameEngine.levelMapTarget == 2 * n * Draw.screenWidth + Draw.screenWidth / 2
            && Math.abs(GameEngine.levelMapTarget - TileRenderer.levelMapScroll) < Draw.screenWidth;
   }

   /** Boots the game, answers the sound prompt, picks Play and level 1, and waits until level 1 has the keys. */
   static void startLevel1() {
      start();
      // Item 1 answers the sound prompt, and item 0 is Play.
      choose(1);
      choose(0);
      waitFor(() -> levelMapAt(1));
      press(FIRE);
      waitFor(() -> HG.getLevel() == 1 && GameEngine.selectedLevel == 1 && state() == 0);
   }

   /** FIRE in play: the game takes no second FIRE within 300 ms. */
   static void fire() {
      press(FIRE);
      // Together with the 320 ms of press, consecutive FIREs are about 470 ms apart.
      HG.sleep(150L);
   }

   /** Puts the map cursor on a world position (a few frames in a row, as the game recentres the view). */
   static void pointAt(int x, int y) {
      // The position is set four times, 50 ms apart, because the game recentres the view in
      // between.
      for (int i = 0; i < 4; i++) {
         GameEngine.viewX = x - GameEngine.scrollX;
         GameEngine.viewY = y - 1920 - GameEngine.scrollY;
         HG.sleep(50L);
      }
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
      // This counts on each press moving the focus exactly one item, so every item in between must
      // take focus.
      press(at < index ? DOWN : UP, Math.abs(index - at));
      press(FIRE);
   }
}
