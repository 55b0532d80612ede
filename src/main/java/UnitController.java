/**
 * Runs the per-frame simulation of the units and projectiles of a Level and answers queries about
 * its units. updateUnits moves every unit by probing its hitbox against the world. Along the way
 * it collects crates on contact, slides blocked units sideways, and halts whole groups through
 * moveLinked; only after that does it run updateUnitAi for every unit. The AI aims and fires, or
 * walks tracks, depending on each unit's mode. updateProjectiles moves shots by time interpolation
 * and applies damage once, on arrival. Positions use 7680 units per tile, distance tests use
 * tenths of a tile computed as pos * 10 / 7680, and timers count down by HG.frameDelta.
 */
public final class UnitController
{
  private DistanceMap map;
  private TerrainMap terrain;
  Level world;
  /**
   * Filled by buildChoices with header entries 0 or 1, each followed by category ids offset by 16.
   */
  int[] choices;
  int choiceCount;
  /**
   * Width of the strip described by choices: 22 per header plus 16 per category.
   */
  int stripWidth;

  public UnitController(DistanceMap map, TerrainMap terrain, Level world)
  {
    this.map = map;
    this.world = world;
    this.terrain = terrain;
  }

  /**
   * All movement decisions for the frame are made before any AI runs, because the AI loop is
   * separate and comes after the movement loop.
   */
  public final void updateUnits()
  {
    for (int i = 0; i < this.world.units.size(); i++) {
      Creature creature = (Creature)this.world.units.elementAt(i);
      int hitIndex = 0;

      // Speed is per 100 frameDelta units; for example, moveX 300 with frameDelta 50 gives a step
      // of 150.
      int stepX = creature.moveX * HG.frameDelta / 100;
      int stepY = creature.moveY * HG.frameDelta / 100;

      // skipMove is cleared each frame and set again by whatever blocks the move below.
      creature.skipMove = false;

      if ((stepX != 0) || (stepY != 0)) {
        if (creature.bonusType == 2) {
          // Bonus type 2 makes steps 1.5 times longer, for example 150 becomes 225.
          stepX = stepX * 150 / 100;
          stepY = stepY * 150 / 100;
        }

        // The hitbox is moved tentatively to test the destination, and it is moved back after the
        // tests whatever the result.
        creature.hitbox.translate(stepX, stepY);
        // Only indices from 0 up to below NO_HIT refer to world.objects; NO_HIT itself is handled
        // after this block.
        if (((hitIndex = creature.world.findCollision(creature.hitbox)) >= 0) && (hitIndex < CollisionManager.NO_HIT))
        {
          Rect hit;
          if (!(hit = (Rect)creature.world.objects.elementAt(hitIndex)).solid)
          {
            // A non-solid object blocks the move.
            creature.skipMove = true;
          }
          else {
            // For a solid hit, the code searches the crates for the one owning the struck hitbox;
            // crates that are still spawning or already collected are ignored.
            for (int n = 0; n < GameEngine.objects.crates.size(); n++) {
              Pickup pickup = (Pickup)GameEngine.objects.crates.elementAt(n);
              if ((hit != pickup.hitbox) || (pickup.spawning) || (pickup.collected)) {
                continue;
              }
              // Type 1 adds 25 to the score, and types 2 and 3 grant a bonus lasting 60000
              // frameDelta units. Type 4 adds 5 lives capped at maxLives; for example, 8 lives
              // with a cap of 10 becomes 13, then 10.
              switch (pickup.type) {
              case 1:
                GameEngine.score += 25;
                break;
              case 2:
              case 3:
                creature.setBonus(pickup.type, 60000);
                break;
              case 4:
                if ((GameEngine.lives += 5) <= GameEngine.maxLives) break;
                GameEngine.lives = GameEngine.maxLives; break;
              }

              pickup.collected = true;
              // Restarting fadeTimer at 499 starts the collect animation played by Pickup.draw.
              pickup.fadeTimer = 499;

              // The crate type is queued on spawnQueue, and its hitbox is taken out of pathFinder
              // as well.
              GameEngine.spawnQueue.addElement(new Integer(pickup.type));

              SoundManager.enqueue(10);
              GameEngine.pathFinder.removeHitbox(hit);

              // Clearing hit makes every later crate fail the hitbox comparison, so one collision
              // collects at most one crate.
              hit = null;
            }
          }
        }

        // NO_HIT blocks every unit except those in mode 2.
        if ((hitIndex == CollisionManager.NO_HIT) && (creature.mode != 2))
          creature.skipMove = true;
        creature.hitbox.translate(-stepX, -stepY);
        // blocked unit: look for a free lane beside the obstacle and slide into it
        if ((creature.skipMove) && (creature.mode == 5) && (creature.type < 10))
        {
          // Only mode-5 units with type below 10 try to sidestep. Lanes are probed at offsets of i
          // * 480 units (7680 / 16) for i from 1 to 7, first on one side and then the other. The
          // first free lane turns the motion perpendicular, using the blocked step's size capped
          // at 768.
          int left = creature.hitbox.left;
          int top = creature.hitbox.top;
          int i4;
          // A horizontal step probes lanes below first, bounded by the lower scroll limit, and
          // then lanes above, which must stay beyond edgeMargin.
          if (stepX != 0)
          {
            for (i4 = 1; i4 < 8; i4++) {
              if (top + i4 * 7680 / 16 < GameEngine.maxScrollY + 2 * GameEngine.minScrollY - 3840 - GameEngine.edgeMargin)
              {
                creature.hitbox.moveTo(left + stepX, top + i4 * 7680 / 16);
                if (creature.world.findCollision(creature.hitbox) < 0)
                {
                  creature.skipMove = false;
                  // For example, a blocked step of 1000 becomes moveY 768, while a step of 300
                  // stays 300. Setting i4 to 8 ends the search at the first free lane.
                  creature.moveY = Math.min(Math.abs(stepX), 768);
                  creature.moveX = 0;

                  i4 = 8;
                }
              }
            }
            if (creature.skipMove) {
              for (i4 = 1; i4 < 8; i4++) {
                if (top - i4 * 7680 / 16 <= GameEngine.edgeMargin) continue;
                creature.hitbox.moveTo(left + stepX, top - i4 * 7680 / 16);
                if (creature.world.findCollision(creature.hitbox) < 0)
                {
                  creature.skipMove = false;
                  creature.moveY = (-Math.min(Math.abs(stepX), 768));
                  creature.moveX = 0;

                  i4 = 8;
                }
              }
            }
          }
          else if (stepY != 0)
          {
            // A vertical step probes lanes to the right first, then to the left, with the matching
            // limits on the horizontal scroll range.
            for (i4 = 1; i4 < 8; i4++) {
              if (left + i4 * 7680 / 16 >= GameEngine.maxScrollX + 2 * GameEngine.minScrollX - GameEngine.edgeMargin)
                continue;
              creature.hitbox.moveTo(left + i4 * 7680 / 16, top + stepY);
              if (creature.world.findCollision(creature.hitbox) < 0)
              {
                creature.skipMove = false;
                creature.moveX = Math.min(Math.abs(stepY), 768);
                creature.moveY = 0;

                i4 = 8;
              }
            }
            if (creature.skipMove) {
              for (i4 = 1; i4 < 8; i4++) {
                if (left - i4 * 7680 / 16 <= GameEngine.edgeMargin) continue;
                creature.hitbox.moveTo(left - i4 * 7680 / 16, top + stepY);
                if (creature.world.findCollision(creature.hitbox) < 0)
                {
                  creature.skipMove = false;
                  creature.moveX = (-Math.min(Math.abs(stepY), 768));
                  creature.moveY = 0;

                  i4 = 8;
                }
              }
            }
          }
          // The probes moved the hitbox, so it is put back to where it was before the search.
          creature.hitbox.moveTo(left, top);
        }

        // Even a clear step is refused if it would leave the playable rectangle. That rectangle is
        // edgeMargin inside the left edge and inside the top (the top also offset by 3840), and
        // inside the maxScroll plus twice minScroll extents.
        if ((!creature.skipMove) && ((creature.posX + stepX < GameEngine.edgeMargin) || (creature.posY + stepY < 3840 + GameEngine.edgeMargin) || (creature.posX + stepX > GameEngine.maxScrollX + 2 * GameEngine.minScrollX - GameEngine.edgeMargin) || (creature.posY + stepY > GameEngine.maxScrollY + 2 * GameEngine.minScrollY + 3840 - GameEngine.edgeMargin)))
          creature.skipMove = true;
      }
      // spawnDrops runs every frame for a unit with extras, whether or not it moved.
      if (creature.extras != null) creature.extras.spawnDrops(creature);
      // A blocked unit also stops its adjacent group members: moveLinked sets their velocity to
      // zero and marks them skipMove.
      if (creature.skipMove) moveLinked(creature, 0, 0);
    }
    for (int i = 0; i < this.world.units.size(); i++) updateUnitAi((Creature)this.world.units.elementAt(i));
  }

