/*
 * Keeps integer and string preferences in two sorted maps, loads them from a file on the first
 * get, and rewrites the whole file after every put or stored default. The saved text has one line
 * per key, with the key, three spaces and the value, and a leading '~' marks a string value; it is
 * UTF-8 encoded and passed through crypt before writing. Each put saves first and then notifies
 * every registered listener. Int arrays are kept in the string map as space-separated numbers.
 */
package app.util;

import com.google.ads.Utils;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public final class PrefsStore
{
   public static PrefsStore instance = new PrefsStore();

   // stores preferences across runs of the program
   private TreeMap intValues = new TreeMap();
   private TreeMap stringValues = new TreeMap();
   private String fileName = "prefs";
   private boolean loaded;
   public boolean loadFailed;
   private Vector listeners = new Vector();


   /**
    * Ints are written before strings, each group in key order; a key present in both maps is
    * written twice.
    */
   private void save()
   {
      if (fileName == null)
         return;

      StringBuffer sb = new StringBuffer();
      for (Iterator it = intValues.keySet().iterator(); it.hasNext(); ) {
         String key = (String)it.next();
         sb.append(key + "   " + ((Integer)intValues.get(key)).intValue() + "\n");
      }
      for (Iterator it = stringValues.keySet().iterator(); it.hasNext(); ) {
         String key = (String)it.next();
         sb.append(key + "   ~" + stringValues.get(key) + "\n");
      }

      byte[] data = null;
      try {
         data = sb.toString().getBytes("utf-8");
      }
      catch (Exception e) {
         e.printStackTrace();
         return;
      }

      // Scrambling happens in place after encoding, so load must undo crypt before decoding the
      // UTF-8.
      crypt(data, true);

      GraphicsContext.instance.writeFile(fileName, data);
   }


   // tries to load previously saved values
   private void load(boolean forceLoad) 
   {
      // Setting loaded before reading means a failed read is never retried, and later saves
      // overwrite the file with only the values held in memory.
      if (fileName == null || loaded)
         return;

      loaded = true;
      byte[] data = null;

      try {
         data = GraphicsContext.instance.readFile(fileName);
         // If readFile returns null, crypt throws on data.length, which also sets loadFailed and
         // skips parsing.
         crypt(data, false);
      }
      catch (Exception e) {
         loadFailed = true;
      }


      if (data != null) {
         String all = null;

         try {
            all = new String(data, 0, data.length, "utf-8");
         }
         catch (Exception e) {
            e.printStackTrace();
            return;
         }
         
         String[] lines = Utils.split(all, "\r\n");

         for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            line = line.trim();
            int spaceIndex = Utils.indexOfAny(line, " \t");
            // Requiring an index above zero skips blank lines and lines with no space or tab; e.g.
            // "volume   5" splits at index 6 and the trimmed value "5" becomes an int.
            if (spaceIndex > 0) {
               String key = line.substring(0, spaceIndex);
               String value = line.substring(spaceIndex + 1, line.length()).trim();
               // string values are stored with a leading '~'
               if (value.startsWith("~")) {
                  stringValues.put(key, value.substring(1));
               }
               else {
                  intValues.put(key, Integer.parseInt(value));
               }
            }
         }
      }
   }


   // swaps mirrored bytes and shifts them by a generator seeded from the length
   private static void crypt(byte[] data, boolean encrypt)
   {
      // The seed depends only on the length, which crypt does not change, so decrypting the same
      // bytes regenerates the same sequence.
      SeededRandom r = new SeededRandom();
      r.setSeed(data.length + 110022);

      // Each byte is paired with its mirror; for an odd length the middle byte is never touched,
      // e.g. length 5 pairs (0,4) and (1,3) and leaves index 2.
      for (int i = 0; i < data.length / 2; i++) {
         if (i == data.length - i - 1)
            break;
         byte a = data[i];
         byte b = data[data.length - i - 1];
         byte newA;
         byte newB;

         // Encrypting draws the offset for a first and then the one for b; decrypting draws in the
         // same order and subtracts, so each byte returns to its original place with byte
         // arithmetic wrapping modulo 256.
         if (encrypt) {
            newB = (byte) (a + r.nextInt(256));
            newA = (byte) (b + r.nextInt(256));
         }
         else {
            newA = (byte) (b - r.nextInt(256));
            newB = (byte) (a - r.nextInt(256));
         }

         data[i] = newA;
         data[data.length - i - 1] = newB;
      }
   }



   public final int getInt(String key, int defaultVal)
   {
      load(false);
      try {
         // A missing key makes get return null and intValue throw, so the catch stores the default
         // and rewrites the file.
         return ((Integer)intValues.get(key)).intValue();
      }
      catch (Exception e) {
         intValues.put(key, defaultVal);
         save();
         return defaultVal;
      }
   }


   public final boolean getBoolean(String key, boolean defaultVal)
   {
      load(false);
      try {
         // Any nonzero stored int reads as true; the default is stored as 1 or 0.
         return ((Integer)intValues.get(key)).intValue() != 0;
      }
      catch (Exception e) {
         intValues.put(key, defaultVal ? 1 : 0);
         save();
         return defaultVal;
      }
   }

   public final String getString(String key, String defaultVal)
   {
      load(false);
      try {
         // An absent key gives the default.
         String s = (String)stringValues.get(key);
         return s != null ? s : defaultVal;
      }
      catch (Exception e) {
         stringValues.put(key, null);
         save();
         return null;
      }
   }

   public final int[] getIntArray(String key)
   {
      load(false);
      // Logs the key and its raw stored string on every call.
      Utils.log(key + " " + stringValues.get(key));
         
      int[] r = null;
      try {
         // An exception while parsing leaves r null, which also yields an empty array.
         r = Utils.parseInts((String)stringValues.get(key));
      }
      catch (Exception e) {}

      // a missing value gives an empty array
      return r == null ? new int[0] : r;
   }



   public final void putInt(final String key, final int val)
   {
      intValues.put(key, val);
      // Saving before notifying means a listener that reads back through a getter sees the new
      // value.
      save();

      for (int i = 0; i < listeners.size(); i++) {
         try {
            final PrefsListener l = (PrefsListener)listeners.get(i);
            // A listener that throws only has its trace printed; the remaining listeners are still
            // called.
            l.onChanged(key);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }


   public final void putString(final String key, final String val)
   {
      // A null value is written as "~null" by string concatenation and reloads as the text "null".
      stringValues.put(key, val);
      save();

      for (int i = 0; i < listeners.size(); i++) {
         try {
            ((PrefsListener)listeners.get(i)).onChanged(key);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }


   public final void putIntArray(final String key, final int[] val)
   {
      StringBuffer sb = new StringBuffer();

      // For example {3, 10, 7} becomes "3 10 7", and an empty array stores an empty string.
      for (int i = 0; i < val.length; i++) {
         if (sb.length() > 0)
            sb.append(' ');
         sb.append(Integer.toString(val[i]));
      }
      
      stringValues.put(key, sb.toString());
      save();

      for (int i = 0; i < listeners.size(); i++) {
         try {
            final PrefsListener l = (PrefsListener)listeners.get(i);
            l.onChanged(key);
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }



   public final void addListener(PrefsListener listener)
   {
      // The same listener can be added twice and is then notified twice.
      listeners.add(listener);
   }
}
