public final class UnitController
{
  private DistanceMap map;
  private TerrainMap settings;
  Level world;
  int[] choices;
  int choiceCount;
  int totalWeight;

  public UnitController(DistanceMap map, TerrainMap settings, Level world)
  {
    this.map = map;
    this.world = world;
    this.settings = settings;
  }

  public final void updateUnits()
  {
    for (int i = 0; i < this.world.coins.size(); i++) {
      Creature creature = (Creature)this.world.coins.elementAt(i);
      int j = 0;

      int k = creature.moveX * HG.frameDelta / 100;
      int m = creature.moveY * HG.frameDelta / 100;

      creature.skipMove = false;

      if ((k != 0) || (m != 0)) {
        if (creature.bonusType == 2) {
          k = k * 150 / 100;
          m = m * 150 / 100;
        }

        creature.view.translate(k, m);
        if (((j = creature.world.findCollision(creature.view)) >= 0) && (j < CollisionManager.NO_HIT))
        {
          Rect hit;
          if (!(hit = (Rect)creature.world.objects.elementAt(j)).solid)
          {
            creature.skipMove = true;
          }
          else {
            for (int n = 0; n < GameEngine.objects.holes.size(); n++) {
              Pickup pickup = (Pickup)GameEngine.objects.holes.elementAt(n);
              if ((hit != pickup.cell) || (pickup.spawning) || (pickup.collected)) {
                continue;
              }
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
              pickup.fadeTimer = 499;

              Integer pickedKind = new Integer(pickup.type);

              GameEngine.spawnQueue.addElement(pickedKind);

              SoundManager.enqueue(10);
              GameEngine.pathFinder.removeHitbox(hit);

              hit = null;
            }
          }
        }

        if ((j == CollisionManager.NO_HIT) && (creature.mode != 2))
          creature.skipMove = true;
        creature.view.translate(-k, -m);
        // blocked unit: look for a free lane beside the obstacle and slide into it
        if ((creature.skipMove) && (creature.mode == 5) && (creature.type < 10))
        {
          int i2 = creature.view.left;
          int i3 = creature.view.top;
          int i4;
          if (k != 0)
          {
            for (i4 = 1; i4 < 8; i4++) {
              if (i3 + i4 * 7680 / 16 < GameEngine.maxScrollY + 2 * GameEngine.minScrollY - 3840 - GameEngine.edgeMargin)
              {
                creature.view.moveTo(i2 + k, i3 + i4 * 7680 / 16);
                if (creature.world.findCollision(creature.view) < 0)
                {
                  creature.skipMove = false;
                  creature.moveY = Math.min(Math.abs(k), 768);
                  creature.moveX = 0;

                  i4 = 8;
                }
              }
            }
            if (creature.skipMove) {
              for (i4 = 1; i4 < 8; i4++) {
                if (i3 - i4 * 7680 / 16 <= 0 + GameEngine.edgeMargin) continue;
                creature.view.moveTo(i2 + k, i3 - i4 * 7680 / 16);
                if (creature.world.findCollision(creature.view) < 0)
                {
                  creature.skipMove = false;
                  creature.moveY = (-Math.min(Math.abs(k), 768));
                  creature.moveX = 0;

                  i4 = 8;
                }
              }
            }
          }
          else if (m != 0)
          {
            for (i4 = 1; i4 < 8; i4++) {
              if (i2 + i4 * 7680 / 16 >= GameEngine.maxScrollX + 2 * GameEngine.minScrollX - GameEngine.edgeMargin)
                continue;
              creature.view.moveTo(i2 + i4 * 7680 / 16, i3 + m);
              if (creature.world.findCollision(creature.view) < 0)
              {
                creature.skipMove = false;
                creature.moveX = Math.min(Math.abs(m), 768);
                creature.moveY = 0;

                i4 = 8;
              }
            }
            if (creature.skipMove) {
              for (i4 = 1; i4 < 8; i4++) {
                if (i2 - i4 * 7680 / 16 <= 0 + GameEngine.edgeMargin) continue;
                creature.view.moveTo(i2 - i4 * 7680 / 16, i3 + m);
                if (creature.world.findCollision(creature.view) < 0)
                {
                  creature.skipMove = false;
                  creature.moveX = (-Math.min(Math.abs(m), 768));
                  creature.moveY = 0;

                  i4 = 8;
                }
              }
            }
          }
          creature.view.moveTo(i2, i3);
        }

        if ((!creature.skipMove) && ((creature.posX + k < GameEngine.edgeMargin) || (creature.posY + m < 3840 + GameEngine.edgeMargin) || (creature.posX + k > GameEngine.maxScrollX + 2 * GameEngine.minScrollX - GameEngine.edgeMargin) || (creature.posY + m > GameEngine.maxScrollY + 2 * GameEngine.minScrollY + 3840 - GameEngine.edgeMargin)))
          creature.skipMove = true;
      }
      if (creature.extras != null) creature.extras.spawnDrops(creature);
      if (creature.skipMove) moveLinked(creature, 0, 0);
    }
    for (int i = 0; i < this.world.coins.size(); i++) updateUnitAi((Creature)this.world.coins.elementAt(i));
  }

