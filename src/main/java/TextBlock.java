/**
 * Holds a label, an amount and an icon frame (0 if affordable, 1 if not), and measures the width
 * needed to draw them in one row.
 */
public final class TextBlock {
    public String text;
    public int amount;
    public int iconFrame;

    public TextBlock(String txt, int amount, boolean affordable) {
        text = txt;
        this.amount = amount;
        if (affordable) {
            iconFrame = 0;
        } else {
            iconFrame = 1;
        }
    }

    /**
     * Adds the text width plus 4 gap when non-empty, sprite 132 plus 4, and one sprite-131 width
     * per digit of amount.
     */
    public final int measureWidth() {
        int w = 0;
        if ((w = Draw.stringWidth(text, Draw.getFont(1))) > 0) {
            w += 4;
        }
        w += Draw.spriteWidth(132) + 4;
        w += Random.digitCount(amount) * Draw.spriteWidth(131);
        return w;
    }
}
