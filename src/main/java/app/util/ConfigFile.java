/*
 * Parses text config resources into two sorted maps, one of int entries and one of string entries,
 * and can save or restore both maps through a binary stream. load fetches a named resource through
 * the shared GraphicsContext instance and follows the include lines in its header first. It then
 * feeds the [val] section to one ConfigFile and the [vis] section to another. Numeric entries are
 * kept as ints, which getDouble and getScaled read as thousandths.
 */
package app.util;

import com.google.ads.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

/** Maps string keys to int or string values. */
public class ConfigFile
{
   public TreeMap intValues = new TreeMap();
   public TreeMap stringValues = new TreeMap();

	/**
	 * Each line is split at the position Utils.indexOfAny finds for a space or tab. Lines with no
	 * separator, with an empty value, or starting with anything but a letter or '~' are skipped. A
	 * repeated key overwrites the earlier value.
	 */
	private void readEntries(InputStream in)
	{
		String s;
		while ((s = Utils.readLine(in)) != null) {
			s = s.trim();
         if (s.length() == 0)
            continue;
         char c0 = s.charAt(0);
         if (c0 != '~' && !Character.isLetter(c0))
            continue;

         int i = Utils.indexOfAny(s, " \t");
			if (i != -1) {
				String key = s.substring(0, i);
				String val = s.substring(i + 1, s.length()).trim();
				if (val.length() == 0)
					continue;
            // A '~' prefix marks a string entry: "~title Hello" stores key "title" with value
            // "Hello".
            if (key.charAt(0) == '~') {
               key = key.substring(1).trim();
               if (key.length() != 0)
                  stringValues.put(key, val);
            }
				else if (key.indexOf("color") != -1) {
               // Keys containing "color" need a '#' hex value, parsed as a long and then cast so
               // that eight-digit values fit: "#FF000000" gives 4278190080, stored as -16777216.
               if (val.charAt(0) != '#')
                  throw new RuntimeException("key " + key + " val " + val);
               val = val.substring(1);
					intValues.put(key, (int)Long.parseLong(val, 16));
				}
				else
					intValues.put(key, Integer.parseInt(val));
			}
		}
	}

	/** Loads the [val] and [vis] sections of a config resource and its includes. */
	public static void load(String name, ConfigFile valTarget, ConfigFile visTarget)
	{
      loadRecursive(name, valTarget, visTarget, new TreeSet());
   }

	/**
	 * The loaded set is shared by the whole recursion and filled before reading, so a resource
	 * that is included twice or in a cycle is read only once.
	 */
	private static void loadRecursive(String name, ConfigFile valTarget, ConfigFile visTarget, TreeSet loaded)
	{
      if (loaded.contains(name))
         return;
      loaded.add(name);
		Utils.log("TRY ---------------[" + name + "]-------------------");

		byte[] bytes = GraphicsContext.instance.readResource(name);
		if (bytes == null)
			throw new RuntimeException("readCfg() bytes == null " + name);

		// Each section body runs from just after its marker to the other marker if that comes
		// later, otherwise to the end. With [val] at 20 and [vis] at 100, the val stream covers 25
		// to 99 and the vis stream 105 to the end.
		int valStart = Utils.indexOfText(bytes, "[val]");
		int visStart = Utils.indexOfText(bytes, "[vis]");
		int first;
		if (valStart == -1)
			first = visStart;
		else if (visStart == -1)
			first = valStart;
		else if (valStart < visStart)
			first = valStart;
		else
			first = visStart;

		// Include lines are sought only before the first marker, and only when it lies past offset
		// 9; "include base.cfg" loads "base.cfg" once the seven-letter word is cut off.
		if (first != -1 && first > 9) {
         String s0 = new String(bytes, 0, first);
			String[] arr = Utils.split(s0, "\r\n");
         for (int y = 0; y < arr.length; y++) {
            if (arr[y].startsWith("include")) {
               String subname = arr[y].substring(7).trim();
               // Includes load before this resource's own sections, so its entries override
               // theirs; a failing include is printed and skipped.
               try {
                  loadRecursive(subname, valTarget, visTarget, loaded);
               }
               catch (Exception e) {
                  e.printStackTrace();
               }
            }
			}
		}

		Utils.log("READ ---------------[" + name + "]-------------------");
		if (valTarget != null && valStart != -1) {
			valStart += "[val]".length();
			ByteArrayInputStream in = new ByteArrayInputStream(bytes, valStart,
         	(visStart > valStart? visStart : bytes.length) - valStart);
			valTarget.readEntries(in);
		}
		if (visTarget != null && visStart != -1) {
			visStart += "[vis]".length();
			ByteArrayInputStream in = new ByteArrayInputStream(bytes, visStart,
				(valStart > visStart? valStart : bytes.length) - visStart);
			visTarget.readEntries(in);
		}
	}

	/**
	 * A stored 1500 reads as 1.5; an absent key gives def.
	 */
	public final double getDouble(String key, double def)
	{
		Integer val = (Integer)intValues.get(key);
		return val == null? def : val.intValue() / 1000.0;
	}

	public final double getScaled(String key)
   {
	   return ((Integer)intValues.get(key)).intValue() / 1000.0;
   }

	/**
	 * A missing key is logged, then unboxing throws NullPointerException.
	 */
	public final int getInt(String key)
	{
		Integer val = (Integer)intValues.get(key);
		if (val == null) {
			Utils.log("NULL key=" + key);
		}
		return val.intValue();
	}

	/**
	 * Stores def when the key is absent, so later lookups and writeTo see it.
	 */
	public final int getIntOrPut(String key, int def)
	{
		Integer val = (Integer)intValues.get(key);
		if (val == null)
         intValues.put(key, def);
      else
         def = val.intValue();
		return def;
	}

	public final int getIntOr(String key, int def)
	{
		Integer val = (Integer)intValues.get(key);
		return val == null? def : val.intValue();
	}

	public final String getString(String key)
	{
		return (String)stringValues.get(key);
	}

	public final String getStringOr(String key, String def)
	{
		String val = (String)stringValues.get(key);
		return val == null? def : val;
	}

   /**
    * Replaces both maps with what writeTo wrote: int pairs, then string pairs, each list ended by
    * an empty key.
    */
   public final void readFrom(DataInputStream in)
   throws IOException
   {
      intValues.clear();
      for ( ; ; ) {
         String key;
         key = in.readUTF();
         if (key.length() == 0)
            break;
         int val = in.readInt();
         intValues.put(key, val);
      }
      stringValues.clear();
      for ( ; ; ) {
         String key;
         key = in.readUTF();
         if (key.length() == 0)
            break;
         String val = in.readUTF();
         stringValues.put(key, val);
      }
   }

   /**
    * Entries are written in sorted key order.
    */
   public final void writeTo(DataOutputStream out)
   throws IOException
   {
      for (Iterator it = intValues.keySet().iterator(); it.hasNext();) {
         String key = (String)it.next();
         int val = ((Integer)intValues.get(key)).intValue();
         out.writeUTF(key);
         out.writeInt(val);
      }
      out.writeUTF("");
      for (Iterator it = stringValues.keySet().iterator(); it.hasNext();) {
         String key = (String)it.next();
         String val = (String)stringValues.get(key);
         out.writeUTF(key);
         out.writeUTF(val);
      }
      out.writeUTF("");
   }
}
