/*
 * Runs one timed mini-game round as a Screen. The constructor reads the level's table from the
 * host, and load() builds the texts, sprites and timer and enters the first phase. update(),
 * paint() and handleInput() all branch on state2, which goes from a falling-ball intro (3) or a
 * description panel (4) through hero animations (6, 7) or a closing-bars wipe (8) into play (9),
 * and then to a win (10) or a loss (11). After a loss the screen either leaves or shows a retry
 * menu (16). During play the subclass's nextAction() decides each frame while the Timer counts
 * down and the score decays, and showResult() writes the outcome back to the GameScreen host.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Level extends Screen {
    /** Countdown measured in frames; only runs while started. */
    public static final class Timer  {
        private int frames;
        private boolean running;

        /**
         * Private, so only Level makes one; it begins stopped, with frames holding the whole
         * countdown.
         */
        private Timer(int frames) {
            this.frames = 0;
            this.running = false;

            this.frames = frames;
        }

        public final void start() {
            this.running = true;
        }

        public final void stop() {
            this.running = false;
        }

        /**
         * Stops at zero instead of going negative, so getSeconds bottoms out at 0, which
         * advanceState treats as a timeout when canFail is set.
         */
        public final void tick() {
            if (this.running && this.frames > 0) {
                this.frames--;
            }
        }

        /**
         * Rounds to the nearest second, half up: with a divisor of 20, 25 frames give (25 + 5) /
         * 20 = 1 and 35 frames give (35 + 15) / 20 = 2.
         */
        public final int getSeconds() {
            return (this.frames + this.frames % GameScreen.frameDivisor) / GameScreen.frameDivisor;
        }
    }

    /**
     * Stays null when the stage duration is zero or less; every use checks for null, so such
     * stages have no countdown, no decay and no timeout.
     */
    public Timer timer = null;
    /**
     * Picks the result flow: 0 shows no score and has no decay, while 1 and 2 add the round score
     * to a base taken from GameScreen.score or GameScreen.betAmount; showResult branches on it.
     */
    public byte variant;
    public byte lives = 1;

    /**
     * Current phase; suspend, resume and isAwaitingInput treat 9 as the playing phase.
     */
    private byte state2;
    /**
     * Value the round score is added to when committing; left at 0 for variant 0.
     */
    private int baseValue;
    /**
     * Set on entering states 5, 7, 10 and 11; update() compares the wall clock against it for the
     * 1 s and 3 s delays.
     */
    private long stateStartTime = 0L;


    /**
     * Starts at thresholds[stage] in load(), falls by step once decay begins, and changes through
     * addScore.
     */
    public int score = 0;
    /**
     * Amount taken off the score per decayed second; stays 0 when the stage has no decay of at
     * least one second.
     */
    private int step = 0;
    private int lastCount = 0;

    /**
     * The two entries of the state 16 retry menu; selection 0 requests another round.
     */
    private String[] messages = null;
    private String hintText = null;
    private String winText = null;
    private String loseText = null;

    /**
     * Last nextAction() outcome after the timeout override; showResult treats 1 as a win.
     */
    private int lastResult = 0;
    /**
     * While set, update() and handleInput() do nothing, and paint() draws the pause panel over the
     * scene.
     */
    private boolean paused = false;

    private MenuItemView panel = null;
    public FontSheet textRenderer = null;


    private Sprite titleSprite = null;
    private Sprite heroSprite = null;
    private Sprite numberSprite = null;
    private Sprite pointerSprite = null;
    private Sprite ballSprite = null;
    /**
     * Set once the falling ball passes mid-screen, so its landing animation starts only once.
     */
    private boolean bounced = false;
    /**
     * Pixels the intro ball moves down per frame; set to 18 in state 3.
     */
    private int offsetY = 0;



    /**
     * Indexed through musicIndices[level] for play music and directly for effects: 1 in state 7, 4
     * on a win, 5 on a loss.
     */
    public final String[] soundFiles = new String[]{"a.mid", "in", "in", "in", "in", "f.mid", "in", "in", "i.mid", "in"};
    /**
     * Maps a level to a soundFiles index; it has entries for levels 0 to 4 only.
     */
    public final int[] musicIndices = new int[]{9, 0, 9, 0, 9};
    public byte level = -1;
    public byte stage = -1;
    /**
     * Taken from the level data; when false, running out of time never forces a loss.
     */
    private boolean canFail = true;

    /**
     * Per-stage tables indexed by stage; durations and decayDurations hold milliseconds after the
     * constructor's conversion.
     */
    private int[] durations = null;
    private int[] thresholds = null;
    private int[] decayDurations = null;
    /**
     * Panel rectangle {x, y, width, height} for the state 4 description.
     */
    private int[] bounds  = null;
    /**
     * Icon frames passed to the state 4 panel.
     */
    private int[] frames;

    /**
     * Height of each closing bar in state 8; direction flips from 1 to -1 once the bars reach half
     * the screen.
     */
    private int scrollOffset = 0;
    private int direction = 1;
    /**
     * Fill of the bar drawn by drawBar, clamped at 0 by reduceProgress.
     */
    public int percent = 100;
    private final int[] barSize = new int[]{20, 2};
    /**
     * Time of the last accepted playSound call; playSound ignores repeats within 2000 ms unless a
     * looping request names a new file.
     */
    public long lastMessageTime;
    /**
     * File last started by playSound; it is handed to GameScreen.playSound before a different file
     * starts.
     */
    private String lastSoundName;
    /**
     * Counted down by one on each undecided play frame while positive.
     */
    private int counter;

    /**
     * Reads the level data before load() runs, so bounds and the per-stage tables are ready for
     * setState(4); type becomes variant and chooses the base value.
     */
    public Level(String name, String title, String hint, BaseCanvas host, int type, byte level, byte stage) {
        super(name, title, hint, host);
        int[] points = new int[]{2, 40};
        this.lastMessageTime = 0L;
        this.lastSoundName = null;
        this.counter = 0;
        this.variant = (byte) type;

        switch (this.variant) {
            case 1:
                this.baseValue = GameScreen.score;
                break;
            case 2:
                this.baseValue = GameScreen.betAmount;
                break;
        }

        this.level = level;
        this.stage = stage;

        // Loads the raw resource named "ABC" plus the level number and keeps the first block of
        // its first layer, whose rows are, in order, the fail flag, stage durations, score
        // thresholds, decay durations, panel bounds and icon frames.
        int[][] data = GameScreen.parseLayers(((GameScreen) host).getRaw(new StringBuffer().append("ABC").append(this.level).toString()))[0][0];
        canFail = data[0][0] == 1;
        durations = data[1];
        // Durations are stored in seconds and converted in place to milliseconds, so 30 becomes
        // 30000, which startTimer later turns back into whole seconds.
        for (int i = 0; i < durations.length; i++) {
            durations[i] *= 1000;
        }

        thresholds = data[2];
        decayDurations = data[3];
        for (int i = 0; i < decayDurations.length; i++) {
            decayDurations[i] *= 1000;
        }
        bounds = data[4];
        frames = data[5];

        // Nulls the rows of data only; the fields above already hold the row arrays, and
        // clearArrays leaves primitive arrays as they are, so their contents survive.
        clearArrays(data);
    }

    /**
     * Must run after construction and before update or paint; startLoading calls it, possibly on a
     * background thread.
     */
    public void load() {
        this.textRenderer = ((GameScreen) host).getFontSheet();
        this.panel = MenuItemView.getInstance(((GameScreen) host).getFontSheet(), host.getWidth(), (GameScreen) host);
        // Uses the stage's millisecond duration; a zero duration leaves timer null.
        startTimer((long) durations[stage]);
        // A failed text lookup leaves that string and the ones after it null.
        try {
            this.messages = new String[]{((GameScreen) host).getText("RCR"), ((GameScreen) host).getText("RCE")};
            this.hintText = ((GameScreen) host).getText("QM");
            this.winText = ((GameScreen) host).getText("GW");
            this.loseText = ((GameScreen) host).getText("GL");
        } catch (Exception e) {
            //ignore
        }
        this.heroSprite = new Sprite("0000", (byte) 13, (byte) 1, false, true);
        this.numberSprite = new Sprite("0000", (byte) 12, (byte) 1, false, true);
        this.pointerSprite = new Sprite("0000", (byte) 0, (byte) 1, false, true);
        // Levels 1 and 3 open with the falling-ball intro, which moves on to state 4 once the ball
        // leaves the screen; other levels go straight to the description panel.
        if (this.level == 1 || this.level == 3) {
            setState((byte) 3);
        } else {
            setState((byte) 4);
        }
        this.score = this.thresholds[this.stage];

        // Decay lasting at least one second spreads the drop to 200 across it: with a score of
        // 1000 and 10 s, step is 800 / 10 = 80; with 30 s it is 26, which the next line trims to
        // 25 so that a score starting as a multiple of 5 stays one.
        if (decayDurations[stage] > 999) {
            this.step = (this.score - 200) / (decayDurations[stage] / 1000);
            this.step -= this.step % 5;
        }
    }

    public final int getResult() {
        return result;
    }


    /**
     * Stores the total (base plus round score) as coins, unlocks the next level, records the stage
     * for it and saves; showResult calls it on a variant 2 win, and state 5 calls it as well.
     */
    public void commitScore() {
        ((GameScreen) host).setCoins(this.baseValue + this.score, false);
        ((GameScreen) host).setLevel(this.level + 1, false);
        ((GameScreen) host).updateRecord(this.level + 1, this.stage);
        ((GameScreen) host).commitSave();
    }

    /**
     * Variant 1 win path: stores the total as the score and asks the host for the next round with
     * level -1; showResult returns right after it, so the screen stays open.
     */
    public final void finishStage() {
        ((GameScreen) host).setScore(this.baseValue + score, false);
        ((GameScreen) host).sendRoundRequest(this, -1, this.stage, (byte) 1);
    }

    public abstract byte nextAction();

    /**
     * Hands the outcome to the host by posting a "cup" command whose payload depends on variant
     * and lastResult, then closes this screen; only a variant 1 win skips the close.
     */
    private void showResult() {
        switch (this.variant) {
            case 0:
                this.host.postMessage(Command2.create("cup", new byte[][]{"ar".getBytes()}));
                break;
            case 1:
                if (this.lastResult == 1) {
                    finishStage();
                    return;
                }
                this.host.postMessage(Command2.create("cup", new byte[][]{"srp".getBytes()}));
                break;
            case 2:
                if (this.lastResult == 1) {
                    commitScore();
                    // While another game remains in gameOrder, it is requested at once through
                    // handleMessage; otherwise the career ends, the next stage of level 1 is
                    // recorded unless this was stage 2, and careerDone is set.
                    if (this.level + 1 < GameScreen.gameOrder.length) {
                        ((GameScreen) host).handleMessage(new Command2(2, "cup", "rp".getBytes(), null));
                        break;
                    } else {
                        if (this.stage != 2) {
                            ((GameScreen) host).updateRecord(1, this.stage + 1);
                        }
                        ((GameScreen) host).commitSave();
                        GameScreen.careerDone = true;
                        this.host.postMessage(Command2.create("cup", new byte[][]{"rp".getBytes()}));
                        break;
                    }
                }
                // Variant 2 loss.
                this.host.postMessage(Command2.create("cup", new byte[][]{"mm".getBytes()}));
                break;
        }
        this.host.closeScreen(this.name);
    }

    /**
     * Stopping mid-play takes the same path as message 22 with "20", so the timer halts and the
     * pause panel is waiting when play resumes.
     */
    public final void onStop() {
        super.onStop();
        if (state2 == 9) {
            onMessage(22, "20");
        }
    }

    /**
     * Halts the countdown only during play (state 9); sound is paused in every state.
     */
    public void suspend() {
        if (state2 != 4 && this.timer != null && state2 == 9) {
            this.timer.stop();
        }
        GameScreen.pauseSound();
    }

    public final void onStart() {
    }

    /**
     * Does nothing on the description panel; otherwise it restarts the timer during play and
     * restores the level's music volume, swallowing any exception, such as an out-of-range level
     * index.
     */
    public void resume() {
        if (this.state2 == 4) {
            return;
        }
        if (this.timer != null && state2 == 9) {
            this.timer.start();
        }
        try {
            GameScreen.setSoundVolume(soundFiles[musicIndices[level]], -1);
        } catch (Exception e) {
            /* ignored */
        }
    }

    /**
     * True only while playing and not paused; routeInput and sendInput act only when it is false.
     */
    public final boolean isAwaitingInput() {
        if (paused || state2 != 9) {
            return false;
        }
        return true;
    }

    /**
     * Drops the remainder modulo 5 before adding, so 17 adds 15; Java's % keeps the sign, so -7
     * subtracts 5.
     */
    public final void addScore(int score) {
        this.score += score - score % 5;
    }

    /**
     * Switches the phase and does that phase's one-time setup, after which update() does the
     * per-frame work; a state without a case, such as 8, only changes the value.
     */
    private void setState(byte state) {
        this.state2 = state;

        switch (this.state2) {
            case 3:
                this.ballSprite = new Sprite("0052", (byte) 1, (byte) 1, false);
                this.ballSprite.x = (this.host.getWidth() - this.ballSprite.getWidth()) / 2;
                this.offsetY = 18;
                return;
            case 4: {
                GameScreen.resetSelect();
                // The icon strip sits 2 px right of the panel with the same top and height, so
                // bounds {10, 20, 100, 40} give {112, 20, 2, 40}; the title is looked up as "GP"
                // plus the level.
                int[] points = new int[]{this.bounds[0] + this.bounds[2] + 2, this.bounds[1], 2, this.bounds[3]};
                this.panel.setLabelWithIcon(((GameScreen) this.host).getText(new StringBuffer().append("GP").append(this.level).toString()), this.bounds, points, (byte) 2, (byte) 3, true, 40, this.frames);
                return;
            }
            case 5:
                commitScore();
                this.stateStartTime = System.currentTimeMillis();
                return;
            case 6:
                // Centers the hero using a fixed 34-px size and places the pointer on the hero's
                // position.
                this.heroSprite.setAnimation((byte) 13, (byte) 0, (byte) 1);
                this.heroSprite.x = (this.host.getWidth() - 34) / 2;
                this.heroSprite.y = (this.host.getHeight() - 34) / 2;
                this.pointerSprite.setAnimation((byte) 0, (byte) 0, (byte) 1);
                this.pointerSprite.x = this.heroSprite.getPosition()[0];
                this.pointerSprite.y = this.heroSprite.getPosition()[1];
                return;
            case 7:
                this.heroSprite.setAnimation((byte) 14, (byte) 0, (byte) 1);
                this.heroSprite.x = (this.host.getWidth() - 34) / 2;
                this.heroSprite.y = (this.host.getHeight() - 34) / 2;
                this.pointerSprite.setAnimation((byte) 0, (byte) 0, (byte) 1);
                this.pointerSprite.x = this.heroSprite.getPosition()[0];
                this.pointerSprite.y = this.heroSprite.getPosition()[1];
                // Plays soundFiles[1] and starts the 1 s wait before play.
                playSound(this.soundFiles[1], true);
                this.stateStartTime = System.currentTimeMillis();
                return;
            case 9:
                ((GameScreen) this.host).setMenuKey(this);
                playMusic(this.soundFiles[musicIndices[level]]);
                if (this.timer != null) {
                    this.timer.start();
                }
                if (this.paused) {
                    suspend();
                    return;
                }
                return;
            case 10:
                // Win: plays soundFiles[4], places the pointer left of center at hero height,
                // copies the score to the host's mode and starts the 3 s win display.
                GameScreen.setSoundFlag(true);
                playSound(this.soundFiles[4], true);
                this.pointerSprite.setAnimation((byte) 0, (byte) 0, (byte) 1);
                this.pointerSprite.x = (this.host.getWidth() / 2) - 25;
                this.pointerSprite.y = this.heroSprite.getPosition()[1];
                this.stateStartTime = System.currentTimeMillis();
                ((GameScreen) host).mode = score;
                setLabels(null, null);
                return;
            case 11:
                // Loss: plays soundFiles[5], freezes the countdown and starts the 3 s loss
                // display.
                GameScreen.setSoundFlag(true);
                playSound(this.soundFiles[5], true);
                if (this.timer != null) {
                    timer.stop();
                }
                if (this.lives > 0) {
                    this.lives = (byte) (this.lives - 1);
                }
                this.stateStartTime = System.currentTimeMillis();
                setLabels(null, null);
                return;
            case 16: {
                setLabels(null, null);
                // Retry menu: a box 70 px wide and two lines tall, centered on the screen, listing
                // messages.
                int width = this.host.getWidth();
                int height = this.host.getHeight();
                int spacing = 0;
                int centerY = height / 2;
                int lineHeight = GameScreen.lineHeight;
                int[] points = new int[]{(width - 70) / 2, centerY - lineHeight, 70, lineHeight * 2};
                GameScreen.resetSelect();
                this.panel.setItemsSimple(this.messages, points, new int[]{points[2], GameScreen.selectionSize[1]}, GameScreen.scrollBar, (byte) 1, (byte) 0);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Restarts playback with the given file looping, but only when sound is already playing and
     * the level is 1 or 3; other levels keep whatever is playing.
     */
    private void playMusic(String music) {
        if (GameScreen.isSoundPlaying() && (this.level == 1 || this.level == 3)) {
            GameScreen.setSoundFlag(false);
            GameScreen.stopSound();
            GameScreen.playSoundFile(music, true);
            GameScreen.setSoundVolume(music, -1);
        }
    }

    /**
     * Acts when a looping request names a file other than the last one, or when more than 2000 ms
     * have passed since the last accepted call (&& binds before ||). A new name first hands the
     * previous name to GameScreen.playSound and then starts the new file without looping; the
     * volume is set on every accepted call.
     */
    public final void playSound(String music, boolean loop) {
        if (GameScreen.isSoundPlaying()) {
            if (loop && !music.equals(this.lastSoundName) || System.currentTimeMillis() - this.lastMessageTime > 2000) {
                this.lastMessageTime = System.currentTimeMillis();
                if (!music.equals(this.lastSoundName)) {
                    GameScreen.playSound(this.lastSoundName);
                    this.lastSoundName = music;
                    GameScreen.playSoundFile(music, false);
                }
                GameScreen.setSoundVolume(music, 1);
            }
        }
    }

    /**
     * Converts milliseconds to whole seconds and then to frames, so 30500 ms gives 30 ×
     * frameDivisor frames; a non-positive duration leaves the existing timer unchanged.
     */
    public final void startTimer(long duration) {
        int frames = ((int) (duration / 1000)) * GameScreen.frameDivisor;
        if (duration > 0L) {
            this.timer = new Timer(frames);
        }
    }

    public final void reduceProgress(int amount) {
        this.percent -= amount;
        if (this.percent < 0) {
            this.percent = 0;
        }
    }

    /**
     * Draws a black 20 × 2 background and a red fill sized to percent with integer division, so 50
     * percent fills 10 px.
     */
    public final void drawBar(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillRect(x, y, this.barSize[0], this.barSize[1]);
        g.setColor(16711680);
        g.fillRect(x, y, (this.barSize[0] * this.percent) / 100, this.barSize[1]);
    }

    /**
     * Per-frame step for the current phase, skipped while paused; the timed phases use wall-clock
     * delays, while play advances the frame-based timer once per call.
     */
    public final void update() {
        if (!paused) {
            switch (state2) {
                case 3:
                    // Starts the landing animation the first time the ball's center passes
                    // mid-screen.
                    if (!this.bounced && this.ballSprite.getPosition()[1] + (this.ballSprite.getHeight() / 2) > this.host.getHeight() / 2) {
                        this.ballSprite.setAnimation((byte) 0, (byte) 0, (byte) 1);
                        this.bounced = true;
                    } else if (this.ballSprite.getPosition()[1] > this.host.getHeight()) {
                        // Once the ball has dropped below the screen, the description panel
                        // follows.
                        setState((byte) 4);
                    } else if (this.ballSprite.motion == 1) {
                        this.ballSprite.y = this.ballSprite.getPosition()[1] + this.offsetY;
                        return;
                    }
                    // When the landing animation ends, animation 1 takes over and keeps cycling.
                    if (this.ballSprite.motion == 0) {
                        if (this.ballSprite.animationDone) {
                            this.ballSprite.setAnimation((byte) 1, (byte) 0, (byte) 1);
                        }
                        this.ballSprite.nextFrame();
                        return;
                    }
                    return;
                case 6:
                    // Plays the effect on frames 2, 6, 10 and 14 only while frameDelay is 0, so it
                    // fires once per frame; zeroing lastMessageTime gets past playSound's 2 s
                    // throttle.
                    if ((this.heroSprite.frame == 2 || this.heroSprite.frame == 6 || this.heroSprite.frame == 10 || this.heroSprite.frame == 14) && this.heroSprite.frameDelay == 0) {
                        this.lastMessageTime = 0L;
                        playSound("02.mid", false);
                    }
                    // Offers "19" as the hint, which onMessage turns into a jump to the state 8
                    // wipe.
                    setLabels(null, "19");
                    if (this.heroSprite.animationDone) {
                        setState((byte) 7);
                        return;
                    }
                    this.heroSprite.nextFrame();
                    tick();
                    return;
                case 7:
                    this.heroSprite.nextFrame();
                    if (this.heroSprite.frame > -1) {
                        this.pointerSprite.nextFrame();
                    }
                    if (System.currentTimeMillis() - this.stateStartTime > 1000) {
                        setState((byte) 9);
                    }
                    tick();
                    return;
                case 8:
                    // With a 320-px screen the offset runs 60, 120, 180; at 180 the direction
                    // flips and the offset steps back through 120, 60 and 0, and at -60 it resets
                    // to 0 and play begins.
                    this.scrollOffset += 60 * this.direction;
                    if (this.scrollOffset < this.host.getHeight() / 2) {
                        if (this.scrollOffset < 0) {
                            this.scrollOffset = 0;
                            this.direction = 1;
                            setState((byte) 9);
                            return;
                        } else {
                            return;
                        }
                    }
                    this.direction *= -1;
                    return;
                case 9:
                    // One timer tick per frame, then score decay for the scoring variants, then
                    // the subclass decides the outcome.
                    if (this.timer != null) {
                        this.timer.tick();
                    }
                    if (this.variant != 0) {
                        decayScore();
                    }
                    advanceState();
                    return;
                case 10:
                    this.pointerSprite.nextFrame();
                    if (System.currentTimeMillis() - this.stateStartTime > 3000) {
                        if (this.variant == 2) {
                            // Variant 2 stays on the win screen once GameScreen.level reaches the
                            // end of gameOrder.
                            if (GameScreen.level < GameScreen.gameOrder.length) {
                                showResult();
                            }
                        } else {
                            showResult();
                        }
                    }
                    tick();
                    return;
                case 11:
                    this.heroSprite.nextFrame();
                    // After the hero passes frame 5 the pointer animates too; after 3 s variant 1
                    // leaves through showResult and the other variants get the retry menu.
                    if (this.heroSprite.frame > 5) {
                        this.pointerSprite.nextFrame();
                    }
                    if (System.currentTimeMillis() - this.stateStartTime > 3000) {
                        if (this.variant == 1) {
                            showResult();
                            return;
                        } else {
                            setState((byte) 16);
                            return;
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Subclass per-frame hook, called during the hero animations, the win display and each
     * undecided play frame.
     */
    public abstract void tick();

    /**
     * Subtracts step once per change of the displayed seconds while they are below the decay
     * length; with 10 s of decay and a step of 80, the seconds 9 down to 0 take ten steps, so 1000
     * ends at 200 unless addScore changes it.
     */
    private void decayScore() {
        if (this.timer != null) {
            int seconds = this.timer.getSeconds();
            if (this.lastCount != seconds) {
                this.lastCount = seconds;
                if (seconds < this.decayDurations[this.stage] / 1000) {
                    score -= step;
                }
            }
        }

    }

    /**
     * A timeout forces -1 before the action is kept as lastResult, so showResult sees the loss.
     */
    private void advanceState() {
        // 0 keeps playing, 1 wins (state 10) and -1 loses (state 11); any other value only updates
        // lastResult.
        byte action = nextAction();
        if (this.canFail && this.timer != null && this.timer.getSeconds() == 0) {
            action = -1;
        }
        this.lastResult = action;
        if (action == 0) {
            if (this.counter > 0) {
                this.counter--;
            }
            tick();
            return;
        }
        if (action == -1) {
            // Lives drops on entering state 11 when above zero.
            setState((byte) 11);
            return;
        }
        if (action == 1) {
            setState((byte) 10);
        }
    }

    /**
     * Draws the subclass background first, then the phase's layer, then the pause panel when
     * paused, and the title and hint labels last so they stay on top.
     */
    public final void paint(Graphics g) {
        drawOverlay(g);

        switch (this.state2) {
            case 3:
                this.ballSprite.paint(g);
                break;
            case 4: {
                this.panel.paint(g, true);
                break;
            }
            case 6:
            case 7:
                this.heroSprite.paint(g);
                this.pointerSprite.paint(g);
                break;
            case 8:
                // Two white bars grow from the top and bottom edges by scrollOffset; past half the
                // height they overlap and cover the screen.
                g.setColor(16777215);
                g.fillRect(0, 0, this.host.getWidth(), this.scrollOffset);
                g.fillRect(0, this.host.getHeight() - this.scrollOffset, this.host.getWidth(), this.scrollOffset);
                break;
            case 9:
                if (this.timer != null) {
                    drawTimer(g, this.host.getWidth() / 2, 0);
                }
                if (this.variant != 0) {
                    drawScore(g);
                }
                break;
            case 10:
                // Levels 1 and 3 draw nothing over the scene when won.
                if (this.level != 1 && this.level != 3) {
                    drawLabel(g, this.winText);
                    this.pointerSprite.paint(g);
                    break;
                }
                break;
            case 11:
                drawLabel(g, this.loseText);
                break;
            case 16:
                this.panel.paint(g, false);
                break;
        }

        if (paused) {
            this.panel.paint(g, true);
        }

        ((GameScreen) host).drawLabels(g, title, hint);
    }

    /**
     * Draws a yellow strip one pixel taller above and below an inner strip that leaves 2 px around
     * a text line, then centers the text in it horizontally.
     */
    private void drawLabel(Graphics g, String text) {
        int spacing = 0;
        g.setColor(16776960);
        g.fillRect(0, (this.host.getHeight() - GameScreen.lineHeight) / 2 - 2 - 1, this.host.getWidth(), GameScreen.lineHeight + 6);
        g.setColor(1131520);
        g.fillRect(0, (this.host.getHeight() - GameScreen.lineHeight) / 2 - 2, this.host.getWidth(), GameScreen.lineHeight + 4);
        ((GameScreen) this.host).getFontSheet()
                .drawText(g, text, (this.host.getWidth() - ((GameScreen) this.host).getFontSheet().textWidth(text)) / 2, (this.host.getHeight() - GameScreen.lineHeight) / 2);
    }

    public abstract void drawOverlay(Graphics g);

    /**
     * Draws the score prefixed with "+" at the top-left corner.
     */
    private void drawScore(Graphics g) {
        this.textRenderer.drawText(g, new StringBuffer().append("+").append(String.valueOf(this.score)).toString(), 0, 0);
    }

    /**
     * Draws the animation-12 icon just left of x, then the remaining seconds from the icon's right
     * edge, 5 px lower.
     */
    private void drawTimer(Graphics g, int x, int y) {
        this.numberSprite.setAnimation((byte) 12, (byte) 0, (byte) 2);
        this.numberSprite.x = (x - (5 + (this.numberSprite.getWidth() / 2))) - 7;
        this.numberSprite.y = y;
        this.numberSprite.paint(g);
        drawNumber(g, this.timer.getSeconds(), this.numberSprite.getWidth() + this.numberSprite.x, y + 5);
    }

    /**
     * Draws each decimal digit as a numberSprite frame, moving x right by the frame width; a
     * digit's animation is its character code minus 46, so '7' (55) uses 9.
     */
    public final void drawNumber(Graphics g, int value, int x, int y) {
        String digits = new StringBuffer().append(value).append("").toString();
        for (int i = 0; i < digits.length(); i++) {
            // digit frames start right after the frame for '.'
            this.numberSprite.setAnimation((byte) (digits.charAt(i) - 46), (byte) 0, (byte) 2);
            this.numberSprite.x = x;
            this.numberSprite.y = y;
            this.numberSprite.paint(g);
            x += this.numberSprite.getWidth();
        }
    }

    /**
     * Draws the animation-1 icon vertically centered in the area starting at top, then the value
     * to its right on the same y.
     */
    public final void drawCentered(Graphics g, int value, int x, int top, int areaHeight) {
        this.numberSprite.setAnimation((byte) 1, (byte) 0, (byte) 2);
        int y = top + ((areaHeight - this.numberSprite.getHeight()) / 2);
        this.numberSprite.x = x;
        this.numberSprite.y = y;
        this.numberSprite.paint(g);
        drawNumber(g, value, this.numberSprite.getWidth() + x, y);
    }

    /**
     * Outside active play, keys go to the host's scrolling on the shared panel.
     */
    public void routeInput(int[] keys) {
        if (!isAwaitingInput()) {
            GameScreen.tryScroll(keys, this.panel);
        }
    }

    /**
     * Outside active play, keys are handed to GameScreen.resetShake.
     */
    public void sendInput(int[] keys) {
        if (isAwaitingInput()) {
            return;
        }
        GameScreen.resetShake(keys);
    }

    /**
     * Keys 1 and 6 move the panel cursor and 20 confirms, in the description panel (4) and the
     * retry menu (16); every other phase ignores input here, and so does the pause.
     */
    public void handleInput(int[] keys) {
        if (paused) {
            return;
        }
        if (this.state2 == 4) {
            if (keys[0] == 1 || keys[0] == 6) {
                this.panel.moveCursor(keys);
            } else if (keys[0] == 20) {
                setState((byte) 6);
            }
        } else if (this.state2 == 9) {
            return;
        } else if (this.state2 != 16) {
            //ignore
        } else if (keys[0] == 1 || keys[0] == 6) {
            this.panel.moveCursor(keys);
        } else if (keys[0] == 20) {
            // Selection 0 asks the host for another round of the same level, stage and variant;
            // any other selection leaves through showResult.
            if (this.panel.selected == 0) {
                ((GameScreen) host).sendRoundRequest(this, level, stage, variant);
            } else {
                showResult();
            }
        }
    }

    /**
     * Action 21 with "16" resumes from the pause. Action 22 with "20" pauses and shows the hint
     * text with no/yes keys, with "17" leaves a pause through showResult, and with "19" skips to
     * the state 8 wipe.
     */
    public void onMessage(int action, String data) {
        if (action == 21) {
            if ("16".equals(data)) {
                if (paused) {
                    paused = false;
                    // Outside the description panel, resuming restores the menu key and resets the
                    // panel the pause prompt used.
                    if (this.state2 != 4) {
                        ((GameScreen) host).setMenuKey(this);
                        panel.reset();
                    }
                    resume();
                }
            }
        } else if (action == 22) {
            if ("20".equals(data)) {
                suspend();
                paused = true;
                this.panel.setLabel(this.hintText, GameScreen.panelBounds, GameScreen.scrollBar, (byte) 2, (byte) 0, true);
                ((GameScreen) host).setNoYesKeys(this);
            } else if ("17".equals(data)) {
                if (paused) {
                    paused = false;
                    showResult();
                }
            } else if ("19".equals(data)) {
                setLabels(null, null);
                setState((byte) 8);
            }
        }
    }


    /**
     * Stops sound and drops the texts, panel, sprites, tables and timer; afterwards update and
     * paint would dereference the nulled fields.
     */
    public void release() {
        GameScreen.stopSound();
        GameScreen.releaseObject(this.messages);
        this.messages = null;
        this.hintText = null;
        this.winText = null;
        this.loseText = null;
        if (this.panel != null) {
            this.panel.reset();
            this.panel = null;
        }
        this.textRenderer = null;
        GameScreen.releaseObjectTyped(this.titleSprite, (byte) 1);
        this.titleSprite = null;
        GameScreen.releaseObjectTyped(this.heroSprite, (byte) 1);
        this.heroSprite = null;
        GameScreen.releaseObjectTyped(this.numberSprite, (byte) 1);
        this.numberSprite = null;
        GameScreen.releaseObjectTyped(this.pointerSprite, (byte) 1);
        this.pointerSprite = null;
        GameScreen.releaseObjectTyped(this.ballSprite, (byte) 1);
        this.ballSprite = null;
        this.durations = null;
        this.thresholds = null;
        this.decayDurations = null;
        this.bounds  = null;
        this.frames = null;
        this.timer = null;
        Sprite.clearCache();
        setLabels(null, null);
        System.gc();
    }
}
