/*
 * A button item that streams a media URL over HTTP and plays it with an MMAPI Player. Play runs
 * play on a new thread so the network fetch and realize stay off the UI thread, and Stop calls
 * release. Both methods are synchronized on the item. The player is built once and reused by later
 * Plays until release discards it, and the item's text shows the state.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays an audio or video enclosure of a feed item through MMAPI.
 */
public final class MediaPlayerItem extends StringItem implements ItemCommandListener {
	private String url;
	private String mimeType;
	private Player player;
	private InputStream in;

	private Command playCommand = new Command("Play", Command.ITEM, 1);
	private Command stopCommand = new Command("Stop", Command.ITEM, 2);

	public MediaPlayerItem(String url, String mimeType) {
		super(mimeType, "Play", Item.BUTTON);
		this.url = url;
		this.mimeType = mimeType;
		setDefaultCommand(playCommand);
		addCommand(stopCommand);
		setItemCommandListener(this);
	}

	public final void commandAction(Command c, Item item) {
		if (c == playCommand) {
			new Thread(new Runnable() {
				public final void run() {
					play();
				}
			}).start();
		} else if (c == stopCommand) {
			release();
		}
	}

	private synchronized void play() {
		try {
			if (player == null) {
				in = HttpUtil.open(url);
				// HttpUtil returns null for a reply other than HTTP 200.
				if (in == null) {
					setText("Not available");
					return;
				}
				player = Manager.createPlayer(in, mimeType);
				player.realize();
			}
			player.start();
			setText("Playing");
		} catch (Exception e) {
			e.printStackTrace();
			// release resets the text to "Play", so the error text is set after it.
			release();
			setText("Error: " + e.getMessage());
		}
	}

	/** Stops the playback and frees the player. */
	public final synchronized void release() {
		if (player != null) {
			player.close();
			player = null;
		}
		try {
			// HttpUtil.close takes null and also closes the stream's connection.
			HttpUtil.close(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		in = null;
		setText("Play");
	}
}
