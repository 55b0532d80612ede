/*
 * Drives a panel overlay near the bottom of the screen through shared static state. show fills
 * GameEngine.panelText for the requested state and sizes it, and paint draws it with a header
 * icon, offset by the slide and bounce counters. confirm and cancel act on the open state, then
 * routeMenuInput chains any follow-up panel. Stage-end panels 4 and 10 lead to result panels 20
 * and 21, which run a score tally and may save a new best score. Purchase (1) and upgrade (5)
 * panels spend GameEngine.money on GameEngine.target.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Modal overlay panels: creature purchase and upgrade, messages and
 * stage results.
 */
public final class MenuController
{
    /**
     * Upper bound for the panel height; show sets it to the screen height less 160 pixels.
     */
    public static int maxHeight;
    /**
     * Lower bound for the panel height and the height a cleared list is reset to; init copies its
     * current value into column 2 of each style row.
     */
    public static int minHeight;
    public static int panelX;
    public static int panelWidth;
    private static int menuState;      // which overlay is open
    /**
     * show turns any nonzero value into -1 with both progress counters at 1000; confirm and cancel
     * set it to 1, and routeMenuInput clears it before chaining.
     */
    public static int transitionState;
    /**
     * Per mille of the screen height: paint moves the panel down by slideProgress * screenHeight /
     * 1000, so 1000 puts it a full screen height below its rest position.
     */
    public static int slideProgress;
    /**
     * Per mille of a 32-pixel drop of the header icon: 1000 lowers it 32 pixels, 500 lowers it 16.
     */
    public static int bounceProgress;
    public static int extraHeight;     // dialog height above minHeight
    private static int styleIndex;     // row of styleTable used for new text
    private static int currentIcon;

    /**
     * Text style rows chosen by styleIndex. Column 0 holds alignment bits: 20 draws left, 17
     * centred in ScrollList.paint. Columns 1 and 2 are width and height, overwritten by the add
     * methods. Column 3 is the font, and columns 4 to 6 go to Draw.drawText.
     */
    public static int[][] styleTable;
    public static int[] defaultStyle;
    public static int[][] altStyleTable;
    /**
     * Left all zero by init, so spacers and cost labels get alignment 0 and draw left-aligned.
     */
    public static int spacerStyle[];
    private static int blockStyle[];

