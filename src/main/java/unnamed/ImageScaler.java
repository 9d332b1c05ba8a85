package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {
    /**
     * Scales an image down to a new size by sampling its columns and rows.
     * The source image is returned unchanged when both sizes are 0 or less,
     * or when either new size is not smaller than the original.
     * @param src The image to be scaled.
     * @param newWidth The new width, or 0 to derive it from the height keeping the aspect ratio.
     * @param newHeight The new height, or 0 to derive it from the width keeping the aspect ratio.
     * @return The scaled image, or the source image.
     */
    public static Image scale(Image src, int newWidth, int newHeight) {
        int oldWidth = src.getWidth();
        int oldHeight = src.getHeight();
        Image dst = null;
        Graphics g = null;

        if (newWidth <= 0 && newHeight <= 0) {
            return src;
        } else if (newWidth >= oldWidth || newHeight >= oldHeight) {
            return src;
        } else {
            if (newWidth <= 0 && newHeight > 0) {
                // Keeps the aspect ratio: 200x100 with newHeight 50 gives newWidth 100.
                newWidth = (int) (oldWidth * (1.0 * newHeight / oldHeight));
            } else if (newHeight <= 0 && newWidth > 0) {
                newHeight = (int) (oldHeight * (1.0 * newWidth / oldWidth));
            }
            
            // scale the width
            dst = Image.createImage(newWidth, oldHeight);
            g = dst.getGraphics();
            // 16.16 fixed-point step, source pixels per target pixel; 200 to 100 gives 2 << 16.
            int inc = (oldWidth << 16) / newWidth;
            // Half a step in, each target column samples mid-span: source columns 1, 3, 5.
            int linePos = (inc / 2);
            for (int x = 0; x < newWidth; ++x) {
                // Only one column of the shifted source lands at x.
                g.setClip(x, 0, 1, oldHeight);
                g.drawImage(src, x - (linePos >> 16), 0, Graphics.TOP | Graphics.LEFT);
                linePos += inc;
            }
            // The height pass reads this width-scaled image.
            src = dst;

            // scale the height
            dst = Image.createImage(newWidth, newHeight);
            g = dst.getGraphics();
            inc = (oldHeight << 16) / newHeight;
            linePos = (inc / 2);
            for (int y = 0; y < newHeight; ++y) {
                g.setClip(0, y, newWidth, 1);
                g.drawImage(src, 0, y - (linePos >> 16), Graphics.TOP | Graphics.LEFT);
                linePos += inc;
            }

            return dst;
        }
    }
}
