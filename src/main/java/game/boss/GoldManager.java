/*
 * Holds the gold pieces that lie on tracks, as SpawnInfo entries in a list that DevilBoss and
 * DevilMinion also read and shrink. Every third tick, reset gives each piece to the first eligible
 * train covering its position. setMode(7) draws every piece as a pooled sprite with a twinkling
 * alpha. For pieces worth more than 1 in their fade phase it sets itself as painter, so draw adds
 * a "+N" label. After update releases the stage and the list, the manager cannot be used.
 */
package game.boss;

import app.game.BoardView;
import app.game.Game;
import app.game.Persistable;
import app.game.Analytics;
import app.game.Train;
import app.track.RYTrack;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import sprite.Sprite;
import sprite.Listener;

/**
 * Owns the gold pieces lying on tracks and registers itself as a session module on construction.
 * Each entry's position is along its track and its value is what it adds when picked up.
 */
public class GoldManager implements Persistable, Listener {
	/**
	 * Saved minion targets are indices into this list, so its order must survive save and load.
	 */
	public Vector items = new Vector();
	private Game world;

	public GoldManager(Game stage) {
		world = stage;
		stage.modules.add(this);
	}

	@Override
	public final void reset() {
		// Every third tick, trains running over a gold piece on an active track pick it up
		if (world.elapsedTicks % 3 != 0) {
			return;
		}
		// Walks backwards so removing the current entry does not shift the ones still to visit.
		int i = items.size() - 1;
		do {
			if (i < 0) {
				return;
			}
			SpawnInfo item = (SpawnInfo) items.get(i);
			RYTrack track = item.track;
			if (!track.active) {
				items.remove(i);
			} else {
				Train train = null;
				SpawnInfo target = null;
				BooleanHolder allowHolder = new BooleanHolder();
				int j = 0;
				while (true) {
					if (j >= world.trains.size()) {
						break;
					}
					train = (Train) world.trains.get(j);
					// Trains of type 1 never collect; for the others the "gold:can_train_get"
					// handler may clear the flag, which starts true each time.
					if (train.trainType != 1) {
						allowHolder.value = true;
						world.host.handleEvent("gold:can_train_get", new Object[] { train, allowHolder });
						if (allowHolder.value) {
							int k = 0;
							while (true) {
								if (k >= train.occupiedCount) {
									train = null;
									break;
								}
								if (track == train.segments[k]) {
									// A piece is collected when its position lies in the truncated
									// segment range, ends included: 10.7 to 40.2 becomes 10 to 40,
									// so a piece at 40 counts.
									int start = (int) train.segmentRemain[k];
									int end = (int) train.segmentEnd[k];
									if (start <= item.position && end >= item.position) {
										target = item;
										break;
									}
								}
								k++;
							}
							if (target != null) {
								break;
							}
						} else {
							train = null;
						}
					}
					j++;
				}
				// train is read only after a match set target, and each piece goes to at most one
				// train.
				if (target != null) {
					// stats[1] sums the value collected and stats[2] counts the pieces.
					train.stats[1] = train.stats[1] + target.value;
					train.stats[2] = train.stats[2] + 1;
					items.removeElementAt(i);
					Analytics.playSoundEffect("pick_gold");
				}
			}
			i--;
		} while (true);
	}

