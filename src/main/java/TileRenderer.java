/*
 * Draws the game's tile map, HUD panels, minimap and parallax backdrop with MIDP Graphics, keeping
 * shared state in static fields. initSpawns must run before drawParallax or updateClouds, because
 * it allocates the spawn tables and scroll phases they index. buildMinimap creates the three
 * minimap images that drawMinimapLayer refreshes and drawMapPanel displays. drawMapAt fills a map
 * buffer and records its top-left tile in cachedTileX/Y; scrollMap later reads that pair to work
 * out how many tiles the buffer must shift. Both map methods briefly set Draw.screenWidth/Height
 * to the buffer size and restore them afterwards.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile map rendering: scrolling, buffered map building, parallax backgrounds,
 * minimap.
 */
public final class TileRenderer {
    public static byte[] pattern = new byte[] { 1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100 };

    // --- Minimap ---
    private static Image[] mapImages;
    private static Graphics[] mapGraphics;
    public static Image mapBuffer;
    public static Image backBuffer;
    public static Graphics mapBufferGraphics;
    public static Graphics backBufferGraphics;

    // --- Map scroll caching ---
    public static int cachedTileX;
    public static int cachedTileY;

    // --- Parallax spawn data ---
    private static int[][] spawnPositions;   // [line][spawn_index]
    private static int[] spawnLengths;       // [line] total scroll length
    private static int[] spawnCounts;        // [line] number of spawns
    /**
     * Extra per-layer offset added by updateClouds and kept below the layer's length, in the same
     * units as spawnPositions.
     */
    private static long[] scrollPhases;      // [line] current scroll phase

    // --- Parallax state ---
    private static int cycleLength;
    /**
     * Scroll position in pixels that the bobbing background sprite is spawned ahead of and
     * respawned relative to; also compared with GameEngine.levelMapTarget to decide whether the
     * panel arrows show.
     */
    public static int levelMapScroll;
    private static int spriteX;              // background sprite X (hundredths of a pixel)
    private static int bobOffset;            // sprite vertical bob offset
    private static int bobVelocity;          // sprite vertical bob velocity

    // --- Panel shake ---
    private static int shakeX;
    /**
     * Remaining shake time, lowered by HG.frameDelta each update; a new jolt fires each time it
     * crosses a multiple of 100.
     */
    public static int shakeTimer;
    /**
     * Built by buildPanel and painted into each of the ten boxes on parallax layer 4; null until
     * then, in which case the boxes have zero size.
     */
    public static ScrollList panel;
    private static int shakeY;
    private static int panelWidth;
    private static int panelHeight;
    private static int lastShakeTimer;
    private static int shakeDirection;

    // ================================================================
    // Map panel
    // ================================================================

