public final class MapCell extends Entity {
   // Exits {dx,dy} of the junction tiles 52..65 (index = tile - 52); a walker takes one of them at random.
   // An exit opposite to its heading is ignored (it goes straight on); no exit may lead back along a trail.
   //  0 up       1 down       2 left         3 right
   //  4 up,down  5 up,left    6 up,right     7 down,left   8 down,right   9 left,right
   // 10 all but up   11 all but down   12 all but left   13 all but right
   public static final int[][][] routes = new int[][][]{{{0, -1}}, {{0, 1}}, {{-1, 0}}, {{1, 0}}, {{0, -1}, {0, 1}}, {{0, -1}, {-1, 0}}, {{0, -1}, {1, 0}}, {{0, 1}, {-1, 0}}, {{0, 1}, {1, 0}}, {{-1, 0}, {1, 0}}, {{0, 1}, {-1, 0}, {1, 0}}, {{0, -1}, {-1, 0}, {1, 0}}, {{0, -1}, {0, 1}, {1, 0}}, {{0, -1}, {0, 1}, {-1, 0}}};
   public int route;
   public int dirX;
   public int dirY;
   private Creature2 occupant;

   public MapCell(int worldX, int worldY, int type, int route) {
      this.posX = worldX;
      this.posY = worldY;
      this.tileX = worldX / 7680;
      this.tileY = worldY / 7680;
      this.type = type;
      this.route = route;
   }

   public final boolean hasOccupant() {
      return this.occupant != null;
   }

   public final Creature2 occupant() {
      return this.occupant;
   }

   public final void setOccupant(Creature2 unit, boolean claim) {
      if (claim) {
         this.occupant = unit;
      } else {
         this.occupant = null;
      }
   }
}
