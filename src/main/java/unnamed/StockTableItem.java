/*
 * Draws a table of quote records as a custom form item: a tiled header, then one strip per record
 * with symbol, price, change and percent change, the last column colored red or green by the sign
 * of the change. selectedRow is moved by key traversal and pointer taps; Fire, the default Chart
 * command, or a release on the pressed row push a chart canvas for the selected record. parse and
 * toString read and write the record list as a delimited string, and stocks, screens and
 * detailScreens are parallel arrays that add, remove and move keep the same length and order.
 * refresh fetches quotes on a background thread while a downloading band is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class StockTableItem extends CustomItem implements ItemCommandListener
{
    /**
     * Layout is derived from these images: the header height is where the first row starts, and
     * the plain strip height is the height of every row.
     */
    private static Image headerImage;
    private static Image headerLeftImage;
    private static Image headerRightImage;
    private static Image stripImage;
    
    private static Image darkStripImage;
    private static Image redStripImage;
    private static Image greenStripImage;
    
    private static Image redSplitImage;
    private static Image greenSplitImage;
    
    public  String           title;
    public  String           key;
    public  ObservationRecord[]          stocks;
    /**
     * screens and detailScreens are indexed like stocks: entry i belongs to stocks[i], and each
     * add, remove or move changes all three arrays together; a newly added row gets null entries.
     */
    public  FeedListScreen[] screens;
    public  FeedListScreen[] detailScreens;
    /**
     * Created on the first chart request and reused after that, retargeted with setData.
     */
    private ChartCanvas      chartScreen;
            
    /**
     * -1 means no row is selected; any other value is an index into stocks.
     */
    public  int              selectedRow = -1;
    
    /**
     * True while the refresh thread is fetching; paint draws a status band over the bottom row
     * while it is set.
     */
    private boolean          downloading = false;
    
    static
    {
        try
        {
            headerImage =      Image.createImage("/net/fenrivel/finance/stock/icons/header.png");
            headerLeftImage =  Image.createImage("/net/fenrivel/finance/stock/icons/headerLeft.png");
            headerRightImage = Image.createImage("/net/fenrivel/finance/stock/icons/headerRight.png");
            
            stripImage =       Image.createImage("/net/fenrivel/finance/stock/icons/strip.png");

            darkStripImage =   Image.createImage("/net/fenrivel/finance/stock/icons/darkStrip.png");
            redStripImage =    Image.createImage("/net/fenrivel/finance/stock/icons/redStrip.png");
            greenStripImage =  Image.createImage("/net/fenrivel/finance/stock/icons/greenStrip.png");
            
            redSplitImage =    Image.createImage("/net/fenrivel/finance/stock/icons/redSplit.png");
            greenSplitImage =  Image.createImage("/net/fenrivel/finance/stock/icons/greenSplit.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Set as the default command, so the select key on the focused item fires it.
     */
    private Command chartCommand = new Command("Chart", Command.SCREEN, 1);
            
    public StockTableItem(String title, ObservationRecord[] stocks)
    {
        super(null);
        this.title = title;
        this.stocks = stocks;
        // Both screen arrays start with the same length as stocks and hold only nulls.
        this.screens = new FeedListScreen[stocks.length];
        this.detailScreens = new FeedListScreen[stocks.length];

        setDefaultCommand(chartCommand);
        setItemCommandListener(this);
    }
    
    /**
     * Reads the setting stored under key, with records split by ":" and fields by ";" in the order
     * symbol, displaySymbol, shortName, type, exchange, currency, the same format toString writes;
     * e.g. "A;A;Alpha;0;X;USD:B;B;Beta;1;Y;EUR" gives two records. Returns null when no setting
     * exists. The tokenizer skips adjacent delimiters, so each field must be non-empty, a missing
     * field throws NoSuchElementException, and a non-numeric type throws NumberFormatException.
     */
    public static StockTableItem parse(String name, String key)
    {
        String refstr = AppSettings.getString(key, null);
        
        if (refstr != null)
        {
            Tokenizer tokenizer = new Tokenizer(refstr, ":");
            
            // countTokens is taken before any token is read, so the array is sized to the number
            // of records.
            ObservationRecord[] stocks = new ObservationRecord[tokenizer.countTokens()];               
            
            int i = 0;
            
            while (tokenizer.hasMoreTokens())
            {
                String ref = tokenizer.nextToken();
                Tokenizer st = new Tokenizer(ref, ";");
                
                stocks[i] = new ObservationRecord();
                stocks[i].symbol = st.nextToken();
                stocks[i].displaySymbol = st.nextToken();
                stocks[i].shortName = st.nextToken();
                stocks[i].type = Integer.parseInt(st.nextToken());
                stocks[i].exchange = st.nextToken();
                stocks[i].currency = st.nextToken();
                
                i++;
            }
            
            StockTableItem newTable = new StockTableItem(name, stocks);
            // The constructor does not take the key, so it is set here on the parsed item.
            newTable.key = key;
            
            return newTable;
        }
        
        return null;
    }
    
    /**
     * Writes the format that parse reads, with ":" only between records and none after the last;
     * an empty table gives an empty string.
     */
    public final String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < stocks.length; i++)
        {
            buffer.append(stocks[i].symbol);
            buffer.append(';');
            buffer.append(stocks[i].displaySymbol);
            buffer.append(';');
            buffer.append(stocks[i].shortName);
            buffer.append(';');
            buffer.append(stocks[i].type);
            buffer.append(';');
            buffer.append(stocks[i].exchange);
            buffer.append(';');
            buffer.append(stocks[i].currency);
            
            if (i < (stocks.length - 1))
            {
                buffer.append(':');
            }
        }
        
        return buffer.toString();
    }

    /**
     * A record whose symbol already appears in the table is ignored; otherwise all three arrays
     * grow by one with the new record last and null screens, and invalidate is called because the
     * content height grows by one strip.
     */
    public final void addStock(ObservationRecord stock)
    {
        // don't add duplicates
        for (int i = 0; i < stocks.length; i++)
        {
            if (stocks[i].symbol.equals(stock.symbol))
            {
                return;
            }
        }

        ObservationRecord[] newStocks = new ObservationRecord[stocks.length + 1];
        FeedListScreen[] newScreens = new FeedListScreen[stocks.length + 1];
        FeedListScreen[] newDetailScreens = new FeedListScreen[stocks.length + 1];
        
        for (int i = 0; i < stocks.length; i++)
        {
            newStocks[i] = stocks[i];
            newScreens[i] = screens[i];
            newDetailScreens[i] = detailScreens[i];
        }
        
        newStocks[stocks.length] = stock;
        
        stocks = newStocks;
        screens = newScreens;
        detailScreens = newDetailScreens;
        
        invalidate();
    }
    
    public final ObservationRecord getSelectedStock()
    {
        if (selectedRow == -1)
        {
            return null;
        }
        
        return stocks[selectedRow];
    }
    
    /**
     * Copies every row except the selected one into arrays one shorter, keeping order. The
     * selection keeps its index, so the next record becomes selected; removing the last row
     * selects the new last row, and removing the only row leaves -1.
     */
    public final void removeSelected()
    {
        if (selectedRow == -1)
        {
            return;
        }
        
        ObservationRecord[] newStocks = new ObservationRecord[stocks.length - 1];
        FeedListScreen[] newScreens = new FeedListScreen[stocks.length - 1];
        FeedListScreen[] newDetailScreens = new FeedListScreen[stocks.length - 1];
        
        int k = 0;
        
        for (int i = 0; i < stocks.length; i++)
        {
            if (i != selectedRow)
            {
                newStocks[k] = stocks[i];
                newScreens[k] = screens[i];
                newDetailScreens[k] = detailScreens[i];
                k++;
            }
        }
        
        stocks = newStocks;
        screens = newScreens;
        detailScreens = newDetailScreens;
        
        if (selectedRow >= stocks.length)
        {
            // select last row
            selectedRow = stocks.length - 1;
        }
        
        // otherwise the next stock has moved into the selected row
        
        invalidate();
    }
    
    /**
     * Swaps the selected row with the row above it in all three arrays and moves the selection
     * with it; does nothing at the top row or with no selection. Only repaint is needed because
     * the size does not change.
     */
    public final void moveUp()
    {
        if (selectedRow == -1 || selectedRow == 0)
        {
            return;
        }
        
        ObservationRecord tempStock = stocks[selectedRow];
        stocks[selectedRow] = stocks[selectedRow - 1];
        stocks[selectedRow - 1] = tempStock;
        FeedListScreen tempScreen = screens[selectedRow];
        screens[selectedRow] = screens[selectedRow - 1];
        screens[selectedRow - 1] = tempScreen;
        tempScreen = detailScreens[selectedRow];
        detailScreens[selectedRow] = detailScreens[selectedRow - 1];
        detailScreens[selectedRow - 1] = tempScreen;

        selectedRow--;
                
        repaint();
    }
    
    /**
     * Mirror of moveUp: swaps with the row below, and does nothing at the last row or with no
     * selection.
     */
    public final void moveDown()
    {
        if (selectedRow == -1 || selectedRow == (stocks.length - 1))
        {
            return;
        }
        
        ObservationRecord tempStock = stocks[selectedRow];
        stocks[selectedRow] = stocks[selectedRow + 1];
        stocks[selectedRow + 1] = tempStock;
        FeedListScreen tempScreen = screens[selectedRow];
        screens[selectedRow] = screens[selectedRow + 1];
        screens[selectedRow + 1] = tempScreen;
        tempScreen = detailScreens[selectedRow];
        detailScreens[selectedRow] = detailScreens[selectedRow + 1];
        detailScreens[selectedRow + 1] = tempScreen;

        selectedRow++;
        
        repaint();
    }
    
    /**
     * Does nothing for an empty table. The thread sets the downloading flag and repaints so the
     * band shows, passes the current record array to the quote fetch, then clears the flag and
     * repaints so paint reads the records again.
     */
    public final synchronized void refresh()
    {
        if (stocks.length > 0)
        {
            Thread t = new Thread(new Runnable()
            {
                private final StockTableItem item = StockTableItem.this;

                public final void run()
                {
                    setDownloading(item, true);
                    repaintItem(item);
                    
                    StockQuotes.fetchQuotes(item.stocks);
                    
                    setDownloading(item, false);
                    repaintTable(item);
                }
            });
            
            t.start();
        }
    }
    
    /**
     * Header plus one strip per record, e.g. a 20-pixel header and 18-pixel strips with 5 records
     * give 20 + 90 = 110.
     */
    public final int getMinContentHeight()
    {
        return headerImage.getHeight() + (stocks.length * stripImage.getHeight());
    }
    
    /**
     * Both widths follow the displayable currently shown: the minimum is 20 pixels narrower than
     * it, the preferred width is its full width.
     */
    public final int getMinContentWidth()
    {
        return ScreenManager.getDisplay().getCurrent().getWidth() - 20;
    }
    
    public final int getPrefContentHeight(int w)
    {
        return headerImage.getHeight() + (stocks.length * stripImage.getHeight());
    }
    
    public final int getPrefContentWidth(int h)
    {
        return ScreenManager.getDisplay().getCurrent().getWidth();
    }
    
    /**
     * With a selection, returns the cached canvas pointed at the selected record, creating it the
     * first time. With no selection it returns the canvas from an earlier request unchanged, or
     * null if none was created yet.
     */
    private ChartCanvas getChartScreen()
    {
        ObservationRecord stock = getSelectedStock();
        
        if (stock != null)
        {
            if (chartScreen == null)
            {
                chartScreen = new ChartCanvas(stock);
            }
            else
            {
                chartScreen.setData(stock);
            }
        }
        
        return chartScreen;
    }
    
    public final void commandAction(Command c, Item i)
    {
        if ((c == chartCommand) && (selectedRow != -1))
        {
            ScreenManager.pushScreen(getChartScreen());
        }
    }
            
    /**
     * callSerially makes the chart screen get pushed on the event thread after this key event has
     * been handled.
     */
    public final void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        
        if (action == Canvas.FIRE)
        {
            Runnable r = new Runnable()
            {
                private final StockTableItem item = StockTableItem.this;
                
                public final void run()
                {
                    ScreenManager.pushScreen(chartScreenOf(item));
                }
            };
            
            ScreenManager.getDisplay().callSerially(r);
        }
    }

    /**
     * Converts the tap to a row index from the item's top, e.g. with a 20-pixel header and
     * 18-pixel strips, y = 50 gives (50 - 20) / 18 = 1, the second row.
     */
    public final void pointerPressed(int x, int y)
    {
        // the first row is selected when y = headerImage.getHeight()
        selectedRow = (y - headerImage.getHeight()) / stripImage.getHeight();
        
        repaint();
    }
    
    public final void pointerReleased(int x, int y)
    {
        // the first row is selected when y = headerImage.getHeight()
        int row = (y - headerImage.getHeight()) / stripImage.getHeight();
        
        // The chart opens only when the release lands on the row chosen at press, so a drag that
        // ends on another row opens nothing.
        if (row == selectedRow)
        {
            ScreenManager.pushScreen(getChartScreen());
        }
    }
    
    /**
     * Returning true keeps focus inside the table and returning false lets the form move focus on.
     * Up or Left from no selection enters at the last row and Down or Right enters at the first;
     * stepping above row 0 or below the last row leaves -1, which returns false. The visible
     * rectangle is set to the selected row's strip so the form scrolls it into view, e.g. row 2
     * with a 20-pixel header and 18-pixel strips gives y = 56 and height 18.
     */
    public final boolean traverse(int currentDirection, int viewportWidth, int viewportHeight, int[] visibleRect_inout)
    {
        if (stocks.length == 0)
        {
            // don't capture if there are no rows
            return false;
        }
        
        switch (currentDirection)
        {
            // A plain traversal with no row selected asks to show the whole table and keeps focus
            // without selecting a row; with a row selected it falls through to the row rectangle
            // below.
            case NONE:
                if (selectedRow < 0)
                {
                    visibleRect_inout[0] = 0;
                    visibleRect_inout[1] = 0;
                    visibleRect_inout[2] = getPrefContentWidth(0);
                    visibleRect_inout[3] = getPrefContentHeight(0);

                    return true;
                }
                
                break;
            case Canvas.UP:
            case Canvas.LEFT:
                if (selectedRow < 0)
                {
                    selectedRow = stocks.length - 1;
                }
                else
                {
                    selectedRow--;
                }
                
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                if (selectedRow < 0)
                {
                    selectedRow = 0;
                }
                else
                {
                    selectedRow++;
                
                    if (selectedRow >= stocks.length)
                    {
                        selectedRow = -1;
                    }
                }
                
                break;
        }
        
        if (selectedRow != -1)
        {
            visibleRect_inout[0] = 0;
            visibleRect_inout[1] = headerImage.getHeight() + (selectedRow * stripImage.getHeight());
            visibleRect_inout[2] = viewportWidth;
            visibleRect_inout[3] = stripImage.getHeight();
        }
        
        repaint();
        
        if (selectedRow != -1)
        {
            return true;
        }
        else
        {
            return false;  // ask parent to capture traversal
        }
    }

    public final void traverseOut()
    {
    }

    /**
     * Splits the width after 5-pixel margins into four columns, e.g. width 170 gives columnWidth
     * 40. Header labels are centered 5/8 of the way into columns two to four (Price at 5 + 40 + 25
     * = 70), while the values are right-aligned on the column ends: price at 85, change at 125 and
     * percent at 165.
     */
    public final void paint(Graphics g, int stockWidth, int stockHeight)
    {
        // draw header
            
        // draw the middle header repeatedly
        for (int x = 0; x < stockWidth; x = x + headerImage.getWidth())
        {
            g.drawImage(headerImage, x, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        // align header left ends to left
        g.drawImage(headerLeftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // align header right end to right
        g.drawImage(headerRightImage, stockWidth, 0, Graphics.TOP | Graphics.RIGHT);
        
        int y = headerImage.getHeight();
        int columnWidth = (stockWidth - 10) / 4;
        
        g.setColor(0x000000);
        g.setFont(ScreenManager.getBoldFont());
        
        // The name says baseline, but with the TOP anchor it is the text's top, chosen to center
        // the font vertically; it is clamped to 0 when the font is taller than the header.
        int baseline = (headerImage.getHeight() - g.getFont().getHeight()) / 2;
        
        if (baseline < 0)
        {
            baseline = 0;
        }
        
        g.drawString("Symbol", 5, baseline, Graphics.TOP | Graphics.LEFT);
        g.drawString("Price", 5 + columnWidth + (5 * columnWidth / 8), baseline, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Change", 5 + (2 * columnWidth) + (5 * columnWidth / 8), baseline, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Ch.%", 5 + (3 * columnWidth) + (5 * columnWidth / 8), baseline, Graphics.TOP | Graphics.HCENTER);
        
        g.setFont(ScreenManager.getPlainFont());
        
        int stripHeight = stripImage.getHeight();
        
        baseline = (stripImage.getHeight() - g.getFont().getHeight()) / 2;
        
        if (baseline < 0)
        {
            baseline = 0;
        }
        
        // draw stripes
        for (int i = 0; i < stocks.length; i++)
        {
            // draw lighter strip if selected
            
            if (i == selectedRow)
            {
                // The selected row gets a gradient that drops by 2 per pixel line, from (98, 125,
                // 178) on its first line; it stops where the percent column begins because that
                // column's red or green background is drawn over it next.
                int r = 100;
                int gr = 127;
                int b = 180;

                for (int row = 0; row < stripHeight; row++)
                {
                    r = r - 2;
                    gr = gr - 2;
                    b = b - 2;
                    
                    g.setColor(r, gr, b);
                    g.drawLine(0, y +row, 5 + (3 * columnWidth), y + row);
                }
            }
            else if ((i % 2) == 0)
            {
                for (int x = 0; x < stockWidth; x = x + stripImage.getWidth())
                {
                    g.drawImage(stripImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                for (int x = 0; x < stockWidth; x = x + stripImage.getWidth())
                {                
                    g.drawImage(darkStripImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            
            // draw the background image
            if (stocks[i].change < 0)
            {
                for (int x = (5 + (3 * columnWidth)); x < stockWidth; x = x + redStripImage.getWidth())
                {
                    g.drawImage(redStripImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
                
                g.drawImage(redSplitImage, (5 + (3 * columnWidth)), y, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                for (int x = (5 + (3 * columnWidth)); x < stockWidth; x = x + greenStripImage.getWidth())
                {
                    g.drawImage(greenStripImage, x, y, Graphics.TOP | Graphics.LEFT);
                }

                g.drawImage(greenSplitImage, (5 + (3 * columnWidth)), y, Graphics.TOP | Graphics.LEFT);
            }
            
            g.setColor(0xFFFFFF);
            
            // The clip keeps a long symbol inside the first two columns; it is reset to the whole
            // item before the numbers are drawn.
            g.setClip(5, y, 2 * columnWidth, stripHeight);
            g.drawString(stocks[i].displaySymbol, 5, y + baseline, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, stockWidth, stockHeight);
            
            g.drawString(Float.toString(stocks[i].price), 5 + (2 * columnWidth), y + baseline, Graphics.TOP | Graphics.RIGHT);
            
            if (stocks[i].change < 0)
            {
                g.drawString(Float.toString(stocks[i].change), 5 + (3 * columnWidth), y + baseline, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                g.drawString("+" + Float.toString(stocks[i].change), 5 + (3 * columnWidth), y + baseline, Graphics.TOP | Graphics.RIGHT);
            }

            // The percent is taken against the previous price, price minus change, e.g. price 105
            // and change 5 give 500 / 100 = 5.0.
            float percentChange = (100f * stocks[i].change) / (stocks[i].price - stocks[i].change);
            
            // add 5/1000 for rounding
            if (stocks[i].change < 0)
            {
                percentChange = percentChange - 0.005f;
            }
            else
            {
                percentChange = percentChange + 0.005f;
            }
            
            String percentChangeStr = Float.toString(percentChange);

            if (stocks[i].change >= 0)
            {
                percentChangeStr = '+' + percentChangeStr;
            }
            
            int decimalIndex = percentChangeStr.indexOf('.');
            
            if (decimalIndex != -1)
            {
                // keep at most two decimals
                percentChangeStr = percentChangeStr.substring(0, Math.min(decimalIndex + 3, percentChangeStr.length())) + '%';
            }
            else
            {
                percentChangeStr = percentChangeStr + '%';
            }
            
            g.drawString(percentChangeStr, 5 + (4 * columnWidth), y + baseline, Graphics.TOP | Graphics.RIGHT);
            
            y += stripHeight;
        }
        
        // The status band covers the bottom strip-height of the item, drawn on top of whatever row
        // is there.
        if (downloading)
        {
            g.setColor(0x96b6f3);
            g.fillRect(0, stockHeight - stripHeight, stockWidth, stripHeight);
            g.setColor(0);
            g.drawString("Downloading...", 5, stockHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Static helpers through which the refresh thread sets the flag and repaints; setDownloading
     * returns the value it was given.
     */
    public static boolean setDownloading(StockTableItem item, boolean downloading)
    {
        item.downloading = downloading;
        return downloading;
    }
    
    public static void repaintItem(StockTableItem item)
    {
        item.repaint();
    }

    public static void repaintTable(StockTableItem item)
    {
        item.repaint();
    }

    /**
     * Lets the Runnable built in keyPressed reach the private getChartScreen.
     */
    public static ChartCanvas chartScreenOf(StockTableItem item)
    {
        return item.getChartScreen();
    }
}
