import java.util.Vector;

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
			drop.limit = drop.limit - HG.frameDelta;
			drop.size = 4 - drop.limit / 300;
			if (drop.size >= 4) {
				drop.size = 4;
			}
			drop.startY = drop.startY - 600 * HG.frameDelta / 100;

			if (drop.limit <= 0) {
				drops.removeElement(drop);
				idx--;
			}
		}
	}
}
