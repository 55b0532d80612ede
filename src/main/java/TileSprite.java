/*
 * A menu element that draws one frame of a sprite at its host's left edge and at the menu's
 * current paint row, refreshing its height from that frame on update.
 */
import javax.microedition.lcdui.Graphics;

public final class TileSprite extends Element {
    private int sprite;
    private int frame;

    public TileSprite() {
    }

    public TileSprite(int sprite, int frame) {
        this.sprite = sprite;
        this.frame = frame;
    }

    public final void update() {
        height = Draw.spriteHeight(sprite, frame);
    }

    public final void draw(Graphics g) {
        Draw.drawSprite(g, host.left, ScrollMenu.paintTop, sprite, frame, 0);
    }
}
