import java.util.Vector;

/**
 * Emits particles above a creature and moves them each call. The spawn cooldown drains twice as
 * fast while the creature moves. Each particle rises, sets its frame from its remaining timer, and
 * is removed once the timer runs out.
 */
public final class Spawner {
	private int cooldown;
	public Vector drops;

	public Spawner() {
		cooldown = 0;
		drops = new Vector();
	}

	public final void spawnDrops(Creature source) {
		cooldown = cooldown - HG.frameDelta;
		if (source.moveX != 0 || source.moveY != 0) {
			cooldown = cooldown - HG.frameDelta;
		}
		if (cooldown <= 0) {
			int x = source.posX;
			int y = source.posY - 4608;
			Position drop = new Position(x, y);
			drops.addElement(drop);
			cooldown = Random.nextInt(250) + 500;
		}
		for (int idx = 0; idx < drops.size(); idx++) {
			Position drop = (Position) drops.elementAt(idx);
			drop.timer = drop.timer - HG.frameDelta;
			// Example: 600 left on the timer gives frame 4 - 2 = 2, and the frame climbs toward 4
			// as the timer falls.
			drop.frame = 4 - drop.timer / 300;
			if (drop.frame >= 4) {
				drop.frame = 4;
			}
			drop.y = drop.y - 600 * HG.frameDelta / 100;

			if (drop.timer <= 0) {
				drops.removeElement(drop);
				idx--;
			}
		}
	}
}
