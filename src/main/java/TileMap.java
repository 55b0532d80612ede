/*
 * Loads one level's tile grid from a map resource and exposes it as tiles[x][y].
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TileMap
{
    public byte[][] tiles;
    public byte width;
    public byte height;
    
    public TileMap(int level)
    {
        loadMap(level);
    }
    
    public final byte getTile(int x, int y)
    {
        return tiles[x][y];
    }

    /**
     * The level becomes two digits, so 7 reads /td_map_07.tdm and 12 reads /td_map_12.tdm. After a
     * width byte and a height byte, tiles follow row by row; an IOException is printed and leaves
     * the map partly loaded.
     */
    private void loadMap(int level)
    {
        String number = Integer.toString(level / 10) + Integer.toString(level % 10);
        try
        {
            InputStream stream = new DataInputStream(Random.openResource("/td_map_" + number + ".tdm"));
            DataInputStream in = new DataInputStream(stream);
            width = in.readByte();
            height = in.readByte();
            tiles = new byte[width][height];
            for(int j = 0; j < height; j++)
            {
                for(int k = 0; k < width; k++)
                    tiles[k][j] = in.readByte();

            }

            in.close();
            stream.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
