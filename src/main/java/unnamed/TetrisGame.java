/*
 * A Tetris game on a GameCanvas. The well, the falling piece and its position are shared by the
 * timer thread and the key handlers, so every change runs synchronized on the game. The timer
 * calls drop after each delay, and drop locks a piece that can no longer fall. Locking copies the
 * piece into the well, clears full rows, scores them and spawns the next piece. A piece that can't
 * enter ends the game and stops the timer.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Tetris: pieces fall on a timer into a well of 10 by 20 blocks.
 */
public final class TetrisGame extends GameCanvas implements Runnable, CommandListener {
	static final int COLUMNS = 10;
	static final int ROWS = 20;

	/** The block sizes that have icons, largest first. */
	private static final int[] BLOCK_SIZES = { 12, 10, 8, 6 };

	/** The score of 1, 2, 3 and 4 rows cleared at once. */
	private static final int[] ROW_SCORES = { 0, 40, 100, 300, 1200 };

	/** The locked blocks: the piece that left each one, or null. */
	Tetromino[][] well = new Tetromino[ROWS][COLUMNS];

	/**
	 * The falling piece is a shared entry of Tetromino.ALL_PIECES, so spawn resets its rotation.
	 */
	Tetromino piece;
	/**
	 * The well cell where the top-left of the piece's shape array sits.
	 */
	int pieceX, pieceY;
	int score;
	int rowsCleared;
	boolean gameOver;

	private int blockSize;
	/**
	 * Milliseconds the timer sleeps between drops.
	 */
	private int delay = 600;
	private Random random = new Random();
	/**
	 * The timer runs only while it is the thread stored here, so pause ends it by clearing this
	 * field.
	 */
	private Thread thread;

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command newCommand = new Command("New", Command.SCREEN, 2);

	public TetrisGame() {
		super(false);
		setTitle("Tetris");

		// The smallest size is the fallback; the loop takes the largest that fits the whole well.
		// On 176 by 208 pixels, size 12 needs 240 pixels of height and fails, so 10 is used,
		// taking 100 by 200 pixels.
		blockSize = BLOCK_SIZES[BLOCK_SIZES.length - 1];
		for (int i = 0; i < BLOCK_SIZES.length; i++) {
			if (BLOCK_SIZES[i] * COLUMNS <= getWidth() && BLOCK_SIZES[i] * ROWS <= getHeight()) {
				blockSize = BLOCK_SIZES[i];
				break;
			}
		}
		Tetromino.loadIcons(blockSize);

		newGame();

		addCommand(exitCommand);
		addCommand(newCommand);
		setCommandListener(this);
	}

	final synchronized void newGame() {
		well = new Tetromino[ROWS][COLUMNS];
		score = 0;
		rowsCleared = 0;
		gameOver = false;
		spawn();
		repaint();
	}

	/** Brings in a random piece at the top; the game ends if it can't enter. */
	private void spawn() {
		piece = Tetromino.ALL_PIECES[random.nextInt(Tetromino.ALL_PIECES.length)];
		piece.rotation = 0;
		// Centres the piece; a shape 4 wide starts at column (10 - 4) / 2 = 3.
		pieceX = (COLUMNS - piece.getWidth()) / 2;
		pieceY = 0;
		if (!fits(piece.getShape(), pieceX, pieceY)) {
			gameOver = true;
			pause();
		}
	}

	private boolean fits(byte[][] shape, int x, int y) {
		for (int r = 0; r < shape.length; r++) {
			for (int c = 0; c < shape[r].length; c++) {
				if (shape[r][c] != 0) {
					int wx = x + c, wy = y + r;
					// Cells outside the well count as taken, so the walls, floor and top stop the
					// piece.
					if (wx < 0 || wx >= COLUMNS || wy < 0 || wy >= ROWS || well[wy][wx] != null) {
						return false;
					}
				}
			}
		}
		return true;
	}

	final synchronized boolean move(int dx, int dy) {
		if (gameOver || !fits(piece.getShape(), pieceX + dx, pieceY + dy)) {
			return false;
		}
		pieceX += dx;
		pieceY += dy;
		repaint();
		return true;
	}

	final synchronized void rotate() {
		// Only the next rotation at the current position is tried; it is refused if blocked.
		if (!gameOver && fits(piece.getNextShape(), pieceX, pieceY)) {
			piece.rotate();
			repaint();
		}
	}

