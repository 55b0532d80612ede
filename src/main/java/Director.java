import java.util.Vector;

public final class Director {

	public byte[] typeA;
	public byte[] typeB;
	public byte[] counts;

	private int resetDelay;

	public int spawnTimer;

	private int spawnInterval;

	public int eventTimer;

	public int pendingSpawns;

	private Level world;

	private Vector events;

	public Director(Level owner) {
		resetDelay = 15000;
		world = owner;
		reset();
	}

	public final void reset() {
		typeA = new byte[4];
		counts = new byte[4];
		typeB = new byte[4];
		events = new Vector();
		spawnInterval = Tables.difficultyTable[GameEngine.selectedLevel - 1][3];
		pendingSpawns = Tables.difficultyTable[GameEngine.selectedLevel - 1][2];
		spawnTimer = resetDelay;
		eventTimer = spawnInterval;
	}

	public final void addEvent(int level, int type, int arg0, int arg1, int arg2, int arg3) {
		byte[] esplay = new byte[4];
		esplay[0] = (byte) arg0;
		esplay[1] = (byte) arg1;
		esplay[2] = (byte) arg2;
		esplay[3] = (byte) arg3;
		ByteRecord director = new ByteRecord((byte) type, (byte) level, esplay);
		events.addElement(director);
	}

	public final void applyEvents(int level) {
		for (int idx = 0; idx < events.size(); idx++) {
			ByteRecord ievent = (ByteRecord) events.elementAt(idx);
			if (ievent.level != level + 1) {
				continue;
			}
			switch (ievent.kind) {
			case 0:
				byte[] isplay = ievent.payload;
				for (int k = 0; k < isplay.length; k++) {
					typeA[k] += isplay[k];
				}
				break;
			case 1:
				byte[] lsplay = ievent.payload;
				typeA = lsplay;
				break;
			case 2:
				byte[] fsplay = ievent.payload;
				for (int t = 0; t < typeB.length; t++) {
					typeB[t] += fsplay[t];
				}
				break;
			case 3:
				byte[] tsplay = ievent.payload;
				typeB = tsplay;
				break;
			default:
				break;
			}
		}

	}

	public final void update() {
		spawnTimer -= HG.frameDelta;
		eventTimer -= HG.frameDelta;
		int retries;
		if (spawnTimer < 0) {
			retries = 4;
			int idx = Random.nextInt(4);
			boolean found = false;
			while (!found && retries > 0) {
				if (typeA[idx] > 0 && counts[idx] < typeB[idx]) {
					found = true;
				} else {
					idx = (idx + 1) % 4;
					retries--;
				}
			}
			if (found) {
				int secondary = 0;
				int primary = 0;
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
				retries = world.turrets.size();
				int cIdx = Random.nextInt(world.turrets.size());
				while (!done && retries > 0) {
					Projectile turret = (Projectile) world.turrets.elementAt(cIdx);
					if ((turret.type != primary && turret.type != secondary)
							|| turret.active) {
						cIdx = (cIdx + 1) % world.turrets.size();
						retries--;
					} else {
						done = true;
					}
				}
				if (done) {
					((Projectile) world.turrets.elementAt(cIdx)).fire(idx);
					typeA[idx]--;
					counts[idx]++;
				}
			}
			spawnTimer = resetDelay;
		}
		if (eventTimer < 0) {
			if (pendingSpawns > 0
					&& world.holes.size() < Tables.difficultyTable[GameEngine.selectedLevel - 1][8]) {
				int gx = 0;
				int gy = 0;
				int rarity;
				rarity = Random.nextInt(4) + 1;
				while (rarity == 4 && GameEngine.lives > GameEngine.maxLives - 5) {
					rarity = Random.nextInt(4) + 1;
				}
				boolean collides = true;
				while (!GameEngine.tileMap.isWalkable(gx, gy) || GameEngine.tileMap.overlayAt(gx, gy) != 0 || collides) {
					gx = Random.nextInt(world.map.width - 2) + 1;
					gy = Random.nextInt(world.map.height - 3) + 2;
					collides = world.collidesAt(gx, gy);
				}
				Pickup esult = new Pickup(gx * 7680 + 3840, gy * 7680 + 3840,
						rarity, GameEngine.pathFinder);
				world.addItem(esult);
				pendingSpawns--;
			}
			eventTimer = spawnInterval;
		}
		for (int idx = 0; idx < world.holes.size(); idx++) {
			Pickup hole = (Pickup) world.holes.elementAt(idx);
			if (hole.spawning) {
				hole.fadeTimer -= HG.frameDelta;
				if (hole.fadeTimer <= 0) {
					hole.fadeTimer = 0;
					hole.spawning = false;
				}
			}
			if (hole.collected) {
				hole.fadeTimer -= HG.frameDelta;
				if (hole.fadeTimer <= 0) {
					hole.fadeTimer = 0;
					hole.collected = false;
					hole.hidden = true;
				}
			}
			if (hole.hidden) {
				world.items.removeElement(hole);
				world.holes.removeElement(hole);
				idx--;
			}
		}
	}
}
