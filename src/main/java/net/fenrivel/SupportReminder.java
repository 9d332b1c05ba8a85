/*
 * Shows a reminder asking the user to support the app through ads, three minutes after start and
 * then three minutes after each reminder is closed. The thread ends for good once a stored
 * registration code matches a fixed value (ignoring case) or ads are disabled. Each round builds a
 * form, adds a fetched ad when there is one, pushes it, then polls every five seconds until it is
 * no longer shown.
 */
package net.fenrivel;

import javax.microedition.lcdui.Form;

import unnamed.Ad;
import unnamed.AppSettings;
import unnamed.ExitHandler;
import unnamed.RemoteFeedLoader;
import unnamed.ScreenManager;

public final class SupportReminder implements Runnable {
	
	private final MesaMidlet midlet;
	
	public SupportReminder(MesaMidlet _midlet) {
		
		this.midlet = _midlet;
		
	}
	
	public final void run() {
	
		// Three minutes, counted again after each reminder is dismissed.
		int sleepDuration = 180000;
		
		while (true) {
		
			try {
			
				Thread.sleep(sleepDuration);
				
			} catch (Exception e) {
			
				e.printStackTrace();
			
			}
		
			String registrationCode = AppSettings.getString("Mesa-Registration-Code", "");
			
			if (registrationCode.equalsIgnoreCase("NDXXV53R")) {
			
				return;
				
			} else if (Ad.adsDisabled) {
			
				return;
			
			} else {
			
				Form form = new Form("Please Support Us!");
				form.append("Please click the ads to support us. Thank you!\n");
				form.addCommand(MesaMidlet.exitCommandOf(midlet));
				form.setCommandListener(midlet);
				
				final ExitHandler exitHandler = new ExitHandler(this);
				
				Ad ad = RemoteFeedLoader.fetchAd();
				if (ad != null) {
				
					ad.listener = exitHandler;
					form.append(ad);
				
				}
				
				//No ad was added, so only the message is shown
				
				if (form.size() == 1) {
				
					form.removeCommand(MesaMidlet.exitCommandOf(midlet));
					form.addCommand(MesaMidlet.okCommandOf(midlet));
				
				}
				
				ScreenManager.pushScreen(form);
				
				do {
				
					try {
					
						Thread.sleep(5000);
					
					} catch (Exception e) {
					
						e.printStackTrace();
					
					}
				
				} while (ScreenManager.getDisplay().getCurrent() == form);
			
			}
		
		}
		
	}
	
}
