/*
 * Runs a same-colour bubble-popping game on a grid of 17-pixel cells sized to fit the canvas. A
 * tap or the fire key selects the connected same-colour group under the point through floodSelect.
 * A second press on a group of two or more calls popSelected, which scores n*(n-1), lets balls
 * fall, closes empty columns and checks for the end of the game. paint reads ballGrid and
 * selectedGrid to draw the balls with an outline and score badge, or a pulsing cursor ball on
 * keypad-only devices, whose frames a Timer advances while the canvas is shown. Lifetime
 * statistics live in static fields that are loaded from AppSettings when the class loads and
 * written back by finishGame.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the command listener for both this canvas and the lazily built statistics canvas, so
 * commandAction tells their commands apart by comparing Command references.
 */
public final class BubbletCanvas extends Canvas implements CommandListener {

    /**
     * Each ball colour has three image variants; the 17 variant fills a whole cell, and the 9 and
     * 12 variants are the smaller pulse frames of the keypad cursor ball.
     */
    private static Image ballRed9;
    private static Image ballRed12;
    private static Image ballRed17;
    private static Image ballGreen9;
    private static Image ballGreen12;
    private static Image ballGreen17;
    private static Image ballBlue9;
    private static Image ballBlue12;
    private static Image ballBlue17;
    private static Image ballYellow9;
    private static Image ballYellow12;
    private static Image ballYellow17;
    private static Image ballGrey9;
    private static Image ballGrey12;
    private static Image ballGrey17;
    /**
     * Lifetime statistics are shared by every instance; bigBurstScore is raised in memory on each
     * pop but only written to AppSettings by finishGame.
     */
    private static int gamesPlayed;
    private static int averageScore;
    private static int highScore;
    private static int bigBurstScore;

    private Random random;
    /**
     * score is the running total of the current game, and the title bar shows it after every pop.
     */
    private int score;
    /**
     * gameActive turns false when popSelected finds no move left; it gates all input and chooses
     * between the in-game overlays and the game-over text in paint.
     */
    private boolean gameActive;

    /**
     * Set once in the constructor from the canvas size and never recomputed, so both grids keep
     * their first dimensions.
     */
    private int columnCount;
    private int rowCount;
    /**
     * Indexed [column][row] with row 0 at the top; 0 marks an empty cell and 1 to 5 are the
     * colours that paint draws as red, green, blue, yellow and grey.
     */
    private int[][] ballGrid;
    /**
     * Marks the group found by the last floodSelect; code that changes the board or moves the
     * cursor clears it so stale flags never point at moved balls.
     */
    private boolean[][] selectedGrid;
    /**
     * Cursor cell for keypad play; pointer taps leave it alone, but popSelected may move it after
     * a pop.
     */
    private int cursorColumn;
    private int cursorRow;
    /**
     * Pixel margins that centre the grid in the canvas; the same values convert taps back to
     * cells.
     */
    private int gridOffsetX;
    private int gridOffsetY;
    /**
     * Pulse frame 0 to 2, written by the timer thread and read by paint.
     */
    private int animFrame;
    private Timer animTimer;
    private Command newCommand;
    private Command exitCommand;
    private Command statisticsCommand;
    /**
     * Created on first use by getStatisticsScreen; okCommand belongs to that canvas, not to this
     * one.
     */
    private Canvas statisticsCanvas;
    private Command okCommand;

