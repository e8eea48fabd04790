package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text. Without a bitmap font the text is drawn with the device font in the
 * palette colour of the current style.
 */
public final class FontSheet {
    private Font font = Font.getDefaultFont();
    private int[] palette = new int[]{0xffffff};
    private int style = 0;

    public static FontSheet create(int kind) {
        return new FontSheet();
    }

    public void setup(Font font, int[] palette) {
        this.font = font;
        this.palette = palette;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** Takes the bitmap font's data; placeholder art carries no glyphs, so the device font stays. */
    public void loadData(Object source, boolean cached, byte[] image, int[][] glyphs, int height, int spacing) {
    }

    public void drawText(Graphics graphics, String text, int x, int y) {
        if (text == null) {
            return;
        }
        graphics.setFont(this.font);
        graphics.setColor(this.palette[this.style % this.palette.length]);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int textWidth(String text) {
        return text == null ? 0 : this.font.stringWidth(text);
    }

    public int lineHeight() {
        return this.font.getHeight();
    }
}
