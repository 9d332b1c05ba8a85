/*
 * A form that works out the tip, the total and each person's share from a bill amount, a tip
 * percentage and a head count when OK is chosen, and calls ScreenManager.popScreen on Exit. The
 * percentage field starts from the AppSettings value under "Tip-Calculator-Percentage", or 15 if
 * none is stored, and each successful calculation writes the percentage used back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/**
 * Tips are calculated on the amount most user's want to tip and the
 * number of people the cost must be split between. The percentage
 * is saved in the application settings.
 */
public final class TipCalculatorForm extends Form
	implements CommandListener
{
	// Calculator Components
	private TextField amountField;
	private TextField tipPercentField;
	private TextField peopleField;
	/**
	 * The three result fields are written only by commandAction.
	 */
	private TextField tipAmountField;
	private TextField totalField;
	private TextField perPersonField;

	// Commands
	private Command okCommand;
	private Command exitCommand;

	public TipCalculatorForm() 
	{
		super("Tip Calculator");

		amountField = new TextField("Amount of Bill:", null, 10, TextField.DECIMAL);
		tipPercentField = new TextField("Percentage to Tip:", String.valueOf(AppSettings.getInt("Tip-Calculator-Percentage", 15)), 3, TextField.NUMERIC);
		peopleField = new TextField("People to Split Cost:", "1", 3, TextField.NUMERIC);
		tipAmountField = new TextField("Tip Amount:", null, 10, TextField.DECIMAL);
		totalField = new TextField("Total to Pay:", null, 10, TextField.DECIMAL);
		perPersonField = new TextField("Total per Person:", null, 10, TextField.DECIMAL);

		append(amountField);
		append(tipPercentField);
		append(peopleField);
		append(new Spacer(getWidth() - 20, 10));
		append(tipAmountField);
		append(totalField);
		append(perPersonField);

		okCommand = new Command("OK", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		addCommand(okCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable d)
	{
		if (cmd == okCommand)
		{
			String amountText = amountField.getString().trim();
			String percentText = tipPercentField.getString().trim();
			String peopleText = peopleField.getString().trim();

			// If any input is blank, nothing happens: no alert is shown and the results stay as
			// they were.
			if (amountText.length() > 0 && percentText.length() > 0 && peopleText.length() > 0)
			{
				try
				{
					float amount = Float.parseFloat(amountText);
					int percentage = Integer.parseInt(percentText);
					int people = Integer.parseInt(peopleText);
					// A head count below 1 is thrown here, so the outer catch shows it in the same
					// error Alert as a parse failure.
					if (people < 1)
					{
						throw new IllegalArgumentException("The cost must be split between at least one person.");
					}
					// Each step rounds to whole cents by adding 0.5 and truncating: a bill of 40
					// at 15% gives 600.5 → 600 → 6.0 and a total of 46.0, and 3 people give
					// 1533.83 → 1533 → 15.33.
					float tip = (int)((amount * percentage) + 0.5) / 100.0f;
					float total = (int)(100 * (amount + tip) + 0.5) / 100.0f;
					float perPerson = (int)(100 * (total / people) + 0.5) / 100.0f;

					tipAmountField.setString(String.valueOf(tip));
					totalField.setString(String.valueOf(total));
					perPersonField.setString(String.valueOf(perPerson));

					// The percentage is saved only after the results are shown; if saving fails,
					// the results stay on the form and an error Alert appears for five seconds.
					try
					{
						AppSettings.putInt("Tip-Calculator-Percentage", percentage);
					}
					catch (Exception e)
					{
						e.printStackTrace();

						Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);

						alert.setTimeout(5000);
						ScreenManager.showAlert(alert);
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);

					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				}
			}
		}
		else if (cmd == exitCommand)
		{
			ScreenManager.popScreen();
		}
	}
}
