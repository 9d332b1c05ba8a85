/*
 * Leaves the current screen by popping it from the screen manager.
 */
package unnamed;

import net.fenrivel.SupportReminder;

public final class ExitHandler {
    
    public ExitHandler(SupportReminder reminder) {
    }
    
    public final void quit() {
        ScreenManager.popScreen();
    }
}
