/*
 * Icon-grid menu that launches four games. Each game canvas is built on its first selection and
 * reused afterwards, so returning to a game shows the same instance. Each grid callback pushes its
 * canvas onto the ScreenManager stack. pauseGames halts the games that already exist, and Exit
 * pops the menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class GamesMenu extends IconGridCanvas implements CommandListener {

	private BubbletCanvas bubbletGame;

	private TetrisGame tetrisGame;

	private GomokuCanvas gobangGame;

	private BlackjackCanvas blackjackGame;

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	public GamesMenu() {
		super("Games");

		addCommand(exitCommand);
		setCommandListener(this);

		// Callbacks reach the lazy getters through the static accessors below, passing the
		// enclosing menu.
		addItem("Bubblet", "/net/fenrivel/game/icons/bubblet48.png", new Callback() {
			public final void execute() {
				ScreenManager.pushScreen(GamesMenu.bubbletOf(GamesMenu.this));
			}
		});
		addItem("Tetris", "/net/fenrivel/game/icons/tetris48.png", new Callback() {
			public final void execute() {
				ScreenManager.pushScreen(GamesMenu.tetrisOf(GamesMenu.this));
			}
		});
		addItem("Gobang", "/net/fenrivel/game/icons/gobang48.png", new Callback() {
			public final void execute() {
				ScreenManager.pushScreen(GamesMenu.gobangOf(GamesMenu.this));
			}
		});
		addItem("Blackjack", "/net/fenrivel/game/icons/blackjack48.png", new Callback() {
			public final void execute() {
				ScreenManager.pushScreen(GamesMenu.blackjackOf(GamesMenu.this));
			}
		});
	}

	/**
	 * Creates the canvas on the first call and returns the same object on later calls; the other
	 * three getters follow the same pattern.
	 */
	private BlackjackCanvas getBlackjack() {
		if (blackjackGame == null) {
			blackjackGame = new BlackjackCanvas();
		}
		return blackjackGame;
	}

	private GomokuCanvas getGobang() {
		if (gobangGame == null) {
			gobangGame = new GomokuCanvas();
		}
		return gobangGame;
	}

	private BubbletCanvas getBubblet() {
		if (bubbletGame == null) {
			bubbletGame = new BubbletCanvas();
		}
		return bubbletGame;
	}

	private TetrisGame getTetris() {
		if (tetrisGame == null) {
			tetrisGame = new TetrisGame();
		}
		return tetrisGame;
	}

	/**
	 * Acts only on games already created, and only on Bubblet and Tetris; the other two games are
	 * left as they are.
	 */
	public final void pauseGames() {
		if (bubbletGame != null) {
			bubbletGame.cancelAnimation();
		}
		if (tetrisGame != null) {
			tetrisGame.pause();
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		// The base grid handles its own commands first; Exit then pops this menu.
		super.commandAction(command, displayable);
		if (command == exitCommand) {
			ScreenManager.popScreen();
		}
	}

	// accessors used by the menu callbacks

	public static BubbletCanvas bubbletOf(GamesMenu m) {
		return m.getBubblet();
	}

	public static TetrisGame tetrisOf(GamesMenu m) {
		return m.getTetris();
	}

	public static GomokuCanvas gobangOf(GamesMenu m) {
		return m.getGobang();
	}

	public static BlackjackCanvas blackjackOf(GamesMenu m) {
		return m.getBlackjack();
	}
}
