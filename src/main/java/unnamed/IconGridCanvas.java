/*
 * Shows a scrolling grid of icon items on a Canvas and runs an item's Callback when it is chosen
 * by touch, by the fire key or by its menu Command. addItem appends to four parallel Vectors
 * (labels, images, actions, commands) that share one index. The constructor sets the column count
 * and cell size from the screen width and the gray background icon. The key and pointer handlers
 * move selectedIndex, swap the single item Command on screen for the selected item's one, and
 * shift originY so the selection stays visible; paint lays the items out row by row from originX
 * and originY.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconGridCanvas extends Canvas
	implements CommandListener
{
	/**
	 * Background images shared by all instances and loaded once in the static block; the
	 * constructor reads grayIcon's size for the cell size.
	 */
	private static Image grayIcon;
	private static Image blueIcon;
	private static Image darkBlueIcon;

	private boolean pressed;

	private int rowCount;
	private int columnCount;
	private int selectedRow;
	private int selectedColumn;
	/**
	 * Index into the parallel Vectors of the current item, set from selectedRow * columnCount +
	 * selectedColumn after each move.
	 */
	private int selectedIndex;

	/**
	 * Centre of the first cell; paint centres each icon on these coordinates, and keyReleased
	 * scrolls by shifting originY in whole cells.
	 */
	private int originX;
	private int originY;
	private int cellWidth;
	private int cellHeight;

	private Vector labels;
	private Vector images;
	private Vector actions;
	private Vector commands;

	static
	{
		try
		{
			grayIcon = Image.createImage("/net/fenrivel/lcdui/icons/grayIcon.png");
			blueIcon = Image.createImage("/net/fenrivel/lcdui/icons/blueIcon.png");
			darkBlueIcon = Image.createImage("/net/fenrivel/lcdui/icons/darkBlueIcon.png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public IconGridCanvas(String title)
	{
		pressed = false;

		rowCount = 0;
		columnCount = 0;
		selectedRow = 0;
		selectedColumn = 0;
		selectedIndex = 0;

		setTitle(title);

		int width = getWidth();

		cellWidth = grayIcon.getWidth();
		cellHeight = grayIcon.getHeight();
		// With a 176-pixel-wide screen and a 48-pixel icon this gives 3 columns, which the last
		// branch widens to 58 pixels each.
		columnCount = width / cellWidth;

		if (columnCount == 0)
		{
			columnCount = 1;
			cellWidth = width;
		}
		else if (columnCount == 1 && width >= 120)
		{
			// A single column on a screen at least 120 wide becomes two square cells, so 130
			// pixels gives two 65x65 cells.
			columnCount = 2;
			cellWidth = width / 2;
			cellHeight = cellWidth;
		}
		else
		{
			cellWidth = width / columnCount;
		}

		originX = cellWidth / 2;
		originY = cellHeight / 2;

		labels = new Vector();
		images = new Vector();
		actions = new Vector();
		commands = new Vector();
	}

	public final void addItem(String text, String icon, Callback action)
	{
		Image image = null;

		try
		{
			image = Image.createImage(icon);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		labels.addElement(text);
		images.addElement(image);
		actions.addElement(action);

		Command cmd = new Command(text, Command.SCREEN, 1);

		commands.addElement(cmd);

		// Only the first item's Command is added here; a later one appears only when its item
		// becomes selected.
		if (commands.size() == 1)
		{
			addCommand(cmd);
		}

		// The row count is the item count divided by the column count and rounded up, so 7 items
		// in 3 columns give 2 + 1 = 3 rows.
		rowCount = labels.size() / columnCount;

		if ((labels.size() % columnCount) > 0)
		{
			++rowCount;
		}

		repaint();
	}

	public void pointerPressed(int x, int y)
	{
		// originY is the centre of row 0, so subtracting it and adding half a cell gives the
		// offset from the top of row 0; with cellHeight 48 and originY 24, y = 60 maps to row 1.
		int row = (y - originY + (cellHeight / 2)) / cellHeight;
		int col = x / cellWidth;

		if (row < rowCount && col < columnCount && row * columnCount + col < labels.size())
		{
			pressed = true;
			// The old selection's Command is removed before selectedIndex changes, so only one
			// item Command is on screen at a time.
			removeCommand((Command)commands.elementAt(selectedIndex));
			selectedIndex = row * columnCount + col;
			selectedRow = row;
			selectedColumn = col;
			addCommand((Command)commands.elementAt(selectedIndex));
			repaint();
		}
	}

	public void pointerReleased(int x, int y)
	{
		int row = (y - originY + (cellHeight / 2)) / cellHeight;
		int col = x / cellWidth;

		if (row < rowCount && col < columnCount)
		{
			pressed = false;
			repaint();

			int index = row * columnCount + col;

			// The action runs only when the release lands on the cell that pointerPressed
			// selected.
			if (index == selectedIndex)
			{
				Callback action = (Callback)actions.elementAt(selectedIndex);

				action.execute();
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);

		switch (action)
		{
			case Canvas.FIRE:
				pressed = true;
				repaint();
				break;
		}
	}

	public void keyReleased(int keyCode)
	{
		int action = getGameAction(keyCode);

		switch (action)
		{
			case Canvas.UP:
				// UP at the top row wraps to the bottom row of the previous column, and from the
				// first column to the last; RIGHT, LEFT and DOWN wrap the same way along their own
				// direction.
				if (--selectedRow < 0)
				{
					if (--selectedColumn < 0)
					{
						selectedColumn = columnCount - 1;
					}

					selectedRow = rowCount - 1;
				}
				break;
			case Canvas.RIGHT:
				if (++selectedColumn >= columnCount)
				{
					if (++selectedRow >= rowCount)
					{
						selectedRow = 0;
					}

					selectedColumn = 0;
				}
				break;
			case Canvas.LEFT:
				if (--selectedColumn < 0)
				{
					if (--selectedRow < 0)
					{
						selectedRow = rowCount - 1;
					}

					selectedColumn = columnCount - 1;
				}
				break;
			case Canvas.DOWN:
				if (++selectedRow >= rowCount)
				{
					if (++selectedColumn >= columnCount)
					{
						selectedColumn = 0;
					}

					selectedRow = 0;
				}
				break;
			case Canvas.FIRE:
				pressed = false;
				repaint();

				Callback click = (Callback)actions.elementAt(selectedIndex);
				click.execute();

				return;
			default:
				return;
		}

		removeCommand((Command)commands.elementAt(selectedIndex));

		int index = selectedRow * columnCount + selectedColumn;

		// A wrapped position can land in the empty tail of the last row: with 7 items in 3
		// columns, row 2, column 1 gives index 7, which moves to the last item, or to item 0 if
		// the last item was already selected.
		if (index >= labels.size())
		{
			if (selectedIndex == labels.size() - 1)
			{
				index = 0;
			}
			else
			{
				index = labels.size() - 1;
			}

			selectedRow = index / columnCount;
			selectedColumn = index % columnCount;
		}

		// Scroll so that the selected row stays on screen
		int tempOriginY = originY + selectedRow * cellHeight;

		// Shifts originY one whole cell at a time until the selected row's centre lies at least
		// half a cell inside the top and bottom edges of the screen.
		while (tempOriginY > getHeight() - (cellHeight / 2))
		{
			originY -= cellHeight;
			tempOriginY -= cellHeight;
		}

		while (tempOriginY < cellHeight / 2)
		{
			originY += cellHeight;
			tempOriginY += cellHeight;
		}

		selectedIndex = index;
		addCommand((Command)commands.elementAt(selectedIndex));

		repaint();
	}

	public void paint(Graphics g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());

		int x = originX;
		int y = originY;

		// Items are drawn in insertion order, moving right one cell and going back to originX
		// after every columnCount items; the background icon is drawn under the item's own image.
		for (int I = 0; I < images.size(); ++I)
		{
			if (I == selectedIndex)
			{
				if (pressed)
				{
					g.drawImage(darkBlueIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{
					g.drawImage(blueIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			else
			{
				g.drawImage(grayIcon, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}

			g.drawImage((Image)images.elementAt(I), x, y, Graphics.HCENTER | Graphics.VCENTER);

			if (((I + 1) % columnCount) != 0)
			{
				x += cellWidth;
			}
			else
			{
				x = originX;
				y += cellHeight;
			}
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		for (int I = 0; I < commands.size(); ++I)
		{
			// Matches the fired Command by identity and runs the Callback at the same index.
			if (c == commands.elementAt(I))
			{
				Callback action = (Callback)actions.elementAt(I);

				action.execute();
			}
		}
	}
}
