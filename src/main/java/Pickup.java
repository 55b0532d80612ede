/*
 * Represents a collectible crate on the map. It registers a collision hitbox when created and
 * draws one of three things: a spawn animation, a collect animation, or the idle crate with a
 * bobbing icon above it. The spawning, collected and fadeTimer fields are set and read from
 * outside as well, for example when a unit touches the crate.
 */
import javax.microedition.lcdui.Graphics;

public final class Pickup extends Entity
{
  private int baseSprite;
  int fadeTimer;
  public boolean spawning;
  public boolean collected;
  public boolean hidden;
  public Rect hitbox;

  public Pickup(int x, int y, int kind, CollisionManager collisions) {
    this.type = kind;
    this.baseSprite = 118;
    this.posX = x;
    // The sprite sits 1920 units below the given y, but tileY is taken from the unshifted y.
    this.posY = (y + 1920);
    this.posZ = 7680;
    this.tileX = (this.posX / 7680);
    this.tileY = (y / 7680);
    this.tileZ = 1;
    // UnitController compares a struck hitbox against this field to find which crate was touched.
    this.hitbox = collisions.addHitbox(this);
    this.spawning = true;
    this.hidden = false;
    this.collected = false;
    this.fadeTimer = 499;
  }

  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    int sprite = this.baseSprite;
    int frame = 0;
    if (this.spawning) {
      sprite = 161;
      // fadeTimer starts at 499, so the spawn frame is (500 - 499) / 100 = 0 at first and rises as
      // the timer falls, reaching 5 at 0.
      frame = (500 - this.fadeTimer) / 100;
    }
    if (this.collected) {
      sprite = 161;
      // The collect animation runs the same frames in reverse, from 499 / 100 = 4 down to 0;
      // collected takes priority over spawning.
      frame = this.fadeTimer / 100;
    }
    // World coordinates of both the crate and the camera are scaled by tileSize / 7680 to get
    // screen pixels, and anchor 33 (HCENTER | BOTTOM) stands the sprite on that point.
    Draw.drawSprite(graphics, (this.posX + this.offsetX) * GameEngine.tileSize / 7680 - cameraX * GameEngine.tileSize / 7680, (this.posY + this.offsetY) * GameEngine.tileSize / 7680 - cameraY * GameEngine.tileSize / 7680, sprite, frame, 33);
    if ((!this.spawning) && (!this.collected)) {
      // animated icon bobbing above the pickup
      int iconFrame;
      // elapsed / 100 % 4 cycles through 0, 1, 2, 3, and 3 is folded to 1, giving the ping-pong
      // sequence 0, 1, 2, 1.
      if ((iconFrame = GameEngine.elapsed / 100 % 4) == 3) iconFrame = 1;
      // The sine phase advances one step per 4 elapsed units over a 512-step cycle; the result is
      // multiplied by 4 and divided by 65536 to give the lift.
      int bob = (Random.sine(GameEngine.elapsed / 4 % 512) << 2) / 65536;
      // The icon is drawn a full crate-sprite height above the crate and raised by bob; its sprite
      // id is 149 for type 1 and one higher for each further type.
      Draw.drawSprite(graphics, (this.posX + this.offsetX) * GameEngine.tileSize / 7680 - cameraX * GameEngine.tileSize / 7680, (this.posY + this.offsetY) * GameEngine.tileSize / 7680 - cameraY * GameEngine.tileSize / 7680 - Draw.spriteHeight(sprite) - bob, 149 + this.type - 1, iconFrame, 33);
    }
  }
}
