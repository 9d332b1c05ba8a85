/*
 * Runs a five-in-a-row game against the user on an LCDUI screen. It keeps the game settings, a
 * lazily built options form, and a background negamax search with alpha-beta cutoffs that picks
 * the computer's stone. A move enters through placeStone, which first lets the inherited placement
 * run and then uses scorePattern to decide whether the stone made five or filled the board,
 * setting turn to match. computerMove copies the live board and move list into searchBoard and a
 * private Vector, runs alphaBeta, and plays bestRow and bestCol only if the board array is still
 * the one it copied. alphaBeta draws its candidates from collectBestMoves and addNearbyCandidates
 * and scores leaves with evaluateBoard; all three rank stones through scorePattern.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Handles the commands of both the game screen and the options form in one commandAction, telling
 * them apart by reference to the Command objects created here.
 */
public final class GomokuCanvas extends GobangCanvas implements CommandListener
{
    /**
     * A stone placed during the search.
     */
    static final class Move
    {
        /**
         * Board indices used as board[row][col]; packed points elsewhere in this class keep the
         * row in the upper 16 bits and the column in the low bits.
         */
        public int row;
        public int col;
        /**
         * Either 0x01 or 0x02 for stones made by the search; alphaBeta, collectBestMoves and
         * evaluateBoard take the side to move as the opposite of the last entry's stone.
         */
        public char stone;
    }

    /**
     * Scratch board that the worker thread fills from board and then changes in place while
     * searching; resetGame reallocates it at the board size on each new game.
     */
    private char[][] searchBoard;
    /**
     * Root move chosen by the last search, written only when the top level of alphaBeta raises
     * alpha; computerMove plays it once the search returns.
     */
    private int bestRow;
    private int bestCol;
    /**
     * Search depth in plies: 4, 6 or 8 from the options form. alphaBeta also compares its own
     * depth argument with this field to recognise the root call.
     */
    private int depth;

    /**
     * Built once in getOptionsForm and read back when OK is chosen, so they stay null until the
     * options form is first opened.
     */
    private ChoiceGroup gridChoice;
    private ChoiceGroup firstHandChoice;
    private ChoiceGroup levelChoice;
    private Form optionsForm;
    private Command newCommand;
    private Command exitCommand;
    private Command optionsCommand;
    private Command okCommand;
    private Command cancelCommand;

    public GomokuCanvas()
    {
        setTitle("Gobang");
        resetGame();
        
        exitCommand = new Command("Exit", Command.EXIT, 1);
        newCommand = new Command("New", Command.SCREEN, 2);
        optionsCommand = new Command("Options", Command.SCREEN, 3);
        
        addCommand(exitCommand);
        addCommand(newCommand);
        addCommand(optionsCommand);
        // One listener serves this screen and, once it exists, the options form as well.
        setCommandListener(this);
    }

    /**
     * Starts a new game from the stored settings; a grid size chosen in Options reaches the board
     * only through this method. When the computer moves first, it places a stone at the current
     * cursor position straight away, through the overriding placeStone, before the first repaint.
     */
    private void resetGame()
    {
        boardSize = AppSettings.getInt("Gobang-Grid", 15);
        humanFirst = AppSettings.getBoolean("Gobang-Player-First", true);
        depth = AppSettings.getInt("Gobang-Ply-Depth", 4);

        
        setBoardSize(boardSize);
        // collectBestMoves and evaluateBoard read every entry of this list, and commandAction
        // restarts the game on OK only while it holds at most one entry.
        moves.removeAllElements();
        // Sized to the new boardSize; the worker copies the whole game board into it, so both must
        // have the same dimensions.
        searchBoard = new char[boardSize][boardSize];

        // Starting value of turn; placeStone later sets 0 for a full board and 3 or 4 for a five.
        turn = 1;

        if(humanFirst)
        {
            humanTurn = true;
        }
        else
        {
            humanTurn = false;
            // The computer's opening stone goes wherever the cursor currently is, not through a
            // search; alphaBeta could not run here anyway, since it reads the last element of the
            // move list, which was just emptied.
            placeStone(cursorX, cursorY);
        }

        repaint();
    }

    /**
     * Creates the form and its three choice groups on first use only. Later calls return the same
     * form, so the groups keep whatever selection was last made in them rather than being reloaded
     * from the settings.
     */
    private Form getOptionsForm()
    {
        if(optionsForm == null)
        {
            optionsForm = new Form("Options");
            
            String[] sizeList = {"11", "15", "19"};
            gridChoice = new ChoiceGroup("Grid:", Choice.EXCLUSIVE, sizeList, null);
            int gridSize;
            // Selects the entry matching the stored grid; a stored value other than 11, 15 or 19
            // leaves the group's default selection in place.
            if((gridSize = AppSettings.getInt("Gobang-Grid", 15)) == 11)
            {
            	gridChoice.setSelectedIndex(0, true);
            }
            else if(gridSize == 15)
            {
            	gridChoice.setSelectedIndex(1, true);
            }
            else if(gridSize == 19)
            {
            	gridChoice.setSelectedIndex(2, true);
            }
            optionsForm.append(gridChoice);
            
            String[] firstHandList = {"Player First", "Computer First"};
            firstHandChoice = new ChoiceGroup("First Hand:", Choice.EXCLUSIVE, firstHandList, null);
            // First hand is taken from the field rather than the store; resetGame loads the field
            // from the store and OK writes both, so the two agree.
            if(humanFirst)
            {
            	firstHandChoice.setSelectedIndex(0, true);
            }
            else
            {
            	firstHandChoice.setSelectedIndex(1, true);
            }
            optionsForm.append(firstHandChoice);

            String[] levelList = {"Easy", "Medium", "Hard"};
            levelChoice = new ChoiceGroup("Level:", Choice.EXCLUSIVE, levelList, null);
            // Only depths 4, 6 and 8 map to a level; any other depth leaves the default selection.
            if(depth == 4)
            {
            	levelChoice.setSelectedIndex(0, true);
            }
            else if(depth == 6)
            {
            	levelChoice.setSelectedIndex(1, true);
            }
            else if(depth == 8)
            {
            	levelChoice.setSelectedIndex(2, true);
            }
            optionsForm.append(levelChoice);

            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            optionsForm.addCommand(okCommand);
            optionsForm.addCommand(cancelCommand);
            optionsForm.setCommandListener(this);
        }

        return optionsForm;
    }

