/*
 * Shows a downloaded chart image for one ObservationRecord and lets the user switch period, add a
 * comparison symbol and change drawing options. The constructor reads the chart options from
 * AppSettings, and they are written back when the options form is accepted. load starts a
 * background thread that asks ChartImages for an image sized to the canvas and caches it in the
 * record's images array at the period index. While that thread runs, the updating flag makes paint
 * draw a status band. The static accessors let that thread's Runnable read the canvas state.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

public final class ChartCanvas extends Canvas implements CommandListener {
	private static final String[] ORIENTATIONS = { "Portrait", "Landscape" };
	/**
	 * Indexed by periodIndex, which the intraday, daily, weekly and monthly commands set to 0 to
	 * 3; the chosen string is passed to ChartImages as is.
	 */
	private static final String[] PERIODS = { "V&varminutes=", "D", "W", "M" };
	private static final String[] BAR_STYLES = { "Bar", "Line", "Candle", "Area" };
	private static final String[] BAR_DENSITIES = { "Low", "Medium", "High" };
	private static final String[] INDICATORS = ChartImages.studyNames;
	
	/**
	 * Its images array is the chart cache, one slot per PERIODS entry, shared with whoever else
	 * holds the record.
	 */
	private ObservationRecord data;
	private int periodIndex = 0;
	/**
	 * 0 is portrait and 1 is landscape, the indices of ORIENTATIONS.
	 */
	private int orientation;
	private int minutes;
	private int barStyle;
	private int barDensity;
	/**
	 * One flag per study name; a true flag at index i is saved as the token i.
	 */
	private boolean[] indicatorFlags = new boolean[INDICATORS.length];
	private String compareSymbol = null;
	private boolean updating = false;
	
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command refreshCommand = new Command("Refresh", Command.SCREEN, 1);
	private Command intradayCommand = new Command("Intraday Chart", Command.SCREEN, 2);
	private Command dailyCommand = new Command("Daily Chart", Command.SCREEN, 3);
	private Command weeklyCommand = new Command("Weekly Chart", Command.SCREEN, 4);
	private Command monthlyCommand = new Command("Monthly Chart", Command.SCREEN, 5);
	private Command compareCommand = new Command("Compare To", Command.SCREEN, 6);
	private Command optionsCommand = new Command("Options", Command.SCREEN, 7);
	
	private Form compareForm;
	private TextField compareField;
	
	private Form optionsForm;
	private ChoiceGroup orientationChoice;
	private TextField minutesField;
	private ChoiceGroup barStyleChoice, barDensityChoice, indicatorChoice;
	
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	public ChartCanvas(ObservationRecord data) {
		this.data = data;
		
		// Load chart settings.
		orientation = AppSettings.getInt("Finance-Chart-Orientation", 0);
		minutes = AppSettings.getInt("Finance-Chart-Minutes", 15);
		barStyle = AppSettings.getInt("Finance-Chart-Bar-Style", 2);
		barDensity = AppSettings.getInt("Finance-Chart-Bar-Density", 0);
		
		// Technical indicators.
		String indicators = AppSettings.getString("Finance-Chart-Technical-Indicators", null);
		
		// The saved text lists the selected indices separated by spaces; a token that is not a
		// number or is out of range is printed and skipped, and the other tokens still apply.
		if (indicators != null) {
			Tokenizer st = new Tokenizer(indicators);
			
			while(st.hasMoreTokens()) {
				try {
					int index = Integer.parseInt(st.nextToken());
					indicatorFlags[index] = true;
				} catch (Exception ex) { ex.printStackTrace(); }
			}
		}
		
		// Load the chart for the stock, if necessary.
		load(false);
		
		addCommand(backCommand);
		addCommand(refreshCommand);
		addCommand(intradayCommand);
		addCommand(dailyCommand);
		addCommand(weeklyCommand);
		addCommand(monthlyCommand);
		addCommand(compareCommand);
		addCommand(optionsCommand);
		
		setCommandListener(this);
	}
	
	public final void setData(ObservationRecord data) {
		this.data = data;
		periodIndex = 0;
		compareSymbol = null;
		load(false);
	}
	
	private void load(boolean refresh) {
		// Fetches only when the current period has no cached image or refresh forces it; otherwise
		// paint simply reuses the cache.
		if (data.images[periodIndex] == null || refresh) {
			// the chart is kept for the record and period it was asked for
			final ObservationRecord record = data;
			final int period = periodIndex;
			Thread t = new Thread(new Runnable() {
				public final void run() {
					Image image;
					
					// The flag is set before the fetch, so this repaint shows the updating band
					// while fetchChart blocks this thread rather than the event thread.
					setUpdating(ChartCanvas.this, true);
					repaint();
					
					// In landscape the requested width and height are swapped, because paint turns
					// the image by 90 degrees to fill the screen.
					if (getOrientation(ChartCanvas.this) == 1) {
						image = ChartImages.fetchChart(
								record.symbol,
								getCompareSymbol(ChartCanvas.this),
								getHeight() + 1,
								getWidth() + 1,
								getPeriods()[period],
								getMinutes(ChartCanvas.this),
								getBarStyles()[getBarStyle(ChartCanvas.this)],
								getBarDensities()[getBarDensity(ChartCanvas.this)],
								getIndicatorFlags(ChartCanvas.this)
								);
					} else {
						image = ChartImages.fetchChart(
								record.symbol,
								getCompareSymbol(ChartCanvas.this),
								getWidth() + 1,
								getHeight() + 1,
								getPeriods()[period],
								getMinutes(ChartCanvas.this),
								getBarStyles()[getBarStyle(ChartCanvas.this)],
								getBarDensities()[getBarDensity(ChartCanvas.this)],
								getIndicatorFlags(ChartCanvas.this)
								);
					}
					
					// Remove updating message.
					setUpdating(ChartCanvas.this, false);
					
					// Save the chart image.
					if (image != null) {
						// A null result leaves any earlier image in place, so a failed refresh
						// keeps showing the previous chart.
						record.images[period] = image;
					}
					
					repaint();
				}
			});
			t.start();
		}
	}
	
	private Form getCompareForm() {
		// Built once on first use and reused, so the text field still holds the last symbol
		// entered.
		if (compareForm == null) {
			compareForm = new Form("Compare To");
			
			compareField = new TextField("Compare Symbol To:", null, 16, TextField.ANY);
			compareForm.append(compareField);
			compareForm.addCommand(okCommand);
			compareForm.addCommand(cancelCommand);
			compareForm.setCommandListener(this);
		}
		
		return compareForm;
	}

	private Form getOptionsForm() {
		// Built once on first use; its controls are seeded from the current options only here.
		if (optionsForm == null) {
			optionsForm = new Form("Options");
			
			orientationChoice = new ChoiceGroup(
					"Orientation:", 
					ChoiceGroup.EXCLUSIVE,
					ORIENTATIONS,
					null
					);
			orientationChoice.setSelectedIndex(orientation, true);
			
			minutesField = new TextField(
					"Intraday Chart Interval (minutes):", 
					Integer.toString(minutes), 
					4, 
					TextField.NUMERIC);
			
			barStyleChoice = new ChoiceGroup(
					"Bar Style:", 
					ChoiceGroup.EXCLUSIVE,
					BAR_STYLES,
					null);
			barStyleChoice.setSelectedIndex(barStyle, true);
			
			barDensityChoice = new ChoiceGroup(
					"Bar Density:", 
					ChoiceGroup.EXCLUSIVE,
					BAR_DENSITIES,
					null);
			barDensityChoice.setSelectedIndex(barDensity, true);
			
			indicatorChoice = new ChoiceGroup(
					"Technical Indicators:",
					ChoiceGroup.MULTIPLE,
					INDICATORS,
					null);
			indicatorChoice.setSelectedFlags(indicatorFlags);
			
			optionsForm.append(orientationChoice);
			optionsForm.append(minutesField);
			optionsForm.append(barStyleChoice);
			optionsForm.append(barDensityChoice);
			optionsForm.append(indicatorChoice);
			optionsForm.addCommand(okCommand);
			optionsForm.addCommand(cancelCommand);
			optionsForm.setCommandListener(this);
		}
		
		return optionsForm;
	}

	/**
	 * Commands from the canvas and from both forms arrive here; OK is told apart by the form that
	 * sent it, and Cancel from either form only pops that form.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			ScreenManager.popScreen();
		} else if (command == refreshCommand) {
			load(true);
		} else if (command == intradayCommand) {
			periodIndex = 0;
			load(false);
		} else if (command == dailyCommand) {
			periodIndex = 1;
			load(false);
		} else if (command == weeklyCommand) {
			periodIndex = 2;
			load(false);
		} else if (command == monthlyCommand) {
			periodIndex = 3;
			load(false);
		} else if (command == compareCommand) {
			ScreenManager.pushScreen(getCompareForm());
		} else if (command == optionsCommand) {
			ScreenManager.pushScreen(getOptionsForm());
		} else if (command == okCommand && displayable == compareForm) {
			// Remembers whether a comparison was shown, so an empty entry reloads only when there
			// is a comparison to remove.
			boolean compared = compareSymbol != null;
			compareSymbol = compareField.getString().trim();
			
			if (compareSymbol.length() > 0) {
				load(true);
			} else {
				compareSymbol = null;
				// show the chart without the comparison again
				if (compared) load(true);
			}
			
			ScreenManager.popScreen();
		} else if (command == okCommand && displayable == optionsForm) {
			int interval;
			
			try {
				interval = Integer.parseInt(minutesField.getString().trim());
			} catch (NumberFormatException ex) {
				// An empty interval is rejected like a zero one.
				interval = 0;
			}
			
			// A rejected interval leaves every option as it was.
			if (interval <= 0) {
				// The form stays on screen because popScreen is not reached; the user only hears
				// the error sound.
				AlertType.ERROR.playSound(ScreenManager.getDisplay());
				return;
			}
			
			orientation = orientationChoice.getSelectedIndex();
			minutes = interval;
			barStyle = barStyleChoice.getSelectedIndex();
			barDensity = barDensityChoice.getSelectedIndex();
			// Copies the checked state of each indicator into indicatorFlags in place.
			indicatorChoice.getSelectedFlags(indicatorFlags);

			try {
				// Store the options in the app settings record store.
				AppSettings.putInt("Finance-Chart-Orientation", orientation);
				AppSettings.putInt("Finance-Chart-Minutes", minutes);
				AppSettings.putInt("Finance-Chart-Bar-Style", barStyle);
				AppSettings.putInt("Finance-Chart-Bar-Density", barDensity);
				
				// Technical indicators.
				final StringBuffer sbIndicators = new StringBuffer();
				
				for (int i=0; i < indicatorFlags.length; i++) {
					// Each selected index is written with a leading space, so flags {true, false,
					// true} become " 0 2", which the constructor parses back into indices 0 and 2.
					if (indicatorFlags[i] == true) sbIndicators.append(" " + i);
				}
				
				AppSettings.putString("Finance-Chart-Technical-Indicators", sbIndicators.toString());
				// Any failure here is only printed; the new options still apply for the rest of
				// the session.
				AppSettings.save();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Erase the existing chart images and load them again
			// with the new options.
			for (int i=0; i < data.images.length; i++) {
				// Every cached period was drawn with the old options, so all are dropped; the
				// current period is fetched now and the others when next selected.
				data.images[i] = null;
			}
			
			load(true);
			ScreenManager.popScreen();
		} else if (command == cancelCommand) {
			ScreenManager.popScreen();
		}
	}
	
	public final void paint(Graphics g) {
		if (data.images[periodIndex] != null) {
			if (orientation == 1) {
				final Sprite sprite = new Sprite(data.images[periodIndex]);
				// The reference pixel defaults to the image's top-left corner, and TRANS_ROT90
				// keeps it fixed, so the rotated image extends left and down from the screen's
				// top-right corner.
				sprite.setRefPixelPosition(getWidth() - 1, 0);
				sprite.setTransform(Sprite.TRANS_ROT90);
				sprite.paint(g);
			} else {
				g.drawImage(data.images[periodIndex], 0, 0, 0);
			}
		}
		
		if (updating) {
			// The band is the font height plus 4 pixels tall, at the bottom of the canvas, with
			// the text's bottom edge 2 pixels above the canvas bottom.
			int height = g.getFont().getHeight() + 4;
			
			g.setColor(150, 182, 243);
			g.fillRect(0, getHeight() - height, getWidth(), height);
			g.setColor(0);
			g.drawString("Updating chart...", 5, getHeight() - 2, 
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Returns the value it assigns; the fetch thread uses it to turn the band on and off.
	 */
	public static boolean setUpdating(ChartCanvas canvas, boolean updating) {
		return canvas.updating = updating;
	}

	public static int getOrientation(ChartCanvas canvas) {
		return canvas.orientation;
	}

	public static ObservationRecord getData(ChartCanvas canvas) {
		return canvas.data;
	}

	public static String getCompareSymbol(ChartCanvas canvas) {
		return canvas.compareSymbol;
	}

	public static String[] getPeriods() {
		return PERIODS;
	}

	public static int getPeriodIndex(ChartCanvas canvas) {
		return canvas.periodIndex;
	}

	public static int getMinutes(ChartCanvas canvas) {
		return canvas.minutes;
	}

	public static String[] getBarStyles() {
		return BAR_STYLES;
	}

	public static int getBarStyle(ChartCanvas canvas) {
		return canvas.barStyle;
	}

	public static String[] getBarDensities() {
		return BAR_DENSITIES;
	}

	public static int getBarDensity(ChartCanvas canvas) {
		return canvas.barDensity;
	}
	
	public static boolean[] getIndicatorFlags(ChartCanvas canvas) {
		return canvas.indicatorFlags;
	}
	
}