  /**
   * Each shot moves along a straight-line blend from origin to dest over flightTime, then lingers
   * for blastLeft after landing before it is removed.
   */
  public final void updateProjectiles()
  {
    for (int i = 0; i < this.world.shots.size(); i++) {
      MapSprite sprite = (MapSprite)this.world.shots.elementAt(i);

      // The previous y is kept so that moveItem can be told whether the shot moved up this frame.
      sprite.prevX = sprite.posX;
      sprite.prevY = sprite.posY;
      if (sprite.active) {
        // follow the target until the hit starts
        if ((sprite.target != null) && (!sprite.landed)) {
          sprite.destX = (sprite.target.posX + sprite.target.offsetX);
          sprite.destY = (sprite.target.posY + sprite.target.offsetY);
          // Kinds 0, 1 and 2 aim 1920 units above the target's position.
          if ((sprite.kind == 0) || (sprite.kind == 2) || (sprite.kind == 1))
          {
            sprite.destY -= 1920;
          }
        }
        // A lost target leaves the shot flying to its last destination but inactive, so it deals
        // no single-target damage; a splash shot still hits whatever is in range.
        if (sprite.target == null) {
          sprite.active = false;
        }
      }
      // Once the flight time runs out, the shot counts as landed and blastLeft counts down,
      // clamped at 0.
      sprite.flightLeft -= HG.frameDelta;
      if (sprite.flightLeft <= 0) {
        sprite.flightLeft = 0;
        sprite.landed = true;
        sprite.blastLeft -= HG.frameDelta;
        if (sprite.blastLeft <= 0) {
          sprite.blastLeft = 0;
        }
      }
      // interpolate between the start point and the destination
      sprite.posX = ((sprite.originX * sprite.flightLeft + sprite.destX * (sprite.flightTime - sprite.flightLeft)) / sprite.flightTime);
      // For example, flightTime 400 with flightLeft 100 gives (origin * 100 + dest * 300) / 400,
      // three quarters of the way along; flightTime must be non-zero.
      sprite.posY = ((sprite.originY * sprite.flightLeft + sprite.destY * (sprite.flightTime - sprite.flightLeft)) / sprite.flightTime);

      if (sprite.landed) sprite.posY += 1;
      sprite.tileX = (sprite.posX / 7680);
      sprite.tileY = (sprite.posY / 7680);

      this.world.moveItem(sprite, sprite.prevY > sprite.posY);
      // hitDone makes the impact happen once. The else belongs to the inner test, so removal can
      // only happen on a later frame, once blastLeft has reached 0.
      if (sprite.flightLeft <= 0)
        if (!sprite.hitDone) {
          sprite.hitDone = true;
          // Single-target damage needs no splash radius and an active shot whose target is still
          // alive.
          if ((sprite.splashRadiusSq <= 0) && (sprite.active)) {
            if ((sprite.target != null) && (sprite.target.health > 0)) {
              sprite.target.applyDamage(sprite);
            }
          } else {
            // Splash damage hits every living settler within the radius, measured in tenths of a
            // tile; for example, offsets of 3 and 4 give 25, which is inside a splashRadiusSq of
            // 36. The target is hit even when it is outside the radius.
            for (int m = 0; m < this.world.settlers.size(); m++) {
              Creature2 victim = (Creature2)this.world.settlers.elementAt(m);

              if ((((sprite.posX * 10 / 7680 - victim.posX * 10 / 7680) * (sprite.posX * 10 / 7680 - victim.posX * 10 / 7680) + (sprite.posY * 10 / 7680 - victim.posY * 10 / 7680) * (sprite.posY * 10 / 7680 - victim.posY * 10 / 7680) < sprite.splashRadiusSq) || (victim == sprite.target)))
              {
                if ((victim == null) || (victim.health <= 0)) continue; victim.applyDamage(sprite);
              }
            }
          }
          // Kinds 3 and 4 also play voice 10 at the impact point.
          if ((sprite.kind == 4) || (sprite.kind == 3))
            GameEngine.voices.playVoice(10, sprite.posX, sprite.posY);
        }
        else if (sprite.blastLeft <= 0) {
          this.world.shots.removeElement(sprite);
          this.world.items.removeElement(sprite);
        }
    }
  }

