/*
 * Holds a stack of drawable items in two parallel vectors, item i styled by style array i, and
 * keeps running content width and height as items are added. Each add method writes its item's
 * size into columns 1 and 2 of the style array. paint uses those heights to skip rows above the
 * view and stop below it, and clips to the box. It also advances scrolling once per unpaused frame
 * and draws edge markers when content overflows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of text, icons, stat tables and cost labels, drawn
 * clipped to its box with optional scroll arrows.
 */
public final class ScrollList
{
    /**
     * Bit 1 turns off wrapping, one item per text; with bit 4 as well (5), texts are laid side by
     * side. Bit 2 makes scrolling wrap around the content.
     */
    int flags;
    int width;
    int height;
    private int contentWidth;
    int contentHeight;
    int scrollX;
    int scrollY;
    int scrollMode;      // 1 = ease scrollY toward scrollTarget
    private int scrollTarget;
    /**
     * Sprite id for the edge markers; 0 turns them off, and the constructor sets 2.
     */
    private int scrollbarIcon;
    /**
     * Frames left before automatic scrolling resumes on each axis; paint counts them down.
     */
    private int hideCountdownX;
    private int hideCountdownY;
    /**
     * Extra x offset of the edge markers from the box's left edge.
     */
    int iconInset;
    private Vector items;      // Strings, Bytes, Integers, Accumulators or TextBlocks
    private Vector itemStyles; // per item {align, w, h, font, text style values...}

    public ScrollList(int width, int height)
    {
        flags = 0;
        this.width = width;
        this.height = height;
        scrollbarIcon = 2;
        items = new Vector(10, 10);
        itemStyles = new Vector(10, 10);
        scrollMode = 0;
        scrollTarget = 0;
    }

    private ScrollList() {}

    /**
     * Keeps the scroll position but zeroes the target. Content sizes restart at 0, so paint draws
     * nothing until an item is added.
     */
    public final void reset(int width, int height, int flags)
    {
        this.flags = flags;
        this.width = width;
        this.height = height;
        items.removeAllElements();
        itemStyles.removeAllElements();
        contentWidth = 0;
        contentHeight = 0;
        scrollTarget = 0;
    }

    /**
     * Style arrays are stored by reference, so writing columns 1 and 2 also changes them for
     * earlier items that share the array.
     */
    public final void addText(String text, int[] style)
    {
        int lineHeight = Draw.fontHeight(style[3]);
        int line = 0;
        int w;
        // Side-by-side layout (flags & 5 == 5) sums widths and keeps the tallest line; otherwise
        // widths take the max and heights add.
        if((flags & 1) == 1)
        {
            w = Draw.getFont(style[3]).stringWidth(text);
            style[1] = w;
            style[2] = lineHeight;
            items.addElement(text);
            itemStyles.addElement(style);
            if((flags & 5) == 5)
            {
                contentWidth += w;
                contentHeight = Math.max(contentHeight, lineHeight);
            } else
            {
                contentWidth = Math.max(contentWidth, w);
                contentHeight += lineHeight;
            }
            return;
        }
        // One item per wrapped line, each as wide as the list; three lines of font height 12 add
        // 36 to contentHeight.
        String lines[] = Strings.wrapText(text, Draw.getFont(style[3]), width);
        style[1] = w = width;
        style[2] = lineHeight;
        for(line = 0; line < lines.length; line++)
        {
            items.addElement(lines[line]);
            itemStyles.addElement(style);
            contentHeight += lineHeight;
        }
        contentWidth = Math.max(contentWidth, w);
    }

    public final void addSpacer(Byte item, int[] style)
    {
        // The Byte is the spacer's height in pixels; MenuController passes 8.
        int lineHeight = item;
        style[1] = 1;
        style[2] = lineHeight;
        items.addElement(item);
        itemStyles.addElement(style);
        contentWidth = Math.max(contentWidth, 1);
        contentHeight += lineHeight;
    }

    public final void addIcon(int iconId, int reserved, int[] style)
    {
        int h = Draw.spriteHeight(iconId);
        int w = Draw.spriteWidth(iconId);
        // Packs the sprite id into the top 16 bits with frame 0 below; paint unpacks it with /
        // 65536 and & 0xffff, so id 5 is stored as 327680.
        Integer item = new Integer(iconId << 16);
        style[1] = w;
        style[2] = h;
        items.addElement(item);
        itemStyles.addElement(style);
        contentWidth = Math.max(contentWidth, w);
        contentHeight += h;
    }

    public final void addStatList(Accumulator stats, int[] style)
    {
        // 24 pixels plus 20 per set wave flag, matching the rows paint draws; 3 flags give 84.
        int height = 24;
        for(int i = 0; i < 5; i++)
            if(GameEngine.waves.flags[i]) height += 20;
        int w = 160;
        style[1] = w;
        style[2] = height;
        items.addElement(stats);
        itemStyles.addElement(style);
        contentWidth = Math.max(contentWidth, w);
        contentHeight += height;
    }

