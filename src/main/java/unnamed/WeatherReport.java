/*
 * Downloads a weather feed for a location id, parses it with a pull parser into private fields and
 * exposes them as display strings through the getters. fetch is the only way to create an
 * instance: it picks Fahrenheit or Celsius, builds the feed URL, opens the stream, calls parse and
 * closes the stream afterwards. Current conditions fill the report's own fields, while each
 * forecast element becomes a Quote in feed order. Condition icons are loaded from bundled
 * resources and shared across every report through a static cache keyed by condition code. After
 * parsing, the hour found in a feed comment and the build time can relabel the first forecast as
 * "Today" or "Tonight".
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

public final class WeatherReport {
	
	/**
	 * Static and only ever added to, so each condition code's image is loaded once and reused by
	 * later reports and forecasts.
	 */
	private static Hashtable iconCache = new Hashtable();

	/**
	 * The state markers are compared by identity and record whether parsing is inside a channel,
	 * item or image element, which decides where a title is stored.
	 */
	private static final Object STATE_NONE = new Object();
	
	private static final Object STATE_CHANNEL = new Object();
	
	private static final Object STATE_ITEM = new Object();
	
	private static final Object STATE_IMAGE = new Object();
	
	/**
	 * Indexed by the numeric condition code and used only when the feed gives no condition text;
	 * slot 48 is where code 3200 is mapped.
	 */
	private static final String[] conditionNames = {
		"Tornado",								//  0
		"Tropical Storm",						//  1
		"Hurricane",							//  2
		"Severe Thunderstorms",					//  3
		"Thunderstorms",						//  4
		"Mixed Rain and Snow",					//  5
		"Mixed Rain and Sleet",					//  6
		"Mixed Snow and Sleet",					//  7
		"Freezing Drizzle",						//  8
		"Drizzle",								//  9
		"Freezing Rain",						// 10
		"Showers",								// 11
		"Showers",								// 12
		"Snow Flurries",						// 13
		"Light Snow Showers",					// 14
		"Blowing Snow",							// 15
		"Snow",									// 16
		"Hail",									// 17
		"Sleet",								// 18
		"Dust",									// 19
		"Foggy",								// 20
		"Haze",									// 21
		"Smoky",								// 22
		"Blustery",								// 23
		"Windy",								// 24
		"Cold",									// 25
		"Cloudy",								// 26
		"Mostly Cloudy",						// 27
		"Mostly Cloudy",						// 28
		"Partly Cloudy",						// 29
		"Partly Cloudy",						// 30
		"Clear",								// 31
		"Sunny",								// 32
		"Fair",									// 33
		"Fair",									// 34
		"Mixed Rain and Hail",					// 35
		"Hot",									// 36
		"Isolated Thunderstorms",				// 37
		"Scattered Thunderstorms",				// 38
		"Scattered Thunderstorms",				// 39
		"Scattered Showers",					// 40
		"Heavy Snow",							// 41
		"Scattered Snow Showers",				// 42
		"Heavy Snow",							// 43
		"Partly Cloudy",						// 44
		"Thundershowers",						// 45
		"Snow Showers",							// 46
		"Isolated Thundershowers",				// 47
		"N/A"									// 48
	};

	private String title;
	private String buildDate;
	private int highTemp;
	private int lowTemp;

	private String city;
	private String region;
	private String country;

	private String distanceUnit;
	private String temperatureUnit;
	private String pressureUnit;
	private String speedUnit;

	private int windDirection;
	private float windSpeed;

	private int humidity;
	private float visibility;
	private float pressure;
	private String pressureTrend;

	private String sunrise;
	private String sunset;

	private String conditionText;
	private String conditionCode;
	private int temperature;
	private Image icon;

	private Quote[] forecasts;
	
	/**
	 * Private so that reports come only from fetch, which fills the fields through parse.
	 */
	private WeatherReport() {
	}
	
	public final String getBuildDate() {
		return buildDate;
	}
	
	public final int getHighTemp() {
		return highTemp;
	}
	
	public final int getLowTemp() {
		return lowTemp;
	}
	
	public final Quote[] getForecasts() {
		return forecasts;
	}

	public final String getCity() {
		return city;
	}

	public final String getRegion() {
		return region;
	}

	public final String getCountry() {
		return country;
	}
	
	public final String getConditionText() {
		return conditionText;
	}
	
	public final Image getIcon() {
		return icon;
	}
	
	/**
	 * Joins value and unit, e.g. 72 and "F" give "72 F".
	 */
	public final String getTemperature() {
		return temperature + " " + temperatureUnit;
	}
	
	/**
	 * Speeds under 1.0 read "Calm". Otherwise the direction picks one of 16 compass points, each
	 * 22.5 degrees wide and centred on a multiple of 22.5. North wraps around zero through the OR
	 * test, so any integer gets a label. E.g. direction 40 with speed 10 and unit "mph" falls in
	 * 33.75 to 56.25 and gives "NE 10.0 mph".
	 */
	public final String getWind() {
		String wind = "Calm";

		if (windSpeed >= 1.0f) {
			wind = windSpeed + " " + speedUnit;
			if ((windDirection >= 348.75) || (windDirection < 11.25)) {
				wind = "N " + wind;
			}
			else if ((windDirection >= 11.25) && (windDirection < 33.75)) {
				wind = "NNE " + wind;
			}
			else if ((windDirection >= 33.75) && (windDirection < 56.25f)) {
				wind = "NE " + wind;
			}
			else if ((windDirection >= 56.25) && (windDirection < 78.75f)) {
				wind = "ENE " + wind;
			}
			else if ((windDirection >= 78.75) && (windDirection < 101.25f)) {
				wind = "E " + wind;
			}
			else if ((windDirection >= 101.25) && (windDirection < 123.75f)) {
				wind = "ESE " + wind;
			}
			else if ((windDirection >= 123.75) && (windDirection < 146.25f)) {
				wind = "SE " + wind;
			}
			else if ((windDirection >= 146.25) && (windDirection < 168.75f)) {
				wind = "SSE " + wind;
			}
			else if ((windDirection >= 168.75) && (windDirection < 191.25f)) {
				wind = "S " + wind;
			}
			else if ((windDirection >= 191.25) && (windDirection < 213.75f)) {
				wind = "SSW " + wind;
			}
			else if ((windDirection >= 213.75) && (windDirection < 236.25f)) {
				wind = "SW " + wind;
			}
			else if ((windDirection >= 236.25) && (windDirection < 258.75f)) {
				wind = "WSW " + wind;
			}
			else if ((windDirection >= 258.75) && (windDirection < 281.25f)) {
				wind = "W " + wind;
			}
			else if ((windDirection >= 281.25) && (windDirection < 303.75f)) {
				wind = "WNW " + wind;
			}
			else if ((windDirection >= 303.75) && (windDirection < 326.25f)) {
				wind = "NW " + wind;
			}
			else if ((windDirection >= 326.25) && (windDirection < 348.75f)) {
				wind = "NNW " + wind;
			}
		}

		return wind;
	}
	
	public final String getHumidity() {
		return humidity + "%";
	}

	public final String getVisibility() {
		return visibility + " " + distanceUnit;
	}

	public final String getPressure() {
		// A zero pressure, left when the atmosphere element is missing or fails to parse, shows
		// "--"; otherwise e.g. "29.92 in (rising)".
		if (pressure == 0.0f) {
			return "--";
		}
		else {
			return pressure + " " + pressureUnit + " (" + pressureTrend + ')';
		}
	}

	public final String getSunrise() {
		return sunrise;
	}
	
	public final String getSunset() {
		return sunset;
	}
	
	public static WeatherReport fetch(String locationId, int degreeUnit) throws IOException, XmlException {
		WeatherReport wr = null;
		String url = "http://weather.yahoo.com/forecastrss/" + locationId;

		// Unit 0 means choose automatically: an all-numeric id or one starting with "US" gets
		// Fahrenheit (1), any other id Celsius (2).
		if (degreeUnit == 0) {
			try {
				Integer.parseInt(locationId);
				degreeUnit = 1;
			}
			catch (Exception e) {
				if (locationId.startsWith("US")) {
					degreeUnit = 1;
				}
				else {
					degreeUnit = 2;
				}
			}
		}

		// Any unit other than 1 requests the Celsius feed.
		if (degreeUnit == 1) {
			url += "_f";
		}
		else {
			url += "_c";
		}

		InputStream in = null;

		url += ".xml";

		try {
			in = HttpUtil.open(url);
			// No stream means no report; null is returned without parsing.
			if (in == null) {
				return null;
			}

			wr = new WeatherReport();
			wr.parse(in);

			// A channel title containing "Error" marks an error response, so the parsed report is
			// discarded.
			if (wr.title.indexOf("Error") != -1) {
				wr = null;
			}
		}
		finally {
			// The stream is closed on every path, and a close failure is only printed so it does
			// not replace the result or an exception already thrown.
			if (in != null) {
				try {
					HttpUtil.close(in);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return wr;
	}

	/**
	 * Walks the event stream once, dispatching start tags by name and tracking nesting only for
	 * channel, item and image. Text-only elements whose values are not needed are still read, and
	 * their results are dropped.
	 */
	private void parse(InputStream in) throws IOException, XmlException {
		XmlParser xpp = new XmlParser();
		xpp.setInput(new InputStreamReader(in, "UTF-8"));
		int eventType = xpp.eventType;

		// Entering channel, item or image pushes the outer state and the matching end tag pops it
		// back, so after the item ends the state is the channel again.
		Stack states = new Stack();
		Object state = STATE_NONE;
		String comment = null;
		Vector v = new Vector();
		int tempHour, alertStart;

		int pos;
		String date, name;
		int hour, minute;

		while (eventType != XmlParser.END_DOCUMENT) {
			String tag;

			if (eventType == XmlParser.START_ELEMENT) {
				tag = xpp.name;

				if ("channel".equals(tag)) {
					states.push(state);
					state = STATE_CHANNEL;
				}
				else if ("item".equals(tag)) {
					states.push(state);
					state = STATE_ITEM;
				}
				else if ("image".equals(tag)) {
					states.push(state);
					state = STATE_IMAGE;
				}
				else if ("title".equals(tag)) {
					// Only the channel-level title is kept; fetch checks it for an error response.
					if (state == STATE_CHANNEL) {
						title = xpp.nextText();
					}
					else if (state == STATE_ITEM) {
						xpp.nextText();
					}
				}
				else if ("link".equals(tag)) {
					if (state == STATE_CHANNEL) {
						xpp.nextText();
					}
					else if (state == STATE_ITEM) {
						xpp.nextText();
					}
				}
				else if ("description".equals(tag)) {
					if (state == STATE_CHANNEL) {
						xpp.nextText();
					}
					else if (state == STATE_ITEM) {
						xpp.nextText();
					}
				}
				else if ("language".equals(tag)) {
					xpp.nextText();
				}
				else if ("pubDate".equals(tag)) {
					if (state == STATE_ITEM) {
						xpp.nextText();
					}
				}
				else if ("lastBuildDate".equals(tag)) {
					buildDate = xpp.nextText();
					// Reduces the build date to its time: for a value ending "... 3:53 pm EST",
					// the last space before the colon and the first 'm' after it bound "3:53 pm".
					// Without a colon or those bounds the full text is kept.
					pos = buildDate.indexOf(':');
					if (pos != -1) {
						int start = buildDate.lastIndexOf(' ', pos);
						int end = buildDate.indexOf('m', pos);
						if ((start != -1) && (end != -1)) {
							// keep only the time of day, up to the "am"/"pm" suffix
							buildDate = buildDate.substring(start + 1, end + 1);
						}
					}
				}
				else if ("ttl".equals(tag)) {
					try {
						Integer.parseInt(xpp.nextText());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if ("guid".equals(tag)) {
					if (state == STATE_ITEM) {
						xpp.nextText();
					}
				}
				else if ("yweather:location".equals(tag)) {
					city = xpp.getAttributeValue(null, "city");
					region = xpp.getAttributeValue(null, "region");
					country = xpp.getAttributeValue(null, "country");
				}
				else if ("yweather:units".equals(tag)) {
					temperatureUnit = xpp.getAttributeValue(null, "temperature");
					distanceUnit = xpp.getAttributeValue(null, "distance");
					pressureUnit = xpp.getAttributeValue(null, "pressure");
					speedUnit = xpp.getAttributeValue(null, "speed");
				}
				else if ("yweather:wind".equals(tag)) {
					try {
						// One try covers all three attributes, so if the speed fails after the
						// direction parsed, the speed stays 0 and getWind reports "Calm".
						windDirection = Integer.parseInt(xpp.getAttributeValue(null, "direction"));
						windSpeed = Float.parseFloat(xpp.getAttributeValue(null, "speed"));
						Integer.parseInt(xpp.getAttributeValue(null, "chill"));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if ("yweather:atmosphere".equals(tag)) {
					try {
						// Attributes are parsed in order, so a failure leaves the later ones at
						// their defaults; a rising code other than 0, 1 or 2 leaves the trend
						// null.
						humidity = Integer.parseInt(xpp.getAttributeValue(null, "humidity"));
						visibility = Float.parseFloat(xpp.getAttributeValue(null, "visibility"));
						pressure = Float.parseFloat(xpp.getAttributeValue(null, "pressure"));
						switch (Integer.parseInt(xpp.getAttributeValue(null, "rising"))) {
						case 0:
							pressureTrend = "steady";
							break;

						case 1:
							pressureTrend = "rising";
							break;

						case 2:
							pressureTrend = "falling";
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if ("yweather:astronomy".equals(tag)) {
					sunrise = xpp.getAttributeValue(null, "sunrise");
					sunset = xpp.getAttributeValue(null, "sunset");
				}
				else if ("geo:lat".equals(tag)) {
					Float.parseFloat(xpp.nextText());
				}
				else if ("geo:long".equals(tag)) {
					Float.parseFloat(xpp.nextText());
				}
				else if ("yweather:condition".equals(tag)) {
					try {
						conditionText = xpp.getAttributeValue(null, "text");
						xpp.getAttributeValue(null, "date");
						conditionCode = xpp.getAttributeValue(null, "code");
						temperature = Integer.parseInt(xpp.getAttributeValue(null, "temp"));
						// The icon comes from the cache, else from the resource named by the code,
						// else from the "na" image. Whichever loaded is cached under that code, so
						// an unknown code reuses the fallback next time. If the fallback also
						// fails, the outer catch prints the error and the icon stays null.
						icon = (Image) iconCache.get(conditionCode);
						if (icon == null) {
							try {
								icon = Image.createImage("/net/fenrivel/weather/icons/" + conditionCode + ".png");
							}
							catch (Exception e) {
								icon = Image.createImage("/net/fenrivel/weather/icons/na.png");
							}
							finally {
								if (icon != null) {
									iconCache.put(conditionCode, icon);
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}

					// Missing text is taken from the name table: code "26" gives "Cloudy", 3200
					// becomes index 48 "N/A", and a non-numeric or out-of-range code leaves the
					// text unset.
					if (((conditionText == null) || (conditionText.length() == 0)) && (conditionCode != null)) {
						try {
							pos = Integer.parseInt(conditionCode);
							if (pos == 3200) {
								pos = 48;
							}

							if ((pos >= 0) && (pos < conditionNames.length)) {
								conditionText = conditionNames[pos];
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else if ("yweather:forecast".equals(tag)) {
					try {
						// Each forecast becomes a Quote with the same icon lookup and text
						// fallback as the current condition; a bad low or high value skips that
						// forecast entirely.
						Quote q = new Quote();

						q.day = xpp.getAttributeValue(null, "day");
						date = xpp.getAttributeValue(null, "date");
						q.conditionText = xpp.getAttributeValue(null, "text");
						q.low = Integer.parseInt(xpp.getAttributeValue(null, "low"));
						q.high = Integer.parseInt(xpp.getAttributeValue(null, "high"));

						name = xpp.getAttributeValue(null, "code");
						q.icon = (Image) iconCache.get(name);

						if (q.icon == null) {
							try {
								q.icon = Image.createImage("/net/fenrivel/weather/icons/" + name + ".png");
							}
							catch (Exception e) {
								q.icon = Image.createImage("/net/fenrivel/weather/icons/na.png");
							}
							finally {
								if (q.icon != null) {
									iconCache.put(name, q.icon);
								}
							}
						}

						if (((q.conditionText == null) || (q.conditionText.length() == 0)) && (name != null)) {
							try {
								pos = Integer.parseInt(name);
								if (pos == 3200) {
									pos = 48;
								}

								if ((pos >= 0) && (pos < conditionNames.length)) {
									q.conditionText = conditionNames[pos];
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}

						v.addElement(q);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				tag = xpp.name;

				if ("channel".equals(tag)) {
					state = states.pop();
				}
				else if ("item".equals(tag)) {
					state = states.pop();
				}
				else if ("image".equals(tag)) {
					state = states.pop();
				}
			}
			else if (eventType == XmlPullParser.COMMENT) {
				// Only the last comment in the document is kept for the relabelling step below.
				comment = xpp.getText();
			}

			eventType = xpp.next();
		}

		// Forecasts are copied in feed order, and the first one supplies the report's high and
		// low; with no forecasts both stay 0.
		forecasts = new Quote[v.size()];
		for (int i = 0; i < forecasts.length; i++) {
			forecasts[i] = (Quote) v.elementAt(i);
		}

		if (forecasts.length > 0) {
			highTemp = forecasts[0].high;
			lowTemp = forecasts[0].low;
		}

		if (comment != null) {
			// The marker is 19 characters long, and the last word before the first colon after it
			// is read as an hour: text "x y 14:03:41" after the marker gives tempHour 14.
			alertStart = comment.indexOf("compressed/chunked ");
			if (alertStart != -1) {
				comment = comment.substring(alertStart + 19);
				pos = comment.indexOf(':');
				if (pos != -1) {
					name = comment.substring(0, pos);
					pos = name.lastIndexOf(' ');
					if (pos != -1) {
						date = name.substring(pos + 1);

						try {
							tempHour = Integer.parseInt(date);

							// Relabelling happens only when that hour exceeds 6 and a build time
							// was parsed.
							if ((tempHour > 6) && (buildDate != null)) {
								int colon = buildDate.indexOf(':');
								if (colon != -1) {
									// The trimmed build time "h:mm am/pm" is converted to a
									// 24-hour clock: 12 am becomes 0, and pm adds 12 except at 12
									// pm. Minutes above 45 round the hour up modulo 24. E.g. "3:53
									// pm" gives 15, then 16 because 53 > 45, so the label is
									// "Tonight"; "11:10 am" gives 11, so it is "Today".
									hour = Integer.parseInt(buildDate.substring(0, colon));
									pos = buildDate.indexOf(' ');
									if (pos != -1) {
										date = buildDate.substring(pos + 1);
										if ((hour == 12) && date.startsWith("am")) {
											hour = 0;
										}
										else if ((hour == 12) && date.startsWith("pm")) {
											hour = 12;
										}
										else if (date.startsWith("pm")) {
											hour += 12;
										}

										minute = Integer.parseInt(buildDate.substring(colon + 1, pos));
										if (minute > 45) {
											hour = (hour + 1) % 24;
										}

										if (forecasts.length > 0) {
											// Hours 3 to 14 label the first forecast "Today", all
											// other hours "Tonight".
											if ((hour > 2) && (hour < 15)) {
												forecasts[0].day = "Today";
											}
											else {
												forecasts[0].day = "Tonight";
											}
										}
									}
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
}
