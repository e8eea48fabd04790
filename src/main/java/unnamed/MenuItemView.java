/*
 * Draws one framed panel at a time, in the mode held in state: a selectable list of wrapped items
 * with or without a cursor sprite (0 and 2), a titled two-column table (1), or a wrapped text
 * label that can scroll sideways as a ticker (3). The mode setters all pass through setData or
 * setLabelFull, which call reset, copy the outer and inner rectangles through applyBounds, wrap
 * text with wrapText and set the scroll counters. paint then draws the frame and content for the
 * current state on each call, and moveCursor shifts the selection or scroll row between paints.
 * getInstance hands out one shared instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuItemView
{
    /**
     * Sentinel for cursorPos: when cursorPos equals it, paint passes the item's own index to
     * owner.isBelow instead.
     */
    public static int noValue;
    /**
     * Sentinel for selectedPos, used the same way as noValue.
     */
    public static int noValueAlt;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static MenuItemView instance;
    private FontSheet renderer;
    private GameScreen owner;
    /**
     * Outer frame rectangle passed to GameScreen.drawSelectFrame; the triangle math reads it as x,
     * y, width, height.
     */
    public int[] bounds;
    /**
     * Content rectangle (x, y, width, height) that text is laid out in; alignments 1 and 2 push
     * its top below the header.
     */
    private int[] innerBounds;
    /**
     * Only element 0 is read, as the x that scroll arrows sit 10 pixels left of; used by table and
     * label modes.
     */
    private int[] scrollBar;
    /**
     * Arrow position for the list modes, read the same way as scrollBar.
     */
    private int[] listScrollBar;
    /**
     * Width and height of the highlight bar drawn behind each line of the selected list item.
     */
    private int[] selectionSize;
    private String[] lines;
    /**
     * Table rows: element 0 of each row is drawn left-aligned and element 1 right-aligned; reset
     * leaves this array in place.
     */
    private String[][] rows;
    /**
     * Wrapped lines of each list item, indexed by item.
     */
    private String[][] wrappedRows;
    /**
     * Line counts for table and label modes: rowCount lines in all, visibleRows of them shown
     * starting at scrollRow.
     */
    private int rowCount;
    private int visibleRows;
    private int scrollRow;
    /**
     * Sum of wrapped lines over all list items.
     */
    private int totalLines;
    /**
     * Wrapped lines that fit in the inner height, later capped at totalLines.
     */
    private int maxVisible;
    /**
     * The list window runs from item firstItem to lastItem inclusive.
     */
    private int firstItem;
    /**
     * Total wrapped lines of the items from firstItem to lastItem; it can exceed maxVisible by
     * cursorOffset.
     */
    private int itemOffset;
    /**
     * Wrapped lines of all items before firstItem.
     */
    private int scrollOffset;
    private int lastItem;
    public int selected;
    /**
     * Which end of the window is cut: 6 hides the first cursorOffset lines of firstItem, 1 hides
     * the last cursorOffset lines of lastItem.
     */
    private int cursorMode;
    private int cursorOffset;
    private int selectColor;
    private String title;
    private int lineGap;
    /**
     * Vertex coordinates x0, y0, x1, y1, x2, y2 of the triangle filled in label mode.
     */
    private int[] triangle;
    /**
     * cursorPos and selectedPos are handed to owner.isBelow to pick the cursor animation; see
     * noValue.
     */
    private int cursorPos;
    private int selectedPos;
    /**
     * Horizontal offset of label text from innerBounds[0]; in ticker mode it drops by two pixels
     * on each paint.
     */
    private int indent;
    /**
     * Width the clip is widened back to after the ticker narrows it.
     */
    private int clipWidth;
    /**
     * Alignment 1 or 2 moves content below the header; 1 or 3 draws the triangle.
     */
    private byte alignment;
    /**
     * textAlign 0 or 1 centres text; 0, 3 and 4 raise label lines by half a line height; 4 turns a
     * label into a one-line ticker.
     */
    private byte textAlign;
    private Sprite cursorSprite;
    /**
     * When false, paint skips the frame and draws the content straight away; reset sets it back to
     * true.
     */
    private boolean enabled;
    /**
     * Current mode: -1 after reset, 0 list with cursor, 1 table, 2 plain list, 3 label; paint
     * draws nothing while it is -1.
     */
    public byte state;

    static {
        MenuItemView.noValue = -1;
        MenuItemView.noValueAlt = -1;
        MenuItemView.instance = null;
    }

    /**
     * Highlight colour and line gap are read from GameScreen only here, and reset does not change
     * them later.
     */
    public MenuItemView(final FontSheet renderer, final int clipWidth, final GameScreen owner) {
        this.bounds = null;
        this.innerBounds = null;
        this.selectColor = 0;
        this.title = null;
        this.lineGap = 2;
        this.triangle = new int[] { 0, 0, 0, 0, 0, 0 };
        this.cursorPos = 0;
        this.selectedPos = 0;
        this.indent = 2;
        this.alignment = 0;
        this.textAlign = 2;
        this.cursorSprite = null;
        this.enabled = true;
        this.state = -1;
        this.owner = null;
        this.enabled = true;
        this.owner = owner;
        this.renderer = renderer;
        this.clipWidth = clipWidth;
        this.selectColor = GameScreen.highlightColors[0];
        this.lineGap = GameScreen.lineGap;
    }

    /**
     * Returns false and draws nothing more for state -1 or any unknown state, or when the frame is
     * enabled and GameScreen.drawSelectFrame returns false; otherwise draws the content for the
     * state and, when b is set, the scroll arrows.
     */
    public final boolean paint(final Graphics graphics, final boolean b) {
        switch (this.state) {
            case 0:
            case 2: {
                if (this.enabled && !GameScreen.drawSelectFrame(graphics, this.bounds, 0, 14221185, 1065224)) {
                    break;
                }
                int n = 0;
                int n2 = 0;
                final int color = graphics.getColor();
                // n3 is the y of the next line to draw, starting at the inner top.
                int n3 = this.innerBounds[1];
                // Each wrapped line moves down by the font height plus lineGap; with lineHeight 11
                // and lineGap 0, each line is 11 pixels below the one above.
                final int n4 = GameScreen.lineHeight + this.lineGap;
                for (int i = this.firstItem; i <= this.lastItem; ++i) {
                    int n5;
                    int length;
                    if (i == this.firstItem && this.cursorMode == 6) {
                        n5 = this.cursorOffset;
                        length = this.wrappedRows[i].length;
                    }
                    else if (i == this.lastItem && this.cursorMode == 1) {
                        n5 = 0;
                        length = this.wrappedRows[i].length - this.cursorOffset;
                    }
                    else {
                        n5 = 0;
                        length = this.wrappedRows[i].length;
                    }
                    if (this.state == 0) {
                        for (int j = n5; j < length; ++j) {
                            // The highlight goes behind every visible line of the selected item,
                            // centred on the line: with bar height 15 and lineHeight 11 it starts
                            // 3 pixels above the text top. In state 0 it is inset 10 pixels at
                            // each side; the drawing colour is then restored.
                            if (i == this.selected) {
                                graphics.setColor(this.selectColor);
                                graphics.fillRect(this.innerBounds[0] - Math.abs(this.selectionSize[0] - this.innerBounds[2]) / 2 + 10, n3 - (this.selectionSize[1] - GameScreen.lineHeight) / 2 - 1, this.selectionSize[0] - 20, this.selectionSize[1]);
                                graphics.setColor(color);
                            }
                            // The cursor sprite is drawn once per item, beside its first visible
                            // line, at the x set by setItemsWithIcons.
                            if (j == n5) {
                                int n6;
                                if (this.selectedPos != MenuItemView.noValueAlt) {
                                    n6 = this.selectedPos;
                                }
                                else {
                                    n6 = i;
                                }
                                int n7;
                                if (this.cursorPos != MenuItemView.noValue) {
                                    n7 = this.cursorPos;
                                }
                                else {
                                    n7 = i;
                                }
                                // owner.isBelow chooses between animations 23 and 24; a sentinel
                                // position falls back to the item index i.
                                if (this.owner.isBelow(n6, n7)) {
                                    this.cursorSprite.setAnimation((byte) 23, (byte)0, (byte)0);
                                }
                                else {
                                    this.cursorSprite.setAnimation((byte) 24, (byte)0, (byte)0);
                                }
                                this.cursorSprite.y = n3;
                                this.cursorSprite.paint(graphics);
                            }
                            // textAlign 0 or 1 centres the line in the inner width; other values
                            // draw it flush at innerBounds[0].
                            if (this.textAlign == 0 || this.textAlign == 1) {
                                this.renderer.drawText(graphics, this.wrappedRows[i][j], this.innerBounds[0] + this.innerBounds[2] / 2 - this.renderer.textWidth(this.wrappedRows[i][j]) / 2, n3);
                            }
                            else {
                                this.renderer.drawText(graphics, this.wrappedRows[i][j], this.innerBounds[0], n3);
                            }
                            n3 += n4;
                        }
                    }
                    else {
                        // State 2 draws the same slices without the cursor sprite, with a
                        // highlight as wide as selectionSize[0].
                        for (int k = n5; k < length; ++k) {
                            if (i == this.selected) {
                                graphics.setColor(this.selectColor);
                                graphics.fillRect(this.innerBounds[0] - Math.abs(this.selectionSize[0] - this.innerBounds[2]) / 2, n3 - (this.selectionSize[1] - GameScreen.lineHeight) / 2 - 1, this.selectionSize[0], this.selectionSize[1]);
                                graphics.setColor(color);
                            }
                            if (this.textAlign == 0 || this.textAlign == 1) {
                                this.renderer.drawText(graphics, this.wrappedRows[i][k], this.innerBounds[0] + this.innerBounds[2] / 2 - this.renderer.textWidth(this.wrappedRows[i][k]) / 2, n3);
                            }
                            else {
                                this.renderer.drawText(graphics, this.wrappedRows[i][k], this.innerBounds[0], n3);
                            }
                            n3 += n4;
                        }
                    }
                }
                if (b) {
                    // The up-arrow offset counts every line above the window: scrollOffset for
                    // skipped items plus, in cursorMode 6, the hidden lines of firstItem.
                    this.paintScrollArrows(graphics, this.listScrollBar, this.totalLines, this.maxVisible, this.scrollOffset + ((this.cursorMode == 6) ? this.cursorOffset : 0));
                }
                return true;
            }
            case 1: {
                if (this.enabled && !GameScreen.drawSelectFrame(graphics, this.bounds, 0, 14221185, 1065224)) {
                    break;
                }
                // n8 is one past the last row drawn.
                final int n8 = this.scrollRow + this.visibleRows;
                if (this.rows != null) {
                    if (this.rows == GameScreen.topScores) {
                        this.renderer.drawText(graphics, this.title, this.innerBounds[0] + (this.innerBounds[2] - this.renderer.textWidth(this.title)) / 2, this.innerBounds[1]);
                    }
                    else {
                        this.renderer.drawText(graphics, this.title, this.innerBounds[0] + (this.innerBounds[2] - this.renderer.textWidth(this.title)) / 2, this.innerBounds[1]);
                    }
                    for (int n9 = this.scrollRow; n9 < n8; ++n9) {
                        this.renderer.drawText(graphics, this.rows[n9][0], this.innerBounds[0], this.innerBounds[1] + (n9 - this.scrollRow + 1) * (GameScreen.lineHeight + this.lineGap));
                        this.renderer.drawText(graphics, this.rows[n9][1], this.innerBounds[0] + this.innerBounds[2] - this.renderer.textWidth(this.rows[n9][1]), this.innerBounds[1] + (n9 - this.scrollRow + 1) * (GameScreen.lineHeight + this.lineGap));
                    }
                }
                if (b) {
                    this.paintScrollArrows(graphics, this.scrollBar, this.rowCount, this.visibleRows, this.scrollRow);
                }
                return true;
            }
            case 3: {
                if (this.enabled && !GameScreen.drawSelectFrame(graphics, this.bounds, 0, 14221185, 1065224)) {
                    break;
                }
                // The triangle is drawn first so the text lies over it.
                this.paintTriangle(graphics);
                this.paintLines(graphics, b);
                return true;
            }
        }
        return false;
    }

    /**
     * The up arrow shows when the passed offset is above zero; the down arrow shows only when
     * the total items go past those visible from that offset.
     */
    private void paintScrollArrows(final Graphics graphics, final int[] scrollBar, final int total, final int visible, final int offset) {
        if (offset > 0) {
            // Arrows are 10 pixels wide and 5 tall, at scrollBar[0] - 10, on the top and bottom
            // edges of the inner area.
            GameScreen.drawTriangle(graphics, (byte)0, scrollBar[0] - 10, this.innerBounds[1], 10, 5);
        }
        if (offset + visible < total) {
            GameScreen.drawTriangle(graphics, (byte)1, scrollBar[0] - 10, this.innerBounds[1] + this.innerBounds[3] - 5, 10, 5);
        }
    }

    private void paintTriangle(final Graphics graphics) {
        if (this.alignment == 3 || this.alignment == 1) {
            // Uses the current graphics colour and the points set in setLabelFull.
            graphics.fillTriangle(this.triangle[0], this.triangle[1], this.triangle[2], this.triangle[3], this.triangle[4], this.triangle[5]);
        }
    }

    private void paintLines(final Graphics graphics, final boolean b) {
        final int n = this.scrollRow + this.visibleRows;
        int n2 = 0;
        // n2 raises every line by half the font height, e.g. 5 pixels when lineHeight is 11.
        if (this.textAlign == 0 || this.textAlign == 3 || this.textAlign == 4) {
            n2 = -GameScreen.lineHeight / 2;
        }
        for (int i = this.scrollRow; i < n; ++i) {
            if (this.lines[i] != null) {
                if (this.textAlign == 0 || this.textAlign == 1) {
                    this.renderer.drawText(graphics, this.lines[i], this.innerBounds[0] + (this.innerBounds[2] - this.renderer.textWidth(this.lines[i])) / 2, this.innerBounds[1] + (i - this.scrollRow) * (GameScreen.lineHeight + this.lineGap) + n2);
                }
                else if (this.textAlign == 4) {
                    // scrolling ticker: shift left each frame and wrap around once fully off-screen
                    if (this.indent < -this.renderer.textWidth(this.lines[0])) {
                        // Example: with text 60 pixels wide and indent 2, indent falls by 2 per
                        // paint to -62, is then set to 60 and stepped to 58, so the text restarts
                        // 58 pixels right of innerBounds[0].
                        this.indent = this.renderer.textWidth(this.lines[0]);
                    }
                    --this.indent;
                    --this.indent;
                    // The clip is narrowed to the inner width while the ticker draws, then widened
                    // to clipWidth so later drawing is not cut.
                    graphics.setClip(this.innerBounds[0], 0, this.innerBounds[2], graphics.getClipHeight());
                    this.renderer.drawText(graphics, this.lines[i], this.innerBounds[0] + this.indent, this.innerBounds[1] + (i - this.scrollRow) * (GameScreen.lineHeight + this.lineGap) + n2);
                    graphics.setClip(0, 0, this.clipWidth, graphics.getClipHeight());
                }
                else {
                    // Other alignments draw flush left, indent pixels in from innerBounds[0].
                    this.renderer.drawText(graphics, this.lines[i], this.innerBounds[0] + this.indent, this.innerBounds[1] + (i - this.scrollRow) * (GameScreen.lineHeight + this.lineGap) + n2);
                }
            }
        }
        if (b) {
            this.paintScrollArrows(graphics, this.scrollBar, this.rowCount, this.visibleRows, this.scrollRow);
        }
    }

    /**
     * array[0] holds the key: 1 moves up, 6 moves down, other values do nothing. Nothing moves
     * while GameScreen.clipDone is false.
     */
    public final void moveCursor(final int[] array) {
        if (!GameScreen.clipDone) {
            return;
        }
        if (this.state == 1 || this.state == 3) {
            // Table and label modes scroll one line per key, only when rowCount exceeds
            // visibleRows, and keep scrollRow between 0 and rowCount - visibleRows.
            if (array[0] == 1 && this.rowCount > this.visibleRows) {
                if (this.scrollRow > 0) {
                    --this.scrollRow;
                }
            }
            else if (array[0] == 6 && this.rowCount > this.visibleRows && this.scrollRow < this.rowCount - this.visibleRows) {
                ++this.scrollRow;
            }
        }
        else if (this.state == 2 || this.state == 0) {
            if (array[0] == 1) {
                if (this.selected <= this.firstItem) {
                    // Moving up from firstItem pulls the previous item in at the top, adding its
                    // lines to itemOffset and removing them from scrollOffset.
                    if (this.selected == this.firstItem && this.firstItem > 0) {
                        --this.firstItem;
                        --this.selected;
                        this.itemOffset += this.wrappedRows[this.firstItem].length;
                        this.scrollOffset -= this.wrappedRows[this.firstItem].length;
                        // Items are dropped from the bottom while the window overflows and would
                        // still fill maxVisible without them; the remaining overflow is hidden
                        // from the last item. Example: maxVisible 7 and items of 2, 3 and 4 lines
                        // give itemOffset 9; dropping the 4-line item would leave 5, so it stays
                        // and cursorOffset becomes 2.
                        while (this.itemOffset > this.maxVisible && this.itemOffset - this.wrappedRows[this.lastItem].length >= this.maxVisible) {
                            this.itemOffset -= this.wrappedRows[this.lastItem].length;
                            --this.lastItem;
                        }
                        this.cursorMode = 1;
                        this.cursorOffset = this.itemOffset - this.maxVisible;
                    }
                    else {
                        // wrap around to the last item
                        final int[] array2 = { 6 };
                        while (this.selected < this.wrappedRows.length - 1) {
                            // Each recursive call is one down move that raises selected by one,
                            // leaving the window scrolled to the end.
                            this.moveCursor(array2);
                        }
                    }
                }
                else {
                    --this.selected;
                    // Reaching firstItem from below trims the bottom the same way and uses
                    // cursorMode 1, so the whole first item shows.
                    if (this.selected == this.firstItem) {
                        while (this.itemOffset > this.maxVisible && this.itemOffset - this.wrappedRows[this.lastItem].length >= this.maxVisible) {
                            this.itemOffset -= this.wrappedRows[this.lastItem].length;
                            --this.lastItem;
                        }
                        this.cursorMode = 1;
                        this.cursorOffset = this.itemOffset - this.maxVisible;
                    }
                }
            }
            else if (array[0] == 6) {
                // On reaching lastItem, items are dropped from the top until the window just fits,
                // and the overflow is hidden from the top of firstItem with cursorMode 6.
                if (this.selected < this.lastItem) {
                    ++this.selected;
                    if (this.selected == this.lastItem) {
                        while (this.itemOffset > this.maxVisible && this.itemOffset - this.wrappedRows[this.firstItem].length >= this.maxVisible) {
                            this.itemOffset -= this.wrappedRows[this.firstItem].length;
                            // Each item dropped from the top adds its lines to scrollOffset.
                            this.scrollOffset += this.wrappedRows[this.firstItem].length;
                            ++this.firstItem;
                        }
                        this.cursorMode = 6;
                        this.cursorOffset = this.itemOffset - this.maxVisible;
                    }
                }
                else if (this.selected == this.lastItem && this.lastItem < this.wrappedRows.length - 1) {
                    // From lastItem, the next item is pulled in at the bottom and the top is
                    // trimmed the same way.
                    ++this.lastItem;
                    ++this.selected;
                    this.itemOffset += this.wrappedRows[this.lastItem].length;
                    while (this.itemOffset > this.maxVisible && this.itemOffset - this.wrappedRows[this.firstItem].length >= this.maxVisible) {
                        this.itemOffset -= this.wrappedRows[this.firstItem].length;
                        this.scrollOffset += this.wrappedRows[this.firstItem].length;
                        ++this.firstItem;
                    }
                    this.cursorMode = 6;
                    this.cursorOffset = this.itemOffset - this.maxVisible;
                }
                else {
                    // wrap around to the first item
                    final int[] array3 = { 1 };
                    while (this.selected > 0) {
                        // Each recursive up move lowers selected by one until item 0 is selected
                        // again.
                        this.moveCursor(array3);
                    }
                }
            }
        }
    }

    /**
     * The arguments matter only on the first call; later calls return the existing instance as it
     * is.
     */
    public static final MenuItemView getInstance(final FontSheet textMetrics, final int n, final GameScreen gameScreen) {
        if (MenuItemView.instance == null) {
            MenuItemView.instance = new MenuItemView(textMetrics, n, gameScreen);
        }
        return MenuItemView.instance;
    }

    /**
     * Pass noValue and noValueAlt to make paint use each item's own index.
     */
    public final void setSelection(final int selectedPos, final int cursorPos) {
        this.cursorPos = cursorPos;
        this.selectedPos = selectedPos;
    }

    public final void setItemsWithSelection(final String[] array, final int[] array2, final int[] array3, final int[] array4, final int[] array5, final byte b, final byte b2, final int n, final int n2) {
        this.setItemsWithIcons(array, array2, array3, array4, array5, b, b2);
        // Must follow setItemsWithIcons, because the reset inside it puts both positions back to
        // the sentinels.
        this.setSelection(n, n2);
    }

    /**
     * Builds the list with array2 as the inner rectangle, then copies array3 over the outer frame
     * and takes array3[0] as the cursor sprite x; setting state to 0 last replaces the 2 written
     * by setData.
     */
    public final void setItemsWithIcons(final String[] array, final int[] array2, final int[] array3, final int[] array4, final int[] array5, final byte b, final byte b2) {
        this.setItemsSimple(array, array2, array4, array5, b, b2);
        this.cursorSprite = new Sprite("0000", (byte) 23, (byte)2, false, true);
        this.cursorSprite.x = array3[0];
        for (int i = 0; i < array3.length; ++i) {
            this.bounds[i] = array3[i];
        }
        this.state = 0;
    }

    public final void setItemsSimple(final String[] array, final int[] array2, final int[] array3, final int[] array4, final byte b, final byte b2) {
        // No separate inner rectangle is passed, so setData uses array2 for both frame and content
        // area.
        this.setData(array, null, array2, array3, array4, b, b2);
    }

    /**
     * Wraps each string to the inner width, then fills the window from item 0 until maxVisible
     * lines are reached. Example: maxVisible 7 and items of 3, 3 and 2 lines stop after the third
     * item with itemOffset 8, giving lastItem 2, cursorMode 1 and cursorOffset 1, so the third
     * item shows one of its two lines.
     */
    public final void setData(final String[] array, int[] array2, final int[] array3, final int[] selectionSize, final int[] listScrollBar, final byte b, final byte alignment) {
        this.reset();
        this.textAlign = b;
        this.alignment = alignment;
        if (array2 == null) {
            array2 = array3;
        }
        this.applyBounds(array2, array3);
        this.listScrollBar = listScrollBar;
        this.selectionSize = selectionSize;
        this.totalLines = 0;
        this.itemOffset = 0;
        this.lastItem = 0;
        this.firstItem = 0;
        this.selected = 0;
        // Example: inner height 100, lineHeight 11 and lineGap 2 give 100 / 13 = 7 lines.
        this.maxVisible = this.innerBounds[3] / (GameScreen.lineHeight + this.lineGap);
        this.wrappedRows = new String[array.length][];
        if (this.innerBounds != null && array != null) {
            for (int i = 0; i < array.length; ++i) {
                this.wrappedRows[i] = this.wrapText(array[i], this.innerBounds[2], false);
                this.totalLines += this.wrappedRows[i].length;
            }
            for (int j = 0; j < array.length; ++j) {
                if (this.itemOffset < this.maxVisible) {
                    this.itemOffset += this.wrappedRows[j].length;
                    ++this.lastItem;
                }
                // Reaching exactly maxVisible also takes this branch, with cursorOffset 0. If
                // every item fits, the loop ends without it, cursorOffset stays 0 from reset and
                // nothing is trimmed.
                if (this.itemOffset >= this.maxVisible) {
                    this.cursorMode = 1;
                    this.cursorOffset = this.itemOffset - this.maxVisible;
                    break;
                }
            }
            // lastItem was counting items; this turns the count into the index of the last one.
            --this.lastItem;
        }
        this.maxVisible = Math.min(this.maxVisible, this.totalLines);
        this.state = 2;
    }

    /**
     * Builds a label state first, then turns it into a table: rowCount comes from rows.length, and
     * the title text key depends on whether rows is the very array GameScreen.topScores. State 1
     * replaces the 3 set by setLabelFull.
     */
    public final void setTable(final String[][] rows, final int[] array, final int[] array2, final byte b, final byte b2, final boolean b3) {
        this.rows = rows;
        this.innerBounds = array;
        this.scrollBar = array2;
        // setLabel runs reset and applyBounds, so rows is kept but innerBounds and scrollBar
        // are rebuilt from the arguments given here.
        this.setLabel("null", array, array2, b, b2, b3);
        this.scrollRow = 0;
        this.rowCount = rows.length;
        this.computeVisibleRows();
        if (rows == GameScreen.topScores) {
            this.title = this.owner.getText("SYT");
        }
        else {
            this.title = this.owner.getText("SLT");
        }
        this.state = 1;
    }

    public final void disableCursor() {
        // Makes paint skip the frame until the next reset.
        this.enabled = false;
    }

    public final void setLabel(final String s, final int[] array, final int[] array2, final byte b, final byte b2, final boolean b3) {
        // Uses array for both rectangles, array2 for arrows, a zero-width triangle base and no
        // apex.
        this.setLabelWithIcon(s, array, array2, b, b2, b3, 0, null);
    }

    public final void setLabelWithIcon(final String s, final int[] array, final int[] array2, final byte b, final byte b2, final boolean b3, final int n, final int[] array3) {
        this.setLabelFull(s, null, array, array2, b, b2, b3, n, array3);
    }

    /**
     * array is the inner rectangle (array2 when null), array2 the frame and scrollBar the arrow
     * position; n is the triangle base width and array3 its apex, read only for alignment 1 or 3.
     */
    public final void setLabelFull(final String text, final int[] array, final int[] array2, final int[] scrollBar, final byte b, final byte b2, final boolean b3, final int n, final int[] array3) {
        this.reset();
        this.textAlign = b;
        this.alignment = b2;
        this.applyBounds(array, array2);
        this.scrollBar = scrollBar;
        // Ticker labels keep the text as one unwrapped line; others wrap to the frame width
        // array2[2].
        if (this.textAlign == 4) {
            this.lines = null;
            this.lines = new String[] { text };
        }
        else {
            this.lines = this.wrapText(text, array2[2], false);
        }
        // Example: three lines with lineHeight 11 and lineGap 2 give an inner height of 39.
        if (!b3) {
            // Without b3, the height is fitted to the line count.
            this.innerBounds[3] = this.lines.length * (GameScreen.lineHeight + this.lineGap);
        }
        this.scrollRow = 0;
        this.rowCount = this.lines.length;
        this.computeVisibleRows();
        if (this.alignment == 3 || this.alignment == 1) {
            // The base is n wide, centred on the frame at its vertical middle, with array3 as the
            // third point. Example: frame x 10 and width 100 with n 20 put the base from 50 to 70.
            this.triangle[0] = this.bounds[0] + this.bounds[2] / 2 - n / 2;
            this.triangle[2] = this.triangle[0] + n;
            this.triangle[1] = this.bounds[1] + this.bounds[3] / 2;
            this.triangle[3] = this.triangle[1];
            this.triangle[4] = array3[0];
            this.triangle[5] = array3[1];
        }
        this.state = 3;
    }

    public final void setText(final String s) {
        // Rewraps new text into the current inner width and scrolls back to the top, keeping the
        // mode and rectangles; innerBounds must come from an earlier setter.
        this.lines = this.wrapText(s, this.innerBounds[2], false);
        this.scrollRow = 0;
        this.rowCount = this.lines.length;
        this.computeVisibleRows();
    }

    /**
     * bounds copies array2 and innerBounds copies array, or array2 when array is null, so the
     * header shift never alters the caller's arrays. alignment must be set first, since it decides
     * that shift.
     */
    private void applyBounds(int[] array, final int[] array2) {
        if (array == null) {
            array = array2;
        }
        this.bounds = null;
        this.innerBounds = null;
        this.bounds = new int[array2.length];
        this.innerBounds = new int[array.length];
        for (int i = 0; i < array2.length; ++i) {
            this.bounds[i] = array2[i];
            this.innerBounds[i] = array[i];
        }
        if (this.alignment == 2 || this.alignment == 1) {
            // Alignments 1 and 2 move the inner top down by headerSize[1] and shrink its height to
            // match.
            this.innerBounds[1] += GameScreen.headerSize[1];
            this.innerBounds[3] -= GameScreen.headerSize[1];
        }
    }

    private void computeVisibleRows() {
        // Example: inner height 50 with lineHeight 11 and lineGap 2 fits 3 rows; with 10 rows that
        // stays 3, and with 0 rows the floor raises it to 1.
        this.visibleRows = Math.min(this.innerBounds[3] / (GameScreen.lineHeight + this.lineGap), this.rowCount);
        this.visibleRows = Math.max(this.visibleRows, 1);
    }

    /**
     * Returns to state -1 with default layout values and releases the cursor sprite; bounds, rows,
     * rowCount, visibleRows, cursorMode, lineGap and selectColor keep their values.
     */
    public final void reset() {
        if (this.wrappedRows != null) {
            for (int i = 0; i < this.wrappedRows.length; ++i) {
                this.wrappedRows[i] = null;
            }
            this.wrappedRows = null;
        }
        this.lines = null;
        this.innerBounds = null;
        this.scrollBar = null;
        this.listScrollBar = null;
        this.selectionSize = null;
        this.totalLines = 0;
        this.itemOffset = 0;
        this.lastItem = 0;
        this.firstItem = 0;
        this.selected = 0;
        this.cursorOffset = 0;
        this.scrollOffset = 0;
        this.scrollRow = 0;
        this.cursorPos = MenuItemView.noValue;
        this.selectedPos = MenuItemView.noValueAlt;
        this.indent = 2;
        this.alignment = 0;
        this.textAlign = 2;
        this.enabled = true;
        if (this.cursorSprite != null) {
            this.cursorSprite.release();
            this.cursorSprite = null;
        }
        this.title = null;
        this.state = -1;
    }

    // Splits text into lines no wider than n; breaks at spaces unless b is set, and always at '\n'.
    public final String[] wrapText(final String s, final int n, final boolean b) {
        // Example with width 50 and every character 6 pixels wide: "ab cd efgh" gives "ab cd " and
        // "efgh", the first keeping its trailing space. A blank string gives one empty line.
        final String trim = s.trim();
        final Vector vector = new Vector();
        int n2 = 0;
        int i = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        // i is where the next word scan starts, n2 the start of the current line and n4 the width
        // of whole words already on it.
        while (i < trim.length()) {
            int n6 = 0;
            int n7 = 0;
            for (int j = i; j < trim.length(); ++j) {
                n6 += this.renderer.textWidth(trim.substring(j, j + 1));
                ++n7;
                // The word and its space join the line, so the space's width only counts against
                // the limit with the next word.
                if (trim.charAt(j) == ' ' && !b) {
                    i += n7;
                    n4 += n6;
                    break;
                }
                if (trim.charAt(j) == '\n') {
                    vector.addElement(trim.substring(n2, j));
                    n4 = 0;
                    i += n7;
                    n2 = i;
                    break;
                }
                // On overflow the line ends before the current word, which is rescanned for the
                // next line; a word with nothing before it on the line is cut before the character
                // that overflows.
                if (n4 + n6 > n) {
                    if (n4 > 0) {
                        vector.addElement(trim.substring(n2, i));
                        n4 = 0;
                        n2 = i;
                    }
                    else {
                        vector.addElement(trim.substring(n2, j));
                        n2 = j;
                        i = j;
                    }
                    break;
                }
                if (j == trim.length() - 1) {
                    i = trim.length();
                }
            }
        }
        // The text after the last break always becomes the final line.
        vector.addElement(trim.substring(n2, trim.length()));
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        vector.removeAllElements();
        return array;
    }
}
