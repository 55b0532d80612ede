public final class TextBlock {
    public String text;
    public int width;
    public int alignment;

    public TextBlock(String txt, int w, boolean affordable) {
        text = txt;
        width = w;
        if (affordable) {
            alignment = 0;
        } else {
            alignment = 1;
        }
    }

    public final int measureHeight() {
        int w = 0;
        if ((w = Draw.stringWidth(text, Draw.getFont(1))) > 0) {
            w += 4;
        }
        w += Draw.spriteWidth(132) + 4;
        w += Random.digitCount(width) * Draw.spriteWidth(131);
        return w;
    }
}
