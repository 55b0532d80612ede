/*
 * Lays out and paints a text block with an optional sprite icon inside a scrolling menu host.
 * update wraps the text and computes the height. It also decides the layout: either the icon sits
 * at the left with the first wrapped lines beside it, or the icon is centred above all the text.
 * draw must follow update, because it reads the lines and sideLines that update stores. draw moves
 * the shared ScrollMenu paint cursor (paintLeft, paintTop) down past what it paints, so the next
 * item starts below this one.
 */
import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends TextLabel
{
  private int iconKind;
  private int iconIndex;
  private int iconColumnWidth;
  private int minWidth;
  private int sideLines;

  /**
   * The private constructor leaves minWidth at 0, so the icon column is just the icon width plus
   * the 5 gap.
   */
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
    int textLineHeight = Draw.fontHeight(this.textSize);
    int iconWidth = 0;
    int iconHeight = 0;
    // The side layout is used only when the host width minus the icon and gap exceeds 40. For
    // example, a 30-high icon with 12-high text gives sideLines = 30 / 12 + 1 = 3 lines beside the
    // icon.
    if (Draw.hasSprite(this.iconKind)) {
      iconWidth = Draw.spriteWidth(this.iconKind, this.iconIndex);
      iconHeight = Draw.spriteHeight(this.iconKind, this.iconIndex);
      // The column is at least minWidth wide; for example, a 20-wide icon gives 32 with minWidth
      // 32, and 25 with minWidth 0.
      this.iconColumnWidth = Math.max(iconWidth + 5, this.minWidth);
      // text flows beside the icon only when enough width remains
      this.sideLines = (host.width - iconWidth - 5 > 40 ? iconHeight / textLineHeight + 1 : 0);
    } else {
      this.iconColumnWidth = 0;
      this.sideLines = 0;
    }
    // The wrapper also receives sideLines and the icon column width. The lines array it returns is
    // what draw later splits at sideLines, so update must run again whenever the text, text size
    // or host width changes.
    this.lines = Strings.wrapTextInRegion(this.text, Draw.getFont(this.textSize), host.width, this.sideLines, this.iconColumnWidth);
    if (this.sideLines == 0) {
      // Stacked layout: the icon sits above the text, plus the same 5 gap that draw adds after the
      // icon.
      height = this.lines.length * textLineHeight + iconHeight;
      if (Draw.hasSprite(this.iconKind))
        height += 5;
    } else {
      // Side layout: the height is the taller of the text block and the icon, because draw centres
      // the shorter one against the other.
      height = Math.max(this.lines.length * textLineHeight, iconHeight);
    }
  }

  /**
   * Relies on update having run, since it reads lines and sideLines and moves the shared paint
   * cursor.
   */
  public final void draw(Graphics graphics) {
    int textLineHeight = Draw.fontHeight(this.textSize);
    int iconHeight = 0;
    if (Draw.hasSprite(this.iconKind))
      iconHeight = Draw.spriteHeight(this.iconKind, this.iconIndex);
    if (this.sideLines != 0) {
      int iconX = ScrollMenu.paintLeft;
      int iconY = ScrollMenu.paintTop;
      // When the text is taller than the icon, the icon is centred in the side-line band; for
      // example, 3 lines of 12 and a 30-high icon put it (36 - 30) / 2 = 3 lower. Otherwise the
      // text is pushed down by half the difference so that it is centred on the icon.
      if (iconHeight < this.lines.length * textLineHeight)
        iconY += (this.sideLines * textLineHeight - iconHeight) / 2;
      else
        ScrollMenu.paintTop += (iconHeight - this.lines.length * textLineHeight) / 2;
      // Anchor 20 is the MIDP TOP | LEFT anchor.
      Draw.drawSprite(graphics, iconX, iconY, this.iconKind, this.iconIndex, 20);
      // The cursor is shifted right only while the beside-icon lines are drawn, then restored and
      // moved down past them, so the remaining lines start underneath at full width.
      ScrollMenu.paintLeft += this.iconColumnWidth;
      host.drawLinesRange(graphics, this.lines, 0, this.sideLines, 1, 4, 0, this.textColor, 0);
      ScrollMenu.paintLeft -= this.iconColumnWidth;
      ScrollMenu.paintTop += this.sideLines * textLineHeight;
    } else if (Draw.hasSprite(this.iconKind)) {
      // Anchor 17 (HCENTER | TOP) centres the icon on the paint width; the cursor then moves below
      // the icon plus the 5 gap that update counted in the height.
      Draw.drawSprite(graphics, ScrollMenu.paintLeft + ScrollMenu.paintWidth / 2, ScrollMenu.paintTop, this.iconKind, this.iconIndex, 17);
      ScrollMenu.paintTop += iconHeight + 5;
    }
    // Draws from sideLines to the end; in the stacked layout sideLines is 0, so every line is
    // drawn here.
    host.drawLinesRange(graphics, this.lines, this.sideLines, this.lines.length, 1, 4, 0, this.textColor, 0);
  }
}
