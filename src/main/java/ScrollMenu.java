/*
 * A scrolling list screen of Element items. open(id, param) clears the screen, fills it from the
 * packed "/m" block with that id through SaveLoader.readState, lets ScreenHandler.handleCommand
 * adjust it, and stores param as the wanted focus. layoutItems and reLayout measure the items,
 * place the list as a centred column or inside a bordered panel, and clamp the scroll;
 * updateScroll then eases scrollY halfway to scrollTarget per call. handleAction gives keys to the
 * focused Element first, then moves focus or runs one of two commands through HG.handleCommand.
 * openPushing and goBack keep a stack of screen id and focus frames.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
   // pen of the item being painted; the Elements move it along
   public static int paintLeft;
   public static int paintTop;
   public static int paintWidth;
   public static int paintMidY;
   public static int paintItemHeight;

   // the packed screens of "/m": id, layoutMode, fullWidth and the item block read by SaveLoader
   private static short[] screenIds;
   private static byte[] screenModes;
   private static boolean[] screenFull;
   private static byte[][] screenBlocks;

   /**
    * Pixels between neighbouring items; itemTop and paint count one GAP after each item, and
    * contentHeight counts one between each pair.
    */
   private static final int GAP = 4;

   /**
    * -1 until open has run.
    */
   public int resourceId = -1;
   public int layoutMode;
   public boolean fullWidth;
   public int width;
   public int left;
   public int right;
   public int viewLeft;
   public int viewTop;
   public int viewWidth;
   public int viewHeight;
   public boolean canScrollUp;
   public boolean canScrollDown;
   /**
    * open resets both command sets; handleAction treats commandId -1 as no command for key 7 and
    * altCommandId -1 as none for key 8.
    */
   public int commandValue = -1;
   public int commandId = -1;
   public int commandParam;
   public int altValue = -1;
   public int altCommandId = -1;
   public int altCommandParam;
   private String title;
   private Vector items = new Vector();
   // frames left by openPushing: int[] {frame id, focused item}
   private Vector history = new Vector();
   /**
    * Index into items, -1 for none; open stores it unchecked and layoutItems replaces an invalid
    * one.
    */
   private int focus = -1;
   private int areaTop;
   private int areaHeight;
   private int contentHeight;
   /**
    * Pixels scrolled into the content: scrollY is what paint shows, scrollTarget where
    * updateScroll is heading.
    */
   private int scrollY;
   private int scrollTarget;
   /**
    * Consecutive held calls of keys 2 to 5, used to delay and thin out repeats.
    */
   private int holdTicks;
   /**
    * Screen size at the last reLayout; paint lays out again when the screen size differs.
    */
   private int layoutWidth;
   private int layoutHeight;

   public ScrollMenu() {
   }

   /**
    * Opens the screen but does not lay it out, so focus is not validated until layoutItems runs.
    */
   public ScrollMenu(int menuId) {
      this();
      this.open(menuId, -1);
   }

   public static void loadPackedData() {
      // Loads once. After a failed read screenBlocks stays null, so a later call tries again and
      // open finds no screen meanwhile.
      if (screenBlocks != null) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(Random.openResource("/m"));
         int count = in.readShort();
         short[] ids = new short[count];
         byte[] modes = new byte[count];
         boolean[] full = new boolean[count];
         byte[][] blocks = new byte[count][];
         for (int i = 0; i < count; i++) {
            ids[i] = in.readShort();
            modes[i] = in.readByte();
            full[i] = in.readByte() != 0;
            blocks[i] = new byte[in.readUnsignedShort()];
            in.readFully(blocks[i]);
         }
         in.close();
         // The statics are set only after the whole resource was read, so a failed read changes
         // nothing.
         screenIds = ids;
         screenModes = modes;
         screenFull = full;
         screenBlocks = blocks;
      } catch (Exception e) {
      }
   }

   public final void open(int id, int param) {
      this.resourceId = id;
      // Items, title, layout and both commands are cleared first, so nothing carries over from the
      // previous screen.
      this.items.removeAllElements();
      this.title = null;
      this.layoutMode = 0;
      this.fullWidth = false;
      this.commandValue = this.altValue = -1;
      this.commandId = this.altCommandId = -1;
      this.commandParam = this.altCommandParam = 0;
      // Only the first block with a matching id is read; an unknown id leaves an empty screen, but
      // handleCommand below still runs for it.
      for (int i = 0; screenIds != null && i < screenIds.length; i++) {
         if (screenIds[i] == id) {
            this.layoutMode = screenModes[i];
            this.fullWidth = screenFull[i];
            try {
               // An exception while reading is dropped; the items added before it stay.
               SaveLoader.readState(this, new DataInputStream(new ByteArrayInputStream(screenBlocks[i])));
            } catch (Exception e) {
            }
            break;
         }
      }
      ScreenHandler.handleCommand(this, id);
      // Set after handleCommand, so the caller's param is the focus request; layoutItems checks
      // it.
      this.focus = param;
   }

   public final void openPushing(int menuId, int param, boolean push) {
      if (push) {
         // The current screen is saved before open replaces it.
         this.history.addElement(new int[] { this.resourceId, this.focus });
      }
      this.open(menuId, param);
      this.layoutItems();
   }

   // goes on from the sound prompt (frame 10) to the main menu; other frames are refreshed
   public final void openFrame() {
      if (this.resourceId == 10) {
         this.openPushing(7, -1, false);
      } else {
         // Re-opening the same id rebuilds the items and keeps the focus index.
         this.openPushing(this.resourceId, this.focus, false);
      }
   }

   public final void goBack() {
      int n = this.history.size();
      if (n > 0) {
         int[] frame = (int[]) this.history.elementAt(n - 1);
         this.history.removeElementAt(n - 1);
         // The saved focus is reapplied and checked by layoutItems.
         this.open(frame[0], frame[1]);
         this.layoutItems();
      } else {
         // With no saved frames the whole screen is handed back to HG.
         HG.popScreen();
      }
   }

   public final boolean containsFrame(int menuId) {
      if (this.resourceId == menuId) {
         return true;
      }
      for (int i = this.history.size(); --i >= 0;) {
         if (((int[]) this.history.elementAt(i))[0] == menuId) {
            return true;
         }
      }
      return false;
   }

   public final void setTitle(String text) {
      this.title = text;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void addItem(Element item) {
      item.attach(this);
      this.items.addElement(item);
   }

   public final void insertItem(Element item, int index) {
      item.attach(this);
      this.items.insertElementAt(item, index);
   }

   public final void removeItem(int index) {
      // focus is not changed here; getFocusedItem returns null once focus falls past the end.
      this.items.removeElementAt(index);
   }

   public final Element getItem(int index) {
      return (Element) this.items.elementAt(index);
   }

   public final int getItemCount() {
      return this.items.size();
   }

   public final Element getFocusedItem() {
      if (this.focus < 0 || this.focus >= this.items.size()) {
         return null;
      }
      return this.getItem(this.focus);
   }

   public final int getCommandValue() {
      return this.commandValue;
   }

   public final int getAltValue() {
      return this.altValue;
   }

   // first layout of the frame: focus the first selectable item and scroll to it
   public final void layoutItems() {
      // nextFocus(-1, 1) searches from index 0, so the first selectable item gets the focus, or -1
      // when there is none.
      if (this.focus < 0 || this.focus >= this.items.size() || !this.getItem(this.focus).isSelectable()) {
         this.focus = this.nextFocus(-1, 1);
      }
      // Scroll starts at 0 so showItem sets the target from the top, and scrollY jumps to it at
      // once, so the first view does not animate.
      this.scrollY = this.scrollTarget = 0;
      this.reLayout();
      this.scrollY = this.scrollTarget;
      this.updateScroll();
   }

   // measures the items and places the list for the current screen size
   public final void reLayout() {
      int sw = Draw.screenWidth;
      int sh = Draw.screenHeight;
      this.layoutWidth = sw;
      this.layoutHeight = sh;
      // Room for the header logo (sprite 0) on menu screens and in mode 4, then for the font 2
      // title line plus 10 pixels.
      int top = ScreenHandler.isMenuScreen(this) || this.layoutMode == 4 ? Draw.spriteHeight(0) : 0;
      if (this.title != null) {
         top += Draw.fontHeight(2) + 10;
      }
      top += GAP;
      // Room at the bottom for the taller of sprites 8 and 9, plus GAP.
      int bottom = sh - Math.max(Draw.spriteHeight(8), Draw.spriteHeight(9)) - GAP;
      int bx = Draw.spriteWidth(135) / 3;
      int by = Draw.spriteHeight(135) / 3;
      boolean panel = this.layoutMode >= 3 && this.layoutMode <= 5;
      if (panel) {
         // HG draws the frame one third of sprite 135 inside the view; the items keep clear of its border
         this.viewWidth = sw - 16;
         this.viewLeft = 8;
         // E.g. screen 240 and sprite 135 24 wide: bx 8, view 8 to 232, items 32 to 208, 176 wide.
         this.width = this.viewWidth - 4 * bx - 16;
         this.left = this.viewLeft + 2 * bx + 8;
      } else {
         // E.g. screen 240: items 180 wide from x 30.
         this.width = sw - sw / 4;
         this.left = (sw - this.width) / 2;
      }
      this.right = this.left + this.width;
      this.contentHeight = 0;
      for (int i = 0; i < this.items.size(); i++) {
         Element item = this.getItem(i);
         // Each item is updated before it is measured, so heights reflect its current content.
         item.update();
         // E.g. three items 20 high give 20 + 24 + 24 = 68.
         this.contentHeight += item.getHeight() + (i > 0 ? GAP : 0);
      }
      int area = bottom - top;
      if (panel) {
         // The panel fits the content plus the border room, is capped by the free area, and is
         // centred in it.
         this.viewHeight = Math.min(this.contentHeight + 4 * by + 8, area);
         this.viewTop = top + (area - this.viewHeight) / 2;
         this.areaTop = this.viewTop + 2 * by + 4;
         this.areaHeight = this.viewHeight - 4 * by - 8;
      } else {
         this.viewLeft = 0;
         this.viewTop = top;
         this.viewWidth = sw;
         this.viewHeight = area;
         // Shorter content is centred vertically; taller content starts at top and scrolls.
         this.areaTop = top + Math.max(0, (area - this.contentHeight) / 2);
         this.areaHeight = Math.min(area, this.contentHeight);
      }
      // Clamped to 0..contentHeight - areaHeight, and to 0 when everything fits.
      this.scrollTarget = Math.max(0, Math.min(this.scrollTarget, this.contentHeight - this.areaHeight));
      this.showItem(this.focus);
      // scrollY is only clamped, not set to the target, so updateScroll keeps easing toward it.
      this.scrollY = Math.max(0, Math.min(this.scrollY, this.contentHeight - this.areaHeight));
      this.updateScroll();
   }

   private int itemTop(int index) {
      int y = 0;
      for (int i = 0; i < index; i++) {
         y += this.getItem(i).getHeight() + GAP;
      }
      return y;
   }

   private int nextFocus(int from, int dir) {
      // Skips unselectable items; -1 when none is left in that direction.
      for (int i = from + dir; i >= 0 && i < this.items.size(); i += dir) {
         if (this.getItem(i).isSelectable()) {
            return i;
         }
      }
      return -1;
   }

   private void showItem(int index) {
      if (index < 0) {
         return;
      }
      int y = this.itemTop(index);
      int h = this.getItem(index).getHeight();
      // Scrolls down just enough to show the item's bottom; for an item taller than the area the
      // top check below wins.
      if (y + h > this.scrollTarget + this.areaHeight) {
         this.scrollTarget = y + h - this.areaHeight;
      }
      if (y < this.scrollTarget) {
         this.scrollTarget = y;
      }
   }

   // focus the next selectable item if it is (nearly) in view, otherwise scroll the text towards it
   private void moveFocus(int dir) {
      int step = Draw.fontHeight(1) * 2;
      int next = this.nextFocus(this.focus, dir);
      if (next != -1) {
         int y = this.itemTop(next);
         // E.g. area 100, target 0, step 24: a next item at y 110 gets focus since 110 < 124; one
         // at y 130 does not, and the view scrolls 24 instead.
         if (dir > 0 ? y < this.scrollTarget + this.areaHeight + step : y + this.getItem(next).getHeight() > this.scrollTarget - step) {
            this.focus = next;
            this.showItem(next);
            return;
         }
      }
      this.scrollTarget = Math.max(0, Math.min(this.scrollTarget + dir * step, this.contentHeight - this.areaHeight));
   }

   public final void updateScroll() {
      int d = this.scrollTarget - this.scrollY;
      if (d != 0) {
         // Moves half the distance, truncated toward zero, and at least one pixel, e.g. 9 away
         // moves 4, 2, 1, 1, 1.
         this.scrollY += d / 2 != 0 ? d / 2 : d;
      }
      this.canScrollUp = this.scrollY > 0;
      // Based on scrollY, not the target, so the flags follow the animation.
      this.canScrollDown = this.scrollY < this.contentHeight - this.areaHeight;
   }

   public final boolean handleAction(int key, boolean repeat, boolean held) {
      Element item = this.getFocusedItem();
      if (key >= 2 && key <= 5) {
         // a held key repeats after a short delay, every second frame
         if (held) {
            // Held calls 1 to 5 are swallowed and then only even counts act (6, 8, 10...);
            // returning true consumes the key without acting.
            if (++this.holdTicks < 5 || (this.holdTicks & 1) != 0) {
               return true;
            }
         } else {
            this.holdTicks = 0;
         }
      }
      if (key == 6 && held) {
         // A held key 6 is consumed so holding it does not activate the item again.
         return true;
      }
      // The focused item gets the key first; only keys it leaves unused reach the switch.
      if (item != null && item.handleKey(key)) {
         return true;
      }
      switch (key) {
      case 2:
      case 5:
         this.moveFocus(key == 2 ? -1 : 1);
         return true;
      case 3:
      case 4:
         // Keys 3 and 4 count as handled whenever an item is focused, even though nothing more
         // happens here.
         return item != null;
      case 6:
         return item != null && item.activate();
      case 7:
         if (this.commandId == -1) {
            return false;
         }
         HG.handleCommand(this.commandId, this.commandParam);
         return true;
      case 8:
         if (this.altCommandId == -1) {
            return false;
         }
         HG.handleCommand(this.altCommandId, this.altCommandParam);
         return true;
      default:
         return false;
      }
   }

   public final void paintTitle(Graphics g, int y, int w, int h, int bgColor, int fgColor) {
      g.setColor(bgColor);
      g.fillRect(0, y, w, h);
      // Title in font 2, centred in the band, style 0.
      Draw.drawText(g, w / 2, y + h / 2, this.title, 2, Graphics.HCENTER | Graphics.VCENTER, 0, fgColor, 0);
   }

   public final void paint(Graphics g) {
      if (this.layoutWidth != Draw.screenWidth || this.layoutHeight != Draw.screenHeight) {
         this.reLayout();
      }
      // Items partly outside the area are cut by this clip.
      g.setClip(0, this.areaTop, Draw.screenWidth, this.areaHeight);
      int y = this.areaTop - this.scrollY;
      for (int i = 0; i < this.items.size(); i++) {
         Element item = this.getItem(i);
         int h = item.getHeight();
         // Only items meeting the area get the pen and are drawn; y still advances for every item.
         if (y + h > this.areaTop && y < this.areaTop + this.areaHeight) {
            paintLeft = this.left;
            paintWidth = this.width;
            paintTop = y;
            paintItemHeight = h;
            paintMidY = y + h / 2;
            item.draw(g);
         }
         y += h + GAP;
      }
      // The clip goes to the full screen, not back to the caller's clip.
      Draw.resetClip(g);
   }

   // draws a one-line label at the pen; a label wider than the pen scrolls while its item is focused
   public static void drawText(Graphics g, String text, int font, int anchor, int style, int color, int outline, boolean active) {
      int x = paintLeft;
      if ((anchor & Graphics.HCENTER) != 0) {
         x += paintWidth / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x += paintWidth;
      }
      int over = Draw.stringWidth(text, Draw.getFont(font)) - paintWidth;
      if (over <= 0) {
         // Text that fits is drawn at the item's vertical middle, whatever the vertical bits of
         // anchor are.
         Draw.drawText(g, x, paintMidY, text, font, anchor, style, color, outline);
         return;
      }
      int shift = 0;
      if (active) {
         // Cycle of over + 40 steps of 40 time units: 20 steps at 0, one pixel per step to over,
         // then about 20 steps held there. E.g. over 60: steps 0 to 20 give 0, step 50 gives 30,
         // steps 80 to 99 give 60.
         shift = Math.max(0, Math.min(HG.totalTime / 40 % (over + 40) - 20, over));
      }
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.clipRect(paintLeft, cy, paintWidth, ch);
      // Scrolling text is always left-aligned from paintLeft, so centred or right alignment is
      // dropped for it.
      Draw.drawText(g, paintLeft - shift, paintMidY, text, font, anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT, style, color, outline);
      g.setClip(cx, cy, cw, ch);
   }

   public final void paintLabel(Graphics g, String text, int font, int anchor, int style, int color, int outline, int y) {
      int x = this.left;
      if ((anchor & Graphics.HCENTER) != 0) {
         x += this.width / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         // RIGHT aligns to this.right; y comes from the caller, not from the pen.
         x = this.right;
      }
      Draw.drawText(g, x, y, text, font, anchor, style, color, outline);
   }

   public final void paintLines(Graphics g, String[] lines, int font, int align, int color) {
      // Draws every line with style 0 and outline colour 0.
      this.drawLinesRange(g, lines, 0, lines.length, font, align, 0, color, 0);
   }

   // draws lines[from..to-1] downwards from the pen without moving it
   public final void drawLinesRange(Graphics g, String[] lines, int from, int to, int font, int align, int style, int color, int outline) {
      int x = paintLeft;
      // Only the horizontal bits of align count; the lines are always TOP-anchored.
      int anchor = Graphics.TOP | Graphics.LEFT;
      if ((align & Graphics.HCENTER) != 0) {
         x += paintWidth / 2;
         anchor = Graphics.TOP | Graphics.HCENTER;
      } else if ((align & Graphics.RIGHT) != 0) {
         x += paintWidth;
         anchor = Graphics.TOP | Graphics.RIGHT;
      }
      // Lines are spaced by the font height with no extra gap.
      int h = Draw.fontHeight(font);
      int y = paintTop;
      for (int i = from; i < to; i++) {
         Draw.drawText(g, x, y, lines[i], font, anchor, style, color, outline);
         y += h;
      }
   }
}
