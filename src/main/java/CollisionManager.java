import java.util.Vector;

/**
 * Keeps a list of axis-aligned hitboxes built from game objects and tests a rectangle against
 * them. addHitbox sizes and places a Rect from the object's class and type, registers it, and
 * returns it so the caller can later pass it to removeHitbox or the find methods. A search ignores
 * the rectangle itself and any box with the same owner, and only looks at boxes within a fixed
 * distance. When terrain checking is on, it falls back to the terrain map. The result is a list
 * index, -1 for no hit, or NO_HIT for terrain.
 */
public final class CollisionManager {
	Vector objects;
	private TerrainMap world;
	private boolean checkTerrain;
	/**
	 * A box whose left or top edge differs from the rectangle's by at least these amounts is never
	 * tested.
	 */
	private static int maxDeltaX = 0x5a00;
	private static int maxDeltaY = 0x3c00;
	/**
	 * Returned instead of an index when only the terrain blocks the rectangle.
	 */
	public static int NO_HIT = 999;

	public CollisionManager(TerrainMap map, boolean checkTerrain) {
		objects = new Vector();
		world = map;
		this.checkTerrain = checkTerrain;
	}

	/**
	 * Returns null and registers nothing for an unlisted creature type or an unknown class. If an
	 * object matches more than one instanceof check, the last matching branch wins. Creature boxes
	 * are centred on posX and sit above posY: for type 1 at posX 10000, left is 10000 - 2534 =
	 * 7466.
	 */
	public final Rect addHitbox(Object source) {
		Rect rect = null;

		if (source instanceof Creature) {
			Creature actor = (Creature) source;

			switch (actor.type) {
			case 1: // fall through
			case 2:
			case 3:
			case 4:
				rect = new Rect(actor.posX - (5068 >> 1), actor.posY - 5376, 5068,
						4608, actor.groupId, false);

				break;

			case 10:
			case 11: // fall through
			case 12:

				rect = new Rect(actor.posX - (7680 >> 1), actor.posY - 4608, 7680,
						4608, actor.groupId, false);

				break;

			case 20:
			case 21: // fall through
			case 22:

				rect = new Rect(actor.posX - (5068 >> 1), actor.posY - 3840, 5068,
						5068, actor.groupId, false);
				break;

			default:
				break; // Does not collide
			}
		}

		if (source instanceof IconSprite) {
			IconSprite block = (IconSprite) source;
			int effectType = block.type;

			if (effectType == 12) {
				rect = new Rect(block.posX - (15360 >> 1), block.posY - (10136 >> 1),
						15360, 3840, -1, false);
			} else if (effectType == 3) {
				rect = new Rect(block.posX - (5068 >> 1), block.posY
						- (11520 >> 1), 5068, 3840, -1, false);
			} else if (effectType == 10) {
				rect = new Rect(block.posX - (7680 >> 1), block.posY
						- 13440, 7680, 11520, -1, false);
			} else if (effectType == 16
					|| effectType == 17
					|| effectType == 19
					|| effectType == 18) {
				rect = new Rect(block.posX - (7680 >> 1), block.posY
						- (15360 >> 1), 7680, 7680, -1, false);
			} else {
				rect = new Rect(block.posX - (3840 >> 1), block.posY
						- (10136 >> 1), 3840, 2534, -1, false);
			}
		}

		if (source instanceof Pickup) {
			Pickup pickup = (Pickup) source;
			rect = new Rect(pickup.posX - (5068 >> 1), pickup.posY - (9216 >> 1),
					5068, 4224, -1, true);
		}

		if (source instanceof Projectile) {
			Projectile hut = (Projectile) source;
			switch (hut.type) {
			case 1:
				rect = new Rect(hut.posX - 6336, hut.posY - 9600,
						14592, 6144, -1, false);

				break;
			case 2:
				rect = new Rect(hut.posX - 9408, hut.posY - 11136,
						18048, 7680, -1, false);

				break;
			case 3:
				rect = new Rect(hut.posX - (10368 >> 1), hut.posY - 7680,
						10368, 4224, -1, false);
				break;

			default:
				break;
			}
		}

		if (source instanceof Creature2) {
			Creature2 actor = (Creature2) source;
			rect = new Rect(actor.posX - (7680 >> 1) + 1, actor.posY
					- (7680 >> 1) + 1, 7678, 7678, actor.groupId, false);
		}
		if (rect != null) {
			objects.addElement(rect);
		}
		return rect;
	}

