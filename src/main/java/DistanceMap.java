/**
 * Fills a per-tile grid by walking from each type 1 cell in its direction through the cells of a
 * GameLevel, where type 2 cells branch along their route directions and a type 3 cell ends a walk
 * with 255. Values drop by one per step back from the end of a walk, each tile keeps the largest
 * value any walk gives it, and minDistance holds the smallest branch result.
 */
public final class DistanceMap {
   private TileMap map;
   private GameLevel objects;
   private short[][] distances;
   public short minDistance;

   public DistanceMap(TileMap map, GameLevel objects) {
      this.map = map;
      this.objects = objects;
      this.distances = new short[map.width][map.height];
      this.minDistance = 255;
      this.seedDistances();
   }

   private void seedDistances() {
      for(int i = 0; i < this.objects.items.size(); ++i) {
         MapCell cell;
         if ((cell = (MapCell)this.objects.items.elementAt(i)).type == 1) {
            int x = cell.tileX;
            int y = cell.tileY;
            // The start tile is overwritten with the result instead of keeping the larger value
            // like the tiles along the walk.
            short distance = this.propagateDistance(x, y, cell.dirX, cell.dirY, (short)0);
            this.distances[x][y] = distance;
         }
      }

   }

   /**
    * Tiles outside the map read as 0.
    */
   public final short getDistance(int x, int y) {
      short distance = 0;
      if (x >= 0 && x < this.map.width && y >= 0 && y < this.map.height) {
         distance = this.distances[x][y];
      }

      return distance;
   }

   // Walks from (x, y) in direction (dirX, dirY) and fills in distances on the way back
   private short propagateDistance(int x, int y, int dirX, int dirY, short distance) {
      byte blocked = 0;
      byte straight = 1;
      MapCell cell = null;
      int nextX = x + dirX;
      int nextY = y + dirY;

      // Only the first item found on the next tile counts, and setting i to the size ends the
      // scan.
      for(int i = 0; i < this.objects.items.size(); ++i) {
         if ((cell = (MapCell)this.objects.items.elementAt(i)).tileX == nextX && cell.tileY == nextY) {
            if (cell.type == 2) {
               straight = 0;
            }

            if (cell.type == 3) {
               blocked = 1;
            }

            i = this.objects.items.size();
         }
      }

      // The incoming distance is replaced by the deeper result. Example: the next tile is empty
      // and the one after it is type 3, so the inner call stores and returns 255, the next tile
      // gets 254, and 254 is returned.
      if (blocked == 0) {
         if (straight != 0) {
            distance = (short)(this.propagateDistance(nextX, nextY, dirX, dirY, distance) - 1);
            if (this.distances[nextX][nextY] < distance) {
               this.distances[nextX][nextY] = distance;
            }
         } else {
            // cell is the item found on the next tile here, because straight becomes 0 only after
            // a match.
            int shape = cell.route;

            for(int i = 0; i < MapCell.routes[shape].length; ++i) {
               distance = (short)(this.propagateDistance(nextX, nextY, MapCell.routes[shape][i][0], MapCell.routes[shape][i][1], distance) - 1);
               if (this.minDistance > distance) {
                  this.minDistance = distance;
               }

               if (this.distances[nextX][nextY] < distance) {
                  this.distances[nextX][nextY] = distance;
               }
            }
         }
      } else {
         distance = 255;
         if (this.distances[nextX][nextY] < 255) {
            this.distances[nextX][nextY] = 255;
         }
      }

      return distance;
   }
}
