import java.util.Vector;

/**
 * Drives a level's reinforcements and supply drops. Events added with addEvent are filtered by
 * level in applyEvents, where they adjust the pending counts and limits for four unit kinds.
 * update counts down two timers. When the recruit timer expires, one pending unit is sent through
 * a free hut of matching type. When the crate timer expires, a pickup is dropped on a random open
 * tile. update then advances each crate's fade-in and fade-out and removes hidden crates.
 */
public final class Director {

	/**
	 * Per unit kind: units still to send, the most that may be sent, and the count already sent.
	 */
	public byte[] pending;
	public byte[] limits;
	public byte[] sent;

	private int recruitDelay;

	public int recruitTimer;

	private int crateInterval;

	public int crateTimer;

	public int cratesLeft;

	private Level world;

	private Vector events;

	public Director(Level owner) {
		recruitDelay = 15000;
		world = owner;
		reset();
	}

	/**
	 * Reads row selectedLevel - 1 of the difficulty table, so selectedLevel must be at least 1.
	 * Column 3 is the crate interval and column 2 the number of crates.
	 */
	public final void reset() {
		pending = new byte[4];
		sent = new byte[4];
		limits = new byte[4];
		events = new Vector();
		crateInterval = Tables.difficultyTable[GameEngine.selectedLevel - 1][3];
		cratesLeft = Tables.difficultyTable[GameEngine.selectedLevel - 1][2];
		recruitTimer = recruitDelay;
		crateTimer = crateInterval;
	}

	public final void addEvent(int level, int type, int row0, int row1, int row2, int row3) {
		byte[] payload = new byte[4];
		payload[0] = (byte) row0;
		payload[1] = (byte) row1;
		payload[2] = (byte) row2;
		payload[3] = (byte) row3;
		events.addElement(new ByteRecord((byte) type, (byte) level, payload));
	}

	/**
	 * Only events stored with level + 1 apply. Kinds 1 and 3 assign the event's own array rather
	 * than a copy, so later pending decrements also change that stored payload.
	 */
	public final void applyEvents(int level) {
		for (int idx = 0; idx < events.size(); idx++) {
			ByteRecord event = (ByteRecord) events.elementAt(idx);
			if (event.level != level + 1) {
				continue;
			}
			switch (event.kind) {
			case 0:
				byte[] payload = event.payload;
				for (int k = 0; k < payload.length; k++) {
					pending[k] += payload[k];
				}
				break;
			case 1:
				pending = event.payload;
				break;
			case 2:
				byte[] limitPayload = event.payload;
				for (int t = 0; t < limits.length; t++) {
					limits[t] += limitPayload[t];
				}
				break;
			case 3:
				limits = event.payload;
				break;
			default:
				break;
			}
		}

	}

	public final void update() {
		recruitTimer -= HG.frameDelta;
		crateTimer -= HG.frameDelta;
		int retries;
		if (recruitTimer < 0) {
			retries = 4;
			// Starts at a random kind and walks forward, wrapping, until it finds a kind with
			// units pending and under its limit. Each of the four kinds is tried at most once.
			int idx = Random.nextInt(4);
			boolean found = false;
			while (!found && retries > 0) {
				if (pending[idx] > 0 && sent[idx] < limits[idx]) {
					found = true;
				} else {
					idx = (idx + 1) % 4;
					retries--;
				}
			}
			if (found) {
				int secondary = 0;
				int primary = 0;
				// Kinds 0 and 1 both need a hut of type 1, while kinds 2 and 3 need types 2 and 3.
				// secondary is -1 in every case.
				if (idx == 0) {
				primary = 1;
				secondary = -1;
				}
				if (idx == 1) {
				primary = 1;
				secondary = -1;
				}
				if (idx == 2) {
				primary = 2;
				secondary = -1;
				}
				if (idx == 3) {
				primary = 3;
				secondary = -1;
				}
				boolean done = false;
				retries = world.huts.size();
				int cIdx = Random.nextInt(world.huts.size());
				while (!done && retries > 0) {
					Projectile hut = (Projectile) world.huts.elementAt(cIdx);
					if ((hut.type != primary && hut.type != secondary)
							|| hut.active) {
						cIdx = (cIdx + 1) % world.huts.size();
						retries--;
					} else {
						done = true;
					}
				}
				if (done) {
					((Projectile) world.huts.elementAt(cIdx)).fire(idx);
					pending[idx]--;
					sent[idx]++;
				}
			}
			// Reset whether or not a unit went out, so a failed attempt waits the full recruit
			// delay again.
			recruitTimer = recruitDelay;
		}
		if (crateTimer < 0) {
			if (cratesLeft > 0
					&& world.crates.size() < Tables.difficultyTable[GameEngine.selectedLevel - 1][8]) {
				int gx = 0;
				int gy = 0;
				int rarity;
				rarity = Random.nextInt(4) + 1;
				// Rarity 4 is rerolled while lives are within 4 of the maximum.
				while (rarity == 4 && GameEngine.lives > GameEngine.maxLives - 5) {
					rarity = Random.nextInt(4) + 1;
				}
				// collides starts true, so the loop always picks at least one tile. It repeats
				// until the tile is walkable, has no overlay, and collidesAt reports false.
				boolean collides = true;
				while (!GameEngine.tileMap.isWalkable(gx, gy) || GameEngine.tileMap.overlayAt(gx, gy) != 0 || collides) {
					gx = Random.nextInt(world.map.width - 2) + 1;
					gy = Random.nextInt(world.map.height - 3) + 2;
					collides = world.collidesAt(gx, gy);
				}
				// Multiplying by 7680 and adding 3840 puts the pickup at the tile's centre; for
				// example, gx 2 gives 19200.
				world.addItem(new Pickup(gx * 7680 + 3840, gy * 7680 + 3840,
						rarity, GameEngine.pathFinder));
				cratesLeft--;
			}
			crateTimer = crateInterval;
		}
		for (int idx = 0; idx < world.crates.size(); idx++) {
			Pickup pickup = (Pickup) world.crates.elementAt(idx);
			if (pickup.spawning) {
				pickup.fadeTimer -= HG.frameDelta;
				if (pickup.fadeTimer <= 0) {
					pickup.fadeTimer = 0;
					pickup.spawning = false;
				}
			}
			if (pickup.collected) {
				pickup.fadeTimer -= HG.frameDelta;
				if (pickup.fadeTimer <= 0) {
					pickup.fadeTimer = 0;
					pickup.collected = false;
					pickup.hidden = true;
				}
			}
			if (pickup.hidden) {
				world.items.removeElement(pickup);
				world.crates.removeElement(pickup);
				// Steps back so the element that shifted into this index is not skipped.
				idx--;
			}
		}
	}
}
