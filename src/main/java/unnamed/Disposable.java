package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A tile layer: a grid of tile numbers drawn from a tileset, with an optional second grid drawn
 * over it. Negative numbers leave a cell empty. In mode 1 the layer scrolls left on update and is
 * drawn twice so the strip wraps.
 */
public final class Disposable {
    public int mode = 0;
    private TileMap tiles;
    private int[][] grid;
    private int[][] overlay = null;
    private int x = 0;
    private int y = 0;

    public Disposable(GameScreen host, Screen owner, String tileset, int tileWidth, int tileHeight, int[][] grid) {
        this.tiles = host.loadTileMap(tileset, tileWidth, tileHeight);
        this.grid = copy(grid);
    }

    public void applyLayer(int[][] grid) {
        this.overlay = copy(grid);
    }

    /** The layer keeps its own cells: callers clear the parsed rows once it is built. */
    private static int[][] copy(int[][] grid) {
        int[][] cells = new int[grid.length][];
        for (int row = 0; row < grid.length; row++) {
            cells[row] = new int[grid[row].length];
            System.arraycopy(grid[row], 0, cells[row], 0, cells[row].length);
        }
        return cells;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return this.grid[0].length * this.tiles.width;
    }

    public int getHeight() {
        return this.grid.length * this.tiles.height;
    }

    public int getOffset() {
        return this.y;
    }

    public void update() {
        if (this.mode == 1) {
            this.x = (this.x - 1) % getWidth();
        }
    }

    public void paint(Graphics graphics) {
        drawGrid(graphics, this.grid, this.x);
        drawGrid(graphics, this.overlay, this.x);
        if (this.mode == 1) {
            drawGrid(graphics, this.grid, this.x + getWidth());
            drawGrid(graphics, this.overlay, this.x + getWidth());
        }
    }

    private void drawGrid(Graphics graphics, int[][] cells, int left) {
        if (cells == null) {
            return;
        }
        for (int row = 0; row < cells.length; row++) {
            for (int column = 0; column < cells[row].length; column++) {
                if (cells[row][column] >= 0) {
                    this.tiles.drawFrame(graphics, cells[row][column], left + column * this.tiles.width, this.y + row * this.tiles.height);
                }
            }
        }
    }

    public void dispose() {
        this.tiles.release();
        this.grid = null;
        this.overlay = null;
    }
}
