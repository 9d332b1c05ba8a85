package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

/**
 * The Class MeasurementConverter.
 */
public final class MeasurementConverter extends Form implements CommandListener {

	/** Unit Measurement Categories.
	 * 1. Area
	 * 2. Distance (land or sea)
	 * 3. Length
	 * 4. Pressure
	 * 5. Speed
	 * 6. Volume
	 * 7. Weight
	 * 8. Temperature */
	private static final String[] categories = {
		"Areas", "Distances",
		"Length", "Pressures",
		"Speeds", "Volumes",
		"Weights", "Temperatures"	
	};

	/** Unit labels for each category, in the same order as the categories.
	 * 1. Area
	 * 2. Distance
	 * 3. Length
	 * 4. Pressure
	 * 5. Speed
	 * 6. Volume
	 * 7. Weight
	 * 8. Temperature */
	private static final String[][] unitLabels = {
		{
			"Square Inch", "Square Foot", "Square Yard", "Acre", "Square Mile",										// US
			"Square Centimeter", "Square Meter", "Square Kilometer"																	// Metric
		},
		{
			"Mile", "Km - Kilometer", "NM - Nautical Mile"
		},
		{
			"Inch", "Foot", "Yard",																									// US
			"Centimeter", "Meter"																									// Metric
		},
		{
			"B - Bar", "mB - Milibar", "ph - Atmosphere", "PSI - Pound/Square Inch", "Pa - Pascal", "kPa - KiloPascal"
		},
		{
			"mph - Mile/Hour", "kph - Kilometer/Hour", "kn - Knots", "m/s - Meter/Second"
		},
		{
			"ML - Milliliter", "CC - Cubic Centimeter",																				// Metric
			"Pint (U.K.)", "Pint (U.S.)",																							// Imperial
			"Liter", 																												// Metric
			"Gallon (U.K.)", "Gallon (U.S.)",																						// Imperial
			"oz - Ounce (U.K.)", "oz - Ounce (U.S.)"																				// Imperial
		},
		{
			"Kg - Kilogram", "g - Gram",																							// Metric
			"oz - Ounce", "lb - Pound", "Stone"																						// US
		},
		{
			"Celsius", "Fahrenheit"
		}
	};

