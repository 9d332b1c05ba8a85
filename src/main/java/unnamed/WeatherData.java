package unnamed;

/**
 * A class for holding weather data of the current location.
 */
public final class WeatherData {
    /**
     * The temperature (in either Celsius or Fahrenheit).
     */
    public float temperature = Float.NaN;
    
    /**
     * The condition string.
     */
    public String condition;
    
    /**
     * The location string.
     */
    public String location;
}
