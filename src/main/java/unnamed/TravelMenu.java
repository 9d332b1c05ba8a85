/*
 * Builds a grid of five icons, each added through addItem with a label, an icon resource path and
 * a callback that pushes its travel screen onto the ScreenManager stack. Each screen is created by
 * its getter on first selection and kept in a field, so later selections reuse the same instance
 * and whatever state it holds. The Exit command pops this menu, after every command has first been
 * passed to the superclass handler.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Travel menu with an icon for each travel screen.
 *
 */
public final class TravelMenu extends IconGridCanvas implements CommandListener {
    private Command exitCommand;
    private FlightStatusForm flightScreen;
    private AirportStatusForm airportScreen;
    private CurrencyConverter currencyScreen;
    private MeasurementConverter measurementsScreen;
    private ClothingScreen clothingScreen;
    
    /**
     * Creates the travel menu.
     */
    public TravelMenu() {
        super("Travel");
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(exitCommand);
        setCommandListener(this);
        addItem("Flight", "/net/fenrivel/travel/icons/plane48.png", new Callback() { 
            public final void execute() { ScreenManager.pushScreen(getFlightScreen()); 
        }});
        addItem("Airport", "/net/fenrivel/travel/icons/airport48.png", new Callback() { 
            public final void execute() { ScreenManager.pushScreen(getAirportScreen()); 
        }});
        addItem("Currency", "/net/fenrivel/travel/icons/money48.png", new Callback() { 
            public final void execute() { ScreenManager.pushScreen(getCurrencyScreen()); 
        }});
        addItem("Measurements", "/net/fenrivel/travel/icons/ruler48.png", new Callback() { 
            public final void execute() { ScreenManager.pushScreen(getMeasurementsScreen()); 
        }});
        addItem("Clothing", "/net/fenrivel/travel/icons/coat48.png", new Callback() { 
            public final void execute() { ScreenManager.pushScreen(getClothingScreen()); 
        }});
    }
    
    private FlightStatusForm getFlightScreen() {
        // The null check makes the first call build the form and every later call return the
        // cached one; the other four getters follow the same pattern.
        return flightScreen != null? flightScreen: (flightScreen = new FlightStatusForm());
    }
    
    private AirportStatusForm getAirportScreen() {
        return airportScreen != null? airportScreen: (airportScreen = new AirportStatusForm());
    }

    private CurrencyConverter getCurrencyScreen() {
        return currencyScreen != null? currencyScreen: (currencyScreen = new CurrencyConverter());
    }
    
    private MeasurementConverter getMeasurementsScreen() {
        return measurementsScreen != null? measurementsScreen: (measurementsScreen = new MeasurementConverter());
    }
    
    private ClothingScreen getClothingScreen() {
        return clothingScreen != null? clothingScreen: (clothingScreen = new ClothingScreen());
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Forwarding first keeps whatever the grid does with commands running before Exit is
        // checked here.
        super.commandAction(command, displayable);
        if (command == exitCommand) {
            ScreenManager.popScreen();
        }
    }
}
