/*
 * Models a projectile fired by a Creature at a Creature2 target, in world units where 7680 is one
 * tile. The constructor turns the shooter toward the target and places the shot at a muzzle point.
 * It then loads attack, element, kind, burn, splash and flight stats from Tables.unitTable for the
 * shooter's table row and level, scales flight time by distance and plays a launch voice. draw
 * renders the shot by kind: a dot, a trail line, or a lobbed sprite that is drawn raised by an arc
 * height, becomes an explosion once landed and moves to the ground layer while descending. draw
 * only reads flightLeft, blastLeft, landed, prevX and prevY.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MapSprite extends Entity {
   /**
    * Earlier position that draw uses as the far end of the trail for kinds 1 and 2; a zero in
    * either coordinate hides the trail.
    */
   public int prevX;
   public int prevY;
   public int originX;
   public int originY;
   public int destX;
   public int destY;
   public int attack;
   public int element;
   public int kind;
   public int burnDamage;
   public int burnTime;
   public int splashRadiusSq;
   private int frame;
   private int spriteId;
   public boolean active;
   public boolean landed;
   public boolean hitDone;
   public Creature2 target;
   /**
    * Flight duration after distance scaling; draw treats flightLeft / flightTime as the fraction
    * of flight still left for kinds 3 and 4.
    */
   public int flightTime;
   public int flightLeft;
   /**
    * Explosion duration: 799 for kinds 3 and 4, otherwise 0. blastLeft starts equal to it and sets
    * the explosion frame in draw.
    */
   private int blastTime;
   public int blastLeft;

   public MapSprite(int x, int y, int offset, Vector items, Creature shooter, Creature2 target, int distanceSq, int rangeSq) {
      this.posX = x;
      this.posY = y;
      this.posZ = offset;
      this.target = target;
      int tableIndex = 0;
      int muzzleY = 0;
      // Muzzle height by shooter type, negative meaning above the shooter; any other type fires
      // from its own position.
      switch(shooter.type) {
      case 1:
      case 2:
      case 3:
      case 4:
         muzzleY = -3840;
         break;
      case 12:
         muzzleY = -5760;
         break;
      case 22:
         muzzleY = -3072;
      }

      int startY = muzzleY;
      int muzzleX = 0;
      // Only types 12 and 22 fire from a point shifted 1152 to the right.
      switch(shooter.type) {
      case 12:
      case 22:
         muzzleX = 1152;
      }

      int startX = muzzleX;
      int dx = target.posX - (shooter.posX + muzzleX);
      int dy = target.posY - (shooter.posY + startY);
      int dirX = 0;
      int dirY = 0;
      // Picks one of eight directions: the larger axis always sets its sign, and the other axis
      // joins only if it exceeds half of the larger one. E.g. dx = 100, dy = -60 gives dirX = 1
      // and, since 60 > 50, dirY = -1.
      if(Math.abs(dx) > Math.abs(dy)) {
         if(dx > 0) {
            dirX = 1;
            if(dy < 0 && -dy > dx / 2) {
               dirY = -1;
            }

            if(dy > 0 && dy > dx / 2) {
               dirY = 1;
            }
         }

         if(dx < 0) {
            dirX = -1;
            if(dy < 0 && -dy > -dx / 2) {
               dirY = -1;
            }

            if(dy > 0 && dy > -dx / 2) {
               dirY = 1;
            }
         }
      } else {
         if(dy > 0) {
            dirY = 1;
            if(dx < 0 && -dx > dy / 2) {
               dirX = -1;
            }

            if(dx > 0 && dx > dy / 2) {
               dirX = 1;
            }
         }

         if(dy < 0) {
            dirY = -1;
            if(dx < 0 && -dx > -dy / 2) {
               dirX = -1;
            }

            if(dx > 0 && dx > -dy / 2) {
               dirX = 1;
            }
         }
      }

      shooter.dirX = dirX;
      shooter.dirY = dirY;
      // Diagonal shots start 40% of a tile (3072) out on each axis and straight ones 56% (4300),
      // so both start about the same distance from the muzzle.
      if(dirX != 0 && dirY != 0) {
         startX += dirX * 7680 * 40 / 100;
         startY += dirY * 7680 * 40 / 100;
      } else {
         startX += dirX * 7680 * 56 / 100;
         startY += dirY * 7680 * 56 / 100;
      }

      // Type 3 shooters firing downward start a further quarter tile (1920) lower.
      if(shooter.type == 3 && dirY > 0) {
         startY += dirY * 7680 / 4;
      }

      // The biases keep both offsets non-negative and below 65536, so % and / below recover each
      // one exactly. E.g. type 1 firing right: startX 4300 + 7680 = 11980 and startY -3840 + 15360
      // = 11520 unpack to 4300 and -3840.
      startX += 7680;
      startY += 15360;
      // both offsets are packed into one int and unpacked again
      int packed = startX + (startY << 16);
      int baseShare = 0;
      dx = packed % 65536 - 7680;
      dy = packed / 65536 - 15360;
      this.posX += dx;
      this.posY += dy;
      this.originX = this.posX;
      this.originY = this.posY;
      // Tile coordinates come from truncating division by the tile size.
      this.tileX = this.posX / 7680;
      this.tileY = this.posY / 7680;
      this.tileZ = offset / 7680;
      this.active = true;
      this.hitDone = false;
      this.landed = false;
      tableIndex = shooter.tableIndex;
      // With the cheat flag set, table row 4 is swapped for a random row from Random.nextInt(5).
      if(GameEngine.cheatFlag && tableIndex == 4) {
         tableIndex = Random.nextInt(5);
      }

      this.attack = Tables.unitTable[tableIndex][shooter.level][3];
      this.element = Tables.unitTable[tableIndex][shooter.level][2];
      this.kind = Tables.unitTable[tableIndex][shooter.level][12];
      this.burnDamage = Tables.unitTable[tableIndex][shooter.level][6];
      this.burnTime = Tables.unitTable[tableIndex][shooter.level][7] * 100 / 100;
      // Squared splash radius in whole tiles. E.g. a table radius of 1536 gives 1536 * 10 / 7680 =
      // 2, so 4.
      this.splashRadiusSq = Tables.unitTable[tableIndex][shooter.level][5] * 10 / 7680 * (Tables.unitTable[tableIndex][shooter.level][5] * 10 / 7680);
      this.flightTime = Tables.unitTable[tableIndex][shooter.level][9] * 100 / 100;
      this.blastTime = 0;
      // kind decides the explosion time and baseShare, the percent of flight time paid however
      // close the target is.
      switch(this.kind) {
      case 0:
         this.blastTime = 0;
         baseShare = 10;
         break;
      case 1:
         this.blastTime = 0;
         baseShare = 50;
         break;
      case 2:
         this.blastTime = 0;
         baseShare = 50;
         break;
      case 3:
         this.blastTime = 799;
         baseShare = 75;
         break;
      case 4:
         this.blastTime = 799;
         baseShare = 75;
      }

      // Flight time grows with squared distance over squared range. E.g. baseShare 50, table time
      // 1000, distanceSq 100, rangeSq 400 gives (50000 + 12500) / 100 = 625. A rangeSq of 0 throws
      // ArithmeticException.
      this.flightTime = (baseShare * this.flightTime + (100 - baseShare) * this.flightTime * distanceSq / rangeSq) / 100;
      this.flightLeft = this.flightTime;
      this.blastLeft = this.blastTime;
      // Shooters with bonus type 3 deal 50% more direct and burn damage, e.g. 40 becomes 60.
      if(shooter.bonusType == 3) {
         this.attack = this.attack * 150 / 100;
         this.burnDamage = this.burnDamage * 150 / 100;
      }

      // Launch voice by kind: kind 0 uses voice 0 for type-1 shooters and 3 otherwise, kinds 1 and
      // 2 use voice 2, kind 4 uses voice 1, and kind 3 is silent.
      if(GameEngine.voices != null) {
         switch(this.kind) {
         case 0:
            if(shooter.type == 1) {
               GameEngine.voices.playVoice(0, this.posX, this.posY);
            } else {
               GameEngine.voices.playVoice(3, this.posX, this.posY);
            }
            break;
         case 1:
         case 2:
            GameEngine.voices.playVoice(2, this.posX, this.posY);
            break;
         case 3:
         default:
            break;
         case 4:
            GameEngine.voices.playVoice(1, this.posX, this.posY);
            break;
         }
      }

   }

   public final void draw(Graphics g, int cameraX, int cameraY) {
      int lift = 0;
      int ratio = 0;
      int wave = 0;
      if(this.kind == 4) {
         // ratio falls from 256 at launch to 0 at impact. Its part of the lift, ratio * 1920 /
         // 256, starts at 1920 and falls to 0, while the sine part uses the elapsed fraction with
         // a taller arc for kind 3.
         ratio = (this.flightLeft << 8) / this.flightTime;
         wave = Random.sine(256 - ratio);
         lift = ratio * 1920 / 256 + wave * 11520 / 65536;
      }

      if(this.kind == 3) {
         ratio = (this.flightLeft << 8) / this.flightTime;
         wave = Random.sine(256 - ratio);
         lift = ratio * 1920 / 256 + wave * 15360 / 65536;
      }

      switch(this.kind) {
      case 0:
         g.setColor(127, 0, 0);
         g.fillRect((this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680 - 1, (this.posY + this.offsetY - cameraY) * GameEngine.tileSize / 7680 - 1, 2, 2);
         break;
      case 1:
      case 2:
         // Draws a line from the current screen point toward the earlier one, scaled by 50 /
         // HG.frameDelta so its length follows frame timing.
         if(this.prevX != 0 && this.prevY != 0) {
            int startX = (this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680;
            int startY = (this.posY + this.offsetY - cameraY) * GameEngine.tileSize / 7680;
            int endX = (this.prevX + this.offsetX - cameraX) * GameEngine.tileSize / 7680;
            int endY = (this.prevY + this.offsetY - cameraY) * GameEngine.tileSize / 7680;
            int stepX = (endX - startX) * 50 / HG.frameDelta;
            int stepY = (endY - startY) * 50 / HG.frameDelta;
            this.spriteId = 157;
            // Cycles five frames, one per 100 units of elapsed time.
            this.frame = GameEngine.elapsed / 100 % 5;
            g.setColor(63, 0, 0);
            g.drawLine(startX, startY, startX + stepX, startY + stepY);
            if(this.kind == 2) {
               Draw.drawSprite(g, startX, startY + 4, this.spriteId, this.frame, 33);
            }
         }
         break;
      case 3:
         if(!this.landed) {
            this.spriteId = 156;
            this.frame = GameEngine.elapsed / 100 % 3;
         }

         if(this.landed) {
            this.spriteId = 158;
            // The explosion runs from frame 0 to frame 7: blastLeft 799 gives 7 - 7 = 0 and
            // blastLeft 0 gives 7.
            this.frame = 7 - this.blastLeft / 100;
         }

         Draw.drawSprite(g, (this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680, (this.posY - lift + this.offsetY - cameraY) * GameEngine.tileSize / 7680, this.spriteId, this.frame, 33);
         break;
      case 4:
         if(!this.landed) {
            this.spriteId = 155;
            this.frame = 0;
         }

         if(this.landed) {
            this.spriteId = 158;
            this.frame = 7 - this.blastLeft / 100;
         }

         Draw.drawSprite(g, (this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680, (this.posY - lift + this.offsetY - cameraY) * GameEngine.tileSize / 7680, this.spriteId, this.frame, 33);
      }

      if((this.kind == 4 || this.kind == 3) && !this.landed) {
         // A short ground mark is drawn under the airborne shot only on in-bounds tiles whose
         // overlay is 0.
         if(GameEngine.tileMap.inBounds(this.tileX, this.tileY) && GameEngine.tileMap.overlayAt(this.tileX, this.tileY) == 0) {
            g.setColor(122, 50, 35);
            g.drawLine((this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680 - 4, (this.posY + this.offsetY - cameraY) * GameEngine.tileSize / 7680, (this.posX + this.offsetX - cameraX) * GameEngine.tileSize / 7680 + 4, (this.posY + this.offsetY - cameraY) * GameEngine.tileSize / 7680);
         }

         // Past the midpoint of its flight and lower than one tile, a shot on layer 1 drops to
         // layer 0 and is re-sorted in the object list; ratio and lift here are the values
         // computed at the top for kinds 3 and 4.
         if(ratio < 128 && lift < 7680 && this.tileZ == 1) {
            this.tileZ = 0;
            this.posZ = 0;
            GameEngine.objects.moveItem(this, true);
         }
      }

   }
}
