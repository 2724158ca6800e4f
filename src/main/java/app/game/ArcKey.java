/*
 * Holds two end coordinates and two flags as a value key. equals compares all six ints field by
 * field, and hashCode folds the same six ints with the multiplier 31, so any two equal keys always
 * hash alike.
 */
package app.game;

public final class ArcKey {
    private int startX, startY, endX, endY, dirFlag, sideFlag;

    public ArcKey(int startX, int startY, int endX, int endY, int dirFlag, int sideFlag) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.dirFlag = dirFlag;
        this.sideFlag = sideFlag;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = true;
        if (o != this) {
            if (!(o instanceof ArcKey)) {
                result = false;
            } else {
                ArcKey other = (ArcKey) o;
                if (other.startX != startX) {
                    result = false;
                } else if (other.startY != startY) {
                    result = false;
                } else if (other.endX != endX) {
                    result = false;
                } else if (other.endY != endY) {
                    result = false;
                } else if (other.dirFlag != dirFlag) {
                    result = false;
                } else if (other.sideFlag != sideFlag) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Example: (1, 4, 2, 3, 1, 1) steps through 35, 1087, 33700 and 1044701 to 32385732. Large
        // field values wrap silently in int arithmetic, which still keeps equal keys hashing
        // alike.
        return ((((startX * 31 + startY) * 31 + endX) * 31 + endY) * 31 + dirFlag) * 31 + sideFlag;
    }
}
