/*
 * Shows coin amounts as numbers in coloured discs that rise and fade. setProperty adds a FlyCoin
 * for "fly_coin_station", given a TrainPointer and an amount, or for "fly_coin_xy", given a point
 * and an amount. reset ages every coin and drops it after its lifetime. setMode(9) draws the coins
 * that remain, skipping each one unless its level's context is the host's screen and the scene is
 * trainScene. update unlinks the coins and releases the module.
 */
package app.dorrinex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.game.Game;
import app.game.Persistable;
import app.game.TrainPointer;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PointDouble;

public final class FlyCoinAnimation implements Persistable {

    private Vector coins;
    private Game level;

    public FlyCoinAnimation(Game level) {
        coins = new Vector();
        this.level = level;
        this.level.modules.add(this);
    }

    @Override
    public final void reset() {
        for (int i = coins.size() - 1; i >= 0; i--) {
            FlyCoin coin = (FlyCoin) coins.get(i);
            coin.age++;
            // The strict comparison keeps a coin for one tick past its lifetime, so at age 80 of
            // 80 it is still drawn at the minimum alpha of 50.
            if (coin.age > coin.lifetime) {
                coins.remove(i);
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        if (mode == 9) {
            for (int i = coins.size() - 1; i >= 0; i--) {
                FlyCoin coin = (FlyCoin) coins.get(i);
                if (coin.level.context.host.screen != coin.level.context || coin.level.currentScene
                        != coin.level.trainScene) {
                    continue;
                }
                // Fades towards 50 rather than zero; e.g. age 0 gives 305, capped to 255, and age
                // 40 of 80 gives 127 + 50 = 177.
                int alpha = (coin.lifetime - coin.age) * 0xff / coin.lifetime + 50;
                if (alpha > 255) {
                    alpha = 255;
                }
                int fontSize = GraphicsContext.scale320Nonzero(9);
                // Single-digit amounts, such as -5 or +7, use the larger font.
                if (Math.abs(coin.value) < 10) {
                    fontSize = GraphicsContext.scale320Nonzero(10);
                }
                // The font size with bit 0x100 set is passed to both measureLine and drawString,
                // so measurement and drawing agree.
                int anchor = 0x100 | fontSize;
                int screenX = coin.level.boardView.scaleX(coin.x);
                int screenY = coin.level.boardView.scaleY(coin.y);
                String text;
                int fill;
                int textColor;
                // Positive amounts get a yellow disc, black text and a plus sign; zero and
                // negative amounts get red with white text, and string concatenation already
                // supplies the minus.
                if (coin.value > 0) {
                    text = "+" + coin.value;
                    fill = 0xffff00 | (alpha << 24);
                    textColor = 0;
                } else {
                    text = "" + coin.value;
                    fill = 0xff0000 | (alpha << 24);
                    textColor = 0xffffff;
                }
                Point size = GraphicsContext.instance.measureLine(text, anchor);
                int textHeight = size.y;
                int textWidth = size.x;
                // Width is 1.5 times the text width, plus 4 for single digits; e.g. text 10 wide
                // gives 15, then 19.
                int boxSize = textWidth + textWidth / 2;
                if (Math.abs(coin.value) < 10) {
                    boxSize += 4;
                }
                // the box is square, sized to the larger of both measures
                int boxH;
                int boxW = Math.max(boxSize, textHeight);
                boxH = boxW;
                int boxX = screenX - boxW / 2;
                // Starts 20 above the disc's own height over the coin and rises by one per tick of
                // age.
                int boxY = screenY - (boxH + 20) - coin.age * 1;
                // keep the box on screen, shifting it sideways instead
                if (boxY < 0) {
                    // The overshoot above the top is moved sideways towards the centre: a disc on
                    // the right half moves left by -boxY, one on the left moves right; e.g. boxY
                    // -6 on the right moves boxX 6 to the left.
                    if (boxX > GraphicsContext.baseWidth / 2) {
                        boxX += boxY;
                    } else {
                        boxX -= boxY;
                    }
                    boxY = 0;
                }
                GraphicsContext.instance.fillOval(boxX, boxY, boxW, boxH, fill);
                // Centres the text in the disc, with the text colour forced to full opacity.
                GraphicsContext.instance.drawString(boxX + (boxW - textWidth) / 2, boxY + (boxH -
                        textHeight) / 2, text, 0xff000000 | textColor, anchor);
            }
        }
    }

    @Override
    public final void readState(DataInputStream in) {
    }

    @Override
    public final void writeState(DataOutputStream out) {
    }

    @Override
    public final void setProperty(String name, Object value) {
        if ("fly_coin_station".equals(name)) {
            Object[] pair = (Object[]) value;
            TrainPointer train = (TrainPointer) pair[0];
            Integer amount = (Integer) pair[1];
            coins.add(new FlyCoin(train, amount.intValue()));
        } else if ("fly_coin_xy".equals(name)) {
            Object[] pair = (Object[]) value;
            PointDouble loc = (PointDouble) pair[0];
            Integer amount = (Integer) pair[1];
            coins.add(new FlyCoin(level, loc, amount.intValue()));
        }
    }

    @Override
    public final void update() {
        for (int i = 0; i < coins.size(); i++) {
            ((FlyCoin) coins.get(i)).level = null;
        }
        coins.clear();
        coins = null;
        level = null;
    }

    @Override
    public final String getName() {
        return "fly_coin_ani";
    }
}