  /**
   * Behaviour depends on mode: 5 aims and fires; 3 moves until it crosses a tile boundary and then
   * becomes 4; 4 moves only units of type 10 or more; 2 walks along highlighted track tiles.
   */
  private void updateUnitAi(Creature creature)
  {
    int bestDistance = 0;
    Creature2 bestTarget = null;
    switch (creature.mode) {
    case 5:
      // Reload and bonus timers count down by frameDelta, and when the bonus time is used up the
      // bonus type is cleared to -1.
      if (creature.reloadLeft > 0) creature.reloadLeft -= HG.frameDelta;
      if (creature.bonusTime > 0) creature.bonusTime -= HG.frameDelta; else {
        creature.bonusType = -1;
      }
      // A unit that is still moving or reloading only advances its movement and does not fire.
      if ((creature.moveX != 0) || (creature.moveY != 0) || (creature.reloadLeft > 0))
      {
        this.world.moveItem(creature, creature.update()); return;
      }
      int bestScore = -1;
      // element selects which of the targets' damage rates counts, and it also indexes the rate
      // columns in buildChoices.
      int element = Tables.unitTable[creature.tableIndex][creature.level][2];

      // choose the target with the highest score in range
      for (int t = 0; t < this.world.settlers.size(); t++) {
        Creature2 candidate = (Creature2)this.world.settlers.elementAt(t);
        // A target must be alive and not of type 7, and its squared distance must be within range
        // yet above 50, so very close targets are skipped. Bonus type 3 widens the squared range
        // by 1.5.
        if ((candidate.alive) && (candidate.type != 7))
        {
          int dx = creature.posX * 10 / 7680 - candidate.posX * 10 / 7680;

          int dy = creature.posY * 10 / 7680 - candidate.posY * 10 / 7680;

          int distSq = dx * dx + dy * dy;
          int rangeSq = creature.radiusSq;
          if (creature.bonusType == 3) rangeSq = rangeSq * 150 / 100;
          if ((distSq < rangeSq) && (distSq > 50)) {
            int tx = candidate.tileX;
            int ty = candidate.tileY;
            // An off-map tile keeps distance -1, which makes the score negative whenever 1400 plus
            // the damage rate is positive, so it cannot beat the starting bestScore of -1.
            short distance = -1;
            if ((tx >= 0) && (ty >= 0) && (tx < this.terrain.width) && (ty < this.terrain.height))
              distance = this.map.getDistance(tx, ty);
            // For example, distance 10 and rate 100 score 15000. A burning target's score is
            // halved for units whose table column 6 is positive, and the marked settler scores ten
            // times more.
            int score = distance * (1400 + candidate.damageRates[element]);
            if (candidate.burnTime > 0) {
              if (Tables.unitTable[creature.tableIndex][creature.level][6] > 0) score /= 2;
            }
            if (candidate == GameEngine.markedSettler) {
              score *= 10;
            }
            // The strict comparison keeps the earliest settler on ties.
            if (score > bestScore) {
              bestScore = score;
              bestTarget = candidate;
              bestDistance = distSq;
            }
          }
        }
      }
      if (bestTarget != null) {
        // The shot receives the chosen target, its squared distance and the unit's range.
        MapSprite shot = new MapSprite(creature.posX, creature.posY, creature.posZ, this.world.items, creature, bestTarget, bestDistance, creature.radiusSq);

        this.world.addItem(shot);

        creature.launch(shot);
        // The battleMusic flag makes this start only once, choosing one of three sounds from
        // elapsed % 3.
        if (!GameEngine.battleMusic) {
          SoundManager.play(3 + GameEngine.elapsed % 3);

          GameEngine.battleMusic = true;
        }
        return;
      }
      // With no target, the unit resets to frame 0 of its type's sprite.
      creature.frame = 0;
      creature.selectSprite(creature.type);
      return;
    case 3:
      this.world.moveItem(creature, creature.update());
      if (creature.hasCrossedBoundary()) {
        creature.setMode(4);
      }
      break;
    case 4:
      if (creature.type >= 10) { this.world.moveItem(creature, creature.update()); return;
      }
      break;
    case 2:
      this.world.moveItem(creature, creature.update());
      // At a tile boundary a mode-2 unit picks its next direction: 0 is +x, 1 is -x, 2 is +y, 3 is
      // -y, and the reverse of the current motion is excluded.
      if (creature.hasCrossedBoundary()) {
        int followTrack = 1;
        boolean[] open;
        int triesLeft;
        int found;
        int dir;
        // One time in eight, or whenever hidden is set, the unit tries to leave the track onto a
        // walkable, non-highlighted tile free of world collisions; the map edges close their
        // directions.
        if ((Random.nextInt(8) == 0) || (creature.hidden)) {
          open = new boolean[4];
          for (dir = 0; dir < 4; dir++) open[dir] = true;
          if (creature.moveX > 0) open[1] = false;
          if (creature.moveX < 0) open[0] = false;
          if (creature.moveY > 0) open[3] = false;
          if (creature.moveY < 0) open[2] = false;
          if ((creature.tileX < this.terrain.width - 1) && (open[0])) { if ((this.terrain.isHighlighted(creature.tileX + 1, creature.tileY)) || (!this.terrain.isWalkable(creature.tileX + 1, creature.tileY)) || (this.world.collidesAt(creature.tileX + 1, creature.tileY))) {
              open[0] = false;
            }
          }
          else
            open[0] = false;
          if ((creature.tileX > 0) && (open[1])) { if ((this.terrain.isHighlighted(creature.tileX - 1, creature.tileY)) || (!this.terrain.isWalkable(creature.tileX - 1, creature.tileY)) || (this.world.collidesAt(creature.tileX - 1, creature.tileY))) {
              open[1] = false;
            }
          }
          else
            open[1] = false;
          if ((creature.tileY < this.terrain.height - 1) && (open[2])) { if ((this.terrain.isHighlighted(creature.tileX, creature.tileY + 1)) || (!this.terrain.isWalkable(creature.tileX, creature.tileY + 1)) || (this.world.collidesAt(creature.tileX, creature.tileY + 1))) {
              open[2] = false;
            }
          }
          else
            open[2] = false;
          if ((creature.tileY > 0) && (open[3])) { if ((this.terrain.isHighlighted(creature.tileX, creature.tileY - 1)) || (!this.terrain.isWalkable(creature.tileX, creature.tileY - 1)) || (this.world.collidesAt(creature.tileX, creature.tileY - 1))) {
              open[3] = false;
            }
          }
          else
            open[3] = false;
          // pick the first open direction, starting from a random one
          triesLeft = 4;
          // For example, with only direction 2 open and a random start of 3, the scan tries 3, 0,
          // 1 and then finds 2; if all four are closed, found stays 0.
          found = 0;
          dir = Random.nextInt(4);
          while ((triesLeft > 0) && (found == 0)) {
            if (open[dir]) found = 1; else {
              dir = (dir + 1) % 4; triesLeft--;
            }
          }
          if (found != 0) {
            int dx = 0;
            int dy = 0;
            switch (dir) { case 0:
              dx = 1; break;
            case 1:
              dx = -1; break;
            case 2:
              dy = 1; break;
            case 3:
              dy = -1; }
            // Leaving the track is dropped if another unit stands on the target tile.
            int occupied = 0;
            for (int i2 = 0; i2 < this.world.units.size(); i2++) {
              Creature other = (Creature)this.world.units.elementAt(i2);
              if ((other != creature) && (other.tileX == creature.tileX + dx) && (other.tileY == creature.tileY + dy)) {
                occupied = 1;
                i2 = this.world.units.size();
              }
            }
            if (occupied == 0) {
              creature.setVelocity(dx, dy);

              // The cross-axis coordinate is snapped: moving along x puts y at tileY * 7680 +
              // 5760, and moving along y puts x at the tile centre (3840). The hitbox is shifted
              // by the same delta so it stays with the unit.
              int oldX = creature.posX;
              int oldY = creature.posY;
              switch (dir) { case 0:
                creature.posY = (creature.tileY * 7680 + 5760); break;
              case 1:
                creature.posY = (creature.tileY * 7680 + 5760); break;
              case 2:
                creature.posX = (creature.tileX * 7680 + 3840); break;
              case 3:
                creature.posX = (creature.tileX * 7680 + 3840); }
              creature.hitbox.translate(creature.posX - oldX, creature.posY - oldY);

              // Mode 3 carries the unit until its next boundary, where it becomes mode 4.
              creature.setMode(3);
              followTrack = 0;
            }
          }
        }
        // Otherwise the unit keeps to highlighted track tiles, again never reversing unless it
        // must.
        if (followTrack != 0) {
          open = new boolean[4];
          for (dir = 0; dir < 4; dir++) open[dir] = true;
          if (creature.moveX > 0) open[1] = false;
          if (creature.moveX < 0) open[0] = false;
          if (creature.moveY > 0) open[3] = false;
          if (creature.moveY < 0) open[2] = false;
          if ((creature.tileX < this.terrain.width - 1) && (open[0])) { if (!this.terrain.isHighlighted(creature.tileX + 1, creature.tileY))
            {
              open[0] = false;
            }
          }
          else
            open[0] = false;
          if ((creature.tileX > 0) && (open[1])) { if (!this.terrain.isHighlighted(creature.tileX - 1, creature.tileY))
            {
              open[1] = false;
            }
          }
          else
            open[1] = false;
          if ((creature.tileY < this.terrain.height - 1) && (open[2])) { if (!this.terrain.isHighlighted(creature.tileX, creature.tileY + 1))
            {
              open[2] = false;
            }
          }
          else
            open[2] = false;
          if ((creature.tileY > 0) && (open[3])) { if (!this.terrain.isHighlighted(creature.tileX, creature.tileY - 1))
            {
              open[3] = false;
            }
          }
          else
            open[3] = false;
          triesLeft = 4;
          found = 0;
          dir = Random.nextInt(4);
          while ((triesLeft > 0) && (found == 0)) {
            if (open[dir]) found = 1; else {
              dir = (dir + 1) % 4; triesLeft--;
            }
          }
          if (found != 0) {
            int oldX = creature.posX;
            int oldY = creature.posY;
            switch (dir) { case 0:
              creature.setVelocity(1, 0);
              creature.posY = (creature.tileY * 7680 + 5760); break;
            case 1:
              creature.setVelocity(-1, 0);
              creature.posY = (creature.tileY * 7680 + 5760); break;
            case 2:
              creature.setVelocity(0, 1);
              creature.posX = (creature.tileX * 7680 + 3840); break;
            case 3:
              creature.setVelocity(0, -1);
              creature.posX = (creature.tileX * 7680 + 3840); }
            creature.hitbox.translate(creature.posX - oldX, creature.posY - oldY);
            return;
          }
          // At a dead end with no open track tile, the unit reverses and sets hidden, so its next
          // boundary always tries to leave the track.
          creature.moveX = (-creature.moveX);
          creature.moveY = (-creature.moveY);
          creature.hidden = true;
        }
        return;
      }
      break;
    }
  }

