import javax.microedition.lcdui.Graphics;

public final class Pickup extends Entity
{
  private int baseFrame;
  int fadeTimer;
  public boolean spawning;
  public boolean collected;
  public boolean hidden;
  public Rect cell;

  public Pickup(int x, int y, int kind, CollisionManager collisions) {
    this.kind = kind;
    this.baseFrame = 118;
    this.worldX = x;
    this.worldY = (y + 1920);
    this.tileSize = 7680;
    this.cellX = (this.worldX / 7680);
    this.cellY = (y / 7680);
    this.enabled = 1;
    this.cell = collisions.addHitbox(this);
    this.spawning = true;
    this.hidden = false;
    this.collected = false;
    this.fadeTimer = 499;
  }

  public final void draw(Graphics graphics, int cameraX, int cameraY)
  {
    int i = this.baseFrame;
    int j = 0;
    if (this.spawning) {
      i = 161;
      j = (500 - this.fadeTimer) / 100;
    }
    if (this.collected) {
      i = 161;
      j = this.fadeTimer / 100;
    }
    Draw.drawSprite(graphics, (this.worldX + this.offsetX) * GameEngine.zoom / 7680 - cameraX * GameEngine.zoom / 7680, (this.worldY + this.offsetY) * GameEngine.zoom / 7680 - cameraY * GameEngine.zoom / 7680, i, j, 33);
    if ((!this.spawning) && (!this.collected)) {
      // animated icon bobbing above the pickup
      int k;
      if ((k = GameEngine.tick / 100 % 4) == 3) k = 1;
      int m = (Random.sine(GameEngine.tick / 4 % 512) << 2) / 65536;
      Draw.drawSprite(graphics, (this.worldX + this.offsetX) * GameEngine.zoom / 7680 - cameraX * GameEngine.zoom / 7680, (this.worldY + this.offsetY) * GameEngine.zoom / 7680 - cameraY * GameEngine.zoom / 7680 - Draw.getFrameHeight(i) - m, 149 + this.kind - 1, k, 33);
    }
  }
}
