package app.ui;

import app.util.GraphicsContext;
import app.util.TextLayout;

/**
 * Rounded-rectangle text block whose layout is computed once.
 */
public final class TextWidget extends Widget {

	public int textHeight;
	public TextLayout textLayout = new TextLayout();
	
	public TextWidget(String name, Menu screen) {
		super(name, screen);
		
		this.textOverflowX = GraphicsContext.scale640(20);
		this.textOverflowY = GraphicsContext.scale640(20);
		
		this.textRect.x = GraphicsContext.scale640(20);
		this.textRect.y = GraphicsContext.scale640(20);
	}
	
	@Override
	public final void onActivate() {
		// Empty, so activating leaves this widget's state untouched.
	}

	// lays out the text once, on first use
	public final void layoutText() {
		// A textHeight of 0 means not yet laid out. Later text or width changes are not picked up.
		// A layout that yields 0 is retried on every draw.
		if (this.textHeight == 0 && this.text != null && this.text.length() != 0) {
			try {
				this.textLayout.setText(this.text, this.font);
				// Usable width is the box width minus the left inset and the right overflow.
				this.textHeight = this.textLayout.measureHeight(this.box.width - this.textRect.x - this.textOverflowX);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public final void draw() {
		GraphicsContext.instance.fillRoundRect(
		  this.box.x, this.box.y,
		  this.box.width, this.box.height,
		  GraphicsContext.scale640(30), GraphicsContext.scale640(30), this.getBackColorArgb());
	
		layoutText();
		if (
		  this.textHeight != 0 && 
		  this.text != null && this.text.length() != 0) {
			this.textLayout.draw(
        this.box.x + this.textRect.x,
        this.box.y + this.textRect.y,

        this.box.width - this.textRect.x - this.textOverflowX,

        this.getTextColorArgb());
		}
	}

}
