/*
 * Builds a noise height map for the background, then turns the settings' populate and relief
 * sections into sprites. refresh takes one of two paths. When the context is
 * TouchInput.secondary.screen, it uses a fixed 480x320 map that is read from "simplex_cache_demo"
 * (or generated and saved there) and randomly mirrored. Otherwise the map is sized to the base
 * screen, and "simplex_cache_data" is reused only when "simplex_cache_params" matches the current
 * settings. After the map exists, grid sprites, scattered sprites and an optional ReliefSprite are
 * added through the PlacementBase helpers and the images list.
 */
package app.background;

import noise.NoiseSource;
import noise.SimplexCache;
import app.settings.LegacySettings;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.SeededRandom;
import com.google.ads.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Configurable placement-based sketch. Builds terrain from SimplexCache +
 * HeightField, then loads sprite placements from the config's populate
 * sections: populate_images (grid), populate_images_randomly (scattered),
 * and relief / relief_col (elevation overlay). All numeric parameters are read
 * from the settings.
 */
public final class ConfiguredSketch extends PlacementBase {
    public ConfiguredSketch(TerrainLayer owner) {
        super(owner);
    }

    /**
     * Maps a color_mode setting to the numeric mode stored on SpriteData; "default", any
     * unrecognized string and null all yield 0, because equals is called on the literals.
     */
    private static int parseColorMode(String value) {
        int mode = 0;
        if (!"default".equals(value)) {
            if ("multiply".equals(value)) {
                mode = -3;
            } else if ("grayscale".equals(value)) {
                mode = -10;
            } else if ("red".equals(value)) {
                mode = -1;
            }
        }
        return mode;
    }

