package app.menu;

import app.game.GameBase;
import app.game.Game;
import app.game.ModeRegistry;
import app.game.Analytics;
import app.ui.Button;
import app.ui.Panel;
import app.ui.Widget;
import app.util.FontHandle;
import app.util.GraphicsContext;

/**
 * Level-complete dialog. Buttons stay unclickable for the first 1234 ms, and the win sound starts
 * at that same moment.
 */
public final class WinDialog extends GameDialog {
	public boolean sendPending;
	private long soundStartTime;
	private boolean buttonsClickable;
	private FontHandle soundHandle;
	private boolean soundStarted;
	private long sendTime;
	private long createdAt;
	public boolean canContinue;
	public Button nextButton;
	public Button quitButton;
	private Button statsButton;
	private Button sendButton;
	private Button noSendButton;

    /** окно завершения уровня */
	public WinDialog(Game session, boolean withSend) {
		super(session.context.host);
		this.createdAt = System.currentTimeMillis();
		this.session = session;
		// Next is offered only if session.host.hasNextLevel() was true when the dialog was created.
		this.canContinue = session.host.hasNextLevel();
		this.menuId = "win_dlg";
		this.addLabel("text", "TEXT"); // заголовок
		this.addLabel("cup1", "");
		this.addLabel("cup2", "");
		this.addLabel("money_title_1", "earned"); // доход за уровень
		this.addLabel("money_title_2", "total"); // общий доход
		// Example: usd 1200 with baseline 1500 shows "$ -300". Zero or more gets a "+", so zero
		// shows "+0".
		int earned = session.usd - session.usdBaseline;
		Panel earnedLabel = this.addLabel("money_value_1", "$ " + (earned < 0?"":"+") + earned); // доход за уровень в $
		this.addLabel("money_value_2", "$ " + session.usd); // общий доход в $
        // кнопка "следующий уровень"
		this.nextButton = this.addButton("next", "next", new NextLevelAction(this));
		this.nextButton.clickable = false;
		if(!this.canContinue) {
			this.nextButton.visible = false;
		}
        // кнопка "выйти в меню"
		this.quitButton = this.addButton("quit", "quit", new WinQuitAction(this));
		this.quitButton.clickable = false;
        // кнопка "статистика"
		this.statsButton = this.addButton("st_info", "statistics", new StatisticsAction(this));
		this.statsButton.clickable = false;
		// With the send choice, next and quit stay hidden until send or nosend is chosen.
		if(withSend) {
			this.nextButton.visible = false;
			this.quitButton.visible = false;
            // кнопка "отправить"
			this.sendButton = this.addButton("send", "send", new SendAction(this));
			this.sendButton.clickable = false;
            // кнопка "не отправлять"
			this.noSendButton = this.addButton("nosend", "nosend", new NoSendAction(this));
			this.noSendButton.clickable = false;
		}

		this.load();
		// Negative earnings get their own text color, applied after load().
		if(earned < 0) {
			earnedLabel.textColor = -65536; // цвет для отрицательного дохода
		}
		this.show();
		Analytics.updateMusic(false, false);
	}

	@Override
	public final void detach() {
		// Stops the win sound whenever the dialog is detached.
		if (this.soundHandle != null) {
			this.soundHandle.setLooping(false);
			this.soundHandle.setVolume(0);
		}
		super.detach();
	}

    /** обработчик события клика по выходу в гл. меню */
	@Override
    public final void onBack() {
        // Quit handler. It is ignored while sendPending is set, that is, after Send and
        // before next and quit return.
        if (!this.sendPending) {
            String modeName = this.session.host.getModeName();
            this.session.host.dispose();
            this.detach();
            ModeRegistry.getInfo(modeName, this.host);
        }
    }

	@Override
	public final void step() {
		super.step();
		long now = System.currentTimeMillis();
		// Fallback: 7000 ms after Send, restores next and quit if EnableButtonsTask has not
		// already done so.
		if(this.sendPending && this.sendTime != 0L && now > this.sendTime + 7000L) {
			this.sendPending = false;
			if(this.canContinue) {
				this.nextButton.visible = true;
			}
			this.quitButton.visible = true;
		}

		// One-time step that makes every button clickable, including hidden ones.
		if(!this.buttonsClickable && now > this.createdAt + 1234L) {
			this.buttonsClickable = true;
			for(int i = 0; i < this.widgets.size(); ++i) {
				Widget widget = (Widget) this.widgets.get(i);
				if(widget instanceof Button) {
					widget.clickable = true;
				}
			}
		}

		this.fadeWinSound();
		if(!this.soundStarted && now > this.createdAt + 1234L) {
			this.soundStarted = true;
			this.soundHandle = Analytics.createSound("wav_game_win", 100);
			if(this.soundHandle != null) {
				this.soundHandle.setLooping(true);
			}
			this.soundStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public final void onRemoved() {
		GraphicsContext.instance.dropSprites("win_cup");
	}

	@Override
	public final void fadeWinSound() {
		if (this.soundHandle != null) {
			// Counts 200 ms steps, and the size drops by one per step from 100. For example, 3 s
			// gives 15 steps and size 85. After 70 steps (14 s) the sound is stopped.
			long elapsed = (System.currentTimeMillis() - this.soundStartTime) / 200L;
			if (elapsed > 70L) {
				this.soundHandle.setLooping(false);
				this.soundHandle.setVolume(0);
			} else if (elapsed > 0L) {
				this.soundHandle.setVolume(100 - (int) elapsed);
			}
		}
	}

    /** переход на следующий уровень */
	public final void onNext() {
		String modeName = this.session.host.getModeName();
		int levelIdx = this.session.level;
		this.session.host.dispose();
		this.detach();
		ModeRegistry.launch(modeName, this.host, levelIdx + 1);
	}

	/**
	 * Send handler. hideSendChoice shows next and quit, but they are hidden again at once
	 * until the posted task or the fallback restores them.
	 */
	public final void onSend() {
		this.hideSendChoice();
		this.nextButton.visible = false;
		this.quitButton.visible = false;
		EnableButtonsTask task = new EnableButtonsTask(this);
		this.sendPending = true;
		this.sendTime = System.currentTimeMillis();
		GameBase.instance.postToMain(task);
	}

	/**
	 * Needs the withSend buttons; without them sendButton is null.
	 */
	public final void hideSendChoice() {
		this.sendButton.visible = false;
		this.noSendButton.visible = false;
		if(this.canContinue) {
			this.nextButton.visible = true;
		}
		this.quitButton.visible = true;
	}
}
