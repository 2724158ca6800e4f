/*
 * Level cells that show money: each passed level stores a pair drawn as its signed y at the top
 * and the total x + y at the bottom. The first unpassed cell gets a frame that fades each second,
 * and a passed cell whose x differs from the previous level's x + y gets a thunder image on its
 * left border. resetWidgets replaces an offset of -1 with a starting scroll, using the cell widths
 * of the passed levels.
 */
package app.menu;

import com.google.ads.Utils;
import app.ui.ListItem;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PointInt;

public abstract class ScoredLevelScreen extends LevelSelectScreen {

	public ScoredLevelScreen(TouchInput input, String worldId) {
		super(input, worldId);
	}

    /** отрисовка уровня */
	@Override
	public final void drawLevelInfo(int x, int y, int panelWidth, int panelHeight, int levelNumber) {
		int passedLevel = 0;
		if(levelNumber < this.levelList.size()) {
			passedLevel = 1;
		}
	
		// Reachable covers passed levels and the one next cell; only that next cell gets the
		// fading frame below.
		int reachable = 0;
		if(levelNumber < this.levelList.size() + 1) {
			reachable = 1;
		}
	
		this.drawLevel(x, y, panelWidth, panelHeight, levelNumber);
	
		String diffStr;
		int diffColor;
		if(passedLevel != 0) {
			PointInt levelInfo = (PointInt) this.levelList.get(levelNumber);
	
			// Negative changes get a minus before the dollar sign and another colour; e.g. y = -50
			// draws "-$50".
			if(levelInfo.y < 0) {
				diffStr = "-$" + -levelInfo.y;
				diffColor = -40864;
			} else {
				diffStr = "+$" + levelInfo.y;
				diffColor = -10420384;
			}
	
			String amountStr = "= $" + (levelInfo.x + levelInfo.y);
			int fontFlags = GraphicsContext.scale640(60) | 0x100;
			Point size = GraphicsContext.instance.measureLine(diffStr, fontFlags);
			Point amountSize = GraphicsContext.instance.measureLine(amountStr, fontFlags);
			int margin = GraphicsContext.scale320Nonzero(5);
			// Places the change so it ends at the cell centre, or at the cell's left edge if it is
			// wider than half the cell.
			int offsetX = panelWidth / 2 - size.x;
			if(offsetX < 0) {
				offsetX = 0;
			}
			int diffX = x + offsetX;
	
			// The total starts at the cell centre, shifted left so it never runs past the cell's
			// right edge.
			offsetX = panelWidth - amountSize.x;
			if(offsetX > panelWidth / 2) {
				offsetX = panelWidth / 2;
			}
			int amountX = x + offsetX;
			int diffY = y + margin;
			int amountY = y + panelHeight - amountSize.y - margin;
	
			GraphicsContext.instance.drawStringOutlined(diffX, diffY, diffStr, diffColor,  fontFlags, -16777216, 1);
			GraphicsContext.instance.drawStringOutlined(amountX, amountY, amountStr, -160,  fontFlags, -16777216, 1);
		}
	
		if(reachable != 0 && passedLevel == 0) {
			int period = 1000;
			// Fades from full to zero over each second: at phase 250 ms fade is 0.75, and it jumps
			// back to 1 when the next second starts.
			int phase = (int) (System.currentTimeMillis() % period);
			double fade = (double) (period - phase) / period;
			int color = Utils.scaleColor(1442801152, fade);
			int margin = GraphicsContext.scale640(10);
			GraphicsContext.instance.strokeRoundRect(color, margin, x + margin, y + margin, panelWidth - (margin << 1), panelHeight - (margin << 1), margin, margin);
		}
	
		if(levelNumber > 0 && levelNumber < this.levelList.size()) {
			PointInt prevInfo = (PointInt) this.levelList.get(levelNumber - 1);
			PointInt levelInfo = (PointInt) this.levelList.get(levelNumber);
	
			// A level whose x does not match the previous level's x + y is marked with the image
			// centred on the cell's left border.
			if(levelInfo.x != prevInfo.x + prevInfo.y) {
				Point imageSize = GraphicsContext.instance.getImageSize("level_thunder");
				int thunderX = x - imageSize.x / 2;
				int thunderY = y + (panelHeight - imageSize.y) / 2;
				GraphicsContext.instance.drawImage("level_thunder", thunderX, thunderY);
			}
		}
    }

    /** отрисовка ячейки уровня в подклассе */
	public abstract void drawLevel(int x, int y, int panelWidth, int panelHeight, int levelNumber);

	@Override
	public final void resetWidgets() {
		super.resetWidgets();
		// Only an offset of -1 is replaced.
		if(this.selector.scrollOffset == -1) {
			if(this.levelList.size() > 1) {
				int offset = 0;
	
				for(int i = 0; i < this.levelList.size(); ++i) {
					// Sums the widths of the first levelList.size() cells and starts there, then
					// sets a negative velocity.
					offset += ((ListItem)this.selector.items.get(i)).getWidth();
				}
	
				this.selector.scrollOffset = offset;
				this.selector.velocity = -GraphicsContext.scale320Nonzero(30);
			} else {
				// With one passed level or none, the offset becomes a large negative value
				// instead.
				this.selector.scrollOffset = -GraphicsContext.scale640Nonzero(1000);
			}
		}
	}
}
