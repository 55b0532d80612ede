import javax.microedition.lcdui.Graphics;

public final class Projectile extends Entity {
    private int timer;
    private int frameIndex;
    private int offsetX;
    private int offsetY;
    public boolean active;
    private Level owner;
    private Creature target;
    private int targetIndex;
    private static int DURATION = 1500;

    public Projectile(int x, int y, int unused, int type, CollisionManager hitboxes, Level level) {
        int shiftX = 0;
        this.type = type;
        owner = level;
        switch (type) {
            case 1:
                frameIndex = 123;
                offsetX = 4;
                offsetY = -16;
                break;
            case 2:
                frameIndex = 121;
                offsetX = 0;
                offsetY = -8;
                break;
            case 3:
                frameIndex = 119;
                offsetX = 12;
                offsetY = 0;
                shiftX = 3840;
                break;
            default:
                break;
        }
        posX = x;
        posY = y + 1536;
        posZ = 7680;
        tileX = x / 7680;
        tileY = y / 7680;
        tileZ = 1;
        posX -= shiftX;
        timer = 0;
        active = false;
        targetIndex = -1;
        hitboxes.addHitbox(this);
    }

    public final void fire(int index) {
        targetIndex = index;
        active = true;
        timer = DURATION;
    }

    public final void update() {
        if (active) {
            timer -= HG.frameDelta;
            if (timer < DURATION / 3 && targetIndex >= 0) {
                target = new Creature((tileX * 7680) + 3840, (tileY * 7680) + 5760, targetIndex + 1, owner.nextGroupId, 0, owner.hitboxes);
                if (owner.hitboxes.findCollision(target.hitbox) < 0) {
                    target.setMode(2);
                    owner.addItem(target);
                    owner.nextGroupId++;
                    targetIndex = -1;
                } else {
                    owner.hitboxes.removeHitbox(target.hitbox);
                    target = null;
                    timer = DURATION;
                }
            }
            if (timer <= 0) {
                active = false;
            }
        }
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        Draw.drawSprite(g, (((posX + super.offsetX) - cameraX) * GameEngine.tileSize) / 7680, (((posY + super.offsetY) - cameraY) * GameEngine.tileSize) / 7680, frameIndex, 0, 33);
        if (active) {
            Draw.drawSprite(g, (((posX + super.offsetX) - cameraX) * GameEngine.tileSize) / 7680 + offsetX, (((posY + super.offsetY) - cameraY) * GameEngine.tileSize) / 7680 + offsetY, frameIndex + 1, 0, 33);
        }
    }
}
