/*
 * Wraps one Image and cuts it into frames of width by height, laid left to right and then row by
 * row. fromBytes uses the whole image as a single frame. drawFrame finds a frame's source cell
 * from the column count and skips frames wholly outside the viewport. drawAt clips the source
 * region to the image before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image drawn whole, or cut into frames of one size laid left to right, row by row.
 */
public final class TileMap {
    /**
     * Shared by every map and set through setViewport. drawFrame skips frames that start at or
     * beyond these bounds.
     */
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    private Image image;
    public int width;
    public int height;
    private int x = 0;
    private int y = 0;
    private int frame = 0;

    private TileMap(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public static void setViewport(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static TileMap fromBytes(byte[] data) {
        Image image = Image.createImage(data, 0, data.length);
        return new TileMap(image, image.getWidth(), image.getHeight());
    }

    public static TileMap fromBytesWithSize(byte[] data, int width, int height) {
        return new TileMap(Image.createImage(data, 0, data.length), width, height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /** Draws the current frame at the position, unless it lies wholly outside the viewport. */
    public void paint(Graphics graphics) {
        drawFrame(graphics, this.frame, this.x, this.y);
    }

    final void drawFrame(Graphics graphics, int frame, int x, int y) {
        // At least one column, so frames wider than the image do not divide by zero. Example: a
        // 64-wide image with 16-wide frames has 4 columns, so frame 5 is cut from (16, 16).
        int columns = Math.max(1, this.image.getWidth() / this.width);
        if (x >= viewWidth || y >= viewHeight || x + this.width <= 0 || y + this.height <= 0) {
            return;
        }
        drawAt(graphics, frame % columns * this.width, frame / columns * this.height, this.width, this.height, x, y);
    }

    public void drawRegion(Graphics graphics, int sx, int sy, int w, int h) {
        // Uses the map's stored position and skips the viewport test.
        drawAt(graphics, sx, sy, w, h, this.x, this.y);
    }

    private void drawAt(Graphics graphics, int sx, int sy, int w, int h, int x, int y) {
        // Trims the source region to the image's edge, because Graphics.drawRegion throws when the
        // region runs past the image.
        w = Math.min(w, this.image.getWidth() - sx);
        h = Math.min(h, this.image.getHeight() - sy);
        if (w > 0 && h > 0) {
            graphics.drawRegion(this.image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void release() {
        this.image = null;
    }
}
