/*
 * Models one map unit or structure: it keeps a fixed-point position where one tile is 7680 units,
 * reads its stats from a Tables.unitTable row chosen by type and level, and moves its
 * CollisionManager hitbox in step with itself. Each frame, update() applies the velocity set
 * through setVelocity or setMode, advances a walk or fire animation and works out the facing.
 * paint() then turns the position into screen pixels and draws the sprite with its level, bonus
 * and effect overlays. launch() starts the fire animation and the reload countdown. paint()
 * expects update() to have rebuilt spriteBase and spriteIndex since the previous paint.
 */
import javax.microedition.lcdui.Graphics;

public final class Creature extends Entity {

    public Rect hitbox;
    public CollisionManager world;
    /**
     * Set by launch for type 3; update counts its timer down and drops it, and paint draws it at
     * its own map position.
     */
    private Point2 flash;

    /**
     * Only types 10 and 21 get a Spawner; paint draws its drops, and the field stays null for
     * every other type.
     */
    public Spawner extras;

    public int mode;
    /**
     * Velocity per 100 units of HG.frameDelta, already multiplied by speed; update clears it
     * unless mode is 2 or 3.
     */
    public int moveX, moveY;
    /**
     * Read by update while the fire animation plays to choose the facing; values other than -1, 0
     * and 1 leave the facing unchanged.
     */
    public int dirX, dirY;
    /**
     * Position at the start of the last update, used for facing, boundary crossing and pixel
     * snapping.
     */
    private int prevX, prevY;

    public int speed;
    /**
     * Walk distance wrapped to the cycle length held in the last stepDurations entry, so it always
     * indexes the walk animation.
     */
    private int distanceTravelled;

    public int frame;
    /**
     * Sprite row: 0 is diagonal toward +y, 1 horizontal, 2 diagonal toward -y, 3 toward +y, 4
     * toward -y; views toward +x reuse these rows with flipFlag.
     */
    public int facing;
    /**
     * frame + facing*16 + 512 when mirrored; paint turns the 512 flag into the next sprite id.
     */
    public int spriteIndex;
    private int spriteBase;
    private int flipFlag;

    public int cost;
    public int level;
    /**
     * tableIndex selects the row used in every Tables array.
     */
    public int groupId, tableIndex;

    public int bonusType, bonusTime;
    public boolean skipMove, hidden;

    public int radiusSq, reloadTime, reloadLeft;
    public int shotsLeft;

    private boolean charging;
    private int chargeTime;

    public Creature(int startX, int startY, int type, int groupId, int startLevel, CollisionManager hitboxes) {

        posX = startX;
        // posY sits a quarter tile (1920) below the start; hasCrossedBoundary subtracts the same
        // 1920 so its Y midlines match.
        posY = startY + 1920;
        posZ = 7680;
        // Tile coordinates come from the unshifted start position.
        tileX = (startX / 7680);
        tileY = (startY / 7680);
        tileZ = 1;

        this.type = type;
        level = startLevel;
        this.groupId = groupId;

        world = hitboxes;
        // The returned hitbox is translated by every move in update, so it must be registered
        // before the creature moves.
        hitbox = world.addHitbox(this);

        // Structure types 1x get a quarter-tile draw offset and 2x a half-tile one; types 10 and
        // 21 also own a Spawner.
        switch (type) {
            case 10:
                offsetY = 1920;
                extras = new Spawner();
                break;
            case 11:
                offsetY = 1920;
                break;
            case 12:
                offsetY = 1920;
                break;
            case 20:
                offsetY = 3840;
                break;
            case 21:
                offsetY = 3840;
                extras = new Spawner();
                break;
            case 22:
                offsetY = 3840;
                break;
        }

        selectSprite(type);
        moveX = moveY = 0;

        // Maps type to a table row: types 1..4 give rows 0..3, 12 and 22 share row 4, and 10, 11,
        // 20 and 21 share row 5.
        int p;
        if ((p = type) == 12 || p == 22)
            p = 5;
        if (p == 10 || p == 11 || p == 20 || p == 21)
            p = 6;
        tableIndex = p - 1;

        // Column 4 is a range in units, turned into whole tiles by integer division before
        // squaring, e.g. 1536*10/7680 = 2 gives radiusSq 4.
        radiusSq = Tables.unitTable[tableIndex][startLevel][4] * 10 / 7680 * (Tables.unitTable[tableIndex][startLevel][4] * 10 / 7680);
        speed = Tables.unitTable[tableIndex][startLevel][0];
        cost = Tables.unitTable[tableIndex][startLevel][1];
        // Column 8 is the reload time; the first shot is ready after half of it.
        reloadTime = Tables.unitTable[tableIndex][startLevel][8] * 100 / 100;
        reloadLeft = reloadTime/2;
        // Column 11 is the shot count before launch adds the longer reload.
        shotsLeft = Tables.unitTable[tableIndex][startLevel][11];

        skipMove = false;
        hidden = false;

    }

