import javax.microedition.lcdui.Graphics;

public final class TileSprite extends Element {
    private int col;
    private int row;

    public TileSprite() {
    }

    public TileSprite(int x, int y) {
        col = x;
        row = y;
    }

    public final void update() {
        value = Draw.spriteHeight(col, row);
    }

    public final void draw(Graphics g) {
        int px = ScrollMenu.paintTop;
        Draw.drawSprite(g, host.left, px, col, row, 0);
    }
}
