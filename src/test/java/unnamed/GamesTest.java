/*
 * Drives the games menu entries through the Mesa helpers and checks game state by reading fields,
 * some of them private ones reached by reflection. Each test opens a game and forces a position by
 * writing its grid, well, board or card shoe directly. It then sends commands, keys or taps, and
 * polls briefly where a background thread answers. Gobang options changed by a test are put back
 * in a finally block.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GamesTest {

    private static Displayable game(String entry, String title) throws Exception {
        return Mesa.open("Games", entry, title);
    }

    /**
     * pointerPressed is protected, so it is reached by reflection and run on the UI thread, with
     * any failure rethrown unchecked so it escapes the Runnable.
     */
    private static void pointer(final Canvas canvas, final int x, final int y) throws Exception {
        Mesa.onUi(new Runnable() {
            public void run() {
                try {
                    java.lang.reflect.Method m = canvas.getClass().getDeclaredMethod("pointerPressed", new Class[] { int.class, int.class });
                    m.setAccessible(true);
                    m.invoke(canvas, new Object[] { new Integer(x), new Integer(y) });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Three red balls in the top left corner, two yellow in the top right, the rest a checkerboard. */
    private static void fill(int[][] grid) {
        for (int c = 0; c < grid.length; c++) {
            for (int r = 0; r < grid[c].length; r++) {
                // 2 + (c + r) % 2 alternates 2 and 3, so no two neighbouring background cells
                // share a value and only the planted groups can burst.
                grid[c][r] = 2 + (c + r) % 2;
            }
        }
        grid[0][0] = grid[1][0] = grid[2][0] = 1;
        grid[grid.length - 1][0] = grid[grid.length - 1][1] = 4;
    }

    @Test
    public void bubbletBurstsAGroupAndKeepsStatistics() throws Exception {
        BubbletCanvas bubblet = (BubbletCanvas) game("Bubblet", "Bubblet");
        int[][] grid = (int[][]) Mesa.field(bubblet, "ballGrid");
        // 8 pixels inside the grid's top-left corner, where the three-ball group starts.
        int x = ((Integer) Mesa.field(bubblet, "gridOffsetX")).intValue() + 8;
        int y = ((Integer) Mesa.field(bubblet, "gridOffsetY")).intValue() + 8;
        fill(grid);
        pointer(bubblet, x, y);

        // a group selected before New is not selected in the new game
        Mesa.command(bubblet, "New");
        // The position is planted again after New. One tap must leave the title plain, and only a
        // second tap on the same group bursts it for 6.
        fill(grid);
        pointer(bubblet, x, y);
        assertEquals("Bubblet", bubblet.getTitle());
        pointer(bubblet, x, y);
        assertEquals("Bubblet - 6", bubblet.getTitle());
        int games = BubbletCanvas.getGamesPlayed();

        // New during a game asks for confirmation. Answering Yes counts the game and saves the
        // games count, the high score and the biggest burst.
        Mesa.command(bubblet, "New");
        Mesa.command(Mesa.waitFor("Confirm Action"), "Yes");
        Mesa.waitFor(bubblet);
        assertEquals(games + 1, BubbletCanvas.getGamesPlayed());
        assertEquals(games + 1, AppSettings.getInt("Bubblet-Games", 0));
        assertTrue(AppSettings.getInt("Bubblet-High", 0) >= 6);
        assertTrue(AppSettings.getInt("Bubblet-Big-Burst", 0) >= 6);
        Mesa.command(bubblet, "Statistics");
        Mesa.waitFor("Statistics");
    }

    @Test
    public void tetrisPiecesFallMoveRotateDropClearAndEnd() throws Exception {
        TetrisGame tetris = (TetrisGame) game("Tetris", "Tetris");
        Mesa.command(tetris, "New");
        int y = tetris.pieceY;
        Thread.sleep(1500);
        assertTrue(tetris.pieceY > y);

        int x = tetris.pieceX;
        Mesa.key(tetris, Canvas.LEFT);
        assertEquals(x - 1, tetris.pieceX);
        Mesa.key(tetris, Canvas.RIGHT);
        assertEquals(x, tetris.pieceX);
        int rotation = tetris.piece.rotation;
        Mesa.key(tetris, Canvas.UP);
        assertEquals((rotation + 1) % tetris.piece.rotations.length, tetris.piece.rotation);

        // a full bottom row but where the piece will land: a hard drop clears it
        synchronized (tetris) {
            // The well is edited while holding the game's monitor, so code synchronized on the
            // game never sees it half-written.
            byte[][] shape = tetris.piece.getShape();
            for (int c = 0; c < TetrisGame.COLUMNS; c++) {
                int sc = c - tetris.pieceX;
                // Fills the bottom row except under the filled cells of the piece's lowest shape
                // row. With pieceX 3 and a lowest row {1, 1, 0}, columns 3 and 4 stay empty, so
                // the hard drop completes the row.
                boolean hole = sc >= 0 && sc < shape[0].length && shape[shape.length - 1][sc] != 0;
                tetris.well[TetrisGame.ROWS - 1][c] = hole ? null : tetris.piece;
            }
        }
        byte[][] dropped = tetris.piece.getShape(); // the next piece may be the same one, turned back
        Mesa.key(tetris, Canvas.FIRE);
        assertEquals(1, tetris.rowsCleared);
        assertEquals(40, tetris.score);
        assertEquals(0, tetris.piece.rotation);
        assertTrue(tetris.pieceY <= 1);
        int blocks = 0;
        for (int c = 0; c < TetrisGame.COLUMNS; c++) {
            blocks += tetris.well[TetrisGame.ROWS - 1][c] != null ? 1 : 0;
        }
        // After the clear, the piece's next-to-lowest row has moved down into the bottom row, so
        // its cell sum is the expected block count; a one-row shape leaves none.
        assertEquals(dropped.length < 2 ? 0 : count(dropped[dropped.length - 2]), blocks);

        // pausing the MIDlet stops the timer
        Mesa.midlet.pauseApp();
        assertNull(Mesa.field(tetris, "thread"));

        // the game ends when a piece can't enter
        synchronized (tetris) {
            // Every row is filled except its last column, leaving no room for a new piece, so the
            // drop ends the game.
            for (int r = 0; r < TetrisGame.ROWS; r++) {
                for (int c = 0; c < TetrisGame.COLUMNS - 1; c++) {
                    tetris.well[r][c] = tetris.piece;
                }
            }
        }
        Mesa.key(tetris, Canvas.FIRE);
        assertTrue(tetris.gameOver);
        Mesa.command(tetris, "New");
        assertFalse(tetris.gameOver);
        assertEquals(0, tetris.score);
        Mesa.command(tetris, "Exit");
        Mesa.waitFor("Games");
        assertNull(Mesa.field(tetris, "thread"));
    }

    private static int count(byte[] row) {
        int n = 0;
        for (int i = 0; i < row.length; i++) {
            n += row[i];
        }
        return n;
    }

    private static GomokuCanvas.Move move(int row, int col, int stone) {
        GomokuCanvas.Move m = new GomokuCanvas.Move();
        m.row = row;
        m.col = col;
        m.stone = (char) stone;
        return m;
    }

    @Test
    public void gobangComputerAnswersAndFiveInARowEndsTheGame() throws Exception {
        GomokuCanvas gobang = (GomokuCanvas) game("Gobang", "Gobang");
        Mesa.command(gobang, "New");
        Mesa.key(gobang, Canvas.FIRE);
        // Polls up to 200 times at 50 ms, about 10 seconds, for the computer's reply.
        for (int i = 0; i < 200 && gobang.moves.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, gobang.moves.size());
        assertTrue(gobang.humanTurn);

        // four black stones in a row: the fifth wins
        Mesa.command(gobang, "New");
        // board[x][3] gets black and board[x][10] gets white for x from 3 to 6, with the moves
        // appended in turn so the list alternates. The cursor at (7, 3) then adds the fifth black
        // stone, and the test expects turn 3.
        for (int x = 3; x < 7; x++) {
            gobang.board[x][3] = 1;
            gobang.moves.addElement(move(x, 3, 1));
            gobang.board[x][10] = 2;
            gobang.moves.addElement(move(x, 10, 2));
        }
        gobang.cursorX = 7;
        gobang.cursorY = 3;
        Mesa.key(gobang, Canvas.FIRE);
        assertEquals(3, gobang.turn);

        // four white stones in a row: the computer takes the fifth
        Mesa.command(gobang, "New");
        for (int x = 3; x < 7; x++) {
            gobang.board[x][10] = 2;
            gobang.moves.addElement(move(x, 10, 2));
            gobang.board[x][x == 3 ? 1 : 12] = 1;
            // Each black stone is inserted before the white one just appended, keeping the list
            // black, white, black, white. The human then plays at (0, 0), and the computer is
            // expected to complete its five, giving turn 4.
            gobang.moves.insertElementAt(move(x, x == 3 ? 1 : 12, 1), gobang.moves.size() - 1);
        }
        gobang.cursorX = 0;
        gobang.cursorY = 0;
        Mesa.key(gobang, Canvas.FIRE);
        for (int i = 0; i < 200 && gobang.turn != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, gobang.turn);
    }

    @Test
    public void gobangOptionsApply() throws Exception {
        GomokuCanvas gobang = (GomokuCanvas) game("Gobang", "Gobang");
        Mesa.command(gobang, "Options");
        Form options = (Form) Mesa.waitFor("Options");
        ((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
        ((ChoiceGroup) options.get(1)).setSelectedIndex(1, true);
        // The first option is set to choice 0 and the second to choice 1. The test then expects an
        // 11 board with the computer moving first and its first stone at board[5][5].
        Mesa.command(options, "OK");
        Mesa.waitFor(gobang);
        Mesa.command(gobang, "New");
        try {
            assertEquals(11, gobang.boardSize);
            assertFalse(gobang.humanFirst);
            for (int i = 0; i < 200 && gobang.moves.size() < 1; i++) {
                Thread.sleep(50);
            }
            assertEquals(1, gobang.board[5][5]);
        } finally {
            // Puts back a 15 grid and the player moving first, so later tests start from those
            // settings.
            AppSettings.putInt("Gobang-Grid", 15);
            AppSettings.putBoolean("Gobang-Player-First", true);
        }
    }

    @Test
    public void blackjackSettlesTheBetByTheRules() throws Exception {
        BlackjackCanvas blackjack = (BlackjackCanvas) game("Blackjack", "Blackjack");
        Hand dealer = (Hand) Mesa.field(blackjack, "dealerHand");
        Hand player = ((Hand[]) Mesa.field(blackjack, "playerHands"))[0];
        int bet = ((Integer) Mesa.field(blackjack, "bet")).intValue();

        // surrender loses half the bet, rounded up
        deal(blackjack, dealer, player);
        int bank = bank(blackjack);
        Mesa.command(blackjack, "Surrender");
        // Surrender costs half the bet, rounded up: a bet of 5 costs (5 + 1) / 2 = 3. The new bank
        // is also expected in the saved setting.
        assertEquals(bank - (bet + 1) / 2, bank(blackjack));
        assertEquals(bank(blackjack), AppSettings.getInt("Blackjack-Bank", 0));

        // standing: the dealer draws to 17, then the higher hand takes the bet
        deal(blackjack, dealer, player);
        bank = bank(blackjack);
        int total = player.total;
        Mesa.command(blackjack, "Stand");
        assertEquals(1, dealer.status);
        assertTrue(dealer.total >= 17);
        // A dealer bust or a higher player total wins the bet, a lower total loses it, and equal
        // totals leave the bank unchanged; a player 19 against a dealer 18 adds bet.
        int expected = dealer.total > 21 || total > dealer.total ? bet : total < dealer.total ? -bet : 0;
        assertEquals(bank + expected, bank(blackjack));

        // hitting adds a card
        deal(blackjack, dealer, player);
        Mesa.command(blackjack, "Hit");
        assertEquals(3, player.cardCount);
        assertEquals(player.cardValues[0] + player.cardValues[1] + player.cardValues[2], player.total);

        // a busted hand loses its bet, though the dealer busts too
        stack(blackjack, dealer, new int[] { 10, 10, 6, 6, 10, 10 });
        bank = bank(blackjack);
        Mesa.command(blackjack, "New");
        Mesa.command(blackjack, "Hit");
        assertEquals(2, player.status);
        assertEquals(26, dealer.total);
        assertEquals(bank - bet, bank(blackjack));

        // insurance against the dealer's blackjack pays the bet the blackjack takes
        stack(blackjack, dealer, new int[] { 10, 11, 7, 13 });
        bank = bank(blackjack);
        Mesa.command(blackjack, "New");
        Mesa.command(Mesa.waitFor("Confirm Action"), "Yes");
        assertEquals(1, dealer.status);
        assertEquals(bank, bank(blackjack));
    }

    /** Ends the hand in play and puts these cards (by id) on top of the shoe, in the order they are dealt. */
    private static void stack(BlackjackCanvas blackjack, Hand dealer, int[] ids) throws Exception {
        dealer.status = 1;
        Object shoe = Mesa.field(blackjack, "shoe");
        LazyImage[] cards = (LazyImage[]) Mesa.field(shoe, "cards");
        for (int i = 0; i < ids.length; i++) {
            // The CardSet index id - 2 picks the first suit, e.g. id 11 gives index 9. nextIndex
            // is reset to 0 so the next card dealt is cards[0].
            cards[i] = CardSet.cards[ids[i] - 2];
        }
        java.lang.reflect.Field next = ShuffleBag.class.getDeclaredField("nextIndex");
        next.setAccessible(true);
        next.setInt(shoe, 0);
    }

    private static int bank(BlackjackCanvas blackjack) throws Exception {
        return ((Integer) Mesa.field(blackjack, "bank")).intValue();
    }

    /** Deals until a hand is in play (no blackjack), declining insurance. */
    private static void deal(BlackjackCanvas blackjack, Hand dealer, Hand player) throws Exception {
        // Tries up to 50 deals and returns quietly if none leaves both hands in play with two
        // player cards.
        for (int i = 0; i < 50; i++) {
            Mesa.command(blackjack, "New");
            Mesa.onUi(new Runnable() { // after the insurance question, if any, shows
                public void run() {
                }
            });
            if (Mesa.current() instanceof Alert) {
                Mesa.command(Mesa.current(), "No");
            }
            Mesa.waitFor(blackjack);
            if (dealer.status == 0 && player.status == 0 && player.cardCount == 2) {
                return;
            }
        }
    }
}
