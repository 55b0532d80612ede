import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TileMap
{
    public byte[][] tiles;
    public byte width;
    public byte height;
    
    public TileMap(int i)
    {
        loadMap(i);
    }
    
    public final byte getTile(int i, int j)
    {
        return tiles[i][j];
    }

    private void loadMap(int i)
    {
        String s = Integer.toString(i / 10) + Integer.toString(i % 10);
        try
        {
            InputStream inputstream = new DataInputStream(Random.openResource("/td_map_" + s + ".tdm"));
            DataInputStream datainputstream = new DataInputStream(inputstream);
            width = datainputstream.readByte();
            height = datainputstream.readByte();
            tiles = new byte[width][height];
            for(int j = 0; j < height; j++)
            {
                for(int k = 0; k < width; k++)
                    tiles[k][j] = datainputstream.readByte();

            }

            datainputstream.close();
            inputstream.close();
        }
        catch(IOException _ex)
        {
            _ex.printStackTrace();
        }
    }
}
