/**
 * Runs one loading pass on its own thread. Type 0 first resets the scheduler and loads the
 * language, the "/gt", "/c" and "/f" resources, sound and the more-games menu. Every type then
 * runs GameEngine.load and the shared refresh steps. Any exception leaves result at -1 and
 * progress below 100.
 */
final class LoadThread extends Thread {
   protected int type;
   protected int arg;
   protected int result;
   protected int progress = 0;

   protected LoadThread(int type, int arg) {
      this.type = type;
      this.arg = arg;
      this.result = -1;
   }

   public final void run() {
      try {
         int command;
         switch(this.type) {
         case 0:
            BitmaskScheduler.reset();
            Strings.loadLanguage();
            Draw.loadResource("/gt");
            Draw.loadResource("/c");
            Draw.loadResource("/f");
            HG.ready = true;
            SoundManager.load();
            SoundManager.initPlayer();
            MoreGames.init();
         }

         // A -1 from the engine leaves result at the -1 set in the constructor.
         if((command = GameEngine.load(this.type)) != -1) {
            this.result = command;
         }

         Draw.setLoading(true);
         SoundManager.flush();
         ScrollMenu.loadPackedData();
         Strings.refreshTables();
         this.progress = 100;
         HG.sleep(200L);
         System.gc();
      } catch (Throwable e) {
         this.result = -1;
      }
   }
}
