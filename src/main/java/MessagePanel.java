import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends TextLabel
{
  private int iconKind;
  private int iconIndex;
  private int iconColumnWidth;
  private int minWidth;
  private int columns;

  private MessagePanel(int textId, int iconKind, int iconIndex)
  {
    super(textId, (byte) 0);
    this.iconKind = iconKind;
    this.iconIndex = iconIndex;
  }

  public MessagePanel(int textId, int iconKind, int iconIndex, int minWidth)
  {
    this(textId, iconKind, iconIndex);
    this.minWidth = minWidth;
  }

  public final void update() {
    int i = Draw.fontHeight(this.textSize);
    int j = 0;
    int k = 0;
    if (Draw.hasSprite(this.iconKind)) {
      j = Draw.spriteWidth(this.iconKind, this.iconIndex);
      k = Draw.spriteHeight(this.iconKind, this.iconIndex);
      this.iconColumnWidth = Math.max(j + 5, this.minWidth);
      // text flows beside the icon only when enough width remains
      this.columns = (host.width - j - 5 > 40 ? k / i + 1 : 0);
    } else {
      this.iconColumnWidth = 0;
      this.columns = 0;
    }
    this.lines = Strings.wrapTextInRegion(this.text, Draw.getFont(this.textSize), host.width, this.columns, this.iconColumnWidth);
    if (this.columns == 0) {
      value = this.lines.length * i + k;
      if (Draw.hasSprite(this.iconKind))
        value += 5;
    } else {
      value = Math.max(this.lines.length * i, k);
    }
  }

  public final void draw(Graphics graphics) {
    int i = Draw.fontHeight(this.textSize);
    int j = 0;
    if (Draw.hasSprite(this.iconKind))
      j = Draw.spriteHeight(this.iconKind, this.iconIndex);
    if (this.columns != 0) {
      int k = ScrollMenu.paintLeft;
      int m = ScrollMenu.paintTop;
      if (j < this.lines.length * i)
        m += (this.columns * i - j) / 2;
      else
        ScrollMenu.paintTop += (j - this.lines.length * i) / 2;
      Draw.drawSprite(graphics, k, m, this.iconKind, this.iconIndex, 20);
      ScrollMenu.paintLeft += this.iconColumnWidth;
      host.drawLinesRange(graphics, this.lines, 0, this.columns, 1, 4, 0, this.lineHeight, 0);
      ScrollMenu.paintLeft -= this.iconColumnWidth;
      ScrollMenu.paintTop += this.columns * i;
    } else if (Draw.hasSprite(this.iconKind)) {
      Draw.drawSprite(graphics, ScrollMenu.paintLeft + ScrollMenu.paintWidth / 2, ScrollMenu.paintTop, this.iconKind, this.iconIndex, 17);
      ScrollMenu.paintTop += j + 5;
    }
    host.drawLinesRange(graphics, this.lines, this.columns, this.lines.length, 1, 4, 0, this.lineHeight, 0);
  }
}