    /**
     * Dispatches by comparing command references, so the form's OK and Cancel, which are created
     * lazily, can only match after getOptionsForm has run.
     */
    public final void commandAction(Command c, Displayable s)
    {
        if(c == newCommand)
        {
            resetGame();
        }
        else if(c == exitCommand)
        {
            // Exit only removes this screen from the ScreenManager stack; nothing is saved here.
            ScreenManager.popScreen();
        }
        else if(c == optionsCommand)
        {
            // Pushes the lazily built form; its OK and Cancel come back to this same
            // commandAction.
            ScreenManager.pushScreen(getOptionsForm());
        }
        else if(c == okCommand)
        {
            // Maps the selected index back to a grid size and stores it. The boardSize field is
            // not touched, so the new size only appears when resetGame runs.
            switch(gridChoice.getSelectedIndex())
            {
                case 0:
                    AppSettings.putInt("Gobang-Grid", 11);
                    break;
                case 1:
                    AppSettings.putInt("Gobang-Grid", 15);
                    break;
                case 2:
                    AppSettings.putInt("Gobang-Grid", 19);
                    break;
            }

            // Unlike the grid, first hand and depth are applied to the fields at once, so a search
            // started after this uses the new depth even in a game already under way.
            switch(firstHandChoice.getSelectedIndex())
            {
                case 0:
                    humanFirst = true;
                    break;
                case 1:
                    humanFirst = false;
                    break;
            }
            AppSettings.putBoolean("Gobang-Player-First", humanFirst);

            switch(levelChoice.getSelectedIndex())
            {
                case 0:
                    depth = 4;
                    break;
                case 1:
                    depth = 6;
                    break;
                case 2:
                    depth = 8;
                    break;
            }
            AppSettings.putInt("Gobang-Ply-Depth", depth);

            // A failed save is only printed; the fields keep the new values, so the current
            // session still uses them.
            try
            {
                AppSettings.save();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // With at most one stone played, the game is restarted so that the new grid and first
            // hand take effect immediately; later in a game they wait for New.
            if(moves.size() <= 1)
            {
                resetGame();
            }

            // The form is popped after any reset, so the game screen returns already showing the
            // new board.
            ScreenManager.popScreen();
            repaint();
        }
        else if(c == this.cancelCommand)
        {
            // Cancel leaves the stored settings and fields alone; any selection changed on the
            // form stays in the choice groups for the next visit.
            ScreenManager.popScreen();
        }
    }

    /**
     * Delegates the placement to the inherited placeStone and inspects the new stone only when
     * that reports success. A five ends the game with turn 3 or 4, and a board with no empty point
     * sets turn to 0. Returns the inherited result, so a refused move leaves turn unchanged. The
     * draw scan runs only when no five was made.
     */
    public final boolean placeStone(int x, int y)
    {
        if(super.placeStone(x, y))
        {
            // A new five must pass through the stone just placed, so scoring that single point is
            // enough; scorePattern returns 15 only when fiveSum is positive.
            if(scorePattern(board, x, y, null) == 15)
            {
                // Which code applies depends on humanFirst and the stone value. With humanFirst, a
                // five of any stone but 0x01 gives 4; without it, a five of 0x01 gives 4; every
                // other five falls through to 3. For example, human first and a five of 0x02 gives
                // 4.
                if(humanFirst)
                {
                    if(board[x][y] != 0x01)
                    {
                        turn = 0x04;
                        return true;
                    }
                }
                else
                {
                    if(board[x][y] == 0x01)
                    {
                        turn = 0x04;
                        return true;
                    }
                }

                turn = 0x03;
                return true;
            }

            /*
             * Draw?
             */
            boolean draw = true;
            // Scans row by row for any 0x00; the flag and both breaks stop the scan at the first
            // empty point, so on a board whose corner (0,0) is empty only one cell is read.
            for(int i = 0; i < boardSize; i++)
            {
                for(int j = 0; j < boardSize; j++)
                {
                    if(board[i][j] == 0x00)
                    {
                        draw = false;
                        break;
                    }
                }

                if(!draw)
                {
                    break;
                }
            }

            if(draw)
            {
                // A full board without a five sets turn to 0; otherwise turn keeps whatever the
                // inherited placeStone left.
                turn = 0x00;
            }
            return true;
        }

        return false;
    }

    /**
     * Runs the search on a new thread so the caller returns at once. The thread takes references
     * to the current board and searchBoard when it is created, copies the position, searches, and
     * then plays the chosen point through placeStone, which also checks for a five or a full
     * board.
     */
    public final void computerMove()
    {
    	Thread alphaBetaWorker = new Thread(new Runnable()
        {
            private final GomokuCanvas game = GomokuCanvas.this;
            // the game this search is for; New or Options may replace it meanwhile
            private final char[][] gameBoard = GomokuCanvas.this.board;
            // Captured together with the board, so the copy and the search use the array sized for
            // this game even if resetGame allocates a new one meanwhile.
            private final char[][] searchBoard = GomokuCanvas.this.searchBoard;
            
            public final void run()
            {
                // Copies cell by cell, using the game board's length for both dimensions, so the
                // board must be square and searchBoard at least as large.
                for(int i = 0; i < gameBoard.length; i++)
                {
                    for(int j = 0; j < gameBoard.length; j++)
                    {
                        searchBoard[i][j] = gameBoard[i][j];
                    }
                }

                // A separate list holding the same Move objects lets alphaBeta push and pop its
                // trial moves without changing game.moves.
                Vector theMoves = new Vector();
                for(int i = 0; i < game.moves.size(); i++)
                {
                    theMoves.addElement(game.moves.elementAt(i));
                }

                // The lower bound is -Integer.MAX_VALUE rather than Integer.MIN_VALUE because
                // alphaBeta negates the window at each level, and -Integer.MIN_VALUE overflows
                // back to Integer.MIN_VALUE.
                final int MIN = -Integer.MAX_VALUE;
                final int MAX = Integer.MAX_VALUE;

                if(game.humanFirst)
                {
                    // Called for its side effect on bestRow and bestCol; the returned score is not
                    // needed here.
                    alphaBeta(searchBoard, theMoves, game.depth, MIN, MAX);
                }
                else
                {
                    alphaBeta(searchBoard, theMoves, game.depth, MIN, MAX);
                }

                // Plays only if the board array is still the one captured, so a search that
                // outlives a reset does not place a stone in the new game; the repaint happens
                // either way.
                if(game.board == gameBoard)
                {
                    game.placeStone(bestRow, bestCol);
                }
                game.repaint();
            }
        });

        alphaBetaWorker.start();
    }

    /**
     * Negamax search with alpha-beta cutoffs over the shared board and move list, returning the
     * score from the view of the side to move, which is the opposite of the last move's stone.
     * Each trial stone is placed and pushed, scored, then removed and popped, so both structures
     * are back in their entry state on every return. The list must hold at least one entry. A five
     * ends its branch with 15 + depth * 100, so nearer fives score higher: 415 at depth 4, 115 at
     * depth 1.
     */
    private int alphaBeta(char[][] board, Vector moves, int depth, int alpha, int beta)
    {
        // Leaves are scored by evaluateBoard, whose values lie between -15 and 15, far below any
        // five found during the search.
        if(depth == 0)
        {
            return evaluateBoard(board, moves);
        }

        int searchDepth = depth;

        Move move = (Move)moves.elementAt(moves.size() - 1);
        char lastStone = move.stone;

        int nextStone;
        if(lastStone == 0x01)
        {
            nextStone = 0x02;
        }
        else
        {
            nextStone = 0x01;
        }

        final Vector immediates = new Vector();
        // The returned value is the strongest single-stone pattern score on the board. What
        // immediates holds depends on it: empty points when it is 5 or more, and the positions of
        // up to two stones otherwise.
        int score = collectBestMoves(immediates, board, moves);
        Enumeration nextMoves = null;

        // At 5 or above, only the points named by the strongest pattern are tried, at the full
        // remaining depth.
        if(score >= 5)
        {
            nextMoves = immediates.elements();
        }
        else
        {
            /*
             * No forcing move: search the nearby points less deeply.
             */
            if(searchDepth >= 4)
            {
                // Taking the quarter and doubling it turns 4 into 2, 6 into 2 and 8 into 4, so a
                // position without a forcing shape is searched at most half as deep.
                searchDepth /= 4;
                searchDepth *= 2;
                if(searchDepth < 1)
                {
                    searchDepth = 1;
                }
            }

            // Used as a set: each point is both key and value, so a point reached from both stones
            // is tried once.
            final Hashtable cands = new Hashtable();

            int i = 0;
            int size = immediates.size();
            while(i < size)
            {
                // Points are packed as (row << 16) | col.
                Integer theMove = (Integer)immediates.elementAt(i);
                // Here the entries are the stone positions from collectBestMoves, not empty
                // points; the empty points come from the walk around each of them.
                int point = theMove.intValue();

                // The row sits in the upper 16 bits; masking the column with 0xff keeps 8 bits,
                // enough for the 11, 15 and 19 line grids. For example, 458756 decodes to row 7,
                // column 4.
                int row = point >> 16;
                int col = point & 0xff;

                addNearbyCandidates(cands, board, row, col);
                i++;
            }

            // Hashtable gives its keys in no defined order, and alpha is raised only on a strictly
            // greater score, so which of several equal moves wins depends on that order.
            nextMoves = cands.keys();
        }

        while(nextMoves.hasMoreElements())
        {
            Integer theNextMove = (Integer)nextMoves.nextElement();
            int point = theNextMove.intValue();

            int row = point >> 16;
            int col = point & 0xff;

            // The shared board and list are changed in place before scoring, so the undo below
            // must run before the loop continues or returns.
            board[row][col] = (char)nextStone;
            Move someMove = new Move();
            someMove.row = row;
            someMove.col = col;
            someMove.stone = (char)nextStone;
            moves.addElement(someMove);
            
            // A five ends this branch without recursing; scoring only the new point is enough
            // because any new five passes through it.
            if(scorePattern(board, row, col, null) == 15)
            {
                score = 15 + depth * 100;
            }
            else
            {
                // Negated window and result: the child scores for the opponent, so its best is
                // this side's worst. The child gets searchDepth - 1, which may be the reduced
                // depth.
                score = -alphaBeta(board, moves, searchDepth - 1, -beta, -alpha);
            }

            // The undo comes before the cutoff test, so an early return still leaves board and
            // moves as they were on entry.
            board[row][col] = 0x00;
            moves.removeElementAt(moves.size() - 1);
    
            if(alpha < score)
            {
                alpha = score;

                // Only the root call has a depth equal to the field, because every recursive call
                // receives a strictly smaller depth, so deeper levels never overwrite the chosen
                // move.
                if(depth == this.depth)
                {
                    bestRow = row;
                    bestCol = col;
                }
            }

            // Beta cutoff: the opponent already has a better option elsewhere, so the remaining
            // candidates cannot change the result.
            if(alpha >= beta)
            {
                return alpha;
            }
        }

        // When no candidate raises alpha, the incoming alpha is returned unchanged, and at the
        // root bestRow and bestCol keep their earlier values.
        return alpha;
    }

    /**
     * Ranks every stone on the board, newest first, with scorePattern and returns the highest
     * score found. At 5 or above it appends the points that scorePattern listed for the
     * highest-scoring stone. Below 5 it appends the positions of the best stone of 0x01 and the
     * best stone of 0x02, each packed as (row << 16) | col, and leaves the caller to look around
     * them. Requires a non-empty moves list.
     */
    private int collectBestMoves(Vector immediates, char[][] board, Vector moves)
    {
        Move someMove = (Move)moves.elementAt(moves.size() - 1);
        char lastStone = someMove.stone;

        int nextStone;
        if(lastStone == 0x01)
        {
            nextStone = 0x02;
        }
        else
        {
            nextStone = 0x01;
        }

        // Starting scores below any scorePattern result, so the first stone examined always sets
        // each tracker it qualifies for.
        final int MIN = -Integer.MAX_VALUE;
        int firstBest = MIN;
        Integer firstMove = null;
        int secondBest = MIN;
        Integer secondMove = null;
        int mostMaxScore = MIN;
        Vector mostMaxMoves = null;

        int size = moves.size();
        // Walks from the newest move back to the oldest, so with strict comparisons a tie keeps
        // the more recent stone.
        while(size-- > 0)
        {
            someMove = (Move)moves.elementAt(size);
            int row = someMove.row;
            int col = someMove.col;

            Vector theMoves = new Vector();

            int score = scorePattern(board, row, col, theMoves);

            // Ties go to a stone of the side to move even when it is older. For example, if the
            // newest stone, a 0x02, scores 5 and an older 0x01 also scores 5 with 0x01 to move,
            // the 0x01 stone's points are kept.
            if(mostMaxScore < score
            || (mostMaxScore == score && board[row][col] == nextStone))
            {
                mostMaxScore = score;
                mostMaxMoves = theMoves;
            }

            // Tracked separately for each stone value, so the fallback below can look around the
            // strongest group of each side.
            if(board[row][col] == 0x01 && firstBest < score)
            {
                firstBest = score;
                firstMove = new Integer((row << 16) | col);
            }

            if(board[row][col] == 0x02 && secondBest < score)
            {
                secondBest = score;
                secondMove = new Integer((row << 16) | col);
            }
        }

        // Below 5, the best stones themselves, not empty points, are handed back: at most two
        // entries, fewer if a side has no stone yet.
        if(mostMaxScore < 5)
        {
            if(firstMove != null)
            {
                immediates.addElement(firstMove);
            }

            if(secondMove != null)
            {
                immediates.addElement(secondMove);
            }
        }
        else
        {
            // The points come from every direction scanned for that stone, not only the one behind
            // its score, and the same point can appear more than once.
            for(int i = 0; i < mostMaxMoves.size(); i++)
            {
                immediates.addElement(mostMaxMoves.elementAt(i));
            }
        }

        return mostMaxScore;
    }

    /**
     * For one stone, looks in each of the eight directions along the stone's own run for the first
     * empty point within four steps and adds it to hash, keyed by its packed position. A direction
     * stops at the board edge or at a point whose value differs from the start, so an opponent
     * stone or the edge adds nothing. For example, at (7,7) with same stones at (7,8) and (7,9)
     * and (7,10) empty, the rightward walk adds (7 << 16) | 10.
     */
    private void addNearbyCandidates(Hashtable hash, char[][] board, int row, int col)
    {
        // Out-of-range points are ignored, so callers may pass any packed position.
        if(row < 0 || col < 0 || row >= boardSize || col >= boardSize)
        {
            return;
        }

        // Steps 1 to 4 only: if all four hold the same stone, a fifth point beyond is not visited.
        for(int i = 1; i < 5; i++)
        {
            if(row - i < 0 || col - i < 0)
            {
                break;
            }

            // The empty check comes before the colour check, since an empty point also differs
            // from the stone and would otherwise end the walk without being added.
            if(board[row - i][col - i] == 0x00)
            {
                Integer cand = new Integer(((row - i) << 16) | (col - i));
                hash.put(cand, cand);
                break;
            }

            if(board[row - i][col - i] != board[row][col])
            {
                break;
            }
        }

        for(int n = 1; n < 5; n++)
        {
            if(row + n >= boardSize || col + n >= boardSize)
            {
                break;
            }

            if(board[row + n][col + n] == 0x00)
            {
                Integer cand = new Integer(((row + n) << 16) | (col + n));
                hash.put(cand, cand);
                break;
            }

            if(board[row + n][col + n] != board[row][col])
            {
                break;
            }
        }

        for(int m = 1; m < 5; m++)
        {
            if(row + m >= boardSize || col - m < 0)
            {
                break;
            }

            if(board[row + m][col - m] == 0x00)
            {
                Integer cand = new Integer(((row + m) << 16) | (col - m));
                hash.put(cand, cand);
                break;
            }

            if(board[row + m][col - m] != board[row][col])
            {
                break;
            }
        }

        for(int i = 1; i < 5; i++)
        {
            if(row - i < 0 || col + i >= boardSize)
            {
                break;
            }

            if(board[row - i][col + i] == 0x00)
            {
                Integer cand = new Integer(((row - i) << 16) | (col + i));
                hash.put(cand, cand);
                break;
            }

            if(board[row - i][col + i] != board[row][col])
            {
                break;
            }
        }

        for(int i = 1; i < 5; i++)
        {
            if(row - i < 0)
            {
                break;
            }

            if(board[row - i][col] == 0x00)
            {
                Integer cand = new Integer(((row - i) << 16) | col);
                hash.put(cand, cand);
                break;
            }

            if(board[row - i][col] != board[row][col])
            {
                break;
            }
        }

        for(int i = 1; i < 5; i++)
        {
            if(row + i >= boardSize)
            {
                break;
            }

            if(board[row + i][col] == 0x00)
            {
                Integer cand = new Integer(((row + i) << 16) | col);
                hash.put(cand, cand);
                break;
            }

            if(board[row + i][col] != board[row][col])
            {
                break;
            }
        }

        for(int i = 1; i < 5; i++)
        {
            if(col - i < 0)
            {
                break;
            }

            if(board[row][col - i] == 0x00)
            {
                Integer cand = new Integer((row << 16) | (col - i));
                hash.put(cand, cand);
                break;
            }

            if(board[row][col - i] != board[row][col])
            {
                break;
            }
        }

        for(int i = 1; i < 5; i++)
        {
            if(col + i >= boardSize)
            {
                break;
            }

            if(board[row][col + i] == 0x00)
            {
                Integer cand = new Integer((row << 16) | (col + i));
                hash.put(cand, cand);
                break;
            }

            if(board[row][col + i] != board[row][col])
            {
                break;
            }
        }
    }

    /**
     * Scores a leaf from the view of the side to move: the highest scorePattern value over all
     * stones, positive when it belongs to the side to move and negative otherwise. Requires a
     * non-empty moves list; the result then lies between -15 and 15.
     */
    private int evaluateBoard(char[][] board, Vector moves)
    {
        /*
         * Take the strongest pattern among all placed stones, seen from the side to move.
         */
        int max = -Integer.MAX_VALUE;
        // Owner of the pattern behind max; it decides the sign at the end.
        int who = 0;

        Move someMove = (Move)moves.elementAt(moves.size() - 1);
        char lastStone = someMove.stone;

        int nextStone;
        if(lastStone == 0x01)
        {
            nextStone = 0x02;
        }
        else
        {
            nextStone = 0x01;
        }

        int size = moves.size();
        while(size-- > 0)
        {
            someMove = (Move)moves.elementAt(size);
            int row = someMove.row;
            int col = someMove.col;

            int score = scorePattern(board, row, col, null);

            // Besides the usual tie rule, once max is 8 or more, any stone of the side to move
            // that also scores 8 or more takes over even with a lower score. For example, an
            // opponent's 12 followed by the mover's 9 leaves max 9 owned by the mover, so the
            // result is +9 instead of -12.
            if(max < score
            || ((max == score || max >= 8 && score >= 8) && board[row][col] == nextStone))
            {
                max = score;
                who = board[row][col];
            }
        }

        // When the maximum is not held by the side to move, the value turns negative; a maximum of
        // 0 stays 0 either way.
        if(who != nextStone)
        {
            max = -max;
        }

        return max;
    }

    /**
     * Rates the stone at (row, col) by the lines through it in four directions and returns 0 to
     * 15, with 15 only when a line holds five or more. For each direction it counts the run of
     * that stone's value, checks both ends for an empty point, treats a same stone just past that
     * point as a gap, and counts blocked ends; the first matching shape bumps its counter. When
     * moves is not null, the empty points of threatening shapes are appended as packed positions,
     * duplicates included.
     */
    private int scorePattern(char[][] board, int row, int col, Vector moves)
    {
        int score = 0;
        // Used only for the empty test; the checks below compare with board[row][col] directly.
        int order = board[row][col];

        /*
         * An empty point scores nothing.
         */
        if(order == 0x00)
        {
            return score;
        }

        int oneSum = 0;        // twos with one blocked end
        int twoSum = 0;        // open twos
        int threeSum = 0;      // open threes
        int threeHalfSum = 0;  // threes with at least one open end
        int fourSum = 0;       // open fours
        int fourHalfSum = 0;   // fours with at least one open end
        int fiveSum = 0;
        int oneBrokenSum = 0;  // open twos with a free point past a gap
        int brokenSum = 0;     // lines continued past a single gap

        int blockFlag;         // blocked ends of the current line
        int gap;               // stones found past a gap: 0, 1 or 2
        int back;
        int fwd;
        int count;
        Integer backPos;
        Integer backNextPos;
        Integer frontPos;
        Integer frontNextPos;

        /*
         * Check consecutive stones, '/' direction.
         */
        blockFlag = 0;
        gap = 0;
        // back ends one past the last matching stone behind the point, so 1 means none. The
        // diagonals count at most four stones behind; the row and column directions count up to
        // five.
        back = 1;
        while(back < 5)
        {
            if(row - back < 0 || col - back < 0 || board[row - back][col - back] != board[row][col])
            {
                break;
            }
            back++;
        }

        // Behind the run, an empty point is an open end stored as backPos. A same stone one
        // further is a gap stone (gap 1), and the point after that is either empty, saved as
        // backNextPos, or another same stone (gap 2).
        backPos = null;
        backNextPos = null;
        if(row - back >= 0
        && col - back >= 0
        && board[row - back][col - back] == 0x00)
        {
            backPos = new Integer(((row - back) << 16) | (col - back));

            if(row - back - 1 >= 0
            && col - back - 1 >= 0
            && board[row - back - 1][col - back - 1] == board[row][col])
            {
                gap = 1;

                if(row - back - 2 >= 0
                && col - back - 2 >= 0
                && board[row - back - 2][col - back - 2] == 0x00)
                {
                    backNextPos = new Integer(((row - back - 2) << 16) | (col - back - 2));
                }

                if(row - back - 2 >= 0
                && col - back - 2 >= 0
                && board[row - back - 2][col - back - 2] == board[row][col])
                {
                    gap = 2;
                }
            }
        }
        else
        {
            // The edge or any non-empty point at the end counts as a blocked end.
            blockFlag++;
        }

        count = 0;
        // Restarts from the farthest same stone behind, so count is the whole run through the
        // point, capped by fwd < 5. For example, two same stones behind give back 3 and a start of
        // fwd at -2.
        fwd = -(back - 1);
        while(fwd < 5
        && row + fwd < boardSize
        && col + fwd < boardSize
        && board[row + fwd][col + fwd] == board[row][col])
        {
            count++;
            fwd++;
        }

        frontPos = null;
        frontNextPos = null;
        // Testing with != is enough because the loop above leaves row + fwd and col + fwd at most
        // boardSize. The front end mirrors the back, except that gap is only ever raised, so a gap
        // found behind is kept when the front has none.
        if(row + fwd != boardSize
        && col + fwd != boardSize
        && board[row + fwd][col + fwd] == 0x00)
        {
            frontPos = new Integer(((row + fwd) << 16) | (col + fwd));

            if(row + fwd + 1 < boardSize
            && col + fwd + 1 < boardSize
            && board[row + fwd + 1][col + fwd + 1] == board[row][col])
            {
                if(gap < 1)
                {
                    gap = 1;
                }

                if(row + fwd + 2 < boardSize
                && col + fwd + 2 < boardSize
                && board[row + fwd + 2][col + fwd + 2] == 0x00)
                {
                    frontNextPos = new Integer(((row + fwd + 2) << 16) | (col + fwd + 2));
                }

                if(row + fwd + 2 < boardSize
                && col + fwd + 2 < boardSize
                && board[row + fwd + 2][col + fwd + 2] == board[row][col]
                && gap < 2)
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        // Only the first matching branch runs for each direction: a run of five or more first,
        // then the shapes with a hole, then plain twos, threes and fours.
        if(count >= 5)
        {
            /*
             * Five in a row.
             */
            fiveSum++;
        }
        else if(blockFlag == 0
        && count == 2
        && (backNextPos != null || frontNextPos != null))
        {
            // Both ends open, a run of two, a same stone past a gap, and an empty point beyond it
            // (empty, stone, empty, stone, stone, empty); all four empty points are offered as
            // moves.
            oneBrokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 2
        && gap == 2)
        {
            // Two in a run, then a gap, then two more same stones: four stones with one hole,
            // counted as broken whatever the ends.
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 3
        && gap > 0)
        {
            // Three in a run plus a same stone past a gap on either side, again four stones with
            // one hole.
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(blockFlag < 2)
        {
            // Reached only with at least one open end. A run of one adds nothing, and a two whose
            // gap stone missed the tests above counts as a plain two.
            switch(count)
            {
            case 2:
                if(blockFlag == 0)
                {
                    twoSum++;
                }
                else
                {
                    oneSum++;
                }
                break;

            case 3:
                if(blockFlag == 0)
                {
                    threeSum++;
                }
                else
                {
                    threeHalfSum++;
                }

                // Added for every three, so an open three counts once in threeSum and once in
                // threeHalfSum, and a three with one blocked end counts twice in threeHalfSum.
                threeHalfSum++;

                // Only an open three lists its end points.
                if(moves != null && blockFlag == 0)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;

            case 4:
                if(blockFlag == 0)
                {
                    fourSum++;
                }
                else
                {
                    fourHalfSum++;
                }

                // Every four adds here, as threes do above; in the final scoring an open four is
                // still caught first through fourSum.
                fourHalfSum++;

                if(moves != null)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }
                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;
            }
        }

        /*
         * Check consecutive stones, '\' direction.
         */
        blockFlag = 0;
        // Same scan as the first diagonal, stepping back with the row rising and the column
        // falling, and forward the other way.
        gap = 0;
        back = 1;
        while(back < 5)
        {
            if(row + back >= boardSize || col - back < 0 || board[row + back][col - back] != board[row][col])
            {
                break;
            }
            back++;
        }

        backPos = null;
        backNextPos = null;
        // row + back can only reach boardSize, never pass it, because back grows one step at a
        // time after an in-range check, so != works as a bound test.
        if(row + back != boardSize
        && col - back >= 0
        && board[row + back][col - back] == 0x00)
        {
            backPos = new Integer(((row + back) << 16) | (col - back));

            if(row + back + 1 < boardSize
            && col - back - 1 >= 0
            && board[row + back + 1][col - back - 1] == board[row][col])
            {
                gap = 1;

                if(row + back + 2 < boardSize
                && col - back - 2 >= 0
                && board[row + back + 2][col - back - 2] == 0x00)
                {
                    backNextPos = new Integer(((row + back + 2) << 16) | (col - back - 2));
                }

                if(row + back + 2 < boardSize
                && col - back - 2 >= 0
                && board[row + back + 2][col - back - 2] == board[row][col])
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        count = 0;
        fwd = -(back - 1);
        while(fwd < 5
        && row - fwd >= 0
        && col + fwd < boardSize
        && board[row - fwd][col + fwd] == board[row][col])
        {
            count++;
            fwd++;
        }

        frontPos = null;
        frontNextPos = null;
        if(row - fwd >= 0
        && col + fwd != boardSize
        && board[row - fwd][col + fwd] == 0x00)
        {
            frontPos = new Integer(((row - fwd) << 16) | (col + fwd));

            if(row - fwd - 1 >= 0
            && col + fwd + 1 < boardSize
            && board[row - fwd - 1][col + fwd + 1] == board[row][col])
            {
                if(gap < 1)
                {
                    gap = 1;
                }

                if(row - fwd - 2 >= 0
                && col + fwd + 2 < boardSize
                && board[row - fwd - 2][col + fwd + 2] == 0x00)
                {
                    frontNextPos = new Integer(((row - fwd - 2) << 16) | (col + fwd + 2));
                }

                if(row - fwd - 2 >= 0
                && col + fwd + 2 < boardSize
                && board[row - fwd - 2][col + fwd + 2] == board[row][col]
                && gap < 2)
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        if(count >= 5)
        {
            /*
             * Five in a row.
             */
            fiveSum++;
        }
        else if(blockFlag == 0
        && count == 2
        && (backNextPos != null || frontNextPos != null))
        {
            oneBrokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 2
        && gap == 2)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 3
        && gap > 0)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(blockFlag < 2)
        {
            switch(count)
            {
            case 2:
                if(blockFlag == 0)
                {
                    twoSum++;
                }
                else
                {
                    oneSum++;
                }
                break;

            case 3:
                if(blockFlag == 0)
                {
                    threeSum++;
                }
                else
                {
                    threeHalfSum++;
                }
                
                threeHalfSum++;

                if(moves != null
                && blockFlag == 0)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;

            case 4:
                if(blockFlag == 0)
                {
                    fourSum++;
                }
                else
                {
                    fourHalfSum++;
                }

                fourHalfSum++;
                
                if(moves != null)
                {
                        if(backPos != null)
                        {
                            moves.addElement(backPos);
                        }

                        if(frontPos != null)
                        {
                            moves.addElement(frontPos);
                        }
                }
                break;
            }
        }
        /*
         * Check consecutive stones, '-' direction.
         */
        blockFlag = 0;
        // Row direction: back walks toward lower columns, and the loop lets back reach 6, so up to
        // five same stones behind are counted.
        gap = 0;
        back = 1;
        while(back <= 5)
        {
            if(col - back < 0 || board[row][col - back] != board[row][col])
            {
                break;
            }
            back++;
        }

        backPos = null;
        backNextPos = null;
        if(col - back >= 0
        && board[row][col - back] == 0x00)
        {
            backPos = new Integer((row << 16) | (col - back));

            if(col - back - 1 >= 0 && board[row][col - back - 1] == board[row][col])
            {
                gap = 1;

                if(col - back - 2 >= 0
                && board[row][col - back - 2] == 0x00)
                {
                    backNextPos = new Integer((row << 16) | (col - back - 2));
                }

                if(col - back - 2 >= 0
                && board[row][col - back - 2] == board[row][col])
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        count = 0;
        fwd = -(back - 1);
        while(fwd < 5
        && col + fwd < boardSize
        && board[row][col + fwd] == board[row][col])
        {
            count++;
            fwd++;
        }

        frontPos = null;
        frontNextPos = null;
        if(col + fwd != boardSize
        && board[row][col + fwd] == 0x00)
        {
            frontPos = new Integer((row << 16) | (col + fwd));

            if(col + fwd + 1 < boardSize
            && board[row][col + fwd + 1] == board[row][col])
            {
                if(gap < 1)
                {
                    gap = 1;
                }

                if(col + fwd + 2 < boardSize
                && board[row][col + fwd + 2] == 0x00)
                {
                    frontNextPos = new Integer((row << 16) | (col + fwd + 2));
                }
                
                if(col + fwd + 2 < boardSize
                && board[row][col + fwd + 2] == board[row][col]
                && gap < 2)
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        if(count >= 5)
        {
            /*
             * Five in a row.
             */
            fiveSum++;
        }
        else if(blockFlag == 0
        && count == 2
        && (backNextPos != null || frontNextPos != null))
        {
            oneBrokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 2
        && gap == 2)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 3
        && gap > 0)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(blockFlag < 2)
        {
            switch(count)
            {
            case 2:
                if(blockFlag == 0)
                {
                    twoSum++;
                }
                else
                {
                    oneSum++;
                }
                break;

            case 3:
                if(blockFlag == 0)
                {
                    threeSum++;
                }
                else
                {
                    threeHalfSum++;
                }

                threeHalfSum++;

                if(moves != null && blockFlag == 0)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;

            case 4:
                if(blockFlag == 0)
                {
                    fourSum++;
                }
                else
                {
                    fourHalfSum++;
                }

                fourHalfSum++;

                if(moves != null)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;
            }
        }

        /*
         * Check consecutive stones, '|' direction.
         */
        blockFlag = 0;
        // Column direction: back walks toward lower rows, with the same five-stone limit as the
        // row direction.
        gap = 0;
        back = 1;
        while(back <= 5)
        {
            if(row - back < 0 || board[row - back][col] != board[row][col])
            {
                break;
            }
            back++;
        }

        backPos = null;
        backNextPos = null;
        if(row - back >= 0
        && board[row - back][col] == 0x00)
        {
            backPos = new Integer(((row - back) << 16) | col);

            if(row - back - 1 >= 0 && board[row - back - 1][col] == board[row][col])
            {
                gap = 1;

                if(row - back - 2 >= 0 && board[row - back - 2][col] == 0x00)
                {
                    backNextPos = new Integer(((row - back - 2) << 16) | col);
                }

                if(row - back - 2 >= 0 && board[row - back - 2][col] == board[row][col])
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        count = 0;
        fwd = -(back - 1);
        while(fwd < 5
        && row + fwd < boardSize
        && board[row + fwd][col] == board[row][col])
        {
            count++;
            fwd++;
        }

        frontPos = null;
        frontNextPos = null;
        if(row + fwd != boardSize
        && board[row + fwd][col] == 0x00)
        {
            frontPos = new Integer(((row + fwd) << 16) | col);

            if(row + fwd + 1 < boardSize
            && board[row + fwd + 1][col] == board[row][col])
            {
                if(gap < 1)
                {
                    gap = 1;
                }

                if(row + fwd + 2 < boardSize
                && board[row + fwd + 2][col] == 0x00)
                {
                    frontNextPos = new Integer(((row + fwd + 2) << 16) | col);
                }

                if(row + fwd + 2 < boardSize
                && board[row + fwd + 2][col] == board[row][col]
                && gap < 2)
                {
                    gap = 2;
                }
            }
        }
        else
        {
            blockFlag++;
        }

        if(count >= 5)
        {
            /*
             * Five in a row.
             */
            fiveSum++;
        }
        else if(blockFlag == 0
        && count == 2
        && (backNextPos != null || frontNextPos != null))
        {
            oneBrokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 2
        && gap == 2)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(count == 3
        && gap > 0)
        {
            brokenSum++;

            if(moves != null)
            {
                if(backPos != null)
                {
                    moves.addElement(backPos);
                }
                if(frontPos != null)
                {
                    moves.addElement(frontPos);
                }
                if(backNextPos != null)
                {
                    moves.addElement(backNextPos);
                }
                if(frontNextPos != null)
                {
                    moves.addElement(frontNextPos);
                }
            }
        }
        else if(blockFlag < 2)
        {
            switch(count)
            {
            case 2:
                if(blockFlag == 0)
                {
                    twoSum++;
                }
                else
                {
                    oneSum++;
                }
                break;

            case 3:
                if(blockFlag == 0)
                {
                    threeSum++;
                }
                else
                {
                    threeHalfSum++;
                }

                threeHalfSum++;

                if(moves != null && blockFlag == 0)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;

            case 4:
                if(blockFlag == 0)
                {
                    fourSum++;
                }
                else
                {
                    fourHalfSum++;
                }

                fourHalfSum++;

                if(moves != null)
                {
                    if(backPos != null)
                    {
                        moves.addElement(backPos);
                    }

                    if(frontPos != null)
                    {
                        moves.addElement(frontPos);
                    }
                }
                break;
            }
        }

        /*
         * Scoring.
         */
        if(fiveSum > 0)
        {
            // Precedence runs from the strongest combination down: the first non-zero counter sets
            // the base score, and the others can only raise it within that branch.
            score = 15;
        }
        else if(fourSum > 0)
        {
            // An open four scores 12, or 14 when a second open four or any four with a hole is
            // added to it.
            score = 12;
            if(fourSum > 1
            || brokenSum > 0)
            {
                score = 14;
            }
        }
        else if(brokenSum > 0)
        {
            // A four with one hole scores 9, rising to 11 with an open three in another line.
            score = 9;
            if(threeSum > 0)
            {
                score = 11;
            }
        }
        else if(fourHalfSum > 0)
        {
            // A four with one blocked end scores 8; with an open three or an open broken three
            // elsewhere it becomes 13, and with an open two 10.
            score = 8;
            if(threeSum > 0
            || oneBrokenSum > 0)
            {
                score = 13;
            }
            else if(twoSum > 0)
            {
                score = 10;
            }
        }
        else if(oneBrokenSum > 0)
        {
            // An open broken three scores 6, 11 with an open three and 7 with an open two.
            score = 6;
            if(threeSum > 0)
            {
                score = 11;
            }
            else if(twoSum > 0)
            {
                score = 7;
            }
        }
        else if(threeSum > 0)
        {
            // One open three alone scores 5. Worked case: a stone at (7,7) with same stones at
            // (7,5) and (7,6), empty (7,4) and (7,8), no same stone at (7,3) or (7,9) and nothing
            // in other lines gives back 3, count 3, blockFlag 0 and gap 0, so threeSum is 1, the
            // score is 5, and (7 << 16) | 4 and (7 << 16) | 8 are listed.
            score = 5;
            if(threeSum > 1)
            {
                score = 11;
            }
            else if(twoSum > 0)
            {
                score = 7;
            }
        }
        else if(threeHalfSum > 0)
        {
            // Threes with a blocked end score 3.
            score = 3;
        }
        else if(twoSum > 0)
        {
            // Open twos score 2, or 4 when two lines each hold one.
            score = 2;
            if(twoSum > 1)
            {
                score = 4;
            }
        }
        else if(oneSum > 0)
        {
            // A two with one blocked end scores 1; a lone stone, or any run blocked at both ends,
            // leaves the score at 0.
            score = 1;
        }

        return score;
    }
}
