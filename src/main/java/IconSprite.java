/*
 * Builds a fixed map entity whose kind selects one sprite id and frame. It places the entity in
 * world units of 7680 per tile, registers its hitbox with the collision manager, and later draws
 * it scaled to the view.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An entity drawn as a single sprite frame chosen by its kind.
 */
public final class IconSprite extends Entity
{
    private int sprite;
    private int frame;

    /**
     * Unlisted kinds keep sprite 0. Kind 12 is two tiles wide, so posX moves half a tile (3840)
     * left.
     */
    public IconSprite(int x, int y, int unused, int kind, CollisionManager coll)
    {
        int extraTiles = 1;
        type = kind;
        frame = 0;
        switch(kind)
        {
        case 1: sprite = 'p'; break;
        case 2: sprite = 't'; break;
        case 3: sprite = 'r'; break;
        case 4: sprite = 'n'; break;
        case 5: sprite = 'i'; break;
        case 6: sprite = 'q'; break;
        case 7: sprite = 'l'; break;
        case 8: sprite = 'k'; break;
        case 9: sprite = 'o'; break;
        case 10: sprite = 's'; break;
        case 20: sprite = 'u'; break;
        case 12: sprite = 'm'; extraTiles = 2; break;
        case 13: sprite = 'j'; break;
        case 16: sprite = '2'; frame = 0; break;
        case 17: sprite = '2'; frame = 1; break;
        case 18: sprite = '4'; frame = 0; break;
        case 19: sprite = '4'; frame = 16; break;
        }
        posX = x - (extraTiles - 1) * 3840;
        posY = y + 3840;
        posZ = 7680;
        tileX = x / 7680;
        // Subtracting 1 puts a y that lies on a tile boundary into the tile above: y = 7680 gives
        // tileY 0.
        tileY = (y - 1) / 7680;
        tileZ = 1;
        coll.addHitbox(this);
    }

    public final void draw(Graphics g, int vx, int vy)
    {
        Draw.drawSprite(g, (posX + offsetX - vx) * GameEngine.tileSize / 7680, (posY + offsetY - vy) * GameEngine.tileSize / 7680, sprite, frame, 33);
    }
}
