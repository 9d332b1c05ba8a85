package unnamed;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The jobs in one JVM and one MIDlet; the 3-minute reminder comes last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ MenuTest.class, FeedsTest.class, WeatherFinanceTest.class, LookupTest.class, TravelTest.class,
        GamesTest.class, ReminderTest.class })
public class AllTests {
}