    /**
     * Draw the map panel with the minimap, the view rectangle and the
     * counters along the top bar.
     *
     * @param g
     *            graphics
     * @param panelSlide
     *            slide offset of the panel
     * @param mapSlide
     *            slide progress of the minimap frame; the frame is only drawn
     *            while this is below the slide length
     */
    public static void drawMapPanel(Graphics g, int panelSlide, int mapSlide) {
        // The panel slides up by up to the full height of sprite 136: at panelSlide 0 the offset
        // is 0, and at panelSlide == shakeMax it is minus that height.
        int viewOffset;
        viewOffset = -panelSlide * Draw.spriteHeight(136) / GameEngine.shakeMax;
        // The minimap frame is drawn only while mapSlide is below shakeMax.
        if (mapSlide < GameEngine.shakeMax) {
            int slide;
            // Grows from 0 to twice mapHeight as mapSlide goes from 0 to shakeMax; for example,
            // halfway gives exactly mapHeight.
            slide = (mapSlide * GameEngine.mapHeight << 1) / GameEngine.shakeMax;

            int frameWidth;
            // The frame is 16 pixels wider than the minimap; the map image sits 12 pixels inside
            // its left edge.
            frameWidth = 16 + GameEngine.mapWidth;
            int rowY;
            rowY = 20 + GameEngine.mapHeight + 16;
            int top;
            // The frame's top moves up with mapSlide and moves three times as fast as the panel
            // itself, because the last term is three times the size of viewOffset.
            top = Draw.spriteHeight(137) - 24 - slide - panelSlide * 3 * Draw.spriteHeight(136) / GameEngine.shakeMax;
            int row;
            // The first, bottom row uses frames 16 and 17 of sprite 134 and every later row uses
            // frames 0 and 1; in each row the first column uses the first frame and the rest use
            // the second.
            row = 1;
            // Tile the frame background behind the minimap, bottom row first
            while (rowY > 0) {
                int tileX;
                tileX = Draw.screenWidth - frameWidth;
                int edge;
                edge = 0;
                while (tileX < Draw.screenWidth) {
                    Draw.drawSprite(g, tileX, rowY + top, 134, (row << 4) + edge, 36);
                    tileX += Draw.spriteWidth(134);
                    edge = 1;
                }
                rowY -= Draw.spriteHeight(134);
                row = 0;
            }
            // The terrain image is drawn first and the published entity layer after it, both at
            // the same origin 24 pixels below the frame top.
            g.drawImage(mapImages[0], Draw.screenWidth - frameWidth + 8 + 4, top + 24, 20);
            g.drawImage(mapImages[2], Draw.screenWidth - frameWidth + 8 + 4, top + 24, 20);
            int viewLeft;
            // Converts scroll units (7680 per tile) to minimap pixels. With a map 64 tiles wide,
            // mapWidth 128 and scrollX 76800 (10 tiles), this gives 76800*128/(7680*64) = 20.
            viewLeft = GameEngine.scrollX * GameEngine.mapWidth / (7680 * GameEngine.tileMap.getWidth());
            int viewTop;
            viewTop = GameEngine.scrollY * GameEngine.mapHeight / (7680 * GameEngine.tileMap.getHeight());
            int viewRight;
            // The view's width is taken as twice minScrollX, and its height in the same way as
            // twice minScrollY.
            viewRight = (GameEngine.scrollX + (GameEngine.minScrollX << 1)) * GameEngine.mapWidth / (7680 * GameEngine.tileMap.getWidth());
            int viewBottom;
            viewBottom = (GameEngine.scrollY + (GameEngine.minScrollY << 1)) * GameEngine.mapHeight / (7680 * GameEngine.tileMap.getHeight());
            // Markers blink: they show only in the first 500 ms of each second of HG.totalTime,
            // and only when at least one wave entry exists.
            if ((HG.totalTime % 1000 < 500) && GameEngine.waves.entryCount > 0) {
                int pulse;
                // During the visible half this is 1 to 4. For example, at t % 1000 = 320 it is 3,
                // giving a 6-pixel square drawn 2 pixels up and left of the marker's cell, whose
                // green and blue are 96.
                pulse = HG.totalTime % 1000 / 150 + 1;
                Level2 stage;
                stage = (Level2) GameEngine.waves.entries.elementAt(GameEngine.stageIndex);
                int index;
                index = 0;
                while (index < GameEngine.scoreboard.items.size()) {
                    MapCell marker = (MapCell) GameEngine.scoreboard.items.elementAt(index);

                    // Only markers of type 1 are drawn, and only when their route is active in the
                    // current stage.
                    if (marker.type == 1 && stage.active[marker.route]) {
                        g.setColor(255, pulse << 5, pulse << 5);
                        g.drawRect(Draw.screenWidth - frameWidth + 8 + 4 + (marker.tileX << 1) - ((pulse - 1 << 1) / 2),
                                top + 24 + (marker.tileY << 1) - ((pulse - 1 << 1) / 2), pulse << 1, pulse << 1);
                    }
                    index++;
                }
            }
            // A white outline is drawn first, then a black one 1 pixel inside it, so the view box
            // reads against any terrain colour.
            g.setColor(16777215);
            g.drawRect(Draw.screenWidth - frameWidth + 8 + 4 + viewLeft, top + 24 + viewTop, viewRight - viewLeft, viewBottom - viewTop);
            g.setColor(0);
            g.drawRect(Draw.screenWidth - frameWidth + 8 + 4 + viewLeft + 1, top + 24 + viewTop + 1, viewRight - viewLeft - 2,
                    viewBottom - viewTop - 2);
        }
        Draw.drawSprite(g, 0, viewOffset, 136, 0, 20);
        Draw.drawSprite(g, Draw.screenWidth, viewOffset, 137, 0, 24);
        Draw.drawSprite(g, Draw.screenWidth / 2 + shakeX, viewOffset + shakeY, 138, 0, 17);
        // The clip starts lives/maxLives of the way down sprite 138, so frame 1 covers only the
        // part below that line. For example, 3 of 5 lives on a 40-pixel sprite leaves frame 1
        // visible in the lower 16 pixels.
        g.setClip(0, viewOffset + GameEngine.lives * Draw.spriteHeight(138) / GameEngine.maxLives + shakeY,
                Draw.screenWidth, Draw.screenHeight);
        Draw.drawSprite(g, Draw.screenWidth / 2 + shakeX, viewOffset + shakeY, 138, 1, 17);
        // The clip must be reset here, or the counters drawn next would be cut off.
        Draw.resetClip(g);
        Draw.drawNumber(g, 64, viewOffset + 4, GameEngine.score, 24, 131);
        Draw.drawNumber(g, Draw.screenWidth / 2 + shakeX, viewOffset + 12 + shakeY, GameEngine.lives, 17, 131);
        Draw.drawNumber(g, Draw.screenWidth - Draw.spriteWidth(137) + 32, viewOffset + 4, GameEngine.stageIndex + 1, 24, 131);
        // Single-digit stage numbers get a leading zero drawn 10 pixels to the left, so stage
        // index 4 shows as 05.
        if (GameEngine.stageIndex + 1 < 10) {
            Draw.drawNumber(g, Draw.screenWidth - Draw.spriteWidth(137) + 22, viewOffset + 4, 0, 24, 131);
        }
        Draw.drawNumber(g, Draw.screenWidth - Draw.spriteWidth(137) + 56, viewOffset + 4, GameEngine.waveCount, 24, 131);
        // The wave count gets the same leading zero when it is below 10.
        if (GameEngine.waveCount < 10) {
            Draw.drawNumber(g, Draw.screenWidth - Draw.spriteWidth(137) + 46, viewOffset + 4, 0, 24, 131);
        }
    }

    /**
     * Apply panel shake effect.
     */
    public static void updateShake() {
        // Offsets are cleared on every call, so a jolt shows for one frame only, at the update
        // where the timer crosses a 100 ms boundary.
        shakeX = 0;
        shakeY = 0;
        if (shakeTimer > 0) {
            shakeTimer -= HG.frameDelta;
            // A jolt fires when the hundreds digit drops, for example from lastShakeTimer 430 to
            // shakeTimer 390.
            if (shakeTimer / 100 < lastShakeTimer / 100) {
                // Only rerolls while the direction equals the previous one
                int direction;
                direction = 0;
                // When the previous direction is not 0 the loop body never runs and direction 0 is
                // used; after a direction-0 jolt it draws until it gets 1, 2 or 3.
                while (direction == shakeDirection) {
                    direction = Random.nextInt(4);
                }
                int strength;
                strength = shakeTimer;
                // Capping at 500 limits the displacement to 500*4/200 = 10 pixels; a timer of 250
                // gives 5 pixels.
                if (strength > 500) {
                    strength = 500;
                }
                shakeDirection = direction;
                switch (direction) {
                case 0:
                    shakeX = (strength << 2) / 200;
                    break;
                case 1:
                    shakeX = -(strength << 2) / 200;
                    break;
                case 2:
                    shakeY = (strength << 2) / 200;
                    break;
                case 3:
                    shakeY = -(strength << 2) / 200;
                    break;
                default:
                    break;
                }
            }
            // Updated only while shaking, so the next shake's first comparison uses the value left
            // from the previous one.
            lastShakeTimer = shakeTimer;
        }
    }

