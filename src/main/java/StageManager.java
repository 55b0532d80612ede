/*
 * Runs the timed spawn waves of a level. Each stage entry is built by addEntry followed by
 * setEntryValues for its rows, and holds a countdown plus, per row, a spawn interval, a cooldown
 * and weighted counts for eight spawn slots. update is called each frame: it first runs the stage
 * countdown, then for each active row waits out the cooldown, picks a slot by weight, spawns units
 * through the GameLevel at a spawn cell of that row, and retires the row once its counts are used
 * up. advanceStage moves the shared GameEngine.stageIndex forward and rescales that stage's
 * counts.
 */
import java.util.Vector;

public final class StageManager
{
    /**
     * Level2 stage entries in load order, indexed by GameEngine.stageIndex.
     */
    public Vector entries;
    /**
     * Kept equal to entries.size(). setEntryValues uses it to find the last entry, and
     * advanceStage uses it to detect the final stage.
     */
    public int entryCount;
    /**
     * Becomes true once an update finds the countdown finished and no active rows left.
     * advanceStage clears it.
     */
    public boolean waveDone = false;
    /**
     * Only speeds up the countdown in update. It is cleared by advanceStage, so each stage starts
     * at normal speed.
     */
    private boolean speedUp = false;
    private GameLevel game;
    /**
     * One flag per spawn category, indexed as CATEGORY_TYPES. It is set when any row of any loaded
     * entry has a positive count, and is cleared only by reset.
     */
    public boolean[] flags;
    /**
     * Indexed by spawn kind and gives the flag index. Kinds 1 and 2, the unit types that kind 1
     * spawns, share category 0, while 0 and 7 have none.
     */
    public static final int[] TYPE_CATEGORIES = {-1, 0, 0, 1, 2, 3, 4, -1};
    /**
     * Maps a flag index back to the spawn kind that update uses for that category's slots.
     */
    public static final int[] CATEGORY_TYPES = {1, 3, 4, 5, 6};

    public StageManager(GameLevel game)
    {
        this.game = game;
        // Called here so that the vector and flags exist before the first addEntry.
        reset();
    }

    public final void reset()
    {
        entries = new Vector();
        flags = new boolean[5];
        for(int i = 0; i < 5; i++)
            flags[i] = false;

        entryCount = 0;
    }

    public final void addEntry(int msgTextId, int iconSprite, int delayMs, int healthPct, int speedPct)
    {
        // The new entry becomes the target of every following setEntryValues call.
        Level2 entry = new Level2(msgTextId, iconSprite, delayMs, healthPct, speedPct);
        entries.addElement(entry);
        entryCount++;
    }

    public final void setEntryValues(int row, int intervalMs, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7, int slot8, int slot9)
    {
        // Always writes to the most recently added entry. Before any addEntry, elementAt(-1)
        // throws.
        Level2 entry = (Level2)entries.elementAt(entryCount - 1);
        // Column 0 holds the spawn interval, column 1 the running cooldown, and columns 2 to 9 the
        // remaining counts (weights) for each slot. Every value is narrowed to short.
        entry.values[row][0] = (short)intervalMs;
        entry.values[row][2] = (short)slot2;
        entry.values[row][3] = (short)slot3;
        entry.values[row][4] = (short)slot4;
        entry.values[row][5] = (short)slot5;
        entry.values[row][6] = (short)slot6;
        entry.values[row][7] = (short)slot7;
        entry.values[row][8] = (short)slot8;
        entry.values[row][9] = (short)slot9;
        entry.active[row] = true;
        // Clearing the cooldown lets the row spawn on its first eligible update.
        entry.values[row][1] = 0;
        // Slots 2 to 5 all spawn kind 1, so they share flag 0. Slots 6 to 9 map one to one to
        // flags 1 to 4.
        if(slot2 > 0 || slot3 > 0 || slot4 > 0 || slot5 > 0)
            flags[0] = true;
        if(slot6 > 0)
            flags[1] = true;
        if(slot7 > 0)
            flags[2] = true;
        if(slot8 > 0)
            flags[3] = true;
        if(slot9 > 0)
            flags[4] = true;
    }

