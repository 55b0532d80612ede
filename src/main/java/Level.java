/*
 * Builds a level's entity lists from a TileMap and keeps them queryable. The constructor creates
 * every list and then walks the tile grid, turning tile codes into sprites, projectiles and
 * creatures through addItem. addItem keeps items sorted by sortKey and also files each entity into
 * per-kind lists, which collidesAt then scans to test whether a tile cell is occupied. moveItem
 * restores the sort order after one entity's key changes, using the listIndex that addItem and
 * moveItem write as a starting hint. build also rewrites creature-chain cells in the shared map,
 * so the map is changed by constructing a Level.
 */
import java.util.Vector;

public final class Level {

    /**
     * Every added entity in ascending sortKey order; the per-kind lists below hold the same
     * objects in insertion order.
     */
    public Vector items;
    public Vector huts;
    private Vector blocks;
    public Vector units;
    public Vector settlers;
    public Vector shots;
    public Vector crates;
    public Vector particleSystems;
    TileMap map;
    CollisionManager hitboxes;
    /**
     * Group id handed to the next spawned creature or creature chain; build increments it once per
     * spawn, so all creatures of one chain share one id.
     */
    public int nextGroupId;
    /**
     * When true, build skips all creature spawning but still creates the IconSprite and Projectile
     * entities.
     */
    private boolean noSpawn;

    public Level(TileMap tiles, CollisionManager collisionManager,
                 boolean noSpawn) {
        this.blocks = new Vector();
        this.huts = new Vector();
        this.units = new Vector();
        this.settlers = new Vector();
        this.shots = new Vector();
        this.crates = new Vector();
        this.particleSystems = new Vector();
        this.items = new Vector();
        this.map = tiles;
        this.hitboxes = collisionManager;
        this.noSpawn = noSpawn;
        // build runs last because it calls addItem, which needs every list above to exist already.
        this.build();
    }

    public final void addItem(Entity thing) {
        // Inserts before the first entity whose key is not smaller, so an equal key goes ahead of
        // existing ties. For example, keys [10,20,30] and a new key of 20 give insert 1. An empty
        // list gives insert 0.
        int sort = Level.sortKey(thing);

        // keep items ordered by sort key
        int insert = 0;
        for (int i = 0; i < this.items.size(); i++) {
            Entity e = (Entity) this.items.elementAt(i);
            int s = Level.sortKey(e);
            if (s < sort) {
                insert = i + 1;
            } else {
                insert = i;
                // Setting i past the end stops the loop at the first key that is not smaller.
                i = this.items.size();
            }
        }
        items.insertElementAt(thing, insert);
        // listIndex is only a hint: entities after the insert point shift without their listIndex
        // changing, and moveItem searches outward from the hint to cope with this.
        thing.listIndex = insert;

        // also file the entity under its kind
        if (thing instanceof IconSprite) {
            this.blocks.addElement(thing);
        }
        if (thing instanceof Creature2) {
            this.settlers.addElement(thing);
        }
        if (thing instanceof Creature) {
            this.units.addElement(thing);
        }
        if (thing instanceof Projectile) {
            this.huts.addElement(thing);
        }
        if (thing instanceof MapSprite) {
            this.shots.addElement(thing);
        }
        if (thing instanceof Pickup) {
            this.crates.addElement(thing);
        }
        if (thing instanceof ParticleSystem) {
            this.particleSystems.addElement(thing);
        }
    }

