/*
 * Static helpers used across the game: ARGB and HSB colour arithmetic, searching and tokenizing of
 * strings and bytes, a byte-wise line reader, and the quick-save format. saveGame writes a
 * versioned record under "qsave_" plus the mode name: version, base screen size, mode name,
 * difficulty, day, then the mode's own state. loadGame and readGame rebuild a GameMode from that
 * record through ModeRegistry. savedDifficulty reads only the header and deletes saves that no
 * longer match. The Android helpers convert screen pixels to density units and test whether an
 * intent resolves.
 */
package com.google.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.TouchInput;
import app.util.GraphicsContext;

/**
 * A utility class containing utility methods.
 */
public class Utils {

  /** Darkens an ARGB color by 30%. */
  public static int darken(int color) {
    // Each color channel is scaled by 7/10 with integer division, so it truncates: 200 becomes 140
    // and 1 becomes 0. Alpha is kept unchanged.
    int red = (0x7 * (color >> 16 & 0xFF) / 10 << 16);
    int alpha = 0xFF000000 & color;
    int green = (0x7 * (color >> 8 & 0xFF) / 10 << 8);
    // Blue needs no shift, and the mask keeps it in the low byte; red and green are shifted back
    // into place after the division.
    int blue = (0x7 * (color & 0xFF) / 10 & 0xFF);
    return alpha | (red | green | blue);
  }

  /** Increases the brightness of an ARGB color by a factor of 10/7. */
  public static int brighten(int color) {
    // Each channel is scaled by 10/7 and then clamped: 200 gives 285, which is clamped to 255. A
    // channel of 0 stays 0, so black never brightens.
    int red = (color >> 16 & 0xFF) * 10 / 7;
    if (red > 255)
      red = 255;
    int alpha = 0xFF000000 & color;
    int green = (color >> 8 & 0xFF) * 10 / 7;
    if (green > 255)
      green = 255;
    int blue = (color & 0xFF) * 10 / 7;
    if (blue > 255)
      blue = 255;
    // Each channel is clamped before shifting, so it stays inside its own byte.
    return alpha | (red << 16 | green << 8 | blue);
  }

  /** 
   * Creates a 24-bit RGB color from float hue, saturation, and brightness:
   * @param hue  Hue is specified as an angle between 0.0f and 1.0f. Angle 0.0f
   * is red, 1/3 is green, 2/3 is blue, and 1.0f is red again.
   * @param saturation Saturation goes between 0.0f (gray) and 1.0f (a bright,
   * saturated color, like pure red).
   * @param value Value goes between 0.0f (black) and 1.0f (fully bright). 
   * */
  public static int hsbToRgb(float hue, float saturation, float value) {
    // For inputs in range, each channel ends up between 0 and 255, and they are packed with no
    // alpha, so the top byte of the result is 0.
    int red;
    int green;
    int blue;

    // A gray value of 0.5 gives 127.5, which rounds to 128 once 0.5 is added and the result is
    // truncated.
    if (saturation == 0) { // return a shade of gray
      red = green = blue = (int) (value * 255 + 0.5f);
    } else {
      // Only the fractional part of hue is used, so 1.25 acts like 0.25. huePrime picks one of six
      // sectors, and f is the position inside that sector. For example, hue 0.25 gives huePrime
      // 1.5, sector 1 and f 0.5.
      float huePrime = (hue - (float) Math.floor(hue)) * 6;
      float f = huePrime - (float) Math.floor(huePrime);
      float p = value * (1 - saturation);
      float q = value * (1 - saturation * f);
      float t = value * (1 - (saturation * (1 - f)));
      // With hue 0.25, saturation 1 and value 1, f is 0.5 and q is 0.5, so sector 1 gives red 128,
      // green 255 and blue 0.
      switch ((int) huePrime) {
        case 0:
          // value and saturation must stay within [0, 1]. A channel over 255 would overlap its
          // neighbour when the channels are packed.
          red = (int) (255 * value + 0.5f);
          green = (int) (255 * t + 0.5f);
          blue = (int) (255 * p + 0.5f);
          break;
        case 1:
          red = (int) (255 * q + 0.5f);
          green = (int) (255 * value + 0.5f);
          blue = (int) (255 * p + 0.5f);
          break;
        case 2:
          red = (int) (255 * p + 0.5f);
          green = (int) (255 * value + 0.5f);
          blue = (int) (255 * t + 0.5f);
          break;
        case 3:
          red = (int) (255 * p + 0.5f);
          green = (int) (255 * q + 0.5f);
          blue = (int) (255 * value + 0.5f);
          break;
        case 4:
          red = (int) (255 * t + 0.5f);
          green = (int) (255 * p + 0.5f);
          blue = (int) (255 * value + 0.5f);
          break;
        case 5:
          red = (int) (255 * value + 0.5f);
          green = (int) (255 * p + 0.5f);
          blue = (int) (255 * q + 0.5f);
          break;
        default:
          red = green = blue = 0;
          break;
      }
    }

    // Pack red, green, blue into single int
    return (red << 16 | green << 8 | blue);
  }