    public final void addLabel(TextBlock label, int[] style)
    {
        // Tall enough for either sprite 132 or a line of font 1.
        int h = Math.max(Draw.spriteHeight(132), Draw.fontHeight(1));
        int w = width;
        style[1] = w;
        style[2] = h;
        items.addElement(label);
        itemStyles.addElement(style);
        contentWidth = Math.max(contentWidth, w);
        contentHeight += h;
    }

    /**
     * Anchor bits shift the box: 1 centres and 8 right-aligns horizontally, while 2 centres and
     * 0x20 bottom-aligns vertically. MenuController's 20 sets none of these, so x, y is the
     * top-left corner.
     */
    public final void paint(Graphics g, int x, int y, int anchor)
    {
        if(contentWidth == 0 || contentHeight == 0) return;
        if(anchor != 0)
        {
            if((anchor & 1) == 1) x -= width / 2;
            else if((anchor & 8) == 8) x -= width;
            if((anchor & 2) == 2) y -= height / 2;
            else if((anchor & 0x20) == 32) y -= height;
        }
        if(!HG.isPaused())
        {
            // Mode 0 steps by 1 per frame once the countdown is spent; horizontally only when the
            // content is wider than the box.
            if(scrollMode == 0)
            {
                if(contentWidth > width)
                {
                    if(hideCountdownX > 0) hideCountdownX--;
                    else scrollX++;
                }
                if(hideCountdownY > 0) hideCountdownY--;
                else scrollY++;
            }
            if(scrollMode == 1)
            {
                if(scrollTarget < scrollY)
                {
                    int dy;
                    // Moves pattern[4] / pattern[5] of the remaining distance, at least 1 so it
                    // never stalls short of the target.
                    if((dy = (scrollY - scrollTarget) * TileRenderer.pattern[4] / TileRenderer.pattern[5]) == 0) dy = 1;
                    scrollY -= dy;
                }
                if(scrollTarget > scrollY)
                {
                    int dy;
                    if((dy = (scrollTarget - scrollY) * TileRenderer.pattern[4] / TileRenderer.pattern[5]) == 0) dy = 1;
                    scrollY += dy;
                }
            }
            if((flags & 2) == 2)
            {
                // Java's % keeps the sign, so negatives are shifted back into range: contentHeight
                // 100 and scrollY -5 become 95.
                scrollX %= contentWidth;
                scrollY %= contentHeight;
                if(scrollX < 0) scrollX += contentWidth;
                if(scrollY < 0) scrollY += contentHeight;
            } else
            if((flags & 1) == 1)
            {
                if(scrollX > contentWidth) scrollX = -contentWidth;
            } else
            {
                // In eased mode, reaching either end pulls the target to that end, cancelling the
                // overshoot scrollBy allows.
                scrollX = Random.clamp(scrollX, contentWidth - width);
                scrollY = Random.clamp(scrollY, contentHeight - height);
                if(scrollMode == 1)
                {
                    if(scrollY <= 0) scrollTarget = 0;
                    if(scrollY >= contentHeight - height) scrollTarget = contentHeight - height;
                }
            }
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipH = g.getClipHeight();
        int oldClipW = g.getClipWidth();
        // Intersects the box with the caller's clip. Nothing is drawn if they do not overlap, and
        // otherwise the original clip is restored at the end.
        int clipX = Math.max(oldClipX, x);
        int clipY = Math.max(oldClipY, y);
        int visibleW = Math.min(oldClipX + oldClipW, x + width) - clipX;
        int visibleH = Math.min(oldClipY + oldClipH, y + height) - clipY;
        int clipW = width;
        int clipH = height;
        if(visibleW <= 0 || visibleH <= 0) return;
        g.setClip(clipX, clipY, visibleW, visibleH);
        int bottom = scrollY + height;
        int ty = -scrollY;
        int iconHalf = Draw.spriteWidth(scrollbarIcon) / 2;
        int iconOffset = Draw.spriteHeight(scrollbarIcon);
        for(int i = 0; i < items.size(); i++)
        {
            Object item = items.elementAt(i);
            int props[] = (int[])itemStyles.elementAt(i);
            // Items wholly above the view only advance the running offset.
            if(ty + props[2] < 0) { ty += props[2]; continue; }
            int drawY = ty + y;
            if(item instanceof String)
            {
                int drawX = x;
                int align = 20;
                // props[0] & 0xd selects alignment: 1 centres, 8 right-aligns, anything else stays
                // left. Style 17 gives 1, and 20 gives 4, so left.
                switch(props[0] & 0xd)
                {
                case 1:
                    // Centred items move 1 pixel right when the list is scrolled or overflowing.
                    if(scrollY <= 0 && height >= contentHeight - scrollY)
                        drawX = x + clipW / 2;
                    else
                        drawX = x + clipW / 2 + 1;
                    align = 17;
                    break;

                case 8:
                    drawX = x + clipW;
                    align = 24;
                    break;
                }
                Draw.drawText(g, drawX, drawY, (String)item, props[3], align, props[4], props[5], props[6]);
            }
            if(item instanceof Integer)
            {
                int drawX = x;
                int align = 20;
                switch(props[0] & 0xd)
                {
                case 1:
                    if(scrollY <= 0 && height >= contentHeight - scrollY)
                        drawX = x + clipW / 2;
                    else
                        drawX = x + clipW / 2 + 1;
                    align = 17;
                    break;

                case 8:
                    drawX = x + clipW;
                    align = 24;
                    break;
                }
                Integer iconId = (Integer)item;
                int packed;
                Draw.drawSprite(g, drawX, drawY, (packed = iconId.intValue()) / 65536, packed & 0xffff, align);
            }
            if(item instanceof Accumulator)
            {
                Accumulator stats = (Accumulator)item;
                int rowX = x;
                int rowY = drawY;
                // One 20-pixel row per set flag: killsDone centred at 80 and coinBalance
                // right-aligned at 160. After the rows come a rule and the totalCoins row.
                for(int row = 0; row < 5; row++)
                {
                    if(!GameEngine.waves.flags[row]) continue;
                    Draw.drawSprite(g, rowX, rowY, 143, row, 20);
                    Draw.drawSprite(g, rowX + 80 - Random.digitCount(stats.killsDone[row]) * Draw.spriteWidth(131) / 2 - 8, rowY, 133, 0, 24);
                    Draw.drawNumber(g, rowX + 80, rowY, stats.killsDone[row], 17, 131);
                    Draw.drawNumber(g, rowX + 160, rowY, stats.coinBalance[row], 24, 131);
                    rowY += 20;
                }
                g.setColor(0);
                g.drawLine(rowX, rowY, rowX + 160, rowY);
                rowY += 4;
                Draw.drawSprite(g, (rowX + 160) - Random.digitCount(stats.totalCoins) * Draw.spriteWidth(131) - Draw.spriteWidth(132) - 8, rowY, 133, 1, 24);
                Draw.drawSprite(g, (rowX + 160) - Random.digitCount(stats.totalCoins) * Draw.spriteWidth(131) - 2, rowY, 132, 0, 24);
                Draw.drawNumber(g, rowX + 160, rowY, stats.totalCoins, 24, 131);
            }
            if(item instanceof TextBlock)
            {
                TextBlock label = (TextBlock)item;
                int labelX;
                switch(props[0] & 5)
                {
                case 1:
                    if(scrollY <= 0 && height >= contentHeight - scrollY)
                        labelX = x + clipW / 2 - label.measureWidth() / 2;
                    else
                        labelX = x + clipW / 2 - label.measureWidth() / 2 + 1;
                    break;

                default:
                    labelX = x;
                    break;
                }
                // Vertically centred on its row: text, a 4-pixel gap, sprite 132 in
                // label.iconFrame, then the amount 4 pixels past the sprite.
                int labelY = drawY + props[2] / 2;
                int w = Draw.stringWidth(label.text, Draw.getFont(1));
                if(w > 0)
                {
                    Draw.drawText(g, labelX, labelY, label.text, 1, 6, 0, 0, 0);
                    labelX += 4;
                    labelX += w;
                }
                Draw.drawSprite(g, labelX, labelY, 132, label.iconFrame, 6);
                Draw.drawNumber(g, labelX + (Draw.spriteWidth(132) + 4), labelY, label.amount, 6, 131);
            }
            // Stops once the running offset passes bottom.
            if((ty += props[2]) > bottom) break;
        }

        if(scrollbarIcon != 0)
        {
            // Widens the clip to the caller's right edge so markers shifted by iconInset are not
            // cut at the box width.
            g.setClip(clipX, clipY, oldClipX + oldClipW - clipX, visibleH);
            if(height < contentHeight)
            {
                // Frame 5 at the top while scrolled down, frame 6 at the bottom while content
                // remains below.
                if(scrollY > 0)
                    Draw.drawSprite(g, x + iconInset + (iconHalf << 1) / 3, y + iconOffset, scrollbarIcon, 5, 33);
                if(height < contentHeight - scrollY)
                    Draw.drawSprite(g, x + iconInset + (iconHalf << 1) / 3, y + clipH, scrollbarIcon, 6, 33);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Zeroing both lets automatic scrolling continue on the next frame.
     */
    public final void resetCountdowns()
    {
        hideCountdownX = 0;
        hideCountdownY = 0;
    }

    /**
     * Switches to eased scrolling and keeps the target between -|dy| and contentHeight - height +
     * dy. Example: content 300, height 100, target 210 and dy 20 give 220. The overshoot lets the
     * ease reach the edge, where paint clamps.
     */
    public final void scrollBy(int dy)
    {
        scrollMode = 1;
        scrollTarget += dy;
        if(scrollTarget > contentHeight - height + dy)
            scrollTarget = contentHeight - height + dy;
        if(scrollTarget < -Math.abs(dy))
            scrollTarget = -Math.abs(dy);
    }
}
