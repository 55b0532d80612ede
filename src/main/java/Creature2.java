/*
 * Models a moving map unit in fixed-point coordinates of 7680 units per tile. The constructor
 * derives speed, health, reward and per-element damage percentages from Tables.settlerTable, move
 * advances the position each frame and picks a walk frame from Tables.stepSpeeds, and draw renders
 * the body with death, marker and burning overlays. move saves the previous position that
 * restorePosition reverts to, and both move and faceTowards write spriteIndex, where adding 512
 * tells draw to use the next sprite sheet. applyDamage and die change health, burn state and
 * alive, which draw reads together with lifetime and kind.
 */
import javax.microedition.lcdui.Graphics;

public final class Creature2 extends Entity {
    int velX;
    int velY;
    int prevX;
    int prevY;
    private int speedFactor;
    private int distance;
    private int frameIndex;
    private int facing;
    int spriteIndex;
    int spriteBase;
    public int health;
    public int maxHealth;
    public int reward;
    public byte[] damageRates;
    public int burnDamage;
    public int burnTime;
    public int groupId;
    public int lifetime;
    byte kind;
    public byte state;
    public boolean alive;
    public boolean skipMove;
    public boolean released;
    public int pauseTimer;
    public Rect hitbox;

    /**
     * Table rows are indexed by type - 1, so type must be at least 1 and within the table.
     */
    public Creature2(int x, int y, int type, int healthBase, int healthMultiplier, int offsetX, int offsetY, int speedPercent, int groupId) {
        this.posX = x;
        this.posY = y;
        this.posZ = 0;
        this.tileX = this.posX / 7680;
        this.tileY = this.posY / 7680;
        this.tileZ = 0;
        this.damageRates = new byte[3];
        this.type = type;
        this.speedFactor = Tables.settlerTable[type - 1][0] * speedPercent / 100;
        // scaledHealth is healthBase * healthMultiplier doubled and divided by 10; for example 10
        // and 5 give 10, and a table health of 300 then yields 300 * 10 / 2000 = 1 after integer
        // division.
        int scaledHealth = (healthBase * healthMultiplier << 1) / 10;
        this.maxHealth = Tables.settlerTable[type - 1][1] * scaledHealth / 2000;
        this.reward = Tables.settlerTable[type - 1][2];

        for (int k = 0; k < 3; ++k) {
            this.damageRates[k] = (byte) Tables.settlerTable[type - 1][k + 3];
        }

        // Integer division can round maxHealth down to 0, so it is raised to 1 to keep a new unit
        // alive.
        if (this.maxHealth < 1) {
            this.maxHealth = 1;
        }

        this.health = this.maxHealth;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.groupId = groupId;
        this.distance = 0;
        this.frameIndex = 0;
        this.facing = 0;
        this.spriteIndex = 0;
        this.alive = true;
        this.skipMove = false;
        this.state = 0;
        // kind groups the types for draw's death handling; other types keep lifetime and kind at
        // 0.
        switch (type) {
            case 1:
            case 2:
                this.lifetime = 599;
                this.kind = 1;
                break;
            case 3:
            case 7:
                this.lifetime = 799;
                this.kind = 21;
                break;
            case 4:
            case 5:
            case 6:
                this.lifetime = 799;
                this.kind = 11;
                this.released = false;
                break;
            default:
                break;
        }

        this.setAnimation(type);
    }

    /**
     * With directions of -1, 0 or 1 each velocity equals the speed factor in that direction, and
     * getDirX and getDirY recover the sign.
     */
    public final void setVelocity(int dirX, int dirY) {
        this.velX = dirX * this.speedFactor;
        this.velY = dirY * this.speedFactor;
    }

    /**
     * Resets spriteBase for the type, moves to the sheet two past it and picks the index from the
     * old and new directions; 512 marks the mirrored sheet that draw resolves, the last matching
     * check wins, and no match leaves spriteIndex unchanged.
     */
    public final void faceTowards(int dirX, int dirY, int newDirX, int newDirY) {
        this.setAnimation(this.type);
        this.spriteBase += 2;
        if (dirX == -1 && newDirY == 1 || dirY == 1 && newDirX == -1) {
            this.spriteIndex = 0;
        }
        if (dirX == 1 && newDirY == 1 || dirY == 1 && newDirX == 1) {
            this.spriteIndex = 512;
        }
        if (dirX == -1 && newDirY == -1 || dirY == -1 && newDirX == -1) {
            this.spriteIndex = 1;
        }
        if (dirX == 1 && newDirY == -1 || dirY == -1 && newDirX == 1) {
            this.spriteIndex = 513;
        }
    }

