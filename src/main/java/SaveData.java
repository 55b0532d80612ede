/*
 * Saves and restores game state as fixed-order binary records through Random, one record per key:
 * 1 for best scores, 2 for savedWorld and unlocks, 3 for level, score, stage, money and lives, and
 * 4 for every creature, crate and director counter of the running level. Each method catches any
 * Throwable and reports success as a boolean. The loads first check Random.exists and assign
 * fields as they read, so a read that fails midway leaves the earlier fields changed. Each load
 * must read exactly the types and order its save writes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData {
   /**
    * Stored as the first int of record 2, ahead of the unlock flags.
    */
   public static int savedWorld;
   public static boolean saveBestScores() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(1);

         // Slots 1 to 10 are written, and slot 0 of bestScores is not part of the record.
         for(int i = 0; i < 10; ++i) {
            out.writeInt(GameEngine.bestScores[i + 1]);
         }

         Random.close();
         saved = true;
      } catch (Throwable e) {
      }

      return saved;
   }

   public static boolean loadBestScores() {
      boolean loaded = false;
      // With no record 1 this returns false, and bestScores keeps its current values.
      if (Random.exists(1)) {
         try {
            DataInputStream in = Random.openInput(1);

            for(int i = 0; i < 10; ++i) {
               GameEngine.bestScores[i + 1] = in.readInt();
            }

            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   public static boolean saveUnlocks() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(2);

         out.writeInt(savedWorld);

               for(int i = 0; i < 10; ++i) {
                  out.writeByte(GameEngine.unlockFlags[i + 1]);
               }

         Random.close();
         saved = true;
      } catch (Throwable e) {
      }

      return saved;
   }

   public static boolean loadUnlocks() {
      boolean loaded = false;
      if (Random.exists(2)) {
         try {
            DataInputStream in = Random.openInput(2);

            savedWorld = in.readInt();

               for(int i = 0; i < 10; ++i) {
                  GameEngine.unlockFlags[i + 1] = in.readByte();
               }

            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   public static boolean saveProgress() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(3);
         // Record 3 is 14 bytes, laid out as byte, int, byte, int, int, in the same order
         // loadProgress reads them.
         out.writeByte(GameEngine.selectedLevel);
         out.writeInt(GameEngine.score);
         out.writeByte(GameEngine.stageIndex);
         out.writeInt(GameEngine.money);
         out.writeInt(GameEngine.lives);
         Random.close();
         saved = true;
      } catch (Throwable e) {
      }

      return saved;
   }

   public static boolean saveWorld() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(4);
         // The unit count is one byte and loadWorld reads it back signed, so the round trip holds
         // for 0 to 127 units; the crate count works the same way.
         out.writeByte(GameEngine.objects.units.size());
         int i = 0;

         // Each pass writes one unit. Once i reaches the unit count, the rest of the record is
         // written and the loop breaks, so the units always come first.
         while(true) {
            Creature creature;
            if (i >= GameEngine.objects.units.size()) {
               out.writeByte(GameEngine.objects.crates.size());

               for(i = 0; i < GameEngine.objects.crates.size(); ++i) {
                  Pickup pickup = (Pickup)GameEngine.objects.crates.elementAt(i);
                  out.writeByte((byte)pickup.type);
                  out.writeInt(pickup.posX);
                  out.writeInt(pickup.posY);
               }

               // The three director arrays are interleaved per index, giving 12 bytes for the four
               // indices.
               for(i = 0; i < 4; ++i) {
                  out.writeByte(GameEngine.director.pending[i]);
                  out.writeByte(GameEngine.director.sent[i]);
                  out.writeByte(GameEngine.director.limits[i]);
               }

               out.writeInt(GameEngine.money);
               out.writeByte(GameEngine.subLevel);

               for(i = 0; i < 5; ++i) {
                  out.writeInt(GameEngine.scoreboard.killCounts[i]);
               }

               out.writeInt(GameEngine.director.recruitTimer);
               out.writeInt(GameEngine.director.crateTimer);
               out.writeInt(GameEngine.director.cratesLeft);
               Random.close();
               saved = true;
               break;
            }

            creature = (Creature)GameEngine.objects.units.elementAt(i);
            // Each unit takes 25 bytes: two bytes, four ints, three bytes and an int. The byte
            // casts keep only the low 8 bits of each value.
            out.writeByte((byte)creature.type);
            out.writeByte((byte)creature.mode);
            out.writeInt(creature.posX);
            out.writeInt(creature.posY);
            out.writeInt(creature.moveX);
            out.writeInt(creature.moveY);
            out.writeByte((byte)creature.groupId);
            out.writeByte((byte)creature.level);
            out.writeByte((byte)creature.bonusType);
            out.writeInt(creature.bonusTime);
            ++i;
         }
      } catch (Throwable e) {
         saved = false;
      }

      return saved;
   }

   public static boolean loadProgress() {
      boolean loaded = false;
      if (Random.exists(3)) {
         try {
            DataInputStream in = Random.openInput(3);
            GameEngine.selectedLevel = in.readByte();
            GameEngine.score = in.readInt();
            GameEngine.stageIndex = in.readByte();
            GameEngine.money = in.readInt();
            GameEngine.lives = in.readInt();
            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   public static boolean loadWorld() {
      boolean loaded = false;
      if (Random.exists(4)) {
         try {
            DataInputStream in = Random.openInput(4);
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte kind = in.readByte();
               byte mode = in.readByte();
               int posX = in.readInt();
               int posY = in.readInt();
               int moveX = in.readInt();
               int moveY = in.readInt();
               byte groupId = in.readByte();
               byte level = in.readByte();
               byte bonusType = in.readByte();
               int bonusTime = in.readInt();
               // Each creature is rebuilt at the saved posY minus 1920 and appended to
               // GameEngine.objects, with mode, movement, bonus and sprite applied after
               // construction.
               Creature creature = new Creature(posX, posY - 1920, kind, groupId, level, GameEngine.pathFinder);
               creature.mode = mode;
               creature.moveX = moveX;
               creature.moveY = moveY;
               creature.setBonus(bonusType, bonusTime);
               creature.selectSprite(kind);
               GameEngine.objects.addItem(creature);
            }

            // count is reused for the crates, and each crate takes 9 bytes: a type byte and two
            // ints, placed at posY minus 1920 like the creatures.
            count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte kind = in.readByte();
               int posX = in.readInt();
               int posY = in.readInt();
               Pickup pickup = new Pickup(posX, posY - 1920, kind, GameEngine.pathFinder);
               GameEngine.objects.addItem(pickup);
            }

            // Read in the same interleaved order that saveWorld writes.
            for(int i = 0; i < 4; ++i) {
               GameEngine.director.pending[i] = in.readByte();    //Read Save Data
               GameEngine.director.sent[i] = in.readByte();
               GameEngine.director.limits[i] = in.readByte();
            }

            GameEngine.money = in.readInt();
            GameEngine.subLevel = in.readByte();

            for(int i = 0; i < 5; ++i) {
               GameEngine.scoreboard.killCounts[i] = in.readInt();
            }

            GameEngine.director.recruitTimer = in.readInt();
            GameEngine.director.crateTimer = in.readInt();
            GameEngine.director.cratesLeft = in.readInt();
            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   /**
    * Only the in-memory array changes, and record 1 stays as it is until saveBestScores runs.
    */
   public static void clearBestScores() {
      for(int i = 0; i < 10; ++i) {
         GameEngine.bestScores[i] = 0;
      }

   }
}
