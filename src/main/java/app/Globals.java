/*
 * Static state shared across the activity, view, handler and sound code. Its constructor, run once
 * from App.onCreate, builds the handler and renderer, runs the register calls and zeroes the
 * graphics sizes, which the first MainView.onDraw then fills from the view.
 */
package app;

import app.level.LevelScreen;
import app.level2.BaseLevel;
import share.ShareHelper;
import game.train.PriroRio;
import app.util.GraphicsContext;

public final class Globals {
  public static boolean initialized;
  public static boolean paused;
  public static GameHandler handler;
  public static int frameCount;
  public static MainActivity activity;
  public static MainView view;
  public static int screenWidth;
  public static int screenHeight;
  public static boolean hasFocus;
  public Globals() {
    new GameHandler();
    new CanvasRenderer();
    GraphicsContext.screenWidth = 0;
    GraphicsContext.screenHeight = 0;
    GraphicsContext.baseWidth = 0;
    GraphicsContext.baseHeight = 0;
    new ShareHelper();
    LevelScreen.register();
    BaseLevel.register();
    PriroRio.register();
    app.prirorio.PriroRio.register();
  }
}
