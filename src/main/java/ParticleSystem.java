/*
 * Spawns a row of 20 bubbles that move each frame under gravity, removes a bubble once its rise
 * speed is zero or less and its height is under 7680, and draws the rest relative to a camera.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem extends Entity {
   public Vector particles;

   public ParticleSystem(int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
      this.posZ = 7680;
      this.particles = new Vector();

      // Offsets step by 7680/20 = 384, spanning +3840 to -3456 around posX.
      for(int i = -10; i < 10; ++i) {
         this.particles.addElement(new Bubble(this.posX - i * 7680 / 20, this.posY));
      }

   }

   public final void update() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Bubble bubble = (Bubble)this.particles.elementAt(i);
         bubble.riseSpeed -= bubble.gravity * HG.frameDelta / 100;
         int stepX = bubble.driftX * HG.frameDelta / 100;
         int stepY = bubble.driftY * HG.frameDelta / 100;
         int stepHeight = bubble.riseSpeed * HG.frameDelta / 100;
         bubble.x += stepX;
         bubble.y += stepY;
         bubble.height += stepHeight;
         if (bubble.height < 0) {
            bubble.height = 0;
            bubble.driftX = 0;
            bubble.driftY = 0;
            bubble.riseSpeed = 0;
         }

         // Decrementing i keeps the element that shifts into slot i from being skipped.
         if (bubble.riseSpeed <= 0 && bubble.height < 7680) {
            this.particles.removeElement(bubble);
            --i;
         }
      }

   }

   public final void render(Graphics graphics, int cameraX, int cameraY) {
      for(int i = 0; i < this.particles.size(); ++i) {
         Bubble bubble = (Bubble)this.particles.elementAt(i);
         // World units are 7680 per tile, so with tileSize 16 an offset of 7680 becomes 16 pixels,
         // and subtracting height lifts the sprite upward.
         Draw.drawSprite(graphics, (bubble.x - cameraX) * GameEngine.tileSize / 7680, (bubble.y - bubble.height - cameraY) * GameEngine.tileSize / 7680, 160, bubble.variant, 33);
      }

   }
}
