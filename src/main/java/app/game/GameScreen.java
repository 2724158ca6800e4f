/*
 * Hosts a running Game inside the Menu framework: it renders the board behind the menu, advances
 * the game on each step, and forwards presses, drags, releases and pointer moves to game.host when
 * the menu does not take them. When the input source is TouchInput.secondary it also draws a
 * pointer sprite and a scrolling "DEMO" banner on each update. onRemoved disposes the host and
 * getFrameTime takes its tick interval from it.
 */
package app.game;

import com.google.ads.Utils;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;

public final class GameScreen extends Menu {
	/**
	 * Milliseconds after a press during which the pointer sprite gets a colour array; read lazily
	 * from ini_globals, 0 meaning not read yet.
	 */
	private int blackHandTime;
	private Game game;

	public GameScreen(TouchInput touchInput, Game game) {
		super(touchInput);
		this.game = game;
		this.bgColor = -16777216;
		this.menuId = "*game*";
	}

	@Override
	public final void load() {
	}

	@Override
	public final void update() {
		if (this.active) {
			super.update();

			TouchInput ti = this.host;
			// demo overlay
			if (ti == TouchInput.secondary) {
				if (this.blackHandTime == 0) {
					// parseInt throws if the value is missing or not a number.
					this.blackHandTime = Integer.parseInt(Utils.readResourceValue("ini_globals", "demo_black_hand_time"));
				}

				int x = ti.currentX, y = ti.currentY;

				int[] colors = null;
				// A pressTime of 0 means no press, leaving colors null.
				if (ti.pressTime != 0
						&& System.currentTimeMillis() - ti.pressTime < this.blackHandTime) {
					colors = new int[] { 16777215, 0, 0, 16777215 };
				}

				GraphicsContext.instance.drawSpriteEx("hand_pointer", "B",
						x, y, 0, colors, 255, 0, 0, 0);

				int style = GraphicsContext.scale320(20) | 0x100;
				Point p = GraphicsContext.instance.measureLine("DEMO", style);
				// One banner cell is the text width plus its height as a gap: 80 by 20 gives 100.
				p.x += p.y;
				// The char cast keeps the low 16 bits, so the clock wraps every 65536 ms. Dividing
				// by 44 moves the banner 1 px per 44 ms. x starts in [-p.x, -1]: with p.x 100 and
				// scroll 250, x is -50.
				int scroll = (char) (int) System.currentTimeMillis();
				scroll /= 44;
				x = scroll % p.x - p.x;
				y = 0;
				int outline = 1;
				outline = GraphicsContext.scale320(outline);
				// Repeats the cell until x passes baseWidth; each copy is drawn twice offset
				// diagonally by the scaled outline, then once in place.
				while (x < GraphicsContext.baseWidth) {

					GraphicsContext
					.instance.drawString(x - outline, y - outline, "DEMO", -1,
							style);
					GraphicsContext
					.instance.drawString(x + outline, y + outline, "DEMO", -1,
							style);
					GraphicsContext
					.instance.drawString(x, y, "DEMO", -16777216,
							style);

					x += p.x;
				}
			}
		}
	}

	@Override
	public final void drawBackground() {
		super.drawBackground();
		this.game.boardView.render();
	}

	@Override
	public final void onBack() {
		this.game.host.onBack();
	}

	@Override
	public final void onAppPause() {
		Utils.saveGame(this.game.host);
	}

	@Override
	public final boolean handlePress() {
		// The menu sees the press first; only an unhandled one reaches the host, and true is
		// returned either way.
		if (!super.handlePress()) {
			this.game.host.forwardTouch(this.host.startX, this.host.startY);
		}
		return true;
	}

	@Override
	public final boolean handleDrag() {
		if (!super.handleDrag()) {
			this.game.host.forwardDrag(this.host.dragX, this.host.dragY);
		}
		return true;
	}

	@Override
	public final boolean handleRelease() {
		if (!super.handleRelease()) {
			this.game.host.forwardRelease(this.host.dragX, this.host.dragY);
		}
		return true;
	}

	@Override
	public final boolean onHover() {
		// Returns false every time, but each call also passes the current pointer to
		// currentScene.onPointer(x, y).
		this.game.host
				.world.currentScene.onPointer(this.host.currentX,
						this.host.currentY);
		return false;
	}

	@Override
	public final void step() {
		super.step();
		this.game.update();
	}

	@Override
	public final void onRemoved() {
		super.onRemoved();
		// The host is disposed only when the whole chain is set, and a failure is printed so
		// removal still completes.
		if (this.game != null && this.game.host != null
				&& this.game.boardView != null
				&& this.game.boardView.game != null) {
			try {
				this.game.host.dispose();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public final int getFrameTime() {
		return this.game.host.getTickInterval();
	}
}
