/**
 * Data record: seven rows of ten short values with an active flag per row, plus message text id,
 * icon sprite, remaining milliseconds, and health and speed percentages.
 */
public final class Level2 {
   public short[][] values = new short[7][10];
   public boolean[] active = new boolean[7];
   public int msgTextId;
   public int iconSprite;
   public int timeLeftMs;
   public int healthPct;
   public int speedPct;

   public Level2(int msgTextId, int iconSprite, int delayMs, int healthPct, int speedPct) {
      this.msgTextId = msgTextId;
      this.iconSprite = iconSprite;
      this.timeLeftMs = delayMs;
      this.healthPct = healthPct;
      this.speedPct = speedPct;
   }
}
