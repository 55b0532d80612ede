/*
 * Static drawing helpers for a MIDP game. loadResource fills tables from whitespace-separated text
 * resources: a sprite table ("/g…"), an int table ("/c…") and fonts ("/f…"). setLoading then
 * creates or drops the images that the sprite table names. drawSprite cuts one frame out of a
 * sheet laid out 16 frames per row and places it by anchor, and the panel, bar, number and icon
 * helpers are built on it. Text goes through drawText with fonts from the table, falling back to
 * the default font. Two methods also switch the auto-repeat flag in the KeyTables key tables.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Draw {
   /**
    * Never written in this class and 0 by default; while both are 0, fillBackground fills nothing
    * and resetClip leaves an empty clip.
    */
   public static int screenWidth;
   public static int screenHeight;
   // sprite table from "/gt": image path and frame size per sprite id; frame = row * 16 + column
   private static String[] paths = new String[0];
   /**
    * Parallel to paths; an entry stays null until setLoading(true) creates it, or when its image
    * could not be created.
    */
   private static Image[] images = new Image[0];
   /**
    * One size per sprite id, so every frame of a sheet has the same width and height.
    */
   private static int[] frameWidths = new int[0];
   private static int[] frameHeights = new int[0];
   // int table from "/c" (colours and numbers) and fonts from "/f"
   private static int[] constants = new int[0];
   private static Font[] fonts = new Font[0];

   // "/gt": id path frameWidth frameHeight; "/c": one int per index (0x for hex); "/f": face style size per font
   public static void loadResource(String name) throws IOException {
      String[] tokens = readTokens(name);
      int i;
      // Picks the table by the second character, so "/gt" selects 'g'; a name with another second
      // character is read but changes nothing, and a name shorter than two characters throws from
      // charAt.
      switch (name.charAt(1)) {
         case 'g':
            // First pass: the arrays are sized to the highest id plus one, e.g. ids 0, 5 and 2
            // give 6 slots, and ids that are not listed keep a null path, so hasSprite is false
            // for them.
            int count = 0;
            for (i = 0; i < tokens.length; i += 4) {
               count = Math.max(count, Integer.parseInt(tokens[i]) + 1);
            }

            // Fresh arrays drop every image loaded before, so setLoading(true) has to run again
            // after reloading the sprite table.
            paths = new String[count];
            images = new Image[count];
            frameWidths = new int[count];
            frameHeights = new int[count];

            // A token count that is not a multiple of four makes this pass index past the end and
            // throw; a repeated id keeps its last line.
            for (i = 0; i < tokens.length; i += 4) {
               int id = Integer.parseInt(tokens[i]);
               paths[id] = tokens[i + 1];
               frameWidths[id] = Integer.parseInt(tokens[i + 2]);
               frameHeights[id] = Integer.parseInt(tokens[i + 3]);
            }
            break;
         case 'c':
            constants = new int[tokens.length];

            for (i = 0; i < tokens.length; i++) {
               // E.g. "0xFF8000" gives 16744448; hex values above 0x7FFFFFFF such as "0xFF000000"
               // overflow int and throw NumberFormatException.
               constants[i] = tokens[i].startsWith("0x") ? Integer.parseInt(tokens[i].substring(2), 16) : Integer.parseInt(tokens[i]);
            }
            break;
         case 'f':
            // Integer division drops one or two leftover tokens, e.g. 7 tokens give 2 fonts.
            fonts = new Font[tokens.length / 3];

            for (i = 0; i < fonts.length; i++) {
               // Each group of three tokens is passed to Font.getFont in the order face, style,
               // size.
               fonts[i] = Font.getFont(Integer.parseInt(tokens[i * 3]), Integer.parseInt(tokens[i * 3 + 1]), Integer.parseInt(tokens[i * 3 + 2]));
            }
      }
   }

   private static String[] readTokens(String name) throws IOException {
      InputStream in = Draw.class.getResourceAsStream(name);
      if (in == null) {
         // An absent resource ends the load with the name as the exception message.
         throw new IOException(name);
      }

      StringBuffer text = new StringBuffer();
      int c;
      while ((c = in.read()) != -1) {
         // Each byte becomes one char directly, with no charset decoding.
         text.append((char)c);
      }

      in.close();
      Vector tokens = new Vector();
      int start = -1;

      // Runs one index past the end so a final token without trailing whitespace is still emitted;
      // any char up to ' ', including tabs and newlines, separates tokens.
      for (int i = 0; i <= text.length(); i++) {
         if (i == text.length() || text.charAt(i) <= ' ') {
            if (start >= 0) {
               tokens.addElement(text.toString().substring(start, i));
               start = -1;
            }
         } else if (start < 0) {
            start = i;
         }
      }

      String[] result = new String[tokens.size()];
      tokens.copyInto(result);
      return result;
   }

   // true: load the images of the sprite table that are not loaded yet; false: release them
   public static void setLoading(boolean load) {
      for (int i = 0; i < paths.length; i++) {
         if (!load) {
            images[i] = null;
         } else if (images[i] == null && paths[i] != null) {
            // An id whose path matches an earlier id reuses that Image object, so a sheet shared
            // by several ids is created once; if the earlier entry is null, creation is tried
            // again below.
            for (int j = 0; j < i; j++) {
               if (paths[i].equals(paths[j])) {
                  images[i] = images[j];
               }
            }

            if (images[i] == null) {
               try {
                  images[i] = Image.createImage(paths[i]);
               } catch (IOException e) {
                  // A failed image leaves the slot null, so drawSprite draws nothing for it and
                  // the next setLoading(true) retries it.
                  images[i] = null;
               }
            }
         }
      }
   }

   public static boolean hasSprite(int sprite) {
      return sprite >= 0 && sprite < paths.length && paths[sprite] != null;
   }

   public static int spriteWidth(int sprite) {
      return hasSprite(sprite) ? frameWidths[sprite] : 0;
   }

   public static int spriteHeight(int sprite) {
      return hasSprite(sprite) ? frameHeights[sprite] : 0;
   }

   /**
    * The frame argument is ignored because all frames of a sheet share one size.
    */
   public static int spriteWidth(int sprite, int frame) {
      return spriteWidth(sprite);
   }

   public static int spriteHeight(int sprite, int frame) {
      return spriteHeight(sprite);
   }

   public static void drawSprite(Graphics g, int x, int y, int sprite, int frame, int anchor) {
      // An unknown id, an image that is not loaded or a negative frame is skipped without any
      // error.
      if (!hasSprite(sprite) || images[sprite] == null || frame < 0) {
         return;
      }

      Image image = images[sprite];
      int w = frameWidths[sprite];
      int h = frameHeights[sprite];
      // Frame 33 with frames w by h gives column 33 & 15 = 1 and row 33 >> 4 = 2, so sx = w and sy
      // = 2h.
      int sx = (frame & 15) * w;
      int sy = (frame >> 4) * h;
      // A frame outside the sheet's pixels is skipped.
      if (sx + w > image.getWidth() || sy + h > image.getHeight()) {
         return;
      }

      // HCENTER wins over RIGHT and the default is the left edge; e.g. w 12 with HCENTER moves x
      // back by 6. BASELINE is treated like BOTTOM below.
      if ((anchor & Graphics.HCENTER) != 0) {
         x -= w / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= w;
      }

      if ((anchor & Graphics.VCENTER) != 0) {
         y -= h / 2;
      } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= h;
      }

      // The anchor offsets are already applied to x and y, so the region is placed by its top-left
      // corner.
      g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
   }

   // framed box around the area x,y,w,h: frames 0,1,2 / 16,18 / 32,33,34 of the frame sprite are the corners and
   // edges, drawn outside the area; the area is filled with fillColor at opacity percent (no fill if fillColor < 0)
   public static void drawPanel(Graphics g, int x, int y, int w, int h, int frameSprite, int opacity, int fillColor) {
      if (fillColor >= 0 && w > 0 && h > 0) {
         int[] row = new int[w];
         // E.g. opacity 50 gives alpha 50 * 255 / 100 = 127, and the top byte of fillColor is
         // masked off before the alpha is put there.
         int argb = opacity * 255 / 100 << 24 | fillColor & 16777215;

         for (int i = 0; i < w; i++) {
            row[i] = argb;
         }

         // One row buffer of w pixels is drawn h times with alpha processing on, instead of a w by
         // h buffer.
         for (int j = 0; j < h; j++) {
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
         }
      }

      int bw = spriteWidth(frameSprite);
      int bh = spriteHeight(frameSprite);
      // With no frame sprite only the fill is drawn.
      if (bw <= 0 || bh <= 0) {
         return;
      }

      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      // Edge tiles step by whole tile widths, so the last one can overrun x + w; clipping to the
      // strip between the corners cuts it off. clipRect intersects with the caller's clip, which
      // is saved above and restored after each edge pass.
      g.clipRect(x, y - bh, w, h + (bh << 1));

      for (int i = x; i < x + w; i += bw) {
         // The top edge sits above the area (bottom-anchored at y) and the bottom edge below it
         // (top-anchored at y + h).
         drawSprite(g, i, y, frameSprite, 1, Graphics.BOTTOM | Graphics.LEFT);
         drawSprite(g, i, y + h, frameSprite, 33, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(clipX, clipY, clipW, clipH);
      g.clipRect(x - bw, y, w + (bw << 1), h);

      for (int j = y; j < y + h; j += bh) {
         drawSprite(g, x, j, frameSprite, 16, Graphics.TOP | Graphics.RIGHT);
         drawSprite(g, x + w, j, frameSprite, 18, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(clipX, clipY, clipW, clipH);
      // Corners are drawn after the clip is restored, each outside the area at its corner.
      drawSprite(g, x, y, frameSprite, 0, Graphics.BOTTOM | Graphics.RIGHT);
      drawSprite(g, x + w, y, frameSprite, 2, Graphics.BOTTOM | Graphics.LEFT);
      drawSprite(g, x, y + h, frameSprite, 32, Graphics.TOP | Graphics.RIGHT);
      drawSprite(g, x + w, y + h, frameSprite, 34, Graphics.TOP | Graphics.LEFT);
   }

   // horizontal bar w wide: frame 0 left end, frame 1 repeated middle, frame 2 right end
   public static void drawBar(Graphics g, int x, int y, int w, int sprite) {
      int cap = spriteWidth(sprite);
      // Without a sprite nothing is drawn; when w is at most twice cap, the loop does not run and
      // only the two end caps are drawn.
      if (cap <= 0) {
         return;
      }

      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipW = g.getClipWidth();
      int clipH = g.getClipHeight();
      // Keeps the repeated middle tiles off the end caps, which are drawn afterwards under the
      // caller's clip.
      g.clipRect(x + cap, y, w - (cap << 1), spriteHeight(sprite));

      for (int i = x + cap; i < x + w - cap; i += cap) {
         drawSprite(g, i, y, sprite, 1, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(clipX, clipY, clipW, clipH);
      drawSprite(g, x, y, sprite, 0, Graphics.TOP | Graphics.LEFT);
      drawSprite(g, x + w, y, sprite, 2, Graphics.TOP | Graphics.RIGHT);
   }

   // decimal value from the digit sprite: frames 0-9 are the digits, frame 10 the minus sign
   public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitSprite) {
      // A negative value keeps its '-', e.g. -42 draws frames 10, 4, 2.
      String digits = String.valueOf(value);
      int w = spriteWidth(digitSprite);
      if ((anchor & Graphics.HCENTER) != 0) {
         // E.g. 3 characters of width 8 with HCENTER start 12 pixels left of x.
         x -= digits.length() * w / 2;
      } else if ((anchor & Graphics.RIGHT) != 0) {
         x -= digits.length() * w;
      }

      // The horizontal bits are replaced by LEFT because the offset is already applied; the
      // vertical bits still go to drawSprite.
      anchor = anchor & ~(Graphics.HCENTER | Graphics.RIGHT) | Graphics.LEFT;

      for (int i = 0; i < digits.length(); i++) {
         char c = digits.charAt(i);
         drawSprite(g, x, y, digitSprite, c == '-' ? 10 : c - '0', anchor);
         x += w;
      }
   }

   public static Font getFont(int font) {
      // An index outside the font table gives the default font.
      return font >= 0 && font < fonts.length ? fonts[font] : Font.getDefaultFont();
   }

   public static int fontHeight(int font) {
      return getFont(font).getHeight();
   }

   public static int stringWidth(String text, Font font) {
      return font.stringWidth(text);
   }

   // style 0 plain, 1 shadowed, 2 outlined; shadow and outline in outlineColor
   public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int outlineColor) {
      Font f = getFont(font);
      g.setFont(f);
      // MIDP drawString accepts no VCENTER, so the text is moved up by half the font height and
      // drawn TOP-anchored instead.
      int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
      if ((anchor & Graphics.VCENTER) != 0) {
         y -= f.getHeight() / 2;
         vertical = Graphics.TOP;
      }

      int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
      // A missing vertical or horizontal part of the anchor defaults to TOP or LEFT.
      anchor = (vertical != 0 ? vertical : Graphics.TOP) | (horizontal != 0 ? horizontal : Graphics.LEFT);
      if (style == 2) {
         g.setColor(outlineColor);

         // The outline is the text drawn at its eight one-pixel neighbours; a style other than 1
         // or 2 draws plain text.
         for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
               if (dx != 0 || dy != 0) {
                  g.drawString(text, x + dx, y + dy, anchor);
               }
            }
         }
      } else if (style == 1) {
         g.setColor(outlineColor);
         g.drawString(text, x + 1, y + 1, anchor);
      }

      // The main colour is drawn last so it sits on top of the shadow or outline.
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   public static void fillBackground(Graphics g, int rgb) {
      g.setColor(rgb);
      g.fillRect(0, 0, screenWidth, screenHeight);
   }

   public static void resetClip(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   // header logo (sprite 0), centred on x below y
   public static void drawCenteredIcon(Graphics g, int x, int y, int frame) {
      drawSprite(g, x, y, 0, frame, Graphics.TOP | Graphics.HCENTER);
   }

   // scroll arrow standing on y with its left edge at x
   public static void drawScrollArrow(Graphics g, int x, int y, int sprite, int frame) {
      drawSprite(g, x, y, sprite, frame, Graphics.BOTTOM | Graphics.LEFT);
   }

   // darken rgb by percent
   public static int shade(int rgb, int percent) {
      int keep = 100 - percent;
      // E.g. 0x804020 at 25 percent keeps 75 percent of each channel: 128, 64, 32 become 96, 48,
      // 24, giving 0x603018. The alpha byte is dropped.
      return (rgb >> 16 & 255) * keep / 100 << 16 | (rgb >> 8 & 255) * keep / 100 << 8 | (rgb & 255) * keep / 100;
   }

   public static int color(int index) {
      // Reads the "/c" table directly; an index outside it throws, and the table is empty until
      // "/c" is loaded.
      return constants[index];
   }

   // scale in tenths, from the "/c" table
   public static int getScaleFactor(int index) {
      return constants[index];
   }

   // auto-repeat (flag 4) on or off for the keys whose key mask shares a bit with keyMask
   public static void setKeyRepeat(int keyMask, boolean repeat) {
      // keyActions is read in steps of three: flags at i and key mask at i + 2.
      for (int i = 0; i < KeyTables.keyActions.length; i += 3) {
         if ((KeyTables.keyActions[i + 2] & keyMask) != 0) {
            if (repeat) {
               KeyTables.keyActions[i] |= 4;
            } else {
               KeyTables.keyActions[i] &= ~4;
            }
         }
      }
   }

   // auto-repeat for the key bound to the key code in keyMapPairs
   public static void setKeyCodeRepeat(int code, boolean repeat) {
      for (int i = 0; i < KeyTables.keyMapPairs.length; i += 2) {
         if (KeyTables.keyMapPairs[i] == code) {
            // Pair number i >> 1 becomes the mask bit, e.g. a code at i = 6 gives 1 << 3 = 8;
            // every pair with the code is switched, not only the first.
            setKeyRepeat(1 << (i >> 1), repeat);
         }
      }
   }
}