    /**
     * Resets spriteBase for types 1..4, 12 and 22 according to mode. In mode 4 an alternate base
     * is used and the 512 flag is removed from spriteIndex, so paint does not advance the base.
     * Types 10, 11, 20 and 21 keep their current spriteBase.
     */
    public final void selectSprite(int type) {

        switch (type) {

            case 1:
                spriteBase = 81;
                if (mode == 4) {
                    spriteBase = 101;
                    if (spriteIndex >= 512) {
                        spriteIndex -= 512;
                        return;
                    }
                }
                break;
            case 2:
                spriteBase = 93;
                if (mode == 4) {
                    spriteBase = 104;
                    if (spriteIndex >= 512) {
                        spriteIndex -= 512;
                        return;
                    }
                }
                break;
            case 3:
                spriteBase = 89;
                if (mode == 4) {
                    spriteBase = 103;
                    if (spriteIndex >= 512) {
                        spriteIndex -= 512;
                    }
                }
                break;
            case 4:
                spriteBase = 85;
                if (mode == 4) {
                    spriteBase = 102;
                    if (spriteIndex >= 512) {
                        spriteIndex -= 512;
                        return;
                    }
                }
                break;
            case 12:
            case 22:
                spriteBase = 97;
                return;
        }

    }

    /**
     * True only when level is below target and a next row exists in this type's table.
     */
    public final boolean canUpgradeTo(int target) {
        boolean result = false;
        if (level < target && level < Tables.unitTable[tableIndex].length - 1)
            result = true;
        return result;
    }

    /**
     * Needs a next level row; call it only after canUpgradeTo, because indexing past the table
     * throws.
     */
    public final int getNextCost() {
        return Tables.unitTable[tableIndex][level + 1][1];
    }

    public final boolean hasCrossedBoundary() { // whether the last move crossed a tile's middle line

        // Example: prevX 3800 and posX 3900 while moving toward +x pass 3840, so the result is
        // true; the Y tests first remove the 1920 shift.
        if ((prevX % 7680 < 3840 && (posX % 7680 >= 3840) && posX > prevX)
                || ((prevX % 7680 > 3840 && (posX % 7680 <= 3840) && posX < prevX))
                || (((prevY - 1920) % 7680 < 3840 && ((posY - 1920) % 7680 >= 3840) && posY > prevY))
                || (((prevY - 1920) % 7680 > 3840 && ((posY - 1920) % 7680 <= 3840) && posY < prevY)))
            return true;

        return false;
    }

    /**
     * Mode 2 moves toward +y at full speed and mode 4 stops, both by overwriting moveX and moveY.
     * The sprite base is chosen again because it depends on mode.
     */
    public final void setMode(int mode) {
        this.mode = mode;

        if (mode == 2)
            setVelocity(0, 1);
        if (mode == 4)
            setVelocity(0, 0);
        selectSprite(type);
    }

    public final void setBonus(int type, int time) {
        bonusType = type;
        bonusTime = time;
    }