    /**
     * Each branch's first appendMessage passes clear = true, so the panel is rebuilt from scratch.
     * styleIndex switches to 6 around headings and back to 4 for body text. A state with no branch
     * here, or 2 or 3 with no current message, adds nothing and refits the text already in the
     * list.
     */
    public static void show(int which)
    {
        GameEngine.menuOpen = true;
        menuState = which;
        // The 64 pixels kept below the panel match the offset paint uses for its top edge.
        maxHeight = Draw.screenHeight - 64 - 96;
        styleIndex = 4;
        // Reopening while a transition is set restarts it at -1 with both counters at 1000.
        if(transitionState != 0) { transitionState = -1; slideProgress = 1000; bounceProgress = 1000; }
        // --- purchase panel (state 1): description and cost ---
        if(which == 1)
        {
            currentIcon = iconFor(GameEngine.target);
            styleIndex = 6;
            appendMessage(GameEngine.panelText, Strings.getString(202 + textOffset(GameEngine.target)), true);
            styleIndex = 4;
            GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
            // Affordability picks the text range (195 or 177 plus textOffset) and the TextBlock's
            // boolean flag; the cost is shown either way.
            if(GameEngine.money >= GameEngine.target.cost)
            {
                appendMessage(GameEngine.panelText, Strings.getString(195 + textOffset(GameEngine.target)), false);
                GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
                GameEngine.panelText.addLabel(new TextBlock(Strings.getString(200) + ":", GameEngine.target.cost, true), blockStyle);
            } else
            {
                appendMessage(GameEngine.panelText, Strings.getString(177 + textOffset(GameEngine.target)), false);
                GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
                GameEngine.panelText.addLabel(new TextBlock(Strings.getString(200) + ":", GameEngine.target.cost, false), blockStyle);
            }
        }
        // --- message and event panels (states 2-3, 4, 10) ---
        if(which == 2 || which == 3)
        {
            // A negative text id means no message, so the overlay is marked closed instead of
            // shown.
            if(GameEngine.waves.getCurrentMsgTextId() >= 0)
            {
                appendMessage(GameEngine.panelText, Strings.getString(GameEngine.waves.getCurrentMsgTextId()), true);
                currentIcon = GameEngine.waves.getCurrentIconSprite();
            } else
            {
                GameEngine.menuOpen = false;
            }
        }
        if(which == 4)
        {
            currentIcon = 170;
            if(GameEngine.selectedLevel < 10)
                appendMessage(GameEngine.panelText, Strings.getString(43), true);
            else
                appendMessage(GameEngine.panelText, Strings.getString(42), true);
        }
        if(which == 10)
        {
            styleIndex = 4;
            appendMessage(GameEngine.panelText, Strings.getString(171), true);
            currentIcon = 172;
        }
        if(which == 5)
        {
            currentIcon = iconFor(GameEngine.target);
            styleIndex = 6;
            appendMessage(GameEngine.panelText, Strings.getString(202 + textOffset(GameEngine.target)), true);
            styleIndex = 4;
            GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
            // Uses getNextCost, the same amount confirm charges in state 5.
            if(GameEngine.money >= GameEngine.target.getNextCost())
            {
                appendMessage(GameEngine.panelText, Strings.getString(212 + textOffset(GameEngine.target)), false);
                GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
                GameEngine.panelText.addLabel(new TextBlock(Strings.getString(200) + ":", GameEngine.target.getNextCost(), true), blockStyle);
            } else
            {
                appendMessage(GameEngine.panelText, Strings.getString(182 + textOffset(GameEngine.target)), false);
                GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
                GameEngine.panelText.addLabel(new TextBlock(Strings.getString(200) + ":", GameEngine.target.getNextCost(), false), blockStyle);
            }
            GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
            // Heading for the gains list. The comparisons below read unitTable row level + 1, so
            // the target must have a next level in its table.
            styleIndex = 6;
            appendMessage(GameEngine.panelText, Strings.getString(201) + ":", false);
            styleIndex = 4;
            // list the stats that improve at the next level as "+ X"
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][0] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][0])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(210), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][3] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][3])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(187), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][4] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][4])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(207), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][6] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][6])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(193), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][7] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][7])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(194), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][5] > Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][5])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(176), false);
            // Columns 8 and 10 count as gains when they drop; confirm copies column 8 into
            // reloadTime, so a smaller value means a shorter reload.
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][8] < Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][8])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(208), false);
            if(Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level + 1][10] < Tables.unitTable[GameEngine.target.tableIndex][GameEngine.target.level][10])
                appendMessage(GameEngine.panelText, "+ " + Strings.getString(209), false);
        }
        if(which == 21)
        {
            appendMessage(GameEngine.panelText, Strings.getString(172), true);
            GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
            // A fresh tally of the scoreboard; tallying stays true until confirm or cancel clears
            // it.
            GameEngine.tally = new Accumulator(GameEngine.scoreboard);
            GameEngine.tallying = true;
            GameEngine.panelText.addStatList(GameEngine.tally, blockStyle);
            // Runs before text 174 is added, so a new-best message sits between the stat table and
            // that closing line.
            confirmHighScore();
            appendMessage(GameEngine.panelText, Strings.getString(174), false);
        }
        // Same as state 21 but without the closing text 174.
        if(which == 20)
        {
            appendMessage(GameEngine.panelText, Strings.getString(175), true);
            GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
            GameEngine.tally = new Accumulator(GameEngine.scoreboard);
            GameEngine.tallying = true;
            GameEngine.panelText.addStatList(GameEngine.tally, blockStyle);
            confirmHighScore();
        }
        // Sized after all items are in, since each add grows contentHeight.
        fitHeight(GameEngine.panelText);
    }

    /**
     * Text row offset for a creature: type 5 shares the type-4 texts.
     */
    private static int textOffset(Creature creature)
    {
        int tableIndex = creature.tableIndex;
        if(tableIndex == 5) tableIndex = 4;
        // Example: tableIndex 5 returns 4, so the purchase panel shows text 206, the same as
        // tableIndex 4.
        return tableIndex;
    }

    /**
     * Header icon for a creature's panel, keyed by its type.
     */
    private static int iconFor(Creature creature) {
        // Types 12 and 22 share icon 166; any other unlisted type yields 0.
        int icon = 0;
        switch (creature.type) {
                case 1: icon = 167; break;
                case 2: icon = 169; break;
                case 3: icon = 165; break;
                case 4: icon = 168; break;
                case 12:
                case 22: icon = 166; break;
                default: break;
        }
		return icon;
	}