  /** Converts a 24-bit RGB value to a three-element float array containing
   * hue, saturation, and brightness as floating point numbers between 0.0f
   * and 1.0f. */
  public static float[] rgbToHsb(int rgb) {
    // Any alpha bits in rgb are ignored.
    int r = (rgb >> 16) & 0xff;
    int g = (rgb >> 8) & 0xff;
    int b = rgb & 0xff;

    float result[] = new float[3];
    
    // Brightness is max / 255, so 0x808080 gives about 0.502 with saturation 0.
    int max = (r > g ? r : g);
    if (b > max)
      max = b;
    int min = (r < g ? r : g);
    if (b < min)
      min = b;

    float brightness = (float) max / 255f;
    float saturation;
    // When max is 0 the color is black, and saturation 0 avoids dividing by zero.
    if (max != 0)
      saturation = ((float) (max - min)) / max;
    else
      saturation = 0;
    float hue;
    // When the color is gray (max == min), hue stays 0, which also keeps max - min out of the
    // divisions below.
    if (saturation != 0.0f) {
      float mc = (max - r) / (float) (max - min);
      float yc = (max - g) / (float) (max - min);
      float kc = (max - b) / (float) (max - min);
      // For pure green 0x00FF00, mc and kc are both 1, so hue = 2 + 1 - 1 = 2, and 2/6 gives about
      // 0.333.
      if (r == max)
        hue = kc - yc;
      else if (g == max)
        hue = 2 + mc - kc;
      else
        hue = 4 + yc - mc;
      hue /= 6f;
      // Colors between red and magenta give a negative hue, and adding 1 wraps it into [0, 1). For
      // r=255, g=0, b=128, hue is about -0.084, which becomes 0.916.
      if (hue < 0)
        ++hue;
    } else
      hue = 0.0f;/* s = 0, h is undefined */

    result[0] = hue;
    result[1] = saturation;
    result[2] = brightness;
    return result;
  }
  
  /** Multiplies two colors, using byte-alignment. Color values are assumed to
   * be in ARGB format. */
  public static int multiplyColors(int rgb1, int rgb2) {
    // Each channel product is divided by 255 and truncated, so 255 acts as the identity and 128 *
    // 128 gives 64. The >>> shift keeps a high alpha from being sign-extended.
    int a = ((rgb1 >>> 24) * (rgb2 >>> 24)) / 255;
    // With rgb1 0x80FF0000 and rgb2 0xFF808080, alpha is 128, red is 128, and green and blue are
    // 0.
    int r = (((rgb1 >>> 16) & 255) * ((rgb2 >>> 16) & 255)) / 255;
    int g = (((rgb1 >>> 8) & 255) * ((rgb2 >>> 8) & 255)) / 255;
    int b = ((rgb1 & 255) * (rgb2 & 255)) / 255;
    // No channel exceeds 255, so adding the shifted channels never carries into the next one.
    return (a << 24) + (r << 16) + (g << 8) + b;
  }