    // ================================================================
    // Minimap
    // ================================================================

    /**
     * Build the minimap images: terrain colours and overlay cells on the base
     * image, then the entity dots on top.
     */
    public static void buildMinimap() {
        int index;
        // All three images are recreated, so this must run before drawMapPanel or drawMinimapLayer
        // can use them.
        mapGraphics = new Graphics[3];
        mapImages = new Image[3];
        index = 0;
        while (index < 3) {
            mapImages[index] = Image.createImage(GameEngine.mapWidth, GameEngine.mapHeight);
            mapGraphics[index] = mapImages[index].getGraphics();
            index++;
        }
        mapGraphics[0].setColor(0, 0, 0);
        mapGraphics[0].fillRect(0, 0, GameEngine.mapWidth, GameEngine.mapHeight);
        index = 0;
        while (index < GameEngine.tileMap.getHeight()) {
            int column;
            column = 0;
            while (column < GameEngine.tileMap.getWidth()) {
                byte tile;
                tile = GameEngine.tileMap.terrainAt(column, index);
                int color;
                // Each tile becomes a 2x2 block. Tile 0 and tiles 17-35 get one colour, 48-95 a
                // second, 96-127 a third, and every other value keeps this default.
                color = 14401188;
                if (tile == 0 || (tile >= 17 && tile <= 35)) {
                    color = 16503199;
                } else if (tile >= 48 && tile < 96) {
                    color = 12353878;
                } else if (tile >= 96 && tile < 128) {
                    color = 6331827;
                }
                mapGraphics[0].setColor(color);
                mapGraphics[0].fillRect(column << 1, index << 1, 2, 2);
                column++;
            }
            index++;
        }
        // Any cell with a positive overlay value is painted in this single colour over the terrain
        // colour.
        mapGraphics[0].setColor(15906688);
        index = 0;
        while (index < GameEngine.tileMap.getHeight()) {
            int column;
            column = 0;
            while (column < GameEngine.tileMap.getWidth()) {
                if (GameEngine.tileMap.overlayAt(column, index) > 0) {
                    mapGraphics[0].fillRect(column << 1, index << 1, 2, 2);
                }
                column++;
            }
            index++;
        }
        index = 0;
        // All five slices are drawn at once, so image 2 is complete as soon as the build returns.
        while (index < 5) {
            drawMinimapLayer(index);
            index++;
        }
    }

    /**
     * Draw one fifth of the entity dots onto the minimap overlay.
     *
     * @param layerIndex
     *            0-4
     */
    public static void drawMinimapLayer(int layerIndex) {
        // Slice 0 restarts the scratch image from a clean copy of the terrain image, wiping the
        // previous pass's dots.
        if (layerIndex == 0) {
            mapGraphics[1].drawImage(mapImages[0], 0, 0, 20);
        }
        // Slice bounds are layerIndex*n/5 up to (n-1)*(layerIndex+1)/5 inclusive. With n = 12 the
        // slices are 0-2, 2-4, 4-6, 7-8 and 9-11; indices on a boundary are drawn twice, which
        // yields the same pixels.
        for (int idx = layerIndex * GameEngine.objects.items.size() / 5; idx <= (GameEngine.objects.items.size() - 1) * (layerIndex + 1) / 5; ++idx) {
            Entity entity;
            entity = (Entity) GameEngine.objects.items.elementAt(idx);
            int x;
            x = entity.tileX;
            int y;
            y = entity.tileY;
            // Creature2 instances get a white dot; Creature instances are then painted red in mode
            // 5 and black otherwise, and this second colour is painted last.
            if (entity instanceof Creature2) {
                mapGraphics[1].setColor(16777215);
                mapGraphics[1].fillRect(x << 1, y << 1, 2, 2);
            }
            if (entity instanceof Creature) {
                if (((Creature) entity).mode == 5) {
                    mapGraphics[1].setColor(16711680);
                } else {
                    mapGraphics[1].setColor(0);
                }
                mapGraphics[1].fillRect(x << 1, y << 1, 2, 2);
            }
        }
        // Only the last slice copies the scratch image into image 2, so a pass spread over several
        // calls never displays a half-drawn set of dots.
        if (layerIndex == 4) {
            mapGraphics[2].drawImage(mapImages[1], 0, 0, 20);
        }
    }

    /**
     * Draw a row of status icons on a strip near the bottom edge.
     */
    public static void drawStatusIcons(Graphics g, int scrollOff, UnitController units) {
        // The strip is centred on the screen and starts 20 pixels below the bottom edge, rising as
        // scrollOff grows.
        int x = (Draw.screenWidth - units.stripWidth) / 2;
        int y = Draw.screenHeight + 20 - scrollOff;
        int sprite = 0;
        int frame = 0;
        int advance = 0;

        // The bar extends one sprite-145 width beyond the strip on each side.
        Draw.drawBar(g, x - Draw.spriteWidth(145), y - 12, units.stripWidth + (Draw.spriteWidth(145) << 1), 145);

        for (int idx = 0; idx < units.choiceCount; ++idx) {
            int lift = 0;
            // Choices 0 and 1 use sprite 144, step 2 pixels before drawing and 20 after, so each
            // takes 22 pixels. Choices 16-20 use frames 0-4 of sprite 143, sit 2 pixels lower and
            // step 16. Any other value reuses the previous icon's sprite, frame and advance, which
            // start at 0.
            switch (units.choices[idx]) {

            case 0: {
                sprite = 144;
                frame = 0;
                x += 2;
                advance = 20;
                break;
            }
            case 1: {
                sprite = 144;
                frame = 1;
                x += 2;
                advance = 20;
                break;
            }
            case 16: {
                sprite = 143;
                frame = 0;
                advance = 16;
                lift += 2;
                break;
            }
            case 17: {
                sprite = 143;
                frame = 1;
                advance = 16;
                lift += 2;
                break;
            }
            case 18: {
                sprite = 143;
                frame = 2;
                advance = 16;
                lift += 2;
                break;
            }
            case 19: {
                sprite = 143;
                frame = 3;
                advance = 16;
                lift += 2;
                break;
            }
            case 20: {
                sprite = 143;
                frame = 4;
                advance = 16;
                lift += 2;
                break;
            }
            }
            Draw.drawSprite(g, x, y + lift, sprite, frame, 20);
            x += advance;
        }
    }

