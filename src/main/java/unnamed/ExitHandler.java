package unnamed;

import net.fenrivel.MesaMidletClosure11;

public final class ExitHandler {
    
    public ExitHandler(MesaMidletClosure11 midlet) {
    }
    
    public final void quit() {
        ScreenManager.popScreen();
    }
}