  /** Scales the color channels of an ARGB color value by amt, keeping alpha
   * and clamping each channel to 255. */
  public static int scaleColor(int color, double amt) {
    // Any amt below 0.001, including a negative one, gives black with the original alpha.
    if (amt < 0.001)
      return color & 0xff000000;
    // The int cast truncates each channel before it is clamped, so amt 1.5 turns 200 into 300,
    // which is clamped to 255.
    int r = (int) (amt * ((color >>> 16) & 0xff));
    int g = (int) (amt * ((color >>> 8) & 0xff));
    int b = (int) (amt * (color & 0xff));
    return (color & 0xff000000)
        | ((r > 255 ? 255 : r) << 16) | ((g > 255 ? 255 : g) << 8)
        | (b > 255 ? 255 : b);
  }

  /** Returns value in [0, max], pulsing at a rate of rateMs
   * in a triangle wave. */
  public static int pulse(int max, int rateMs) {
    // The phase advances by rateMs/100 per millisecond. With max 100 and rateMs 10, one full cycle
    // of 200 takes 2000 ms. A max of 0 makes the modulo throw ArithmeticException.
    long phase = (long) (rateMs * 0.01 * (System.currentTimeMillis() & 0xffffffL)) % (max * 2);
    // The second half of the cycle counts back down: with max 100, phase 150 gives 50.
    return (int) ((phase < max) ? phase : (max - (phase - max)));
  }

  /** Divides a pixel dimension by the density if the app supports screen
   * densities, otherwise returns it unchanged. */
  private static int toDensityUnits(Context context, float density, int windowSize) {
    ApplicationInfo appInfo = context.getApplicationInfo();
    // When the app declares density support, pixels are converted to density-independent units and
    // truncated: 720 px at density 2.0 gives 360.
    boolean downScaling = ((appInfo.flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) != 0);
    return downScaling ? (int) (windowSize / density) : windowSize;
  }

  /**
   * Width in density units when the app declares density support, and raw pixels otherwise.
   */
  public static int screenWidth(Context context, DisplayMetrics metrics) {
    return toDensityUnits(context, metrics.density, metrics.widthPixels);
  }

  /**
   * Height, converted under the same rule as screenWidth.
   */
  public static int screenHeight(Context context, DisplayMetrics metrics) {
    return toDensityUnits(context, metrics.density, metrics.heightPixels);
  }

  /** Returns the index of a byte array beginning with a given string, or -1 if
   * not found. */
  public static int indexOfText(byte[] arr, String str) {
    // An empty str matches at index 0, and a str longer than arr returns -1 without entering the
    // loop.
    int strLen = str.length();
    // A signed byte is compared with a char, so only characters 0 to 127 can ever match.
    for (int i = 0; i <= arr.length - strLen; i++) {
      int j;
      for (j = 0; j < strLen; j++) {
        if (arr[i + j] != str.charAt(j))
          break;
      }
      if (j == strLen)
        return i;
    }
    return -1;
  }

  /** Returns the index of the first of the set of characters in 'ofAnyOneChar'
   * found in 's' beginning at 0, or -1 if none is found. */
  public static int indexOfAny(String s, String ofAnyOneChar) {
    // s is scanned left to right, so the result is the earliest position in s, whichever character
    // of ofAnyOneChar matched there.
    for (int i = 0; i < s.length(); i++) {
      if (ofAnyOneChar.indexOf(s.charAt(i)) != -1)
        return i;
    }
    return -1;
  }

  /** Returns the index of the first element that is or equals 'o', or -1 if
   * none is found or the array is null or empty. */
  public static int indexOf(Object[] array, Object o) {
    if (array == null || array.length == 0)
      return -1;
    for (int i = 0; i < array.length; i++) {
      // The identity check comes first so that a null o matches a null element.
      if (array[i] == o || (array[i] != null && array[i].equals(o)))
        return i;
    }
    return -1;
  }

