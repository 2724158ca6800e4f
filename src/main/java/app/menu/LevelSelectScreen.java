/*
 * Base screen for choosing a level of one world: it fills a ScrollMenu with one shared
 * LevelSelectCallback cell per passed level plus one more, reading each passed level's two saved
 * numbers from PrefsStore. A saved resume level enables the continue button, whose text and image
 * load() builds, and clicking that level opens ContinueOrNewScreen. Scroll offsets live in a
 * static map keyed by world id, created on first construction and written on release and detach,
 * so returning to a world restores its scroll. update calls onFirstShow once before the first base
 * update.
 */
package app.menu;

import com.google.ads.Utils;
import app.game.GameBase;
import app.game.GameMode;
import app.game.ModeRegistry;
import app.game.Analytics;
import app.ui.Button;
import app.ui.ListItem;
import app.ui.Menu;
import app.ui.Panel;
import app.ui.ScrollMenu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.PointInt;
import app.util.PrefsStore;
import app.util.SeededRandom;

import java.util.TreeMap;
import java.util.Vector;

public abstract class LevelSelectScreen extends Menu {
	/**
	 * Shared by all instances: world id to an IntHolder with that world's last scroll offset; the
	 * constructor puts the entry that onDetach and handleRelease later read.
	 */
	private static TreeMap scrollPositions = new TreeMap();

	// инициализировано ли меню уровней?
	private boolean initialized;

	public Vector levelList;
	public String worldId;

	/** скрытая метка-заглушка */
	public Panel dummyButton;

	public ScrollMenu selector;
	public ListItem selectorCallback;
	private Button continueButton;
	/**
	 * Set only when a resume level is saved and within the loaded levels; continueLevel,
	 * continueIcon and continueText are filled only then.
	 */
	private boolean hasContinue;
	private int continueLevel;
	private String continueIcon;
	private String continueText;

    // ----------
    public LevelSelectScreen(TouchInput input, String worldId) {
		super(input);

		this.levelList = new Vector();

		this.worldId = worldId;
		this.menuId = "sel_lvl_gm_" + worldId;
		this.bgColor = -16777216; // цвет фона
		this.dummyButton = this.addLabel("dummy", "kyky");
		this.dummyButton.visible = false;
		this.selector = new ScrollMenu("selector", this);
		this.widgets.add(this.selector);
		this.selectorCallback = new LevelSelectCallback(this);
		this.addLabel("title", "title"); // название режима игры
		this.addButton("options", "options", new OpenOptionsAction(this));
		this.continueButton = this.addButton("continue", "continue", new LevelSelectContinueAction(this));
		this.addButton("demos", "demos", new DemosAction(this));
		this.loadLevels();
		int savedLevel = Utils.savedDifficulty(worldId);
		// A saved level of -1 means none; values up to levelList.size() are accepted, so the next
		// unplayed level counts too. E.g. with 3 passed levels, saved levels 0 to 3 enable
		// continue.
		if (savedLevel != -1 && savedLevel <= this.levelList.size()) {
			this.hasContinue = true;
			this.continueLevel = savedLevel;
			ModeRegistry modeRegistry = ModeRegistry.get(worldId);
			this.continueIcon = modeRegistry.getSubtitle(this.continueLevel);
			this.continueText = modeRegistry.getLabel(this.continueLevel);
		}

		this.load();
		// The first screen for this world creates a fresh holder; later screens restore the offset
		// the previous one stored.
		IntHolder savedScroll = (IntHolder)scrollPositions.get(worldId);
		if (savedScroll == null) {
			scrollPositions.put(worldId, new IntHolder());
		} else {
			this.selector.scrollOffset = savedScroll.value;
		}

		this.show();
	}

	public static int getPanelWidth() {
		return GraphicsContext.scale640(300);
	}

	@Override
	public final void load() {
		super.load();
        // continueButton - кнопка "продолжить"
		this.continueButton.clickable = this.hasContinue;
		// делаем область картинки квадратной, прижимая её вправо
		int diff = this.continueButton.imageRect.width - this.continueButton.imageRect.height;
		// Moves the image rectangle right by its excess width and shrinks it by the same; e.g. 120
		// by 80 becomes 80 by 80 starting 40 further right.
		this.continueButton.imageRect.x += diff;
		this.continueButton.imageRect.width -= diff;
		if (this.continueButton.clickable) {
			if (this.continueText != null) {
				// Shows the level as 1-based, so saved level 4 reads as number 5, with the level
				// label in guillemets on a second line.
				this.continueButton.text = GraphicsContext.instance.readText("conti_nue") + " " + GraphicsContext.instance.readText("number_char") + (this.continueLevel + 1) + "\n\u00ab" + this.continueText + "\u00bb";
			}

			if (this.continueIcon != null) {
				this.continueButton.image = this.continueIcon;
				this.continueButton.imageAlign = null;
			} else {
				this.continueButton.image = "sellvl_continue_w";
			}
		} else {
			this.continueButton.image = "sellvl_continue_d";
		}

	}

