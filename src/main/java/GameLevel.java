/*
 * Runs the per-frame logic of one level. The constructor scans the tile map into MapCell entries
 * for start, branching and finish cells. update moves every settler in world.settlers, turns it at
 * branching cells, blocks it on collisions or occupied cells, applies burn damage, pays rewards
 * and removes dead, leaked or expired units. Kills and leaks feed a weighted running average
 * (sum/count) that gates a bonus text effect. Units spawned with the same idCounter group id
 * follow, block and die together, and findNearest toggles GameEngine.markedSettler from a touch
 * position.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class GameLevel
{
    /**
     * Holds only MapCell entries built by loadMap (type 1 start, 2 branching, 3 finish); update
     * scans it linearly to find the cell under or ahead of a unit.
     */
    Vector items = new Vector(); // map cells
	
    private TileMap map;
    private Level world;
    CollisionManager grid;
    /**
     * Indexed by start tile minus 40, so routes 0 to 6 match the seven start tiles 40-46.
     */
    int[] startCounts = new int[7]; // start cells per route
    /**
     * Highest route index seen among the start tiles while loading.
     */
    private int maxType;
    int healthScale; // settler health scale in percent
    int idCounter = 0; // group id for the next spawned unit
    /**
     * Also used as the health base for the units released by dying types 4, 5 and 6 in update.
     */
    int baseScore;
    public int[] killCounts = new int[5]; // kills per category
	
    /**
     * Weighted sum and total weight of the running average; reset makes the starting score one
     * sample of weight 1, so count begins at 1.
     */
    private int sum;
    private int count;

    public GameLevel(TileMap map, Level world, CollisionManager grid, int baseScore)
    {
        reset(baseScore);
        this.map = map;
        this.world = world;
        this.grid = grid;
        // loadMap reads this.map, so it has to run after the assignments above.
        loadMap();
    }

    /**
     * Restarts the running average with the given score as a single sample, so average() returns
     * exactly that score until the next kill or leak.
     */
    public final void reset(int score)
    {
        baseScore = score;
        sum = score;
        count = 1; // count starting sample
    }

    /**
     * Turns a kill into a sample: the higher the distance-map value at the unit's tile, the lower
     * the sample. E.g. minDistance 100 and distance 200 give (100*1000)/155 = 645, so the sample
     * is 855; a type 5 kill adds it with weight 8.
     */
    private void recordSample(Creature2 dead)
    {
        int distance = GameEngine.distanceMap.getDistance(dead.tileX, dead.tileY); // 0-255
        
        // scale distance above the minimum to 0-1000
        int adjusted = (distance - GameEngine.distanceMap.minDistance) * 1000 / (255 - GameEngine.distanceMap.minDistance);
        // Types other than 3 to 6 count with weight 1.
        int weight = 1;
        switch(dead.type)
        {
            case 3:
                weight = 2;
                break;
            case 4:
                weight = 6;
                break;
            case 5:
                weight = 8;
                break;
            case 6:
                weight = 10;
                break;
        }
        
        // A kill at minDistance gives 1500 and one at distance 255 gives 500.
        addSample(1500 - adjusted, weight); // invert
    }

    private void addSample(int value, int weight)
    {
        sum += value * weight;
        count += weight;
    }

    /**
     * Integer weighted mean, e.g. sum 3000 over count 3 gives 1000.
     */
    public final int average()
    {
        return sum / count;
    }

    /**
     * Picks the live settler closest to the point and toggles it as GameEngine.markedSettler;
     * returns true when a unit was picked, even when the pick cleared an existing mark.
     */
    public final boolean findNearest(int x, int y)
    {
        // shift a quarter cell down
        y += 1920;
        Creature2 nearest = null;
        Creature2 member;
        // Squared distance limit in tenths of a cell: 64 means the unit must be less than 0.8
        // cells away.
        int nearestDist = 8*8;
        boolean selected = false;
        for (int i=0; i < world.settlers.size(); i++)
        {
            Creature2 sel = (Creature2)world.settlers.elementAt(i);
            if (sel.alive)
            {
                // Each coordinate is turned into tenths of a cell (7680 units per cell) before
                // subtracting, so the squared value stays small; e.g. a gap of 3840 units is 5
                // tenths, giving 25.
                int dist = 
                    (sel.posX + sel.offsetX) * 10 / 7680
                    - x * 10 / 7680;
                dist *= (sel.posX + sel.offsetX) * 10 / 7680
                    - x * 10 / 7680;
                dist += ((sel.posY+sel.offsetY)*10/7680 - y*10/7680)
                        *((sel.posY+sel.offsetY)*10/7680 - y*10/7680);
                if (dist < nearestDist)
                {
                    // A type 7 unit is never marked itself; hitting one selects the last non-7
                    // unit in the list with the same group id, using the type 7 unit's distance.
                    if (sel.type != 7)
                    {
                        nearest = sel;
                        nearestDist = dist;
                        selected = true;
                    }
                    else
                    {
                        for (int j=0; j < world.settlers.size(); j++)
                        {
                            member = (Creature2)world.settlers.elementAt(j);
                            if (member.type != 7 && member.groupId == sel.groupId)
                            {
                                nearest = member;
                                nearestDist = dist;
                                selected = true;
                            }
                        }
                    }
                }
            }
        }
        
        // toggle the selection
        if (nearest != null)
            if (nearest == GameEngine.markedSettler)
                GameEngine.markedSettler = null;
            else
                GameEngine.markedSettler = nearest;
        
        return selected;
    }

    private void addItem(MapCell item)
    {
        items.addElement(item);
    }

    /**
     * Unit speed is the wave entry speed percent scaled by speedRatio, and health is healthScale
     * scaled by healthPct, e.g. 120 and 50 give 60. Each unit takes the current idCounter as group
     * id, so callers pass lastOfGroup false for all but the last unit of a group to give the whole
     * group one id.
     */
    public final void spawnUnit(int x, int y, int type, int healthBase, int healthPct, 
        int dirX, int dirY, int offx, int offy, int speedRatio, boolean lastOfGroup)
    {
        Creature2 item;
        int moveSpeed = GameEngine.waves.getEntrySpeedPct(GameEngine.stageIndex) * speedRatio / 100;
        item = new Creature2(x, y, type, healthBase, healthScale * healthPct / 100, offx, offy, moveSpeed, idCounter);
        item.setVelocity(dirX, dirY);
        world.addItem(item);
        // Only the types accepted by hasHitbox get a collision box; the others keep a null hitbox.
        if (hasHitbox(type))
            item.hitbox = grid.addHitbox(item);
        if (lastOfGroup)
            idCounter++;
    }

    /**
     * True only for types 3, 4, 5, 6 and 7, the units that get a collision box and take part in
     * blocking.
     */
    private static boolean hasHitbox(int type)
    {
        if (type != 7 && type != 4 && type != 5 && type != 6 && type != 3)
            return false;
        return true;
    }

    /**
     * Advances one frame. Each removal inside the settler loop is followed by i-- so the element
     * that slides into the freed index is not skipped.
     */
    public final void update()
    {
        Creature2 item = null;
        Creature2 member;
        MapCell cell;
        int i, j = 0, k, crossed = 0, dirX = 0, dirY = 0;
        for (i=0; i < world.settlers.size(); i++)
        {
            item = (Creature2)world.settlers.elementAt(i);
            if (item==null) continue;
            if (item.alive)
            {
                item.move();
                // did the unit pass a cell centre this step
                crossed = 0;
                // Adding 15360 (two cells) keeps the remainder non-negative down to two cells
                // before the map edge, and 3840 is the cell centre. E.g. prevX 11480 gives 3800
                // and posX 11580 gives 3900 while moving right, so the centre was crossed.
                if ((item.prevX + 15360) % 7680 < 3840)
                    if ((item.posX + 15360) % 7680 >= 3840
                    && item.posX > item.prevX) crossed = 1;
                if ((item.prevX + 15360) % 7680 > 3840)
                    if ((item.posX + 15360) % 7680 <= 3840
                    && item.posX < item.prevX) crossed = 1;
                if ((item.prevY + 15360) % 7680 < 3840)
                    if ((item.posY + 15360) % 7680 >= 3840
                    && item.posY > item.prevY) crossed = 1;
                if ((item.prevY + 15360) % 7680 > 3840)
                    if ((item.posY + 15360) % 7680 <= 3840
                    && item.posY < item.prevY) crossed = 1;
                if (crossed != 0)
                {

                    // A unit that reached a finish cell has state 2, so it is destroyed, and
                    // counted as a leak, at the second centre it crosses after that.
                    if (item.state > 0)
                    {
                        item.state--;
                        if (item.state <= 0)
                        {
                            destroy(item);
                            item = null;
                            i--;
                        }
                    }

                    else
                    {

                    // current velocity
                    int oldVelX = item.velX;
                    int oldVelY = item.velY;
                    // change dir
                    for (j=0; j < items.size(); j++)
                    {
                        cell = (MapCell)items.elementAt(j);
                        if (cell.tileX == item.tileX && cell.tileY == item.tileY)
                        {
                            if (cell.type == 2)
                            {
                                // pick a random route
                                k = cell.route;
                                // Random direction from the branching cell's route table.
                                int pick = Random.nextInt(MapCell.routes[k].length);
                                dirX = MapCell.routes[k][pick][0];
                                dirY = MapCell.routes[k][pick][1];
                                // Arriving on a branching cell drops its claim so another unit can
                                // claim it again.
                                if (cell.hasOccupant())
                                {
                                    cell.setOccupant(item, false);
                                }
                                // A unit directly behind a mate of its group in the settler list
                                // ignores the random pick and heads for that mate's tile, so the
                                // group stays in one line.
                                if (i > 0)
                                {
                                    Creature2 sel = (Creature2) world.settlers.elementAt(i - 1);
                                    if (item.groupId == sel.groupId)
                                    {
                                        dirX = sel.tileX - item.tileX;
                                        dirY = sel.tileY - item.tileY;
                                    }
                                }
                                // Only a moving unit turns, and only when both direction
                                // components change, which for unit vectors means a 90 degree
                                // turn. E.g. moving (1,0), a pick of (0,1) turns, while (-1,0) or
                                // (1,0) leaves the velocity as it is.
                                if ((item.velX != 0 || item.velY != 0)
                                        && dirX != item.getDirX() && dirY != item.getDirY())
                                {
                                    // Pause length comes from column 6 of the unit type's table
                                    // row; only a positive pause also turns the unit to face the
                                    // new direction.
                                    item.pauseTimer = Tables.settlerTable[item.type - 1][6];

                                    if (item.pauseTimer > 0)
                                    {
                                        item.faceTowards(item.getDirX(), item.getDirY(), dirX, dirY);
                                    }
                                    moveBy(item, dirX, dirY);
                                }
                            }
                            if (cell.type == 3)
                            {
                                // Finish cell: starts the two-crossing countdown handled at the
                                // top of this block.
                                item.state = 2;
                                j = items.size(); // break asap
                            }
                        }
                    }

                    // check for collisions after turn
                    if (hasHitbox(item.type))
                    {
                        // An overlap at the new velocity undoes the move with the velocity saved
                        // before the turn, and tells the next group member in the list to skip its
                        // move so it does not run into the blocked unit.
                        if (grid.findCollisionOffset(item.hitbox, item.velX, item.velY) >= 0)
                        {
                            item.restorePosition(oldVelX, oldVelY);
                            if (i < (world.settlers.size() - 1))
                            {
                                Creature2 sel = (Creature2) world.settlers.elementAt(i + 1);
                                if (item.groupId == sel.groupId)
                                {
                                    sel.skipMove = true;
                                }
                            }

                        }

                        // occupy cell on path
                        else if (item.type == 7 || item.type == 3)
                        {
                            // Types 7 and 3 also claim the branching cell one tile ahead; if
                            // another unit holds it, this unit is pushed back as on a collision,
                            // so at most one of them enters a branching cell at a time.
                            for (j=0; j < items.size(); j++)
                            {
                                cell = (MapCell)items.elementAt(j);
                                if (cell.tileX == item.tileX + item.getDirX()
                                    && cell.tileY == item.tileY + item.getDirY()
                                    && cell.type == 2)
                                {
                                    if (cell.hasOccupant())
                                    {
                                        if (cell.occupant() != item)
                                        {
                                            // occupied cell, turn back
                                            item.restorePosition(oldVelX, oldVelY);
                                            if (i < (world.settlers.size() - 1))
                                            {
                                                Creature2 sel = (Creature2) world.settlers.elementAt(i + 1);
                                                if (item.groupId == sel.groupId)
                                                {
                                                    sel.skipMove = true;
                                                }
                                            }
                                            j = items.size();
                                        }
                                    }

                                    else
                                    {
                                        // Free cell: this unit claims it, and the search stops.
                                        cell.setOccupant(item, true);
                                        j = items.size();
                                    }
                                }

                            }

                        }
                    }
                    }
                }
                // check for any leaks past bounds
                if (item != null && (item.tileX >= map.width + 3
                    || item.tileY >= map.height + 3
                    || item.tileX <= -3
                    || item.tileY <= -3))
                {
                    destroy(item);
                    i--;
                }
                // remove dead
                if (item != null)
                {
                    // damage over time while hit
                    if (item.burnDamage > 0)
                    {
                        // Burn per frame scales with frame time and then with damage rate 1, e.g.
                        // burnDamage 50 over a 40 ms frame gives 20, and a rate of 50 takes 10
                        // health.
                        int burn = item.burnDamage * HG.frameDelta * 100 / 10000;
                        int loss = burn * item.damageRates[1] / 100;
                        item.health -= loss;
                        item.burnTime -= HG.frameDelta;
                        // The burn ends once its remaining time runs out.
                        if (item.burnTime <= 0)
                            item.burnDamage = 0;
                    }
                    // remove killed
                    if (item.health <= 0 && item.alive)
                    {
                        // Only the unit whose health ran out pays its reward into money and score
                        // and adds a sample to the average.
                        GameEngine.money += item.reward;
                        GameEngine.score += item.reward;
                        recordSample(item);
                        // TYPE_CATEGORIES maps the unit type to one of the five kill counters.
                        killCounts[StageManager.TYPE_CATEGORIES[item.type]]++;
                        item.die();
                        // The bonus text needs timeUp set, a type of at least bonusLimit, an
                        // average above 800, and a unit inside the rectangle from the scroll
                        // origin spanning twice minScrollX by twice minScrollY.
                        if (GameEngine.timeUp && item.type >= GameEngine.bonusLimit
                            && average() > 800
                            && item.posX > GameEngine.scrollX && item.posY > GameEngine.scrollY
                            && item.posX < GameEngine.scrollX + (GameEngine.minScrollX << 1)
                            && item.posY < GameEngine.scrollY + (GameEngine.minScrollY << 1))
                        {
                            // E.g. average 1250 gives 3 and then 2 to 4 after the random step;
                            // average 850 gives 0 because integer division rounds toward zero.
                            int spell = (average() - 900) / 100;
                            spell += Random.nextInt(3) - 1; // +-1
                            if (spell < 0) spell = 0;
                            if (spell > 4) spell = 4; // 0-4
                            // Shows string 159 plus the index; clearing timeUp allows no further
                            // bonus until it is set again, and both timers start from
                            // effectDuration.
                            GameEngine.effect = new ScrollList(Draw.screenWidth / 2, Draw.fontHeight(3));
                            GameEngine.effect.resetCountdowns();
                            GameEngine.effect.addText(Strings.getString(spell + 159), MenuController.styleTable[3]);
                            GameEngine.effect.height = GameEngine.effect.contentHeight;
                            GameEngine.timeUp = false;
                            GameEngine.countdown = GameEngine.effectDuration;
                            GameEngine.effectTimer = GameEngine.effectDuration;
                        }

                        // release cells occupied by the group
                        for (j=0; j < items.size(); j++)
                        {
                            // Any cell held by a unit of the dead unit's group is released.
                            cell = (MapCell)items.elementAt(j);
                            if (cell.hasOccupant() && cell.occupant().groupId == item.groupId)
                            {
                                cell.setOccupant(item, false);
                            }
                        }
                        // Every member of the group is made to die with the unit, without reward
                        // or sample of its own.
                        for (j=0; j < world.settlers.size(); j++)
                        {
                            // kill entire group
                            member = (Creature2)world.settlers.elementAt(j);
                            if (item.groupId == member.groupId)
                            {
                                member.die();
                            }
                        }
                    }
                }
            }
            else
            {
                // Units no longer alive count lifetime down and are removed once it falls below
                // zero; kind 1 shows a fixed frame set, e.g. lifetime 350 gives index 2.
                switch (item.kind)
                {
                    case 1:
                        // use fixed frame
                        item.spriteBase = 154;
                        item.spriteIndex = 5 - item.lifetime/100;
                        break;
                }

                item.lifetime -= HG.frameDelta;

                // dying heroes release new units
                if ((item.type == 4 || item.type == 5 || item.type == 6)
                        && item.lifetime < 500 && !item.released)
                {
                    world.addItem(new ParticleSystem(item.posX, item.posY));
                    item.released = true;

                    // Released unit count grows with elapsed time and the unit's bonus value, e.g.
                    // elapsed 1000 and bonus 2 give nextInt(40)/10, so 0 to 3; at most four are
                    // spawned.
                    k = Random.nextInt((GameEngine.elapsed / 50) + (item.getBonusValue())*10) / 10;
                    // Shared speed ratio for all units released by this one.
                    int moveSpeed = Random.nextInt(20) + 90; // 90-110%

                    int healthPct = GameEngine.waves.getEntryHealthPct(GameEngine.stageIndex);
                    dirX = 0;
                    dirY = 0;
                    // true directions
                    if (item.velX != 0)
                        dirX = item.velX / Math.abs(item.velX);
                    if (item.velY != 0)
                        dirY = item.velY / Math.abs(item.velY);
                    // Each released unit is type 1 or 2, starts at one corner offset around the
                    // dying unit, and gets its own group id because lastOfGroup is true.
                    if (k > 0)
                        spawnUnit(item.posX, item.posY, 1 + Random.nextInt(2), baseScore, healthPct, dirX, dirY, -1280, -1760, moveSpeed, true);
                    if (k > 1)
                        spawnUnit(item.posX, item.posY, 1 + Random.nextInt(2), baseScore, healthPct, dirX, dirY, 1280, -1760, moveSpeed, true);
                    if (k > 2)
                        spawnUnit(item.posX, item.posY, 1 + Random.nextInt(2), baseScore, healthPct, dirX, dirY, -1280, 800, moveSpeed, true);
                    if (k > 3)
                        spawnUnit(item.posX, item.posY, 1 + Random.nextInt(2), baseScore, healthPct, dirX, dirY, 1280, 800, moveSpeed, true);

                }
                // The hitbox check is needed because only some types have one.
                if (item.lifetime < 0)
                {
                    world.settlers.removeElement(item);
                    world.items.removeElement(item);
                    if (item.hitbox != null)
                        grid.removeHitbox(item.hitbox);
                    i--;
                }
            }
        }
        ParticleSystem particles;
        for (i=0; i < world.particleSystems.size(); i++)
        {
            particles = (ParticleSystem)world.particleSystems.elementAt(i);
            particles.update();
            // An emitter is removed from both lists once it has no particles left.
            if (particles.particles.isEmpty())
            {
                world.particleSystems.removeElement(particles);
                world.items.removeElement(particles);
                i--;
            }
        }
            
        // Reports vertical movement to world.moveItem: true when the unit moved up, false when it
        // moved down; units whose posY did not change are not reported.
        for (i=0; i < world.settlers.size(); i++)
        {
            item = (Creature2)world.settlers.elementAt(i);
            if (item == null)
                continue;
            if (item.posY < item.prevY)
                world.moveItem(item, true);
            if (item.posY > item.prevY)
                world.moveItem(item, false);
        }

    }

    /**
     * Removes a unit that left the level still alive. Except for type 7 it costs getTier lives,
     * plays sound 9, adds a zero sample that pulls the running average down, and drops the
     * selection if it was this unit.
     */
    private void destroy(Creature2 item)
    {
        world.settlers.removeElement(item);
        world.items.removeElement(item);
        grid.removeHitbox(item.hitbox);

        if (item.type != 7)
        {
            int loss = item.getTier();
            GameEngine.lives -= loss;
            SoundManager.enqueue(9);
            // variable vibra time
            int vibra = loss * 100;
            vibra = Math.min(vibra, 800); // max 0.8 sec
            if (HG.getSetting(6) != 0)
                Display.getDisplay(HG.instance).vibrate(vibra);
            if ((TileRenderer.shakeTimer += loss * 500) > 2500) // set limit
                TileRenderer.shakeTimer = 2500;
            // Lives never go below zero.
            if (GameEngine.lives < 0)
                GameEngine.lives = 0;
            loss = item.getTier();
            // Weight is (200 / maxLives) * tier with the division done first, e.g. maxLives 20 and
            // tier 3 give weight 30.
            addSample(0, (200 / GameEngine.maxLives) * loss);
            if (GameEngine.markedSettler == item)
                GameEngine.markedSettler = null;
        }
    }

    /**
     * Turns a unit onto a new axis: the other axis is snapped to the cell centre and the travel
     * axis is set two units past the centre in the new direction, so the unit is already beyond
     * the centre it turned at. The hitbox is moved too, so collision checks see the snapped
     * position.
     */
    private final static void moveBy(Creature2 item, int dirX, int dirY)
    {
        item.setVelocity(dirX, dirY);
        // snap to the cell centre on the new axis
        if (dirX == 1 || dirX == -1)
        {
            item.posY = item.tileY * 7680 + 3840;
            item.posX = item.tileX * 7680 + 3840 + (dirX << 1);
        }
        if (dirY == 1 || dirY == -1)
        {
            item.posX = item.tileX * 7680 + 3840;
            item.posY = item.tileY * 7680 + 3840 + (dirY << 1);
        }
        if (item.hitbox != null)
        {
            item.hitbox.moveTo(item.posX, item.posY);
        }
    }

    // point a start cell towards a neighbouring path tile
    private void setRoute(MapCell cell)
    {
        // open holds up, down, left and right at indices 0 to 3 and is cleared at map edges, so no
        // neighbour outside the map is read; neighbours with tile 32 are tried left, right, up,
        // down, and the first one wins. With no match the cell keeps its direction.
        if (cell.type == 1)
        {
            boolean[] open = new boolean[4];
            int found = 0;
            for (int n=0; n < 4; n++)
                open[n] = true;
            int x = cell.tileX;
            int y = cell.tileY;
            if (x == 0)
                open[2] = false;
            if (x >= map.width - 1)
                open[3] = false;
            if (y == 0)
                open[0] = false;
            if (y >= map.height - 1)
                open[1] = false;
            if (open[2] && map.getTile(x - 1, y) == 32)
            {
                cell.dirX = -1;
                cell.dirY = 0;
                found = 1;
            }
            if (open[3] && map.getTile(x + 1, y) == 32 && found == 0)
            {
                cell.dirX = 1;
                cell.dirY = 0;
                found = 1;
            }
            if (open[0] && map.getTile(x, y - 1) == 32 && found == 0)
            {
                cell.dirX = 0;
                cell.dirY = -1;
                found = 1;
            }
            if (open[1] && map.getTile(x, y + 1) == 32 && found == 0)
            {
                cell.dirX = 0;
                cell.dirY = 1;
            }
        }
    }

    /* Load functional items from Level Map */
    private void loadMap()
    {
        for (int y=0; y < map.height; y++)
        {
            for (int x=0; x < map.width; x++)
            {
                byte tile = map.getTile(x, y);
                // Cell centre in world units: 7680 per tile plus half a tile, e.g. tile 2 gives
                // 19200.
                int posx = x * 7680 + 3840;
                int posy = y * 7680 + 3840;
                MapCell item;
                switch (tile)
                {
                    // start
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                        // Start tiles 40-46 give start cells with routes 0-6.
                        item = new MapCell(posx, posy, 1, tile - 40);
                        startCounts[tile - 40]++;
                        if ((tile - 40) > maxType)
                            maxType = tile - 40;
                        addItem(item);
                        // trunk direction from spawn point
                        setRoute(item);
                        break;
                    // finish
                    case 48:
                        // Finish cells carry route 0.
                        addItem(new MapCell(posx, posy, 3, 0));
                        break;
                    // free choice area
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
                        // Tiles 52-65 give branching cells with route 0-13, which update uses as
                        // the index into MapCell.routes.
                        addItem(new MapCell(posx, posy, 2, tile - 52));
                        break;
                }
            }
        }
    }
}
