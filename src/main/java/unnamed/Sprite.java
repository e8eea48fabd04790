package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite drawn from one or more sheets. Each sheet is an image in the pack with a
 * table "_name#" in parseLayers' format: group 0 holds the frame rectangles {x, y, w, h}, group 1
 * the animations {delay, motion, frame, frame, ...}. The animations come from the base sheet;
 * a frame number is sheet index * 100 + frame in that sheet. Modes: 0 loops, 1 plays once and
 * then sets animationDone, 2 holds a fixed frame.
 */
public final class Sprite {
    private static GameScreen screen = null;
    /** Loaded sheets by name: {Image, frame rectangles, animations, shared flag}. */
    private static Hashtable cache = new Hashtable();

    public int x = 0;
    public int y = 0;
    public int frame = 0;
    public byte animation;
    public byte mode;
    public boolean animationDone = false;
    public boolean visible = true;
    public boolean flipped;
    public int frameDelay = 0;
    public int motion = 0;
    private String id;
    private Image[] images;
    private int[][][] rects;
    private int[][] animations;
    private boolean paused = false;
    private boolean started = false;

    public Sprite(String sheet, byte animation, byte mode, boolean flipped) {
        this(sheet, animation, mode, flipped, false);
    }

    /** A shared sheet stays in the cache when clearCache runs. */
    public Sprite(String sheet, byte animation, byte mode, boolean flipped, boolean shared) {
        load(new String[]{sheet}, sheet, new boolean[]{true}, shared);
        this.flipped = flipped;
        setAnimation(animation, (byte) 0, mode);
    }

    public Sprite(String[] sheets, String base, byte animation, byte mode, boolean[] loaded, int alpha) {
        load(sheets, base, loaded, false);
        setAnimation(animation, (byte) 0, mode);
    }

    public Sprite(String[] sheets, String base, byte animation, byte mode, boolean flipped, int alpha) {
        boolean[] loaded = new boolean[sheets.length];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = true;
        }
        load(sheets, base, loaded, false);
        this.flipped = flipped;
        setAnimation(animation, (byte) 0, mode);
    }

    public static void init(GameScreen host) {
        screen = host;
    }

    private static Object[] sheet(String name, boolean shared) {
        Object[] entry = (Object[]) cache.get(name);
        if (entry == null) {
            int[][][] groups = GameScreen.parseLayers(screen.getRaw(name))[0];
            entry = new Object[]{screen.loadImage(name), groups[0], groups.length > 1 ? groups[1] : new int[0][], new Boolean(shared)};
            cache.put(name, entry);
        }
        return entry;
    }

    private void load(String[] sheets, String base, boolean[] loaded, boolean shared) {
        this.id = sheets[0];
        this.images = new Image[sheets.length];
        this.rects = new int[sheets.length][][];
        for (int i = 0; i < sheets.length; i++) {
            if (loaded[i]) {
                Object[] entry = sheet(sheets[i], shared);
                this.images[i] = (Image) entry[0];
                this.rects[i] = (int[][]) entry[1];
            }
        }
        this.animations = (int[][]) sheet(base, shared)[2];
    }

    /** Drops every cached sheet that is not shared; sprites keep the sheets they hold. */
    public static void clearCache() {
        for (Enumeration names = cache.keys(); names.hasMoreElements();) {
            Object name = names.nextElement();
            if (!((Boolean) ((Object[]) cache.get(name))[3]).booleanValue()) {
                cache.remove(name);
            }
        }
    }

    public String getId() {
        return this.id;
    }

    public int[] getPosition() {
        return new int[]{this.x, this.y};
    }

    /** Starts an animation; asking for the one already playing does not rewind it. */
    public void setAnimation(byte animation, byte frame, byte mode) {
        this.mode = mode;
        if (this.started && animation == this.animation && !this.animationDone) {
            return;
        }
        this.started = true;
        this.animation = animation;
        this.frame = frame;
        this.animationDone = false;
        int[] row = current();
        this.frameDelay = row == null ? 0 : row[0];
        this.motion = row == null ? 0 : row[1];
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    private int[] current() {
        return this.animations == null || this.animation < 0 || this.animation >= this.animations.length ? null : this.animations[this.animation];
    }

    /** Moves the animation on by one tick; a pass that ends sets animationDone. */
    public void nextFrame() {
        int[] row = current();
        if (row == null || this.paused || this.mode == 2) {
            return;
        }
        if (this.frameDelay > 0) {
            this.frameDelay--;
            return;
        }
        this.frameDelay = row[0];
        if (this.frame + 1 < row.length - 2) {
            this.frame++;
            this.animationDone = false;
        } else if (this.mode == 0) {
            this.frame = 0;
            this.animationDone = true;
        } else {
            this.animationDone = true;
        }
    }

    public void pause() {
        this.paused = true;
    }

    public void play() {
        this.paused = false;
    }

    private int[] rect() {
        int[] row = current();
        if (row == null || this.frame < 0 || this.frame + 2 >= row.length) {
            return null;
        }
        int ref = row[this.frame + 2];
        int[][] sheetRects = this.rects[ref / 100];
        return sheetRects == null || ref % 100 >= sheetRects.length ? null : sheetRects[ref % 100];
    }

    public int getWidth() {
        int[] rect = rect();
        return rect == null ? 0 : rect[2];
    }

    public int getHeight() {
        int[] rect = rect();
        return rect == null ? 0 : rect[3];
    }

    public boolean isVisibleIn(int left, int top, int width, int height) {
        return this.x < left + width && this.x + getWidth() > left && this.y < top + height && this.y + getHeight() > top;
    }

    public void paint(Graphics graphics) {
        int[] rect = rect();
        if (!this.visible || rect == null) {
            return;
        }
        Image image = this.images[current()[this.frame + 2] / 100];
        graphics.drawRegion(image, rect[0], rect[1], rect[2], rect[3], this.flipped ? 2 : 0, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }

    /** Hides the sprite. */
    public void clear() {
        this.visible = false;
    }

    public void release() {
        this.images = null;
        this.rects = null;
        this.animations = null;
    }
}
