import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Random {
   private static final java.util.Random generator = new java.util.Random();
   // sine of 0..128 steps (a quarter turn of 512 steps), 16.16 fixed point
   private static final int[] SINE = new int[]{
      0, 804, 1608, 2412, 3216, 4019, 4821, 5623, 6424, 7224, 8022, 8820, 9616, 10411, 11204, 11996,
      12785, 13573, 14359, 15143, 15924, 16703, 17479, 18253, 19024, 19792, 20557, 21320, 22078, 22834, 23586, 24335,
      25080, 25821, 26558, 27291, 28020, 28745, 29466, 30182, 30893, 31600, 32303, 33000, 33692, 34380, 35062, 35738,
      36410, 37076, 37736, 38391, 39040, 39683, 40320, 40951, 41576, 42194, 42806, 43412, 44011, 44604, 45190, 45769,
      46341, 46906, 47464, 48015, 48559, 49095, 49624, 50146, 50660, 51166, 51665, 52156, 52639, 53114, 53581, 54040,
      54491, 54934, 55368, 55794, 56212, 56621, 57022, 57414, 57798, 58172, 58538, 58896, 59244, 59583, 59914, 60235,
      60547, 60851, 61145, 61429, 61705, 61971, 62228, 62476, 62714, 62943, 63162, 63372, 63572, 63763, 63944, 64115,
      64277, 64429, 64571, 64704, 64827, 64940, 65043, 65137, 65220, 65294, 65358, 65413, 65457, 65492, 65516, 65531,
      65536   };
   // sine of 0..180 half degrees (a quarter turn of 720 steps), 16.16 fixed point
   private static final int[] SIN = new int[]{
      0, 572, 1144, 1716, 2287, 2859, 3430, 4001, 4572, 5142, 5712, 6281, 6850, 7419, 7987,
      8554, 9121, 9687, 10252, 10817, 11380, 11943, 12505, 13066, 13626, 14185, 14742, 15299, 15855, 16409,
      16962, 17514, 18064, 18613, 19161, 19707, 20252, 20795, 21336, 21876, 22415, 22951, 23486, 24019, 24550,
      25080, 25607, 26132, 26656, 27177, 27697, 28214, 28729, 29242, 29753, 30261, 30767, 31271, 31772, 32271,
      32768, 33262, 33754, 34242, 34729, 35212, 35693, 36172, 36647, 37120, 37590, 38057, 38521, 38982, 39441,
      39896, 40348, 40797, 41243, 41686, 42126, 42562, 42995, 43425, 43852, 44275, 44695, 45112, 45525, 45935,
      46341, 46744, 47143, 47538, 47930, 48318, 48703, 49084, 49461, 49834, 50203, 50569, 50931, 51289, 51643,
      51993, 52339, 52682, 53020, 53354, 53684, 54010, 54332, 54650, 54963, 55273, 55578, 55879, 56175, 56468,
      56756, 57040, 57319, 57594, 57865, 58131, 58393, 58650, 58903, 59152, 59396, 59635, 59870, 60100, 60326,
      60547, 60764, 60976, 61183, 61386, 61584, 61777, 61966, 62149, 62328, 62503, 62672, 62837, 62997, 63152,
      63303, 63449, 63589, 63725, 63856, 63983, 64104, 64220, 64332, 64439, 64540, 64637, 64729, 64816, 64898,
      64975, 65048, 65115, 65177, 65234, 65287, 65334, 65376, 65414, 65446, 65474, 65496, 65514, 65526, 65534,
      65536   };
   private static ByteArrayOutputStream output;
   private static int outputRecord;

   public static int nextInt(int n) {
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

      while((value /= 10) != 0) {
         ++count;
      }

      return count;
   }

   public static int sine(int a) {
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
      RecordStore store = RecordStore.openRecordStore(storeName(outputRecord), true);

      try {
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
         return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      } finally {
         store.closeRecordStore();
      }
   }

   public static boolean exists(int record) {
      boolean found = false;

      try {
         RecordStore store = RecordStore.openRecordStore(storeName(record), false);
         found = store.getNumRecords() > 0;
         store.closeRecordStore();
      } catch (Throwable e) {
      }

      return found;
   }
}
