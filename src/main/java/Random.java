/*
 * Static helpers for random integers, resource and application-property lookup, digit counting,
 * clamping, fixed-point sine and cosine lookups, and saving to and loading from record stores.
 * Saving is a two-step sequence that shares the static buffer: openOutput selects the slot and
 * returns a stream, and the caller writes to it and then calls close, which stores the bytes as
 * record 1 of the store named "save" plus the slot number. openInput and exists read that same
 * record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Random {
   private static final java.util.Random generator = new java.util.Random();
   // sine of 0..128 steps (a quarter turn of 512 steps) and of 0..180 half degrees (a quarter turn of 720 steps),
   // 16.16 fixed point
   private static final int[] SINE = quarterSine(128);
   private static final int[] SIN = quarterSine(180);
   /**
    * Set by openOutput and cleared by close, so close without a preceding openOutput throws
    * NullPointerException.
    */
   private static ByteArrayOutputStream output;
   private static int outputRecord;

   private static int[] quarterSine(int steps) {
      int[] table = new int[steps + 1];

      for (int i = 0; i <= steps; i++) {
         // Adding 0.5 before floor rounds to the nearest integer; the last entry is sin(90°)·65536
         // = 65536.
         table[i] = (int)Math.floor(Math.sin(i * Math.PI / (2 * steps)) * 65536 + 0.5);
      }

      return table;
   }

   public static int nextInt(int n) {
      // Masking off the sign bit keeps the value non-negative, so the result lies in 0..n-1; n
      // must be positive, and n = 0 throws ArithmeticException.
      return (generator.nextInt() & Integer.MAX_VALUE) % n;
   }

   public static InputStream openResource(String name) {
      return Random.class.getResourceAsStream(name);
   }

   public static String getProperty(String key) {
      String value = null;
      if (key != null && HG.instance != null) {
         value = HG.instance.getAppProperty(key);
      }

      return value;
   }

   public static int digitCount(int value) {
      int count = 1;

      // Integer division truncates toward zero, so 0 gives 1 and -120 gives 3.
      while((value /= 10) != 0) {
         ++count;
      }

      return count;
   }

   public static int sine(int a) {
      // Wraps into 0..511, then mirrors the quarter table; for example, a = 300 gives -SINE[44].
      a &= 511;
      if (a < 128) {
         return SINE[a];
      } else if (a < 256) {
         return SINE[256 - a];
      } else {
         return a < 384 ? -SINE[a - 256] : -SINE[512 - a];
      }
   }

   public static int sin(int a) {
      // Java's % keeps the sign of the dividend, so -90 becomes -90, then 630, giving -SIN[90].
      a %= 720;
      if (a < 0) {
         a += 720;
      }

      if (a <= 180) {
         return SIN[a];
      } else if (a <= 360) {
         return SIN[360 - a];
      } else {
         return a <= 540 ? -SIN[a - 360] : -SIN[720 - a];
      }
   }

   public static int cos(int a) {
      // Cosine leads sine by a quarter turn of 180 steps.
      return sin(a + 180);
   }

   public static int clamp(int value, int max) {
      return Math.max(0, Math.min(value, max));
   }

   public static int toFrame(int style) {
      return style >> 1;
   }

   private static String storeName(int record) {
      return "save" + record;
   }

   public static DataOutputStream openOutput(int record) {
      outputRecord = record;
      output = new ByteArrayOutputStream();
      return new DataOutputStream(output);
   }

   public static void close() throws RecordStoreException {
      byte[] data = output.toByteArray();
      output = null;
      // Passing true creates the store if it is missing.
      RecordStore store = RecordStore.openRecordStore(storeName(outputRecord), true);

      try {
         // Each store keeps one record; the first record added to a new store gets ID 1.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }
      } finally {
         store.closeRecordStore();
      }

   }

   public static DataInputStream openInput(int record) throws RecordStoreException {
      RecordStore store = RecordStore.openRecordStore(storeName(record), false);

      try {
         // The record is copied into memory, so the stream stays readable after the store is
         // closed.
         return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      } finally {
         store.closeRecordStore();
      }
   }

   public static boolean exists(int record) {
      boolean found = false;

      // Any failure, including a missing store, reports false.
      try {
         RecordStore store = RecordStore.openRecordStore(storeName(record), false);
         found = store.getNumRecords() > 0;
         store.closeRecordStore();
      } catch (Throwable e) {
      }

      return found;
   }
}
