/*
 * Converts a garment size between four national size systems. The user picks a kind, a system and
 * a size, and the other three systems' sizes are read from the same column of the kind's table.
 * The constructor restores the last three choices from AppSettings, and every change writes them
 * back and saves. Changing the kind or system rebuilds the size list and swaps it into the form,
 * keeping the size index when the new list is long enough.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * Converts clothing sizes between the size systems of several countries.
 */
public final class ClothingScreen extends Form implements CommandListener, ItemStateListener {

	/** The garment kinds. */
	private static final String[] kinds = {
		"Women's Dresses",
		"Women's Shoes",
		"Men's Suits",
		"Men's Shirts",
		"Men's Shoes"
	};

	/** The size systems. */
	private static final String[] systems = { "U.S.", "U.K.", "Europe", "Japan" };

	/** The sizes of each kind in each system; a column is one size. */
	private static final String[][][] sizes = {
		{		// Women's Dresses
			{ "2", "4", "6", "8", "10", "12", "14", "16" },
			{ "6", "8", "10", "12", "14", "16", "18", "20" },
			{ "32", "34", "36", "38", "40", "42", "44", "46" },
			{ "5", "7", "9", "11", "13", "15", "17", "19" }
		},
		{		// Women's Shoes
			{ "5", "6", "7", "8", "9", "10" },
			{ "3", "4", "5", "6", "7", "8" },
			{ "35", "36", "37", "38", "39", "40" },
			{ "22", "23", "24", "25", "26", "27" }
		},
		{		// Men's Suits
			{ "34", "36", "38", "40", "42", "44", "46", "48" },
			{ "34", "36", "38", "40", "42", "44", "46", "48" },
			{ "44", "46", "48", "50", "52", "54", "56", "58" },
			{ "S", "S", "M", "L", "LL", "LL", "3L", "3L" }
		},
		{		// Men's Shirts
			{ "14", "14.5", "15", "15.5", "16", "16.5", "17", "17.5" },
			{ "14", "14.5", "15", "15.5", "16", "16.5", "17", "17.5" },
			{ "36", "37", "38", "39", "41", "42", "43", "44" },
			{ "36", "37", "38", "39", "41", "42", "43", "44" }
		},
		{		// Men's Shoes
			{ "7", "8", "9", "10", "11", "12" },
			{ "6", "7", "8", "9", "10", "11" },
			{ "40", "41", "42", "43", "44.5", "46" },
			{ "25", "26", "27", "28", "29", "30" }
		}
	};

	private ChoiceGroup kindGroup = new ChoiceGroup("Clothing:", Choice.POPUP, kinds, null);

	private ChoiceGroup systemGroup = new ChoiceGroup("Size system:", Choice.POPUP, systems, null);

	private ChoiceGroup sizeGroup;

	private StringItem resultItem = new StringItem(null, null);

	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	public ClothingScreen() {
		super("Clothing Sizes");
		// An index saved by an earlier run is used as is, so the saved values must still index
		// kinds and systems.
		int kind = AppSettings.getInt("Clothing-Kind", 0);
		int system = AppSettings.getInt("Clothing-System", 0);
		kindGroup.setSelectedIndex(kind, true);
		systemGroup.setSelectedIndex(system, true);
		// The size list is built last because its entries depend on both the kind and the system
		// picked above.
		sizeGroup = newSizeGroup(kind, system, AppSettings.getInt("Clothing-Size", 0));
		// The append order fixes sizeGroup at form index 2, which itemStateChanged relies on when
		// it replaces the item.
		append(kindGroup);
		append(systemGroup);
		append(sizeGroup);
		append(resultItem);
		// This must run after sizeGroup exists, since showSizes reads its selection.
		showSizes();
		addCommand(exitCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	/** The sizes of a kind in a system, on the given one where it has it. */
	private static ChoiceGroup newSizeGroup(int kind, int system, int size) {
		ChoiceGroup group = new ChoiceGroup("Size:", Choice.POPUP, sizes[kind][system], null);
		// An index past the new list's end is dropped, leaving the group's default choice; for
		// example, dress size index 7 ("16") has no match among the six women's shoe sizes.
		if (size < group.size()) {
			group.setSelectedIndex(size, true);
		}
		return group;
	}

	/** Shows the chosen size in the other systems. */
	private void showSizes() {
		int kind = kindGroup.getSelectedIndex();
		int system = systemGroup.getSelectedIndex();
		// One index addresses one column in every system's row. For Men's Shoes, U.S. "9" is index
		// 2, so the result shows U.K. 8, Europe 42 and Japan 27.
		int size = sizeGroup.getSelectedIndex();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < systems.length; i++) {
			if (i != system) {
				sb.append(systems[i]).append(": ").append(sizes[kind][i][size]).append('\n');
			}
		}
		resultItem.setText(sb.toString());
	}

	public final void itemStateChanged(Item item) {
		if (item == kindGroup || item == systemGroup) {
			// the same size, shown in the newly chosen kind or system
			sizeGroup = newSizeGroup(kindGroup.getSelectedIndex(), systemGroup.getSelectedIndex(),
					sizeGroup.getSelectedIndex());
			set(2, sizeGroup);
		}
		// This runs for every change, including a plain size pick, which needs no rebuild.
		showSizes();
		AppSettings.putInt("Clothing-Kind", kindGroup.getSelectedIndex());
		AppSettings.putInt("Clothing-System", systemGroup.getSelectedIndex());
		AppSettings.putInt("Clothing-Size", sizeGroup.getSelectedIndex());
		try {
			// A failed save is only printed; the screen keeps the new choice either way.
			AppSettings.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == exitCommand) {
			ScreenManager.popScreen();
		}
	}
}