  public final void updateProjectiles()
  {
    for (int i = 0; i < this.world.switches.size(); i++) {
      MapSprite sprite = (MapSprite)this.world.switches.elementAt(i);

      sprite.targetX = sprite.posX;
      sprite.targetY = sprite.posY;
      if (sprite.active) {
        // follow the target until the hit starts
        if ((sprite.target != null) && (!sprite.attacking)) {
          sprite.scratch = (sprite.target.posX + sprite.target.offsetX);
          sprite.pathCount = (sprite.target.posY + sprite.target.offsetY);
          if ((sprite.kind == 0) || (sprite.kind == 2) || (sprite.kind == 1))
          {
            sprite.pathCount -= 1920;
          }
        }
        if (sprite.target == null) {
          sprite.active = false;
        }
      }
      sprite.currentHealth -= HG.frameDelta;
      if (sprite.currentHealth <= 0) {
        sprite.currentHealth = 0;
        sprite.attacking = true;
        sprite.shield -= HG.frameDelta;
        if (sprite.shield <= 0) {
          sprite.shield = 0;
        }
      }
      // interpolate between the start point and the destination
      int j = (sprite.originX * sprite.currentHealth + sprite.scratch * (sprite.health - sprite.currentHealth)) / sprite.health;

      int k = (sprite.originY * sprite.currentHealth + sprite.pathCount * (sprite.health - sprite.currentHealth)) / sprite.health;

      sprite.posX = j;
      sprite.posY = k;

      if (sprite.attacking) sprite.posY += 1;
      sprite.tileX = (sprite.posX / 7680);
      sprite.tileY = (sprite.posY / 7680);

      boolean bool = sprite.targetY > sprite.posY;

      this.world.moveItem(sprite, bool);
      if (sprite.currentHealth <= 0)
        if (!sprite.moving) {
          sprite.moving = true;
          if ((sprite.sightRange <= 0) && (sprite.active)) {
            if ((sprite.target != null) && (sprite.target.health > 0)) {
              sprite.target.applyDamage(sprite);
            }
          } else {
            for (int m = 0; m < this.world.bricks.size(); m++) {
              Creature2 victim = (Creature2)this.world.bricks.elementAt(m);

              if ((((sprite.posX * 10 / 7680 - victim.posX * 10 / 7680) * (sprite.posX * 10 / 7680 - victim.posX * 10 / 7680) + (sprite.posY * 10 / 7680 - victim.posY * 10 / 7680) * (sprite.posY * 10 / 7680 - victim.posY * 10 / 7680) < sprite.sightRange) || (victim == sprite.target)))
              {
                if ((victim == null) || (victim.health <= 0)) continue; victim.applyDamage(sprite);
              }
            }
          }
          if ((sprite.kind == 4) || (sprite.kind == 3))
            GameEngine.particles.tryActivate(10, sprite.posX, sprite.posY);
        }
        else if (sprite.shield <= 0) {
          this.world.switches.removeElement(sprite);
          this.world.items.removeElement(sprite);
        }
    }
  }

