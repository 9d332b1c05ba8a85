package unnamed;

import java.util.Vector;
import unnamed.GomokuCanvas.Move;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GobangCanvas extends Canvas {
    private static Image BLACK_STONE, WHITE_STONE;

    static {
        try {
            BLACK_STONE = Image.createImage("/net/fenrivel/game/gobang/icons/black.png");
            WHITE_STONE = Image.createImage("/net/fenrivel/game/gobang/icons/white.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // cells: 0 = empty, 1 = black, 2 = white
    public char [][] board;
    public Vector moves;

    public int boardSize;
    public int cellSize;
    public int originX, originY;
    public int cursorX, cursorY;

    // 1 = black to move, 2 = white to move; 0 = draw, 3 = won, 4 = lost
    public char turn;
    public boolean humanTurn;
    public boolean humanFirst;

    public GobangCanvas() {
        this(19, false);
    }

    public GobangCanvas(int boardSize, boolean humanFirst) {
        this.boardSize = boardSize;
        this.humanFirst = humanFirst;

        board = new char[boardSize][boardSize];
        moves = new Vector();
        turn = '\u0001';
        humanTurn = true;
        cursorX = boardSize / 2;
        cursorY = boardSize / 2;
    }

    public final boolean setBoardSize(int boardSize) {
        this.boardSize = boardSize;
        this.board = new char[boardSize][boardSize];
        cursorX = boardSize / 2;
        cursorY = boardSize / 2;
        repaint();
        return true;
    }

    public boolean placeStone(final int x, final int y) {
        if (board[x][y] != '\0') {
            return false;
        }

        if (turn == '\u0001' || turn == '\u0002') {
            board[x][y] = turn;
            Move move = new Move();
            move.row = x;
            move.col = y;
            move.stone = turn;
            moves.addElement(move);
            turn = (turn == '\u0001' ? '\u0002' : '\u0001');
            if (humanTurn) {
		humanTurn = false;
		computerMove();
            } else {
		humanTurn = true;
            }
            return true;
        }

        return false;
    }

    public abstract void computerMove();

    public void pointerPressed(int px, int py) {
        if (!humanTurn) {
            return;
        }
        float x = (float) (px - originX) / cellSize + 0.5f;
        float y = (float) (py - originY) / cellSize + 0.5f;
        if (x < 0.0f || y < 0.0f) {
            return;
        }
        int gridX = (int) x;
        int gridY = (int) y;
        if (gridX < 0 || gridX >= boardSize || gridY < 0 || gridY >= boardSize) {
            return;
        }
        placeStone(gridX, gridY);
        repaint();
    }

    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
          case UP:
              if (cursorY > 0) cursorY--;
              break;
          case DOWN:
              if (cursorY < boardSize - 1) cursorY++;
              break;
          case LEFT:
              if (cursorX > 0) cursorX--;
              break;
          case RIGHT:
              if (cursorX < boardSize - 1) cursorX++;
              break;
          case FIRE:
              if (humanTurn) {
                  placeStone(cursorX, cursorY);
              }
              break;
          default:
              return;
        }
        repaint();
    }

    public void paint(Graphics g) {
        g.setColor(0xA7, 0xA6, 0x63);
        g.fillRect(0, 0, getWidth(), getHeight());

        int width = getWidth(), height = getHeight();

        int availableLength = (width < height) ? width : height;
        cellSize = availableLength / boardSize;

        originX = (width - (boardSize - 1) * cellSize) / 2;
        originY = (height - (boardSize - 1) * cellSize) / 2;

        int endX = originX + (boardSize - 1) * cellSize;
        int endY = originY + (boardSize - 1) * cellSize;

        // paint background
        g.setColor(0xd0, 0xa0, 0x3E);
        int gap = (originX < originY) ? originX : originY;
        g.fillRect(originX - gap, originY - gap, endX - originX + 2 * gap, endY - originY + 2 * gap);

        // paint avatars
        int headGap;
        if ((headGap = ((originX - gap) < (originY - gap)) ? (originY - gap) : (originX - gap)) >= BLACK_STONE.getWidth()) {
            Image avatarUp = BLACK_STONE;
            Image avatarDown = WHITE_STONE;
            if (!humanFirst) {
                avatarUp = WHITE_STONE;
                avatarDown = BLACK_STONE;
            }
            g.drawImage(avatarUp, getWidth() - headGap / 2, getHeight() - headGap / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(avatarDown, headGap / 2, headGap / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setColor(0, 0, 0);
        for (int i = 0; i < boardSize; i++) {
            int x = originX + i * cellSize;
            int y = originY + i * cellSize;
            g.drawLine(originX, y, endX, y);
            g.drawLine(x, originY, x, endY);
        }

        // draw outer boundary
        g.drawLine(originX - 2, originY - 2, endX + 2, originY - 2);
        g.drawLine(originX - 2, originY - 2, originX - 2, endY + 2);
        g.drawLine(originX - 2, endY + 2, endX + 2, endY + 2);
        g.drawLine(endX + 2, originY - 2, endX + 2, endY + 2);

        // paint star points
        for (int i = 0; i < 3; i++) {
            int x;
            if (i == 0) {
                x = 3;
            } else if (i == 1) {
                x = boardSize / 2;
            } else {
                x = boardSize - 4;
            }            
            for (int j = 0; j < 3; j++) {
                int y;
                if (j == 0) {
                    y = 3;
                } else if (j == 1) {
                    y = boardSize / 2;
                } else {
                    y = boardSize - 4;
                }            
                g.fillArc(originX + x * cellSize - 2, originY + y * cellSize - 2, 4, 4, 0, 360);
            }
        }

        int r = cellSize / 2;
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (board[i][j] == '\u0001') {
                    g.setColor(0, 0, 0);
                    g.fillArc(originX + i * cellSize - r, originY + j * cellSize - r, 2 * r, 2 * r, 0, 360);
                } else if (board[i][j] == '\u0002') {
                    g.setColor(0xff, 0xff, 0xff);
                    g.fillArc(originX + i * cellSize - r, originY + j * cellSize - r, 2 * r, 2 * r, 0, 360);
                }
            }
        }

        if (!hasPointerEvents()) {
            g.setColor(0x00, 0x55, 0xE3);
            int l = cellSize / 3;
            if (l < 2) {
                l = 2;
            }
            int cx = originX + cursorX * cellSize;
            int cy = originY + cursorY * cellSize;
            g.drawLine(cx - l, cy - 2, cx - 2, cy - 2);
            g.drawLine(cx - 2, cy - 2, cx - 2, cy - l);
            g.drawLine(cx + 2, cy - 2, cx + l, cy - 2);
            g.drawLine(cx + 2, cy - 2, cx + 2, cy - l);
            g.drawLine(cx - l, cy + 2, cx - 2, cy + 2);
            g.drawLine(cx - 2, cy + 2, cx - 2, cy + l);
            g.drawLine(cx + 2, cy + 2, cx + l, cy + 2);
            g.drawLine(cx + 2, cy + 2, cx + 2, cy + l);
        }

        // paint last two
        g.setColor(0xff, 0, 0);
        Move m;
        if (moves.size() > 0) {
            m = (Move) moves.elementAt(moves.size() - 1);
            int x = originX + m.row * cellSize;
            int y = originY + m.col * cellSize;
            g.drawLine(x - 3, y, x + 3, y);
            g.drawLine(x, y - 3, x, y + 3);
        }
        if (moves.size() > 1) {
            m = (Move) moves.elementAt(moves.size() - 2);
            int x = originX + m.row * cellSize;
            int y = originY + m.col * cellSize;
            g.drawLine(x - 3, y, x + 3, y);
            g.drawLine(x, y - 3, x, y + 3);
        }

        // show result
        if (turn == '\0' || turn == '\u0003' || turn == '\u0004') {
            Font endFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_PLAIN, Font.SIZE_LARGE);
            g.setFont(endFont);
            g.setColor(0xff, 0x50, 0x1d);
            String resultStr = "LOST!";
            if (turn == '\u0003') {
                resultStr = "WIN!";
            } else if (turn == '\0') {
                resultStr = "DRAW!";
            }
            g.drawString(resultStr, getWidth() / 2, getHeight() / 2 - endFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }
}