    /**
     * super.refresh runs before anything is added to images, and the height map is finished in
     * either branch before any sprite is populated.
     */
    @Override
    public final void refresh() {
        super.refresh();
        LegacySettings cfg = context.layoutConfig;
        // This branch ignores the screen size and works on a fixed 480x320 map with one sample per
        // pixel.
        if (context.context == TouchInput.secondary.screen) {
            SeededRandom rng = context.unsavedRandom;
            int seed = rng.nextBits(32);
            int largestFeature = cfg.getIntOr("simplex_largest_feature", 2000);
            int persistenceRaw = cfg.getIntOr("simplex_persistence", 400);
            int cellSize = cfg.getIntOr("simplex_zoom", 4);
            int step = cfg.getIntOr("simplex_perspective", 3);
            // Persistence is stored in thousandths, so the default 400 becomes 0.4.
            this.layout = new NoiseSource(largestFeature, 0.001 * persistenceRaw, seed);
            int scaleRaw = cfg.getIntOrPut("simplex_scale", 1000);
            this.layout.scale = 0.001 * scaleRaw;
            this.map = new SimplexCache(this.layout, 480, 320);
            this.map.step = step;
            // A cell size of 1 gives one short per pixel, 480*320 = 153600 samples.
            this.map.cellSize = 1;
            // Fixed 480x320 height map stored as little-endian shorts, randomly mirrored.
            byte[] cached = GraphicsContext.instance.readFile("simplex_cache_demo");
            // 307200 is 153600 samples times two bytes; a missing file or any other length leaves
            // cache null, so the fallback below regenerates.
            if (cached != null && cached.length == 307200) {
                boolean flipX = rng.nextBoolean();
                boolean flipY = rng.nextBoolean();
                int height = 320;
                int width = 480;
                this.map.cache = new short[height][width];
                int byteIdx = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Little-endian: the low byte comes first, and masking with 0xFF stops
                        // sign extension, so bytes 0x34, 0x12 decode to 0x1234.
                        short lo = (short)(cached[byteIdx] & 0xFF);
                        short hi = (short)((cached[byteIdx + 1] & 0xFF) << 8);
                        byteIdx += 2;
                        short h = (short)(lo | hi);
                        // With flipX, x=0 is stored at column 479; with flipY, y=0 is stored at
                        // row 319.
                        int destX = flipX ? (width - x - 1) : x;
                        int destY = flipY ? (height - y - 1) : y;
                        // The file holds heights generated at scale 4.0, so multiplying by
                        // scaleRaw/4000 converts them to the configured scale: with the default
                        // 1000, a stored 2000 becomes 500. The product is an int, so it cannot
                        // overflow a short before the division.
                        this.map.cache[destY][destX] = (short)(h * scaleRaw / 4000);
                    }
                }
            }
            if (this.map.cache == null) {
                // Generating at a fixed 4.0 keeps the saved file independent of simplex_scale; the
                // configured scale is restored right after fill.
                this.layout.scale = 4.0;
                this.map.fill();
                this.layout.scale = 0.001 * scaleRaw;
                byte[] buf = new byte[307200];
                int idx = 0;
                for (int y = 0; y < 320; y++) {
                    for (int x = 0; x < 480; x++) {
                        // h is the raw value at scale 4.0; the cache entry is rescaled, but the
                        // raw h is what goes into the file, matching what the loader above
                        // expects.
                        short h = this.map.cache[y][x];
                        this.map.cache[y][x] = (short)(h * scaleRaw / 4000);
                        int i = idx;
                        int i2 = i + 1;
                        buf[i] = (byte) h;
                        idx = i2 + 1;
                        buf[i2] = (byte)(h >>> 8);
                    }
                }
                GraphicsContext.instance.writeFile("simplex_cache_demo", buf);
            }
            // The HeightField is built from the finished map in both the loaded and the generated
            // case of this branch.
            new HeightField(context, this.map);
        } else {
            SeededRandom rng = context.unsavedRandom;
            int seed = rng.nextBits(32);
            int largestFeature = cfg.getIntOr("simplex_largest_feature", 2000);
            int persistenceRaw = cfg.getIntOr("simplex_persistence", 400);
            int cellSize = cfg.getIntOr("simplex_zoom", 4);
            int step = cfg.getIntOr("simplex_perspective", 3);
            // Larger base screens double the cell size, so the default 4 becomes 8 at 960 width;
            // this changes the cache dimensions and is part of the stored params.
            if (GraphicsContext.baseWidth >= 960 || GraphicsContext.baseHeight >= 640) {
                cellSize <<= 1;
            }
            this.layout = new NoiseSource(largestFeature, 0.001 * persistenceRaw, seed);
            int scaleRaw = cfg.getIntOrPut("simplex_scale", 1000);
            this.layout.scale = 0.001 * scaleRaw;
            this.map = new SimplexCache(this.layout, GraphicsContext.baseWidth, GraphicsContext.baseHeight);
            this.map.step = step;
            this.map.cellSize = cellSize;
            // The cached height map is only reused if it was built with the same parameters.
            boolean paramsMatch = false;
            // The params are seven ints compared in the order they are written below. Any mismatch
            // throws, and short data makes readInt throw EOFException; either way the catch leaves
            // paramsMatch false.
            try {
                byte[] paramBytes = GraphicsContext.instance.readFile("simplex_cache_params");
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(paramBytes));
                if (GraphicsContext.baseWidth != in.readInt()) {
                    throw new RuntimeException();
                }
                if (GraphicsContext.baseHeight != in.readInt()) {
                    throw new RuntimeException();
                }
                if (largestFeature != in.readInt()) {
                    throw new RuntimeException();
                }
                if (persistenceRaw != in.readInt()) {
                    throw new RuntimeException();
                }
                if (step != in.readInt()) {
                    throw new RuntimeException();
                }
                if (cellSize != in.readInt()) {
                    throw new RuntimeException();
                }
                if (scaleRaw != in.readInt()) {
                    throw new RuntimeException();
                }
                paramsMatch = true;
            } catch (Exception e) {
                // params mismatch or missing, regenerate
            }
            if (paramsMatch) {
                byte[] cacheBytes = GraphicsContext.instance.readFile("simplex_cache_data");
                // The cache holds one sample per cell: 960x640 with cellSize 8 gives 120x80
                // samples. The shift binds after the multiplication, so the expected length is
                // 19200 bytes.
                int cacheW = GraphicsContext.baseWidth / cellSize;
                int cacheH = GraphicsContext.baseHeight / cellSize;
                if (cacheBytes != null && cacheBytes.length == cacheW * cacheH << 1) {
                    this.map.cache = new short[cacheH][cacheW];
                    int byteIdx = 0;
                    for (int y = 0; y < cacheH; y++) {
                        for (int x = 0; x < cacheW; x++) {
                            short lo = (short)(cacheBytes[byteIdx] & 0xFF);
                            short hi = (short)((cacheBytes[byteIdx + 1] & 0xFF) << 8);
                            byteIdx += 2;
                            this.map.cache[y][x] = (short)(lo | hi);
                        }
                    }
                }
            }
            // Reached when the params differ or are unreadable, or the data file is missing or has
            // the wrong size.
            if (this.map.cache == null) {
                // The params entry is replaced with null before the data is rebuilt. Real values
                // are written only after the new data file is saved.
                GraphicsContext.instance.writeFile("simplex_cache_params", null);
                this.map.fill();
                new HeightField(context, this.map);
                // The dimensions are taken from the filled cache itself, so the byte count always
                // matches what fill produced.
                int w = this.map.cache[0].length;
                int h = this.map.cache.length;
                byte[] out = new byte[w * h << 1];
                int byteIdx = 0;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        short v = this.map.cache[y][x];
                        int i = byteIdx;
                        int i2 = i + 1;
                        // Each value is written low byte first, the same little-endian layout the
                        // loader above decodes.
                        out[i] = (byte) v;
                        byteIdx = i2 + 1;
                        out[i2] = (byte)(v >>> 8);
                    }
                }
                GraphicsContext.instance.writeFile("simplex_cache_data", out);
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    // These writeInt calls must stay in the same order as the readInt checks
                    // above, or a cache written now would never match.
                    dos.writeInt(GraphicsContext.baseWidth);
                    dos.writeInt(GraphicsContext.baseHeight);
                    dos.writeInt(largestFeature);
                    dos.writeInt(persistenceRaw);
                    dos.writeInt(step);
                    dos.writeInt(cellSize);
                    dos.writeInt(scaleRaw);
                    dos.flush();
                    byte[] paramOut = bos.toByteArray();
                    GraphicsContext.instance.writeFile("simplex_cache_params", paramOut);
                } catch (Exception e) {
                    // param cache write failure is non-fatal
                }
            }
        }

        // Populate individual grid sprites.
        for (String name : Utils.split(cfg.getStringOr("populate_images", ""), " \t,")) {
            // Each name in populate_images, split on spaces, tabs or commas, reads its own keys
            // prefixed with "name:", such as "rock:count". Any missing key falls back to the
            // default given here.
            SpriteData pres = new SpriteData();
            pres.label = name;
            pres.x = cfg.getDouble(name + ":x", 0.0);
            pres.y = cfg.getDouble(name + ":y", 0.0);
            pres.variance = cfg.getIntOr(name + ":variance", 0);
            pres.count = cfg.getIntOr(name + ":count", 0);
            pres.color = cfg.getIntOr(name + ":color", -1);
            pres.colorMode = parseColorMode(cfg.getStringOr(name + ":color_mode", "default"));
            pres.zOrder = cfg.getIntOr(name + ":z_order", 0);
            pres.noiseStart = (short) cfg.getIntOr(name + ":noise_start", 0);
            pres.noiseEnd = (short) cfg.getIntOr(name + ":noise_end", 0);
            pres.align = cfg.getStringOr(name + ":align", "T");
            pres.drawToSketch = cfg.getIntOr(name + ":draw_to_sketch", 0) != 0;
            pres.allowIntersection = cfg.getIntOr(name + ":allow_intersection", 0) != 0;
            pres.flipH = cfg.getIntOr(name + ":flip_h", 0) != 0;
            pres.flipRandomly = cfg.getIntOr(name + ":flip_h_randomly", 0) != 0;
            // Step and jitter default to 48 and 0; they are passed to populateGrid and are not
            // stored on the sprite.
            int step = cfg.getIntOrPut(name + ":step", 48);
            int column = cfg.getIntOrPut(name + ":jitter", 0);
            populateGrid(pres, step, column);
        }

        // Populate randomly-scattered sprites.
        for (String name : Utils.split(cfg.getStringOr("populate_images_randomly", ""), " \t,")) {
            // Unlike grid entries, count defaults to 1 here, and x, y, step and jitter are not
            // read.
            SpriteData pres = new SpriteData();
            pres.label = name;
            pres.variance = cfg.getIntOr(name + ":variance", 0);
            pres.count = cfg.getIntOr(name + ":count", 1);
            pres.color = cfg.getIntOr(name + ":color", -1);
            pres.colorMode = parseColorMode(cfg.getStringOr(name + ":color_mode", "default"));
            pres.zOrder = cfg.getIntOr(name + ":z_order", 0);
            pres.noiseStart = (short) cfg.getIntOr(name + ":noise_start", 0);
            pres.noiseEnd = (short) cfg.getIntOr(name + ":noise_end", 0);
            pres.align = cfg.getStringOr(name + ":align", "T");
            pres.drawToSketch = cfg.getIntOr(name + ":draw_to_sketch", 0) != 0;
            pres.allowIntersection = cfg.getIntOr(name + ":allow_intersection", 0) != 0;
            pres.flipH = cfg.getIntOr(name + ":flip_h", 0) != 0;
            pres.flipRandomly = cfg.getIntOr(name + ":flip_h_randomly", 0) != 0;
            populateRandomly(pres);
        }

        // Add a ReliefSprite if relief or relief_col is enabled in config.
        boolean reliefEnabled = cfg.getIntOr("relief", 0) != 0;
        boolean reliefSmoothFlag = cfg.getIntOr("relief_col", 0) != 0;
        if (reliefEnabled || reliefSmoothFlag) {
            // relief turns on shaded and relief_col turns on smooth; both can be set on the same
            // sprite.
            ReliefSprite relief = new ReliefSprite(this);
            relief.smooth = reliefSmoothFlag;
            relief.shaded = reliefEnabled;
            if (reliefSmoothFlag) {
                // If relief is also enabled, relief:z_order overwrites this depth, because it is
                // assigned later.
                relief.depth = cfg.getIntOr("relief_col:z_order", 0);
                // Ranges come in triples: start, end, #rrggbb color.
                String[] ranges = Utils.splitWords(cfg.getStringOr("relief_col:ranges", ""));
                // Each triple becomes one sample, e.g. "0 100 #ff0000" gives low 0, high 100 and color
                // 0xFF0000.
                if (ranges.length % 3 != 0) {
                    // A trailing partial triple rejects the whole setting. A non-numeric bound or
                    // color makes the parse calls below throw NumberFormatException.
                    throw new RuntimeException("Config: Colored Relief wrong number of ranges");
                }
                for (int i = 0; i < ranges.length; i += 3) {
                    HeightSample pt = new HeightSample();
                    pt.low = (short) Integer.parseInt(ranges[i]);
                    pt.high = (short) Integer.parseInt(ranges[i + 1]);
                    // substring(1) drops the leading '#'. Parsing as a long and then casting lets
                    // an eight-digit value with the top bit set still fit into the int.
                    pt.color = (int) Long.parseLong(ranges[i + 2].substring(1), 16);
                    relief.samples.add(pt);
                }
            }
            if (reliefEnabled) {
                relief.depth = cfg.getIntOr("relief:z_order", 0);
                Integer contrast = (Integer) cfg.intValues.get("relief:contrast");
                // relief:contrast is read straight from intValues and is in thousandths: 1500
                // gives 1.5, and a missing key gives 1.0.
                float factor = contrast == null ? 1.0f : (float) contrast / 1000.0f;
                relief.shadeStrength = factor;
            }
            this.images.add(relief);
        }
    }

    /**
     * Adds nothing to the base drawing.
     */
    @Override
    public final void drawAll() {
        super.drawAll();
    }
}