  /** Randomly shuffles an array. */
  public static void shuffle(int[] array) {
    // The values are boxed into a List for Collections.shuffle, then written back, so the array is
    // shuffled in place.
    Vector v = new Vector();
    for (int i = 0; i < array.length; i++)
      v.add(new Integer(array[i]));
    // Collections.shuffle uses its own default random source, so the order differs from call to
    // call.
    Collections.shuffle(v);
    for (int i = 0; i < array.length; i++)
      array[i] = ((Integer) v.get(i)).intValue();
  }

  /**
   * Gets the value for 'key' from resource 'file', whose lines have the form
   * "key value".
   */
  public static String readResourceValue(String file, String key) {
    String ret = null;
    byte[] bytes = GraphicsContext.instance.readResource(file);
    if (bytes != null && bytes.length != 0) {
      // The text is split on both \n and \r, so CRLF line endings leave no empty lines. Lines that
      // do not start with a letter are skipped.
      String lines[] = split(new String(bytes, 0, bytes.length), "\n\r");
      for (int i = 0; i < lines.length; i++) {
        // The line is trimmed before the letter test, so an indented key line still counts.
        String line = lines[i].trim();
        if (line.length() == 0 || !Character.isLetter(line.charAt(0)))
          continue;
        int p = indexOfAny(line, " \t");
        // The first line whose key matches wins. A line with no space or tab gives p == -1 and is
        // skipped. The method returns null when the resource is missing, is empty or lacks the
        // key.
        if (p > 0 && line.substring(0, p).equals(key)) {
          // The value is everything after the first space or tab, trimmed, so "speed  12 " gives
          // "12".
          return line.substring(p + 1).trim();
        }
      }
    }
    return ret;
  }

  /** Tokenizes on spaces and tab characters. */
  public static String[] splitWords(String s) {
    // A null s makes StringTokenizer throw, and the catch turns that into an empty array.
    String[] ret = null;
    try {
      Vector v = new Vector();
      // With the false flag, delimiters are never returned as tokens, so runs of spaces and tabs
      // yield no empty words.
      StringTokenizer st = new StringTokenizer(s, " \t", false);
      while (st.hasMoreTokens())
        v.add(st.nextToken().trim());
      ret = new String[v.size()];
      for (int i = 0; i < v.size(); i++)
        ret[i] = (String) v.get(i);
    } catch (Exception e) {
      ret = new String[0];
    }
    return ret;
  }
  
  /**
   * Tokenize a string, trimming each token.
   * May return empty array if string was null.
   */
  public static String[] split(String s, String token) {
    // A null s gives an empty array instead of an exception.
    String[] ret = null;
    try {
      Vector v = new Vector();
      // Each character of token is a separate delimiter, so "\n\r" splits on either character.
      StringTokenizer st = new StringTokenizer(s, token, false);
      while (st.hasMoreTokens())
        v.add(st.nextToken().trim());
      ret = new String[v.size()];
      for (int i = 0; i < v.size(); i++)
        ret[i] = (String) v.get(i);
    } catch (Exception e) {
      ret = new String[0];
    }
    return ret;
  }

  /**
   * Tokenize a string, trimming each token.
   * May return empty vector if string was null.
   */
  public static Vector splitToVector(String s, String token) {
    // A null s gives an empty Vector.
    Vector v = null;
    try {
      v = new Vector();
      // Splits the same way as split, but the tokens stay in the Vector.
      StringTokenizer st = new StringTokenizer(s, token, false);
      while (st.hasMoreTokens())
        v.add(st.nextToken().trim());
    } catch (Exception e) {
      v = new Vector();
    }
    return v;
  }

  
  /**
   * Returns the trimmed contents of each top-level pair of curly braces in
   * the string; an unclosed group is dropped. The char argument is unused.
   */
  public static String[] braceGroups(String s, char sepChar) {
    // Braces nested inside a group are kept in its text: "{a{b}c} x {d}" gives ["a{b}c", "d"].
    // Text outside the groups is ignored.
    StringBuffer sb = new StringBuffer();
    Vector resultVector = new Vector();
    int l = s.length();
    for (int i = 0; i < l;) {
      // scan to first '{'
      while (i < l && s.charAt(i) != '{')
        i++;
      if (i >= l)
        break;
      // This steps past the opening brace so it is not copied.
      i++;
      // depth counts braces opened inside the current group that are not yet closed.
      int depth = 0;
      for (; i < l; i++) {
        char ch = s.charAt(i);
        if (ch == '{') {
          depth++;
          sb.append(ch);
        } else if (ch == '}') {
          // A closing brace at depth 0 ends the current group.
          if (depth <= 0)
            break;
          depth--;
          sb.append(ch);
        } else
          sb.append(ch);
      }
      // An unclosed final group ends the scan and is not added.
      if (i >= l)
        break;
      // Each group is trimmed, so "{ a }" gives "a".
      resultVector.add(sb.toString().trim());
      sb.setLength(0);
      // Steps past the closing brace, so the outer scan resumes after the group.
      i++;
    }
    String[] result = new String[resultVector.size()];
    resultVector.copyInto(result);
    return result;
  }

