package unnamed;

/**
 * A class for holding one exchange rate against the U.S. dollar.
 */
public final class WeatherData {
    /**
     * The rate: units of the unit currency per U.S. dollar.
     */
    public float rate = Float.NaN;
    
    /**
     * The currency the rate is given for.
     */
    public String currency;
    
    /**
     * The currency the rate is expressed in.
     */
    public String unit;
}
