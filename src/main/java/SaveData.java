import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveData {
   public static int savedWorld;
   public static boolean saveValues() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(1);

         for(int i = 0; i < 10; ++i) {
            out.writeInt(GameEngine.levelUnlocks[i + 1]);
         }

         Random.close();
         saved = true;
      } catch (Throwable e) {
      }

      return saved;
   }

   public static boolean loadValues() {
      boolean loaded = false;
      if (Random.exists(1)) {
         try {
            DataInputStream in = Random.openInput(1);

            for(int i = 0; i < 10; ++i) {
               GameEngine.levelUnlocks[i + 1] = in.readInt();
            }

            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   public static boolean saveBytes() {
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

   public static boolean loadBytes() {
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

   public static boolean saveSettings() {
      boolean saved = false;

      try {
         DataOutputStream out = Random.openOutput(3);
         out.writeByte(GameEngine.mode);
         out.writeInt(GameEngine.timer);
         out.writeByte(GameEngine.selected);
         out.writeInt(GameEngine.gold);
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
         out.writeByte(GameEngine.objects.creatures.size());
         int i = 0;

         while(true) {
            Creature creature;
            if (i >= GameEngine.objects.creatures.size()) {
               out.writeByte(GameEngine.objects.pickups.size());

               for(i = 0; i < GameEngine.objects.pickups.size(); ++i) {
                  Pickup pickup = (Pickup)GameEngine.objects.pickups.elementAt(i);
                  out.writeByte((byte)pickup.kind);
                  out.writeInt(pickup.posX);
                  out.writeInt(pickup.posY);
               }

               for(i = 0; i < 4; ++i) {
                  out.writeByte(GameEngine.hud.slotKinds[i]);
                  out.writeByte(GameEngine.hud.slotCounts[i]);
                  out.writeByte(GameEngine.hud.slotLevels[i]);
               }

               out.writeInt(GameEngine.gold);
               out.writeByte(GameEngine.difficulty);

               for(i = 0; i < 5; ++i) {
                  out.writeInt(GameEngine.scoreboard.scores[i]);
               }

               out.writeInt(GameEngine.hud.hudScore);
               out.writeInt(GameEngine.hud.hudBonus);
               out.writeInt(GameEngine.hud.hudTimer);
               Random.close();
               saved = true;
               break;
            }

            creature = (Creature)GameEngine.objects.creatures.elementAt(i);
            out.writeByte((byte)creature.kind);
            out.writeByte((byte)creature.mode);
            out.writeInt(creature.posX);
            out.writeInt(creature.posY);
            out.writeInt(creature.moveX);
            out.writeInt(creature.moveY);
            out.writeByte((byte)creature.groupId);
            out.writeByte((byte)creature.level);
            out.writeByte((byte)creature.bonusType);
            out.writeInt(creature.bonusLevel);
            ++i;
         }
      } catch (Throwable e) {
         saved = false;
      }

      return saved;
   }

   public static boolean loadSettings() {
      boolean loaded = false;
      if (Random.exists(3)) {
         try {
            DataInputStream in = Random.openInput(3);
            GameEngine.mode = in.readByte();
            GameEngine.timer = in.readInt();
            GameEngine.selected = in.readByte();
            GameEngine.gold = in.readInt();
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
               int bonusLevel = in.readInt();
               Creature creature = new Creature(posX, posY - 1920, kind, groupId, level, GameEngine.pathFinder);
               creature.mode = mode;
               creature.moveX = moveX;
               creature.moveY = moveY;
               creature.setBonus(bonusType, bonusLevel);
               creature.selectSprite(kind);
               GameEngine.objects.add(creature);
            }

            count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte kind = in.readByte();
               int posX = in.readInt();
               int posY = in.readInt();
               Pickup pickup = new Pickup(posX, posY, kind, GameEngine.pathFinder);
               GameEngine.objects.add(pickup);
            }

            for(int i = 0; i < 4; ++i) {
               GameEngine.hud.slotKinds[i] = in.readByte();    //Read Save Data
               GameEngine.hud.slotCounts[i] = in.readByte();
               GameEngine.hud.slotLevels[i] = in.readByte();
            }

            GameEngine.gold = in.readInt();
            GameEngine.difficulty = in.readByte();

            for(int i = 0; i < 5; ++i) {
               GameEngine.scoreboard.scores[i] = in.readInt();
            }

            GameEngine.hud.hudScore = in.readInt();
            GameEngine.hud.hudBonus = in.readInt();
            GameEngine.hud.hudTimer = in.readInt();
            loaded = true;
         } catch (Throwable e) {
            loaded = false;
         }
      }

      return loaded;
   }

   public static void clearValues() {
      for(int i = 0; i < 10; ++i) {
         GameEngine.levelUnlocks[i] = 0;
      }

   }
}
