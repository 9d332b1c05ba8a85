package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * ChartImages fetches chart images from quote.com. This class builds the
 * appropriate CGI strings to download chart images to graphically show
 * a security's performance over a period of time, optionally with a
 * secondary chart, and with several different selectable studies.
 *
 * @see HttpUtil
 */
public final class ChartImages {
	/**
	 * The names of the various studies supported by quote.com.
	 *
	 * @see #studyParams
	 */
   public static final String[] studyNames = {
       "Bollinger Bands",
       "Commodity Channel Index",
       "Directional Movement Index",
       "Displaced Moving Average",
       "Envelope",
       "Exp. Moving Average",
       "Highest High/Lowest Low",
       "High/Low Moving Average",
       "Historic Volatility",
       "Least Sq. Linear Regression",
       "Line Oscillator",
       "MACD",
       "Momentum",
       "Moving Average",
       "Moving Standard Deviation",
       "Oscillator",
       "Parabolic",
       "Percent R",
       "Rate of Change",
       "Relative Strength Index",
       "Slow Stochastic",
       "Stochastic",
       "Volume and Open Interest",
       "Var. Moving Average",
       "Weighted Close",
       "Willams Accum. Dist. Index",
   };

	/**
	 * The CGI parameters for the various studies supported by
	 * quote.com.
	 *
	 * @see #studyNames
	 */
   public static final String[][] studyParams = {
       {"STUDY=BOLL", "STUDY0=2",},
       {"STUDY=CCI",},
       {"STUDY=DMI", "STUDY0=14", "STUDY1=1", "STUDY2=1", "STUDY3=1",},
       {"STUDY=DMA", "STUDY0=4", "STUDY1=9", "STUDY2=18", "STUDY3=14",},
       {"STUDY=ENV", "STUDY0=10", "STUDY1=50", "STUDY2=0",},
       {"STUDY=EMA", "STUDY0=4", "STUDY1=9", "STUDY2=18",},
       {"STUDY=HILOW", "STUDY0=20", "STUDY1=1",},
       {"STUDY=HLMA", "STUDY0=10", "STUDY1=8",},
       {"STUDY=HV", "STUDY0=20",},
       {"STUDY=LIN", "STUDY0=10",},
       {"STUDY=LOSC", "STUDY0=6", "STUDY1=21", "STUDY2=6",},
       {"STUDY=MACD", "STUDY0=12", "STUDY1=26", "STUDY2=9",},
       {"STUDY=MOM", "STUDY0=20",},
       {"STUDY=MA", "STUDY0=4", "STUDY1=9", "STUDY2=18",},
       {"STUDY=MSTD", "STUDY0=20",},
       {"STUDY=OSC", "STUDY0=5", "STUDY1=10",},
       {"STUDY=PARAB", "STUDY0=20", "STUDY1=20", "STUDY2=200",},
       {"STUDY=PR", "STUDY0=10",},
       {"STUDY=ROC", "STUDY0=10",},
       {"STUDY=RSI", "STUDY0=14",},
       {"STUDY=SSTO", "STUDY0=14", "STUDY1=3", "STUDY2=3", "STUDY3=3",},
       {"STUDY=STO", "STUDY0=14", "STUDY1=3",},
       {"STUDY=VOI", "STUDY0=1", "STUDY1=1",},
       {"STUDY=VMA", "STUDY0=5", "STUDY1=10", "STUDY2=20",},
       {"STUDY=WTCL",},
       {"STUDY=AD",},
   };

	/**
	 * Not instantiable.
	 */
   private ChartImages() {
   }

	/**
	 * Returns the chart service ID for an actual security symbol.
	 */
	private static String toChartSymbol(String symbol) {
		// Index symbols are matched case-insensitively and mapped to the chart service's own IDs,
		// already percent-encoded for the URL. The symbol must be non-null and non-empty, because
		// the caret check below reads its first character.
		if (symbol.equalsIgnoreCase("^DJI")) {
			return "%24INDU";
		} else if (symbol.equalsIgnoreCase("^IXIC")) {
			return "%24COMPQ";
		} else if (symbol.equalsIgnoreCase("^GSPC")) {
			return "%24SPX";
		} else if (symbol.equalsIgnoreCase("^BVSP")) {
			return "%24IBV-BSP";
		} else if (symbol.equalsIgnoreCase("^GSPTSE")) {
			return "%24TSX-TC";
		} else if (symbol.equalsIgnoreCase("^MXX")) {
			return "%24IME-MEX";
		} else if (symbol.equalsIgnoreCase("^FTSE")) {
			return "%24UKX-FTSE";
		} else if (symbol.equalsIgnoreCase("^ATX")) {
			return "%24AT0000999982-VIE";
		} else if (symbol.equalsIgnoreCase("^BFX")) {
			return "%24BEL20-BRU";
		} else if (symbol.equalsIgnoreCase("^FCHI")) {
			return "%24PX1-PAR";
		} else if (symbol.equalsIgnoreCase("^GDAXI")) {
			return "%24DAX-XET";
		} else if (symbol.equalsIgnoreCase("^AEX")) {
			return "%24AEX-AMS";
		} else if (symbol.equalsIgnoreCase("^MIBTEL")) {
			return "%24G999-MIL";
		} else if (symbol.equalsIgnoreCase("^SSMI")) {
			return "%24SMI-SWX";
		} else if (symbol.equalsIgnoreCase("^OMXSPI")) {
			return "%24OMXSPI-OMX";
		} else if (symbol.equalsIgnoreCase("^HSI")) {
			return "%24HSI.X-HKG";
		} else if (symbol.equalsIgnoreCase("^SSEC")) {
			return "%24000001-SHG";
		} else if (symbol.equalsIgnoreCase("^AORD")) {
			return "%24XAO-ASX";
		} else if (symbol.equalsIgnoreCase("^N225")) {
			return "%24NI225-NKI";
		} else if (symbol.equalsIgnoreCase("^STI")) {
			return "%24STI-SES";
		} else if (symbol.equalsIgnoreCase("^BSESN")) {
			return "%24SENSEX-BOM";
		} else if (symbol.equalsIgnoreCase("^KS11")) {
			return "%24KOSPI-KOR";
		} else if (symbol.equalsIgnoreCase("^TWII")) {
			return "%24TAIEX-TAI";
		} else if (symbol.charAt(0) == '^') {
			return symbol.substring(1);
		}
		return symbol;
	}

