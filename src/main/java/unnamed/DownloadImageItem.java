package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * The Class DownloadImageItem.
 */
public final class DownloadImageItem extends StringItem implements ItemCommandListener {

	/** The download command. */
	private Command downloadCommand = new Command("Download Image", Command.SCREEN, 1);
	
	/** The image url. */
	private String imageUrl;
	
	/**
	 * Instantiates a new download image item.
	 *
	 * @param url the url.
	 */
	public DownloadImageItem(String url) {
		this("Download Image", url);
	}
	
	/**
	 * Instantiates a new download image item.
	 *
	 * @param label the label.
	 * @param url the url.
	 */
	private DownloadImageItem(String label, String url) {
		// No label; the text "Download Image" is drawn in hyperlink style so it reads as a link.
		super(null, label, Item.HYPERLINK);
		this.imageUrl = url;
		// As the default command, selecting the link starts the download directly.
		setDefaultCommand(this.downloadCommand);
		setItemCommandListener(this);
	}
	
	public final void commandAction(Command cmd, Item item) {
		if (cmd == this.downloadCommand) {
			// The fetch runs on its own thread so the network wait does not hold up the command
			// callback.
			Thread thread = new Thread(new Runnable() {
				private final DownloadImageItem downloadItem;
				{
					this.downloadItem = DownloadImageItem.this;
				}
				public final void run() {
					// Read the form before pushing the wait screen, which is the current screen
					// afterwards.
					Form form = (Form)ScreenManager.getDisplay().getCurrent();
					int maxWidth = form.getWidth();
					WaitScreen screen = new WaitScreen("Downloading the image...");
					ScreenManager.pushScreen(screen);
					InputStream in = null;
					Image image;
					try {
						in = HttpUtil.open(getImageUrl(downloadItem), null);
						if (in != null) {
							image = Image.createImage(in);
							// Only images wider than the form are scaled, to the form width.
							if (image.getWidth() > maxWidth) {
								image = ImageScaler.scale(image, maxWidth, 0);
							}
							// Replace this item with the downloaded image
							for (int i = 0; i < form.size(); i++) {
								if (form.get(i) == this.downloadItem) {
									ImageItem img = new ImageItem(null, image, Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE, null);
									form.set(i, img);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
						alert.setTimeout(5000);
						ScreenManager.showAlert(alert);
					} finally {
						// Runs on success and failure alike, so the wait screen never stays up.
						screen.cancel();
						try {
							if (in != null)
								HttpUtil.close(in);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Gets the image url.
	 *
	 * @param downloadItem the download item.
	 * @return the image url.
	 */
	public static String getImageUrl(DownloadImageItem downloadItem) {
		return downloadItem.imageUrl;
	}

}