    static {
        // The statistics are read before the images. A failing image load skips the loads after it
        // and leaves those images null, but the saved counters are still restored.
        try {
            gamesPlayed = AppSettings.getInt("Bubblet-Games", 0);
            averageScore = AppSettings.getInt("Bubblet-Average", 0);
            highScore = AppSettings.getInt("Bubblet-High", 0);
            bigBurstScore = AppSettings.getInt("Bubblet-Big-Burst", 0);
            ballRed9 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_red9.png");
            ballRed12 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_red12.png");
            ballRed17 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_red17.png");
            ballGreen9 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_green9.png");
            ballGreen12 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_green12.png");
            ballGreen17 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_green17.png");
            ballBlue9 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_blue9.png");
            ballBlue12 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_blue12.png");
            ballBlue17 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_blue17.png");
            ballYellow9 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_yellow9.png");
            ballYellow12 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_yellow12.png");
            ballYellow17 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_yellow17.png");
            ballGrey9 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_grey9.png");
            ballGrey12 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_grey12.png");
            ballGrey17 = Image.createImage("/net/fenrivel/game/bubblet/icons/ball_grey17.png");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public BubbletCanvas() {
        setTitle("Bubblet");
        random = new Random(System.currentTimeMillis());
        // A 176x208 canvas gives 10 columns and 12 rows, with margins of (176-170)/2 = 3 pixels
        // left and right and (208-204)/2 = 2 top and bottom.
        columnCount = getWidth() / 17;
        rowCount = getHeight() / 17;
        gridOffsetX = (getWidth() - (columnCount * 17)) / 2;
        gridOffsetY = (getHeight() - (rowCount * 17)) / 2;
        // The cursor starts in the middle cell, for example column 5 and row 6 on a 10x12 grid.
        cursorColumn = columnCount / 2;
        cursorRow = rowCount / 2;
        ballGrid = new int[columnCount][rowCount];
        selectedGrid = new boolean[columnCount][rowCount];
        clearSelection();
        exitCommand = new Command("Exit", Command.EXIT, 1);
        newCommand = new Command("New", Command.SCREEN, 1);
        statisticsCommand = new Command("Statistics", Command.SCREEN, 2);
        addCommand(exitCommand);
        addCommand(newCommand);
        addCommand(statisticsCommand);
        setCommandListener(this);
        // The grids must be allocated before this call, because resetBoard fills every cell and
        // then repaints.
        resetBoard();
    }

    /**
     * Builds the statistics canvas once and reuses it on later requests; the repaint makes a
     * reused canvas show the current counters.
     */
    private Displayable getStatisticsScreen() {
        if (statisticsCanvas == null) {
            statisticsCanvas = new Canvas() {
                public final void paint(Graphics graphics) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, getWidth(), getHeight());
                    // Five full-size balls at a 24-pixel pitch form a 120-pixel row that is
                    // centred, so on a 176-pixel-wide screen the first ball sits at x = 28.
                    graphics.drawImage(getBallRed17(), 
                                       ((getWidth() - (5 * 24)) / 2) + 0 * 24, 
                                       20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(getBallGreen17(), 
                                       ((getWidth() - (5 * 24)) / 2) + 1 * 24, 
                                       20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(getBallGrey17(), 
                                       ((getWidth() - (5 * 24)) / 2) + 2 * 24, 
                                       20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(getBallYellow17(), 
                                       ((getWidth() - (5 * 24)) / 2) + 3 * 24, 
                                       20, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(getBallBlue17(), 
                                       ((getWidth() - (5 * 24)) / 2) + 4 * 24, 
                                       20, Graphics.TOP | Graphics.LEFT);
                    int labelWidth, top;
                    graphics.setColor(0, 0, 0);
                    // The value column starts 10 pixels past the widest label, so all four values
                    // line up.
                    labelWidth = graphics.getFont().stringWidth("Big Burst:") + 10;
                    top = 50;
                    graphics.drawString("Games:", 20, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(String.valueOf(getGamesPlayed()), 20 + labelWidth, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    // Each row moves down by one font height plus 5 pixels of spacing.
                    top += graphics.getFont().getHeight() + 5;
                    graphics.drawString("Average:", 20, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(String.valueOf(getAverageScore()), 20 + labelWidth, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    top += graphics.getFont().getHeight() + 5;
                    graphics.drawString("High:", 20, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(String.valueOf(getHighScore()), 20 + labelWidth, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    top += graphics.getFont().getHeight() + 5;
                    graphics.drawString("Big Burst:", 20, top, 
                                        Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(String.valueOf(getBigBurstScore()), 20 + labelWidth, top, 
                                        Graphics.TOP | Graphics.LEFT);
                }
            };
            statisticsCanvas.setTitle("Statistics");
            okCommand = new Command("OK", Command.OK, 1);
            statisticsCanvas.addCommand(okCommand);
            statisticsCanvas.setCommandListener(this);
        }
        statisticsCanvas.repaint();
        return statisticsCanvas;
    }

    /**
     * Starts the cursor animation only on devices without pointer input, since only they draw the
     * cursor; the null check stops repeated show events from starting extra timers.
     */
    public final void showNotify() {
        if (hasPointerEvents() == false) {
            if (animTimer == null) {
                TimerTask task = new TimerTask() {
                    public final void run() {
                        // Runs on the timer thread every 300 ms after a 500 ms delay, cycling
                        // animFrame through 0, 1, 2 to get the small, medium and full pulse
                        // frames.
                        animFrame = (animFrame + 1) % 3;
                        repaint();
                    }
                };
                animTimer = new Timer();
                animTimer.schedule(task, 500, 300);
            }
        }
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, so the field is cleared and the next
     * showNotify creates a new timer.
     */
    public final void hideNotify() {
        if (hasPointerEvents() == false) {
            if (animTimer != null) {
                animTimer.cancel();
                animTimer = null;
            }
        }
    }

    /**
     * Public way to stop the animation timer; it does the same as hideNotify and leaves the field
     * null so showNotify can start a new timer.
     */
    public final void cancelAnimation() {
        if (hasPointerEvents() == false) {
            if (animTimer != null) {
                animTimer.cancel();
                animTimer = null;
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == newCommand) {
            // A running game with points is only abandoned after confirmation, and the callback
            // records it through finishGame before dealing a new board. A game that has ended was
            // already recorded by popSelected, and a game with no points is dropped without being
            // counted.
            if ((gameActive == true) && (score > 0)) {
                ConfirmAlert alert = new ConfirmAlert("Do you really want to begin a new game?", new Callback() {
                    public final void execute() {
                        finishGame();
                        resetBoard();
                    }
                });
                ScreenManager.pushScreen(alert);
            } else {
                resetBoard();
            }
        } else if (command == exitCommand) {
            // The timer is cancelled before leaving, whatever the pointer support, so its thread
            // stops repainting a canvas that is no longer shown.
            if (animTimer != null) {
                animTimer.cancel();
                animTimer = null;
            }
            ScreenManager.popScreen();    
        } else if (command == statisticsCommand) {
            ScreenManager.pushScreen(getStatisticsScreen());
        } else if (command == okCommand) {
            // Returns from the statistics canvas to the game and redraws the board.
            ScreenManager.popScreen();
            repaint();
        }
    }

    /**
     * Deals a random colour from 1 to 5 into every cell and resets the title, score and selection;
     * the cursor keeps its previous cell.
     */
    private void resetBoard() {
        setTitle("Bubblet");
        gameActive = true;
        score = 0;
        clearSelection();
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                ballGrid[column][row] = random.nextInt(5) + 1;            
            }
        }
        repaint();
    }

    /**
     * Recursive four-way flood fill that marks the connected cells holding the same value as the
     * start cell. Each cell is marked before its neighbours are visited, and marked neighbours are
     * skipped, so each cell is entered at most once; the recursion can reach the size of the
     * group. Callers clear selectedGrid first and start only on a ball.
     */
    private void floodSelect(int column, int row) {
        selectedGrid[column][row] = true;
        if ((column > 0) && (selectedGrid[column - 1][row] == false) && (ballGrid[column][row] == ballGrid[column - 1][row])) {
            floodSelect(column - 1, row);
        }
        if ((column < (columnCount - 1)) && (selectedGrid[column + 1][row] == false) && (ballGrid[column][row] == ballGrid[column + 1][row])) {
            floodSelect(column + 1, row);
        }
        if ((row > 0) && (selectedGrid[column][row - 1] == false) && (ballGrid[column][row] == ballGrid[column][row - 1])) {
            floodSelect(column, row - 1);
        }
        if ((row < (rowCount - 1)) && (selectedGrid[column][row + 1] == false) && (ballGrid[column][row] == ballGrid[column][row + 1])) {
            floodSelect(column, row + 1);
        }
    }

    /**
     * Removes the selected group, scores it, compacts the board, places the cursor and ends the
     * game when no two equal neighbours remain. The parameters are the pressed cell; they shadow
     * the cursor fields, which are only updated near the end.
     */
    private void popSelected(int cursorColumn, int cursorRow) {
        int score = 0;
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                if (selectedGrid[column][row] == true) {
                    ballGrid[column][row] = 0;
                    score++;
                }
            }
        }
        // A group of n balls scores n*(n-1): 2 balls give 2, 5 give 20 and 10 give 90, the same
        // figure paint shows in the badge before the pop.
        score *= score - 1;
        this.score += score;
        setTitle("Bubblet - " + this.score);
        // Largest single pop held in memory; it reaches storage only when finishGame runs.
        if (score > bigBurstScore) {
            bigBurstScore = score;
        }
        // let the remaining balls fall down into the emptied cells
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                if (ballGrid[column][row] == 0) {
                    // Rows are scanned top to bottom, and each empty cell pulls everything above
                    // it down one place and empties row 0. A column A, empty, B (top to bottom)
                    // becomes empty, A, B; because rows are visited in increasing order, later
                    // empty cells still see the balls already moved.
                    for (int move = row; move > 0; move--) { 
                        ballGrid[column][move] = ballGrid[column][move - 1];    
                    }
                    ballGrid[column][0] = 0;
                }
            }        
        }
        // close up empty columns by shifting the columns to their right leftwards
        for (int column = columnCount - 1; column >= 0; column--) {
            // Columns are walked from the right, so a column shifted into an emptied index has
            // already been checked and runs of empty columns collapse too. Columns X, empty,
            // empty, Y become X, empty, Y, empty at index 2 and then X, Y, empty, empty at index
            // 1.
            boolean emptyColumn = true;
            for (int row = 0; row < rowCount; row++) {
                if (ballGrid[column][row] != 0) {
                    emptyColumn = false;
                    break;
                }
            }
            if (emptyColumn == true) {
                for (int col = column; col < columnCount - 1; col++) {
                    for (int row = 0; row < rowCount; row++) {
                        ballGrid[col][row] = ballGrid[col + 1][row];
                    }
                }
                for (int row = 0; row < rowCount; row++) {
                    ballGrid[columnCount - 1][row] = 0;
                }
            }
        }
        // If the pressed cell is now empty, the cursor moves to the first ball found by scanning
        // columns from the pressed one leftward and, within each, rows from the pressed row
        // downward. If no ball is found, the cursor fields keep their old values.
        if (ballGrid[cursorColumn][cursorRow] == 0) {
            for (int column = cursorColumn; column >= 0; column--) {
                boolean found = false;
                for (int row = cursorRow; row < rowCount; row++) {
                    if (ballGrid[column][row] != 0) {
                        this.cursorColumn = column;
                        this.cursorRow = row;
                        found = true;
                        break;
                    }
                }
                if (found == true) {
                    break;
                }
            }
        } else {
            this.cursorColumn = cursorColumn;
            this.cursorRow = cursorRow;
        }
        // the game ends when no ball has a neighbour of the same colour
        boolean endOfGame = true;
        // Any pair of equal, non-empty orthogonal neighbours means a move remains; the inner break
        // and the check after the row loop leave both loops at the first pair found.
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                if (ballGrid[column][row] != 0) {
                    if ((column > 0) && (ballGrid[column][row] == ballGrid[column - 1][row])) {
                        endOfGame = false;
                        break;
                    }
                    if ((column < (columnCount - 1)) && (ballGrid[column][row] == ballGrid[column + 1][row])) {
                        endOfGame = false;
                        break;
                    }
                    if ((row > 0) && (ballGrid[column][row] == ballGrid[column][row - 1])) {
                        endOfGame = false;
                        break;
                    }
                    if ((row < (rowCount - 1)) && (ballGrid[column][row] == ballGrid[column][row + 1])) {
                        endOfGame = false;
                        break;
                    }
                }
            }
            if (endOfGame == false) {
                break;
            }
        }
        if (endOfGame == true) {
            // Ending with fewer than five balls left earns 20 points for each ball short of five:
            // 2 left gives 60 and an empty board gives 100.
            int remaining = 0;
            for (int column = 0; column < columnCount; column++) {
                for (int row = 0; row < rowCount; row++) {
                    if (ballGrid[column][row] != 0) {
                        remaining++;
                    }
                }
            }
            if (remaining < 5) {
                this.score += 20 * (5 - remaining);
                setTitle("Bubblet - " + this.score);
            }
            // The bonus is added before finishGame, so the recorded score includes it.
            gameActive = false;
            finishGame();
        }
    }

    /**
     * Counts the game, folds the score into the running mean, raises the high score and writes all
     * four counters to AppSettings. A failed save is only printed, and the in-memory values keep
     * their new numbers.
     */
    private void finishGame() {
        gamesPlayed++;
        // Integer running mean: after 3 games averaging 40, a score of 70 gives (3*40 + 70) / 4 =
        // 190 / 4 = 47, with the fraction dropped.
        averageScore = (((gamesPlayed - 1) * averageScore) + score) / gamesPlayed;
        if (score > highScore) {
            highScore = score;
        }
        AppSettings.putInt("Bubblet-Games", gamesPlayed);
        AppSettings.putInt("Bubblet-Average", averageScore);
        AppSettings.putInt("Bubblet-High", highScore);
        AppSettings.putInt("Bubblet-Big-Burst", bigBurstScore);
        try {
            AppSettings.save();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void clearSelection() {
        for (int x = 0; x < columnCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                selectedGrid[x][y] = false;
            }
        }
    }

    /**
     * paint, pointerPressed and the fire key use this count to tell a live group of two or more
     * from a lone ball or an empty selection.
     */
    private int countSelected() {
        int count = 0;
        for (int x = 0; x < columnCount; x++) {
            for (int y = 0; y < rowCount; y++) {
                if (selectedGrid[x][y] == true) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The first tap selects the group under the finger, and a second tap inside a selected group
     * of two or more pops it. A lone ball is only reselected; taps on empty cells, outside the
     * grid, or after the game ends are ignored.
     */
    public final void pointerPressed(int x, int y) {
        if (gameActive == true) {
            // Converts the pixel position to a cell: with a 3-pixel margin, x = 40 gives column
            // (40 - 3) / 17 = 2.
            int col = (x - gridOffsetX) / 17;
            int row = (y - gridOffsetY) / 17;
            if ((col < 0) || (col >= columnCount) || (row < 0) || (row >= rowCount)) {
                // do nothing
            } else if (ballGrid[col][row] == 0) {
                // do nothing
            } else {
                if ((countSelected() >= 2) && (selectedGrid[col][row] == true)) {
                    popSelected(col, row);
                    // The selection is cleared after the pop because compaction has moved balls
                    // away from the flagged cells.
                    clearSelection();
                } else {
                    clearSelection();
                    floodSelect(col, row);
                }
                repaint();
            }
        }
    }

    /**
     * Keypad play, used only when the device has no pointer input. Each arrow moves the cursor to
     * the nearest ball in that direction, skipping empty cells, and leaves it in place when there
     * is none.
     */
    public final void keyPressed(int code) {
        if ((gameActive == true) && (hasPointerEvents() == false)) {
            int action = getGameAction(code);
            switch (action) {
            case Canvas.LEFT:
                 for (int move = cursorColumn - 1; move >= 0; move--) {
                    if (ballGrid[move][cursorRow] != 0) {
                        cursorColumn = move;
                        break;
                    }
                }
                break;
            case Canvas.RIGHT:
                for (int move = cursorColumn + 1; move < columnCount; move++) {
                    if (ballGrid[move][cursorRow] != 0) {
                        cursorColumn = move;
                        break;
                    }
                }
                break;
            case Canvas.UP:
                for (int move = cursorRow - 1; move >= 0; move--) {
                    if (ballGrid[cursorColumn][move] != 0) {
                        cursorRow = move;
                        break;
                    }
                }
                break;
            case Canvas.DOWN:
                for (int move = cursorRow + 1; move < rowCount; move++) {
                    if (ballGrid[cursorColumn][move] != 0) {
                        cursorRow = move;
                        break;
                    }
                }
                break;
            // Fire selects or pops just like a tap on the cursor cell; it returns early so the
            // clearing below does not wipe the new selection.
            case Canvas.FIRE:
                if (countSelected() >= 2) {
                    popSelected(cursorColumn, cursorRow);
                    clearSelection();
                } else {
                    clearSelection();
                    floodSelect(cursorColumn, cursorRow);
                }
                return;
            default:
                return;
            }
            // Every cursor move drops the current selection, so fire after a move always starts a
            // fresh selection.
            clearSelection();
            repaint();
        }    
    }

    /**
     * Draws the white background and every ball at full size. While a game is running it then
     * either outlines the selected group and shows its score badge, or on keypad devices redraws
     * the cursor ball at the current pulse size; after the game ends it shows the game-over text
     * if anything was scored.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        for (int column = 0; column < columnCount; column++) {
            for (int row = 0; row < rowCount; row++) {
                int left = gridOffsetX + (column * 17);
                int top = gridOffsetY + (row * 17);
                // A value of 0 matches no case, so an empty cell keeps the white background.
                switch (ballGrid[column][row]) {
                case 1:
                    graphics.drawImage(ballRed17, left, top, 
                                       Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.drawImage(ballGreen17, left, top, 
                                       Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawImage(ballBlue17, left, top, 
                                       Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    graphics.drawImage(ballYellow17, left, top, 
                                       Graphics.TOP | Graphics.LEFT);
                    break;
                case 5:
                    graphics.drawImage(ballGrey17, left, top, 
                                       Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
        if (gameActive == true) {
            int selectedCount = countSelected();
            if (selectedCount > 1) {
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                int labelHeight = font.getHeight();
                graphics.setFont(font);
                String label = String.valueOf(selectedCount * (selectedCount - 1));
                int labelWidth = font.stringWidth(label);
                // The badge is a circle wide enough for the label in both directions, plus 2
                // pixels.
                int badgeDiameter = labelWidth > labelHeight ? labelWidth : labelHeight;
                badgeDiameter += 2;
                int badgeCenterX, badgeCenterY;
                int ballType = 0;
                badgeCenterX = -1;
                badgeCenterY = -1;
                boolean stretchX = false;
                boolean stretchY = false;
                graphics.setColor(0, 0, 0);
                // outline the selected group and place the score badge next to it
                for (int column = 0; column < columnCount; column++) {
                    for (int row = 0; row < rowCount; row++) {
                        if (selectedGrid[column][row] == true) {
                            ballType = ballGrid[column][row];
                            int left = gridOffsetX + (column * 17);
                            int top = gridOffsetY + (row * 17);
                            int right = left + (17 - 1);
                            int bottom = top + (17 - 1);
                            // Cells are visited column by column, so the first selected cell is
                            // the top cell of the leftmost selected column. If there is room, the
                            // badge sits just left of and above that cell. Otherwise the stretch
                            // flag makes every later selected cell move the badge past its own
                            // right or bottom edge, so the last one visited decides. For example,
                            // with a 14-pixel badge, a first cell at left = 3 sets stretchX.
                            if (badgeCenterX == -1) {
                                if (left < badgeDiameter + 2) {
                                    stretchX = true;
                                } else {
                                    badgeCenterX = left - (badgeDiameter / 2) - 2;
                                }
                            }
                            if (stretchX == true) {
                                badgeCenterX = right + (badgeDiameter / 2) + 2;
                            }
                            if (badgeCenterY == -1) {
                                if (top < badgeDiameter + 2) {
                                    stretchY = true;
                                } else {
                                    badgeCenterY = top - (badgeDiameter / 2) - 2;
                                }
                            }
                            if (stretchY == true) {
                                badgeCenterY = bottom + (badgeDiameter / 2) + 2;
                            }
                            // An edge is drawn wherever the neighbour is off the grid or holds a
                            // different value. Because the flood fill took every connected
                            // neighbour with the same value, these edges trace the group's border.
                            if ((column == 0) || (ballGrid[column][row] != ballGrid[column - 1][row])) {
                                graphics.drawLine(left, top, left, bottom);
                            }
                            if ((column == (columnCount - 1)) || (ballGrid[column][row] != ballGrid[column + 1][row])) {
                                graphics.drawLine(right, top, right, bottom);
                            }
                            if ((row == 0) || (ballGrid[column][row] != ballGrid[column][row - 1])) {
                                graphics.drawLine(left, top, right, top);
                            }
                            if ((row == (rowCount - 1)) || (ballGrid[column][row] != ballGrid[column][row + 1])) {
                                graphics.drawLine(left, bottom, right, bottom);
                            }
                        }
                    }
                }
                // All cells in the group share one value, so ballType from the last visited cell
                // gives the badge fill colour of the group.
                switch (ballType) {
                case 1:
                    graphics.setColor(255, 80, 29);
                    break;
                case 2:
                    graphics.setColor(89, 212, 59);
                    break;
                case 3:
                    graphics.setColor(15, 158, 254);
                    break;
                case 4:
                    graphics.setColor(254, 205, 4);
                    break;
                case 5:
                    graphics.setColor(168, 184, 184);
                    break;
                default:
                    graphics.setColor(255, 255, 255);
                }
                // A badge that would run off the right or bottom edge has its centre moved to
                // (size - diameter) / 2 on that axis.
                if (badgeCenterX > getWidth() - badgeDiameter - 2) {
                    badgeCenterX = (getWidth() - badgeDiameter) / 2; 
                }
                if (badgeCenterY > getHeight() - badgeDiameter - 2) {
                    badgeCenterY = (getHeight() - badgeDiameter) / 2; 
                }
                graphics.fillArc(badgeCenterX - (badgeDiameter / 2), 
                                 badgeCenterY - (badgeDiameter / 2), 
                                 badgeDiameter, badgeDiameter, 0, 360);
                graphics.setColor(0, 0, 0);
                graphics.drawArc(badgeCenterX - (badgeDiameter / 2), 
                                 badgeCenterY - (badgeDiameter / 2), 
                                 badgeDiameter, badgeDiameter, 0, 360);
                graphics.drawString(label, 
                                    badgeCenterX - (labelWidth / 2) + 1, 
                                    badgeCenterY - (labelHeight / 2) + 1, 
                                    Graphics.TOP | Graphics.LEFT);
            } else if (hasPointerEvents() == false) {
                // pulsing cursor ball: small, medium, full size
                int left = gridOffsetX + (cursorColumn * 17);
                int top = gridOffsetY + (cursorRow * 17);
                // The colour is still the white set at the top of paint, so this erases the
                // full-size ball drawn earlier before the pulse frame is drawn over it.
                graphics.fillRect(left, top, 17, 17);
                int center = 0;
                // The offsets 17/4 = 4, 17/8 = 2 and 0 centre the 9, 12 and 17 frames in the
                // 17-pixel cell, since (17-9)/2 = 4 and (17-12)/2 rounds down to 2.
                switch (animFrame) {
                case 0:
                    center = 17 / 4;
                    break;
                case 1:
                    center = 17 / 8;
                    break;
                case 2:
                    center = 0;
                    break;
                }
                switch (ballGrid[cursorColumn][cursorRow]) {
                case 1:
                    switch (animFrame) {
                    case 0:
                        graphics.drawImage(ballRed9, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(ballRed12, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(ballRed17, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    break;
                case 2:
                    switch (animFrame) {
                    case 0:
                        graphics.drawImage(ballGreen9, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(ballGreen12, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(ballGreen17, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    break;
                case 3:
                    switch (animFrame) {
                    case 0:
                        graphics.drawImage(ballBlue9, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(ballBlue12, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(ballBlue17, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    break;
                case 4:
                    switch (animFrame) {
                    case 0:
                        graphics.drawImage(ballYellow9, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(ballYellow12, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(ballYellow17, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    break;
                case 5:
                    switch (animFrame) {
                    case 0:
                        graphics.drawImage(ballGrey9, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1:
                        graphics.drawImage(ballGrey12, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        graphics.drawImage(ballGrey17, left + center, top + center, 
                                           Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    break;
                }
            }
        } else {
            // The game-over text is shown only when the ended game scored something, centred one
            // font height above the middle of the screen.
            if (score > 0) {
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                graphics.setFont(font);
                graphics.setColor(255, 80, 29);
                graphics.drawString("GAME OVER!", getWidth() / 2, 
                                    (getHeight() / 2) - font.getHeight(), 
                                    Graphics.HCENTER | Graphics.TOP);
            }
        }
    }


    /**
     * Static accessors read by the anonymous statistics canvas; the images come from the static
     * initializer.
     */
    public static Image getBallRed17() {
        return ballRed17;
    }


    public static Image getBallGreen17() {
        return ballGreen17;
    }


    public static Image getBallGrey17() {
        return ballGrey17;
    }


    public static Image getBallYellow17() {
        return ballYellow17;
    }


    public static Image getBallBlue17() {
        return ballBlue17;
    }


    /**
     * Counters read by the statistics canvas; they hold the loaded values until finishGame or a
     * pop changes them.
     */
    public static int getGamesPlayed() {
        return gamesPlayed;
    }


    public static int getAverageScore() {
        return averageScore;
    }


    public static int getHighScore() {
        return highScore;
    }


    public static int getBigBurstScore() {
        return bigBurstScore;
    }


}
