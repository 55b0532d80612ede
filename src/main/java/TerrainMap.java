/**
 * Derives a terrain code grid and an overlay grid from a TileMap, then shapes the terrain into
 * edge and variant codes for walking and collision tests. The constructor's order matters.
 * initTerrain reduces source tiles to open 0, solid 48 or 96, and initOverlay copies certain tiles
 * into overlay codes. computeEdges rewrites open cells beside solid or 96 cells, and solid cells
 * beside open ones, into corner and edge codes, and applyVariants then randomises some codes. The
 * queries test these codes by range, and any coordinate off the map reads as 0 in both grids.
 */
public final class TerrainMap {
    private byte[][] terrain;
    private byte[][] overlay;
    public byte width;
    public byte height;
    private TileMap source;
    public static final byte[] maskA;
    public static final byte[] maskB;
    public static final byte[] codes;

    static {
        // Indexed by the corner code from computeEdges, which only compares entries with -1; -1
        // marks codes that leave the cell unchanged.
        maskA = new byte[]{-1, 33, 18, 0, 32, 3, -1, 34, 19, -1, 1, 17, 2, 35, 16, -1};
        maskB = new byte[]{-1, 33, 18, 0, 32, 3, -1, 34, 19, -1, 1, 17, 2, 35, 16, -1};
        codes = new byte[]{19, 34, 32, 16, 33, 2, 1, 51, 35, 3, 0, 49, 17, 48, 50, 18};
    }

    public TerrainMap(TileMap sourceMap) {
        width = sourceMap.width;
        height = sourceMap.height;
        source = sourceMap;
        // Both grids are indexed [x][y], while the init loops walk rows in the outer loop.
        terrain = new byte[width][height];
        overlay = new byte[width][height];
        // computeEdges needs the plain codes from initTerrain, and applyVariants runs last because
        // it randomises the edge codes 3, 5, 10 and 12 and their +96 forms.
        initTerrain();
        initOverlay();
        computeEdges();
        applyVariants();
    }

    public final byte getHeight() {
        return height;
    }

    public final byte getWidth() {
        return width;
    }

    public final boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    public final byte terrainAt(int x, int y) {
        byte value = 0;
        if (x >= 0 && y >= 0 && x < width && y < height) {
            value = terrain[x][y];
        }
        return value;
    }

    public final byte overlayAt(int x, int y) {
        byte value = 0;
        if (x >= 0 && y >= 0 && x < width && y < height) {
            value = overlay[x][y];
        }
        return value;
    }

    /**
     * Only plain open cells count: 0, or its variants 17..19 after applyVariants; the edge codes
     * 1..14 are not walkable.
     */
    public final boolean isWalkable(int x, int y) {
        boolean walkable = false;
        if (x >= 0 && y >= 0 && x < width && y < height) {
            walkable = terrainAt(x, y) == 0 || (terrainAt(x, y) >= 16 && terrainAt(x, y) < 20);
        }
        return walkable;
    }

    /**
     * Covers solid 48, its variants 65..67 and the edge codes 56..62 and 69..75; code 96 is not
     * solid here.
     */
    public final boolean isSolid(int x, int y) {
        boolean solid = false;
        if (x >= 0 && y >= 0 && x < width && y < height) {
            solid = terrainAt(x, y) >= 48 && terrainAt(x, y) < 96;
        }
        return solid;
    }

