/*
 * An entry that ScrollMenu paints in a cell, measures by width and selects on tap.
 */
package app.ui;

public interface ListItem {

	void paint(int x, int y, int w, int h, int index);

	int getWidth();
	
	void onSelect(int index);
}