    /**
     * Moves by the velocity scaled by HG.frameDelta, then rebuilds spriteBase and spriteIndex from
     * the fire or walk animation; returns true only when posY decreased this frame.
     */
    public final boolean update() {

        prevX = posX;
        prevY = posY;

        // skipMove holds the creature still for exactly one update and is cleared here.
        if (!skipMove) {
            // moveX is per 100 delta units, e.g. moveX 300 with frameDelta 50 gives dx 150.
            int dx = moveX * HG.frameDelta / 100;
            int dy = moveY * HG.frameDelta / 100;

            if (dx != 0 || dy != 0) {
                // Bonus type 2 adds half again to each step.
                if (bonusType == 2) {
                    dx = dx * 150 / 100;
                    dy = dy * 150 / 100;
                }

                posX += dx;
                posY += dy;

                // Any actual move cancels the fire animation.
                charging = false;

                tileX = (posX / 7680);
                tileY = (posY / 7680);

                // The step length is the larger axis change.
                distanceTravelled += Math.max(Math.abs(posX - prevX), Math.abs(posY - prevY));
                distanceTravelled %= Tables.stepDurations[tableIndex][Tables.stepDurations[tableIndex].length - 1];

                hitbox.translate(dx, dy);

                // While the engine's target is being carried, the view scrolls by the same amount.
                if (this == GameEngine.target && GameEngine.carrying) {
                    GameEngine.viewX += dx;
                    GameEngine.viewY += dy;
                }
            }
        } else
            skipMove = false;

        // For types 1..4, 12 and 22 this undoes both the +2 of the fire poses and paint's mirror
        // increment from the last frame.
        frame = 0;
        selectSprite(type);

        if (charging) {

            // Fire poses sit two sprite ids after the walk set.
            spriteBase += 2;

            // stepDelays holds (frame, end time) pairs; the loop stops at the first pair whose end
            // time reaches chargeTime, e.g. {0,100,1,200} with chargeTime 150 gives frame 1.
            while (chargeTime > Tables.stepDelays[tableIndex][(frame << 1) + 1])
                frame++;
            frame = Tables.stepDelays[tableIndex][frame << 1];

            // Directions toward +x reuse the -x rows with the 512 mirror flag; dirX and dirY both
            // 0 keep the previous facing.
            flipFlag = 0;
            if (dirX == -1 && dirY == -1)
                facing = 2;
            if (dirX == -1 && dirY == 0)
                facing = 1;
            if (dirX == -1 && dirY == 1)
                facing = 0;

            if (dirX == 0 && dirY == -1)
                facing = 4;
            if (dirX == 0 && dirY == 1)
                facing = 3;

            if (dirX == 1 && dirY == -1) {
                facing = 2;
                flipFlag = 512;
            }

            if (dirX == 1 && dirY == 0) {
                facing = 1;
                flipFlag = 512;
            }
            if (dirX == 1 && dirY == 1) {
                facing = 0;
                flipFlag = 512;
            }

            chargeTime += HG.frameDelta;
            // Past the last end time the animation ends and the base returns to the walk set.
            if (chargeTime > Tables.stepDelays[tableIndex][Tables.stepDelays[tableIndex].length - 1]) {
                charging = false;
                spriteBase -= 2;
                frame = 0;
            }
        } else if (Math.abs(posX - prevX) > 0 || Math.abs(posY - prevY) > 0) {

            // The same pair lookup on stepDurations, keyed by distance walked.
            while (distanceTravelled > Tables.stepDurations[tableIndex][(frame << 1) + 1])
                frame++;
            frame = Tables.stepDurations[tableIndex][frame << 1];

            flipFlag = 0;
            // The dominant axis decides, and a diagonal row is used when the other axis moved more
            // than half as far, e.g. dx 10, dy -6: -6 < -5 gives facing 2, mirrored.
            if (Math.abs(posX - prevX) > Math.abs(posY - prevY)) {
                if (posX > prevX) {
                    facing = 1;
                    flipFlag = 512;
                    if (posY - prevY < -(posX - prevX) / 2)
                        facing = 2;
                    if (posY - prevY > (posX - prevX) / 2)
                        facing = 0;
                }
                if (posX < prevX) {
                    facing = 1;
                    if (posY - prevY > -(posX - prevX) / 2)
                        facing = 0;
                    if (posY - prevY < (posX - prevX) / 2)
                        facing = 2;
                }
            } else {
                if (posY > prevY) {
                    facing = 3;
                    if (posX - prevX < -(posY - prevY) / 2)
                        facing = 0;
                    if (posX - prevX > (posY - prevY) / 2) {
                        facing = 0;
                        flipFlag = 512;
                    }
                }
                if (posY < prevY) {
                    facing = 4;
                    if (posX - prevX < (posY - prevY) / 2)
                        facing = 2;
                    if (posX - prevX > -(posY - prevY) / 2) {
                        facing = 2;
                        flipFlag = 512;
                    }
                }
            }
        }

        // Each facing row has 16 frame slots.
        spriteIndex = frame + (facing << 4) + flipFlag;

        if (flash != null) {
            flash.timer -= HG.frameDelta;
            // Frame rises by one for each 100 the timer falls, e.g. 250 gives 2; it is capped at 4
            // and the effect is dropped at 0.
            flash.frame = 4 - flash.timer / 100;
            if (flash.frame > 4)
                flash.frame = 4;
            if ((flash.timer <= 0)) {
                flash = null;
            }
        }

        // Only modes 2 and 3 keep their velocity; otherwise setVelocity must be called each frame
        // to keep moving.
        if (mode != 2 && mode != 3) {
            moveX = 0;
            moveY = 0;
        }

        if (prevY > posY)
            return true;
        else
            return false;
    }

