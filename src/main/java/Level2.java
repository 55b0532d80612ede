public final class Level2 {
   public short[][] values = new short[7][10];
   public boolean[] active = new boolean[7];
   public int stageCount;
   public int stageLimit;
   public int timeLeftMs;
   public int ownerId;
   public int extra;

   public Level2(int msgTextId, int iconSprite, int delayMs, int healthPct, int speedPct) {
      this.stageCount = msgTextId;
      this.stageLimit = iconSprite;
      this.timeLeftMs = delayMs;
      this.ownerId = healthPct;
      this.extra = speedPct;
   }
}
