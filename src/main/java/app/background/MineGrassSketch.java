/*
 * Builds a fixed-parameter noise height map for the base screen, seeded from unsavedRandom. It
 * then lays a grid of tinted mine_grass_bw sprites at z order -100 and adds a shaded ReliefSprite
 * at depth -90.
 */
package app.background;

import noise.NoiseSource;
import noise.SimplexCache;
import app.util.GraphicsContext;
import app.util.SeededRandom;

/**
 * Sketch with fixed noise terrain, a grid of mine_grass_bw images and a
 * shaded relief overlay.
 */
public final class MineGrassSketch extends PlacementBase {
    public MineGrassSketch(TerrainLayer owner) {
        super(owner);
    }

    @Override
    public final void refresh() {
        super.refresh();
        SeededRandom rng = context.unsavedRandom;
        int seed = rng.nextBits(32);
        this.layout = new NoiseSource(2000, 0.4, seed);
        this.layout.scale = 2.0;
        this.map = new SimplexCache(this.layout, GraphicsContext.baseWidth, GraphicsContext.baseHeight);
        this.map.step = 3;
        this.map.cellSize = 4;
        // fill must run before populateGrid, which places sprites over this map.
        this.map.fill();
        SpriteData bottomGrid = new SpriteData();
        bottomGrid.color = -10053325;
        bottomGrid.label = "mine_grass_bw";
        bottomGrid.zOrder = -100;
        bottomGrid.noiseStart = 0;
        bottomGrid.noiseEnd = 0;
        bottomGrid.allowIntersection = true;
        bottomGrid.align = "C";
        // Grid step 48 and jitter 8, in the same argument order ConfiguredSketch uses.
        populateGrid(bottomGrid, 48, 8);
        ReliefSprite topLayer = new ReliefSprite(this);
        topLayer.depth = -90;
        topLayer.shadeStrength = 3.0;
        topLayer.shaded = true;
        this.images.add(topLayer);
    }

    @Override
    public final void drawAll() {
        super.drawAll();
    }
}
