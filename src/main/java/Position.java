/**
 * Map point carrying a timer, initially 1499, and a frame counter.
 */
public final class Position {
    int x;
    int y;
    int timer;
    int frame;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
        this.timer = 1499;
    }
}