    // ================================================================
    // Parallax background
    // ================================================================

    /**
     * Generate spawn tables for 5 parallax layers.
     */
    public static void initSpawns() {
        int pos;
        int last;
        // Each layer holds at most 50 spawns; the step sizes below keep every layer's count within
        // that.
        spawnPositions = new int[5][50];
        spawnLengths = new int[5];
        spawnCounts = new int[5];
        scrollPhases = new long[5];
        pos = 0;
        last = 0;
        spawnLengths[3] = 0;
        spawnCounts[3] = 0;
        int count;
        count = 0;
        // Layer 3 always gets exactly 50 spawns 12800 units apart, so its length is 640000 units,
        // or 1600 pixels at 400 units per pixel.
        while (count < 50) {
            int pick;
            do {
                pick = Random.nextInt(3);
            } while (pick == last);
            last = pick;
            spawnPositions[3][spawnCounts[3]] = pos + last;
            pos += 12800;
            ++spawnCounts[3];
            count++;
        }
        spawnLengths[3] = pos;
        cycleLength = spawnLengths[3];
        if (cycleLength == 0) {
            cycleLength = 640000;
        }
        pos = 0;
        // Layer 4 spans twice the cycle, 1280000 units. Steps are span*800 for span 50-124, that
        // is 40000 to 99200 units, so at most 32 spawns are made.
        while (true) {
            int span;
            span = cycleLength << 1;
            if (pos >= span) {
                break;
            }
            int pick;
            do {
                pick = Random.nextInt(3);
            } while (pick == last);
            last = pick;
            spawnPositions[4][spawnCounts[4]] = pos + last;
            span = Random.nextInt(75) + 50;
            // (span << 2) / 2 * 100 << 2 equals span*800; span 50 gives 40000 units, which is 100
            // pixels.
            pos += (span << 2) / 2 * 100 << 2;
            ++spawnCounts[4];
        }
        spawnLengths[4] = pos;
        pos = 0;
        // Layer 2 covers 60% of the cycle, 384000 units. Variant 0 steps 19200-34400 units and the
        // others 12800-18400, so there are at most 30 spawns.
        while (true) {
            int span;
            span = cycleLength * 60 / 100;
            if (pos >= span) {
                break;
            }
            int pick;
            do {
                pick = Random.nextInt(3);
            } while (pick == last);
            last = pick;
            spawnPositions[2][spawnCounts[2]] = pos + last;
            switch (pick) {

            case 0: {
                span = Random.nextInt(20) + 24;
                pos += (span << 2) / 2 * 100 << 2;
                ++spawnCounts[2];
                break;
            }
            case 1:
            case 2: {
                span = Random.nextInt(8) + 16;
                pos += (span << 2) / 2 * 100 << 2;
                ++spawnCounts[2];
                break;
            }
            }
        }
        spawnLengths[2] = pos;
        pos = 0;
        // Layer 1 covers 30% of the cycle, 192000 units. Steps range from 9600 (span 12) to 24800
        // units, so there are at most 20 spawns.
        while (true) {
            int span;
            span = cycleLength * 30 / 100;
            if (pos >= span) {
                break;
            }
            int pick;
            do {
                pick = Random.nextInt(3);
            } while (pick == last);
            last = pick;
            spawnPositions[1][spawnCounts[1]] = pos + last;
            switch (last) {

            case 0: {
                span = Random.nextInt(8) + 16;
                pos += (span << 2) / 2 * 100 << 2;
                ++spawnCounts[1];
                break;
            }
            case 1: {
                span = Random.nextInt(8) + 12;
                pos += (span << 2) / 2 * 100 << 2;
                ++spawnCounts[1];
                break;
            }
            case 2: {
                span = Random.nextInt(8) + 24;
                pos += (span << 2) / 2 * 100 << 2;
                ++spawnCounts[1];
                break;
            }
            }
        }
        spawnLengths[1] = pos;
        int gap;
        pos = 0;
        // Layer 0 covers 25% of the cycle, 160000 units, with steps of 32000-39200, so it gets at
        // most 5 spawns.
        while (true) {
            int span;
            span = cycleLength * 25 / 100;
            if (pos >= span) {
                break;
            }
            int pick;
            do {
                pick = Random.nextInt(3);
            } while (pick == last);
            last = pick;
            spawnPositions[0][spawnCounts[0]] = pos + last;
            gap = Random.nextInt(10);
            pos += (gap + 40 << 2) / 2 * 100 << 2;
            ++spawnCounts[0];
        }
        // Each layer's length is the position after its last step, so it can overshoot the target
        // by up to one step.
        spawnLengths[0] = pos;
        // Places the bobbing sprite, in hundredths of a pixel, 1.5 to 2.5 screen widths beyond
        // levelMapScroll; on a 240-pixel screen that is 360 to 599 pixels ahead.
        spriteX = levelMapScroll * 100 + (Draw.screenWidth * 3 / 2 + Random.nextInt(Draw.screenWidth)) * 100;
        bobOffset = 0;
        // A negative velocity starts the sprite moving upward, since bobOffset is subtracted from
        // height only by being negative.
        bobVelocity = -500;
    }

