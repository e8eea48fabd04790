/*
 * Runs the main game canvas and holds the static state that other screens read: layout rectangles,
 * high-score tables, saved progress, the sound player and the selection-frame animation. The
 * constructor loads the archive, font, menu and layout, then shows a CupScreen. Commands posted
 * through handleMessage are handled in onMessage, which builds a new CupScreen, a GameLevel or
 * Round2 round from an encoded request, or the name-entry form. handleAction loads in numbered
 * steps, and step 2 must run before any save helper because it opens the record store. loadLayer,
 * updateSprites and advanceLayer step page by page through sprite layouts parsed from archive
 * data.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    /**
     * The constructor passes 1000 / frameDivisor to setFrameRate, which is 83 with the default of
     * 12.
     */
    public static int frameDivisor = 12;
    /**
     * Opened by initResources. getText, getRaw, the image and tile-map loaders and playSoundFile
     * all read from it, so they need initResources to have run first.
     */
    private static ResourceArchive archive = null;
    private static FontSheet fontSheet;
    public MenuItemView menu;
    private RecordStore recordStore;
    private NameEntryForm nameForm;
    private CupScreen cupScreen;
    public static boolean nameFormShown;
    public static boolean soundOn;
    /**
     * Holds the saved coin count, read from keyCoinKey in handleAction step 2 and written by
     * setCoins. sendRoundRequest sends it as the bet for any round mode other than 0 and 1.
     */
    public static int betAmount;
    public static int score;
    public Sprite hud = null;
    /**
     * X positions of the ten loading-bar ticks, filled by initLayout and read by drawLoading.
     */
    public int[] tickX = null;
    /**
     * Screen height shortfall against 220 pixels, set by adjustLayout. Half of it is subtracted
     * from the layout rectangles and from each sprite loaded on a layout's first page.
     */
    public static int offsetY;
    public int[][] mapData = null;
    /**
     * Set to {0, 0} by initLayout. drawSelectFrame subtracts it from the frame's left and top
     * edges, so it must be set before the first frame is drawn.
     */
    public static int[] clipOffset;
    /**
     * Current x, y, width and height of the growing selection frame. An x of 0 tells
     * drawSelectFrame to restart from the target's centre.
     */
    private static int[] clipState;
    /**
     * True once the selection frame has reached full size. updateSprites also advances only while
     * this is true, unless it is forced.
     */
    public static boolean clipDone;
    /**
     * Pixels the frame's left and top edges move on each call; width and height grow by twice
     * these.
     */
    private static final int[] clipStep;
    public static int[] panelBounds;
    public static int[] listBounds;
    public static int[] headerSize;
    public static final int[] highlightColors;
    public static final int[] colorsB;
    public static int lineGap;
    public static int[] selectionSize;
    public static int[] scrollBar;
    public static final int[] soundPromptRect;
    public static final int[] mainMenuRect;
    public static final int[] settingsRect;
    public static final int[] stripeColors;
    public static String[] menuLabels;
    public static String titleText;
    public static Sprite buttonA;
    public static Sprite loadingTick;
    public static String keyScorePrefix;
    public static String keyNamePrefix;
    public static String keyRichScorePrefix;
    public static String keyRichNamePrefix;
    public static String keySoundFlag;
    public static String keyRecordPrefix;
    public static String keyLevelKey;
    public static String keyStageKey;
    public static String keyCoinKey;
    public static final byte[] gameOrder;
    /**
     * Five name and score pairs, highest first, with scores kept as decimal strings. insertScore
     * keeps this order and uses this table when its table argument is 2.
     */
    public static String[][] topScores;
    /**
     * Same layout as topScores; insertScore uses it when its table argument is 1.
     */
    public static String[][] richScores;
    public static boolean careerDone;
    /**
     * Three best values, one per index. When a value is missing from the store, index 0 defaults
     * to 1 and the others to 0.
     */
    public static int[] records;
    public static int level;
    public static int stage;
    /**
     * Index into the choices of the last random pick, or -1 before any pick, so the first pick is
     * unrestricted.
     */
    public static int lastPick;
    public static int lastIndex;
    public static int lastRoll;
    private String[] copyright = {"©"};
    /**
     * Maps a game index from 0 to 4 to a round kind: 1 builds GameLevel and 2 builds Round2 in
     * onMessage.
     */
    public static final byte[] typeTable;
    public static int lineHeight;
    public static int fontStyle;
    public static int fontSpacing;
    public static final int[] palette;
    public static int[] speeds;
    public Sprite[] sprites = null;
    /**
     * loadLayer reads this only for layout ids 44 and 48, where 0 selects the caption "GD112".
     */
    public int mode = 999;
    /**
     * Current page of layoutData. A value of 0 makes loadLayer build every sprite from scratch;
     * later pages reuse and patch the existing sprites.
     */
    private int pageIndex = 0;
    public String caption = null;
    /**
     * Pages of sprite rows. Column 0 is the sprite id, 1 a flag tested for 1, 2 the animation and
     * 3 the mode. Columns 4 and 5 are the per-update x and y steps and 6 the caption number. On
     * row 0, column 7 is the page's update limit, with -1 meaning none. Column 8 and the columns
     * after it feed multi-frame sprites.
     */
    private int[][][] layoutData = null;
    /**
     * Counts updates on the current page, starting at -1 each time a page begins.
     */
    private int frameIndex = -1;
    public static SoundPlayer soundPlayer;
    public static int volume;
    /**
     * tickGc calls System.gc on every sixth call.
     */
    private int gcCounter = 0;
    /**
     * Counts the events tryScroll has swallowed since the last resetShake.
     */
    private static int shakeCount;
    /**
     * A mode column holding this value creates the sprite with mode 0, and updateSprites does not
     * step its frames.
     */
    private byte emptyType = 3;

    static {
        offsetY = 0;
        clipOffset = null;
        clipState = new int[]{0, 0, 0, 0};
        clipDone = true;
        clipStep = new int[]{9, 9};
        // Rectangles are x, y, width and height. offsetY is still 0 here, so the -offsetY terms
        // change nothing; adjustLayout later applies the real shift.
        panelBounds = new int[]{20, 20 - offsetY, 136, 180};
        listBounds = new int[]{panelBounds[0] + 10, 25 - offsetY, panelBounds[2] - 20, 180};
        headerSize = new int[]{0, 11};
        highlightColors = new int[]{2659604, 16580352};
        colorsB = new int[]{0, 14221185};
        lineGap = 0;
        selectionSize = new int[]{panelBounds[2], 10};
        // The x is 20 + 136 + 2 = 158, two pixels right of the panel, and the bar takes the
        // panel's top and height.
        scrollBar = new int[]{panelBounds[0] + panelBounds[2] + 2, panelBounds[1], 2,
                panelBounds[3]};
        soundPromptRect = new int[]{30, 85 - offsetY, 116, 50};
        mainMenuRect = new int[]{33, 156 - offsetY, 110, 45};
        settingsRect = new int[]{33, 156 - offsetY, 110, 45};
        stripeColors = new int[]{5871877, 7384838};
        // Filled in handleAction step 1 from the texts "M0" to "M13".
        menuLabels = new String[14];
        titleText = null;
        buttonA = null;
        loadingTick = null;
        // Keys are built as prefix plus index. The top table uses "00" to "04" for scores and "10"
        // to "14" for names, the rich table "100" to "104" and "110" to "114", and the records
        // "50" to "52". None of these equals the one-character keys "4", "6", "7" and "8".
        keyScorePrefix = "0";
        keyNamePrefix = "1";
        keyRichScorePrefix = "10";
        keyRichNamePrefix = "11";
        keySoundFlag = "4";
        keyRecordPrefix = "5";
        keyLevelKey = "6";
        keyStageKey = "7";
        keyCoinKey = "8";
        gameOrder = new byte[] { 0, 1, 2, 3, 4 };
        // Defaults that handleAction step 2 writes to the store on a first run; otherwise step 2
        // overwrites them with the stored values.
        topScores = (new String[][]{{"Rex", "4000"}, {"Ivy", "3500"}, {"Otto", "3000"}, {"Lena", "2500"}, {"Mira", "1000"}});
        richScores = (new String[][]{{"Rex", "50000"}, {"Ivy", "30000"}, {"Otto", "20000"}, {"Lena", "10000"}, {"Mira", "8000"}});
        careerDone = false;
        records = (new int[]{0, 0, 0});
        level = 0;
        lastPick = -1;
        lastIndex = -1;
        lastRoll = -1;
        typeTable = new byte[]{1, 2, 2, 1, 2};
        lineHeight = 0;
        fontStyle = 0;
        fontSpacing = 3;
        palette = new int[]{0xffffff, 0, 65280};
        speeds = new int[]{0, 5};
        soundPlayer = null;
        volume = 3;
        shakeCount = 0;
    }

    /**
     * initResources must finish before the first CupScreen, built with no data, becomes the
     * current screen.
     */
    public GameScreen(int id, GameHost host) {
        super(id, host);
        setFrameRate(1000 / frameDivisor);
        this.initResources();
        this.cupScreen = new CupScreen(this, null);
        setScreen(this.cupScreen, false);
    }

    public final FontSheet getFontSheet() {
        return fontSheet;
    }

    /**
     * Sends the command through the base canvas's postMessage instead of handling it at once.
     */
    public final void handleMessage(Command2 message) {
        postMessage(message);
    }

    /**
     * Encodes four decimal strings (game index, option, round mode and bet) into an "mg" command,
     * which onMessage reads back with readInt in the same order. For example, mode 2 with game 3,
     * option 1 and betAmount 50 sends "3", "1", "2" and "50".
     */
    public final void sendRoundRequest(Screen from, int gameIndex, int option, byte roundMode) {
        // Each slot starts as an empty array, and every slot is overwritten below.
        byte[][] payload = new byte[4][0];
        payload[0] = String.valueOf(gameIndex).getBytes();
        payload[1] = String.valueOf(option).getBytes();
        payload[2] = String.valueOf(roundMode).getBytes();
        switch (roundMode) {
            case 1:
                Random random = new Random();
                int[] choices = new int[]{0, 2, 4};
                int pick;

                // pick a game different from the previous random pick
                for (pick = Math.abs(random.nextInt()) % choices.length; lastPick == pick;
                        pick = Math.abs(random.nextInt()) % choices.length) {}

                // Remembering the pick stops the next mode 1 request from choosing the same game
                // twice in a row.
                lastPick = pick;
                payload[0] = null;
                payload[0] = String.valueOf(choices[pick]).getBytes();
            // Mode 1 has no break, so it falls through here and also sends a bet of 0.
            case 0:
                payload[3] = String.valueOf(0).getBytes();
                break;
            default:
                payload[3] = String.valueOf(betAmount).getBytes();
        }

        handleMessage(new Command2(2, "mg", Command2.encode(payload), null));
        // The calling screen is closed by name only after the request has been posted.
        if (from != null) {
            closeScreen(from.name);
        }
    }

    public final void onMessage(Command2 message) {
        // Any pending name form is dropped and nameFormShown is cleared, so showNotify returns to
        // the canvas.
        if (message.command.equals("cup")) {
            this.cupScreen = null;
            this.nameForm = null;
            nameFormShown = false;
            this.cupScreen = new CupScreen(this, message.getData());
            setScreen(this.cupScreen, false);
        } else if (message.command.equals("mg")) {
            this.cupScreen = null;
            Screen game = null;
            int gameIndex = 0;
            int option = 0;
            int roundMode = 0;
            // Rewinds so the four reads start at the first encoded field.
            message.rewind();
            gameIndex = message.readInt();
            option = message.readInt();
            roundMode = message.readInt();
            int bet = message.readInt();
            // typeTable holds only 1 and 2, so every index from 0 to 4 builds a round. The random
            // picks 0, 2 and 4 map to GameLevel, Round2 and Round2.
            if (typeTable[gameIndex] == 1) {
                game = new GameLevel("g1", this, ((byte) gameIndex), ((byte) option), roundMode, bet);
            } else if (typeTable[gameIndex] == 2) {
                game = new Round2("g2", this, ((byte) gameIndex), ((byte) option), roundMode, bet);
            }

            setScreen(game, false);
        } else if (message.command.equals("nn")) {
            int entryType = message.readInt();
            int points = message.readInt();
            // The name form replaces the normal screen. While nameFormShown is true, showNotify
            // shows this form instead of the base canvas. insertScore clears the flag again.
            this.nameForm = new NameEntryForm(this, super.midlet, ((byte) entryType), points);
            nameFormShown = true;
        }
    }

    public final void showNotify() {
        if (!nameFormShown) {
            super.showNotify();
        } else {
            // nameForm is set only by the "nn" message, so this branch relies on nameFormShown
            // never being true without that message having arrived.
            this.nameForm.show();
        }
    }

    public final void initResources() {
        // The archive must open first, because getRaw below reads from it.
        archive = new ResourceArchive("/zz.dat");
        fontSheet = FontSheet.create(1);
        fontSheet.setup(Font.getFont(0, 0, 8), palette);
        this.menu = MenuItemView.getInstance(fontSheet, getWidth(), this);
        TileMap.setViewport(getWidth(), getHeight());
        // Takes the first group of the first layer of the "F" data. Its length sizes the labels
        // here, and handleAction step 1 passes the whole table to fontSheet.loadData.
        this.mapData = parseLayers(getRaw("F"))[0][0];
        setLabels(this.copyright, this.mapData.length);
        this.resetLineHeight();
        // resetLineHeight must run first so that selectionSize[1] takes the value 11 set there.
        selectionSize[1] = lineHeight;
        // Runs last, so getHeight is read by adjustLayout only after the canvas and viewport have
        // been set up.
        this.initLayout();
    }

    public final void resetLineHeight() {
        lineHeight = 11;
    }

    public final void initLayout() {
        // Sprite.init runs before any Sprite is created below.
        Sprite.init(this);
        // adjustLayout shifts the static rectangles in place, so each extra call moves them by
        // another offsetY / 2.
        this.adjustLayout();
        clipOffset = new int[]{0, 0};
        buttonA = new Sprite("0000", ((byte) 15), ((byte) 0), false, true);
        loadingTick = new Sprite("0000", ((byte) 15), ((byte) 0), false, true);
        // barEnd is the x where the bar stops, short of the button's width plus a 5-pixel margin.
        int barEnd = getWidth() - 5 - buttonA.getWidth();
        this.tickX = new int[10];
        this.tickX[0] = 5;

        for (int i = 1; i < this.tickX.length; ++i) {
            // Ticks are evenly spaced. With a width of 176 and a 20-pixel button, barEnd is 151
            // and the step is (151 - 5) / 10 = 14, so the ticks sit at 5, 19, and so on up to 131.
            this.tickX[i] = this.tickX[i - 1] + (barEnd - 5) / this.tickX.length;
        }

        this.hud = new Sprite("0000", ((byte) 0), ((byte) 1), false, true);
    }

    public final void adjustLayout() {
        // With a 208-pixel screen, offsetY is 12 and every rectangle below moves up 6, so the
        // panel top goes from 20 to 14. A 240-pixel screen gives -20 and moves each rectangle down
        // 10.
        offsetY = 220 - getHeight();
        int[] rect = panelBounds;
        rect[1] -= offsetY / 2;
        rect = listBounds;
        rect[1] -= offsetY / 2;
        rect = soundPromptRect;
        rect[1] -= offsetY / 2;
        rect = mainMenuRect;
        rect[1] -= offsetY / 2;
        rect = settingsRect;
        rect[1] -= offsetY / 2;
    }

    /**
     * Does one loading stage per call: 0 creates the sound player, 1 loads font data and menu
     * labels, 2 opens the store and reads progress. Any other value does nothing.
     */
    public final void handleAction(int step) {
        if (step == 0) {
            this.getText("NL").toUpperCase();
            soundPlayer = new SoundPlayer();
        } else if (step == 1) {
            fontSheet.setStyle(fontStyle);

            // A failure while loading the font data is ignored, and the menu labels below still
            // load.
            try {
                fontSheet.loadData(null, false, archive.readBytes("0051"), this.mapData, lineHeight, fontSpacing);
            } catch (Exception e) {
                ;
            }

            for (int i = 0; i < menuLabels.length; ++i) {
                menuLabels[i] = this.getText("M" + i);
            }
        } else if (step == 2) {
            // saveString, saveInt, commitSave, setSoundOn and updateRecord all use this store, so
            // they need this step to have run.
            recordStore = RecordStore.open((byte) 0);
            level = recordStore.readInt(keyLevelKey);
            int i;
            // MIN_VALUE from readInt means the key is absent, which is taken as a first run: the
            // default tables and the level are written to the store, then committed.
            if (level == Integer.MIN_VALUE) {
                level = 0;
                this.saveInt(keyLevelKey, level);

                for (i = 0; i < topScores.length; ++i) {
                    this.saveString(keyNamePrefix + i, topScores[i][0]);
                    this.saveString(keyScorePrefix + i, topScores[i][1]);
                    this.saveString(keyRichNamePrefix + i, richScores[i][0]);
                    this.saveString(keyRichScorePrefix + i, richScores[i][1]);
                }

                this.commitSave();
            } else {
                // On later runs, the score tables are replaced in place with the stored names and
                // score strings.
                for (i = 0; i < topScores.length; ++i) {
                    topScores[i][0] = recordStore.readString(keyNamePrefix + i);
                    topScores[i][1] = recordStore.readString(keyScorePrefix + i);
                    richScores[i][0] = recordStore.readString(keyRichNamePrefix + i);
                    richScores[i][1] = recordStore.readString(keyRichScorePrefix + i);
                }
            }

            stage = recordStore.readInt(keyStageKey);
            if (stage == Integer.MIN_VALUE) {
                stage = 0;
            }

            // A missing coin value gives 0. Otherwise the stored value is read a second time and
            // used.
            betAmount = recordStore.readInt(keyCoinKey) == Integer.MIN_VALUE ? 0
                    : recordStore.readInt(keyCoinKey);

            // Missing records fall back per index: "50" gives 1, and "51" or "52" give 0.
            for (i = 0; i < records.length; ++i) {
                records[i] = recordStore.readInt(keyRecordPrefix + i);
                if (records[i] == Integer.MIN_VALUE) {
                    if (i == 0) {
                        records[i] = 1;
                    } else {
                        records[i] = 0;
                    }
                }
            }

            // Any non-zero value counts as on, including Integer.MIN_VALUE, so a missing flag
            // leaves sound on.
            soundOn = recordStore.readInt(keySoundFlag) != 0;
        }
    }

    /**
     * Writes one keyed value. Callers follow with commitSave when the value must be committed, as
     * the setters below do when commit is true.
     */
    public final void saveString(String key, String value) {
        this.recordStore.writeString(key, value);
    }

    public final void saveInt(String key, int value) {
        this.recordStore.writeInt(key, value);
    }

    public final void commitSave() {
        this.recordStore.commit();
    }

    public final void setLevel(int value, boolean commit) {
        level = value;
        this.saveInt(keyLevelKey, level);
        if (commit) {
            this.commitSave();
        }

    }

    public final void setStage(int value, boolean commit) {
        stage = value;
        this.saveInt(keyStageKey, stage);
        if (commit) {
            this.commitSave();
        }

    }

    public final void setCoins(int value, boolean commit) {
        betAmount = value;
        this.saveInt(keyCoinKey, betAmount);
        if (commit) {
            this.commitSave();
        }

    }

    /**
     * Unlike the other setters, this writes nothing to the store; commit only calls commitSave.
     */
    public final void setScore(int value, boolean commit) {
        score = value;
        if (commit) {
            this.commitSave();
        }

    }

    /**
     * Clears coins and level with a single commit for both. Stage, records and score tables are
     * left as they are.
     */
    public final void resetProgress() {
        this.setCoins(0, false);
        this.setLevel(0, false);
        this.commitSave();
    }

    public final boolean isFirstLevel() {
        return level == 0;
    }

    /**
     * Writes the flag without committing it.
     */
    public final void setSoundOn(boolean enabled) {
        soundOn = enabled;
        this.recordStore.writeInt(keySoundFlag, enabled ? 1 : 0);
    }

    public final boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Vibration follows the sound setting, so turning sound off also stops vibration.
     */
    public final void vibrate2(int duration) {
        if (this.isSoundOn()) {
            Display.getDisplay(super.midlet).vibrate(duration);
        }

    }

    /**
     * table must be 1 or 2, because any other value leaves scores null. The entry goes before the
     * first score it strictly beats, so ties rank below older entries, and the last entry drops
     * off. With 4000, 3500, 3000, 2500 and 1000, a score of 3200 lands at index 2; "Otto" and
     * "Lena" move down, "Mira" is dropped, and only entries 2 to 4 are rewritten and committed. A
     * score that beats none changes nothing, but nameFormShown is still cleared.
     */
    public final void insertScore(String name, int points, byte table) {
        String[][] scores = null;
        String nameKey = null;
        String scoreKey = null;
        if (table == 2) {
            scores = topScores;
            nameKey = keyNamePrefix;
            scoreKey = keyScorePrefix;
        } else if (table == 1) {
            scores = richScores;
            nameKey = keyRichNamePrefix;
            scoreKey = keyRichScorePrefix;
        }

        for (int i = 0; i < scores.length; ++i) {
            if (points > Integer.parseInt(scores[i][1])) {
                for (int j = scores.length - 1; j > i; --j) {
                    scores[j][0] = scores[j - 1][0];
                    scores[j][1] = scores[j - 1][1];
                }

                scores[i][0] = name;
                scores[i][1] = String.valueOf(points);

                for (int k = i; k < scores.length; ++k) {
                    this.saveString(nameKey + k, scores[k][0]);
                    this.saveString(scoreKey + k, scores[k][1]);
                }

                this.commitSave();
                break;
            }
        }

        nameFormShown = false;
    }

    public final boolean isBelow(int value, int index) {
        return value < records[index];
    }

    /**
     * Only a higher value is kept, and it is written without a commit.
     */
    public final void updateRecord(int value, int index) {
        if (value > records[index]) {
            records[index] = value;
            recordStore.writeInt(keyRecordPrefix + index, records[index]);
        }

    }

    /**
     * left and right are decimal animation numbers for the shared hud sprite, which is painted at
     * the bottom-left and bottom-right corners. A null side is skipped.
     */
    public final void drawLabels(Graphics graphics, String left, String right) {
        if (left != null) {
            this.hud.setAnimation(((byte) Integer.parseInt(left)), ((byte) 0), ((byte) 1));
            this.hud.x = 0;
            this.hud.y = getHeight() - this.hud.getHeight();
            this.hud.paint(graphics);
        }

        if (right != null) {
            this.hud.setAnimation(((byte) Integer.parseInt(right)), ((byte) 0), ((byte) 1));
            this.hud.x = getWidth() - this.hud.getWidth();
            this.hud.y = getHeight() - this.hud.getHeight();
            this.hud.paint(graphics);
        }

    }

    /**
     * Each call while clipDone is false grows the frame by one step, and the return value reports
     * whether it has reached rect. With rect {33, 150, 110, 45}, the first call after resetSelect
     * places it at the centre (88, 172). Each axis snaps to rect on the call after it passes the
     * target edge: y passes 150 after 3 steps and x passes 33 after 7. So clipDone turns true on
     * the eighth call after the centre is placed.
     */
    public static final boolean drawSelectFrame(Graphics graphics, int[] rect, int x,
            int y, int color) {
        int[][] corners = null;
        if (!clipDone) {
            int settled = 0;
            if (clipState[0] == 0) {
                clipState[0] = rect[0] + rect[2] / 2;
                clipState[1] = rect[1] + rect[3] / 2;
                clipState[2] = 0;
                clipState[3] = 0;
            } else {
                // grow the frame from the centre until it reaches the target rectangle
                if (clipState[0] > rect[0]) {
                    clipState[0] -= clipStep[0];
                    clipState[2] += clipStep[0] * 2;
                } else {
                    clipState[0] = rect[0];
                    clipState[2] = rect[2];
                    ++settled;
                }

                if (clipState[1] > rect[1]) {
                    clipState[1] -= clipStep[1];
                    clipState[3] += clipStep[1] * 2;
                } else {
                    clipState[1] = rect[1];
                    clipState[3] = rect[3];
                    ++settled;
                }

                if (settled == 2) {
                    clipDone = true;
                }
            }

            corners = (new int[][]{{clipState[0] - clipOffset[0], clipState[1] - clipOffset[1]}, {clipState[0] + clipState[2], clipState[1] - clipOffset[1]}, {clipState[0] - clipOffset[0], clipState[1] + clipState[3]}, {clipState[0] + clipState[2], clipState[1] + clipState[3]}});
        } else {
            corners = (new int[][]{{rect[0] - clipOffset[0], rect[1] - clipOffset[1]}, {rect[0] + rect[2], rect[1] - clipOffset[1]}, {rect[0] - clipOffset[0], rect[1] + rect[3]}, {rect[0] + rect[2], rect[1] + rect[3]}});
        }

        graphics.setColor(color);
        // Fills a box two pixels larger on every side than the span from the top-left corner to
        // the bottom-right corner.
        graphics.fillRect(corners[0][0] - 2, corners[0][1] - 2, corners[3][0] - corners[0][0] + 2 * 2, corners[3][1] - corners[0][1] + 2 * 2);

        return clipDone;
    }

    /**
     * Zeroing x makes the next drawSelectFrame call restart the animation from the centre.
     */
    public static final void resetSelect() {
        clipDone = false;
        clipState[0] = 0;
        clipState[1] = 0;
        clipState[2] = 0;
        clipState[3] = 0;
    }

    public static final void drawPanel(Graphics graphics, int x, int y) {
        drawPanelWithRect(graphics, x, y, mainMenuRect);
        // The divider is drawn 9 pixels below the title's y, across the full panel width.
        y += 9;
        graphics.setColor(14221185);
        graphics.drawLine(panelBounds[0], y, panelBounds[0] + panelBounds[2], y);
    }

    public static final void drawPanelWithRect(Graphics graphics, int x, int y,
            int[] rect) {
        drawTitle(graphics, x, y);
    }

    public static final void drawTitle(Graphics graphics, int x, int y) {
        fontSheet.drawText(graphics, titleText, x, y);
    }

    public static final void drawStripes(Graphics graphics, int width, int height) {
        boolean alternate = false;

        // Draws 40-pixel bands that alternate colours, starting with stripeColors[1]. A height of
        // 208 gives six bands, and the last one runs past the bottom edge.
        for (int row = 0; row < height; row += 40) {
            if (alternate) {
                graphics.setColor(stripeColors[0]);
            } else {
                graphics.setColor(stripeColors[1]);
            }

            alternate = !alternate;
            graphics.fillRect(0, row, width, 40);
        }

    }

    public final void drawLoading(Graphics graphics, int percent) {
        drawStripes(graphics, getWidth(), getHeight());
        graphics.setColor(4289280);
        graphics.fillRect(0, (getHeight() - loadingTick.getHeight()) / 2 - 2,
                getWidth(), loadingTick.getHeight() + 4);

        // percent must be between 0 and 100, because it selects how many of the ten ticks are
        // drawn: 55 gives 55 * 10 / 100 = 5.
        for (int i = 0; i < percent * this.tickX.length / 100; ++i) {
            loadingTick.x = this.tickX[i];
            loadingTick.y = (getHeight() - loadingTick.getHeight()) / 2;
            loadingTick.paint(graphics);
        }

    }

    public final void tickGc() {
        if (this.gcCounter == 5) {
            System.gc();
            this.gcCounter = 0;
        } else {
            ++this.gcCounter;
        }

    }

    /**
     * Looks up the entry "~" + key + "#". Non-empty text passes through localize, and empty text
     * is returned as it is. Any exception, including from data being null, returns the key itself.
     */
    public final String getText(String key) {
        byte[] data = archive.readBytes("~" + key + "#");

        String text;
        try {
            if ((text = new String(data, "UTF-8")).length() > 0) {
                text = localize(text);
            }
        } catch (Exception e) {
            text = key;
        }

        return text;
    }

    public final byte[] getRaw(String key) {
        return archive.readBytes("_" + key + "#");
    }

    public final Image loadImage(String path) {
        byte[] data = archive.readBytes(path);
        return Image.createImage(data, 0, data.length);
    }

    public final TileMap loadTileMap(String path, int width, int height) {
        return TileMap.fromBytesWithSize(archive.readBytes(path), width, height);
    }

    /**
     * Divides the full image size into one cell's size: a 96 by 64 sheet with 4 columns and 2 rows
     * gives 24 by 32.
     */
    public final TileMap loadSheet(String path, int columns, int rows) {
        TileMap sheet = this.loadMapFile(path);
        sheet.width /= columns;
        sheet.height /= rows;
        return sheet;
    }

    public final TileMap loadMapFile(String path) {
        return TileMap.fromBytes(archive.readBytes(path));
    }

    /**
     * Walks nested Object arrays and releases each leaf according to kind: 0 for a TileMap, 1 for
     * a Sprite and 2 for a Disposable. A primitive array or a leaf of the wrong class throws
     * ClassCastException inside its own call, where it is caught. That element is skipped and the
     * parent loop goes on.
     */
    public static final void releaseObjectTyped(Object target, byte kind) {
        if (target == null) {
            return;
        }

        try {
            if (target.getClass().isArray()) {
                Object[] items = (Object[]) target;

                for (int i = 0; i < items.length; ++i) {
                    releaseObjectTyped(items[i], kind);
                }
            } else {
                switch (kind) {
                    case 0:
                        ((TileMap) target).release();
                        break;
                    case 1:
                        ((Sprite) target).release();
                        break;
                    case 2:
                        Disposable disposable = (Disposable) target;
                        disposable.dispose();
                }
            }
        } catch (ClassCastException e) {
            ;
        }

    }

    public static final void releaseObject(Object target) {
        releaseObjectTyped(target, ((byte) 3));
    }

    // Reads nested element counts, each followed by its big-endian 16-bit values.
    public static final int[][][][] parseLayers(byte[] data) {
        int[][][][] result = null;
        // Null or empty input returns null. Otherwise the data holds a layer count, then per layer
        // a group count, per group a row count, and per row a value count followed by that many
        // values.
        if (data != null && data.length > 0) {
            int pos = 0;
            result = new int[toSignedByte(data[0])][][][];
            ++pos;

            for (int layer = 0; layer < result.length; ++layer) {
                result[layer] = new int[toSignedByte(data[pos])][][];
                ++pos;

                for (int group = 0; group < result[layer].length; ++group) {
                    result[layer][group] = new int[toSignedByte(data[pos])][];
                    ++pos;

                    for (int row = 0; row < result[layer][group].length; ++row) {
                        result[layer][group][row] = new int[toSignedByte(data[pos])];
                        ++pos;

                        for (int col = 0; col < result[layer][group][row].length;
                                ++col) {
                            // Each value takes two bytes, high byte first, and comes out as a
                            // signed 16-bit number: 0x01 0x2C gives 300, and 0xFF 0xFE gives -2.
                            result[layer][group][row][col] = ((short) ((data[pos] & 255) << 8))
                                    | ((short) (data[pos + 1] & 255));
                            pos += 2;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Events of type 1 or 6 on a view whose state is not -1 are swallowed ten times. From the
     * eleventh such event on, each one moves the cursor, until resetShake sets the count back to
     * zero.
     */
    public static final void tryScroll(int[] event, MenuItemView view) {
        if ((event[0] == 1 || event[0] == 6) && view != null
                && view.state != -1) {
            if (shakeCount < 10) {
                ++shakeCount;
                return;
            }

            view.moveCursor(event);
        }

    }

    public static final void resetShake(int[] event) {
        if (event[0] == 1 || event[0] == 6) {
            shakeCount = 0;
        }

    }

    public final void setNoYesKeys(Screen screen) {
        screen.setLabels("16", "17");
    }

    public final void setMenuBackKeys(Screen screen) {
        screen.setLabels("20", "18");
    }

    public final void setMenuKey(Screen screen) {
        screen.setLabels(null, "20");
    }

    /**
     * The mask keeps the result between 0 and 255: a byte of -1 gives 0xFF00 >> 8, which is 255.
     */
    public static final int toSignedByte(byte value) {
        return (value & 255) << 8 >> 8;
    }

    /**
     * Layout ids come in ranges: intro is 20 plus offset, result is 40 plus offset, menu is 60 and
     * run result is 70. For example, a result offset of 4 gives id 44, which loadLayer treats
     * specially for the caption.
     */
    public final void loadIntroLayer(int offset) {
        this.loadLayer(offset + 20);
    }

    public final void loadResultLayer(int offset) {
        this.loadLayer(offset + 40);
    }

    public final void loadMenuLayer() {
        this.loadLayer(60);
    }

    public final void loadRunResultLayer() {
        this.loadLayer(70);
    }

    /**
     * On page 0, reads "CPD" + id for the pages and "CPP" + id for start positions, then builds
     * one sprite per row of the first page. Later pages, reached through advanceLayer, keep the
     * sprite count of page 0. There, a sprite whose id changed is rebuilt at its old position, and
     * a sprite whose animation or mode changed is only re-animated. The caption is set at the end
     * in both cases.
     */
    public final void loadLayer(int id) {
        if (this.pageIndex == 0) {
            this.frameIndex = -1;
            this.layoutData = parseLayers(getRaw("CPD" + id))[0];
            this.sprites = new Sprite[this.layoutData[this.pageIndex].length];
            int[][] positions = parseLayers(getRaw("CPP" + id))[0][0];

            int i;
            for (i = 0; i < this.sprites.length; ++i) {
                // A row longer than 8 columns builds a multi-frame sprite with length - 8 frames:
                // a row of 11 columns takes ids from columns 0, 9 and 10. Ids are zero-padded to
                // four digits, so 7 becomes "0007".
                if (this.layoutData[this.pageIndex][i].length > 8) {
                    String[] frames = new String[this.layoutData[this.pageIndex][i].length - 9
                            + 1];
                    frames[0] = String.valueOf(this.layoutData[this.pageIndex][i][0] + 10000).substring(1);

                    for (int f = 1; f < frames.length; ++f) {
                        frames[f] = String.valueOf(this.layoutData[this.pageIndex][i][f - 1 + 9] + 10000).substring(1);
                    }

                    if ((byte) this.layoutData[this.pageIndex][i][3] == this.emptyType) {
                        this.sprites[i] = new Sprite(frames, String.valueOf(this.layoutData[this.pageIndex][i][8] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), this.layoutData[this.pageIndex][i][1] == 1, 128);
                    } else {
                        this.sprites[i] = new Sprite(frames, String.valueOf(this.layoutData[this.pageIndex][i][8] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) this.layoutData[this.pageIndex][i][3]), this.layoutData[this.pageIndex][i][1] == 1, 128);
                    }
                } else if ((byte) this.layoutData[this.pageIndex][i][3] == this.emptyType) {
                    this.sprites[i] = new Sprite(String.valueOf(this.layoutData[this.pageIndex][i][0] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), this.layoutData[this.pageIndex][i][1] == 1);
                } else {
                    this.sprites[i] = new Sprite(String.valueOf(this.layoutData[this.pageIndex][i][0] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) this.layoutData[this.pageIndex][i][3]), this.layoutData[this.pageIndex][i][1] == 1);
                }

                // positions[0] holds each sprite's x and positions[1] its y; y is shifted up by
                // half of offsetY.
                this.sprites[i].x = positions[0][i];
                this.sprites[i].y = positions[1][i] - offsetY / 2;
            }

            releaseObject(positions);
        } else {
            // Later pages reach here through advanceLayer, which passes id 999.
            int[] pos = new int[]{0, 0};

            for (int i = 0; i < this.sprites.length; ++i) {
                String spriteId = String.valueOf(this.layoutData[this.pageIndex][i][0] + 10000).substring(1);
                if (!this.sprites[i].getId().equals(spriteId)) {
                    pos[0] = this.sprites[i].getPosition()[0];
                    pos[1] = this.sprites[i].getPosition()[1];
                    this.sprites[i].clear();
                    this.sprites[i].release();
                    this.sprites[i] = null;
                    if (this.layoutData[this.pageIndex][i].length > 8) {
                        String[] frames = new String[this.layoutData[this.pageIndex][i].length - 9 + 1];
                        frames[0] = String.valueOf(this.layoutData[this.pageIndex][i][0] + 10000).substring(1);

                        for (int f = 1; f < frames.length; ++f) {
                            frames[f] = String.valueOf(this.layoutData[this.pageIndex][i][f - 1 + 9] + 10000).substring(1);
                        }

                        if ((byte) this.layoutData[this.pageIndex][i][3] == this.emptyType) {
                            this.sprites[i] = new Sprite(frames, String.valueOf(this.layoutData[this.pageIndex][i][8] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), this.layoutData[this.pageIndex][i][1] == 1, 128);
                        } else {
                            this.sprites[i] = new Sprite(frames, String.valueOf(this.layoutData[this.pageIndex][i][8] + 10000).substring(1), ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) this.layoutData[this.pageIndex][i][3]), this.layoutData[this.pageIndex][i][1] == 1, 128);
                        }
                    } else if ((byte) this.layoutData[this.pageIndex][i][3] == this.emptyType) {
                        this.sprites[i] = new Sprite(spriteId, ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), this.layoutData[this.pageIndex][i][1] == 1);
                    } else {
                        this.sprites[i] = new Sprite(spriteId, ((byte) this.layoutData[this.pageIndex][i][2]), ((byte) this.layoutData[this.pageIndex][i][3]), this.layoutData[this.pageIndex][i][1] == 1);
                    }

                    this.sprites[i].x = pos[0];
                    this.sprites[i].y = pos[1];
                } else if (this.sprites[i].animation != ((byte) this.layoutData[this.pageIndex][i][2])
                        || this.sprites[i].mode != this.layoutData[this.pageIndex][i][3]) {
                    if ((byte) this.layoutData[this.pageIndex][i][3] == this.emptyType) {
                        this.sprites[i].setAnimation(((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), ((byte) 0));
                    } else {
                        this.sprites[i].setAnimation(((byte) this.layoutData[this.pageIndex][i][2]), ((byte) 0), ((byte) this.layoutData[this.pageIndex][i][3]));
                    }
                }
            }
        }

        // Ids 44 and 48 use "GD112" when mode is 0. Every other case uses "GD" plus column 6 of
        // the page's first row, so a value of 5 gives "GD5".
        if (id != 44 && id != 48) {
            this.caption = this.getText("GD" + this.layoutData[this.pageIndex][0][6]);
        } else if (this.mode == 0) {
            this.caption = this.getText("GD112");
        } else {
            this.caption = this.getText("GD" + this.layoutData[this.pageIndex][0][6]);
        }

    }

    public final Sprite getSprite(int index) {
        return this.sprites[index];
    }

    public final int getSpriteCount() {
        return this.sprites.length;
    }

    public final void drawSprites(Graphics graphics) {
        for (int i = 0; i < this.sprites.length; ++i) {
            this.sprites[i].paint(graphics);
        }

    }

    public final void updateSprites(boolean force) {
        // Nothing moves while the selection frame is still growing, unless force is set.
        if (clipDone || force) {
            int i;
            if (this.layoutData[this.pageIndex][0][7] != -1
                    && this.frameIndex < this.layoutData[this.pageIndex][0][7]) {
                ++this.frameIndex;
            }

            // A following page with the same caption number is advanced into automatically, once
            // advanceLayer finds the current page done.
            if (this.pageIndex + 1 < this.layoutData.length
                    && this.layoutData[this.pageIndex + 1][0][6] == this.layoutData[this.pageIndex][0][6]) {
                this.advanceLayer();
            }

            for (i = 0; i < this.sprites.length; ++i) {
                if ((byte) this.layoutData[this.pageIndex][i][3] != this.emptyType) {
                    this.sprites[i].nextFrame();
                }

                // On a page with a limit, every sprite moves by columns 4 and 5 on each update. On
                // a page without one, frameIndex stays at -1, so only rows whose column 7 is 0 or
                // more move.
                if (this.layoutData[this.pageIndex][0][7] != -1
                        || this.frameIndex < this.layoutData[this.pageIndex][i][7]) {
                    this.sprites[i].x = this.sprites[i].getPosition()[0] + this.layoutData[this.pageIndex][i][4];
                    this.sprites[i].y = this.sprites[i].getPosition()[1]
                            + this.layoutData[this.pageIndex][i][5];
                }
            }
        }

    }

    /**
     * A page with limit -1 counts as done at once. With a limit of 5, frameIndex runs from -1 to
     * 5, so the page is done after six updates.
     */
    public final boolean isLayerDone() {
        boolean done = true;
        if (this.layoutData[this.pageIndex][0][7] != -1
                && this.frameIndex != this.layoutData[this.pageIndex][0][7]) {
            done = false;
        }

        return done;
    }

    /**
     * Returns false only after stepping past the last page. pageIndex then equals
     * layoutData.length, so methods that index the current page must not run until releaseLayers
     * or selectLastLayer resets it.
     */
    public final boolean advanceLayer() {
        boolean hasMore = true;
        if (this.isLayerDone()) {
            ++this.pageIndex;
            this.frameIndex = -1;
            if (this.pageIndex == this.layoutData.length) {
                hasMore = false;
            } else {
                this.loadLayer(999);
                hasMore = true;
            }
        }

        return hasMore;
    }

    /**
     * Clears the last page's limit in layoutData itself, so isLayerDone reports true there.
     */
    public final void selectLastLayer() {
        this.pageIndex = this.layoutData.length - 1;
        this.layoutData[this.pageIndex][0][7] = -1;
    }

    /**
     * Resetting pageIndex to 0 makes the next loadLayer build a fresh layout. layoutData is
     * released only when sprites exist.
     */
    public final void releaseLayers() {
        this.pageIndex = 0;
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.length; ++i) {
                this.sprites[i].release();
                this.sprites[i] = null;
            }

            this.sprites = null;
            releaseObject(this.layoutData);
            this.layoutData = null;
        }
    }

    /**
     * This method and the other sound helpers below use soundPlayer, which exists only after
     * handleAction step 0.
     */
    public static final void stopSound() {
        soundPlayer.stop();
    }

    public static final void playSound(String name) {
        soundPlayer.play(name);
    }

    /**
     * file must contain a ".": the part before the first dot names the data, so "x.y" reads "_x#".
     * The name "in" is skipped here and in setSoundVolume.
     */
    public static final void playSoundFile(String file, boolean loop) {
        if (!file.equals("in")) {
            String baseName = file.substring(0, file.indexOf("."));
            soundPlayer.playSound(file, archive.readBytes("_" + baseName + "#"), loop);
        }

    }

    public static final void setSoundVolume(String name, int value) {
        if (!name.equals("in")) {
            soundPlayer.setVolume(name, value);
        }

    }

    public static final void setSoundLoop(boolean enabled) {
        SoundPlayer.setEnabled(enabled);
    }

    public static final void startSound() {
        soundPlayer.start();
    }

    public static final void pauseSound() {
        soundPlayer.pause();
    }

    public static final void setSoundFlag(boolean flag) {
        soundPlayer.resume();
    }

    public static final boolean isSoundPlaying() {
        return soundPlayer.isPlaying();
    }

    /**
     * direction 0 points up, 1 down, 2 left and 3 right. Any other value leaves points null, so
     * callers must pass 0 to 3.
     */
    public static final void drawTriangle(Graphics graphics, byte direction, int x, int y,
            int width, int height) {
        int[][] points = null;
        switch (direction) {
            case 0:
                points = new int[][] { { x + width / 2, y },
                { x, y + height }, { x + width, y + height } };
                break;
            case 1:
                points = new int[][] { { x, y }, { x + width - 1, y },
                { x + (width - 1) / 2, y + height } };
                break;
            case 2:
                points = new int[][] { { x + width, y },
                { x, y + height / 2 }, { x + width, y + height } };
                break;
            case 3:
                points = new int[][] { { x, y }, { x + width, y + height / 2 },
                { x, y + height } };
        }

        graphics.setColor(16768000);
        graphics.fillTriangle(points[0][0], points[0][1], points[1][0], points[1][1], points[2][0], points[2][1]);
    }
}