	/**
	 * Fetches a stock chart image from quote.com. This is a blocking
	 * operation.
	 *
	 * @param periodFormat The period format; when it is the constant
	 *                     <code>V&varminutes=</code>,
	 *                     <code>varMinutes</code> is appended to it.
	 * @param varMinutes   Used in conjunction with the period format
	 *                     <code>V&varminutes=</code>.
	 * @param barType      The type of bar.
	 * @param barDensity   The bar density.
	 * @param studies      Which of the studies in {@link #studyParams}
	 *                     overlay the chart, or <code>null</code>.
	 * @return The fetched chart image, or <code>null</code>.
	 * @see HttpUtil#open
	 */
   public static Image fetchChart(String symbol,
                                  String compareSymbol, int width, int height,
                                  String periodFormat, int varMinutes,
                                  String barType, String barDensity,
                                  boolean[] studies) {
       StringBuffer sb = new StringBuffer
           ("http://charts.quote.com/cis/qc?cont=");
       sb.append(toChartSymbol(symbol));
       // cont2 is added only when a compare symbol is given. It goes through the same index
       // mapping as the main symbol, so an index can be charted against a stock.
       if (compareSymbol != null) {
           sb.append("&cont2=");
           sb.append(toChartSymbol(compareSymbol));
       }
       sb.append("&period=");
       sb.append(periodFormat);
       // The minute count is appended only when the caller passes the constant "V&varminutes="
       // itself. For every other period format, varMinutes is ignored.
       if (periodFormat == "V&varminutes=") {
           sb.append(varMinutes);
       }
       sb.append("&size=");
       // Width and height are sent as WIDTHxHEIGHT, so 176 and 208 give "size=176x208".
       sb.append(width);
       sb.append('x');
       sb.append(height);
       sb.append("&bartype=");
       sb.append(barType);
       sb.append("&bardensity=");
       sb.append(barDensity);
       sb.append("&plot1color=(35,62,142)&showvaluemarkers=true&");
       sb.append("showextendednames=false&showdatainheader=true&");

       // The first selected study uses plain parameters; the following
       // ones get an indexed prefix.
       if (studies != null) {
           String separator = null;
           int indexed = 0;
           // Positions in studies line up with studyParams and studyNames. A selected position
           // past the end of studyParams throws.
           for (int i = 0; i < studies.length; i++) {
               if (studies[i]) {
                   if (separator == null) {
                       separator = "&";
                   } else {
                       // Selecting Bollinger Bands and MACD appends "&STUDY=BOLL&STUDY0=2", then
                       // "&[0]STUDY=MACD&[0]STUDY0=12&[0]STUDY1=26&[0]STUDY2=9". A third selected
                       // study would use "&[1]".
                       separator = "&[" + (indexed++) + ']';
                   }
                   for (int j = 0; j < studyParams[i].length; j++) {
                       sb.append(separator + studyParams[i][j]);
                   }
               }
           }
       }

       InputStream inputStream = null;
       try {
           // Any exception while opening the stream or decoding the image is printed and turned
           // into a null result. Callers see null, never an exception.
           inputStream = HttpUtil.open(sb.toString());
           if (inputStream == null) {
           	return null;
           }
           // The return inside try still runs the finally block, so the stream is closed after the
           // image has been decoded from it.
           return Image.createImage(inputStream);
       } catch (Exception exception) {
       	exception.printStackTrace();
       } finally {
           if (inputStream != null) {
               try {
                   // A failure while closing is only printed and never replaces the image already
                   // being returned.
                   HttpUtil.close(inputStream);
               } catch (Exception exception) {
				   exception.printStackTrace();
			   }
           }
       }
       return null;
    }
}