    /**
     * Draw parallax background layers.
     *
     * @param g
     *            graphics
     * @param cursorX
     *            horizontal scroll position
     */
    public static void drawParallax(Graphics g, int cursorX) {
        int drawX, anim = 0, y = 0, frame = 0, sprite;
        sprite = 0;
        for (int layer = 0; layer < 5; ++layer) {
            long phase;
            phase = 0L;
            if (layer < 5) {
                // Cursor pixels are scaled by 400 and the layer's own phase is added. The result
                // is wrapped into the layer length and rounded down to a whole pixel (a multiple
                // of 400) so sprites don't jitter.
                phase = (cursorX * 100 << 2) + scrollPhases[layer];
                if (spawnLengths[layer] > 0) {
                    phase %= spawnLengths[layer];
                }
                phase -= phase % 400;
            }
            switch (layer) {

            case 0: {
                // Layer 0 also clears the whole screen with the sky colour, so it must be drawn
                // first each frame.
                g.setColor(2581734);
                g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
                for (int idx = 0; idx < Draw.screenWidth; idx += Draw.spriteWidth(32)) {
                    Draw.drawSprite(g, idx, Draw.screenHeight - 36, 32, 0, 36);
                }
                break;
            }
            case 1: {
                g.setColor(9323824);
                g.fillRect(0, Draw.screenHeight - 64, Draw.screenWidth, 28);
                break;
            }
            }
            if (layer < 5) {
                for (int idx = 0; idx < spawnCounts[layer]; ++idx) {
                    // Each spawn is drawn twice, once shifted by a whole cycle, so the layer wraps
                    for (int wrap = 0; wrap <= 1; ++wrap) {
                        // Spawns are skipped when they are 100 pixels or more off the left edge or
                        // at or beyond the right edge; screenWidth * 100 << 2 is screenWidth*400.
                        // For example, with length 640000, phase 630000 and spawn 12801, wrap 1
                        // gives 22801, which is drawn at x 57.
                        if (spawnPositions[layer][idx] - phase + wrap * spawnLengths[layer] <= -40000L
                                || spawnPositions[layer][idx] - phase + wrap * spawnLengths[layer] >= Draw.screenWidth * 100 << 2) {
                            continue;
                        }
                        drawX = (int) ((spawnPositions[layer][idx] - phase + wrap * spawnLengths[layer]) / 400);
                        switch (layer) {

                        case 0: {
                            // Layer 0 sprites get a height that varies with index and variant,
                            // kept between 32 and screenHeight - 97 by the modulo.
                            int range = Draw.screenHeight - 128;
                            y = (((spawnPositions[layer][idx] % 4 + 1) * ((idx + 3) * (Draw.screenHeight / 17))
                                    % range) + 32);
                            frame = 0;
                            sprite = 29 + spawnPositions[layer][idx] % 4;
                            break;
                        }
                        case 1: {
                            y = Draw.screenHeight - 64;
                            frame = 0;
                            sprite = 26 + spawnPositions[layer][idx] % 4;
                            break;
                        }
                        case 2: {
                            y = Draw.screenHeight - 36;
                            frame = 0;
                            sprite = 23 + spawnPositions[layer][idx] % 4;
                            break;
                        }
                        case 3: {
                            y = Draw.screenHeight;
                            // Layer 3 uses the variant as the frame of a single sprite rather than
                            // choosing among sprites.
                            frame = spawnPositions[layer][idx] % 4;
                            sprite = 22;
                            break;
                        }
                        case 4: {
                            y = Draw.screenHeight;
                            frame = 0;
                            sprite = 17 + spawnPositions[layer][idx] % 4;
                        }
                        }
                        Draw.drawSprite(g, drawX, y, sprite, frame, 36);
                        if (layer == 3) {
                            // Frame 0 or index 0 always yields sprite 20 on top. Otherwise, for
                            // example, index 13 with frame 2 (product 26) yields sprite 20, and
                            // index 7 with frame 1 (product 7) yields sprite 21.
                            if (idx * frame % 26 == 0) {
                                Draw.drawSprite(g, drawX, y - 32, 20, 0, 36);
                                continue;
                            }
                            if (idx * frame % 7 == 0) {
                                Draw.drawSprite(g, drawX, y - 32, 21, 0, 36);
                            }
                        }
                    }
                }
            } else if (layer == 3) {
                for (int line = 0; line <= 36; ++line) {
                    g.setColor(Draw.shade(12604723, (line * 5 << 1) / 4));
                    g.drawLine(0, Draw.screenHeight - line, Draw.screenWidth, Draw.screenHeight - line);
                }
            }
            if (layer == 3) {
                int posX = Draw.screenWidth / 2 - 32 - cursorX;
                int posY = Draw.screenHeight - 16;
                anim = HG.tickCount / 200 % 4;
                // Maps the 4-step counter 0,1,2,3 to frames 0,1,0,2.
                anim = anim == 2 ? 0 : (anim == 3 ? 2 : anim);
                Draw.drawSprite(g, posX, posY, 70, anim, 36);
                posX += Draw.spriteWidth(70);
                sprite = 61;
                anim = HG.tickCount / 100 % 4;
                sprite += 1;
                Draw.drawSprite(g, posX, posY, 62, anim, 36);
                frame = HG.tickCount / 100 % 3;
                // The bobbing sprite's position is in hundredths of a pixel relative to the world
                // and scrolls against the cursor. Its upper part is raised by bobOffset/100, which
                // is zero or negative.
                posX = spriteX / 100 - cursorX;
                Draw.drawSprite(g, posX, (posY += 8), 34, 0, 36);
                Draw.drawSprite(g, posX, (y = posY + bobOffset / 100), 33, frame, 36);
            }
            if (layer != 4) {
                continue;
            }
            // Ten boxes sit two screen widths apart, box i centred at (2i+3)*screenWidth -
            // cursorX; on a 240-pixel screen box 0 is centred at 720 - cursorX.
            for (int i = 0; i < 10; ++i) {
                int footHeight = Draw.spriteHeight(12);
                int boxHeight = 0;
                int boxWidth = 0;
                int borderWidth = Draw.spriteWidth(11);
                int borderHeight = Draw.spriteHeight(11);
                if (panel != null) {
                    boxWidth = panel.width;
                    boxHeight = panel.height;
                }
                int boxX = ((i << 1) + 3) * Draw.screenWidth - boxWidth / 2 - cursorX;
                y = Draw.screenHeight - boxHeight - borderHeight - footHeight + 4;
                // Boxes entirely off the left edge, or more than half a box width past the right
                // edge, are skipped.
                if (boxX <= -boxWidth || boxX >= Draw.screenWidth + boxWidth / 2) {
                    continue;
                }
                Draw.drawSprite(g, boxX + borderWidth, Draw.screenHeight, 12, 0, 33);
                Draw.drawSprite(g, boxX + boxWidth - borderWidth, Draw.screenHeight, 12, 0, 33);
                int frameColor = Draw.color(25);
                Draw.drawPanel(g, boxX, y, boxWidth, boxHeight, 11, 60, frameColor);
                // Side arrows blink on a 500 ms half-cycle, and only once levelMapScroll has
                // reached levelMapTarget. The first box has no left arrow and the last has no
                // right arrow.
                if (HG.tickCount % 1000 < 500) {
                    if (GameEngine.levelMapTarget == levelMapScroll) {
                        if (i > 0) {
                            Draw.drawSprite(g, boxX - borderWidth / 2, y + boxHeight / 2, 16, 0, 10);
                        }
                        if (i < 10 - 1) {
                            Draw.drawSprite(g, boxX + boxWidth + borderWidth / 2, y + boxHeight / 2, 16, 1, 6);
                        }
                    }
                }
                if (panel != null) {
                    // The same panel is painted into every visible box, and the clip it leaves
                    // behind is reset each time.
                    panel.paint(g, boxX, y, 20);
                    Draw.resetClip(g);
                }
            }
        }
    }