    public final boolean isFlagSet(int index)
    {
        return flags[index];
    }

    /**
     * Returns false and changes nothing on the last entry. Otherwise it resets the wave state,
     * steps the shared index and scales the counts of the newly current entry.
     */
    public final boolean advanceStage(int factor)
    {
        boolean advanced = false;
        if(GameEngine.stageIndex < entryCount - 1)
        {
            waveDone = false;
            speedUp = false;
            advanced = true;
            GameEngine.stageIndex++;
            Level2 entry = (Level2)entries.elementAt(GameEngine.stageIndex);
            // Scale every positive slot by factor / 1000, rounded, keeping at least 1
            for(int i = 0; i < entry.active.length; i++)
                if(entry.active[i])
                {
                    for(int slot = 2; slot <= 9; slot++)
                        if(entry.values[i][slot] > 0)
                        {
                            int product;
                            // Rounds half up, with factor in thousandths. For example, count 3
                            // with factor 1500 gives 4500, whose remainder 500 rounds up to 5.
                            // Count 1 with factor 300 gives 300, which rounds to 0 and is lifted
                            // to 1.
                            if((product = entry.values[i][slot] * factor) % 1000 < 500)
                                product /= 1000;
                            else
                                product = product / 1000 + 1;
                            // The floor of 1 keeps a slot that was present from vanishing. Zero
                            // slots are skipped above, so they stay zero.
                            entry.values[i][slot] = (short)Math.max(product, 1);
                        }

                }

        }
        return advanced;
    }

    public final int getCurrentMsgTextId()
    {
        return ((Level2)entries.elementAt(GameEngine.stageIndex)).msgTextId;
    }

    public final int getCurrentIconSprite()
    {
        return ((Level2)entries.elementAt(GameEngine.stageIndex)).iconSprite;
    }

    /**
     * Rounds up to whole seconds and shows at least 1 while time remains. For example, 1500 ms
     * gives 2, and exactly 1000 ms also gives 2. The result is 0 once the wave is done or the
     * countdown has run out.
     */
    public final int getSecondsLeft()
    {
        int seconds = 0;
        Level2 entry;
        if(!waveDone && (entry = (Level2)entries.elementAt(GameEngine.stageIndex)).timeLeftMs > 0)
        {
            seconds = entry.timeLeftMs / 1000;
            seconds++;
        }
        return seconds;
    }

    public final void setSpeedUp()
    {
        speedUp = true;
    }

    public final int getEntryHealthPct(int index)
    {
        return ((Level2)entries.elementAt(index)).healthPct;
    }

    public final int getEntrySpeedPct(int index)
    {
        return ((Level2)entries.elementAt(index)).speedPct;
    }

