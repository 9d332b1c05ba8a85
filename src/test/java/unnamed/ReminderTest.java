/*
 * Sleeps until 156 s after the shared MIDlet's launch, just past the 155 s at which handleReminder
 * stops skipping. It then has handleReminder deal with the reminder and checks its text, the ad's
 * platform request and that the earlier screen returns.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReminderTest {
    /** Unregistered, the reminder shows three minutes after the start; its ad leaves it. */
    @Test
    public void unregisteredUsersAreAskedToSupportUs() throws Exception {
        Mesa.start();
        long wait = Mesa.startedAt + 156000 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        Mesa.handleReminder();
        assertTrue(Mesa.reminderText, Mesa.reminderText.startsWith("Please click the ads to support us. Thank you!\n\nShop local deals"));
        assertEquals("http://ads.example/click?k=", Mesa.reminderAdRequest);
        assertEquals(Mesa.beforeReminder, Mesa.afterReminder);
    }
}