    /**
     * Restarts reloadLeft at reloadTime and begins the fire animation. When the last shot is used,
     * the shot count refills and column 10 adds an extra reload. Bonus 2 cuts reload to two
     * thirds, e.g. 300 becomes 200. Type 3 also places a flash at the target sprite.
     */
    public final void launch(MapSprite s) {

        reloadLeft = reloadTime;

        shotsLeft--;
        charging = true;
        chargeTime = 0;

        if (shotsLeft <= 0) {
            shotsLeft = Tables.unitTable[tableIndex][level][11];
            reloadLeft += Tables.unitTable[tableIndex][level][10] * 100 / 100;
        }

        if (bonusType == 2)
            reloadLeft = reloadLeft * 100 / 150;
        if (type == 3)
            flash = new Point2(s.posX, s.posY);

    }

    /**
     * Velocity scale, multiplied by the creature's speed.
     */
    public final void setVelocity(int vx, int vy) {
        moveX = vx * speed;
        moveY = vy * speed;
    }

    public final int getYOffset() {
        // Half a tile, except types 20, 21 and 22, which get 0.
        int o = 3840;
        switch (type) {
            case 20:
            case 21:
            case 22:
                o = 0;
                break;
        }
        return o;
    }

    /**
     * Converts units to pixels at tileSize pixels per 7680 units.
     */
    public final void paint(Graphics g, int cameraX, int cameraY) {

        boolean sx = true, sy = true;

        // The 512 flag selects the next sprite id; a second paint without an update sees
        // spriteIndex below 512 and changes nothing.
        if (spriteIndex >= 512) {
            spriteIndex -= 512;
            spriteBase++;
        }

        int x = posX + offsetX, y = posY + offsetY;

        // While carrying, creatures of the target's group skip snapping on each axis they moved,
        // so they move smoothly with the scrolling view.
        if (GameEngine.carrying && GameEngine.target != null && GameEngine.target.groupId == groupId) {
            if (prevX != posX)
                sx = false;
            if (prevY != posY)
                sy = false;
        }

        if (sx) {
            // Snaps camera and position down to whole pixels, e.g. tileSize 24 gives 320 units per
            // pixel, so x 1000 becomes 960.
            cameraX -= cameraX % (7680 / GameEngine.tileSize);
            x -= x % (7680 / GameEngine.tileSize);
        }

        if (sy) {
            cameraY -= cameraY % (7680 / GameEngine.tileSize);
            y -= y % (7680 / GameEngine.tileSize);
        }

        final int rX = x - cameraX, rY = y - cameraY;

        // Mode 4 units draw sprite 164 one tile above, cycling frames 0..2 every 200 time units
        // and held at 0 while a menu is open, over body frame 0.
        if (mode == 4 && type < 10) {
            int a = HG.totalTime / 200 % 3;
            if (GameEngine.menuOpen)
                a = 0;
            Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, (rY - 7680) * GameEngine.tileSize / 7680, 164, a, 33);
            Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, rY * GameEngine.tileSize / 7680, spriteBase, 0, 33);
            return;
        }

        if (type < 10) {
            Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, rY * GameEngine.tileSize / 7680, spriteBase, spriteIndex, 33);
            if (level > 0) {
                int id = 0;
                // The badge frame runs 0,1,2,1 in steps of 100, e.g. elapsed 350 gives 3, shown as
                // 1.
                if ((id = GameEngine.elapsed / 100 % 4) == 3)
                    id = 1;
                Draw.drawSprite(g, rX * GameEngine.tileSize / 7680 + Draw.spriteWidth(spriteBase) / 2, rY * GameEngine.tileSize / 7680, 146 + level - 1, id, 40);
            }

            if (bonusType > 0 && bonusTime > 0) {

                int id = 0;
                if ((id = GameEngine.elapsed / 100 % 4) == 3)
                    id = 1;

                // The bonus icon bobs above the sprite by an offset taken from Random.sine of the
                // elapsed time.
                int yy = (Random.sine((GameEngine.elapsed / 4) % 512) << 2) / 65536;
                Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, rY * GameEngine.tileSize / 7680 - Draw.spriteHeight(spriteBase) - yy, 149 + bonusType - 1, id, 33);

            }
            if (flash != null)
                Draw.drawSprite(g, (flash.x - cameraX) * GameEngine.tileSize / 7680, (flash.y - cameraY) * GameEngine.tileSize / 7680, 162, flash.frame, 33);
        } else {

            // Structures draw one base sprite per type; types 12 and 22 in modes above 4 also draw
            // the unit raised by h units (6912 or 4992).
            int spriteOffset = 0, h = 0;
            switch (type) {
                case 10:
                    spriteOffset = 125;
                    break;
                case 11:
                    spriteOffset = 126;
                    break;
                case 12:
                    spriteOffset = 127;
                    h = 0x1b00;
                    break;
                case 20:
                    spriteOffset = 128;
                    break;
                case 21:
                    spriteOffset = 129;
                    break;
                case 22:
                    spriteOffset = 130;
                    h = 0x1380;
                    break;

            }
            Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, rY * GameEngine.tileSize / 7680, spriteOffset, 0, 33);
            if (mode > 4 && (type == 12 || type == 22)) {
                Draw.drawSprite(g, rX * GameEngine.tileSize / 7680, (rY - h) * GameEngine.tileSize / 7680, spriteBase, spriteIndex, 3);
                if (level > 0) {
                    int id = 0;
                    if ((id = GameEngine.elapsed / 100 % 4) == 3)
                        id = 1;
                    Draw.drawSprite(g, rX * GameEngine.tileSize / 7680 + 8, (rY - h) * GameEngine.tileSize / 7680 + 12, 146
                            + level - 1, id, 3);
                }
            }
            if (extras != null) {
                // Each spawner drop is drawn at its own map position with its own frame.
                for (int d = 0; d < extras.drops.size(); d++) {
                    Position p = (Position) extras.drops.elementAt(d);
                    Draw.drawSprite(g, (p.x - cameraX) * GameEngine.tileSize / 7680, (p.y - cameraY) * GameEngine.tileSize / 7680, 163, p.frame, 33);
                }
            }
        }

    }
}