  /**
   * Tokenize a string to an int array.
   * Returns null if string was null or held a non-number.
   */
  public static int[] parseInts(String s) {
    // One bad token makes the whole result null: "1 x 3" gives null. An empty string gives an
    // empty array, not null.
    int[] ret = null;
    try {
      Vector v = new Vector();
      // Tokens split on spaces and tabs only; parseInt accepts a leading minus, as in "-3", but a
      // token like "3," fails and makes the result null.
      StringTokenizer st = new StringTokenizer(s, " \t", false);
      while (st.hasMoreTokens())
        v.add(new Integer(Integer.parseInt(st.nextToken())));
      ret = new int[v.size()];
      for (int i = 0; i < v.size(); i++)
        ret[i] = ((Integer) v.get(i)).intValue();
    } catch (Exception e) {
    }
    return ret;
  }

  /** Reads one line from the input stream, skipping carriage returns.
   * Returns null at the end of the stream if nothing was read. */
  public static String readLine(InputStream is) {
    StringBuffer sb = new StringBuffer();
    // Tells a read error after at least one byte apart from one that came before any byte.
    boolean gotSomething = false;
    String result = null;

    try {
      for (;;) {
        // Each byte is cast straight to a char, so multi-byte characters are not decoded.
        int c = is.read();
        if (c == -1) // end of file
          break;
        gotSomething = true;
        // A '\r' is dropped wherever it appears, even in the middle of a line.
        if (c == '\r')
          continue;
        if (c == '\n') // ended line
          return sb.toString();
        sb.append((char) c);
      }
      // A last line with no newline is still returned. A stream holding only "\r" returns null.
      if (sb.length() != 0)
        result = sb.toString();
    } catch (Exception e) {
      // On a read error, the partial line is returned if at least one byte was read.
      if (gotSomething)
        result = sb.toString();
    }
    return result;
  }
  

