package app.menu;

import app.ui.Menu;

/**
 * Opened from a GameDialog. Closing it shows that dialog again, and the win sound keeps fading
 * meanwhile.
 */
public final class StatisticsDialog extends Menu {
	private GameDialog dialog;

	public StatisticsDialog(GameDialog dialog) {
		super(dialog.host);
		this.dialog = dialog;
		this.menuId = "statistics";
		this.addLabel("text", "text");
		this.dialog.session.usdLedger.showStatistics(this);
		this.load();
		this.show();
	}

    /** при закрытии возвращаемся в предыдущее окно */
	@Override
	public final void onBack() {
		this.detach();
		this.dialog.show();
	}

	@Override
	public final void step() {
		super.step();
		this.dialog.fadeWinSound();
	}
}