    /**
     * Tests the tile under each corner of rect at 7680 world units per tile, so a left of 8000
     * falls in column 1. A corner blocks when its terrain has both bottom corners touching solid
     * (12..14, with 20..23 as variants of 12), is solid (48..75) or is 96, and its overlay is 0.
     * Any overlay value makes the tile passable, and off-map corners read 0, so they never block.
     */
    public final boolean isPathClear(Rect rect) {
        int x = 0;
        int y = 0;
        boolean clear = true;
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    x = rect.left;
                    y = rect.top;
                    break;
                case 1:
                    x = rect.right;
                    y = rect.bottom;
                    break;
                case 2:
                    x = rect.left;
                    y = rect.bottom;
                    break;
                case 3:
                    x = rect.right;
                    y = rect.top;
                    break;
                default:
                    break;
            }
            x /= 7680;
            y /= 7680;
            if ((((terrainAt(x, y) >= 12 && terrainAt(x, y) <= 14) || (terrainAt(x, y) >= 20 && terrainAt(x, y) <= 23) || ((terrainAt(x, y) >= 48 && terrainAt(x, y) <= 75) || terrainAt(x, y) == 96)) && overlayAt(x, y) == 0)) {
                clear = false;
                // Setting i to 4 ends the loop at the first blocked corner.
                i = 4;
            }
        }
        return clear;
    }

    /**
     * True for overlay codes 16..39: code 16 from initOverlay and the variants 33..39 from
     * applyVariants, but not the 64..84 codes.
     */
    public final boolean isHighlighted(int x, int y) {
        if (overlayAt(x, y) < 16 || overlayAt(x, y) >= 40) {
            return false;
        }
        return true;
    }

    /**
     * Each source tile becomes 48, 0 or 96; any tile not listed becomes 0.
     */
    private void initTerrain() {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int tile = 0;
                switch (source.getTile(j, i)) {
                    case 32:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 48:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                    case 80:
                    case 81:
                        tile = 48;
                        break;
                    case 36:
                        tile = 0;
                        break;
                    case 88:
                    case 89:
                        // In a vertical run of 88/89 tiles, the top one stays open and each one
                        // below it becomes solid.
                        if (source.getTile(j, i - 1) == 88 || source.getTile(j, i - 1) == 89) {
                            tile = 48;
                            break;
                        }
                        tile = 0;
                        break;
                    case 124:
                    case 125:
                    case 126:
                        tile = 96;
                        break;
                }
                terrain[j][i] = (byte) tile;
            }
        }
    }

    private void applyVariants() {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                byte terrainType = terrain[j][i];
                // Each listed code becomes a random one of base..base+3, for example open 0
                // becomes 16..19; the code is read once, so at most one rule applies per cell.
                if (terrainType == 0) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 16);
                }
                if (terrainType == 48) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 64);
                }
                if (terrainType == 12) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 20);
                }
                if (terrainType == 5) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 24);
                }
                if (terrainType == 3) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 28);
                }
                if (terrainType == 10) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 32);
                }
                if (terrainType == 56) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 68);
                }
                if (terrainType == 57) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 72);
                }
                if (terrainType == 108) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 112);
                }
                if (terrainType == 101) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 116);
                }
                if (terrainType == 99) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 120);
                }
                if (terrainType == 106) {
                    terrain[j][i] = (byte) (Random.nextInt(4) + 124);
                }
            }
        }
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                byte overlayType = overlay[j][i];
                int variant;
                // Overlay 28 and 19 keep their code with chance 1 in 4, and otherwise take
                // variant+32 or variant+36, giving 33..35 or 37..39.
                if (overlayType == 28) {
                    variant = Random.nextInt(4);
                    if (variant > 0) {
                        overlay[j][i] = (byte) (variant + 32);
                    }
                }
                if (overlayType == 19) {
                    variant = Random.nextInt(4);
                    if (variant > 0) {
                        overlay[j][i] = (byte) (variant + 36);
                    }
                }
            }
        }
        // Maps each base+0 result back to the original code, so a cell keeps its code with chance
        // 1 in 4: open 0 ends as 0, 17, 18 or 19.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                byte tile = terrain[j][i];
                if (tile == 64) {
                    terrain[j][i] = 48;
                }
                if (tile == 68) {
                    terrain[j][i] = 56;
                }
                if (tile == 72) {
                    terrain[j][i] = 57;
                }
                if (tile == 20) {
                    terrain[j][i] = 12;
                }
                if (tile == 24) {
                    terrain[j][i] = 5;
                }
                if (tile == 28) {
                    terrain[j][i] = 3;
                }
                if (tile == 32) {
                    terrain[j][i] = 10;
                }
                if (tile == 16) {
                    terrain[j][i] = 0;
                }
                if (tile == 112) {
                    terrain[j][i] = 108;
                }
                if (tile == 116) {
                    terrain[j][i] = 101;
                }
                if (tile == 120) {
                    terrain[j][i] = 99;
                }
                if (tile == 124) {
                    terrain[j][i] = 106;
                }
            }
        }
    }

    /**
     * Unlisted tiles get overlay 0, which isPathClear treats as no overlay.
     */
    private void initOverlay() {
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int tile = 0;
                switch (source.getTile(j, i)) {
                    case 16:
                    case 112:
                    case 113:
                    case 114:
                        tile = 16;
                        break;
                    case 80:
                        tile = 64;
                        break;
                    case 81:
                        tile = 68;
                        break;
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                        tile = 72;
                        break;
                    case 88:
                        tile = 76;
                        break;
                    case 89:
                        tile = 80;
                        break;
                    case 90:
                    case 91:
                    case 92:
                    case 93:
                        tile = 84;
                        break;
                }
                overlay[j][i] = (byte) tile;
            }
        }
    }

    private void computeEdges() {
        int topLeft = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Pass 1: for open cells (0..15), the flags mark neighbours in the solid range
                // 48..91.
                short neighbourFlags = neighbourMask(j, i, 0, 15, 48, 91, 0);
                topLeft = 0;
                int topRight = 0;
                int bottomRight = 0;
                int bottomLeft = 0;
                // Each corner is set when any of its three touching neighbours is flagged, so
                // solid only above sets top-left and top-right.
                if ((neighbourFlags & 4) == 4 || (neighbourFlags & 128) == 128 || (neighbourFlags & 1) == 1) {
                    topLeft = 1;
                }
                if ((neighbourFlags & 1) == 1 || (neighbourFlags & 16) == 16 || (neighbourFlags & 8) == 8) {
                    topRight = 1;
                }
                if ((neighbourFlags & 8) == 8 || (neighbourFlags & 32) == 32 || (neighbourFlags & 2) == 2) {
                    bottomRight = 1;
                }
                if ((neighbourFlags & 2) == 2 || (neighbourFlags & 64) == 64 || (neighbourFlags & 4) == 4) {
                    bottomLeft = 1;
                }
                // The corner code adds 1 for top-left, 2 for top-right, 4 for bottom-left and 8
                // for bottom-right: solid only above gives 3, left 5, right 10, below 12.
                int index = 0;
                if (topLeft != 0) {
                    index = 1;
                }
                if (topRight != 0) {
                    index += 2;
                }
                if (bottomLeft != 0) {
                    index += 4;
                }
                if (bottomRight != 0) {
                    index += 8;
                }
                // maskA is -1 at 0, 6, 9 and 15, so cells with no solid neighbour, only opposite
                // corners, or all four corners are left alone. Written codes stay in 0..15,
                // outside 48..91, so cells changed earlier in the scan do not alter later results.
                if (maskA[index] > -1) {
                    terrain[j][i] = (byte) index;
                }
            }
        }
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int touching = -1;
                // Pass 2: for solid cells (48..95), the flags mark open neighbours (0..15); each
                // later test overrides any earlier one.
                short neighbourFlags = neighbourMask(j, i, 48, 95, 0, 15, 0);
                // Mask 145 covers above, above-left and above-right: open above with at least one
                // upper diagonal gives 0.
                if ((neighbourFlags & 145) == 129 || (neighbourFlags & 145) == 17 || (neighbourFlags & 145) == 145) {
                    touching = 0;
                }
                // Mask 56 covers right, above-right and below-right: open right with at least one
                // right-side diagonal gives 1.
                if ((neighbourFlags & 56) == 40 || (neighbourFlags & 56) == 24 || (neighbourFlags & 56) == 56) {
                    touching = 1;
                }
                // Mask 25 covers above, right and above-right: only the above-right diagonal open
                // gives 5, and only above open gives 6.
                if ((neighbourFlags & 25) == 16 && j > 0) {
                    touching = 5;
                }
                if ((neighbourFlags & 25) == 1 && j < width - 1) {
                    touching = 6;
                }
                // Above, left and both upper diagonals open give 2, but all of above, right and
                // above-right open give 3 and win over 2; right open without above-right gives 4.
                if ((neighbourFlags & 149) == 149) {
                    touching = 2;
                }
                if ((neighbourFlags & 25) == 25) {
                    touching = 3;
                }
                if ((neighbourFlags & 24) == 8 && i > 0) {
                    touching = 4;
                }
                if (touching >= 0) {
                    // Results 56..62 stay in the solid range, so isSolid still holds and later
                    // cells in this scan see the same neighbours.
                    terrain[j][i] = (byte) (touching + 56);
                }
            }
        }
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Pass 3 repeats pass 1 for open cells beside code 96 and writes index + 96
                // (97..110); it can overwrite a pass-1 code, since those stay in 0..15.
                short neighbourFlags = neighbourMask(j, i, 0, 15, 96, 96, 0);
                topLeft = 0;
                int topRight = 0;
                int bottomRight = 0;
                int bottomLeft = 0;
                if ((neighbourFlags & 4) == 4 || (neighbourFlags & 128) == 128 || (neighbourFlags & 1) == 1) {
                    topLeft = 1;
                }
                if ((neighbourFlags & 1) == 1 || (neighbourFlags & 16) == 16 || (neighbourFlags & 8) == 8) {
                    topRight = 1;
                }
                if ((neighbourFlags & 8) == 8 || (neighbourFlags & 32) == 32 || (neighbourFlags & 2) == 2) {
                    bottomRight = 1;
                }
                if ((neighbourFlags & 2) == 2 || (neighbourFlags & 64) == 64 || (neighbourFlags & 4) == 4) {
                    bottomLeft = 1;
                }
                int index = 0;
                if (topLeft != 0) {
                    index = 1;
                }
                if (topRight != 0) {
                    index += 2;
                }
                if (bottomLeft != 0) {
                    index += 4;
                }
                if (bottomRight != 0) {
                    index += 8;
                }
                if (maskB[index] > -1) {
                    terrain[j][i] = (byte) (index + 96);
                }
            }
        }
    }

    // Bits: 1 above, 2 below, 4 left, 8 right, 16 above-right, 32 below-right, 64 below-left, 128 above-left
    private short neighbourMask(int x, int y, int min, int max, int neighbourMin, int neighbourMax, int mode) {
        // Returns 0 unless the centre lies in [min, max]; neighbours off the map set no bit. With
        // matching cells above, right and above-right, the result is 1 + 8 + 16 = 25.
        short neighbours = 0;
        if (terrainAt(x, y) >= min && terrainAt(x, y) <= max) {
            if (y > 0 && terrainAt(x, y - 1) >= neighbourMin && terrainAt(x, y - 1) <= neighbourMax) {
                neighbours = 1;
            }
            if (y < source.height - 1 && terrainAt(x, y + 1) >= neighbourMin && terrainAt(x, y + 1) <= neighbourMax) {
                neighbours = (short) (neighbours + 2);
            }
            if (x > 0 && terrainAt(x - 1, y) >= neighbourMin && terrainAt(x - 1, y) <= neighbourMax) {
                neighbours = (short) (neighbours + 4);
            }
            if (x < source.width - 1 && terrainAt(x + 1, y) >= neighbourMin && terrainAt(x + 1, y) <= neighbourMax) {
                neighbours = (short) (neighbours + 8);
            }
            if (y > 0 && x < source.width - 1 && terrainAt(x + 1, y - 1) >= neighbourMin && terrainAt(x + 1, y - 1) <= neighbourMax) {
                neighbours = (short) (neighbours + 16);
            }
            if (y < source.height - 1 && x < source.width - 1 && terrainAt(x + 1, y + 1) >= neighbourMin && terrainAt(x + 1, y + 1) <= neighbourMax) {
                neighbours = (short) (neighbours + 32);
            }
            if (y < source.height - 1 && x > 0 && terrainAt(x - 1, y + 1) >= neighbourMin && terrainAt(x - 1, y + 1) <= neighbourMax) {
                neighbours = (short) (neighbours + 64);
            }
            if (y > 0 && x > 0 && terrainAt(x - 1, y - 1) >= neighbourMin && terrainAt(x - 1, y - 1) <= neighbourMax) {
                neighbours = (short) (neighbours + 128);
            }
        }
        return neighbours;
    }
}
