package unnamed;

import javax.microedition.lcdui.Image;

public final class ObservationRecord {
	
	public String label;
	public String url;
	public float latitude;
	public float longitude;
	public Image[] images;
	public String status;
	public String quality;

	public String name, description, unit;
	public int rank;
	
	public ObservationRecord() {
		latitude = longitude = Float.NaN;
		images = new Image[4];
		status = "NA";
		quality = "NA";
	}
	
}
