import javax.microedition.lcdui.Graphics;

public class Button extends Element {
   private String text;
   private int x;
   private int y;
   protected int normalStyle = 0;
   protected int normalColor;
   protected int activeColor;
   protected int activeStyle;
   protected int hoverColor;
   protected int hoverStyle;

   public Button() {
      this.normalColor = Draw.color(14);
      this.activeColor = Draw.color(15);
      this.activeStyle = 2;
      this.hoverColor = Draw.color(19);
      this.hoverStyle = Draw.color(20);
      this.hidden = true;
   }

   public Button(int textId, byte unused) {
      this(textId);
   }

   private Button(int textId) {
      this(textId, -1, 0);
   }

   public Button(int textId, int x, int y) {
      this(Strings.getString(textId), x, y);
   }

   public Button(String text, int x, int y) {
      this();
      this.text = Strings.unescapePipes(text);
      this.x = x;
      this.y = y;
   }

   public final void update() {
      this.value = Draw.spriteHeight(1);
   }

   public boolean isFocusable() {
      if (this.enabled) {
         HG.handleCommand(this.x, this.y);
         return true;
      } else {
         return false;
      }
   }

   public void draw(Graphics graphics) {
      drawHeader(graphics);
      this.drawLabel(graphics);
   }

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
      if (this.isActive()) {
         if (!this.enabled) {
            style = 0;
            color = Draw.color(16);
            outlineColor = 0;
         } else {
            style = this.activeStyle;
            color = this.hoverColor;
            outlineColor = this.hoverStyle;
         }
      } else {
         if (!this.enabled) {
            style = 0;
            color = Draw.color(17);
            outlineColor = 0;
         } else {
            style = this.normalStyle;
            color = this.normalColor;
            outlineColor = this.activeColor;
         }
      }

      ScrollMenu.drawText(graphics, this.text, 2, 3, style, color, outlineColor, this.isActive());
   }
}
