/*
 * Runs on a background thread started by SettingsForm. It shows a wait screen, reads a remote
 * descriptor through HttpUtil.open, finds its MIDlet-Version line and compares it with the stored
 * MIDlet-Version. A different value pushes a confirmation that hands the descriptor URL to the
 * platform and exits, while an equal one shows an info alert. The stream is closed and the wait
 * screen cancelled on every path.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * A task for checking for updates.
 */
public final class UpdateCheckTask implements Runnable {    
    /**
     * The owner's midlet field must already be set when the confirmation fires, which
     * startUpdateCheck ensures before it starts the thread.
     */
    private final SettingsForm owner;
    
    /**
     * Creates a task for the given settings form.
     */
    public UpdateCheckTask(final SettingsForm owner) {
        this.owner = owner;
    }
    
    /*
     * "implements Runnable" */
    public void run() {
        WaitScreen waitScreen = new WaitScreen("Checking for Updates...");
        ScreenManager.pushScreen(waitScreen);
        InputStream is = null; 
        
        try {
            String url = "http://mesa.example/Documents/mesa.jad";                        
            is = HttpUtil.open(url);
    
            if (is != null) {
                // JAD is read line by line.
                StringBuffer sb = new StringBuffer();
                int c;
                
                while ((c = is.read()) != -1) {
                    sb.append((char) c);
                    
                    // A line ends at each newline, and trim also strips a trailing carriage
                    // return. A last line without a newline is never examined.
                    if (c == '\n') {
                        String s = sb.toString().trim();
                        sb = new StringBuffer();
                        
                        if (s.startsWith("MIDlet-Version:")) {                            
                            // unless Cancel has popped the wait screen already
                            if (waitScreen.isShown()) ScreenManager.popScreen();
                            // The prefix is 15 characters long, so MIDlet-Version: 1.2.3 yields
                            // 1.2.3.
                            String newVersion = s.substring(15).trim();
                            String oldVersion = AppSettings.getString("MIDlet-Version", null);
                            
                            // This is plain string inequality, not version ordering: any
                            // difference offers the update, including an older remote version or
                            // no stored version.
                            if (! newVersion.equals(oldVersion)) {
                                String text = "New version " + newVersion + " available. Do you want to update?";
                                ScreenManager.pushScreen(new ConfirmAlert(text, new Callback() {
                                    public void execute() {
                                        try {                                                
                                            // platformRequest asks the device to open the
                                            // descriptor URL, and then the MIDlet shuts itself
                                            // down; any exception shows a five-second error alert
                                            // instead.
                                            getOwner().getMidlet().platformRequest("http://mesa.example/Documents/mesa.jad");
                                            getOwner().getMidlet().destroyApp(false);
                                            getOwner().getMidlet().notifyDestroyed();
                                        } catch (Exception e2) {
                                            Alert alert = new Alert("Error", e2.getMessage(), null, AlertType.ERROR);         
                                            alert.setTimeout(5000);
                                            ScreenManager.showAlert(alert);
                                        }
                                    }
                                }));
                            } else {
                                Alert alert = new Alert("Check for Updates");
                                alert.setType(AlertType.INFO);
                                alert.setString("There are no new updates available. Mesa may check periodically for new updates.");
                                alert.setTimeout(5000);
                                ScreenManager.showAlert(alert);
                            }
                            
                            // Reading stops at the first version line. If none is found, the loop
                            // ends with no message and only the wait screen is cancelled.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // Any exception, including one from opening the connection, is reported with its
            // message for five seconds.
            e1.printStackTrace();
            Alert alert = new Alert("Error", e1.getMessage(), null, AlertType.ERROR);         
            alert.setTimeout(5000);
            ScreenManager.showAlert(alert);
        } finally {
            try {
                if (is != null) {
                    HttpUtil.close(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            waitScreen.cancel();
        }
    }
    
    /**
     * Returns the owner SettingsForm.
     */
    public SettingsForm getOwner() {
        return owner;
    }
}
