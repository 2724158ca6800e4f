package app.menu;

import app.ui.Menu;

/**
 * Opened from a Train. Closing it shows that Train again, and the cup animation keeps running
 * meanwhile.
 */
public final class StatisticsDialog extends Menu {
	private Train train;

	public StatisticsDialog(Train train) {
		super(train.host);
		this.train = train;
		this.menuId = "statistics";
		this.addLabel("text", "text");
		this.train.session.usdLedger.register(this);
		this.load();
		this.show();
	}

    /** при закрытии возвращаемся в предыдущее окно */
	@Override
	public final void onShow() {
		this.detach();
		this.train.show();
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
		this.train.updateCupAnimation();
	}
}
