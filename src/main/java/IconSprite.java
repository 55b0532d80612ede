import javax.microedition.lcdui.Graphics;

/**
 * An entity drawn as a single sprite frame chosen by its kind.
 */
public final class IconSprite extends Entity
{
    private int glyphCode;
    private int glyphVariant;

    public IconSprite(int x, int y, int unused, int kind, CollisionManager coll)
    {
        int extraTiles = 1;
        type = kind;
        glyphVariant = 0;
        switch(kind)
        {
        case 1: glyphCode = 'p'; break;
        case 2: glyphCode = 't'; break;
        case 3: glyphCode = 'r'; break;
        case 4: glyphCode = 'n'; break;
        case 5: glyphCode = 'i'; break;
        case 6: glyphCode = 'q'; break;
        case 7: glyphCode = 'l'; break;
        case 8: glyphCode = 'k'; break;
        case 9: glyphCode = 'o'; break;
        case 10: glyphCode = 's'; break;
        case 20: glyphCode = 'u'; break;
        case 12: glyphCode = 'm'; extraTiles = 2; break;
        case 13: glyphCode = 'j'; break;
        case 16: glyphCode = '2'; glyphVariant = 0; break;
        case 17: glyphCode = '2'; glyphVariant = 1; break;
        case 18: glyphCode = '4'; glyphVariant = 0; break;
        case 19: glyphCode = '4'; glyphVariant = 16; break;
        }
        posX = x - (extraTiles - 1) * 3840;
        posY = y + 3840;
        posZ = 7680;
        tileX = x / 7680;
        tileY = (y - 1) / 7680;
        tileZ = 1;
        coll.addHitbox(this);
    }

    public final void draw(Graphics g, int vx, int vy)
    {
        Draw.drawSprite(g, (posX + offsetX - vx) * GameEngine.tileSize / 7680, (posY + offsetY - vy) * GameEngine.tileSize / 7680, glyphCode, glyphVariant, 33);
    }
}