    /**
     * Update parallax scroll, sprite bob, and respawn.
     *
     * @param scrollSpeed
     *            scroll speed parameter
     */
    public static void updateClouds(int scrollSpeed) {
        for (int phase = 0; phase < 5; ++phase) {
            // Each layer advances the same fraction of its own length, so all layers repeat
            // together. At speed 1000, layer 3 (640000 units) moves 1280 units, or 3.2 pixels, per
            // call. The long multiply keeps speed*length from overflowing.
            long step = (long) scrollSpeed * spawnLengths[phase] / 500000L;
            scrollPhases[phase] += step;
            // Subtracting one length keeps the phase within a layer length, provided a step never
            // exceeds a whole length.
            if (scrollPhases[phase] > spawnLengths[phase]) {
                scrollPhases[phase] -= spawnLengths[phase];
            }
        }
        // Moves the sprite left by 14*frameDelta hundredths of a pixel; a 50 ms frame moves it 7
        // pixels.
        spriteX -= 4 * HG.frameDelta * 70 / 20;
        // Velocity is scaled by frameDelta into offset hundredths, then gravity of 2.8*frameDelta
        // pulls it down. For example, velocity -1000 with frameDelta 50 lifts the sprite 140
        // hundredths and adds 140 to the velocity.
        bobOffset += (bobVelocity << 2) * HG.frameDelta * 14 / 20000;
        bobVelocity += 4 * HG.frameDelta * 14 / 20;
        // On landing, the offset is clamped to 0 and a new upward velocity of 1000-1499 is chosen,
        // doubled one time in four.
        if (bobOffset > 0) {
            bobOffset = 0;
            bobVelocity = -(1000 + Random.nextInt(500));
            if (Random.nextInt(4) == 0) {
                bobVelocity = (bobVelocity << 1);
            }
        }
        // Once the sprite is more than its own width left of levelMapScroll, it respawns 1.5 to
        // 2.5 screens ahead with a smaller starting jump.
        if (spriteX / 100 < levelMapScroll - Draw.spriteWidth(33)) {
            spriteX = (levelMapScroll + Draw.screenWidth * 3 / 2 + Random.nextInt(Draw.screenWidth)) * 100;
            bobVelocity = -(500 + Random.nextInt(1000));
            bobOffset = 0;
        }
    }