	@Override
	public final void setMode(int state) {
		if (state == 7) {
			for (int i = 0; i < items.size(); i++) {
				BoardView screen = world.boardView;
				SpawnInfo info = (SpawnInfo) items.get(i);
				if (info.posX == 0.0d || info.posY == 0.0d) {
					PointDouble spawnPoint = new PointDouble();
					screen.computePoint(info.track, info.position, spawnPoint);
					info.posX = spawnPoint.x;
					info.posY = spawnPoint.y;
				}
				Sprite sprite = world.spriteBatch.acquire();
				sprite.tag = info;
				sprite.imageName = "gold";
				sprite.align = "T";
				sprite.originX = screen.scaleX(info.posX);
				sprite.originY = screen.scaleY(info.posY);
				sprite.x = sprite.originX;
				sprite.y = sprite.originY;
				sprite.alpha = 255;
				// Masking to 24 bits keeps the phase non-negative. The hash makes pieces twinkle
				// out of step. For example, hash 1000 gives phase 700. A single piece gets cycle
				// 100 and alpha 100. A piece with value over 1 gets cycle 700, fade 100, and its
				// "+N" label.
				int hash = (0xffffff & (world.boardView.frame + info.hashCode()));
				long phase = (long) (hash * 0.7000000000000001);
				long cycle;
				if (info.value > 1) {
					cycle = phase % 1200;
				} else {
					cycle = phase % 600;
				}
				// Only pieces worth more than 1 reach this branch, because single pieces cycle
				// below 600. The fade rises from 0 to 300 and falls back, capped at 255.
				if (cycle >= 600) {
					long fade = cycle - 600;
					if (fade >= 300) {
						fade = 300 - (fade - 300);
					}
					if (fade < 0) {
						fade = 0;
					}
					if (fade > 255) {
						fade = 255;
					}
					sprite.alpha = (int) fade;
					sprite.painter = this;
				} else {
					if (cycle >= 300) {
						cycle = 300 - (cycle - 300);
					}
					if (cycle < 0) {
						cycle = 0;
					}
					if (cycle > 255) {
						cycle = 255;
					}
					sprite.alpha = (int) cycle;
					// When hash / 333 is a multiple of 5 the gold_x image is used; hash 1000 gives
					// 3, so that piece keeps the plain image.
					if ((hash / 333) % 5 == 0) {
						sprite.imageName = "gold_x";
					}
				}
				// The previous antialias setting is restored after the marker rectangle is drawn.
				boolean wasSound = GraphicsContext.instance.setAntiAlias(true);
				int goldHalf = GraphicsContext.scale320Nonzero(4);
				// The marker ellipse is twice as wide as it is high, centred on the sprite
				// position, with the sprite's alpha in its top colour byte.
				GraphicsContext.instance.fillOval(sprite.x - goldHalf, sprite.y - (goldHalf / 2), goldHalf << 1,
						goldHalf, (sprite.alpha << 24) | 16776960);
				GraphicsContext.instance.setAntiAlias(wasSound);
			}
		}
	}

	@Override
	public final void readState(DataInputStream in) throws IOException {
		// Reads the short count written by writeState; each SpawnInfo then reads its own fields
		// from the stream.
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			items.add(new SpawnInfo(world, in));
		}
	}

	@Override
	public final void writeState(DataOutputStream out) throws IOException {
		out.writeShort((short) items.size());
		for (int i = 0; i < items.size(); i++) {
			SpawnInfo info = (SpawnInfo) items.get(i);
			// Per piece: position, value, posX, posY, then the track as the stage writes it.
			out.writeInt(info.position);
			out.writeInt(info.value);
			out.writeDouble(info.posX);
			out.writeDouble(info.posY);
			world.writeTrack(info.track, out);
		}
	}

	/**
	 * Accepts no properties; every key is ignored.
	 */
	@Override
	public final void setProperty(String key, Object value) {
	}

	@Override
	public final void draw(Sprite s, GraphicsContext g) {
		if (g == null) {
			g = GraphicsContext.instance;
		}
		SpawnInfo item = (SpawnInfo) s.tag;
		int x = s.originX;
		int y = s.originY;
		int fontHeight = (GraphicsContext.scale320Nonzero(18) | 256);
		String text = "+" + item.value;
		Point size = g.measureLine(text, fontHeight);
		// Centres the label horizontally over the sprite origin, one text height above it, with
		// text and outline both using the sprite's alpha.
		g.drawStringOutlined(x - (size.x / 2), y - size.y, text, 16776960 | (s.alpha << 24), fontHeight,
				s.alpha << 24, 0);
	}

	@Override
	public final void update() {
		world = null;
		items.clear();
		items = null;
	}

	@Override
	public final String getName() {
		return "golds";
	}
}