	public final void removeHitbox(Object hitbox) {
		objects.removeElement(hitbox);
	}

	/**
	 * Tests the rectangle as if it were moved by (x, y), without changing it. findCollision runs
	 * the same search with no offset.
	 */
	public final int findCollisionOffset(Rect rect, int x, int y) {
		return searchCollision(rect, x, y);
	}

	public final int findCollision(Rect rect) {
		return searchCollision(rect, 0, 0);
	}

	/**
	 * Runs in two passes. The first checks whether a corner of a nearby box falls inside the
	 * rectangle. The second runs only if nothing was hit but some box was nearby, and checks
	 * whether a corner of the rectangle falls inside a box. The first hit ends the search and its
	 * index is returned.
	 */
	private int searchCollision(Rect rect, int offsetX, int offsetY) {
		boolean nearbyFound = false;
		int hitIndex = -1;

		for (int idx = 0; idx < objects.size(); idx++) {
			Rect obj = (Rect) objects.elementAt(idx);

			if (obj == rect) {
				continue;
			}
			// Boxes that share an owner never collide with each other.
			if (obj.owner == rect.owner) {
				continue;
			}

			// Skip hitboxes that are too far away
			if (Math.abs(obj.left - rect.left) < maxDeltaX
					&& Math.abs(obj.top - rect.top) < maxDeltaY) {
				// Moving the other box by the negated offset is the same as moving the rectangle
				// by the offset. Setting idx to the list size ends the loop at this hit.
				if (overlaps(obj, rect, -offsetX, -offsetY)) {
					hitIndex = idx;
					idx = objects.size();
				}
				nearbyFound = true;
			}
		}

		if ((-1 == hitIndex) && nearbyFound) {
			for (int idx = 0; idx < objects.size(); idx++) {
				Rect obj = (Rect) objects.elementAt(idx);
				if (obj == rect) {
					continue;
				}
				if (obj.owner == rect.owner) {
					continue;
				}

				// Skip hitboxes that are too far away
				if (Math.abs(obj.left - rect.left) < maxDeltaX
						&& Math.abs(obj.top - rect.top) < maxDeltaY) {
					if (overlaps(rect, obj, offsetX, offsetY)) {
						hitIndex = idx;
						idx = objects.size();
					}
				}
			}
		}

		// Terrain is consulted only when no box was hit, so a box hit takes priority over NO_HIT.
		if (-1 == hitIndex) {
			if (checkTerrain) {
				if (!world.isPathClear(rect)) {
					hitIndex = NO_HIT;
				}
			}
		}

		return hitIndex;
	}

	/**
	 * True when any of sample1's four corners, shifted by the offset, lies inside sample2, edges
	 * included. Example: sample1 with left 0, bottom 10 and offset (5, 0) first tests the point
	 * (5, 10).
	 */
	private static boolean overlaps(Rect sample1, Rect sample2, int offsetX,
			int offsetY) {
		boolean overlapFound = false;

		if (sample1.left + offsetX >= sample2.left
				&& sample1.left + offsetX <= sample2.right
				&& sample1.bottom + offsetY >= sample2.top
				&& sample1.bottom + offsetY <= sample2.bottom) {
			overlapFound = true;
		} else if (sample1.left + offsetX >= sample2.left
				&& sample1.left + offsetX <= sample2.right
				&& sample1.top + offsetY >= sample2.top
				&& sample1.top + offsetY <= sample2.bottom) {
			overlapFound = true;
		} else if (sample1.right + offsetX >= sample2.left
				&& sample1.right + offsetX <= sample2.right
				&& sample1.top + offsetY >= sample2.top
				&& sample1.top + offsetY <= sample2.bottom) {
			overlapFound = true;
		} else if (sample1.right + offsetX >= sample2.left
				&& sample1.right + offsetX <= sample2.right
				&& sample1.bottom + offsetY >= sample2.top
				&& sample1.bottom + offsetY <= sample2.bottom) {
			overlapFound = true;
		}

		return overlapFound;
	}
}
