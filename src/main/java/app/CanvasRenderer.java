/*
 * Implements the GraphicsContext drawing and platform services on an Android Canvas. Shape, text
 * and image calls draw through shared Paint objects onto the public canvas field, which setTarget
 * can point at a named offscreen bitmap and later return to the canvas that resetPaint recorded.
 * Sprite images come from drawable resources found by reflection under an sm_ or lg_ prefix and
 * scaled by baseHeight. They are kept in static maps guarded by one lock, and renderBitmap adds
 * recolored, flipped and rotated composites that it builds at double size and halves for
 * smoothing. Font codes become text sizes through a table that initFontSizes builds on the first
 * text call, and the class also reads and writes files, reads raw and string resources by name,
 * and sends form-encoded HTTP POST requests.
 */
package app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import app.util.Cursor;
import app.util.FontHandle;
import app.util.GraphicsContext;
import app.util.Listener;
import app.util.Point;
import app.util.RectInt;
import app.graphics.DrawableIds;
import app.graphics.RawResources;
import app.graphics.StringResources;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class CanvasRenderer extends GraphicsContext
{
    /**
     * Static handle to a renderer; the public constructor assigns it, while copy() builds its
     * instance through the private constructor and leaves this untouched.
     */
    public static CanvasRenderer  instance;

    /**
     * Monitor that the methods reading or changing the static bitmap maps synchronize on;
     * renderBitmap also relies on it to keep the shared keyBuilder to one user at a time.
     */
    private static Object lock = new Object();

    /**
     * Indexed by line height in pixels and holding the text size that gives it; stays null until
     * the first drawString or measureText call, which has initFontSizes fill it once for all
     * instances.
     */
    private static int[]  fontSizes;

    // named offscreen bitmaps
    private static TreeMap bitmaps = new TreeMap();
    // sprite resources loaded lazily
    private static TreeMap spriteBitmaps = new TreeMap();
    // cache of rendered sprites keyed by name, rotation,
    // size, filter and colors
    private static TreeMap compositeBitmaps = new TreeMap();
    // cached image sizes (width,height) by image name
    private static TreeMap imageSizes = new TreeMap();

    /**
     * Current drawing target; setTarget swaps it to an offscreen bitmap and back.
     */
    public Canvas  canvas;

    /**
     * Ten slots, of which the constructor fills 0 to 7; drawString and measureText pick with (font
     * >> 8) & 7, so only those eight are ever chosen.
     */
    private static Typeface[]  typefaces = new Typeface[10];
    /**
     * Shared by every shape and text method. Each call sets the style and color it needs, but
     * stroke width, typeface, text size, joins and anti-alias carry over from whichever call set
     * them last.
     */
    private Paint  fillPaint = new Paint();
    /**
     * Kept apart from fillPaint so the filter, anti-alias and alpha that image calls set never
     * leak into shape or text drawing.
     */
    private Paint  bitmapPaint = new Paint();
    /**
     * The canvas that setTarget returns to for a null or empty name; only resetPaint assigns it.
     */
    private Canvas  baseCanvas;
    /**
     * Name of the offscreen bitmap now being drawn on, or null while drawing on baseCanvas;
     * setTarget returns the old value so callers can restore it.
     */
    private String  currentName;
    /**
     * True while exactly one save made by setClip is still pending on clipCanvas.
     */
    private boolean  clipActive;
    // the canvas that setClip saved, which its restore must undo
    private Canvas  clipCanvas;

    /**
     * Reused buffer for composite cache keys, cleared at the start of each renderBitmap call.
     */
    private StringBuffer  keyBuilder = new StringBuffer();
    /**
     * Bound to the main looper by the first public constructor and reused by every later one;
     * runOnMain needs a renderer to have been constructed before it is called.
     */
    private static Handler mainHandler;

    /**
     * Looks up a static int field called name on RawResources and returns its value, or 0 after
     * logging when no such field exists; readResource passes that 0 straight on to
     * openRawResource.
     */
    public static int getResId(String name)
    {
        int id;
        try
        {
            // getInt(null) works because the looked-up field is static, so no object is needed.
            id = RawResources.class.getDeclaredField(name).getInt(null);
        }
        catch (Exception e)
        {
            Utils.log("*** not found " + name);
            id = 0;
        }
        return id;
    }

    // filter bits: 1=hflip 2=vflip
    private Bitmap renderBitmap(String name,
        int rotate,
        int[] rgbIndexList,
        int width,
        int height,
        int filter)
    {
        // Returns a sprite drawn at width by height, recolored, flipped and rotated, from
        // compositeBitmaps or built and stored there. A new one is drawn at twice the size and
        // halved with filtering at the end. The whole body runs under the lock because it touches
        // the static cache and the shared keyBuilder.
        synchronized (lock)
        {
            // Only bits 0 and 1 of filter take part in rendering and in the key, so a filter of 5
            // gives the same image and cache entry as 1.
            int flips = filter & 3;

            // An empty color list is turned into null so it makes the same cache key as no list
            // and skips the pixel pass.
            if (rgbIndexList != null && rgbIndexList.length == 0)
                rgbIndexList = null;

            // normalize rotation to 0-100
            while (rotate < 0)
                rotate += 100;

            // Rotation is in hundredths of a turn, so these two loops fold any value into 0 to 99:
            // -30 becomes 70 and 250 becomes 50, which gives each angle one cache key.
            while (rotate >= 100)
                rotate -= 100;

            // render at double size, scaled down at the end
            width = width << 1;
            // Doubling keeps 0 at 0, so the unsized case below still falls back to the loaded
            // image's own size; a request of 40 by 30 becomes 80 by 60.
            height = height << 1;

            StringBuffer buf = keyBuilder;

            // The buffer still holds the previous call's key, so it is emptied first.
            buf.setLength(0);

            buf.append(name);
            // The key reads name|rotate|width|height|flips followed by one |value per color list
            // entry, for example ship|25|80|60|1, with the doubled sizes; dropComposites matches
            // on the name| prefix of this layout.
            buf.append("|" + rotate);
            buf.append("|" + width);
            buf.append("|" + height);
            buf.append("|" + flips);

            if (rgbIndexList != null)
                for (int i = 0; i < rgbIndexList.length; i++)
                    buf.append("|" + rgbIndexList[i]);

            String key = buf.toString();

            // A cached bitmap is shared by every caller with the same key, and dropComposites
            // recycles it. Callers do not own it.
            Bitmap cachedBitmap = (Bitmap)compositeBitmaps.get(key);

            if (cachedBitmap == null)
            {
                // loadBitmap hands back a fresh, uncached bitmap at twice the screen-scaled
                // resource size, so this method owns it and may change and recycle it.
                Bitmap bitmap = loadBitmap(name);

                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();

                // apply color indexes and filters to resource image
                if (rgbIndexList != null || flips != 0)
                    applyPixelEffects(flips, rgbIndexList, bitmap);

                int targetWidth;
                int targetHeight;

                // scale to high res
                Bitmap scaledBitmap;

                // If either requested size is 0 or negative, the loaded image is used at its own
                // doubled size rather than stretched.
                if (width > 0 && height > 0)
                {
                    targetWidth = width;
                    targetHeight = height;

                    // Stretches the whole source onto the exact requested doubled size; the plain
                    // Paint leaves filtering off for this step.
                    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas newCanvas = new Canvas(newBitmap);
                    newCanvas.drawBitmap(bitmap,
                        new Rect(0, 0, srcWidth, srcHeight),
                        new Rect(0, 0, width, height),
                        new Paint());

                    // The source is not cached anywhere, so it can be recycled once copied.
                    bitmap.recycle();
                    scaledBitmap = newBitmap;
                }
                else
                {
                    targetWidth = srcWidth;
                    targetHeight = srcHeight;
                    scaledBitmap = bitmap;
                }

                if (rotate != 0)
                {
                    int largestDim;

                    if (targetHeight > targetWidth)
                        largestDim = targetHeight;
                    else
                        largestDim = targetWidth;

                    // account for sprites being rotated to the
                    // largest dimension times 1.5
                    largestDim += largestDim / 2;

                    // For an 80 by 60 image largestDim is 80 + 40 = 120, which gives a 120 by 120
                    // square; the image's diagonal is 100, so any rotation about the center stays
                    // inside.
                    Bitmap newBitmap = Bitmap.createBitmap(largestDim, largestDim, Bitmap.Config.ARGB_8888);
                    Canvas newCanvas = new Canvas(newBitmap);

                    // rotate around center
                    newCanvas.translate(
                        (largestDim / 2 - targetWidth / 2),
                        (largestDim / 2 - targetHeight / 2));

                    // rotate * 3.6 turns hundredths of a turn into degrees, so 25 gives 90
                    // degrees; the pivot is the image center in the image's own coordinates, which
                    // the translate above has placed at the square's center.
                    if (rotate != 0)
                        newCanvas.rotate((float)(rotate * 3.6),
                            targetWidth / 2,
                            targetHeight / 2);

                    // With the 80 by 60 example the translate is (60 - 40, 60 - 30) = (20, 30), so
                    // the image at 0,0 lands centered in the 120 square.
                    newCanvas.drawBitmap(scaledBitmap,
                        0.0f,
                        0.0f,
                        null);

                    // The unrotated copy is no longer needed once drawn into the square.
                    scaledBitmap.recycle();
                    bitmap = newBitmap;
                    targetWidth = largestDim;
                    targetHeight = largestDim;
                }
                else
                {
                    bitmap = scaledBitmap;
                }

                // scale down to low res
                Bitmap newBitmap = Bitmap.createBitmap(
                    targetWidth / 2,
                    targetHeight / 2,
                    Bitmap.Config.ARGB_8888);

                // Halving uses integer division, so an odd size such as 121 becomes 60; the 120
                // square from the example becomes 60 by 60.
                Canvas newCanvas = new Canvas(newBitmap);
                Paint newPaint = new Paint();

                // Filtering and anti-aliasing on this 2:1 reduction are what smooth the edges left
                // by the unfiltered upscale and the rotation.
                newPaint.setFilterBitmap(true);
                newPaint.setAntiAlias(true);
                newCanvas.drawBitmap(bitmap,
                    new Rect(0, 0, targetWidth, targetHeight),
                    new Rect(0, 0, targetWidth / 2, targetHeight / 2),
                    newPaint);

                // Only the half-size result is cached; the double-size working copy is recycled
                // here.
                bitmap.recycle();
                // The cached bitmap is returned as is on later calls with the same key, until
                // dropComposites removes it.
                compositeBitmaps.put(key, newBitmap);
                cachedBitmap = newBitmap;
            }

            return cachedBitmap;
        }
    }

    /**
     * Mirrors and recolors a bitmap in place through an int array, so the bitmap must be mutable;
     * the ones loadBitmap returns are made with createBitmap. Flips run before the color rules,
     * which then see the mirrored pixels.
     */
    private static void applyPixelEffects(
        int flips,
        int[] rgbIndexList,
        Bitmap bitmap)
    {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        // Pixels are row-major, so the pixel at x,y is at index y * imgWidth + x.
        int[] pixels = new int[imgWidth * imgHeight];
        bitmap.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        if ((flips & 1) != 0)
            // flip horizontally
            for (int y = 0; y < imgHeight; ++y)
            {
                int yidx = y * imgWidth;

                // Only the left half is walked, and each step swaps a pixel with its mirror; for
                // width 5, columns 0 and 4 and then 1 and 3 swap, and column 2 stays.
                for (int x = 0; x < imgWidth / 2; ++x)
                {
                    int lidx = yidx + x;
                    int ridx = yidx + imgWidth - 1 - x;
                    int a = pixels[lidx];
                    int b = pixels[ridx];
                    pixels[lidx] = b;
                    pixels[ridx] = a;
                }
            }

        // The same swap done on rows: each column's top half trades places with its bottom half,
        // and an odd middle row stays put.
        if ((flips & 2) != 0)
            // flip vertically
            for (int x = 0; x < imgWidth; ++x)
                for (int y = 0; y < imgHeight / 2; ++y)
                {
                    int tidx = y * imgWidth + x;
                    int bidx = (imgHeight - 1 - y) * imgWidth + x;
                    int a = pixels[tidx];
                    int b = pixels[bidx];
                    pixels[tidx] = b;
                    pixels[bidx] = a;
                }

        // Without a color list only the flips need writing back.
        if (rgbIndexList == null)
            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        else
        {
            // Holds pair i's target color split into channels, used by the gradient rules; a
            // target of 0x3366CC gives red 0x33, green 0x66 and blue 0xCC. Only the first half of
            // each array is filled.
            int[] toRed = new int[rgbIndexList.length];
            int[] toGreen = new int[rgbIndexList.length];
            int[] toBlue = new int[rgbIndexList.length];

            // The list holds pairs, from at even indexes and to at odd ones; with an odd length
            // the last entry is ignored, because length / 2 rounds down.
            for (int i = 0; i < rgbIndexList.length / 2; i++)
            {
                toBlue[i] = rgbIndexList[(i << 1) + 1];
                toRed[i] = (toBlue[i] >>> 16) & 255;
                toGreen[i] = (toBlue[i] >>> 8) & 255;
                toBlue[i] = toBlue[i] & 255;
            }

            for (int y = 0; y < imgHeight; y++)
                for (int x = 0; x < imgWidth; x++)
                {
                    // p holds only the RGB bits, and mp starts as the pixel's alpha alone, so each
                    // rule below ORs new RGB into an unchanged alpha.
                    int p = pixels[y * imgWidth + x] & 0x00ffffff;
                    int r = (p >>> 16) & 255;
                    int g = (p >>> 8) & 255;
                    int b = p & 255;
                    int mp = pixels[y * imgWidth + x] & (~0x00ffffff);
                    boolean done = false;
                    // grey is true for any pixel whose three channels are equal, black and white
                    // included; red is true only when green and blue are zero and red is not.
                    boolean grey = (r == g && r == b);
                    boolean red = (r != 0 && g == 0 && b == 0);

                    // Pairs are tried in order and the first match wins. The -3 and -2 rules match
                    // every pixel, so pairs listed after them are never reached.
                    for (int i = 0; i < rgbIndexList.length / 2; i++)
                    {
                        int from = rgbIndexList[i << 1];
                        int to = rgbIndexList[(i << 1) + 1];

                        if (from == -3)
                        {
                            // channel filter
                            mp = Utils.multiplyColors(pixels[y * imgWidth + x], to);
                            done = true;
                            break;
                        }
                        else if (from == -2)
                        {
                            // alpha filter
                            mp |= to;
                            done = true;
                            break;
                        }
                        else if (grey && from == -10)
                        {
                            // grey fill to gradient color:
                            int nr = (toRed[i] * r / 255) << 16;
                            int ng = (toGreen[i] * g / 255) << 8;
                            int nb = toBlue[i] * b / 255;
                            mp |= nr | ng | nb;
                            done = true;
                            break;
                        }
                        else if (red && from == -1)
                        {
                            // replace red fill to gradient color:
                            int nr = (toRed[i] * r / 255) << 16;
                            // The red level alone scales all three target channels, so full red
                            // 255 becomes the target color and darker reds become darker versions
                            // of it.
                            int ng = (toGreen[i] * r / 255) << 8;
                            int nb = toBlue[i] * r / 255;
                            mp |= nr | ng | nb;
                            done = true;
                            break;
                        }
                        else if (p == from)
                        {
                            // basic color swap
                            mp |= 0x00ffffff & to;
                            done = true;
                            break;
                        }
                    }

                    if (!done) // default
                    {
                        // Pixels that no pair matched get their original RGB back under their own
                        // alpha.
                        mp |= p;
                    }

                    pixels[y * imgWidth + x] = mp;
                }

            bitmap.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        }
    }

    public CanvasRenderer()
    {
        // instance and filesDir are static, so the most recently constructed renderer's values
        // apply.
        instance = this;
        filesDir = App.getAppContext().getFilesDir();

        // Slots 0 to 3 hold the default family and 4 to 7 monospace, each group in the order
        // normal, bold, italic, bold italic, so font bits 8 to 10 set to 5 pick monospace bold.
        typefaces[0] = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        typefaces[1] = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        typefaces[2] = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        typefaces[3] = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        typefaces[4] = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        typefaces[5] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        typefaces[6] = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
        typefaces[7] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);

        // Only the first public construction creates the handler; later renderers reuse it.
        if (mainHandler == null)
           mainHandler = new Handler(Looper.getMainLooper());
    }

    // bare instance used by copy()
    private CanvasRenderer(byte unused)
    {
    }

    /**
     * Queues runnable on the main thread and returns at once; it runs later, after work already
     * queued there.
     */
    public static void runOnMain(Runnable runnable)
    {
        mainHandler.post(runnable);
    }

    public static Context getContext()
    {
        return App.getAppContext();
    }

    // maps a line height to the text size that produces it
    private static void initFontSizes()
    {
        // Built once; later calls return at once because the array is kept in a static field.
        if (fontSizes == null)
        {
            // One slot per possible line height; every measured height has to stay below 1000 for
            // the indexing below to stay in bounds.
            fontSizes = new int[1000];

            Paint p = new Paint();

            p.setStrokeWidth(0.0f);
            // Heights are always measured with the bold default typeface, whatever typeface a
            // later call draws with.
            p.setTypeface(typefaces[1]);

            // Sizes grow from 5 until one's line height passes scale320Nonzero(100); table slots
            // above that last height stay 0, and a font code that reaches them gets a text size of
            // 0.
            int maxHeight = scale320Nonzero(100);

            for (int i = 5; ; i++)
            {
                p.setTextSize(i);

                int h = (int)p.getFontSpacing();

                // When two sizes give the same height, the later, larger size overwrites the
                // entry.
                fontSizes[h] = i;

                // Empty lower slots take the current size, so a height that no size hits exactly
                // maps to the smallest size reaching above it. If size 5 gives height 6 and size 6
                // gives height 8, then slot 7 holds 6.
                for (int j = h - 1; j >= 0; j--)
                    if (fontSizes[j] == 0)
                        fontSizes[j] = i;

                if (h > maxHeight)
                    break;
            }
        }
    }

    /**
     * Root for readFile and writeFile paths; set by each public constructor, and shared because it
     * is static.
     */
    private static File filesDir;

    /**
     * Reflection lookup of a static int field on DrawableIds; a missing name is logged and returns
     * 0 instead of throwing.
     */
    private static int lookupSpriteId(String name)
    {
        int resourceId;

        try
        {
            resourceId = DrawableIds.class.getDeclaredField(name).getInt(null);
        }
        catch (Exception e)
        {
            Utils.log("*** not found " + name);
            resourceId = 0;
        }

        return resourceId;
    }

    /**
     * Builds a fresh, uncached, mutable ARGB bitmap of the named sprite at twice its screen-scaled
     * size, for renderBitmap to process and recycle. On first use of the name it also records the
     * single screen size in imageSizes.
     */
    private static Bitmap loadBitmap(String name)
    {
        int spriteId = 0;
        int spriteScale = 0;

        // small screens try sm_ first, others try lg_ first
        for (int v = 0; v < 2; v++)
            if (isSmallScreen() && v == 0 ||
                !isSmallScreen() && v == 1)
            {
               // A small screen tries sm_ on pass 0 and lg_ on pass 1, while other screens try lg_
               // first and sm_ second. The first id found ends the loop, and spriteScale then
               // shows its family: 0 for sm_ and 1 for lg_.
               spriteId = lookupSpriteId("sm_" + name);
               if (spriteId != 0)
               {
                  spriteScale = 0;
                  break;
               }
               else
                   spriteScale = 0;
            }
            else
            {
               spriteId = lookupSpriteId("lg_" + name);
               if (spriteId != 0)
               {
                  spriteScale = 1;
                  break;
               }
               else
                   spriteScale = 1;
            }

        // Neither prefixed resource exists, so this fails instead of drawing nothing.
        if (spriteId == 0)
            throw new RuntimeException("not found " + name);

        // The drawable is rasterized at its intrinsic size, so vector and bitmap resources both
        // end up as plain pixels.
        Drawable drawable = App.getAppContext().getResources().getDrawable(spriteId);
        int spriteWidth = drawable.getIntrinsicWidth();
        int spriteHeight = drawable.getIntrinsicHeight();

        drawable.setBounds(0,
            0,
            spriteWidth,
            spriteHeight);

        Bitmap bitmap = Bitmap.createBitmap(
            spriteWidth,
            spriteHeight,
            Bitmap.Config.ARGB_8888);

        drawable.draw(new Canvas(bitmap));

        // rescale to high-res
        int targetWidth;
        int targetHeight;

        // sm_ images scale against 320 and lg_ against 640: with baseHeight 480, a 40-pixel sm_
        // width becomes 480*40/320 = 60 and an 80-pixel lg_ width becomes 480*80/640 = 60.
        if (spriteScale == 0)
        {
            // small resource
            targetWidth = baseHeight * spriteWidth / 320;
            targetHeight = baseHeight * spriteHeight / 320;
        }
        else
        {
            // large resource
            targetWidth = baseHeight * spriteWidth / 640;
            targetHeight = baseHeight * spriteHeight / 640;
        }

        // Only the first size seen for a name is stored, at single size; measureImage and
        // loadSpriteBitmap compute the same numbers, so whichever runs first does not change the
        // result.
        Point size = (Point)imageSizes.get(name);

        if (size == null)
        {
            size = new Point(targetWidth, targetHeight);
            imageSizes.put(name, size);
        }

        // Doubling to 120 in the example lets renderBitmap's final halving land back on the
        // 60-pixel screen size.
        int finalWidth = targetWidth << 1;
        int finalHeight = targetHeight << 1;

        {
           Bitmap newBitmap = Bitmap.createBitmap(
               finalWidth,
               finalHeight,
               Bitmap.Config.ARGB_8888);

           Canvas newCanvas = new Canvas(newBitmap);

           // The plain Paint leaves this upscale unfiltered; the smoothing comes from
           // renderBitmap's filtered halving.
           newCanvas.drawBitmap(
               bitmap,
               new Rect(0, 0, spriteWidth, spriteHeight),
               new Rect(0, 0, finalWidth, finalHeight),
               new Paint());

           // The intrinsic-size copy is no longer needed once stretched.
           bitmap.recycle();
           bitmap = newBitmap;
        }

        return bitmap;
    }

    private Bitmap loadSpriteBitmap(String name)
    {
        synchronized (lock)
        {
            // Cached at screen size in spriteBitmaps until clearCaches or dropSprites removes it;
            // callers do not own the result.
            Bitmap bitmap = (Bitmap)spriteBitmaps.get(name);

            // On a cache miss the resource is found the same way as in loadBitmap but scaled
            // straight to screen size, with no doubling and no effects.
            if (bitmap == null)
            {
                int spriteId = 0;
                int spriteScale = 0;

                // small screens try sm_ first, others try lg_ first
                for (int v = 0; v < 2; v++)
                    if (isSmallScreen() && v == 0 ||
                        !isSmallScreen() && v == 1)
                    {
                       spriteId = lookupSpriteId("sm_" + name);
                       if (spriteId != 0)
                       {
                           spriteScale = 0;
                           break;
                       }
                       else
                           spriteScale = 0;
                    }
                    else
                    {
                       spriteId = lookupSpriteId("lg_" + name);
                       if (spriteId != 0)
                       {
                           spriteScale = 1;
                           break;
                       }
                       else
                           spriteScale = 1;
                    }

                if (spriteId == 0)
                    throw new RuntimeException("not found " + name);

                Drawable drawable = App.getAppContext().getResources().getDrawable(spriteId);
                int spriteWidth = drawable.getIntrinsicWidth();
                int spriteHeight = drawable.getIntrinsicHeight();
                int targetWidth;
                int targetHeight;

                if (spriteScale == 0)
                {
                    // small resource
                    targetWidth = baseHeight * spriteWidth / 320;
                    targetHeight = baseHeight * spriteHeight / 320;
                }
                else
                {
                    // large resource
                    targetWidth = baseHeight * spriteWidth / 640;
                    targetHeight = baseHeight * spriteHeight / 640;
                }

                drawable.setBounds(
                    0,
                    0,
                    spriteWidth,
                    spriteHeight);

                Bitmap newBitmap = Bitmap.createBitmap(
                    spriteWidth,
                    spriteHeight,
                    Bitmap.Config.ARGB_8888);

                drawable.draw(new Canvas(newBitmap));

                // With the earlier example, a 40 by 20 sm_ image at baseHeight 480 is drawn into a
                // 60 by 30 bitmap.
                bitmap = Bitmap.createBitmap(
                    targetWidth,
                    targetHeight,
                    Bitmap.Config.ARGB_8888);

                Canvas newCanvas = new Canvas(bitmap);

                newCanvas.drawBitmap(
                    newBitmap,
                    new Rect(0, 0, spriteWidth, spriteHeight),
                    new Rect(0, 0, targetWidth, targetHeight),
                    new Paint());

                // The cached bitmap is shared: drawImageAt, drawImageEx and openPixels all draw or
                // read this same object.
                spriteBitmaps.put(name, bitmap);

                // Sizes are taken from the bitmap itself, which matches the scaled numbers
                // computed above.
                Point size = (Point)imageSizes.get(name);

                if (size == null)
                {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    size = new Point(w, h);
                    imageSizes.put(name, size);
                }
            }

            return bitmap;
        }
    }

    @Override
    public final String httpPost(String url, Map postMap)
    {
        // Returns the response body, or "" when no network is connected or the request fails.
        // The status code is only logged, so any body is returned whatever the status.
        Utils.log("url=" + url);
        final String CHARSET = "utf-8";
        String result = "";

        // Connectivity is checked first so that an offline device returns "" without building a
        // client; App.instance must be set by then.
        ConnectivityManager connectivityManager =
            (ConnectivityManager)App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo == null || !activeNetInfo.isConnected())
            return result;

        BasicHttpParams params = new BasicHttpParams();

        // The client's content charset is set to UTF-8, matching the form encoding below.
        HttpProtocolParams.setContentCharset(params, CHARSET);

        // A new client per call; the finally block shuts its connection manager down whether the
        // request succeeded or failed.
        HttpClient httpclient = new DefaultHttpClient(params);

        try
        {
            HttpPost httppost = new HttpPost(url);

            // A null or empty map sends a POST with no body.
            if (postMap != null && !postMap.isEmpty())
            {
                List nameValuePairs = new ArrayList(postMap.size());

                // append post data
                for (Iterator<String> iter = postMap.keySet().iterator();
                    iter.hasNext();)
                {
                    String key = iter.next();
                    // Values are cast to String; any other type throws ClassCastException, which
                    // the catch turns into an empty result.
                    String value = (String)postMap.get(key);

                    NameValuePair namevaluepair = new BasicNameValuePair(key, value);
                    nameValuePairs.add(namevaluepair);
                }

                // Pairs are sent as application/x-www-form-urlencoded in UTF-8, in the map's
                // iteration order.
                UrlEncodedFormEntity entity =
                    new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                entity.setContentEncoding("UTF-8");

                httppost.setEntity(entity);
            }

            // execute blocks until the response arrives, so the calling thread waits for the whole
            // exchange.
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity resEntity = response.getEntity();

            Utils.log("statusCode = " +
                 response.getStatusLine().getStatusCode());

            if (resEntity != null)
                result = EntityUtils.toString(resEntity, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = "";
        }
        finally
        {
            httpclient.getConnectionManager().shutdown();
            // EntityUtils.toString can return null; this keeps the result non-null.
            if (result == null)
                result = "";
        }

        return result;
    }

    @Override
    public final GraphicsContext copy()
    {
        // The private constructor skips the setup in the public one, but typefaces, filesDir and
        // mainHandler are static, so the copy shares them. It gets its own Paints and a null
        // canvas.
        CanvasRenderer copy = new CanvasRenderer((byte) 0);

        // resetPaint records the copy's canvas, still null, as its base, so drawing needs either
        // an assigned canvas or a setTarget call with a bitmap name first.
        copy.resetPaint();

        return copy;
    }

    @Override
    public final FontHandle loadSound(String id, int volume)
    {
        // Sound loading is passed straight to SoundEffect.
        return SoundEffect.loadSound(id, volume);
    }

    @Override
    public final void fillRect(int x1, int y1, int width, int height, int color)
    {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        // Right and bottom are x1 + width and y1 + height, so (10, 20, 5, 5) fills from 10 to 15
        // across and 20 to 25 down.
        canvas.drawRect(x1, y1, x1 + width, y1 + height, fillPaint);
    }

    @Override
    public final void drawLinePath(
        int color,
        int lineWidth,
        int x1,
        int y1,
        int x2,
        int y2)
    {
        // A lineWidth of 0 becomes 1 and a negative one throws.
        if (lineWidth == 0)
            lineWidth = 1;
        else if (lineWidth < 0)
            throw new RuntimeException();

        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(lineWidth);
        // The ROUND join stays on fillPaint for later strokes.
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        Path path = new Path();

        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        // Closing a two-point path adds a segment back to the start, which only retraces the same
        // line.
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public final void fillTriangle(int x1,
        int y1,
        int x2,
        int y2,
        int x3,
        int y3,
        int fillColor)
    {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        Path path = new Path();

        // For a single triangle even-odd and winding fills cover the same area.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public final void strokeArc(
        int color,
        int lineWidth,
        int x1,
        int y1,
        int width,
        int height,
        int startAngle,
        int sweepAngle)
    {
        if (lineWidth == 0)
            lineWidth = 1;
        else if (lineWidth < 0)
            throw new RuntimeException();

        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);

        // start and sweep angles are negated
        RectF rect = new RectF();

        rect.left = x1;
        rect.top = y1;
        rect.right = x1 + width;
        rect.bottom = y1 + height;

        // Android's angles run clockwise from three o'clock, so negating both makes positive
        // values run counterclockwise: start 0 with sweep 90 draws from three o'clock up to
        // twelve. false leaves the center out, so only the arc is stroked.
        canvas.drawArc(rect,
            -(float)startAngle,
            -(float)sweepAngle,
            false,
            fillPaint);
    }

    @Override
    public final void drawString(
        int x1,
        int y1,
        String text,
        int color,
        int font)
    {
        // Builds the height-to-size table on first use; font & 255 is a line height looked up in
        // it.
        initFontSizes();

        // low byte selects the line height, bits 8-10 the typeface
        int size = fontSizes[font & 255];

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0.0f);
        fillPaint.setTypeface(typefaces[(font >> 8) & 7]);
        fillPaint.setTextSize(size);
        fillPaint.setColor(color);

        Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
        // drawText places the baseline at its y, and ascent is negative, so adding -ascent makes
        // y1 the top of the text: an ascent of -18 puts the baseline at y1 + 18.
        float adjx = -fontMetrics.ascent;

        canvas.drawText(text, x1, y1 + adjx, fillPaint);
    }

    @Override
    public final void drawImageAt(
        String name,
        int x,
        int y,
        int width,
        int height,
        int alpha)
    {
        Bitmap bitmap;

        // Names starting with anything other than a letter are offscreen bitmaps made by
        // ensureBitmap, and a missing one leaves bitmap null. Letter names are sprites loaded at
        // screen size, and an empty name fails at charAt(0).
        if (!Character.isLetter(name.charAt(0)))
            synchronized (lock)
            {
                bitmap = (Bitmap)bitmaps.get(name);
            }
        else
            bitmap = loadSpriteBitmap(name);

        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setAntiAlias(false);
        bitmapPaint.setAlpha(alpha);
        // A requested size equal to the bitmap's own is treated as no scaling, so it takes the
        // cheaper unfiltered path; any other nonzero size turns filtering on for the stretch.
        if (width != 0 || height != 0)
            if (width == bitmap.getWidth() &&
                height == bitmap.getHeight())
            {
               width = 0;
               height = 0;
            }
            else
            {
               bitmapPaint.setFilterBitmap(true);
               bitmapPaint.setAntiAlias(true);
            }

        // With both sizes 0 the bitmap is drawn at its natural size with its top-left at x, y.
        if (width != 0 || height != 0)
        {
            Rect src = new Rect(
                0,
                0,
                bitmap.getWidth(),
                bitmap.getHeight());

            Rect dst = new Rect(
                x,
                y,
                x + width,
                y + height);

            canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
        }
        else
            canvas.drawBitmap(bitmap, x, y, bitmapPaint);
    }

    @Override
    public final void drawImageEx(
        String name,
        int srcX,
        int srcY,
        int srcWidth,
        int srcHeight,
        int dstX,
        int dstY,
        int dstWidth,
        int dstHeight,
        int reserved)
    {
        // Unlike drawImageAt, this always filters and always draws fully opaque.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setAlpha(255);

        Bitmap bitmap;

        if (!Character.isLetter(name.charAt(0)))
            synchronized (lock)
            {
                bitmap = (Bitmap)bitmaps.get(name);
            }
        else
            bitmap = loadSpriteBitmap(name);

        // src picks a sub-rectangle of the bitmap in its own pixels and dst is where that part
        // lands, so differing sizes stretch it.
        Rect src = new Rect(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        Rect dst = new Rect(dstX, dstY, dstX + dstWidth, dstY + dstHeight);

        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
    }

    @Override
    public final void measureText(String text, int font, Point outSize)
    {
        initFontSizes();

        // Empty or null text is measured as one space, so the height is still filled in and the
        // width is that of a space.
        if (text == null || text.length() == 0)
           text = " ";

        // Font codes decode as in drawString, low byte for line height and bits 8 to 10 for
        // typeface, so measurements match what drawString draws.
        int size = fontSizes[font & 255];

        fillPaint.setStrokeWidth(0.0f);
        fillPaint.setTypeface(typefaces[(font >> 8) & 7]);
        fillPaint.setTextSize(size);

        int w = (int)fillPaint.measureText(text,
            0,
            text.length());

        // Height is the font's line spacing, the same metric the size table was built from, not
        // the height of the ink.
        int h = (int)fillPaint.getFontSpacing();

        outSize.x = w;
        outSize.y = h;
    }

    @Override
    public final void drawSpriteEx(
        String name,
        String text,
        int x,
        int y,
        int rotate,
        int[] colorList,
        int alpha,
        int width,
        int height,
        int filter)
    {
        // Alpha below 10 draws nothing and does not build or cache the composite.
        if (alpha >= 10)
        {
            if (text == null)
                text = "";

            // The composite is already at its final size, so it is drawn below pixel for pixel
            // without scaling.
            Bitmap newBitmap = renderBitmap(
                name,
                rotate,
                colorList,
                width,
                height,
                filter);

            int imgWidth = newBitmap.getWidth();
            int imgHeight = newBitmap.getHeight();

            // centered unless an anchor letter is given
            text = text.toUpperCase();

            // A D or B leaves y as the image's top, U or T without them puts the bottom at y, and
            // anything else centers vertically. For a 60 by 40 image at (100, 100), an empty text
            // draws at (70, 80), while "ur" keeps x and draws at (100, 60).
            if (text.indexOf('D') == -1 &&
                text.indexOf('B') == -1)
            {
                if (text.indexOf('U') != -1 ||
                    text.indexOf('T') != -1)
                    // image above the point
                    y -= imgHeight;
                else
                    y -= (imgHeight / 2);
            }

            // An R leaves x as the left edge, L without R puts the right edge at x, and anything
            // else centers horizontally.
            if (text.indexOf('R') == -1)
            {
                if (text.indexOf('L') != -1)
                    // image left of the point
                    x -= imgWidth;
                else
                    x -= (imgWidth / 2);
            }

            bitmapPaint.setFilterBitmap(false);
            bitmapPaint.setAntiAlias(false);
            // Values of 255 and above are drawn fully opaque; values from 10 to 254 are applied as
            // given.
            if (alpha >= 255)
               {
                 bitmapPaint.setAlpha(255);
                 canvas.drawBitmap(newBitmap, x, y, bitmapPaint);
               }
            else
            {
               bitmapPaint.setAlpha(alpha);
               canvas.drawBitmap(newBitmap, x, y, bitmapPaint);
            }
        }
    }

    @Override
    public final void measureImage(String resname, Point outSize)
    {
        synchronized (lock)
        {
            // Offscreen bitmaps report their actual size, and an unknown non-letter name fails on
            // the null bitmap.
            if (!Character.isLetter(resname.charAt(0)))
            {
                Bitmap bitmap = (Bitmap)bitmaps.get(resname);

                outSize.x = bitmap.getWidth();
                outSize.y = bitmap.getHeight();
            }
            else
            {
                Point size = (Point)imageSizes.get(resname);

                // A sprite size missing from the cache is computed from the drawable's intrinsic
                // size without rasterizing it, using the same sm_ then lg_ order and the same
                // formula as the loaders, so all three agree.
                if (size == null)
                {
                    int sprId = 0;
                    int sprScale = 0;

                    // small screens try sm_ first, others try lg_ first
                    for (int v = 0; v < 2; v++)
                        if (isSmallScreen() && v == 0 ||
                            !isSmallScreen() && v == 1)
                        {
                           sprId = lookupSpriteId("sm_" + resname);
                           if (sprId != 0)
                           {
                              sprScale = 0;
                              break;
                           }
                           else
                               sprScale = 0;
                        }
                        else
                        {
                           sprId = lookupSpriteId("lg_" + resname);
                           if (sprId != 0)
                           {
                              sprScale = 1;
                              break;
                           }
                           else
                               sprScale = 1;
                        }

                    if (sprId == 0)
                        throw new RuntimeException("not found " + resname);

                    Drawable drawable = App.getAppContext().getResources().getDrawable(sprId);
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();

                    int targetWidth;
                    int targetHeight;

                    if (sprScale == 0)
                       {
                          // small resource
                          targetWidth = w * baseHeight / 320;
                          targetHeight = h * baseHeight / 320;
                       }
                       else
                       {
                          // large resource
                          targetWidth = w * baseHeight / 640;
                          targetHeight = h * baseHeight / 640;
                       }

                    size = new Point(targetWidth, targetHeight);

                    imageSizes.put(resname, size);
                }

                // outSize receives the size cached for the name, in screen pixels.
                outSize.set(size);
            }
        }
    }

    @Override
    public final void writeFile(String name, byte[] data)
    {
        FileOutputStream out;
        // Names may hold subdirectories, which are created under filesDir; a slash at index 0 is
        // not treated as a directory part.
        int sep = name.lastIndexOf('/');

        if (sep > 0)
        {
            String dirname = name.substring(0, sep);
            new File(filesDir, dirname).mkdirs();
        }

        File savedFile = new File(filesDir, name);

        // Null data means deleting the file. File.delete reports failure by returning false, so
        // either way the method just returns.
        if (data == null)
            try
            {
                savedFile.delete();
                return;
            }
            catch (Exception e)
            {
                return;
            }

        out = null;
        try
        {
            // Opening the stream truncates any existing file; a failure is only logged, and the
            // caller gets no signal.
            out = new FileOutputStream(savedFile);
            out.write(data);
            out.close();
        }
        catch (Exception e)
        {
            Utils.log("*** CANNOT WRITE FILE " + name);
            e.printStackTrace();

            if (out != null)
                try
                {
                    out.close();
                }
                catch (Exception e1)
                {
                }
        }
    }

    @Override
    public final void setClip(RectInt rect)
    {
        // A null rect drops the current clip, if any, by restoring the save that setClip made.
        if (rect == null)
        {
            if (clipActive)
            {
                clipActive = false;
                clipCanvas.restore();
            }

            return;
        }

        // Restoring before saving makes a new clip replace the previous one instead of
        // intersecting it. clipActive means exactly one save is pending, on clipCanvas, which
        // stays the one to restore when setTarget switches the target in between.
        if (clipActive)
            clipCanvas.restore();

        clipActive = true;

        clipCanvas = canvas;
        // Only the clip is saved, so restore later undoes the clip and nothing else.
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        int left = rect.x;
        int top = rect.y;
        int clipWidth = rect.width;
        int clipHeight = rect.height;
        // clipRect's right and bottom are exclusive, as fillRect's are.
        int right = clipWidth + left;
        int bottom = clipHeight + top;

        // Rect (10, 20, 30, 40) clips to x from 10 to 40 and y from 20 to 60.
        canvas.clipRect(left, top, right, bottom);
    }

    @Override
    public final boolean ensureBitmap(String name, int width, int height)
    {
        synchronized (lock)
        {
            // Returns true when a new, blank bitmap was made, either because the name was unknown
            // or the size differed. It returns false when an existing one of the same size is kept
            // with its pixels.
            Bitmap bitmap = (Bitmap)bitmaps.get(name);

            if (bitmap == null ||
                bitmap.getWidth() != width ||
                bitmap.getHeight() != height)
            {
                bitmap = Bitmap.createBitmap(width,
                    height,
                    Bitmap.Config.ARGB_8888);

                bitmaps.put(name, bitmap);
                return true;
            }

            return false;
        }
    }

    @Override
    public final boolean saveJpeg(String bitmapName, String fileName)
    {
        // Saves the offscreen bitmap named bitmapName as a JPEG at quality 90, under the file name
        // fileName. Returns true only when the write finished; a missing bitmap ends in the catch
        // and returns false.
        boolean flag = false;

        // JPEGs go to a fixed subdirectory of the app's files directory, not to the filesDir paths
        // used by readFile and writeFile.
        File root = new File(App.getAppContext().getFilesDir(), ".railway3");

        // mkdirs returns false when the directory already exists, so the checks below test the
        // directory itself rather than that result.
        root.mkdirs();

        if (!root.exists())
           flag = false;
        else if (!root.isDirectory())
           flag = false;
        else
        {
            FileOutputStream out = null;
            try
            {
               out = new FileOutputStream(new File(root, fileName));
               Bitmap bitmap = (Bitmap)bitmaps.get(bitmapName);

               bitmap.compress(Bitmap.CompressFormat.JPEG,
                    90,
                    out);

               out.close();
               flag = true;
            }
            catch (Exception e)
            {
               e.printStackTrace();
               if (out != null)
                   try
                   {
                      out.close();
                   }
                   catch (Exception e1)
                   {
                   }
            }
        }

        return flag;
    }

    @Override
    public final boolean setAntiAlias(boolean on)
    {
        // Returning the old value lets a caller restore it: old = setAntiAlias(true), draw, then
        // setAntiAlias(old). Only fillPaint is affected; image drawing sets bitmapPaint on its
        // own.
        boolean old = fillPaint.isAntiAlias();

        fillPaint.setAntiAlias(on);

        return old;
    }

    @Override
    public final void clearCaches()
    {
        // All three caches hold sizes derived from baseHeight and the screen class, so after
        // clearing, sprites and sizes are rebuilt from the resources on next use.
        spriteBitmaps.clear();
        compositeBitmaps.clear();
        imageSizes.clear();
    }

    @Override
    public final void fillOval(int x1, int y1, int width, int height, int color)
    {
        // The shape drawn is the oval inside that box.
        RectF boundary = new RectF(x1, y1, x1 + width, y1 + height);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

       // Like fillRect, right and bottom are x1 + width and y1 + height.
       canvas.drawOval(boundary, fillPaint);
    }

    @Override
    public final void drawLine(
        int color,
        int lineWidth,
        int x1,
        int y1,
        int x2,
        int y2)
    {
        if (lineWidth == 0)
            lineWidth = 1;
        else if (lineWidth < 0)
            throw new RuntimeException();

        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(lineWidth);
        // Line ends use whatever cap fillPaint holds, ROUND once resetPaint has run, so each end
        // extends by half the line width.
        canvas.drawLine(x1, y1, x2, y2, fillPaint);
    }

    @Override
    public final void fillRoundRect(
        int x,
        int y,
        int width,
        int height,
        int cornerWidth,
        int cornerHeight,
        int color)
    {
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);

        RectF rect = new RectF();

        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;

        // corner radii are half the given sizes
        canvas.drawRoundRect(rect, cornerWidth / 2, cornerHeight / 2, fillPaint);
    }

    @Override
    public final void strokeRoundRect(
        int color,
        int strokeWidth,
        int x,
        int y,
        int width,
        int height,
        int cornerWidth,
        int cornerHeight)
    {
        // Same width rule as the other strokes: 0 draws one pixel wide and a negative width
        // throws.
        if (strokeWidth == 0)
            strokeWidth = 1;
        else if (strokeWidth < 0)
            throw new RuntimeException();

        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);

        RectF rect = new RectF();

        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;

        // The stroke is centered on the rectangle's edge, so half of it falls outside the given
        // box.
        canvas.drawRoundRect(rect, cornerWidth / 2, cornerHeight / 2, fillPaint);
    }

    @Override
    public final boolean hasImage(String name)
    {
        boolean found = true;

        try
        {
           // lookupSpriteId returns 0 instead of throwing, and getDrawable(0) throws
           // Resources.NotFoundException, so a missing sm_ image moves on to lg_. Unlike the
           // loaders, this check ignores the screen size.
           int resId = lookupSpriteId("sm_" + name);

           if (App.getAppContext().getResources().getDrawable(resId) == null)
               found = false;
        }
        catch (Exception e)
        {
           try
           {
              int resId = lookupSpriteId("lg_" + name);

              if (App.getAppContext().getResources().getDrawable(resId) == null)
                  found = false;
           }
           catch (Exception e1)
           {
              // Both prefixes missing gives false.
              found = false;
           }
        }

        return found;
    }

    @Override
    public final boolean ensureOpaqueBitmap(String name, int width, int height)
    {
        synchronized (lock)
        {
            // Same as ensureBitmap, but the bitmap is RGB_565 and has no alpha channel.
            Bitmap bitmap = (Bitmap)bitmaps.get(name);

            if (bitmap == null ||
                bitmap.getWidth() != width ||
                bitmap.getHeight() != height)
            {
                // RGB_565 stores two bytes per pixel against four for ARGB_8888.
                bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.RGB_565);

                bitmaps.put(name, bitmap);
                return true;
            }

            return false;
        }
    }

    public final void resetPaint()
    {
        // Sets the paint flags that copy() relies on and forgets any clip and target name; copy()
        // calls this on each new renderer.
        fillPaint.setAntiAlias(false);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        clipActive = false;
        // The canvas current at this point becomes the one setTarget returns to for an empty
        // name.
        baseCanvas = canvas;
        currentName = null;
    }

    @Override
    public final void strokeRect(
        int x1,
        int y1,
        int width,
        int height,
        int color,
        int lineWidth)
    {
        if (lineWidth == 0)
            lineWidth = 1;
        else if (lineWidth < 0)
            throw new RuntimeException();

        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.STROKE);
        // MITER gives square outer corners for this rectangle; the join goes back to ROUND at the
        // end so later strokes keep round joins.
        fillPaint.setStrokeJoin(Paint.Join.MITER);

        Path myPath = new Path();

        myPath.moveTo(x1, y1);
        myPath.lineTo(x1 + width, y1);
        myPath.lineTo(x1 + width, y1 + height);
        myPath.lineTo(x1, y1 + height);
        // The explicit return to the start plus close makes the last corner a proper join rather
        // than two open ends.
        myPath.lineTo(x1, y1);
        myPath.close();
        canvas.drawPath(myPath, fillPaint);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public final byte[] readResource(String name)
    {
        InputStream in;
        byte[] data;

        try
        {
           // A missing name gives id 0, which openRawResource cannot open, so the catch logs it
           // and the method returns null.
           int varId = getResId(name);
           in = App.getAppContext().getResources().openRawResource(varId);

           // available() is taken as the whole resource size, and one read call fills the array.
           data = new byte[in.available()];
           in.read(data);
           in.close();
        }
        catch (Exception r)
        {
           Utils.log("*** NOT GOUND " + name);
           r.printStackTrace();
           data = null;
        }

        return data;
    }

    @Override
    public final byte[] readFile(String name)
    {
        File savedFile;
        // Paths are relative to filesDir, matching writeFile, so a name written there reads back
        // here.
        savedFile = new File(filesDir, name);

        FileInputStream in = null;
        byte[] data;

        try
        {
            in = new FileInputStream(savedFile);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        }
        catch (Exception r)
        {
            Utils.log("*** CANNOT READ FILE " + name);
            r.printStackTrace();
            // A missing or unreadable file returns null rather than an empty array.
            data = null;

            if (in != null)
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
        }

        return data;
    }

    @Override
    public final String readText(String name)
    {
        String result;

        try
        {
           // Reflection on StringResources finds the string's id by field name.
           int id = StringResources.class.getDeclaredField(name).getInt(null);

           result = App.getAppContext().getResources().getString(id);
        }
        catch (Exception e)
        {
           // A missing string comes back as "@" plus the name, so "title" gives "@title" instead
           // of an exception.
           result = "@" + name;
        }

        return result;
    }

    @Override
    public final void quit()
    {
        Globals.activity.finish();
    }

    @Override
    public final void requestRedraw()
    {
        // Without a view, or while its drawing flag is off, the request is dropped rather than
        // queued.
        if (Globals.view != null && Globals.view.drawing)
            Globals.view.invalidate();
    }

    @Override
    public final void freeBitmap(String name)
    {
       synchronized (lock)
       {
          // The bitmap is recycled after removal, so anything still holding it, such as a canvas
          // from setTarget, must stop using it.
          Bitmap bitmap = (Bitmap)bitmaps.get(name);

          bitmaps.remove(name);

          if (bitmap != null)
              bitmap.recycle();
       }
    }

    @Override
    public final String getTargetName()
    {
        // null while drawing on the base canvas.
        return currentName;
    }

    @Override
    public final Cursor openPixels(String name)
    {
        synchronized (lock)
        {
            // Offscreen bitmaps are tried first, then the sprite cache, which loads the sprite if
            // needed and throws when no resource exists.
            Bitmap bitmap = (Bitmap)bitmaps.get(name);

            if (bitmap == null)
                bitmap = loadSpriteBitmap(name);

            bitmap.getWidth();
            // The surface wraps the cached bitmap itself.
            return new BitmapSurface(bitmap, name);
        }
    }

    @Override
    public final Listener getMusicPlayer()
    {
       // Music comes from MidiPlayer's shared instance.
       return MidiPlayer.getInstance();
    }

    @Override
    public final void clearBitmap(String name)
    {
        synchronized (lock)
        {
            // An unknown name does nothing; a known bitmap has every pixel set to 0, which is
            // transparent in ARGB_8888 and black in RGB_565.
            Bitmap bitmap = (Bitmap)bitmaps.get(name);

            if (bitmap != null)
            {
               int pixels[] = new int[bitmap.getWidth() *
                    bitmap.getHeight()];

               bitmap.getPixels(pixels,
                    0,
                    bitmap.getWidth(),
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight());

               for (int i = 0; i < pixels.length; ++i)
                   pixels[i] = 0;

               bitmap.setPixels(pixels,
                    0,
                    bitmap.getWidth(),
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
            }
        }
    }

    @Override
    public final String setTarget(String name)
    {
        // The return value allows nesting: prev = setTarget("map"), draw, then setTarget(prev); a
        // null prev returns to the base canvas.
        synchronized (lock)
        {
            String previousName = currentName;

            if (name == null ||
                name.length() == 0)
            {
                canvas = baseCanvas;
                currentName = null;
            }
            else
            {
                currentName = name;
                Bitmap bitmap = (Bitmap)bitmaps.get(name);
                if (bitmap == null)
                    throw new RuntimeException("bad name " + name);
                // Each call wraps the bitmap in a new Canvas, so transforms and clips set on an
                // earlier one do not carry over.
                canvas = new Canvas(bitmap);
            }

            return previousName;
        }
    }

    @Override
    public final void dropSprites(String wildname)
    {
        TreeMap treeMap = spriteBitmaps;

        // A null or empty pattern removes nothing.
        if (wildname == null ||
            wildname.length() == 0)
            return;
        synchronized (lock)
        {
            // With no star, only that exact name is removed and recycled. A star anywhere but the
            // end, as in "a*b", matches nothing.
            if (wildname.indexOf('*') == -1)
            {
               Bitmap bitmap = (Bitmap)treeMap.remove(wildname);
               if (bitmap != null)
                   bitmap.recycle();
            }
            else if (wildname.endsWith("*"))
            {
              // A trailing star makes the rest a prefix, and "*" alone becomes empty and matches
              // every sprite.
              wildname = wildname.substring(0, wildname.length() - 1);
              // Keys are collected first and removed in a second pass so the map is not changed
              // while its key set is being iterated.
              Vector vector = new Vector();
              Iterator iterator = treeMap.keySet().iterator();
              String key;
              while (iterator.hasNext())
              {
                 key = (String)iterator.next();
                 if (wildname.length() == 0 || key.startsWith(wildname))
                     vector.add(key);
              }
              for (iterator = vector.iterator(); iterator.hasNext();)
              {
                 key = (String)iterator.next();
                 Bitmap bitmap1 = (Bitmap)treeMap.remove(key);
                 if (bitmap1 != null)
                     bitmap1.recycle();
              }

            }
        }
    }

    @Override
    public final void dropComposites(String wildname)
    {
        if (wildname == null ||
            wildname.length() == 0)
            return;
        // A trailing star matches by prefix, while a bare name gets "|" added so it matches only
        // its own keys: "ship" removes "ship|0|80|60|0" but not "ship2|0|80|60|0".
        if (wildname.endsWith("*"))
            wildname = wildname.substring(0, wildname.length() - 1);
        else
            wildname += "|";
        synchronized (lock)
        {
            // As in dropSprites, keys are collected before removal to avoid changing the map
            // during iteration; removed bitmaps are recycled.
            Vector vector = new Vector();
            String key;
            for (Iterator iterator = compositeBitmaps.keySet().iterator(); iterator.hasNext();)
            {
                key = (String)iterator.next();
                if (wildname.length() == 0 || key.startsWith(wildname))
                    vector.add(key);
            }

            for (Iterator i = vector.iterator(); i.hasNext();)
            {
                key = (String)i.next();
                Bitmap bitmap = (Bitmap)compositeBitmaps.remove(key);
                if (bitmap != null)
                    bitmap.recycle();
            }
        }
    }
}