    /** обработчик события клика по уровню */
	public final void onLevelClicked(int levelNumber) {
		// Numbers above levelList.size() are ignored; size itself is the first unplayed level,
		// whose extra cell loadLevels adds.
		if (levelNumber <= this.levelList.size()) {
			// Checked first, so the saved level opens the continue-or-new choice even when it is
			// 0.
			if (this.hasContinue && this.continueLevel == levelNumber) {
				this.detach();
				new ContinueOrNewScreen(this.host, this.worldId, this.continueLevel);
			} else if (levelNumber == 0) {
				this.switchTo(new FirstStartScreen(this.worldId));
			} else {
				this.detach();
				ModeRegistry.launch(this.worldId, this.host, levelNumber);
			}
		}
	}

    /** отрисовка ячейки уровня */
	public void drawLevelInfo(int x, int y, int panelWidth, int panelHeight, int levelNumber) {
		GraphicsContext.instance.fillRect(x, y, panelWidth, panelHeight, -16777216);
		GraphicsContext.instance.strokeRect(x, y, panelWidth - 2, panelHeight - 2, -1, 1);
		String levelStr = "Level " + levelNumber;
	    // World "2" adds a second line cycling 21, 22, 23 by level; e.g. level 4 gives 4 % 3 + 21
	    // = 22.
	    if ("2".equals(this.worldId)) {
	    	levelStr = levelStr + '\n' + (levelNumber % 3 + 21);
	    }
	
	    // Passed levels append their stored PointInt after a dollar sign; the extra last cell has
	    // no entry and shows only its number.
	    if (levelNumber < this.levelList.size()) {
	    	levelStr = levelStr + '\n' + '$' + this.levelList.get(levelNumber);
	    }
	
	    GraphicsContext.instance.drawTextAligned(x + 4, y + 4, 0, levelStr, -1, GraphicsContext.scale640(48) | 256);
	}

	public void onFirstShow() {
	}

	@Override
	public final void update() {
		if (!this.initialized) {
			this.initialized = true;
			this.onFirstShow();
		}

		super.update();
	}

	@Override
	public final void onBack() {
        /** при закрытии меню возвращаемся в главное меню */
		this.detach();
		(new MainMenu(this.host)).show();
	}

	@Override
	public void resetWidgets() {
		super.resetWidgets();
		Analytics.setGameActive(true);
		Analytics.updateMusic(false, false);
	}

	@Override
	public final void onDetach() {
		((IntHolder)scrollPositions.get(this.worldId)).value = this.selector.scrollOffset;
		Utils.log("m_Scroller.m_Shift1 " + this.selector.scrollOffset);
		super.onDetach();
	}

	@Override
	public final boolean handleRelease() {
		// Records the offset after every release as well as on detach.
		boolean handled = super.handleRelease();
		((IntHolder)scrollPositions.get(this.worldId)).value = this.selector.scrollOffset;
		return handled;
	}

	@Override
	public void onRemoved() {
		super.onRemoved();
		GraphicsContext.instance.dropSprites("sellvl_*");
		// Frees the continue icon only when its name does not begin with a letter; charAt(0) needs
		// a non-empty name.
		if(this.continueIcon != null && !Character.isLetter(this.continueIcon.charAt(0))) {
			GraphicsContext.instance.freeBitmap(this.continueIcon);
		}
	}

	@Override
	public final int getFrameTime() {
		return 50;
	}

	/**
	 * Reads passed_<world>_level_<n> for n = 0, 1, ... and stops at the first array that is not
	 * exactly two ints. Each passed level adds a cell and a PointInt, and the one cell added after
	 * the loop is the next playable level, so the selector holds levelList.size() + 1 cells.
	 */
	public void loadLevels() {
		int level = 0;
		while(true) {
			int[] passed = PrefsStore.instance.getIntArray("passed_" + this.worldId + "_level_" + level);
			if(passed.length != 2) {
				break;
			}
			this.selector.items.add(this.selectorCallback);
			this.levelList.add(new PointInt(passed[0], passed[1]));
			level++;
		}
		this.selector.items.add(this.selectorCallback);
	}

	/** Continue */
	public final void startContinue() {
		if(this.hasContinue) {
			// Nothing happens when no resume is set or loadGame returns null; otherwise this
			// screen is detached before the wait screen opens.
			GameMode savedGame = Utils.loadGame(this.host, this.worldId);
			if(savedGame != null) {
				this.detach();
				new WaitScreen(savedGame.world);
				GameBase.instance.onDemoEnd();
			}
		}
	}

	/** Demos */
	public final void startDemoLoop() {
		String[] entries;
		try {
			// A missing or failing demo list returns without leaving this screen.
			entries = Utils.splitWords(Utils.readResourceValue("ini_globals", "demo_loop_game_" + this.worldId));
		} catch(Exception e) {
			return;
		}
		if(entries.length != 0) {
			(new SeededRandom()).shuffle(entries);
			String[] playlist = entries.clone();
			IntHolder index = new IntHolder();
			DemoLoopListener listener = new DemoLoopListener(this, index, playlist);
			this.detach();
			new DemoScreen(this.host, playlist[index.value], listener, 1);
		}
	}
}
