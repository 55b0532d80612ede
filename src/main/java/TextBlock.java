public final class TextBlock {
    public String text;
    public int width;
    public int alignment;

    public TextBlock(String txt, int w, boolean alignLeft) {
        text = txt;
        width = w;
        if (alignLeft) {
            alignment = 0;
        } else {
            alignment = 1;
        }
    }

    public final int measureHeight() {
        int h = 0;
        if ((h = Draw.stringWidth(text, Draw.getFont(1))) > 0) {
            h += 4;
        }
        h += Draw.spriteWidth(132) + 4;
        h += Random.digitCount(width) * Draw.spriteWidth(131);
        return h;
    }
}
