/*
 * Play screen for mode "1". It builds on the rail game and adds this mode's terrain, boss and
 * event modules, plus the timers for a new level. It also draws a welcome animation in which the
 * level's planet grows and an image fades in over it. The mode name used in ModeRegistry and the
 * level's planet both come from level % 10. Levels from 10 up also load chaos rules.
 */
package app.level;

import app.background.TerrainLayer;
import app.game.ModeRegistry;
import app.game.Timer;
import app.rail.RailGameScreen;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;
import game.boss.BallSpell;
import game.boss.Crazy2Event;
import game.boss.Devil;
import game.boss.DevilBoss;
import game.boss.DiavolEvent;
import game.boss.FireballSource;
import game.boss.GoldFall;
import game.boss.GoldManager;
import game.boss.Lightning;
import game.boss.Minion;
import game.boss.PigEvent;
import game.boss.PigSpawner;
import game.boss.VolcanoHazard;
import game.boss.Witch;
import game.boss.WitchSpell;

public final class LevelScreen extends RailGameScreen
{
	public LevelScreen(TouchInput host)
	{
		super(host);
	}
	
	/**
	 * Binds mode name "1" to a LevelFactory. getModeName returns the same string.
	 */
	public static void register()
	{
		ModeRegistry.register("1", new LevelFactory());
	}
	
	@Override
	public final String getModeName()
	{
		return "1";
	}	

	@Override
	public final void createModules(boolean pause)
	{
		super.createModules(pause);
		
		// Each module receives the pause flag, which tells a fresh level (false) apart from one
		// restored by loadState (true).
		TerrainLayer.launch(world, pause);
		
		new GoldManager(world);
		new GoldFall(world, pause);
		new VolcanoHazard(world, pause);
		new Devil(world, pause);
		new DiavolEvent(world, pause);
		new DevilBoss(world, pause);
		new PigSpawner(world, pause);
		new PigEvent(world, pause);
		new Witch(world, pause);
		new WitchSpell(world, pause);
		new Minion("saucer", world, pause);
		new FireballSource(world, pause);
		new BallSpell(world, pause);
		new Crazy2Event(world, pause);
		new Lightning(world, pause);
		
		// Only a fresh level (buildLevel passes false) creates new timers; loadState reads them
		// back from saved data instead.
		if (!pause)
		{
			world.crazyTimer = new Timer(world, world.gameConfig.getInt("crazy1_period"), world.gameConfig.getInt("crazy1_first"));
			world.grayTimer = new Timer(world, world.gameConfig.getInt("gray1_period"), world.gameConfig.getInt("gray1_first"));			
		}
	}
	
	@Override
	public final boolean handleEvent(String key, Object[] params)
	{
		if ("welcome_animation_start".equals(key))
		{
			// The animation is allowed on every host except TouchInput.secondary.
			return world.context.host != TouchInput.secondary;
		}
		
		if ("welcome_animation".equals(key))
		{
			String image = (String)params[0];
			long start = ((Long)params[1]).longValue();
			
			// The animation lasts 1700 ms. Returning false after that ends it.
			long diff = System.currentTimeMillis() - start;
			if (diff > 1700)
			{
				return false;
			}
			
			final GraphicsContext g = GraphicsContext.instance;
			g.fillRect(0, 0, GraphicsContext.baseWidth, GraphicsContext.baseHeight, 0xFF000000);
			
			double t = 1D * diff / 1700;
			// Cubic easing makes the growth start slowly and speed up: at t = 0.5, alpha is 0.125.
			double alpha = t * t * t;
			
			int minW = (GraphicsContext.baseWidth / 20);
			int minH = (GraphicsContext.baseHeight / 20);

			// The image grows from 1/20 of the screen to full size. For a 640-wide screen, minW is
			// 32, and at t = 0.5 drawW = 32 + 608 * 0.125 = 108.
			int drawW = (int)(minW + (GraphicsContext.baseWidth - minW) * alpha);
			int drawH = (int)(minH + (GraphicsContext.baseHeight - minH) * alpha);
			
			int drawX = (GraphicsContext.baseWidth - drawW) / 2;
			int drawY = (GraphicsContext.baseHeight - drawH) / 2;
			
			// The planet is magnified twice as fast as the image grows. It starts at scale 2 and
			// reaches roughly 40 when the image fills the screen.
			double scale = 2D * drawW / minW; 
			
			String planet = "planet_" + (world.level % 10);
			int planetX = GraphicsContext.baseWidth / 2;
			int planetY = GraphicsContext.baseHeight / 2;
			
			Point srcS = GraphicsContext.instance.getImageSize(planet);
			Point dstP = new Point(srcS);
			dstP.x *= scale;
			dstP.y *= scale;
			dstP.x = planetX - dstP.x / 2;
			dstP.y = planetY - dstP.y / 2;
			
			int srcX = 0;
			int srcY = 0;

			// clip the scaled planet to the screen
			if (dstP.x < 0)
			{
				// When the scaled planet overflows on the left, the source starts at the first
				// visible column. The source width is cut to what fits the screen plus one pixel,
				// so only the visible part is scaled.
				srcX = (int)(-dstP.x / scale);
				
				srcS.x = (int)(GraphicsContext.baseWidth / scale) + 1;
				dstP.x = 0;
			}
			
			if (dstP.y < 0)
			{
				srcY = (int)(-dstP.y / scale);
				
				srcS.y = (int)(GraphicsContext.baseHeight / scale) + 1;
				dstP.y = 0;
			}

			g.drawImageEx(planet, 
					srcX, 
					srcY, 
					srcS.x, 
					srcS.y, 
					dstP.x, 
					dstP.y, 
					(int)(scale * srcS.x), 
					(int)(scale * srcS.y), 
					0xFF);
			
			// The image fades in over the planet, with alpha going from 0 to 255 as it grows.
			g.drawImageAt(image, drawX, drawY, drawW, drawH, (int)(0xFF * alpha));
			return true;
		}
		
		return super.handleEvent(key, params);		
	}
	
	@Override
	public final int getLevelSeed(int level)
	{
		// Every multiple of ten except 0 maps to 10, and other levels map to level % 10. For
		// example, 23 gives 3, 30 gives 10 and 0 gives 0.
		if (level > 0 && level % 10 == 0)
		{
			return 10;
		}
		
		return level % 10;
	}
	
	@Override
	public final void loadVariants()
	{
		super.loadVariants();
		
		// Chaos rules are loaded on top of the normal variants, starting from level 10.
		if (world.level >= 10)
		{
			loadChaosRules();
		}
	}
}
