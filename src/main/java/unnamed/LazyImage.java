package unnamed;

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
				image = Image.createImage(getClass().getResourceAsStream(resourcePath));
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
}