	/** Conversion Factors.
	 * First array is categories. Second array is from-units. Third array is to-units.
	 * Stands for Area, Distance, Length, Pressure, Speed, Volume, Weight, Temperature. */
	private static final double[][][] conversionFactors = {
		{		// Area
			{						// Square Inch
				1.0,				// Square Inch
				.006944444,			// Square Foot
				.0007716049,		// Square Yard
				1.594225e-07,		// Acre
				2.490977e-10,		// Square Mile
				6.4516,				// Square Centimeter
				0.00064516,			// Square Meter
				6.4516e-10			// Square Kilometer
			},
			{						// Square Foot
				144.0,				// Square Inch
				1.0,				// Square Foot
				.1111111,			// Square Yard
				2.29568e-05,		// Acre
				3.587006e-08,		// Square Mile
				929.0304,			// Square Centimeter
				0.09290304,			// Square Meter
				9.290304e-08		// Square Kilometer
			},
			{						// Square Yard
				1296.0,				// Square Inch
				9.0,				// Square Foot
				1.0,				// Square Yard
				0.000206612,		// Acre
				3.228306e-07,		// Square Mile
				8361.2736,			// Square Centimeter
				0.83612736,			// Square Meter
				8.3612736e-07		// Square Kilometer
			},
			{						// Acre
				6272640.0,			// Square Inch
				43560.0,			// Square Foot
				4840.0,				// Square Yard
				1.0,				// Acre
				0.0015625,			// Square Mile
				4.0468564224E07,	// Square Centimeter
				4046.856422,		// Square Meter
				0.004046856			// Square Kilometer
			},
			{						// Square Mile
				4014489600.0,		// Square Inch
				27878400.0,			// Square Foot
				3097600.0,			// Square Yard
				640.0,				// Acre
				1.0,				// Square Mile
				2.589988110336E10,	// Square Centimeter
				2.589988110336E06,	// Square Meter
				2.589988110336		// Square Kilometer
			},
			{						// Square Centimeter
				0.1550003,			// Square Inch
				0.001076391,		// Square Foot
				0.000119599,		// Square Yard
				2.47105e-08,		// Acre
				3.861022e-11,		// Square Mile
				1.0,				// Square Centimeter
				0.0001,				// Square Meter
				1e-10				// Square Kilometer
			},
			{						// Square Meter
				1550.003,			// Square Inch
				10.76391,			// Square Foot
				1.19599,			// Square Yard
				0.000247105,		// Acre
				3.861022e-07,		// Square Mile
				10000.0,			// Square Centimeter
				1.0,				// Square Meter
				1e-06				// Square Kilometer
			},
			{						// Square Kilometer
				1.550003E09,		// Square Inch
				1.076391E07,		// Square Foot
				1.19599E06,			// Square Yard
				247.105381,			// Acre
				0.3861022,			// Square Mile
				1E10,				// Square Centimeter
				1E06,				// Square Meter
				1.0					// Square Kilometer
			}
		},
		{		// Distance
			{						// Mile
				1.0,				// Mile
				1.609344,			// Kilometer
				0.868976			// Nautical Mile
			},
			{						// Kilometer
				0.621371,			// Mile
				1.0,				// Kilometer
				0.539957			// Nautical Mile
			},
			{						// Nautical Mile
				1.150779,			// Mile
				1.852,				// Kilometer
				1.0					// Nautical Mile
			}
		},
		{		// Length
			{						// Inch
				1.0,				// Inch
				.08333333,			// Foot
				.02777778,			// Yard
				2.54,				// Centimeter
				0.0254				// Meter
			},
			{						// Foot
				12.0,				// Inch
				1.0,				// Foot
				.3333333,			// Yard
				30.48,				// Centimeter
				0.3048				// Meter
			},
			{						// Yard
				36.0,				// Inch
				3.0,				// Foot
				1.0,				// Yard
				91.44,				// Centimeter
				0.9144				// Meter
			},
			{						// Centimeter
				0.3937008,			// Inch
				0.0328084,			// Foot
				0.01093613,			// Yard
				1.0,				// Centimeter
				0.01				// Meter
			},
			{						// Meter
				39.37008,			// Inch
				3.28084,			// Foot
				1.093613,			// Yard
				100.0,				// Centimeter
				1.0					// Meter
			}
		},
		{		// Pressure
			{						// Bar
				1.0,				// Bar
				1000.0,				// Milibar
				0.986923,			// Atmosphere
				14.503774,			// PSI
				100000.0,			// Pascal
				100.0				// KiloPascal
			},
			{						// Milibar
				0.001,				// Bar
				1,					// Milibar
				0.000986923,		// Atmosphere
				0.014503774,		// PSI
				100,				// Pascal
				0.1					// KiloPascal
			},
			{						// Atmosphere
				1.01325,			// Bar
				1013.25,			// Milibar
				1.0,				// Atmosphere
				14.695949,			// PSI
				101325.0,			// Pascal
				101.325				// KiloPascal
			},
			{						// PSI
				0.068948,			// Bar
				68.94757,			// Milibar
				0.068046,			// Atmosphere
				1.0,				// PSI
				6894.757,			// Pascal
				6.894757			// KiloPascal
			},
			{						// Pascal
				.00001,				// Bar
				.01,				// Milibar
				.00000986900000000,	// Atmosphere
				0.000145038,		// PSI
				1.0,				// Pascal 
				0.001				// KiloPascal
			},
			{						// KiloPascal
				0.01,				// Bar
				10.0,				// Milibar
				.009869,			// Atmosphere
				0.145038,			// PSI
				1000.0,				// Pascal
				1.0					// KiloPascal
			}
		},
		{		// Speed
			{						// Mile/Hour
				1.0,				// Mile/Hour
				1.609344,			// Kilometer/Hour
				0.868976,			// Knots
				0.44704				// Meters/Second
			},
			{						// Kilometer/Hour
				0.621371,			// Mile/Hour
				1.0,				// Kilometer/Hour
				0.539957 ,			// Knots
				0.277778			// Meters/Second
			},
			{						// Knots
				1.150779,			// Mile/Hour
				1.852,				// Kilometer/Hour
				1.0,				// Knots
				0.514444			// Meters/Second
			},
			{						// Meters/Second
				2.236936,			// Mile/Hour
				3.6,				// Kilometer/Hour
				1.943844,			// Knots
				1.0					// Meters/Second
			}
		},
		{		// Volume
			{						// Milliliter
				1.0,				// Milliliter
				1.0,				// Cubic Centimeter
				0.00176,			// Pints (UK)
				0.002113,			// Pints (US)
				0.001,				// Liters
				0.00022,			// Gallons (UK)
				0.000264,			// Gallons (US)
				0.035195,			// oz (UK)
				0.033814			// oz (US)
			},
			{						// Cubic Centimeter
				1.0,				// Milliliter
				1.0,				// Cubic Centimeter
				0.00176,			// Pints (UK)
				0.002113,			// Pints (US)
				0.001,				// Liters
				0.00022,			// Gallons (UK)
				0.000264,			// Gallons (US)
				0.035195,			// oz (UK)
				0.033814			// oz (US)
			},
			{						// Pints (UK)
				568.26125,			// Milliliter
				568.26125,			// Cubic Centimeter
				1.0,				// Pints (UK)
				1.20095,			// Pints (US)
				0.568261,			// Liters
				0.125,				// Gallons (UK)
				0.150119,			// Gallons (US)
				20.0,				// oz (UK)
				19.215199			// oz (US)
			},
			{						// Pints (US)
				473.176473,			// Milliliter
				473.176473,			// Cubic Centimeter
				0.832674,			// Pints (UK)
				1.0,				// Pints (US)
				0.473176,			// Liters
				0.104084,			// Gallons (UK)
				0.125,				// Gallons (US)
				16.653484,			// oz (UK)
				16.0				// oz (US)
			},
			{						// Liters
				1000.0,				// Milliliter
				1000.0,				// Cubic Centimeter
				1.759754,			// Pints (UK)
				2.113376,			// Pints (US)
				1.0,				// Liters
				0.219969,			// Gallons (UK)
				0.264172,			// Gallons (US)
				35.195,				// oz (UK)
				33.814023			// oz (US)
			},
			{						// Gallons (UK)
				4546.09,			// Milliliter
				4546.09,			// Cubic Centimeter
				8.0,				// Pints (UK)
				9.607599,			// Pints (US)
				4.54609,			// Liters
				1.0,				// Gallons (UK)
				1.20095,			// Gallons (US)
				160.0,				// oz (UK)
				153.72159			// oz (US)
			},
			{						// Gallons (US)
				3785.411784,		// Milliliter
				3785.411784,		// Cubic Centimeter
				6.661393,			// Pints (UK)
				8.0,				// Pints (US)
				3.785412,			// Liters
				0.832674,			// Gallons (UK)
				1.0,				// Gallons (US)
				133.22787,			// oz (UK)
				128.0				// oz (US)
			},
			{						// oz (UK)
				28.413063,			// Milliliter
				28.413063,			// Cubic Centimeter
				0.05,				// Pints (UK)
				0.060047,			// Pints (US)
				0.028413,			// Liters
				0.00625,			// Gallons (UK)
				0.007506,			// Gallons (US)
				1.0,				// oz (UK)
				0.96076				// oz (US)
			},
			{						// oz (US)
				29.57353,			// Milliliter
				29.57353,			// Cubic Centimeter
				0.052042,			// Pints (UK)
				0.0625,				// Pints (US)
				0.029574,			// Liters
				0.006505,			// Gallons (UK)
				0.007813,			// Gallons (US)
				1.040843,			// oz (UK)
				1.0					// oz (US)
			}
		},
		{		// Weight
			{						// Kilogram
				1.0,				// Kilogram
				1000.0,				// Gram
				35.273962,			// Ounce
				2.204623,			// Pound
				0.157473			// Stone
			},
			{						// Gram
				0.001,				// Kilogram
				1,					// Gram
				0.035273962,		// Ounce
				0.002204623,		// Pound
				0.000157473			// Stone
			},
			{						// Ounce
				0.028349523,		// Kilogram
				28.349523,			// Gram
				1.0,				// Ounce
				0.0625,				// Pound
				0.004464			// Stone
			},
			{						// Pound
				0.453592,			// Kilogram
				453.59237,			// Gram
				16.0,				// Ounce
				1.0,				// Pound
				0.071429			// Stone
			},
			{						// Stone
				6.350293,			// Kilogram
				6350.29318,			// Gram
				224.0,				// Ounce
				14.0,				// Pound
				1.0			// Stone
			}
		},
		{		// Temperature (converted by formula, not by factors)
			new double[0],
			new double[0],
			new double[0]
		}
	};
	
