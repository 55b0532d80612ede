/*
 * Places an object of one of three types on the level grid; fire opens it for a timed period,
 * during which it tries to spawn a Creature in its tile. update counts the timer down by the frame
 * delta. Once under a third of the duration remains, it adds the creature if that creature's
 * hitbox collides with nothing, and otherwise discards it and restarts the full timer. paint draws
 * the base sprite and, while active, the next sprite id offset by doorX and doorY.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile extends Entity {
    private int timer;
    private int spriteId;
    private int doorX;
    private int doorY;
    public boolean active;
    private Level owner;
    private Creature recruit;
    private int recruitRow;
    private static int DURATION = 1500;

    /**
     * The type picks the sprite, the open sprite's pixel offset and, for type 3, a half-tile shift
     * left; any other type keeps sprite 0 and no offsets.
     */
    public Projectile(int x, int y, int unused, int type, CollisionManager hitboxes, Level level) {
        int shiftX = 0;
        this.type = type;
        owner = level;
        switch (type) {
            case 1:
                spriteId = 123;
                doorX = 4;
                doorY = -16;
                break;
            case 2:
                spriteId = 121;
                doorX = 0;
                doorY = -8;
                break;
            case 3:
                spriteId = 119;
                doorX = 12;
                doorY = 0;
                shiftX = 3840;
                break;
            default:
                break;
        }
        posX = x;
        posY = y + 1536;
        posZ = 7680;
        // Tiles come from x and y before the 1536 drop and the shift, at 7680 units per tile, so x
        // = 15360 gives tileX 2.
        tileX = x / 7680;
        tileY = y / 7680;
        tileZ = 1;
        posX -= shiftX;
        timer = 0;
        active = false;
        recruitRow = -1;
        hitboxes.addHitbox(this);
    }

    /**
     * index is the creature row to spawn; the Creature built from it gets index + 1.
     */
    public final void fire(int index) {
        recruitRow = index;
        active = true;
        timer = DURATION;
    }

    public final void update() {
        if (active) {
            timer -= HG.frameDelta;
            // With DURATION 1500, the spawn is tried once timer falls below 500; a blocked try
            // resets timer to 1500, so the object stays active and retries later.
            if (timer < DURATION / 3 && recruitRow >= 0) {
                // The creature stands at the tile's horizontal centre (+3840, half a tile) and
                // three quarters of the way down (+5760).
                recruit = new Creature((tileX * 7680) + 3840, (tileY * 7680) + 5760, recruitRow + 1, owner.nextGroupId, 0, owner.hitboxes);
                if (owner.hitboxes.findCollision(recruit.hitbox) < 0) {
                    recruit.setMode(2);
                    owner.addItem(recruit);
                    // Each recruited creature takes the next group id.
                    owner.nextGroupId++;
                    recruitRow = -1;
                } else {
                    owner.hitboxes.removeHitbox(recruit.hitbox);
                    recruit = null;
                    timer = DURATION;
                }
            }
            if (timer <= 0) {
                active = false;
            }
        }
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        // (pos - camera) * tileSize / 7680 turns world units into pixels; with tileSize 16, a
        // difference of 7680 draws 16 pixels right.
        Draw.drawSprite(g, (((posX + offsetX) - cameraX) * GameEngine.tileSize) / 7680, (((posY + offsetY) - cameraY) * GameEngine.tileSize) / 7680, spriteId, 0, 33);
        if (active) {
            Draw.drawSprite(g, (((posX + offsetX) - cameraX) * GameEngine.tileSize) / 7680 + doorX, (((posY + offsetY) - cameraY) * GameEngine.tileSize) / 7680 + doorY, spriteId + 1, 0, 33);
        }
    }
}