    private void build() {
        for (int y = 0; y < this.map.height; y++) {
            for (int x = 0; x < this.map.width; x++) {
                byte tile = this.map.getTile(x, y);
                // Cell centre in world units: half of 7680 is added, so for x = 2, px =
                // 2*7680+3840 = 19200.
                int px = x * 7680 + 3840;
                int py = y * 7680 + 3840;
                switch (tile) {
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                        // Tiles 68–77 map to IconSprite types 1–10.
                        this.addItem(new IconSprite(px, py, 7680, tile - 67, this.hitboxes));
                        break;
                    case 82:
                    default:
                        break;
                    case 83:
                    case 84:
                    case 85:
                    case 91:
                    case 92:
                    case 93:
                        // Only starts 83, 92 and 93 run a walk. A start of 84, 85 or 91 spawns
                        // nothing here but still advances nextGroupId.
                        if (!this.noSpawn) {
                            // chains starting at 83 run rightwards, those starting at 92/93 run downwards;
                            // every visited cell is overwritten with 82 or 90
                            byte start = tile;
                            int row = y;
                            int col = x;
                            int count = 0;
                            boolean done = false;
                            Creature creature;
                            // For example, a row of 83,83,84 followed by another code spawns kinds
                            // 10, 11 and 12 (the last in mode 4). Because the cells are rewritten
                            // to 82, which hits the default case, the outer scan does not spawn
                            // them again.
                            if (start == 83) {
                                while (!done) {
                                    byte cell = this.map.getTile(col, row);
                                    int cx = col * 7680 + 3840;
                                    int cy = row * 7680 + 3840;
                                    done = true;
                                    switch (cell) {
                                        case 83:
                                            (creature = new Creature(cx, cy, count + 10, this.nextGroupId, 0, this.hitboxes)).setMode(5);
                                            this.addItem(creature);
                                            count++;
                                            done = false;
                                            break;
                                        case 84:
                                            (creature = new Creature(cx, cy, 12, this.nextGroupId, 0, this.hitboxes)).setMode(4);
                                            this.addItem(creature);
                                            done = false;
                                            break;
                                        case 85:
                                            (creature = new Creature(cx, cy, 12, this.nextGroupId, 0, this.hitboxes)).setMode(5);
                                            this.addItem(creature);
                                            done = false;
                                    }

                                    // This write happens even for the cell that ends the walk,
                                    // since it comes after the switch.
                                    this.map.tiles[col][row] = 82;
                                    col++;
                                    // The walk stops at the map edge as well as on the first cell
                                    // code not listed.
                                    if (col >= this.map.width) {
                                        done = true;
                                    }
                                }
                            }

                            if (start == 92 || start == 93) {
                                while (!done) {
                                    // The first cell is the start tile itself, so a chain opens
                                    // with a kind 22 creature (mode 4 for 92, mode 5 for 93).
                                    // Following 91 cells give kinds 20, 21 and so on.
                                    byte cell = this.map.getTile(col, row);
                                    int cx = col * 7680 + 3840;
                                    int cy = row * 7680 + 3840;
                                    done = true;
                                    switch (cell) {
                                        case 91:
                                            (creature = new Creature(cx, cy, count + 20, this.nextGroupId, 0, this.hitboxes)).setMode(5);
                                            this.addItem(creature);
                                            count++;
                                            done = false;
                                            break;
                                        case 92:
                                            (creature = new Creature(cx, cy, 22, this.nextGroupId, 0, this.hitboxes)).setMode(4);
                                            this.addItem(creature);
                                            done = false;
                                            break;
                                        case 93:
                                            (creature = new Creature(cx, cy, 22, this.nextGroupId, 0, this.hitboxes)).setMode(5);
                                            this.addItem(creature);
                                            done = false;
                                    }

                                    // Down-walk cells become 90, which also falls to the default
                                    // case in the outer scan.
                                    this.map.tiles[col][row] = 90;
                                    row++;
                                    if (row >= this.map.height) {
                                        done = true;
                                    }
                                }
                            }

                            this.nextGroupId++;
                        }
                        break;
                    case 86:
                    case 87:
                        // Tiles 86–87 map to IconSprite types 16–17.
                        this.addItem(new IconSprite(px, py, 7680, tile - 70, this.hitboxes));
                        break;
                    case 94:
                    case 95:
                        // Tiles 94–95 map to IconSprite types 18–19.
                        this.addItem(new IconSprite(px, py, 7680, tile - 76, this.hitboxes));
                        break;
                    case 96:
                    case 97:
                    case 98:
                    case 99:
                        if (!this.noSpawn) {
                            // Tiles 96–99 give single creatures of kinds 1–4 in mode 4, each in
                            // its own group.
                            Creature creature = new Creature(px, py, tile - 95, this.nextGroupId, 0, this.hitboxes);
                            creature.setMode(4);
                            this.addItem(creature);
                            this.nextGroupId++;
                        }
                        break;
                    case 104:
                    case 105:
                    case 106:
                    case 107:
                        if (!this.noSpawn) {
                            // Tiles 104–107 give kinds 1–4 in mode 5, each in its own group.
                            Creature creature = new Creature(px, py, tile - 103, this.nextGroupId, 0, this.hitboxes);
                            creature.setMode(5);
                            this.addItem(creature);
                            this.nextGroupId++;
                        }
                        break;
                    case 112:
                    case 113:
                    case 114:
                        // Tiles 112–114 give Projectile types 1–3, which collidesAt treats as
                        // multi-cell footprints.
                        this.addItem(new Projectile(px, py, 7680, tile - 111, this.hitboxes, this));
                        break;
                    case 116:
                    case 117:
                        // Tiles 116–117 map to IconSprite types 12–13, so tile 116 makes the type
                        // that collidesAt widens sideways.
                        this.addItem(new IconSprite(px, py, 7680, tile - 104, this.hitboxes));
                        break;
                    case 126:
                        // Tile 126 maps to IconSprite type 20.
                        this.addItem(new IconSprite(px, py, 7680, tile - 106, this.hitboxes));
                }
            }
        }

    }