	/** The category choices. */
	private ChoiceGroup categoryGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, categories, null);
	
	/** The choices of the from category. */
	private ChoiceGroup fromGroup;
	
	/** The from entry. */
	private TextField fromField = new TextField(null, null, 64, TextField.DECIMAL);
	
	/** The choices of the to category. */
	private ChoiceGroup toGroup;
	
	/** The to entry. */
	private TextField toField = new TextField(null, null, 64, TextField.DECIMAL);

	/** The last edited field. */
	private Item lastEdited;

	/** The convert command. */
	private Command okCommand = new Command("OK", Command.OK, 1);
	
	/** The exit command. */
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	
	/**
	 * Converts Celsius to Fahrenheit.
	 *
	 * @param celsius The celsius.
	 * @return The fahrenheit.
	 */
	private static double celsiusToFahrenheit(double celsius) {
		// Example: 100 Celsius gives 9 * 100 / 5 + 32 = 212 Fahrenheit; -40 maps to itself.
		return ((9.0 * celsius) / 5.0) + 32.0;
	}
	
	/**
	 * Converts Fahrenheit to Celsius.
	 *
	 * @param fahrenheit the fahrenheit.
	 * @return the celsius.
	 */
	private static double fahrenheitToCelsius(double fahrenheit) {
		// Example: 212 Fahrenheit gives 5 * (212 - 32) / 9 = 100 Celsius.
		return (5.0 * (fahrenheit - 32.0)) / 9.0;
	}

	/**
	 * Instantiates a new measurement converter.
	 */
	public MeasurementConverter() {
		super("Measurement Converter");
		// Restores the last chosen category; 2 is the index of Length in categories.
		this.categoryGroup.setSelectedIndex(AppSettings.getInt("Measurement-Converter", 2), true);
		append(this.categoryGroup);
		// A gap 10 pixels high between the category and unit sections, 20 pixels narrower than the
		// form.
		append(new Spacer(getWidth() - 20, 10));
		int index = this.categoryGroup.getSelectedIndex();
		// The unit list is the category's row of unitLabels; a unit's position in that row is its
		// index into conversionFactors.
		this.fromGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, unitLabels[index], null);
		// Units are saved per category under keys such as "Measurement-Converter-2-From", so each
		// category keeps its own units. Passing 0 and 1 starts from and to on different units.
		this.fromGroup.setSelectedIndex(AppSettings.getInt("Measurement-Converter-" + index + "-From", 0), true);
		append(this.fromGroup);
		append(this.fromField);
		append(new Spacer(getWidth() - 20, 10));
		this.toGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, unitLabels[this.categoryGroup.getSelectedIndex()], null);
		this.toGroup.setSelectedIndex(AppSettings.getInt("Measurement-Converter-" + index + "-To", 1), true);
		append(this.toGroup);
		append(this.toField);
		setItemStateListener(new ItemStateListener() {
			private final MeasurementConverter converter;
			{
				converter = MeasurementConverter.this;
			}
			public final void itemStateChanged(Item item) {
				int index = converter.categoryGroup.getSelectedIndex();
				if (item == converter.categoryGroup) {
					// The unit groups are rebuilt because each category has its own labels. Both
					// fields are cleared because old numbers refer to old units.
					converter.fromGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, unitLabels[index], null);
					converter.fromGroup.setSelectedIndex(AppSettings.getInt("Measurement-Converter-" + index + "-From", 0), true);
					converter.fromField.setString("");
					converter.toGroup = new ChoiceGroup(null, Choice.EXCLUSIVE, unitLabels[converter.categoryGroup.getSelectedIndex()], null);
					converter.toGroup.setSelectedIndex(AppSettings.getInt("Measurement-Converter-" + index + "-To", 1), true);
					converter.toField.setString("");
					// Form order is category group, spacer, from group, from field, spacer, to
					// group, to field. This keeps only the first two and appends the rest anew.
					while (converter.size() > 2) {
						converter.delete(2);
					}
					converter.append(converter.fromGroup);
					converter.append(converter.fromField);
					Spacer spacer = new Spacer(converter.getWidth() - 20, 10);
					converter.append(spacer);
					converter.append(converter.toGroup);
					converter.append(converter.toField);
					AppSettings.putInt("Measurement-Converter", converter.categoryGroup.getSelectedIndex());
				} else if (item == converter.fromGroup) {
					AppSettings.putInt("Measurement-Converter-" + index + "-From", converter.fromGroup.getSelectedIndex());
					// Changing the from unit keeps the to value and recomputes the from field in
					// the new unit, so the to field is made the source.
					converter.lastEdited = converter.toField;
					converter.convert();
				} else if (item == converter.toGroup) {
					AppSettings.putInt("Measurement-Converter-" + index + "-To", converter.toGroup.getSelectedIndex());
					// Likewise, changing the to unit recomputes the to field from the from field.
					converter.lastEdited = converter.fromField;
					converter.convert();
				} else {
					// Typing in either field only records it as the source; converting waits for
					// OK or a unit change.
					converter.lastEdited = item;
				}
				try {
					// Settings are written after every change, text edits included; a failed save
					// is only logged.
					AppSettings.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		addCommand(this.okCommand);
		addCommand(this.exitCommand);
		setCommandListener(this);
	}

	/**
	 * Converts one measurement to another.
	 */
	private void convert() {
		double to, value = 0;
		String src;
		int srcIndex = 0;
		int dstIndex = 0;
		// The last edited field is the source and the other field gets the result. Before any edit
		// the from field is the source.
		if (this.lastEdited == this.toField) {
			src = this.toField.getString().trim();
			srcIndex = this.toGroup.getSelectedIndex();
			dstIndex = this.fromGroup.getSelectedIndex();
		} else {
			src = this.fromField.getString().trim();
			srcIndex = this.fromGroup.getSelectedIndex();
			dstIndex = this.toGroup.getSelectedIndex();
		}
		// An empty source leaves the other field as it is.
		if (src.length() > 0) {
			try {
				// Parsed as a float, so about seven significant digits survive before widening to
				// double.
				value = Float.parseFloat(src);
			} catch (NumberFormatException e) {
				// not a number yet, such as a lone sign or point
				return;
			}
			int index = this.categoryGroup.getSelectedIndex();
			// Every category but the last uses the factor table. Temperature must stay last in
			// categories, unitLabels and conversionFactors, since its rows are empty and only the
			// formulas below serve it.
			if (index < (conversionFactors.length-1)) {
				// Factors are indexed [category][source unit][target unit] in unitLabels order and
				// multiply the input. Example: 10 Inch to Centimeter uses [2][0][3] = 2.54, giving
				// 25.4.
				to = conversionFactors[index][srcIndex][dstIndex] * value;
				// Rounds half up to four decimals: 1 Mile in Nautical Mile is 0.868976, and
				// floor(8689.76 + 0.5) / 10000 gives 0.869.
				to = Math.floor((to * 10000.0) + 0.5) / 10000.0;
			} else {
				double tmp = value;
				// The same unit on both sides leaves the value unchanged.
				if ((srcIndex == 0) && (dstIndex == 1)) {
					tmp = celsiusToFahrenheit(value);
				} else if ((srcIndex == 1) && (dstIndex == 0)) {
					tmp = fahrenheitToCelsius(value);
				}
				// Temperatures round to one decimal: 37 Celsius gives 98.6 Fahrenheit.
				to = Math.floor((tmp * 10.0) + 0.5) / 10.0;
			}
			if (this.lastEdited == this.toField) {
				// The result goes to the opposite field from the one read.
				this.fromField.setString(String.valueOf(to));
			} else {
				this.toField.setString(String.valueOf(to));
			}
		}
	}

	/**
	 * OK reconverts from the last edited field; Exit leaves the screen.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		if (cmd == this.okCommand) {
			convert();
		} else if (cmd == this.exitCommand) {
			ScreenManager.popScreen();
		}
	}

}