    /**
     * Returns the sign of velX: -1, 0 or 1.
     */
    public final int getDirX() {
        int dir = 0;
        if (this.velX != 0) {
            dir = this.velX / Math.abs(this.velX);
        }
        return dir;
    }

    public final int getDirY() {
        int dir = 0;
        if (this.velY != 0) {
            dir = this.velY / Math.abs(this.velY);
        }
        return dir;
    }

    /**
     * Types without a case leave spriteBase unchanged.
     */
    private void setAnimation(int type) {
        switch (type) {
            case 1:
                this.spriteBase = 57;
                return;
            case 2:
                this.spriteBase = 59;
                return;
            case 3:
                this.spriteBase = 65;
                return;
            case 4:
                this.spriteBase = 69;
                return;
            case 5:
                this.spriteBase = 73;
                return;
            case 6:
                this.spriteBase = 77;
                return;
            case 7:
                this.spriteBase = 61;
                break;
            default:
                break;
        }
    }

    /**
     * Reverts to the position saved by the last move call, so it undoes at most one step; clearing
     * distance restarts the walk cycle.
     */
    public final void restorePosition(int newVelX, int newVelY) {
        this.posX = this.prevX;
        this.posY = this.prevY;
        this.tileX = this.posX / 7680;
        this.tileY = this.posY / 7680;
        this.velX = newVelX;
        this.velY = newVelY;
        if (this.hitbox != null) {
            this.hitbox.moveTo(this.posX, this.posY);
        }
        this.distance = 0;
    }

    public final void move() {
        // skipMove freezes the unit for exactly one call and is cleared at the end.
        if (!this.skipMove) {
            this.prevX = this.posX;
            this.prevY = this.posY;
            // Displacement is the velocity times HG.frameDelta / 100, so it grows with frame time;
            // the position still advances while pauseTimer is positive.
            this.posX += this.velX * HG.frameDelta / 100;
            this.posY += this.velY * HG.frameDelta / 100;
            this.tileX = this.posX / 7680;
            this.tileY = this.posY / 7680;
            if (this.hitbox != null) {
                this.hitbox.moveTo(this.posX, this.posY);
            }
            if (this.pauseTimer <= 0) {
                this.setAnimation(this.type);
                this.distance += Math.abs(this.posX - this.prevX) + Math.abs(this.posY - this.prevY);
                // the last entry of a walk cycle is its total length
                this.distance %= Tables.stepSpeeds[this.type][Tables.stepSpeeds[this.type].length - 1];
                int mirror = 0;
                this.frameIndex = 0;
                // When the unit did not move, frameIndex is 0 but spriteIndex keeps its last
                // value.
                if (Math.abs(this.posX - this.prevX) > 0 || Math.abs(this.posY - this.prevY) > 0) {
                    // stepSpeeds[type] holds pairs of frame and end distance; the loop stops at
                    // the first pair whose end is at least distance, and the modulo above keeps it
                    // in range. For example pairs (0,300),(1,600) with distance 450 pick frame 1.
                    while (this.distance > Tables.stepSpeeds[this.type][(this.frameIndex << 1) + 1]) {
                        this.frameIndex++;
                    }
                    this.frameIndex = Tables.stepSpeeds[this.type][this.frameIndex << 1];
                    // The larger axis sets the facing, with ties counting as vertical: horizontal
                    // uses row 0 plus 512 when moving right, down row 1, up row 2; frame 3 moving
                    // down gives 3 + 16 = 19.
                    if (Math.abs(this.posX - this.prevX) > Math.abs(this.posY - this.prevY)) {
                        if (this.posX > this.prevX) {
                            this.facing = 0;
                            mirror = 512;
                        }
                        if (this.posX < this.prevX) {
                            this.facing = 0;
                        }
                    } else {
                        if (this.posY > this.prevY) {
                            this.facing = 1;
                        }
                        if (this.posY < this.prevY) {
                            this.facing = 2;
                        }
                    }
                    this.spriteIndex = this.frameIndex + (this.facing << 4) + mirror;
                }
                return;
            }
            // While paused the walk frame is frozen and the timer runs down by the frame time.
            this.pauseTimer -= HG.frameDelta;
            return;
        }
        this.skipMove = false;
    }

    public final int getBonusValue() {
        int value = 0;
        if (this.type == 4) {
            value = 2;
        }
        if (this.type == 5) {
            value = 4;
        }
        if (this.type == 6) {
            value = 0;
        }
        return value;
    }