    /**
     * Build the scroll list panel describing the given level.
     */
    public static void buildPanel(int level) {
        // Border sizes come from sprite 11 when it exists, otherwise from fixed sizes.
        int borderWidth = (Draw.hasSprite(11) ? Draw.spriteWidth(11) : 12 + Draw.spriteWidth(2));
        int borderHeight = (Draw.hasSprite(11) ? Draw.spriteHeight(11) : 12);
        int footHeight;
        footHeight = Draw.spriteHeight(12);
        // The panel fills the screen minus two borders and 16 pixels, capped at 200. The height is
        // 90% of the screen minus two borders and the foot, capped at 300. For example, on 240x320
        // with 12-pixel borders and a 20-pixel foot the panel is 200x244.
        panelWidth = Draw.screenWidth - (borderWidth << 1) - 8 - 8;
        panelHeight = Draw.screenHeight * 9 / 10 - (borderHeight << 1) - footHeight;
        if (panelWidth >= 200) {
            panelWidth = 200;
        }
        if (panelHeight >= 300) {
            panelHeight = 300;
        }
        panel = new ScrollList(panelWidth, panelHeight);
        panel.resetCountdowns();
        panel.iconInset = panelWidth - 24 + Draw.spriteWidth(2) * 3 / 2 - 3;
        // A level with no best score shows its description strings, with icon 15 added first only
        // when its unlock flag is also zero. Otherwise it shows icons 14 and 13, a text, and the
        // best score as a label.
        if (GameEngine.bestScores[level] == 0) {
            if (GameEngine.unlockFlags[level] == 0) {
                panel.addIcon(15, 0, MenuController.defaultStyle);
            }
            panel.addText(Strings.getString(level + 99 - 1), MenuController.styleTable[7]);
            panel.addSpacer(new Byte((byte) 8), MenuController.spacerStyle);
            panel.addText(Strings.getString(level + 85 - 1), MenuController.styleTable[5]);
            return;
        }
        panel.addIcon(14, 0, MenuController.defaultStyle);
        panel.addIcon(13, 0, MenuController.defaultStyle);
        panel.addText(Strings.getString(level + 112 - 1), MenuController.styleTable[5]);
        panel.addSpacer(new Byte((byte) 8), MenuController.spacerStyle);
        panel.addText(Strings.getString(125), MenuController.styleTable[5]);
        panel.addLabel(new TextBlock("", GameEngine.bestScores[level], true), MenuController.altStyleTable[5]);
    }

    // ================================================================
    // Tile map rendering
    // ================================================================

    /**
     * Render tiles in the given range to graphics context. For each tile:
     * determines sprite ID from tile value and draws at pixel position.
     *
     * @param g
     *            target graphics
     * @param pixelX
     *            scroll X in map units (7680 per tile)
     * @param pixelY
     *            scroll Y in map units (7680 per tile)
     * @param startTX
     *            start tile X
     * @param startTY
     *            start tile Y
     * @param endTX
     *            end tile X (exclusive)
     * @param endTY
     *            end tile Y (exclusive)
     */
    private static void drawTileRange(Graphics g, int pixelX, int pixelY,
            int startTX, int startTY, int endTX, int endTY) {
        // Sprite and frame are declared outside the loops, so a tile value matching no range below
        // (16, 20, 24, 28, 32, 36-47, 112, 116, 120, 124 or negative) is drawn with the previous
        // tile's sprite and frame, or sprite 0 frame 0 if it is the first.
        int frame = 0, spriteId = 0;
        for (int tx, ty = startTY; ty < endTY; ++ty) {
            for (tx = startTX; tx < endTX; ++tx) {
                byte tile;
                tile = GameEngine.tileMap.terrainAt(tx, ty);
                if (tile == 0) {
                    spriteId = 44;
                    frame = 0;
                } else if (tile <= 0 || tile >= 48) {
                    if (tile >= 48 && tile < 96) {
                        spriteId = 36;
                        frame = 0;
                        // Inside 48-95 the default is sprite 36 frame 0, overridden by the ranges
                        // 56-63 (frames 0-7), 65-67, 69-71 and 73-75.
                        if (tile >= 56 && tile < 64) {
                            spriteId = 42;
                            frame = tile - 56;
                        }
                        if (tile >= 65 && tile < 68) {
                            spriteId = 37;
                            frame = tile - 65;
                        }
                        if (tile >= 69 && tile < 72) {
                            spriteId = 43;
                            frame = tile - 69;
                        }
                        if (tile >= 73 && tile < 76) {
                            spriteId = 43;
                            frame = tile - 73 + 3;
                        }
                    } else if (tile == 96) {
                        spriteId = 46;
                        frame = 0;
                    } else if (tile >= 97 && tile < 128) {
                        // A byte never exceeds 127, so 97-111 look up their frame in maskB and the
                        // remaining groups of three map to frames 0-2, 3-5, 16-18 and 19-21 of
                        // sprite 48.
                        if (tile >= 97 && tile < 112) {
                            spriteId = 47;
                            frame = TerrainMap.maskB[tile - 96];
                        }
                        if (tile >= 113 && tile < 116) {
                            spriteId = 48;
                            frame = tile - 113;
                        }
                        if (tile >= 117 && tile < 120) {
                            spriteId = 48;
                            frame = tile - 117 + 3;
                        }
                        if (tile >= 121 && tile < 124) {
                            spriteId = 48;
                            frame = tile - 121 + 16;
                        }
                        if (tile >= 125 && tile < 128) {
                            spriteId = 48;
                            frame = tile - 125 + 16 + 3;
                        }
                    }
                } else {
                    // Tiles 1-15 take their frame from maskA; the groups 21-23, 25-27, 29-31 and
                    // 33-35 map to frames 0-2, 3-5, 16-18 and 19-21 of sprite 38.
                    if (tile < 16) {
                        spriteId = 39;
                        frame = TerrainMap.maskA[tile];
                    }
                    if (tile >= 17 && tile < 20) {
                        spriteId = 45;
                        frame = tile - 17;
                    }
                    if (tile >= 21 && tile < 24) {
                        spriteId = 38;
                        frame = tile - 21;
                    }
                    if (tile >= 25 && tile < 28) {
                        spriteId = 38;
                        frame = tile - 25 + 3;
                    }
                    if (tile >= 29 && tile < 32) {
                        spriteId = 38;
                        frame = tile - 29 + 16;
                    }
                    if (tile >= 33 && tile < 36) {
                        spriteId = 38;
                        frame = tile - 33 + 19;
                    }
                }
                // Callers pass pixelX as a whole tile times 7680, so x becomes (tx -
                // startTile)*tileSize. With tileSize 16, start tile 5 and tx 8, x is 48.
                Draw.drawSprite(g, tx * GameEngine.tileSize - (pixelX * GameEngine.tileSize / 7680),
                        ty * GameEngine.tileSize - (pixelY * GameEngine.tileSize / 7680), spriteId, frame, 20);
            }
        }
    }

