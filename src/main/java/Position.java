public final class Position {
    int startX;
    int startY;
    int limit;
    int size;

    public Position(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.limit = 1499;
    }
}
