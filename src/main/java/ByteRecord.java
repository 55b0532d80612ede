/**
 * Holds a kind byte, a level byte and a byte-array payload, all set by the constructor.
 */
public final class ByteRecord {
   public byte kind;
   public byte level;
   public byte[] payload;

   public ByteRecord(byte kind, byte level, byte[] payload) {
      this.kind = kind;
      this.level = level;
      this.payload = payload;
   }
}