    /**
     * Scroll the buffered map when the camera moves by at least one tile,
     * redrawing only the newly exposed tile rows and columns.
     *
     * @param g
     *            map-buffer graphics
     * @param mapBuf
     *            buffered map image
     * @param backGraphics
     *            back-buffer graphics
     * @param backBuffer
     *            back buffer, copied into the map buffer after the update
     * @param pixelX
     *            camera X position
     * @param pixelY
     *            camera Y position
     */
    public static void scrollMap(Graphics g, Image mapBuf, Graphics backGraphics, Image backBuffer, int pixelX, int pixelY) {
        int prevW, shiftX, shiftY, maxX, maxY;
        // Converts camera map units to the top-left tile. maxX and maxY are the last tiles needed
        // to cover the real screen, computed before the screen size is swapped below.
        int cx = pixelX / 7680;
        int cy = pixelY / 7680;
        maxX = cx + Draw.screenWidth / GameEngine.tileSize + 1;
        maxY = cy + Draw.screenHeight / GameEngine.tileSize + 1;
        // Nothing happens until the camera crosses into a new tile, so sub-tile moves must be
        // handled by the caller's offset when drawing the buffer.
        if (cx != cachedTileX || cy != cachedTileY) {
            shiftX = cx - cachedTileX;
            shiftY = cy - cachedTileY;
            prevW = Draw.screenWidth;
            int prevH = Draw.screenHeight;
            // Draw's screen size is set to the buffer size for the duration of the tile drawing
            // and restored at the end.
            Draw.screenWidth = mapBuf.getWidth();
            Draw.screenHeight = mapBuf.getHeight();
            // Copying the old buffer shifted by whole tiles keeps the tiles that are still in
            // view; only the exposed strips are drawn afresh.
            backGraphics.drawImage(mapBuf, -shiftX * GameEngine.tileSize, -shiftY * GameEngine.tileSize, 20);
            // Moving right by 2 (cx 10 to 12, with 15 screen tiles) gives maxX 28, so columns 26
            // to 28 are redrawn. The left, down and up cases draw the matching strip at the other
            // edge or along the rows.
            if (shiftX > 0) {
                drawTileRange(backGraphics, cx * 7680, cy * 7680, maxX - shiftX, cy, maxX + 1, maxY + 1);
            }
            if (shiftX < 0) {
                drawTileRange(backGraphics, cx * 7680, cy * 7680, cx, cy, cx - shiftX, maxY + 1);
            }
            if (shiftY > 0) {
                drawTileRange(backGraphics, cx * 7680, cy * 7680, cx, maxY - shiftY, maxX + 1, maxY + 1);
            }
            if (shiftY < 0) {
                drawTileRange(backGraphics, cx * 7680, cy * 7680, cx, cy, maxX + 1, cy - shiftY);
            }
            // The finished back buffer is copied into the map buffer, and only then is the new
            // tile recorded, so the cache always describes what mapBuf holds.
            g.drawImage(backBuffer, 0, 0, 20);
            cachedTileX = cx;
            cachedTileY = cy;
            Draw.screenWidth = prevW;
            Draw.screenHeight = prevH;
        }
    }

    /**
     * Render the full tile map covering the image area at the given world
     * coordinates.
     *
     * @param g
     *            target graphics
     * @param mapBuf
     *            buffered map image (for dimension reference)
     * @param cameraX
     *            camera X position
     * @param cameraY
     *            camera Y position
     */
    public static void drawMapAt(Graphics g, Image mapBuf, int cameraX, int cameraY) {
        int prevW, prevH;
        // Redraws every tile of the buffer from the camera's tile, plus one spare row and column,
        // and seeds the cache that scrollMap relies on; it must run before the first scrollMap.
        int startTX = cameraX / 7680;
        int startTY = cameraY / 7680;
        prevW = Draw.screenWidth;
        prevH = Draw.screenHeight;
        Draw.screenWidth = mapBuf.getWidth();
        Draw.screenHeight = mapBuf.getHeight();
        drawTileRange(g, startTX * 7680, startTY * 7680, startTX, startTY, startTX + Draw.screenWidth / GameEngine.tileSize + 1,
                startTY + Draw.screenHeight / GameEngine.tileSize + 1);
        cachedTileX = startTX;
        cachedTileY = startTY;
        Draw.screenWidth = prevW;
        Draw.screenHeight = prevH;
    }

    /**
     * Draw the bottom-left badge: values below 100 select an icon frame,
     * larger values are shown as the number above 100.
     *
     * @param g
     *            graphics
     * @param value
     *            icon frame, or 100 plus the number to show
     */
    public static void drawBottomBar(Graphics g,
            int value) {
        Draw.drawSprite(g, 0, Draw.screenHeight, 8, 0, 36);
        // Values below 100 select a frame of sprite 2; larger values print value - 100, so 107
        // shows 7.
        if (value < 100) {
            Draw.drawSprite(g, 12, Draw.screenHeight - Draw.spriteHeight(8) + 12, 2, value, 20);
        } else {
            Draw.drawNumber(g, 20, Draw.screenHeight - Draw.spriteHeight(8) + 12, value - 100, 17, 131);
        }
    }

    /**
     * Draw corner badge at bottom-right.
     *
     * @param g
     *            graphics
     * @param index
     *            icon frame
     */
    public static void drawCornerBadge(Graphics g,
            int index) {
        Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 9, 0, 40);
        // The icon frame is placed 12 pixels inside the top-left corner of the bottom-right badge
        // sprite.
        Draw.drawSprite(g, Draw.screenWidth - Draw.spriteWidth(9) + 12, Draw.screenHeight - Draw.spriteHeight(9) + 12, 2, index, 20);
    }
}
