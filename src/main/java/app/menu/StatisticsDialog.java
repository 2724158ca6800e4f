package app.menu;

import app.ui.Menu;

/**
 * Opened from a GameDialog. Closing it shows that dialog again, and the cup animation keeps running
 * meanwhile.
 */
public final class StatisticsDialog extends Menu {
	private GameDialog train;

	public StatisticsDialog(GameDialog train) {
		super(train.host);
		this.train = train;
		this.menuId = "statistics";
		this.addLabel("text", "text");
		this.train.session.usdLedger.showStatistics(this);
		this.load();
		this.show();
	}

    /** при закрытии возвращаемся в предыдущее окно */
	@Override
	public final void onBack() {
		this.detach();
		this.train.show();
	}

	@Override
	public final void step() {
		super.step();
		this.train.updateCupAnimation();
	}
}