    /**
     * Tests tile coordinates (x, y) against the tileX/tileY of entities in blocks, huts, units and
     * crates. It returns false when all four lists are empty or nothing overlaps.
     */
    public final boolean collidesAt(int x, int y) {
        boolean collide = false;
        int left = 0;
        int right = 0;
        int top = 0;
        IconSprite block;
        for (int i = 0; i < this.blocks.size(); i++) {
            left = 0;
            right = 0;
            top = 0;
            block = (IconSprite) this.blocks.elementAt(i);
            // A type 12 block covers its own cell plus one cell on each side. A type 10 block
            // covers its cell and the one above it.
            if (block.type == 12) {
                left = -1;
                right = 1;
            }

            if (block.type == 10) {
                top = -1;
            }

            // Offsets only extend left, right and upward; the bottom row of every footprint is the
            // entity's own tileY.
            if (x >= block.tileX + left && x <= block.tileX + right && y >= block.tileY + top && y <= block.tileY) {
                collide = true;
                i = this.blocks.size();
            }
        }

        Projectile projectile;
        for (int i = 0; i < this.huts.size(); i++) {
            left = 0;
            right = 0;
            top = 0;
            projectile = (Projectile) this.huts.elementAt(i);
            switch (projectile.type) {
                // Types 1 and 2 cover a 3×2 area: columns tileX-1 to tileX+1 and rows tileY-1 to
                // tileY. Type 3 covers tileX-1 and tileX on tileY only.
                case 1:
                    left = -1;
                    right = 1;
                    top = -1;
                    break;
                case 2:
                    left = -1;
                    right = 1;
                    top = -1;
                    break;
                case 3:
                    left = -1;
            }

            if (x >= projectile.tileX + left && x <= projectile.tileX + right && y >= projectile.tileY + top && y <= projectile.tileY) {
                collide = true;
                i = this.huts.size();
            }
        }

        // Creatures and pickups block just their own cell.
        for (int i = 0; i < this.units.size(); i++) {
            Creature creature;
            if ((creature = (Creature) this.units.elementAt(i)).tileX == x && creature.tileY == y) {
                collide = true;
                i = this.units.size();
            }
        }

        for (int i = 0; i < this.crates.size(); i++) {
            Pickup pickup;
            if ((pickup = (Pickup) this.crates.elementAt(i)).tileX == x && pickup.tileY == y) {
                collide = true;
                i = this.crates.size();
            }
        }

        return collide;
    }

    /**
     * Draw-order key in which each posZ step outweighs 100 units of y. For example, posY 50,
     * offsetY 3 and posZ 1 give 153.
     */
    public static int sortKey(final Entity entity) {
        return entity.posY + entity.offsetY + entity.posZ * 100;
    }

    /**
     * Re-sorts one entity after its key changed; movedUp says whether the key got smaller (bubble
     * toward the front) or larger (toward the back). The entity must already be in items.
     */
    public final void moveItem(final Entity entity, final boolean movedUp) {
        int found = -1;
        int start;
        // The hint is clamped into range first, so a stale listIndex still gives a valid starting
        // point.
        if ((start = entity.listIndex) < 0) {
            start = 0;
        }
        if (start > this.items.size() - 1) {
            start = this.items.size() - 1;
        }
        final Entity atStart = (Entity) this.items.elementAt(start);
        if (atStart == entity) {
            found = start;
        }
        if (found == -1) {
            // search outwards from the remembered index
            int offset = 0;
            // Checks start+offset and then start-offset at growing distances. This finds the
            // entity near where it last was without scanning from index 0.
            while (found == -1) {
                if (start + offset < this.items.size() && (Entity) this.items.elementAt(start + offset) == entity) {
                    found = start + offset;
                }
                if (start - offset >= 0 && (Entity) this.items.elementAt(start - offset) == entity) {
                    found = start - offset;
                }
                ++offset;
            }
        }
        final int sortKey = sortKey(entity);
        // An entity already at index 0 cannot move up, so listIndex is left as it was in that
        // case.
        if (movedUp && found > 0) {
            int pos = (entity.listIndex = found);
            while (pos > 0) {
                final Entity other;
                // Strict comparison: an equal key stops the bubble, so ties keep their relative
                // order. For example, keys [10,20,15] with the last entity moved up swap once to
                // [10,15,20] and then stop at 10.
                if (sortKey < sortKey(other = (Entity) this.items.elementAt(pos - 1))) {
                    // Both swapped entities have their listIndex adjusted so the hints stay exact
                    // for them.
                    this.items.setElementAt(other, pos);
                    ++other.listIndex;
                    this.items.setElementAt(entity, pos - 1);
                    --entity.listIndex;
                    --pos;
                    continue;
                }
                // Setting pos to 0 ends the loop at the first neighbour that is already in order.
                pos = 0;
            }
        } else if (!movedUp && found < this.items.size() - 1) {
            int pos = (entity.listIndex = found);
            while (pos < this.items.size() - 1) {
                final Entity other;
                if (sortKey > sortKey(other = (Entity) this.items.elementAt(pos + 1))) {
                    this.items.setElementAt(other, pos);
                    --other.listIndex;
                    this.items.setElementAt(entity, pos + 1);
                    ++entity.listIndex;
                    ++pos;
                    continue;
                }
                // Setting pos to the last index ends the loop once the next neighbour's key is not
                // smaller.
                pos = this.items.size() - 1;
            }
        }
    }
}
