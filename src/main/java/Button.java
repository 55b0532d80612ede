/*
 * Represents a selectable menu entry with a text label and a command id and parameter that
 * activate passes to HG.handleCommand when the button is enabled. draw must run drawHeader before
 * drawLabel, because drawHeader draws a bar and then narrows the shared ScrollMenu paint area that
 * drawLabel paints into.
 */
import javax.microedition.lcdui.Graphics;

public class Button extends Element {
   private String text;
   private int commandId;
   private int commandParam;
   protected int normalStyle = 0;
   protected int normalColor;
   protected int normalOutline;
   protected int activeStyle;
   protected int activeColor;
   protected int activeOutline;

   public Button() {
      this.normalColor = Draw.color(14);
      this.normalOutline = Draw.color(15);
      this.activeStyle = 2;
      this.activeColor = Draw.color(19);
      this.activeOutline = Draw.color(20);
      this.selectable = true;
   }

   /**
    * The byte argument is ignored, and the button gets command id -1 and parameter 0.
    */
   public Button(int textId, byte unused) {
      this(textId);
   }

   private Button(int textId) {
      this(textId, -1, 0);
   }

   public Button(int textId, int commandId, int commandParam) {
      this(Strings.getString(textId), commandId, commandParam);
   }

   /**
    * Every text constructor ends here, after this() has set the default colors and made the button
    * selectable.
    */
   public Button(String text, int commandId, int commandParam) {
      this();
      this.text = Strings.unescapePipes(text);
      this.commandId = commandId;
      this.commandParam = commandParam;
   }

   public final void update() {
      this.height = Draw.spriteHeight(1);
   }

   public boolean activate() {
      if (this.enabled) {
         HG.handleCommand(this.commandId, this.commandParam);
         return true;
      } else {
         return false;
      }
   }

   public void draw(Graphics graphics) {
      drawHeader(graphics);
      this.drawLabel(graphics);
   }

   /**
    * Example: left 10 and width 100 draw a bar from 2 with width 116, then leave left 14 and width
    * 92 for the label, and paintMidY becomes the item's vertical center.
    */
   protected static void drawHeader(Graphics graphics) {
      Draw.drawBar(graphics, ScrollMenu.paintLeft - 8, ScrollMenu.paintTop, ScrollMenu.paintWidth + 16, 1);

      ScrollMenu.paintLeft += 4;
      ScrollMenu.paintWidth -= 8;
      ScrollMenu.paintMidY = ScrollMenu.paintTop + ScrollMenu.paintItemHeight / 2;
   }

   protected final void drawLabel(Graphics graphics) {
      int color;
      int style;
      int outlineColor;
      // A disabled button ignores its configured fields and uses style 0 and no outline, with
      // color 16 when active or 17 otherwise.
      if (this.isActive()) {
         if (!this.enabled) {
            style = 0;
            color = Draw.color(16);
            outlineColor = 0;
         } else {
            style = this.activeStyle;
            color = this.activeColor;
            outlineColor = this.activeOutline;
         }
      } else {
         if (!this.enabled) {
            style = 0;
            color = Draw.color(17);
            outlineColor = 0;
         } else {
            style = this.normalStyle;
            color = this.normalColor;
            outlineColor = this.normalOutline;
         }
      }

      ScrollMenu.drawText(graphics, this.text, 2, 3, style, color, outlineColor, this.isActive());
   }
}