    /**
     * The countdown runs first. Rows only spawn on frames after it reaches zero.
     */
    public final void update()
    {
        if(!waveDone)
        {
            // Assumes the wave is finished. Any running countdown or active row sets it back to
            // false.
            waveDone = true;
            Level2 entry;
            if((entry = (Level2)entries.elementAt(GameEngine.stageIndex)).timeLeftMs > 0)
            {
                entry.timeLeftMs -= HG.frameDelta;
                if(speedUp)
                    entry.timeLeftMs -= HG.frameDelta * 9 + entry.timeLeftMs / 10;
                waveDone = false;
                if(entry.timeLeftMs <= 0)
                {
                    // Queues sound 8 when the countdown expires, and returns so that rows start on
                    // the next frame.
                    SoundManager.enqueue(8);
                    return;
                }
            } else
            {
                for(int row = 0; row < 7; row++)
                {
                    if(!entry.active[row])
                        continue;
                    waveDone = false;
                    // The cooldown ticks down while positive, and the row waits.
                    if(entry.values[row][1] > 0)
                    {
                        entry.values[row][1] -= HG.frameDelta;
                        continue;
                    }
                    // The sum of counts in columns 2 to 9 is the row's remaining spawn budget.
                    int total = 0;
                    int col = 2;
                    do
                    {
                        if(col > 9)
                            break;
                        total += entry.values[row][col];
                        col++;
                    } while(true);
                    if(total > 0)
                    {
                        // Weighted random choice among slots 2..9
                        int roll = Random.nextInt(total + 1);
                        // A slot is chosen when the running sum first exceeds roll. With weights
                        // 3, 0, 2 the sums are 3, 3, 5, so roll 2 picks column 2 and roll 4 picks
                        // column 4.
                        int running = 0;
                        // Taken before the spawn, so that a blocked spawn can halve it for this
                        // frame only.
                        short interval = entry.values[row][0];
                        int multiplier = 1;
                        for(col = 2; col <= 9; col++)
                        {
                            if((running += entry.values[row][col]) <= roll)
                                continue;
                            int spawnKind = 0;
                            int spawnCount = 1;
                            // Slots 2 to 5 spawn one to four kind-1 units. Slots 7 to 9 double the
                            // next cooldown.
                            switch(col)
                            {
                            case 2:
                                spawnKind = 1;
                                multiplier = 1;
                                spawnCount = 1;
                                break;

                            case 3:
                                spawnKind = 1;
                                multiplier = 1;
                                spawnCount = 2;
                                break;

                            case 4:
                                spawnKind = 1;
                                multiplier = 1;
                                spawnCount = 3;
                                break;

                            case 5:
                                spawnKind = 1;
                                multiplier = 1;
                                spawnCount = 4;
                                break;

                            case 6:
                                spawnKind = 3;
                                multiplier = 1;
                                spawnCount = 1;
                                break;

                            case 7:
                                spawnKind = 4;
                                multiplier = 2;
                                spawnCount = 1;
                                break;

                            case 8:
                                spawnKind = 5;
                                multiplier = 2;
                                spawnCount = 1;
                                break;

                            case 9:
                                spawnKind = 6;
                                multiplier = 2;
                                spawnCount = 1;
                                break;

                            default:
                                break;
                            }
                            int healthPct = entry.healthPct;
                            int remaining = spawnCount;
                            // Pick a random spawn cell belonging to this row
                            int pick = Random.nextInt(game.startCounts[row]);
                            // Counts the row's type-1 cells (route equal to row) until the picked
                            // one. startCounts[row] must be positive for the pick.
                            int seen = 0;
                            boolean canSpawn = true;
                            MapCell cell = null;
                            for(int i = 0; i < game.items.size(); i++)
                                if((cell = (MapCell)game.items.elementAt(i)).type == 1 && row == cell.route)
                                    if(pick == seen)
                                    {
                                        // Jumping i to the end stops the scan, so cell keeps the
                                        // match.
                                        i = game.items.size();
                                    } else
                                    {
                                        seen++;
                                    }

                            if(cell != null)
                            {
                                // Temporarily move the cell back two tiles against its direction
                                cell.posX -= 2 * cell.dirX * 7680;
                                cell.posY -= 2 * cell.dirY * 7680;
                                if(spawnKind == 4 || spawnKind == 5 || spawnKind == 6 || spawnKind == 3)
                                {
                                    // A box just under one tile (7678, offset by 1) placed one
                                    // step forward from the shifted position, which is one tile
                                    // behind the real cell. If anything occupies it, the
                                    // multi-tile kinds are blocked.
                                    Rect rect = new Rect(cell.posX - 3840 + 1 + cell.dirX * 7680, cell.posY + 3840 + 1 + cell.dirY * 7680, 7678, 7678, game.idCounter + 1, false);
                                    if(game.grid.findCollision(rect) >= 0)
                                        canSpawn = false;
                                }
                                if(canSpawn)
                                {
                                    if(spawnKind == 4)
                                    {
                                        // Kinds 4 to 6 place a type-7 unit, plus a unit of their
                                        // own kind one further tile back along the route.
                                        game.spawnUnit(cell.posX, cell.posY, 7, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, false);
                                        game.spawnUnit(cell.posX - cell.dirX * 7680, cell.posY - cell.dirY * 7680, 4, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, true);
                                    }
                                    if(spawnKind == 5)
                                    {
                                        game.spawnUnit(cell.posX, cell.posY, 7, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, false);
                                        game.spawnUnit(cell.posX - cell.dirX * 7680, cell.posY - cell.dirY * 7680, 5, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, true);
                                    }
                                    if(spawnKind == 6)
                                    {
                                        game.spawnUnit(cell.posX, cell.posY, 7, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, false);
                                        game.spawnUnit(cell.posX - cell.dirX * 7680, cell.posY - cell.dirY * 7680, 6, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, true);
                                    }
                                    if(spawnKind == 3)
                                        game.spawnUnit(cell.posX, cell.posY, 3, game.baseScore, healthPct, cell.dirX, cell.dirY, 0, 0xb40, 100, true);
                                    if(spawnKind == 1)
                                    {
                                        // One speed is shared by the whole group spawned from this
                                        // slot.
                                        int speed = Random.nextInt(20) + 90;
                                        boolean[] fired = new boolean[4];
                                        for(int j = 0; j < 4; j++)
                                            fired[j] = false;

                                        // Spread units over four distinct offsets
                                        while(remaining > 0) 
                                        {
                                            // Each of the four offsets is used at most once. Since
                                            // spawnCount is at most 4, the loop ends after that
                                            // many distinct draws.
                                            int dir;
                                            if((dir = Random.nextInt(4)) == 0 && !fired[0])
                                            {
                                                game.spawnUnit(cell.posX, cell.posY, 1 + Random.nextInt(2), game.baseScore, healthPct, cell.dirX, cell.dirY, -2560, -2080, speed, true);
                                                remaining--;
                                                fired[0] = true;
                                            }
                                            if(dir == 1 && !fired[1])
                                            {
                                                game.spawnUnit(cell.posX, cell.posY, 1 + Random.nextInt(2), game.baseScore, healthPct, cell.dirX, cell.dirY, 2560, -2080, speed, true);
                                                remaining--;
                                                fired[1] = true;
                                            }
                                            if(dir == 2 && !fired[2])
                                            {
                                                game.spawnUnit(cell.posX, cell.posY, 1 + Random.nextInt(2), game.baseScore, healthPct, cell.dirX, cell.dirY, -2560, 4000, speed, true);
                                                remaining--;
                                                fired[2] = true;
                                            }
                                            if(dir == 3 && !fired[3])
                                            {
                                                game.spawnUnit(cell.posX, cell.posY, 1 + Random.nextInt(2), game.baseScore, healthPct, cell.dirX, cell.dirY, 2560, 4000, speed, true);
                                                remaining--;
                                                fired[3] = true;
                                            }
                                        }
                                    }
                                }
                                // Undoes the temporary shift. The cell is shared map data, and
                                // without this every spawn would move the spawn point further
                                // back.
                                cell.posX += 2 * cell.dirX * 7680;
                                cell.posY += 2 * cell.dirY * 7680;
                            }
                            // A spawn that succeeded uses up one count. A blocked spawn keeps the
                            // count and retries after half the interval.
                            if(canSpawn)
                            {
                                entry.values[row][col]--;
                            } else
                            {
                                interval /= 2;
                            }
                            // Ends the slot loop after the first chosen slot.
                            col = 10;
                        }

                        // The cooldown is set whether or not a unit was spawned.
                        entry.values[row][1] = (short)(interval * multiplier);
                        continue;
                    }
                    // A row whose counts are all zero is retired, and once no row is active the
                    // wave is done.
                    entry.active[row] = false;
                }

            }
        }
    }
}