  /** Saves the game state of the given mode under its "qsave_" key. */
  public static void saveGame(GameMode mode) {
    // saveGame, deleteSave, loadGame and savedDifficulty all build the key the same way, from the
    // mode name.
    String name = "qsave_" + mode.getModeName();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      DataOutputStream dos = new DataOutputStream(bos);
      // The field order here must match both readGame(InputStream, TouchInput) and
      // savedDifficulty(String): version, width, height, name, difficulty, day, then the mode's own
      // state.
      dos.writeInt(1); // version
      dos.writeShort(GraphicsContext.baseWidth); // to guard against size
      dos.writeShort(GraphicsContext.baseHeight); // changes
      dos.writeUTF(mode.getModeName());
      dos.writeShort(mode.world.level);
      dos.writeShort(mode.world.currentDay());
      // The mode's own data comes last, and loadState in readGame must read it back in the same
      // order.
      mode.saveState(dos);
      dos.flush();
    } catch (Exception e) {
      e.printStackTrace();
    }
    GraphicsContext.instance.writeFile(name, bos.toByteArray());
  }

  /** Deletes any saved game for this mode. */
  public static void deleteSave(GameMode mode) {
    String key = "qsave_" + mode.getModeName();
    // Storing null clears the key.
    GraphicsContext.instance.writeFile(key, (byte[]) null);
  }

  /**
   * Returns null when nothing is saved under the name or the save cannot be parsed.
   */
  public static GameMode loadGame(TouchInput ti, String name) {
    // This prefix must match the one used when saving.
    String key = "qsave_" + name;
    return loadGameFromKey(ti, key);
  }
  
  public static GameMode loadGameFromKey(TouchInput ti, String key) {
    // When readFile returns null, nothing is parsed and the method returns null.
    byte[] contents = GraphicsContext.instance.readFile(key);
    GameMode ret = null;
    if (contents != null) {
      try {
        // Any failure while parsing, including a wrong version or size, yields null.
        ret = readGame(new ByteArrayInputStream(contents), ti);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }
  
  public static GameMode readGame(InputStream is, TouchInput ti)
      throws IOException {
    DataInputStream dis = new DataInputStream(is);
    // Any version other than 1 throws, and loadGameFromKey turns that exception into a null
    // result.
    int version = dis.readInt();
    if (version != 1) { // force fresh restart
      throw new RuntimeException("wrong version");
    }
    int width = dis.readShort();
    int height = dis.readShort();
    if (width != GraphicsContext.baseWidth
        || height != GraphicsContext.baseHeight) { // screen size had
      // changed, so start
      // again
      throw new RuntimeException("wrong screen size");
    }

    String gameName = dis.readUTF();
    short difficulty = dis.readShort();
    short day = dis.readShort();

    // The mode is created from the stored name and difficulty, world.level is set again, and only
    // then does loadState read the rest of the bytes.
    GameMode ret = ModeRegistry.create(gameName, ti, difficulty);
    ret.world.level = difficulty;
    ret.loadState(dis);
    ret.world.boardView.addDirty(2);
    // The day needs no setting: loadState restores elapsedTicks, from which currentDay follows.
    return ret;
  }
  
  public static void log(String s) {
  }

  public static boolean canResolve(Intent intent, Context context) {
    PackageManager pm = context.getPackageManager();
    // MATCH_DEFAULT_ONLY limits the result to activities that startActivity could resolve without
    // a chooser.
    List activities = pm.queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY);
    if (activities.size() > 0) {
      return true;
    }
    return false;
  }

  public static boolean isPlusOneInstalled(Context context) {
    Intent intent = new Intent();
    // The intent names one component directly, so only that exact component can resolve it.
    intent
        .setComponent(new ComponentName("com.google.android.apps.plus",
            "com.google.android.apps.circles.platform.PlusOneActivity"));
    // This is true only if the explicitly named component is installed.
    return canResolve(intent, context);
  }

  /** Retrieves the saved difficulty value of the game 'name' without
   * deserializing the whole thing. Returns -1 if no save was found. */
  public static int savedDifficulty(String name) {
    String key = "qsave_" + name;
    // Stays -1 for a missing, empty, outdated or mismatched save, and on any read error.
    short result = -1;
    byte[] contents = GraphicsContext.instance.readFile(key);
    if (contents != null) {
      // An empty save is deleted and the method returns -1.
      if (contents.length == 0) {
        // drop an empty save
        GraphicsContext.instance.writeFile(key, (byte[]) null);
      } else {
        try {
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
              contents));
          
          // The header is read in the same order saveGame wrote it.
          int version = dis.readInt();
          int width = dis.readShort();
          int height = dis.readShort();
          // A save with a wrong version or screen size is deleted here, while the loader only
          // refuses it.
          if (version != 1 || width != GraphicsContext.baseWidth
              || height != GraphicsContext.baseHeight) {
            // screen size had changed, so start again
            GraphicsContext.instance.writeFile(key, (byte[]) null);
            return result;
          }
          // The name has to be read to get past it and reach the difficulty short.
          String gameName = dis.readUTF();
          // This short is the difficulty, by the save order. It is returned only if the stored
          // name matches.
          short temp = dis.readShort();
          if (name.equals(gameName))
            result = temp;
        } catch (Exception swallow) {
        }
      }
    }
    return result;
  }
}