/**
 * Only a strictly greater score counts; it is stored for the selected level and written through
 * SaveData.
 */
private static void confirmHighScore() {
	  if (GameEngine.score > GameEngine.bestScores[GameEngine.selectedLevel]) {
                appendMessage(GameEngine.panelText, Strings.getString(173), false);
                GameEngine.panelText.addSpacer(new Byte((byte)8), spacerStyle);
                GameEngine.bestScores[GameEngine.selectedLevel] = GameEngine.score;
                SaveData.saveBestScores();
        }
	 }

    /**
     * In state 1 or 5, too little money charges nothing, yet the panel still closes through the
     * shared ending. State 21 returns before that ending.
     */
    public static void confirm()
    {
        // confirm: apply the pending purchase or upgrade
        if(menuState == 1)
        {
            int cost = GameEngine.target.cost;
            if(GameEngine.money >= cost)
            {
                GameEngine.money -= cost;
                GameEngine.target.mode = 5;
                // Counts only tableIndex 0 to 3, and only when a director exists.
                if(GameEngine.director != null && GameEngine.target.tableIndex < 4)
                    GameEngine.director.pending[GameEngine.target.tableIndex]++;
                GameEngine.cursorMode = false;
                GameEngine.carrying = true;
                GameEngine.canUpgrade = GameEngine.target.canUpgradeTo(GameEngine.maxUnitLevel);
                GameEngine.target.selectSprite(GameEngine.target.type);
                GameEngine.target.facing = 3;
                GameEngine.target.frame = 0;
                GameEngine.target.spriteIndex = 48;
                PowerUpTable.playUnitVoice(GameEngine.target.type);
            }
        }
        if(menuState == 21)
        {
            transitionState = 0;
            // While the tally runs, a press calls flush; once isDone is set, a press issues
            // command 2 for the selected level.
            if(GameEngine.tally.isDone) HG.handleCommand(2, GameEngine.selectedLevel); else GameEngine.tally.flush();
            GameEngine.tallying = false;
            return;
        }
        if(menuState == 5)
        {
            int cost = GameEngine.target.getNextCost();
            if(GameEngine.money >= cost)
            {
                GameEngine.money -= cost;
                Creature creature = GameEngine.target;
                creature.level++;
                // Column 4 is converted with * 10 / 7680 and then squared; the division truncates
                // first, so 3840 gives 5 and radiusSq 25, while 3000 gives 3 and 9.
                creature.radiusSq = Tables.unitTable[creature.tableIndex][creature.level][4] * 10 / 7680 * (Tables.unitTable[creature.tableIndex][creature.level][4] * 10 / 7680);
                creature.speed = Tables.unitTable[creature.tableIndex][creature.level][0];
                creature.cost = Tables.unitTable[creature.tableIndex][creature.level][1];
                creature.reloadTime = Tables.unitTable[creature.tableIndex][creature.level][8] * 100 / 100;
                // A freshly upgraded creature starts half-way through its reload.
                creature.reloadLeft = creature.reloadTime / 2;
                creature.shotsLeft = Tables.unitTable[creature.tableIndex][creature.level][11];
                GameEngine.canUpgrade = GameEngine.target.canUpgradeTo(GameEngine.maxUnitLevel);
                SoundManager.enqueue(10);
            }
        }
        // Every state other than 21 ends here. routeMenuInput then opens the result panel for
        // states 4 and 10 and handles the end of state 20.
        transitionState = 1;
        routeMenuInput();
    }

    /**
     * Spends nothing. On states 4, 10 and 20 it routes exactly like confirm, since routeMenuInput
     * looks only at menuState. On 21 a finished tally pops the screen and opens screen 7 instead
     * of issuing command 2.
     */
    public static void cancel()
    {
        if(menuState == 21)
        {
            if(GameEngine.tally.isDone)
            {
                HG.popScreen();
                HG.openScreen(7);
            } else
            {
                GameEngine.tally.flush();
            }
            GameEngine.tallying = false;
            return;
        }
        transitionState = 1;
        routeMenuInput();
    }

    /**
     * Must run before any text is added, because show passes these rows to addText. styleTable
     * rows 0 and 2 to 7 are filled, and row 1 stays all zero.
     */
    public static void init()
    {
        styleTable = new int[8][7];
        defaultStyle = new int[6];
        altStyleTable = new int[8][9];
        styleTable[0][0] = 20;
        styleTable[0][1] = 32;
        styleTable[0][2] = minHeight;
        styleTable[0][3] = 1;
        styleTable[0][4] = 0;
        styleTable[0][5] = 0xffffff;
        styleTable[0][6] = 0x8080ff;
        styleTable[2][0] = 17;
        styleTable[2][1] = 32;
        styleTable[2][2] = minHeight;
        styleTable[2][3] = 1;
        styleTable[2][4] = 0;
        styleTable[2][5] = 0xffffff;
        styleTable[2][6] = 0x8080ff;
        styleTable[3][0] = 17;
        styleTable[3][1] = 32;
        styleTable[3][2] = minHeight;
        styleTable[3][3] = 3;
        styleTable[3][4] = 2;
        styleTable[3][5] = 0xffffff;
        styleTable[3][6] = 0x800000;
        styleTable[4][0] = 20;
        styleTable[4][1] = 32;
        styleTable[4][2] = minHeight;
        styleTable[4][3] = 1;
        styleTable[4][4] = 0;
        styleTable[4][5] = 0x473d31;
        styleTable[4][6] = 0x8080ff;
        styleTable[5][0] = 17;
        styleTable[5][1] = 32;
        styleTable[5][2] = minHeight;
        styleTable[5][3] = 1;
        styleTable[5][4] = 0;
        styleTable[5][5] = 0x473d31;
        styleTable[5][6] = 0x8080ff;
        styleTable[6][0] = 20;
        styleTable[6][1] = 32;
        styleTable[6][2] = minHeight;
        styleTable[6][3] = 2;
        styleTable[6][4] = 0;
        styleTable[6][5] = 0x473d31;
        styleTable[6][6] = 0x8080ff;
        styleTable[7][0] = 17;
        styleTable[7][1] = 32;
        styleTable[7][2] = minHeight;
        styleTable[7][3] = 2;
        styleTable[7][4] = 0;
        styleTable[7][5] = 0x473d31;
        styleTable[7][6] = 0x8080ff;
        defaultStyle[0] = 17;
        defaultStyle[5] = 0;
        defaultStyle[3] = 0;
        // Only altStyleTable row 0 sets the two extra columns (0 and 4); rows 4 and 5 leave them
        // 0.
        altStyleTable[0][0] = 20;
        altStyleTable[0][1] = 32;
        altStyleTable[0][2] = minHeight;
        altStyleTable[0][3] = 1;
        altStyleTable[0][4] = 0;
        altStyleTable[0][5] = 0xffffff;
        altStyleTable[0][6] = 0x8080ff;
        altStyleTable[0][7] = 0;
        altStyleTable[0][8] = 4;
        altStyleTable[4][0] = 20;
        altStyleTable[4][1] = 32;
        altStyleTable[4][2] = minHeight;
        altStyleTable[4][3] = 1;
        altStyleTable[4][4] = 0;
        altStyleTable[4][5] = 0x473d31;
        altStyleTable[4][6] = 0x8080ff;
        altStyleTable[5][0] = 17;
        altStyleTable[5][1] = 32;
        altStyleTable[5][2] = minHeight;
        altStyleTable[5][3] = 1;
        altStyleTable[5][4] = 0;
        altStyleTable[5][5] = 0x473d31;
        altStyleTable[5][6] = 0x8080ff;
        // addSpacer and addLabel fill columns 1 and 2 of these on every use.
        spacerStyle = new int[6];
        blockStyle = new int[6];
    }

    /**
     * States with no branch here get no follow-up, so the overlay simply closes.
     */
    private static void routeMenuInput()
    {
        if(menuState == 10)
        {
            // Cleared first so that show does not apply its restart to -1 with both counters at
            // 1000.
            transitionState = 0;
            show(21);
            return;
        }
        if(menuState == 4)
        {
            transitionState = 0;
            show(20);
            return;
        }
        if(menuState == 20)
        {
            transitionState = 0;
            if(GameEngine.tally.isDone)
            {
                // Example: finishing level 3 unlocks and starts level 4. Finishing level 10 moves
                // past 10, so savedWorld is reset to 0, unlocks are saved and screen 7 opens.
                if(++GameEngine.selectedLevel > 10)
                {
                    SaveData.savedWorld = 0;
                    SaveData.saveUnlocks();
                    HG.popScreen();
                    HG.openScreen(7);
                } else
                {
                    GameEngine.unlockFlags[GameEngine.selectedLevel] = 1;
                    HG.handleCommand(2, GameEngine.selectedLevel);
                }
            } else
            {
                GameEngine.tally.flush();
            }
            GameEngine.tallying = false;
        }
    }

    /**
     * Derives the panel's top edge py from its height plus the slide offset. It draws the icon
     * near the top-right corner, a framed panel inset 16 pixels, and the text on top. Example:
     * screen 320, height 120 and slide 0 give py 136.
     */
    public static void paint(Graphics g)
    {
        int slide = slideProgress * Draw.screenHeight / 1000;
        // (p << 6) / 2 / 1000 equals p * 32 / 1000.
        int bounce = (bounceProgress << 6) / 2 / 1000;
        int py = Draw.screenHeight - GameEngine.panelText.height - 64 + slide;
        Draw.drawSprite(g, panelX + panelWidth - 24, py - 4 + bounce, currentIcon, 0, 40);
        Draw.drawPanel(g, panelX + 16, py + 16, panelWidth - 32, GameEngine.panelText.height - 32, 135, 60, Draw.color(25));
        if(GameEngine.panelText != null) GameEngine.panelText.paint(g, panelX, py, 20);
    }

    // Sizes the dialog to its content, between minHeight and maxHeight.
    private static void fitHeight(ScrollList list)
    {
        int contentHeight = list.contentHeight;
        int max = maxHeight;
        if(contentHeight < 32) contentHeight = 32;
        extraHeight = 0;
        // The assignment inside the condition runs only when content exceeds minHeight, giving the
        // overflow, capped at max - minHeight. Example with minHeight 100 and maxHeight 300:
        // content 250 gives height 250, 400 gives 300 and 50 gives 100.
        if(contentHeight > minHeight && (extraHeight = contentHeight - minHeight) > max - minHeight)
            extraHeight = max - minHeight;
        list.height = extraHeight + minHeight;
    }

    /**
     * clear = true empties the list and resets its height to minHeight. Empty text adds nothing
     * but still refits. Scrolling returns to the top in mode 0, the automatic scrolling in
     * ScrollList.paint.
     */
    private static void appendMessage(ScrollList list, String text, boolean clear)
    {
        if(clear)
        {
            if(list != null) list.reset(list.width, minHeight, list.flags);
            else list.reset(list.width, Draw.screenHeight - 20 - 2 * Draw.fontHeight(1), list.flags);
        }
        if(text.length() > 0)
        {
            // Uses the row chosen by styleIndex, so callers set styleIndex before calling.
            list.addText(text, styleTable[styleIndex]);
        }
        if(list != null) fitHeight(list);
        list.scrollX = 0;
        list.scrollY = 0;
        list.scrollMode = 0;
    }
}