	/** Moves the piece down one row, or locks it when it can't move. */
	final synchronized void drop() {
		if (!gameOver && !move(0, 1)) {
			lock();
		}
	}

	final synchronized void hardDrop() {
		// move returns false when blocked or when the game is over, so the loop always ends.
		while (move(0, 1)) {
		}
		if (!gameOver) {
			lock();
		}
	}

	private void lock() {
		byte[][] shape = piece.getShape();
		for (int r = 0; r < shape.length; r++) {
			for (int c = 0; c < shape[r].length; c++) {
				if (shape[r][c] != 0) {
					// The piece reached this position only through fits, so every cell written
					// here is inside the well.
					well[pieceY + r][pieceX + c] = piece;
				}
			}
		}

		int cleared = 0;
		// Rows are scanned from the bottom. After a full row is removed, r++ checks the same index
		// again, since it now holds the row that was above. If rows 18 and 19 are full, row 19 is
		// cleared twice, cleared becomes 2 and the score rises by 100.
		for (int r = ROWS - 1; r >= 0; r--) {
			boolean full = true;
			for (int c = 0; c < COLUMNS && full; c++) {
				full = well[r][c] != null;
			}
			if (full) {
				for (int above = r; above > 0; above--) {
					well[above] = well[above - 1];
				}
				// Shifting leaves rows 0 and 1 sharing one array, so row 0 gets a fresh empty one.
				well[0] = new Tetromino[COLUMNS];
				cleared++;
				r++;
			}
		}
		rowsCleared += cleared;
		score += ROW_SCORES[cleared];

		spawn();
		repaint();
	}

	/** Stops the timer. */
	public final void pause() {
		thread = null;
	}

	protected final void showNotify() {
		// There is no timer after game over, and the null check stops a second one from starting.
		if (!gameOver && thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	protected final void hideNotify() {
		pause();
	}

	public final void run() {
		Thread t = Thread.currentThread();
		while (t == thread) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			// Checked again after the sleep, so a paused timer doesn't make one more drop.
			if (t == thread) {
				drop();
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
			case LEFT:
				move(-1, 0);
				break;
			case RIGHT:
				move(1, 0);
				break;
			case UP:
				rotate();
				break;
			case DOWN:
				drop();
				break;
			case FIRE:
				hardDrop();
				break;
		}
	}

	/**
	 * Keys held down repeat their action.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	public final void paint(Graphics g) {
		int width = getWidth(), height = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);

		int originX = 2;
		// The well is centred vertically, with a one-pixel border drawn around it.
		int originY = (height - ROWS * blockSize) / 2;
		g.setColor(0x5182CE);
		g.drawRect(originX - 1, originY - 1, COLUMNS * blockSize + 1, ROWS * blockSize + 1);

		// Locked so the timer or keys can't change the well or the piece halfway through a frame.
		synchronized (this) {
			for (int r = 0; r < ROWS; r++) {
				for (int c = 0; c < COLUMNS; c++) {
					if (well[r][c] != null) {
						g.drawImage(well[r][c].image, originX + c * blockSize, originY + r * blockSize, 0);
					}
				}
			}
			byte[][] shape = piece.getShape();
			for (int r = 0; r < shape.length; r++) {
				for (int c = 0; c < shape[r].length; c++) {
					if (shape[r][c] != 0) {
						g.drawImage(piece.image, originX + (pieceX + c) * blockSize, originY + (pieceY + r) * blockSize, 0);
					}
				}
			}
		}

		Font font = ScreenManager.getPlainFont();
		g.setFont(font);
		g.setColor(0xFFFFFF);
		// The score and row count are drawn to the right of the well.
		int textX = originX + COLUMNS * blockSize + 6;
		g.drawString("Score", textX, originY, 0);
		g.drawString(Integer.toString(score), textX, originY + font.getHeight(), 0);
		g.drawString("Rows", textX, originY + 3 * font.getHeight(), 0);
		g.drawString(Integer.toString(rowsCleared), textX, originY + 4 * font.getHeight(), 0);
		if (gameOver) {
			g.setColor(0xFF501D);
			g.drawString("GAME OVER", width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == newCommand) {
			newGame();
			// newGame clears gameOver, so showNotify can start a timer if none is running.
			showNotify();
		} else if (command == exitCommand) {
			// The timer is stopped before the screen is removed.
			pause();
			ScreenManager.popScreen();
		}
	}
}