  private void updateUnitAi(Creature creature)
  {
    int bestDistance = 0;
    Creature2 bestTarget = null;
    switch (creature.mode) {
    case 5:
      if (creature.stamina > 0) creature.stamina -= HG.frameDelta;
      if (creature.bonusLevel > 0) creature.bonusLevel -= HG.frameDelta; else {
        creature.bonusType = -1;
      }
      if ((creature.moveX != 0) || (creature.moveY != 0) || (creature.stamina > 0))
      {
        this.world.moveItem(creature, creature.update()); return;
      }
      int bestScore = -1;
      int element = Tables.stageTable[creature.tableIndex][creature.level][2];

      // choose the target with the highest score in range
      for (int t = 0; t < this.world.bricks.size(); t++) {
        Creature2 candidate = (Creature2)this.world.bricks.elementAt(t);
        if ((candidate.dead) && (candidate.type != 7))
        {
          int dx = creature.posX * 10 / 7680 - candidate.posX * 10 / 7680;

          int dy = creature.posY * 10 / 7680 - candidate.posY * 10 / 7680;

          int k = dx * dx + dy * dy;
          int m = creature.radiusSq;
          if (creature.bonusType == 3) m = m * 150 / 100;
          if ((k < m) && (k > 50)) {
            int n = candidate.tileX;
            int i1 = candidate.tileY;
            short s = -1;
            if ((n >= 0) && (i1 >= 0) && (n < this.settings.width) && (i1 < this.settings.height))
              s = this.map.getDistance(n, i1);
            int i2 = s * (1400 + candidate.damageRates[element]);
            if (candidate.stunTimer > 0) {
              boolean bool = Tables.stageTable[creature.tableIndex][creature.level][6] > 0;

              if (bool) i2 /= 2;
            }
            if (candidate == GameEngine.dialog) {
              i2 *= 10;
            }
            if (i2 > bestScore) {
              bestScore = i2;
              bestTarget = candidate;
              bestDistance = k;
            }
          }
        }
      }
      if (bestTarget != null) {
        MapSprite shot = new MapSprite(creature.posX, creature.posY, creature.posZ, this.world.items, creature, bestTarget, bestDistance, creature.radiusSq);

        this.world.addItem(shot);

        creature.launch(shot);
        if (!GameEngine.paused) {
          SoundManager.play(3 + GameEngine.elapsed % 3);

          GameEngine.paused = true;
        }
        return;
      }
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
      if (creature.hasCrossedBoundary()) {
        int i3 = 1;
        boolean[] open;
        int i4;
        int i5;
        int j;
        if ((Random.nextInt(8) == 0) || (creature.hidden)) {
          open = new boolean[4];
          for (j = 0; j < 4; j++) open[j] = true;
          if (creature.moveX > 0) open[1] = false;
          if (creature.moveX < 0) open[0] = false;
          if (creature.moveY > 0) open[3] = false;
          if (creature.moveY < 0) open[2] = false;
          if ((creature.tileX < this.settings.width - 1) && (open[0])) { if ((this.settings.isHighlighted(creature.tileX + 1, creature.tileY)) || (!this.settings.isWalkable(creature.tileX + 1, creature.tileY)) || (this.world.collidesAt(creature.tileX + 1, creature.tileY))) {
              open[0] = false;
            }
          }
          else
            open[0] = false;
          if ((creature.tileX > 0) && (open[1])) { if ((this.settings.isHighlighted(creature.tileX - 1, creature.tileY)) || (!this.settings.isWalkable(creature.tileX - 1, creature.tileY)) || (this.world.collidesAt(creature.tileX - 1, creature.tileY))) {
              open[1] = false;
            }
          }
          else
            open[1] = false;
          if ((creature.tileY < this.settings.height - 1) && (open[2])) { if ((this.settings.isHighlighted(creature.tileX, creature.tileY + 1)) || (!this.settings.isWalkable(creature.tileX, creature.tileY + 1)) || (this.world.collidesAt(creature.tileX, creature.tileY + 1))) {
              open[2] = false;
            }
          }
          else
            open[2] = false;
          if ((creature.tileY > 0) && (open[3])) { if ((this.settings.isHighlighted(creature.tileX, creature.tileY - 1)) || (!this.settings.isWalkable(creature.tileX, creature.tileY - 1)) || (this.world.collidesAt(creature.tileX, creature.tileY - 1))) {
              open[3] = false;
            }
          }
          else
            open[3] = false;
          // pick the first open direction, starting from a random one
          i4 = 4;
          i5 = 0;
          j = Random.nextInt(4);
          while ((i4 > 0) && (i5 == 0)) {
            if (open[j]) i5 = 1; else {
              j = (j + 1) % 4; i4--;
            }
          }
          if (i5 != 0) {
            int m = 0;
            int n = 0;
            switch (j) { case 0:
              m = 1; break;
            case 1:
              m = -1; break;
            case 2:
              n = 1; break;
            case 3:
              n = -1; }
            int k = 0;
            for (int i2 = 0; i2 < this.world.coins.size(); i2++) {
              Creature other = (Creature)this.world.coins.elementAt(i2);
              if ((other != creature) && (other.tileX == creature.tileX + m) && (other.tileY == creature.tileY + n)) {
                k = 1;
                i2 = this.world.coins.size();
              }
            }
            if (k == 0) {
              creature.setVelocity(m, n);

              int oldX = creature.posX;
              int oldY = creature.posY;
              switch (j) { case 0:
                creature.posY = (creature.tileY * 7680 + 5760); break;
              case 1:
                creature.posY = (creature.tileY * 7680 + 5760); break;
              case 2:
                creature.posX = (creature.tileX * 7680 + 3840); break;
              case 3:
                creature.posX = (creature.tileX * 7680 + 3840); }
              creature.view.translate(creature.posX - oldX, creature.posY - oldY);

              creature.setMode(3);
              i3 = 0;
            }
          }
        }
        if (i3 != 0) {
          open = new boolean[4];
          for (j = 0; j < 4; j++) open[j] = true;
          if (creature.moveX > 0) open[1] = false;
          if (creature.moveX < 0) open[0] = false;
          if (creature.moveY > 0) open[3] = false;
          if (creature.moveY < 0) open[2] = false;
          if ((creature.tileX < this.settings.width - 1) && (open[0])) { if (!this.settings.isHighlighted(creature.tileX + 1, creature.tileY))
            {
              open[0] = false;
            }
          }
          else
            open[0] = false;
          if ((creature.tileX > 0) && (open[1])) { if (!this.settings.isHighlighted(creature.tileX - 1, creature.tileY))
            {
              open[1] = false;
            }
          }
          else
            open[1] = false;
          if ((creature.tileY < this.settings.height - 1) && (open[2])) { if (!this.settings.isHighlighted(creature.tileX, creature.tileY + 1))
            {
              open[2] = false;
            }
          }
          else
            open[2] = false;
          if ((creature.tileY > 0) && (open[3])) { if (!this.settings.isHighlighted(creature.tileX, creature.tileY - 1))
            {
              open[3] = false;
            }
          }
          else
            open[3] = false;
          i4 = 4;
          i5 = 0;
          j = Random.nextInt(4);
          while ((i4 > 0) && (i5 == 0)) {
            if (open[j]) i5 = 1; else {
              j = (j + 1) % 4; i4--;
            }
          }
          if (i5 != 0) {
            int oldX = creature.posX;
            int oldY = creature.posY;
            switch (j) { case 0:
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
            creature.view.translate(creature.posX - oldX, creature.posY - oldY);
            return;
          }
          creature.moveX = (-creature.moveX);
          creature.moveY = (-creature.moveY);
          creature.hidden = true;
        }
        return;
      }
      break;
    }
  }

  public final Creature findUnitAt(int x, int y)
  {
    Creature nearest = null;
    int j = 64;
    for (int k = 0; k < this.world.coins.size(); k++) {
      Creature candidate = (Creature)this.world.coins.elementAt(k);
      int dx = candidate.posX * 10 / 7680 - x * 10 / 7680;

      int dy = candidate.posY * 10 / 7680 - y * 10 / 7680;

      int i = dx * dx + dy * dy;
      if (i < j) {
        nearest = candidate;
        j = i;
      }
    }
    return nearest;
  }

  public final void buildChoices(StageManager stage, Creature creature)
  {
    if (creature != null) {
      this.choices = new int[10];
      boolean[] arrayOfBoolean = new boolean[2];

      int i = creature.tableIndex;
      int j = Tables.stageTable[i][creature.level][2];

      for (int k = 0; k < 5; k++) {
        for (int m = 0; m < 2; m++) arrayOfBoolean[m] = false;
        for (int n = 0; n < 5; n++) {
          if (stage.isFlagSet(n)) {
            int i1 = StageManager.LEVEL_IDS[n] - 1;
            int i2;
            if ((i2 = Tables.rewardTable[i1][(j + 3)]) >= 70) arrayOfBoolean[0] = true;
            if (i2 < 35) arrayOfBoolean[1] = true;
          }
        }
        this.choiceCount = 0;
        this.totalWeight = 0;
        for (int m = 0; m < 2; m++) if (arrayOfBoolean[m]) {
            this.choices[this.choiceCount] = m;
            this.choiceCount += 1;
            this.totalWeight += 22;
            for (int n = 0; n < 5; n++) {
              if (stage.isFlagSet(n)) {
                int i1 = StageManager.LEVEL_IDS[n] - 1;
                int i2;
                if (((i2 = Tables.rewardTable[i1][(j + 3)]) >= 70) && (m == 0) || ((i2 < 35) && (m == 1)))
                {
                  this.choices[this.choiceCount] = (n + 16);
                  this.choiceCount += 1;
                  this.totalWeight += 16;
                }
              }
            }
          }
      }
    }
  }

  public final void moveLinked(Creature creature, int dx, int dy) {
    Creature linked;
    for (int i = 0; i < this.world.coins.size(); i++)
      if (creature == this.world.coins.elementAt(i)) {
        // apply to the neighbours of the same group on both sides in the list
        int j = i + 1;
        while (j < this.world.coins.size()) {
          if ((linked = (Creature)this.world.coins.elementAt(j)).groupId == creature.groupId)
          {
            linked.setVelocity(dx, dy);
            if ((dx == 0) && (dy == 0)) linked.skipMove = true;
            j++; continue;
          }
          j = this.world.coins.size();
        }
        j = i - 1;
        while (j >= 0) {
          if ((linked = (Creature)this.world.coins.elementAt(j)).groupId == creature.groupId)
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
