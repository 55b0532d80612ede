/**
 * Abstract base holding public position, tile, offset, type and list-index fields; it has no
 * behaviour of its own.
 */
public abstract class Entity {
   public int posX;
   public int posY;
   public int posZ;
   public int tileX;
   public int tileY;
   public int tileZ;
   public int offsetX;
   public int offsetY;
   public int type;
   public int listIndex;
}