  /**
   * Returns the unit nearest to (x, y) whose squared distance in tenths of a tile is below 64, or
   * null if there is none; on ties the earliest unit wins.
   */
  public final Creature findUnitAt(int x, int y)
  {
    Creature nearest = null;
    int bestDist = 64;
    for (int k = 0; k < this.world.units.size(); k++) {
      Creature candidate = (Creature)this.world.units.elementAt(k);
      int dx = candidate.posX * 10 / 7680 - x * 10 / 7680;

      int dy = candidate.posY * 10 / 7680 - y * 10 / 7680;

      int dist = dx * dx + dy * dy;
      if (dist < bestDist) {
        nearest = candidate;
        bestDist = dist;
      }
    }
    return nearest;
  }

  /**
   * Header 0 is added if any flagged category's rate for the unit's element is 70 or more, and
   * header 1 if any is below 35; each header is followed by the qualifying categories as n + 16. A
   * null creature leaves choices unchanged.
   */
  public final void buildChoices(StageManager stage, Creature creature)
  {
    if (creature != null) {
      this.choices = new int[10];
      boolean[] ratings = new boolean[2];

      int element = Tables.unitTable[creature.tableIndex][creature.level][2];

      for (int k = 0; k < 5; k++) {
        for (int m = 0; m < 2; m++) ratings[m] = false;
        for (int n = 0; n < 5; n++) {
          if (stage.isFlagSet(n)) {
            int typeIndex = StageManager.CATEGORY_TYPES[n] - 1;
            int rate;
            // Rates are read from settlerTable column element + 3.
            if ((rate = Tables.settlerTable[typeIndex][(element + 3)]) >= 70) ratings[0] = true;
            if (rate < 35) ratings[1] = true;
          }
        }
        this.choiceCount = 0;
        this.stripWidth = 0;
        // A category can qualify for at most one header, so at most 7 of the 10 slots are used.
        // For example, flagged categories 0 and 2 with rates 80 and 20 give 0, 16, 1, 18 and a
        // width of 76.
        for (int m = 0; m < 2; m++) if (ratings[m]) {
            this.choices[this.choiceCount] = m;
            this.choiceCount += 1;
            this.stripWidth += 22;
            for (int n = 0; n < 5; n++) {
              if (stage.isFlagSet(n)) {
                int typeIndex = StageManager.CATEGORY_TYPES[n] - 1;
                int rate;
                if (((rate = Tables.settlerTable[typeIndex][(element + 3)]) >= 70) && (m == 0) || ((rate < 35) && (m == 1)))
                {
                  this.choices[this.choiceCount] = (n + 16);
                  this.choiceCount += 1;
                  this.stripWidth += 16;
                }
              }
            }
          }
      }
    }
  }

  /**
   * Applies the velocity to the units next to the given one in units that share its groupId. The
   * scan goes outward both ways and stops at the first unit of another group, so a group must be
   * contiguous in the list, and the given unit itself is not changed. A zero velocity also marks
   * each group member skipMove.
   */
  public final void moveLinked(Creature creature, int dx, int dy) {
    Creature linked;
    for (int i = 0; i < this.world.units.size(); i++)
      if (creature == this.world.units.elementAt(i)) {
        // apply to the neighbours of the same group on both sides in the list
        int j = i + 1;
        while (j < this.world.units.size()) {
          if ((linked = (Creature)this.world.units.elementAt(j)).groupId == creature.groupId)
          {
            linked.setVelocity(dx, dy);
            if ((dx == 0) && (dy == 0)) linked.skipMove = true;
            j++; continue;
          }
          j = this.world.units.size();
        }
        j = i - 1;
        while (j >= 0) {
          if ((linked = (Creature)this.world.units.elementAt(j)).groupId == creature.groupId)
          {
            linked.setVelocity(dx, dy);
            if ((dx == 0) && (dy == 0)) linked.skipMove = true;
            j--; continue;
          }
          j = -1;
        }
      }
  }
}