    /**
     * Types 4, 5 and 6 map to tiers 2 to 4, all other types to 1.
     */
    public final int getTier() {
        int tier = 1;
        if (this.type == 4) {
            tier = 2;
        }
        if (this.type == 5) {
            tier = 3;
        }
        if (this.type == 6) {
            tier = 4;
        }
        return tier;
    }

    /**
     * Voices play only when GameEngine.voices exists; the unit also stops being
     * GameEngine.markedSettler if it was.
     */
    public final void die() {
        this.alive = false;
        if (GameEngine.voices != null) {
            if (this.type == 4 || this.type == 5 || this.type == 6) {
                GameEngine.voices.playVoice(12, this.posX, this.posY);
            }
            if (this.type == 2 || this.type == 1) {
                GameEngine.voices.playVoice(11, this.posX, this.posY);
            }
        }
        if (GameEngine.markedSettler == this) {
            GameEngine.markedSettler = null;
        }
    }

    /**
     * Type 7 takes no damage. The hit is scaled by the percentage for the attack's element, which
     * must be 0 to 2; attack 40 at rate 50 removes 20 health, and health can drop below zero here.
     * A new burn replaces burnDamage but only lengthens burnTime.
     */
    public final void applyDamage(MapSprite attack) {
        if (this.type != 7) {
            int damageType = attack.element;
            int amount = attack.attack * this.damageRates[damageType] / 100;
            this.health -= amount;
            if (attack.burnDamage > 0) {
                this.burnDamage = attack.burnDamage;
                if (this.burnTime < attack.burnTime) {
                    this.burnTime = attack.burnTime;
                }
            }
        }
    }

    public final void draw(Graphics graphics, int camX, int camY) {
        // An index of 512 or more selects the next sprite base; the change is written back, so
        // each such value is resolved once.
        if (this.spriteIndex >= 512) {
            this.spriteIndex -= 512;
            this.spriteBase++;
        }
        // The body is drawn while alive, always for dead kind 1 units, and for dead kind 11 and 21
        // units only while lifetime exceeds 350.
        if (this.kind == 11 && this.lifetime > 350 && !this.alive || this.kind == 21 && this.lifetime > 350 && !this.alive || this.kind == 1 && !this.alive || this.alive) {
            // World position plus draw offset, relative to the camera, is scaled from 7680 units
            // per tile to GameEngine.tileSize pixels.
            Draw.drawSprite(graphics, (this.posX + this.offsetX - camX) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY) * GameEngine.tileSize / 7680, this.spriteBase, this.spriteIndex, 33);
        }
        if (!this.alive) {
            if (this.kind == 11) {
                // The death overlay frame advances as lifetime falls: 799 gives frame 0, 650 gives
                // 1 and 350 gives 4.
                int step = 7 - this.lifetime / 100;
                Draw.drawSprite(graphics, (this.posX + this.offsetX - camX) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY) * GameEngine.tileSize / 7680, 159, step, 33);
            }
            if (this.kind == 21) {
                int step = 7 - this.lifetime / 100;
                Draw.drawSprite(graphics, (this.posX + this.offsetX - camX) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY) * GameEngine.tileSize / 7680, 159, step, 33);
            }
        }
        if (this.alive && this == GameEngine.markedSettler) {
            // The marker is lifted by half the unit's sprite height.
            Draw.drawSprite(graphics, (this.posX + this.offsetX - camX) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY) * GameEngine.tileSize / 7680 - Draw.spriteHeight(this.spriteBase) / 2, 142, 0, 3);
        }
        if (this.burnDamage > 0 && this.alive) {
            // Flames cycle through 5 frames per 100 units of GameEngine.elapsed; types 4 to 6 add
            // two more flames 640 units to each side and below, shifted by 2 and 4 frames.
            int step = GameEngine.elapsed / 100 % 5;
            Draw.drawSprite(graphics, (this.posX + this.offsetX - camX) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY) * GameEngine.tileSize / 7680 - Draw.spriteHeight(this.spriteBase) / 2, 157, step, 33);
            if (this.type == 4 || this.type == 6 || this.type == 5) {
                Draw.drawSprite(graphics, (this.posX + this.offsetX - camX - 640) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY + 640) * GameEngine.tileSize / 7680 - Draw.spriteHeight(this.spriteBase) / 2, 157,
                        (step + 2) % 5, 33);
                Draw.drawSprite(graphics, (this.posX + this.offsetX - camX + 640) * GameEngine.tileSize / 7680, (this.posY + this.offsetY - camY + 640) * GameEngine.tileSize / 7680 - Draw.spriteHeight(this.spriteBase) / 2, 157,
                        (step + 4) % 5, 33);
            }
        }
    }
}
