package unnamed;

import net.fenrivel.MesaMidlet$11;

public final class ExitHandler {
    
    public ExitHandler(MesaMidlet$11 midlet) {
    }
    
    public final void quit() {
        ScreenManager.popScreen();
    }
}
