/*
 * Loads the image resource on first call and keeps it in the public field for reuse; a failed load
 * prints the error, leaves the field null and is retried next call.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class LazyImage {
	
	public int id;
	
	public Image image;
	
	private String resourcePath;

	public LazyImage(int id, String resourcePath) {
		this.id = id;
		this.resourcePath = resourcePath;
	}

	public final Image getImage() {
		if (image == null) {
			try {
				InputStream in = getClass().getResourceAsStream(resourcePath);
				try {
					image = Image.createImage(in);
				}
				finally {
					if (in != null) in.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
}
