/*
 * Runs one of three mini-games inside a single Level subclass, picked by mode: 1 is a counting
 * round, 2 a side-on stomping round and 4 a dodge-the-ball round, each scaled by a
 * difficulty 0 to 2. load() calls showResult, which builds only the sprites, maps, tables and
 * difficulty constants of the chosen mode, and release() frees that same group afterwards. Each
 * frame tick() advances the chosen mode while isAwaitingInput() holds, the three input hooks
 * change the player state it reads, and drawOverlay() renders that state. A round ends by setting
 * finished together with success or failed, which nextAction() turns into 1, -1 or 0.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Round2 extends Level {
    /**
     * Set only at the end of a round and always together with success or failed, so nextAction
     * never sees finished on its own.
     */
    private boolean finished = false;
    /**
     * Selects the mini-game: 1, 2 or 4. For any other value showResult builds nothing and tick,
     * drawOverlay and release do nothing mode-specific.
     */
    private byte mode;
    /**
     * Difficulty 0, 1 or 2; each setup branch switches on it to choose counts, speeds and score
     * values.
     */
    private byte difficulty = (byte)0;
    private final Random random = new Random();
    private boolean success = false;
    private boolean failed = false;
    private Sprite[] actors;
    private TileMap[] effects;
    /**
     * Mode 2 coordinates as {x, y}, one row per actor slot: row 0 is the player, row 1 actor 1
     * that follows the player, rows 2 to 11 the ten enemies.
     */
    private int[][] positions;
    private Disposable background;
    private String[] spriteNames;
    private String baseCode = "0100";
    private boolean[] flags;
    private int transparency = 128;
    private int[][] tileData = (int[][])null;
    /**
     * Mode 2 horizontal offset into the scrolling background, kept in the range 0 to width-1 by
     * decayScore.
     */
    private int scrollX = 0;
    private int scrollY = 0;
    private int tick = 0;
    private int[] homePos = null;
    private int[] readyPos = null;
    /**
     * Mode 2 per-frame vertical steps of the player's arc: steps 0 to 6 lift the player, step 7 is
     * skipped, steps 8 to 13 lower it. Both halves add up to 23, so the arc returns to the start
     * height.
     */
    private int[] bounceSteps = null;
    /**
     * Pool of enemy actor slots 2 to 11 not yet handed out; spawnShots draws from it without
     * replacement and leaves it empty.
     */
    private int[] laneIds = null;
    private int[] sides = null;
    private int[] states = null;
    private int[] dirs = null;
    private int[][] spawnPoints = (int[][])null;
    private int[] speeds = null;
    /**
     * Mode 2 enemy rows {actor slot, side 0 or 1, state, dir}. Side 0 enemies enter from the left,
     * side 1 from the right; state 1 marks an enemy that has already been stomped.
     */
    private int[][] enemies = (int[][])null;
    private int[] banner = null;
    private int[] scorePos = null;
    private int[] target = null;
    private int[] messagePos = null;
    /**
     * Pixels per input repeat or frame that the mode 2 player moves sideways, also used for the
     * walk-off after the last stomp.
     */
    private int moveStep = 4;
    /**
     * Per-frame change of actor 1's x in updateJumpArc; it starts negative, so the actor first
     * drifts left of the player.
     */
    private int followerSpeed = -3;
    /**
     * True while updatePlayerMotion drives the player through an arc. While false, tick runs
     * updateJumpArc and the deadly contact test instead.
     */
    private boolean landing = false;
    private boolean movingLeft = false;
    private int bounceIndex = 0;
    /**
     * Set by a press during an arc; makes updatePlayerMotion drop the player 7 px per frame
     * instead of following bounceSteps.
     */
    private boolean jumping = false;
    /**
     * Number of stomped enemies. Reaching 10, which is every enemy, blocks input and starts the
     * ending in tick.
     */
    private int hitCount = 0;
    /**
     * Distance added beyond the left spawn point for the next left-side enemy: 200 plus a random
     * remainder of 500. spawnShots enlarges it after each use, so enemies on one side arrive one
     * after another.
     */
    private int leftSpawnGap = Math.abs(random.nextInt()) % 500 + 200;
    private int rightSpawnGap = Math.abs(random.nextInt()) % 500 + 200;
    private boolean dying = false;
    private boolean allClear = true;
    private boolean leaving = false;
    private boolean musicPlaying = false;
    /**
     * Stomps since the combo window opened; tick pays a bonus for streaks above 1 and then resets
     * it.
     */
    private int streak = 0;
    /**
     * 0 when idle; set to 1 by each stomp and counted up by tick until it passes 30, which closes
     * the combo window.
     */
    private int messageTimer = 0;
    private int pointsPerHit = 0;
    private String comboText = null;
    private boolean showCombo = false;
    private int comboTimer = 0;
    private int scoreX;
    private int scoreY;
    private int[][] bgTiles = (int[][])null;
    private int[] playerPos = null;
    /**
     * Mode 4 screen positions of the three columns the player can stand in, indexed by lane.
     */
    private int[][] stations = (int[][])null;
    private int[][] rails = (int[][])null;
    /**
     * Mode 4 hazard rows {actor slot, x, y, patrol direction +1 or -1}; actors 2 and 3 are the two
     * hazards.
     */
    private int[][] hazards = (int[][])null;
    private int[][] hazardStart = (int[][])null;
    /**
     * Single mode 4 ball row {x, y, roll direction, dx, dy, owner}. The owner is the actor slot of
     * the hazard that caught the ball, or 0 when no hazard holds it.
     */
    private int[][] ball = (int[][])null;
    /**
     * Patrol range for each hazard in x: the left and right halves of the screen.
     */
    private int[][] patrolBounds = (int[][])null;
    /**
     * Mode 4 y limits: rowY[0] is the top of the walking range and rowY[3] the danger line.
     * rowY[1] and rowY[2] split the field into three bands that pick a speedDivisors entry.
     */
    private int[] rowY = null;
    private int[] playerHalfSize = null;
    private int[] ballCenter = null;
    private int[] hitOffset = null;
    private int[] trailX = null;
    private int[] cache = null;
    /**
     * Divisors applied to the aim vector when a hazard throws; a smaller divisor gives a faster
     * ball, and later bands use smaller ones.
     */
    private int[] speedDivisors = null;
    /**
     * Mode 4 stage: 0 while playing, 1 after the timer runs out (win exit), 2 after the player is
     * pushed too far down or hit five times (losing sequence).
     */
    private int phase = 0;
    /**
     * Index into stations, 0 to 2; the player starts in the middle column.
     */
    private int lane = 1;
    /**
     * True while the lane-change animation 24 plays; it blocks further lane changes and walking
     * until updateKick clears it.
     */
    private boolean recovering = false;
    private int frameCounter = 0;
    private int stepSize = 0;
    private boolean moving = false;
    private int ballStep = 2;
    private int bounceStep = 8;
    private boolean launched = false;
    /**
     * Set by checkHazards on every frame the ball sits in a hazard's catch zone, so updateBall
     * stops rolling it while the throw animation plays.
     */
    private boolean ballHeld = false;
    /**
     * True from the frame the ball touches the player until attack's knock-back animation ends. It
     * keeps updateBall from charging kickPower more than once per hit.
     */
    private boolean kicked = false;
    private int kickFrames = 0;
    private int moveAmount = 0;
    private int missed = 0;
    /**
     * Score change applied on each hit; negative at every difficulty.
     */
    private int kickPower = 0;
    /**
     * Hits taken so far; attack moves to phase 2 once it reaches 5.
     */
    private int bounces = 0;
    private String dangerText;
    private int[][] tileTexture = (int[][])null;
    /**
     * Mode 1 flyer rows {actor slot, x, y, speed, curve row, curve step, passed flag}.
     */
    private int[][] shots = (int[][])null;
    private int[] shotIndexes = null;
    private int targetCount = 0;
    /**
     * The count entered by the player in mode 1, kept between 0 and 99 by handleInput and compared
     * with targetCount at the end.
     */
    private int enteredCount = 0;
    /**
     * Four vertical movement curves of 16 steps each; steps 0 to 7 are subtracted from y and steps
     * 8 to 15 added.
     */
    private int[][] dropTable = (int[][])null;
    private int[] extraA = null;
    private int[] extraB = null;
    /**
     * Number of flyers past the left edge, counted again every frame.
     */
    private int landedCount = 0;
    private boolean stopped = false;
    private boolean flyerActive = false;
    /**
     * The extra mode 1 flyer {actor slot, x, y, speed, curve row, curve step}. It is never counted
     * in targetCount.
     */
    private int[] flyer = null;
    private boolean showBest = false;
    private int[] timing = null;
    private boolean showAccuracy = false;
    private int[] scoreSteps = null;
    private int spawnStep = 0;
    private int minSpeed = 0;
    private int speedRange = 0;
    private int pointsMul = 0;
    /**
     * Shared frame counter for the 40-frame stages that follow a completed mode 1 round.
     */
    private int animTimer = 0;
    private boolean completed = false;
    private boolean showEp = false;

    /**
     * Passes mode and difficulty to Level with the other arguments and keeps its own copies for
     * the switches below. lives is fixed at 1, so one failure ends the round.
     */
    public Round2(String name, BaseCanvas host, byte mode, byte difficulty, int variant, int extra)
    {
        super(name, null, null, host, variant, mode, difficulty);
        this.mode = mode;
        this.difficulty = difficulty;
        super.lives = 1;
    }

    /**
     * Builds every resource of the current mode. Only load calls it, after super.load, so the
     * host, level and textRenderer state of Level are already set. Each branch must fill its
     * tables before calling the helpers at its end, because those helpers read them.
     */
    private void showResult()
    {
        switch (this.mode)
        {
            case 1:
                // The layer resource key is "GTA" plus the level number; [0][0] keeps the first
                // layer of the first group as background tiles.
                tileTexture = GameScreen.parseLayers(((GameScreen)host).getRaw(new StringBuffer().append("GTA").append(super.level).toString()))[0][0];
                background = new Disposable((GameScreen)host, this, "0108", 16, 16, tileTexture);
                this.shotIndexes = new int[] {0,1,2,3};
                // Each row rises and falls by the same total, so a full 16-step pass leaves y
                // where it started. Row 0, for example, lifts by 20+20+20+20+10+6+2+0 = 98 and
                // then drops by 0+2+6+10+20+20+20+20 = 98.
                this.dropTable = new int[][] {
                        {20,20,20,20,10,6,2,0,0,2,6,10,20,20,20,20},
                        {15,15,15,15,7,4,1,0,0,1,4,7,15,15,15,15},
                        {10,10,10,10,5,3,1,0,0,1,3,5,10,10,10,10},
                        {5,5,5,5,2,1,1,0,0,1,1,2,5,5,5,5}
                };
                this.scoreSteps = new int[] {50,65};
                this.timing = new int[] {30,100};
                // Slots 0 to 3 share one sheet shown at frames 0 to 3, and shotIndexes cycles
                // flyers through them. Slot 4 is used only by the extra flyer, whose flyer[0] is
                // 4.
                actors = new Sprite[5];
                actors[0] = new Sprite("0000",(byte)0xF,(byte)0,false);
                actors[0].setFrame(0);
                actors[1] = new Sprite("0000",(byte)0xF,(byte)0,false);
                actors[1].setFrame(1);
                actors[2] = new Sprite("0000",(byte)0xF,(byte)0,false);
                actors[2].setFrame(2);
                actors[3] = new Sprite("0000",(byte)0xF,(byte)0,false);
                actors[3].setFrame(3);
                actors[4] = new Sprite("0106",(byte)0,(byte)0,false);
                // targetCount is 15 to 29, 25 to 39 or 35 to 49 by difficulty. Flyer speeds are
                // minSpeed up to minSpeed+speedRange-1, so 4 to 7 at difficulty 0. pointsMul is
                // the penalty per miscounted flyer.
                switch (this.difficulty)
                {
                    case 0:
                        targetCount = Math.abs(random.nextInt()) % 15 + 15;
                        spawnStep = 150;
                        minSpeed = 4;
                        speedRange = 4;
                        pointsMul = 15;
                        break;
                    case 1:
                        targetCount = Math.abs(random.nextInt()) % 15 + 25;
                        spawnStep = 140;
                        minSpeed = 5;
                        speedRange = 5;
                        pointsMul = 20;
                        break;
                    case 2:
                        targetCount = Math.abs(random.nextInt()) % 15 + 35;
                        spawnStep = 130;
                        minSpeed = 6;
                        speedRange = 6;
                        pointsMul = 25;
                        break;
                }
                // Runs last because it needs targetCount, spawnStep, minSpeed, speedRange,
                // shotIndexes and dropTable.
                spawnFlyers();
                break;
            case 2:
                // Keeps the whole first group, not just layer 0, so the loop at the end of this
                // branch can clear every layer once the background holds the tiles.
                int[][][] layers = GameScreen.parseLayers(((GameScreen)host).getRaw(new StringBuffer().append("GTA").append(super.level).toString()))[0];
                tileData = layers[0];
                background = new Disposable((GameScreen)host, this, "0108", 16, 16, tileData);
                homePos = new int[] {80,96};
                // Works out to {76, 136}: the standing spot of actor 1 relative to the player's
                // home.
                readyPos = new int[] {homePos[0]-4,homePos[1]+40};
                // Enemies spawn at x -100 and 280, on the ground line y 96, and spawnShots pushes
                // them further out by the spawn gaps.
                spawnPoints = new int[][] {
                        {0-100, 80+16}, //-100
                        {180+100, 80+16} //280
                };
                scorePos = new int[] {120,0};
                messagePos = new int[] {96,64};
                // The ending banner starts fully off the left edge at x -80; tick slides it in
                // after the last stomp.
                banner = new int[] {-80,60};
                this.bounceSteps = new int[] {5, 5, 5, 5, 2,1,0,0,1,2, 5, 5, 5, 5};
                // Ten entries, so exactly ten enemies exist and a hitCount of 10 means all of them
                // were stomped.
                this.laneIds = new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
                this.sides = new int[] {0, 1};
                this.states = new int[] {0, 1};
                this.dirs = new int[] {0, 1};
                this.target = new int[] {0,0};
                this.comboText = ((GameScreen)host).getText("COM");
                spriteNames = new String[] {"0100","0101","0102"};
                flags = new boolean[] {true,false,false};
                actors = new Sprite[13];
                // Slot 0 is the player, slot 1 follows the player, slots 2 to 11 are the enemies
                // built from the second name set, and slot 12 is the counter icon.
                actors[0] = new Sprite(spriteNames,baseCode,(byte)0,(byte)0,flags,transparency);
                actors[1] = new Sprite("0000",(byte)0xF,(byte)0,false);
               spriteNames = new String[] {"9999","9999","0102"};
                flags = new boolean[] {false,false,true};
                actors[2] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[3] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[4] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[5] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[6] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[7] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[8] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[9] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[10] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[11] = new Sprite(spriteNames,baseCode,(byte)7,(byte)0,flags,transparency);
                actors[12] = new Sprite("0000",(byte)0x15,(byte)1,false);
                effects = new TileMap[1];
                effects[0] = ((GameScreen)host).loadMapFile("0410");
                // Only rows 0 to 11 exist; slot 12 gets its position from drawTimer instead. Enemy
                // rows stay at {0,0} until spawnShots places them.
                positions = new int[][] {
                        {homePos[0],homePos[1]},
                        {readyPos[0],readyPos[1]},
                        {0,0},{0,0},{0,0},
                        {0,0},{0,0},{0,0},
                        {0,0},{0,0},{0,0},{0,0}
                };
                // The remaining-enemy number is drawn just right of the icon and one icon height
                // down.
                scoreX = scorePos[0] + actors[12].getWidth();
                scoreY = actors[12].getHeight();
                // speeds[0] applies to walking enemies (animation 7), speeds[2] to stomped ones
                // (animations 20 and 21), and speeds[1] to every other animation.
                switch (difficulty)
                {
                    case 0:
                        speeds = new int[] {6,5,4};
                        pointsPerHit = 5;
                        break;
                    case 1:
                        speeds = new int[] {9,7,4};
                        pointsPerHit = 10;
                        break;
                    case 2:
                        speeds = new int[] {10,9,4};
                        pointsPerHit = 15;
                        break;
                }
                // Needs actors, positions, spawnPoints, sides, states, dirs and laneIds all set
                // before it runs.
                spawnShots();
                // drop the unused layers so they can be collected
                for (int i = 0; i < layers.length; i++){
                    for (int j = 0; j < layers[i].length; j++)
                        layers[i][j] = null;
                    layers[i] = (int[][])null;
                }
                return;
            case 4:
                // Mode 4 reuses the same layer lookup and keeps only the first layer as background
                // tiles.
                bgTiles = GameScreen.parseLayers(((GameScreen)host).getRaw(new StringBuffer().append("GTA").append(super.level).toString()))[0][0];
                background = new Disposable((GameScreen)host, this, "0108", 16, 16, bgTiles);
                // {68, 48} matches the middle station: stations[1][0] - 12 = 68, the x updateKick
                // sets for lane 1 facing left.
                this.playerPos = new int[] {68,48};
                this.stations = new int[][] {
                        {32,24},
                        {80,24},
                        {128,24}
                };
                this.rails = new int[][] {
                        {0, 144},
                        {144, 144}
                };
                // Hazard actor 2 starts at x 0 patrolling right and actor 3 at x 144 patrolling
                // left, both on y 144.
                this.hazards = new int[][] {
                        {2, rails[0][0], rails[0][1], 1},
                        {3, rails[1][0], rails[1][1], -1}
                };
                // The ball enters off-screen at x -16 or 256 on y 184, exactly 40 below the
                // hazards' y. checkHazards relies on that gap when it tests for a catch.
                this.hazardStart = new int[][] {
                        {0-16,80+104},
                        {256,80+104}
                        };
                this.rowY = new int[] {16,48,98,126};
                this.ball = new int[][] {
                        {hazardStart[0][0],hazardStart[0][1],1,0,0,0}
                        };
                // For a 176-pixel-wide screen these are {0, 88} and {88, 176}, one half per
                // hazard.
                this.patrolBounds = new int[][] {
                        {0,host.getWidth()/2},
                        {host.getWidth()/2,host.getWidth()}
                        };
                this.playerHalfSize = new int[] {0,0};
                this.ballCenter = new int[] {0,0};
                this.hitOffset = new int[] {0,0};
                this.dangerText = ((GameScreen)host).getText("DANGER");
                spriteNames = new String[] {"9999","0101","9999", "9999", "0104"};
                flags = new boolean[] {false,true,false,false,true};
                actors = new Sprite[4];
                actors[0] = new Sprite(spriteNames,baseCode,(byte)22,(byte)1,flags,transparency);
                actors[1] = new Sprite("0000",(byte)0xF,(byte)0,false);
                spriteNames = new String[] {"9999","9999","9999", "9999", "0104"};
                flags = new boolean[] {false,false,false,false,true};
                // Both hazards use the same animation set; actor 2 starts mirrored to face along
                // its rightward patrol.
                actors[2] = new Sprite(spriteNames,baseCode,(byte)32,(byte)0,flags,transparency);
                actors[2].flipped = true;
                actors[3] = new Sprite(spriteNames,baseCode,(byte)32,(byte)0,flags,transparency);
                effects = new TileMap[1];
                effects[0] = ((GameScreen)host).loadMapFile("0502");
                // Needs ball and hazardStart to exist; it places the ball at one of the two entry
                // points at random.
                resetBall();
                // Higher difficulty gives shorter walking steps, a longer per-frame push when hit,
                // smaller throw divisors (faster balls) and a larger score loss per hit.
                switch (difficulty)
                {
                    case 0:
                        stepSize = 2;
                        moveAmount = 4;
                        speedDivisors = new int[] {11,10,9};
                        kickPower = -30;
                        break;
                    case 1:
                        stepSize = 2;
                        moveAmount = 5;
                        speedDivisors = new int[] {10,9,8};
                        kickPower = -40;
                        break;
                    case 2:
                        stepSize = 1;
                        moveAmount = 6;
                        speedDivisors = new int[] {9,8,7};
                        kickPower = -50;
                        break;
                }
                return;
        }
    }

    /**
     * The result values only step up around showResult; all mode setup runs synchronously
     * between 40 and 60, and 100 is reached only after it returns.
     */
    public final void load()
    {
        super.load();
        result = 20;
        result = 40;
        showResult();
        result = 60;
        result = 80;
        result = 100;
    }

    /**
     * Sprites are disposed before Sprite.clearCache and System.gc, so their images can be
     * collected in the same pass. The switch then nulls only the group of fields that the current
     * mode's setup created.
     */
    public final void release()
    {
        super.release();
        background = null;
        if(effects != null) {
            for(int i = 0; i < effects.length; i++)
                if(effects != null)
                    effects[i].release();
            effects = null;
        }
        if(actors != null) {
            for(int i = 0; i < actors.length; i++)
                if(actors[i] != null)
                    actors[i].release();
            actors = null;
        }
        clearArrays(positions);
        positions = (int[][])null;
        Sprite.clearCache();
        System.gc();
        clearArrays(spriteNames);
        spriteNames = null;
        baseCode = null;
        clearArrays(flags);
        flags = null;
        // Each branch mirrors the matching showResult branch.
        switch (mode) {
            case 1:
                clearArrays(tileTexture);
                tileTexture = (int[][])null;
                clearArrays(shots);
                shots = (int[][])null;
                clearArrays(shotIndexes);
                shotIndexes = null;
                clearArrays(dropTable);
                dropTable = (int[][])null;
                clearArrays(extraA);
                extraA = null;
                clearArrays(extraB);
                extraB = null;
                clearArrays(flyer);
                flyer = null;
                clearArrays(scoreSteps);
                scoreSteps = null;
                clearArrays(timing);
                timing = null;
                break;
            case 2:
                clearArrays(tileData);
                tileData = (int[][])null;
                clearArrays(speeds);
                speeds = null;
                clearArrays(enemies);
                enemies = (int[][])null;
                clearArrays(homePos);
                homePos = null;
                clearArrays(readyPos);
                readyPos = null;
                clearArrays(bounceSteps);
                bounceSteps = null;
                clearArrays(laneIds);
                laneIds = null;
                clearArrays(sides);
                sides = null;
                clearArrays(states);
                states = null;
                clearArrays(dirs);
                dirs = null;
                clearArrays(spawnPoints);
                spawnPoints = (int[][])null;
                clearArrays(banner);
                banner = null;
                clearArrays(target);
                target = null;
                clearArrays(scorePos);
                scorePos = null;
                clearArrays(messagePos);
                messagePos = null;
                comboText = null;
                break;
            case 4:
                clearArrays(bgTiles);
                bgTiles = (int[][])null;
                clearArrays(playerPos);
                playerPos = null;
                clearArrays(stations);
                stations = (int[][])null;
                clearArrays(rails);
                rails = (int[][])null;
                clearArrays(hazards);
                hazards = (int[][])null;
                clearArrays(hazardStart);
                hazardStart = (int[][])null;
                clearArrays(ball);
                ball = (int[][])null;
                clearArrays(patrolBounds);
                patrolBounds = (int[][])null;
                clearArrays(rowY);
                rowY = null;
                clearArrays(playerHalfSize);
                playerHalfSize = null;
                clearArrays(ballCenter);
                ballCenter = null;
                clearArrays(hitOffset);
                hitOffset = null;
                clearArrays(trailX);
                trailX = null;
                clearArrays(cache);
                cache = null;
                clearArrays(speedDivisors);
                speedDivisors = null;
                dangerText = null;
                break;
        }
    }

    public final void suspend()
    {
        super.suspend();
    }

    public final void resume()
    {
        super.resume();
    }

    /**
     * Draws the background twice, the second copy one background width to the left, so scrolling
     * by scrollX never leaves a gap. For example, at scrollX 30 the copies start at x 30 and
     * 30-width. Solid bands are then painted over the top 16 rows and from y 80 down, with a
     * 2-pixel line at y 84.
     */
    private void drawScrollingBackground(Graphics g)
    {
        background.setPosition(scrollX, 16);
        background.paint(g);
        background.setPosition(scrollX-background.getWidth(), 16);
        background.paint(g);

        g.setColor(79,168,214);
        g.fillRect(0, 0, 176, 16);

        g.setColor(111,175,5);
        g.fillRect(0, 80, 176, 144);

        g.setColor(0xFFFFFF);
        g.fillRect(0, 80+4, 176, 2);
    }

    private void drawEffectAt(Graphics g, int i, int x, int y)
    {
        effects[i].setPosition(x, y);
        effects[i].paint(g);
    }

    private void drawPlayer(Graphics g)
    {
        actors[0].x = positions[0][0];
        actors[0].y = positions[0][1];
        actors[0].paint(g);
    }

    private void drawFollower(Graphics g)
    {
        actors[1].x = positions[1][0];
        actors[1].y = positions[1][1];
        actors[1].paint(g);
    }

    /**
     * Skips drawing an enemy whose bounds miss the screen rectangle; enemies waiting far
     * off-screen at spawn distances cost no drawing.
     */
    private void drawEnemy(Graphics g, int i, int x, int y)
    {
        actors[i].x = x;
        actors[i].y = y;
        if(actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
            actors[i].paint(g);
    }

    /**
     * Draws the counter icon in slot 12 at the given spot; drawOverlay shifts it 10 px left while
     * the combo animation 22 plays.
     */
    private void drawTimer(Graphics g, int x, int y)
    {
        actors[12].x = x;
        actors[12].y = y;
        actors[12].paint(g);
    }

    /**
     * The offset is set after drawing, so each frame draws with the offset left by the previous
     * call. Bands are then painted over the top 96 rows and from y 176 down.
     */
    private void drawDodgeBackground(Graphics g)
    {
        background.paint(g);
        g.setColor(79,168,214);
        g.fillRect(0, 0, 176, 80+16);

        g.setColor(180,180,180);
        g.fillRect(0, 80+96, 176, 80-32);
        background.setPosition(0, 80+16);
    }

    private void drawPlayerSprite(Graphics g)
    {
        actors[0].x = playerPos[0];
        actors[0].y = playerPos[1];
        actors[0].paint(g);
    }

    private void drawActorAt(Graphics g, int i, int x, int y)
    {
        actors[i].x = x;
        actors[i].y = y;
        actors[i].paint(g);
    }

    private void drawEffectSlot(Graphics g, int i, int x, int y)
    {
        effects[i].setPosition(x, y);
        effects[i].paint(g);
    }

    private void drawBall(Graphics g)
    {
        actors[1].x = ball[0][0];
        actors[1].y = ball[0][1];
        actors[1].paint(g);
    }

    /**
     * Same layering as drawScrollingBackground without scrolling: the background is drawn at the
     * fixed offset y 16 and then partly covered by the bands.
     */
    private void drawCountingBackground(Graphics g)
    {
        background.paint(g);
        g.setColor(79,168,214);
        g.fillRect(0, 0, 176, 16);

        g.setColor(111,175,5);
        g.fillRect(0, 80, 176, 144);

        g.setColor(0xFFFFFF);
        g.fillRect(0, 80+4, 176, 2);
        background.setPosition(0, 16);
    }

    /**
     * Mode 1 uses this for all flyers; ones still waiting right of the screen or already past the
     * left edge fail the isVisibleIn test and are not drawn.
     */
    private void drawFlyer(Graphics g, int id, int x, int y)
    {
        actors[id].x = x;
        actors[id].y = y;
        if(actors[id].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
            actors[id].paint(g);
    }

    /**
     * Handles key presses; every branch acts only while isAwaitingInput holds, and keys[0] carries
     * the key code.
     */
    public final void handleInput(int keys[])
    {
        super.handleInput(keys);
        if(isAwaitingInput())
        {
            switch (mode)
            {
                case 1:
                    // Codes 1 and 20 raise the count and 6 lowers it, within 0 to 99; once
                    // updateShots sets stopped the count is frozen.
                    if(keys[0] == 1 && enteredCount < 99 && !stopped)
                        enteredCount++;
                    if(keys[0] == 6 && enteredCount > 0 && !stopped)
                        enteredCount--;
                    if(keys[0] == 20 && enteredCount < 99 && !stopped)
                        enteredCount++;
                    break;
                case 2:
                    // Mode 2 input is ignored while dying, during the ending and after all ten
                    // stomps.
                    if(!dying && !leaving && hitCount != 10)
                    {
                        // On the ground (y equals home y 96) a press starts animation 14 and sets
                        // landing, so tick runs the bounceSteps arc. During an arc, code 20 sets
                        // jumping and the player drops straight down instead.
                        if((keys[0] == 20 || keys[0] == 1) && positions[0][1] == homePos[1])
                        {
                            actors[0].setAnimation((byte)14, (byte)0, (byte)1);
                            landing = true;
                        } else if(keys[0] == 20)
                        {
                            actors[0].setAnimation((byte)15, (byte)0, (byte)1);
                            jumping = true;
                        }
                    }
                    break;
                case 4:
                    // Lane changes need the player idle: no lane animation or walk in progress,
                    // not being knocked back, and phase 0. Moving left clears flipped and moving
                    // right sets it; updateKick uses that flag to choose the final x.
                    if(keys[0] == 2 && lane > 0 && !recovering && !moving && !kicked && phase != 1 && phase != 2)
                    {
                        lane--;
                        actors[0].play();
                        actors[0].setAnimation((byte)24, (byte)0, (byte)1);
                        actors[0].flipped = false;
                        recovering = true;
                    }
                    if(keys[0] == 5 && lane < 2 && !recovering && !moving && !kicked && phase != 1 && phase != 2)
                    {
                        lane++;
                        actors[0].play();
                        actors[0].setAnimation((byte)24, (byte)0, (byte)1);
                        actors[0].flipped = true;
                        recovering = true;
                    }
                    break;
            }
        }
    }

    /**
     * Handles key releases.
     */
    public final void sendInput(int[] keys)
    {
        super.sendInput(keys);
        if(isAwaitingInput()) {
            super.sendInput(keys);
            switch(mode) {
                case 2:
                    // Releasing code 2 ends the leftward move, so updateJumpArc's next catch-up
                    // resets actor 1's speed to -3 instead of -5.
                    if(keys[0] == 2)
                        movingLeft = false;
                    break;
                case 4:
                    // Releasing a vertical key stops the walk animation and clears moving, which
                    // lets lane changes happen again.
                    if((keys[0] == 1 || keys[0] == 6 || keys[0] == 20)
                         && moving && !kicked && phase != 1 && phase != 2)
                    {
                        actors[0].pause();
                        moving = false;
                    }
                    break;
            }
        }
    }

    /**
     * Handles held keys, called repeatedly while a key stays down.
     */
    public final void routeInput(int keys[])
    {
        super.routeInput(keys);
        if(isAwaitingInput())
        {
            switch (mode)
            {
                case 2:
                    // The player moves moveStep px per call and stays inside 0 < x < width-40; a
                    // step that would cross a bound is simply dropped.
                    if(!dying && !leaving)
                        if(keys[0] == 2)
                        {
                            if(hitCount != 10)
                            {
                                movingLeft = true;
                                if(positions[0][0] - moveStep > 0)
                                    positions[0][0] -= moveStep;
                            }
                        } else
                            if(keys[0] == 5 && hitCount != 10 && positions[0][0] + moveStep < host.getWidth()-40)
                            {
                                positions[0][0] += moveStep;
                            }
                    break;
                case 4:
                    // Walking up takes stepSize px per call and stops once y reaches rowY[0] (16).
                    // At that limit an active walk animation is stopped.
                    if((keys[0] == 1 || keys[0] == 20) && !kicked && phase != 1 && phase != 2)
                            if(playerPos[1] > rowY[0] && !recovering)
                            {
                                playerPos[1] -= stepSize;
                                actors[0].play();
                                actors[0].setAnimation((byte)22, (byte)1, (byte)0);
                                moving = true;
                            } else
                                if(moving)
                                    actors[0].pause();
                    // Walking down stops once y+50 reaches rowY[3] (126), so the player cannot
                    // walk onto the danger line; only knock-back pushes it further.
                    if(keys[0] == 6 && !kicked && phase != 1 && phase != 2)
                        if(playerPos[1] + 50 < rowY[3] && !recovering)
                        {
                            playerPos[1] += stepSize;
                            actors[0].play();
                            actors[0].setAnimation((byte)22, (byte)1, (byte)0);
                            moving = true;
                        } else
                            if(moving)
                                actors[0].pause();
                    break;
            }
        }
    }

    public final void onPacket(Command2 msg)
    {
    }

    /**
     * With the tick field at 0 the scroll advances 2 px per frame, wrapping at the background
     * width, for example from width-1 back to 1.
     */
    private void decayScore()
    {
        switch(mode) {
            case 2:
                scrollX = (scrollX + 2 + tick / 2) % background.getWidth();
                scrollY = (scrollY + 4 + tick / 2) % background.getWidth();
                break;
        }
    }

    // Shuffles the enemy sprite slots and parks each one beyond the left or right edge.
    private void spawnShots()
    {
        // One row per pool entry, so ten enemies. The pool empties as it is used, which makes this
        // safe to run only once per setup.
        enemies = new int[laneIds.length][4];
        for(int i = 0; i < enemies.length; i++)
        {
			// Picks a random remaining slot and rebuilds laneIds without it, so every enemy gets a
			// distinct actor slot and the pool shrinks from 10 to 0.
			int pick = Math.abs(random.nextInt()) % laneIds.length;
			enemies[i][0] = laneIds[pick];
			int[] removeLaneTemp = new int[laneIds.length - 1];
			int removeLaneIndex = 0;
			for (int idx = 0; idx < laneIds.length; idx++) {
				if (idx != pick) {
					removeLaneTemp[removeLaneIndex] = laneIds[idx];
					removeLaneIndex++;
				}
			}
			laneIds = removeLaneTemp;
            // Side 0 means entering from the left, 1 from the right.
            enemies[i][1] = Math.abs(random.nextInt()) % sides.length;
            if(enemies[i][1] == 0)
            {
                actors[enemies[i][0]].flipped = true;
                // Left-side enemies are mirrored to face right and placed ever further out. For
                // example, a gap of 300 puts the first at x -400; if the next draw adds 250, the
                // following one lands at -650.
                positions[enemies[i][0]][0] = spawnPoints[0][0] - leftSpawnGap;
                positions[enemies[i][0]][1] = spawnPoints[0][1];
                leftSpawnGap += Math.abs(random.nextInt()) % 500 + 200;
            } else
                if(enemies[i][1] == 1)
                {
                    positions[enemies[i][0]][0] = spawnPoints[1][0] + rightSpawnGap;
                    positions[enemies[i][0]][1] = spawnPoints[1][1];
                    rightSpawnGap += Math.abs(random.nextInt()) % 500 + 200;
                }
            // Every enemy starts live (state 0); only a stomp switches it to states[1].
            enemies[i][2] = states[0];
            enemies[i][3] = dirs[0];
        }
    }

    /**
     * Moves enemy actor i one frame along its side and picks its approach animation. index is its
     * row in enemies, so a wrapped enemy can have its side flipped in place.
     */
    private void updateEnemy(int i, int side, int state, int index)
    {
        switch (side)
        {
            case 0:
                // A left-side enemy keeps moving right only while x is at most 280. One that was
                // stomped (state 1) therefore freezes once past that point.
                if(positions[i][0] <= 180+100)
                    if(actors[i].animation == 7)
                        positions[i][0] += speeds[0];
                    else
                        if(actors[i].animation == 20 || actors[i].animation == 21)
                            positions[i][0] += speeds[2];
                        else
                            positions[i][0] += speeds[1];
                // A walking enemy that is 70 to 80 px left of the player switches to animation 18.
                // Once it is in 18, or closer than 70, or past the player, it gets 19. Stomped
                // enemies keep their own animations.
                if(actors[i].animation != 20 && actors[i].animation != 21)
                    if(positions[i][0]+70 <= positions[0][0] && actors[i].animation != 18)
                    {
                        if(positions[i][0]+80 > positions[0][0])
                            if(actors[i].animation == 7)
                                actors[i].setAnimation((byte)18, (byte)0, (byte)1);
                    } else
                        actors[i].setAnimation((byte)19, (byte)0, (byte)1);
                // A live enemy that passes x 280 turns around: it restarts at the right spawn
                // point, becomes a right-side enemy and walks left again with animation 7.
                if(positions[i][0] > 180+100)
                {
                    if(state != 1)
                    {
                        positions[i][0] = spawnPoints[1][0];
                        enemies[index][1] = sides[1];
                        actors[i].flipped = false;
                        actors[i].setAnimation((byte)7, (byte)0, (byte)1);
                    }
                }
                break;
            case 1:
                // Mirror of the left-side case: a right-side enemy moves left while x is at least
                // -100, and a live one reaching below -100 re-enters from the left facing right.
                if(positions[i][0] >= 0 - 100)
                    if(actors[i].animation == 7)
                        positions[i][0] -= speeds[0];
                    else
                        if(actors[i].animation == 20 || actors[i].animation == 21)
                            positions[i][0] += speeds[2];//backward
                        else
                            positions[i][0] -= speeds[1];
                if(actors[i].animation != 20 && actors[i].animation != 21)
                    if(positions[i][0]-70 >= positions[0][0] && actors[i].animation != 18)
                    {
                        if(positions[i][0]-80 < positions[0][0])
                            if(actors[i].animation == 7)
                                actors[i].setAnimation((byte)18, (byte)0, (byte)1);
                    } else
                        actors[i].setAnimation((byte)19, (byte)0, (byte)1);
                if(positions[i][0] < 0 -100)
                    if(state != 1)
                    {
                        positions[i][0] = spawnPoints[0][0];//-100
                        enemies[index][1] = sides[0];//left
                        actors[i].flipped = true;
                        actors[i].setAnimation((byte)7, (byte)0, (byte)1);
                    }
                break;
        }
    }

    /**
     * Advances the player one frame while landing is set and checks for a stomp when the player
     * comes down. Actor 1 is first pinned 8 px left of and 25 px below the player.
     */
    private void updatePlayerMotion()
    {
        positions[1][0] = positions[0][0] - 8;
        positions[1][1] = positions[0][1] + 25;
        if(!jumping)
        {
            // Follows bounceSteps: 14 frames in total, rising 23 px over steps 0 to 6 and falling
            // 23 px over steps 8 to 13, with step 7 adding nothing.
            if(bounceIndex < bounceSteps.length)
            {
                if(bounceIndex < 7)
                    positions[0][1] -= bounceSteps[bounceIndex];
                else
                    if(bounceIndex > 7)
                        positions[0][1] += bounceSteps[bounceIndex];
                bounceIndex++;
                return;
            }
            // The arc is over: the player snaps back to y 96 and actor 1 to its standing y, and
            // every live enemy is tested for a stomp.
            bounceIndex = 0;
            positions[0][1] = homePos[1];
            positions[1][1] = readyPos[1];
            jumping = false;
            landing = false;
            for(int i = 0; i < enemies.length; i++)
            {
                // A stomp needs the player's x+15 strictly inside the enemy's 40-pixel span. For
                // example, a player at x 80 tests point 95, which hits an enemy at x 60 (span 60
                // to 100) but not one at x 55.
                if(positions[0][0]+15 > positions[enemies[i][0]][0] && positions[0][0]+15 < positions[enemies[i][0]][0] + 40 && enemies[i][2] != states[1])
                {
                    actors[0].setAnimation((byte)16, (byte)0, (byte)1);
                    actors[enemies[i][0]].setAnimation((byte)20, (byte)0, (byte)1);
                    landing = true;
                    enemies[i][2] = states[1];
                    hitCount++;
                    // Opens or renews the combo window; tick pays the streak bonus 30 frames after
                    // the last stomp.
                    messageTimer = 1;
                    streak++;
                    ((GameScreen)host).vibrate2(500);
                    playSound("0406.mid", false);
                    showCombo = true;
                    comboTimer = 0;
                }
            }
            // With no stomp the idle animation is set and landing stays false, so the next tick
            // goes back to the contact test in which touching an enemy kills the player.
            if(!landing)
                actors[0].setAnimation((byte)0, (byte)0, (byte)0);
            return;
        }
        // Falls 7 px per frame and snaps to home once the next step would pass it. From y 89 the
        // player moves to 96, and 96+7 > 96 ends the fall that same frame.
        positions[0][1] += 7;
        if(positions[0][1]+7 > homePos[1])
        {
            bounceIndex = 0;
            positions[0][1] = homePos[1];
            positions[1][1] = readyPos[1];
            jumping = false;
            landing = false;
            for(int i = 0; i < enemies.length; i++)
            {
                if(positions[0][0]+15 > positions[enemies[i][0]][0] && positions[0][0]+15 < positions[enemies[i][0]][0] + 40 && enemies[i][2] != states[1])
                {
                    actors[0].setAnimation((byte)16, (byte)0, (byte)1);
                    actors[enemies[i][0]].setAnimation((byte)20, (byte)0, (byte)1);
                    landing = true;
                    enemies[i][2] = states[1];
                    hitCount++;
                    messageTimer = 1;
                    streak++;
                    ((GameScreen)host).vibrate2(500);
                    playSound("0406.mid", false);
                    showCombo = true;
                    comboTimer = 0;
                }
            }
            if(!landing)
                actors[0].setAnimation((byte)0, (byte)0, (byte)0);
        }
    }

    /**
     * Makes actor 1 sway behind the player. From the resting gap of 8 with a speed of -3, x goes
     * to -11, -13, -14, -14, -13, -11 and back to -8 relative to the player, then the speed
     * resets.
     */
    private void updateJumpArc()
    {
        positions[1][0] += followerSpeed;
        // The speed grows by 1 per frame up to 4. If actor 1 has dropped more than 25 px behind
        // the player, for example after the player moved right, it grows by 4 so the actor catches
        // up.
        if(followerSpeed < 4)
        {
            if(positions[0][0] - positions[1][0] > 25)
                followerSpeed += 4;
            else
                followerSpeed++;
        }
        // On catching up while moving right, actor 1 is sent back left at -5 if the player is
        // moving left and -3 otherwise; the clamp below keeps it at most 8 px left of the player.
        if(positions[1][0] + 8 >= positions[0][0])
            if(followerSpeed >= 0)
                if(movingLeft)
                    followerSpeed = -5;
                else
                    if(!movingLeft)
                        followerSpeed = -3;
        if(positions[1][0] + 8 > positions[0][0])
            positions[1][0] = positions[0][0] - 8;
    }

    /**
     * Chooses an entry side at random and sets the roll direction to match: from x -16 it rolls
     * right (+1), from x 256 left (-1).
     */
    private void resetBall()
    {
        if(Math.abs(random.nextInt()) % 2 == 0)
        {
            ball[0][0] = hazardStart[0][0];
            ball[0][1] = hazardStart[0][1];
            ball[0][2] = 1;
        } else
        {
            ball[0][0] = hazardStart[1][0];
            ball[0][1] = hazardStart[1][1];
            ball[0][2] = -1;
        }
    }

    /**
     * Finishes a lane change. On the second tick that animation 24 shows frame 0, the player jumps
     * to the new column: stations x - 12 facing left, x - 16 facing right. For example, lane 0
     * facing left gives x 20.
     */
    private void updateKick()
    {
        if(recovering && actors[0].animation == 24 && actors[0].frame == 0)
        {
            frameCounter++;
            if(frameCounter == 2)
                if(!actors[0].flipped)
                    playerPos[0] = stations[lane][0] - 12;
                else
                    if(actors[0].flipped)
                        playerPos[0] = stations[lane][0] - 16;
        }
        // Once animation 24 has finished, lane changes and walking are allowed again and the frame
        // count starts over for the next change.
        if(recovering && actors[0].animation == 24 && actors[0].animationDone)
        {
            recovering = false;
            frameCounter = 0;
        }
    }

    /**
     * Rolls the unlaunched ball bounceStep px per frame. When the next step would leave the strip
     * between x 0 and width-12, a new entry side is drawn instead.
     */
    private void moveBall()
    {
        if(ball[0][2] == -1)
        {
            if(ball[0][0] - bounceStep > 0)
                ball[0][0] -= bounceStep;
            else
                resetBall();
            return;
        }
        if(ball[0][2] == 1)
            if(ball[0][0] + bounceStep < host.getWidth() - 12)
                ball[0][0] += bounceStep;
            else
                resetBall();
    }

    /**
     * Runs every frame while kicked and not changing lanes; the sound plays on each of those
     * frames. On the first frame the hit itself is charged: animation 25, vibration, one more hit
     * counted and reduceProgress(20).
     */
    private void attack()
    {
        playSound("0406.mid", false);
        if(actors[0].animation != 25)
        {
            actors[0].play();
            actors[0].setAnimation((byte)25, (byte)0, (byte)1);
            ((GameScreen)host).vibrate2(500);
            bounces++;
            reduceProgress(20);
        }
        int hitGain = 0;
        int canAttack = 0;
        // The player is pushed down moveAmount px on knock-back frames 1 to 6, for example 6 × 4 =
        // 24 px at difficulty 0. If that push would reach rowY[3], or this is the fifth hit, phase
        // 2 starts instead.
        if(playerPos[1] + 50 + moveAmount < rowY[3] && bounces < 5)
        {
            kickFrames++;
            if(actors[0].animation == 25 && actors[0].frame == 2 && kickFrames < 8)
                actors[0].setFrame(0);
            if(kickFrames < 7)
                playerPos[1] += moveAmount;
            else
            if(kickFrames == 8)
                actors[0].setFrame(2);
            // When the knock-back animation ends the player returns to a stopped walk pose and
            // kicked clears, so a later touch can hit again.
            if(actors[0].animation == 25 && actors[0].animationDone)
            {
                actors[0].setAnimation((byte)22, (byte)0, (byte)1);
                actors[0].pause();
                kickFrames = 0;
                kicked = false;
            }
        } else
            phase = 2;
    }

    /**
     * Runs every frame in phase 0 for both hazards. A hazard either catches and throws the rolling
     * ball or patrols its half of the screen.
     */
    private void checkHazards()
    {
        for(int i = 0; i < 2; i++)
        {
            // The ball is caught only in a narrow window: 20 to 30 px right of hazard 0, or up to
            // 30 px left of hazard 1. It must also still be on its rolling row (ball y - 40 equals
            // the hazard's y, 184 versus 144) and be unowned or already owned by this hazard.
            if((i == 0 &&
                ball[0][0] < hazards[0][1]+30
                    && ball[0][0] > hazards[i][1] + 20 ||
                    (i == 1 && ball[0][0] < hazards[1][1]
                        && ball[0][0] > hazards[1][1] - 30)) &&
                         ball[0][1] - 40 == hazards[i][2] &&
                         (ball[0][5] == 0 || ball[0][5] == hazards[i][0])
                         )
            {
                // The throw animation 33 starts once, with the hazard facing the ball: hazard 0
                // turns to the right, hazard 1 to the left.
                if(actors[hazards[i][0]].animation != 33) {
                    if(i == 1)
                        actors[hazards[i][0]].flipped = false;
                    else
                        actors[hazards[i][0]].flipped = true;
                    actors[hazards[i][0]].setAnimation((byte)33, (byte)0, (byte)1);
                }
                // Claiming the ball keeps the other hazard from catching it, and ballHeld holds it
                // in place while the throw plays.
                ball[0][5] = hazards[i][0];
                ballHeld = true;
                // On frame 2 of the throw the velocity is fixed: the vector from the ball's center
                // to the player's center, cut down by the divisor of the player's band. For
                // example, centers (100, 60) and (40, 190) with divisor 10 give dx 6 and dy -13,
                // because integer division drops the fraction.
                if(actors[hazards[i][0]].animation == 33 && actors[hazards[i][0]].frame == 2)
                {
                    playerHalfSize[0] = actors[0].getWidth()/2;
                    playerHalfSize[1] = actors[0].getHeight()/2;
					// A roll of 0 to 6 out of 10 aims straight at the player, so about seven
					// throws in ten are direct.
					int randomBal = Math.abs(random.nextInt()) % 10;
                    if(randomBal < 7)
                    {
                        // aim at the player; the divisor depends on the player's row
                        if(playerPos[1] < rowY[1])
                        {
                            ball[0][3] = (playerPos[0] + playerHalfSize[0] - ballCenter[0])/speedDivisors[0];
                            ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[0];
                        } else
                            if(playerPos[1] >= rowY[1] && playerPos[1] < rowY[2])
                            {
                                ball[0][3] = (playerPos[0] + playerHalfSize[0] - ballCenter[0])/speedDivisors[1];
                                ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[1];
                            } else
                                if(playerPos[1] >= rowY[2])
                                {
                                    ball[0][3] = (playerPos[0] + playerHalfSize[0] - ballCenter[0])/speedDivisors[2];
                                    ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[2];
                                }
                    } else
                    {
                        // aim 32 pixels to one side of the player
						int rand = Math.abs(random.nextInt()) % 2;
						int xAdjust;
                        if(rand == 1)
                            xAdjust = -32;
                        else
                            xAdjust = 32;
                        if(playerPos[1] < rowY[1])
                        {
                            ball[0][3] = (playerPos[0] + playerHalfSize[0] + xAdjust - ballCenter[0])/speedDivisors[0];
                            ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[0];
                        } else
                            if(playerPos[1] >= rowY[1] && playerPos[1] < rowY[2])
                            {
                                ball[0][3] = (playerPos[0] + playerHalfSize[0] + xAdjust - ballCenter[0])/speedDivisors[1];
                                ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[1];
                            } else
                                if(playerPos[1] >= rowY[2])
                                {
                                    ball[0][3] = (playerPos[0] + playerHalfSize[0] + xAdjust - ballCenter[0])/speedDivisors[2];
                                    ball[0][4] = (playerPos[1] + playerHalfSize[1] - ballCenter[1])/speedDivisors[2];
                                }
                    }
                    // From the next frame updateBall moves the ball by dx and dy instead of
                    // rolling it.
                    launched = true;
                }
            } else
                if((actors[hazards[i][0]].animation == 33 && actors[hazards[i][0]].animationDone)
                    || actors[hazards[i][0]].animation == 32
                    )
                {
                    // A hazard that has finished throwing, or is already patrolling, walks its
                    // half with animation 32. It reverses at 30 px short of its right limit or at
                    // its left limit; on a 176-wide screen hazard 0 walks between 0 and 58.
                    if(hazards[i][3] == 1)
                        actors[hazards[i][0]].flipped = true;
                    else
                        actors[hazards[i][0]].flipped = false;
                    actors[hazards[i][0]].setAnimation((byte)32, (byte)1, (byte)0);
                    if(hazards[i][3] == 1)
                    {
                        if(hazards[i][1] + ballStep < patrolBounds[i][1] - 30)
                            hazards[i][1] += ballStep;
                        else
                        {
                            hazards[i][3] *= -1;
                            actors[hazards[i][0]].flipped = false;
                        }
                    } else
                        if(hazards[i][3] == -1)
                        {
                            if(hazards[i][1] - ballStep > patrolBounds[i][0])
                                hazards[i][1] -= ballStep;
                            else
                            {
                                hazards[i][3] *= -1;
                                actors[hazards[i][0]].flipped = true;
                            }
                        }
                }
        }
    }

    /**
     * Handles the ball for one phase 0 frame. It tests for a hit, applies knock-back and the lane
     * move, moves the ball and then lets the hazards react.
     */
    private void updateBall() {
        // The center is refreshed before checkHazards, which uses it as the start point of any
        // throw it aims this frame.
        ballCenter[0] = ball[0][0] + actors[1].getWidth()/2;
        ballCenter[1] = ball[0][1] + actors[1].getHeight()/2;
        // The four tests check the ball's corners one by one: top-left, bottom-left, top-right,
        // bottom-right. A hit is any corner inside the player's height and the middle third of its
        // width, so the outer thirds of the sprite never count.
        if (
                (
                        (
                                ball[0][0] > playerPos[0] + actors[0].getWidth()/3
                                        &&
                                ball[0][0] < playerPos[0] + actors[0].getWidth()/3*2
                        )
                                &&
                        (
                                (
                                        ball[0][1] > playerPos[1]
                                        &&
                                        ball[0][1] < playerPos[1] + actors[0].getHeight()
                                )

                        )
                )

                ) {
            // kickPower is charged only on the first overlapping frame, because kicked stays set
            // until the knock-back animation ends.
            if (!kicked) {
                kicked = true;
                addScore(kickPower);
            }
        } else if (
                (
                        (
                                ball[0][0] > playerPos[0] + actors[0].getWidth()/3
                                        &&
                                ball[0][0] < playerPos[0] + actors[0].getWidth()/3*2
                        )
                                &&
                                (
                                        (
                                                ball[0][1] + actors[1].getHeight() > playerPos[1]
                                                &&
                                                ball[0][1] + actors[1].getHeight() < playerPos[1] + actors[0].getHeight()
                                        )
                                )
                )

                ) {
            if (!kicked) {
                kicked = true;
                addScore(kickPower);
            }
        } else if (
                (
                        ball[0][0] + actors[1].getWidth() > playerPos[0] + actors[0].getWidth()/3
                                &&
                                ball[0][0] + actors[1].getWidth() < playerPos[0] + actors[0].getWidth()/3*2
                )
                        &&
                        (

                                (
                                        ball[0][1] > playerPos[1]
                                        &&
                                        ball[0][1] < playerPos[1] + actors[0].getHeight()
                                )

                )

                ) {
            if (!kicked) {
                kicked = true;
                addScore(kickPower);
            }
        } else if (
                (
                        ball[0][0] + actors[1].getWidth() > playerPos[0] + actors[0].getWidth()/3
                                &&
                                ball[0][0] + actors[1].getWidth() < playerPos[0] + actors[0].getWidth()/3*2
                )
                        &&
                        (
                                (
                                        ball[0][1] + actors[1].getHeight() > playerPos[1]
                                        &&
                                        ball[0][1] + actors[1].getHeight() < playerPos[1] + actors[0].getHeight()
                                )

                )

                ) {
            if (!kicked) {
                kicked = true;
                addScore(kickPower);
            }
        }
        // Knock-back is put off while a lane change plays; kicked stays set, so it runs once
        // recovering clears.
        if (kicked && !recovering)
            attack();
        updateKick();
        // An unlaunched ball rolls unless a hazard is holding it. A launched ball flies by dx and
        // dy until it goes above y -16, then returns to an entry point to roll again with no
        // owner.
        if (!launched)
        {
            if (!ballHeld)
                moveBall();
        }
        else {
            ball[0][0] += ball[0][3];
            ball[0][1] += ball[0][4];
            if (ball[0][1] < 0 - 16) {
                resetBall();
                launched = false;
                ball[0][5] = 0;
            }
            ballHeld = false;
        }
        checkHazards();
    }

    /**
     * Builds the mode 1 stream of flyers, one row per counted target. Each starts further right
     * than the last, so they cross the screen one after another.
     */
    private void spawnFlyers()
    {
        shots = new int[targetCount][7];
        int dropIndex = 0;
        for(int i = 0; i < shots.length; i++)
        {
            // The actor slot cycles 0, 1, 2, 3, 0 and so on, so consecutive flyers use different
            // sprite frames.
            if(dropIndex > 3)
                dropIndex = 0;
            shots[i][0] = shotIndexes[dropIndex];
            // Each x is the previous one plus less than spawnStep. For example, on a 176-wide
            // screen with spawnStep 150, the first starts between 176 and 325 and each next one up
            // to 149 px further right.
            if(i != 0)
                shots[i][1] = shots[i - 1][1] + (Math.abs(random.nextInt()) % spawnStep);
            else
                shots[i][1] = host.getWidth() + (Math.abs(random.nextInt()) % spawnStep);
            // The base height is 130 to 139. Speed, curve row (0 to 3) and start step (0 to 14)
            // are random, so flyers bob out of step.
            shots[i][2] = 130 + (Math.abs(random.nextInt()) % 10);
            shots[i][3] = minSpeed + (Math.abs(random.nextInt()) % speedRange);
            shots[i][4] = Math.abs(random.nextInt()) % 4;
            shots[i][5] = Math.abs(random.nextInt()) % 15;
            // advance the height along the drop curve to the random start step
            for(int sinkIndex = 0; sinkIndex < shots[i][5]; sinkIndex++)
                if(sinkIndex <= 7)
                    shots[i][2] -= dropTable[shots[i][4]][sinkIndex];
                else
                    shots[i][2] += dropTable[shots[i][4]][sinkIndex];
            shots[i][6] = 0;
            dropIndex++;
        }
    }

    /**
     * Moves every flyer one frame while the round runs, then decides whether the round is complete
     * and handles the extra flyer.
     */
    private void updateShots()
    {
        if(!stopped)
        {
            landedCount = 0;
            for(int i = 0; i < shots.length; i++)
            {
                // A flyer applies its curve step and moves left by its speed. After the last step
                // it spends one frame with the step reset to 0, during which it does not move.
                if(shots[i][5] < dropTable[shots[i][4]].length)
                {
                    if(shots[i][5] <= 7)
                        shots[i][2] -= dropTable[shots[i][4]][shots[i][5]];//drop
                    else
                        if(shots[i][5] > 7)
                            shots[i][2] += dropTable[shots[i][4]][shots[i][5]];//climb
                    shots[i][5]++;
                    shots[i][1] -= shots[i][3];
                } else
                    shots[i][5] = 0;
                // Flyers only ever move left, so once past x -32 they stay past it and landedCount
                // can only grow from frame to frame.
                if(shots[i][1] < 0 - 32)
                {
                    shots[i][6] = 1;
                    landedCount++;
                }
            }
            // The round completes only when every counted flyer is past the edge and the extra
            // flyer has also gone. stopped then freezes the count and all movement.
            if(landedCount == targetCount && !flyerActive)
            {
                stopped = true;
                completed = true;
            }
            if(!flyerActive)
            {
                // About one frame in 70 launches the extra flyer from the right edge. It follows
                // the same curves but is never counted, so a player who counts it ends up over the
                // target.
                if(Math.abs(random.nextInt()) % 70 == 0)
                {
                    flyerActive = true;
                    flyer = new int[6];
                    flyer[0] = 4;
                    flyer[1] = host.getWidth();
                    flyer[2] = 130 + (Math.abs(random.nextInt()) % 10);
                    flyer[3] = minSpeed + (Math.abs(random.nextInt()) % speedRange);
                    flyer[4] = Math.abs(random.nextInt()) % 4;
                    flyer[5] = 0;
                }
            } else
            {
                if(flyer[5] < dropTable[flyer[4]].length)
                {
                    if(flyer[5] <= 7)
                        flyer[2] -= dropTable[flyer[4]][flyer[5]];
                    else
                        if(flyer[5] > 7)
                            flyer[2] += dropTable[flyer[4]][flyer[5]];
                    flyer[5]++;
                    flyer[1] -= flyer[3];
                } else
                    flyer[5] = 0;
                if(flyer[1] < 0 - 16)
                    flyerActive = false;
            }
        }
    }

    /**
     * Advances the current mode by one frame, only while isAwaitingInput holds.
     */
    public final void tick()
    {
        if(isAwaitingInput())
        {
            switch(mode)
            {
                case 1:
                    for(int c = 0; c < actors.length; c++)
                        actors[c].nextFrame();
                    updateShots();
                    // After completion four 40-frame stages run in order (the completed text, the
                    // target count, the accuracy, the points) before the round finishes: a success
                    // for the exact count, a failure otherwise.
                    if(completed)
                    {
                        animTimer++;
                        if(animTimer == 40)
                        {
                            completed = false;
                            showBest = true;
                            // Any miscount costs pointsMul per flyer, and the score is floored at
                            // zero. For example, a target of 20, a count of 17 and pointsMul 15
                            // gives -45, which becomes -30 if the score is only 30. A count of 23
                            // also gives -45, and an exact count adds 0.
                            if((targetCount - enteredCount) > 0)
                            {
                                if(((targetCount - enteredCount) * -pointsMul) + score < 0)
                                    addScore(-score);
                                else
                                    addScore((targetCount - enteredCount) * -pointsMul);
                            } else
                                if(((targetCount - enteredCount) * pointsMul) + score < 0)
                                    addScore(-score);
                                else
                                    addScore((targetCount - enteredCount) * pointsMul);
                            animTimer = 0;
                        }
                    } else
                        if(showBest)
                        {
                            animTimer++;
                            if(animTimer == 40)
                            {
                                showBest = false;
                                showAccuracy = true;
                                animTimer = 0;
                            }
                        } else
                            if(showAccuracy)
                            {
                                animTimer++;
                                if(animTimer == 40)
                                {
                                    showAccuracy = false;
                                    showEp = true;
                                    animTimer = 0;
                                }
                            } else
                                if(showEp)
                                {
                                    animTimer++;
                                    if(animTimer == 40)
                                    {
                                        finished = true;
                                        success = enteredCount == targetCount;
                                        failed = !success;
                                    }
                                }
                    break;
            case 2:
            	// Sprites always animate; the background scrolls only while the round is live.
            	for(int m = 0; m < actors.length; m++) actors[m].nextFrame();
            	if(!dying && !leaving) decayScore();
            	for(int n = 0 ; n < enemies.length; n++){
            		// While dying, only live enemies between x -80 and width+80 keep moving;
            		// otherwise every enemy moves. A finished stomp animation 20 chains into 21.
            		if(!dying || positions[enemies[n][0]][0] >= -80 && positions[enemies[n][0]][0] <= host.getWidth()+60+20 && enemies[n][2] != states[1])
            			updateEnemy(enemies[n][0], enemies[n][1], enemies[n][2], n);
                    if(actors[enemies[n][0]].animation == 20 && actors[enemies[n][0]].animationDone) actors[enemies[n][0]].setAnimation((byte)21, (byte)0, (byte)1);
            	}
            	// After the tenth stomp the timer stops and the player walks right to two thirds
            	// of the width (116 on a 176-wide screen). Once no enemy is within 60 px of the
            	// screen, the banner slides in 4 px per frame.
            	if(hitCount == 10 && !dying && !leaving){
            		super.timer.stop();
            		allClear = true;
            		for(int p = 0; p < enemies.length; p++)
            			if(positions[enemies[p][0]][0] > 0-60 && positions[enemies[p][0]][0] < host.getWidth()+60) allClear = false;
            		if(positions[0][0] < host.getWidth()/3*2) positions[0][0] += moveStep;
            		// From x -80 the banner needs 16 frames to pass -20, at which point leaving
            		// takes over from normal play.
            		if(allClear){
            			banner[0] += 4;
            			if(banner[0] > 0-20) leaving = true;
            		}
            	}
            	if(!dying && !leaving){
            		if(landing)	updatePlayerMotion();
            		else if(!landing){
            			updateJumpArc();
                        for(int l = 0; l < enemies.length; l++){
                        	// Between arcs, any live enemy at the player's x+15 kills the player.
                        	// An enemy from the left gives animation 12 and one from the right
                        	// animation 6, and the enemy is recorded in target for the death
                        	// scene.
                        	if(positions[0][0]+15 > positions[enemies[l][0]][0] && positions[0][0]+15 < positions[enemies[l][0]][0]+40 && enemies[l][2] != states[1]){
                        		dying = true;
                        		if(enemies[l][1] == 0){
                        			if(actors[0].animation != 6 && actors[0].animation != 12)
                        				actors[0].setAnimation((byte)12, (byte)0, (byte)1);
                                } else if(enemies[l][1] == 1)
                                	if(actors[0].animation != 6 && actors[0].animation != 12)
                                		actors[0].setAnimation((byte)6, (byte)0, (byte)1);
                                target[0] = enemies[l][0];
                                target[1] = enemies[l][1];
                        	}
                        }
            		}
            	}
            	else if(dying){
            		((GameScreen)host).vibrate2(1000);
                    // During the death scene the device vibrates every frame and actor 1 is held
                    // at the enemy that made contact. Failure is reported once the player's death
                    // animation ends.
                    if(target[1] == 0) positions[1][0] = positions[target[0]][0]+40;
                    else if(target[1] == 1) positions[1][0] = positions[target[0]][0];
                    if(actors[0].animationDone){
            			finished = true;
            			failed = true;
            		}
            	}
            	else if(leaving){
                    // The ending first lowers the player 5 px per frame back to home y, with actor
                    // 1 following. It then plays animation 5 and animation 1 and reports success
                    // when 1 ends.
                    if(positions[0][1] < homePos[1]){
                    	positions[0][1] += bounceSteps[0];
                    	positions[1][0] = positions[0][0] - 8;
                        positions[1][1] = positions[0][1] + 25;
                    } else{
                    	if(actors[0].animation != 5 && actors[0].animation != 1) actors[0].setAnimation((byte)5, (byte)0, (byte)1);
                    	else if(actors[0].animation == 5 && actors[0].animationDone && actors[0].animation != 1) actors[0].setAnimation((byte)1, (byte)0, (byte)1);
                    	else if(actors[0].animation == 1 && actors[0].animationDone){
                    		finished = true;
                    		success = true;
                    	}
                    	// On frame 2 of animation 5 the sound plays and actor 1 starts moving left
                    	// 5 px per frame, staying right of the banner.
                    	if(actors[0].animation == 5 && actors[0].frame == 2){
                            playSound("05B2.mid", false);
                            musicPlaying = true;
                        }
                    	if((musicPlaying) && positions[1][0] - 5 > banner[0]) positions[1][0] -= 5;
                    }
            	}
            	// The counter icon plays animation 22 for 20 frames after a stomp and then returns
            	// to 21.
            	if(showCombo){
            		if(comboTimer == 0) actors[12].setAnimation((byte)22, (byte)0, (byte)1);
            		comboTimer++;
            		if(comboTimer == 20){
            			actors[12].setAnimation((byte)21, (byte)0, (byte)1);
            			showCombo = false;
                        comboTimer = 0;
            		}
            	}
                if(messageTimer > 0){
                    messageTimer++;
                    if(messageTimer > 30){
                    	// A single stomp earns nothing here. A streak of n pays n × (5n +
                    	// pointsPerHit); for example, 3 stomps at difficulty 1 give 3 × (15 + 10)
                    	// = 75.
                    	if(streak > 1) addScore(streak * ((streak * 5)+pointsPerHit));
                    	messageTimer = 0;
                    	streak = 0;
                    	return;
                    }
                }
                break;
            case 4:
                for(int m = 0; m < actors.length; m++) actors[m].nextFrame();
                // Phase 1, time up: any thrown ball keeps flying, the hazards stop and turn toward
                // the player, and the player plays animation 38 and then 26.
                if(phase == 1)
                {
                    super.timer.stop();
                    if(ball[0][1] > 0-16)
                    {
                        ball[0][0] += ball[0][3];
                        ball[0][1] += ball[0][4];
                    }
                    for(int m = 0; m < hazards.length; m++) {
                        actors[hazards[m][0]].pause();
                        if(hazards[m][1] < playerPos[0])
                            actors[hazards[m][0]].flipped = true;
                        else if(hazards[m][1] > playerPos[0]+actors[0].getWidth()/2)
                            actors[hazards[m][0]].flipped = false;
                    }
                    if(actors[0].animation != 38 && actors[0].animation != 26)
                    {
                        actors[0].play();
                        actors[0].setAnimation((byte)38, (byte)0, (byte)1);
                        if(actors[0].animation == 38)
                        {
                            if(!actors[0].flipped)
                                playerPos[0] = stations[lane][0] - 12;
                            else
                                if(actors[0].flipped)
                                    playerPos[0] = stations[lane][0] - 16;
                        }
                    } else
                        if(actors[0].animation == 38 && actors[0].animationDone)
                            actors[0].setAnimation((byte)26, (byte)0, (byte)0);
                    // During animation 26 the player climbs up and left 1 px per frame. The round
                    // succeeds once x drops below 0 or y passes a third of the sprite height above
                    // the top.
                    if(actors[0].animation == 26)
                        if(playerPos[0] >= 0 && playerPos[1] >= 0 - actors[0].getHeight()/3)
                        {
                            playerPos[0]--;
                            playerPos[1]--;
                        } else
                        {
                            finished = true;
                            success = true;
                        }
                } else
                    if(phase == 2)
                    {
                        // Phase 2, losing: the ball keeps flying, and the hazards close in on the
                        // player until it is between x+30 and x+width+30 of it. There a patrolling
                        // hazard freezes on throw frame 2.
                        if(ball[0][1] > 0-16)
                        {
                            ball[0][0] += ball[0][3];
                            ball[0][1] += ball[0][4];
                        }
                        for(int m = 0; m < hazards.length; m++) {
                            if(actors[hazards[0][0]].animation != 31)
                            {
                                if(hazards[m][1] < playerPos[0] + 30)
                                    hazards[m][1] += ballStep;
                                else if(hazards[m][1] > playerPos[0] + actors[0].getWidth() + 30)
                                    hazards[m][1] -= ballStep;
                                else {
                                	if(actors[hazards[m][0]].animation == 32)
                                	{
                                        actors[hazards[m][0]].setAnimation((byte)33, (byte)0, (byte)1);
                                        actors[hazards[m][0]].setFrame(2);
                                        actors[hazards[m][0]].pause();
                                	}
                                }
                                if(hazards[m][1] < playerPos[0] + 35)
                                    actors[hazards[m][0]].flipped = true;
                                else
                                    actors[hazards[m][0]].flipped = false;
                            }
                        }
                        // The player sinks moveAmount px per frame until y+50 reaches 180. The
                        // player and hazard 1 are then hidden and hazard 0 moves to the player and
                        // plays animation 31.
                        if(actors[0].animation == 25 && actors[0].frame == 2 && playerPos[1] + 50 < 80+100)
                            actors[0].setFrame(0);
                        if(playerPos[1] + 50 < 80+100)
                            playerPos[1] += moveAmount;
                        else
                        {
                            actors[hazards[1][0]].visible = false;
                            actors[0].visible = false;
                            if(actors[hazards[0][0]].animation != 31)
                            {
                                hazards[0][1] = playerPos[0];
                                actors[hazards[0][0]].play();
                                actors[hazards[0][0]].flipped = false;
                                actors[hazards[0][0]].setAnimation((byte)31, (byte)0, (byte)1);
                                ((GameScreen)host).vibrate2(1000);
                                playSound("0406.mid", false);
                            } else
                                if(actors[hazards[0][0]].animation == 31 && actors[hazards[0][0]].animationDone)
                                {
                                    // Each time animation 31 finishes it restarts and counts one
                                    // more; after the third, the round is reported as failed.
                                    actors[hazards[0][0]].setAnimation((byte)31, (byte)0, (byte)1);
                                    missed++;
                                }
                        }
                        if(missed == 3)
                        {
                            finished = true;
                            failed = true;
                        }
                        return;
                    } else
                    {
                        // Phase 0: normal play. Surviving until the inherited timer reaches zero
                        // moves on to the winning phase 1.
                        updateBall();
                        if(super.timer.getSeconds() == 0)
                            phase = 1;
                    }
                break;
        }
        }
    }

    /**
     * Renders the current mode.
     */
    public final void drawOverlay(Graphics g)
    {
        String text;
        switch(mode)
        {
            case 1:
                drawCountingBackground(g);
                for(int i = 0; i < shots.length; i++) drawFlyer(g, shots[i][0], shots[i][1], shots[i][2]);
                if(flyerActive) drawFlyer(g, flyer[0], flyer[1], flyer[2]);
                // The entered count is centered on the bottom line; all stage texts are centered
                // at one third of the screen height.
                text = new StringBuffer().append(enteredCount).append("").toString();
                drawNumber(g, enteredCount, (host.getWidth()-textRenderer.textWidth(text))/2, host.getHeight()-textRenderer.lineHeight());
                if(completed) textRenderer.drawText(g, ((GameScreen)host).getText("COMPLETED"), (host.getWidth()-textRenderer.textWidth(((GameScreen)host).getText("COMPLETED")))/2, (host.getHeight()-textRenderer.lineHeight())/3);
            	if(showBest) textRenderer.drawText(g, new StringBuffer().append(((GameScreen)host).getText("BT")).append(" ").append(targetCount).toString(), (host.getWidth()-textRenderer.textWidth(new StringBuffer().append(((GameScreen)host).getText("BT")).append(" ").append(targetCount).toString()))/2, (host.getHeight()-textRenderer.lineHeight())/3);
            	if(showAccuracy)
            	{
            		// Accuracy is 100 minus the miscount as a percentage of the target; for
            		// example, a target of 20 and a count of 17 give (20 - 3) × 100 / 20 = 85. A
            		// miscount above twice the target shows 0.
            		int accuracy = 0;
            		if(Math.abs(targetCount - enteredCount) > targetCount * 2)
                		accuracy = 0;
                	else
                		accuracy = (((targetCount - Math.abs(targetCount - enteredCount)) * 100) / targetCount);
                	textRenderer.drawText(g, new StringBuffer().append(((GameScreen)host).getText("ACCURACY")).append(accuracy).append("%").toString(), (host.getWidth()-textRenderer.textWidth(new StringBuffer().append(((GameScreen)host).getText("ACCURACY")).append(accuracy).append("%").toString()))/2, (host.getHeight()-textRenderer.lineHeight())/3);
            	}
            	// The points text is shown only when the inherited variant is non-zero.
            	if(showEp && variant != 0)
            	{
            		textRenderer.drawText(g, ((GameScreen)host).getText("EP"), (host.getWidth()-textRenderer.textWidth(((GameScreen)host).getText("EP")))/2, (host.getHeight()-textRenderer.lineHeight())/3);
            		textRenderer.drawText(g, new StringBuffer().append("").append(score).toString(), (host.getWidth()-textRenderer.textWidth(new StringBuffer().append("").append(score).toString()))/2, ((host.getHeight()-textRenderer.lineHeight())/3)+10);
            	}
                break;
            case 2:
            	// Draw order matters: the scrolling background and bands come first, then the
            	// enemies, then actor 1 and the player on top. The counter, combo text and banner
            	// are drawn last.
            	drawScrollingBackground(g);
            	for(int i = 0; i < enemies.length; i++) {
                    drawEnemy(g, enemies[i][0], positions[enemies[i][0]][0], positions[enemies[i][0]][1]);
                    drawEnemy(g, enemies[i][0], positions[enemies[i][0]][0], positions[enemies[i][0]][1]);
                }
                drawFollower(g);
                if(actors[0].visible) drawPlayer(g);
                if(actors[12].animation == 21) drawTimer(g, scorePos[0], scorePos[1]);
                else
                if(actors[12].animation == 22) drawTimer(g, scorePos[0]-10, scorePos[1]);
                // The number shown is the enemies still to stomp: 10 minus hitCount.
                drawCentered(g, (10-hitCount), scoreX, scorePos[1], scoreY);
                if(messageTimer > 0){
                	textRenderer.drawText(g, new StringBuffer().append(this.comboText).append(streak).toString(), messagePos[0], messagePos[1]);
            	}
                drawEffectAt(g, 0, banner[0], banner[1]);
                break;
            case 4:
                drawDodgeBackground(g);
                for(int i = 0; i < stations.length; i++)
                    drawEffectSlot(g, 0, stations[i][0], stations[i][1]);
                // The warning band appears once the player's bottom (y+50) passes rowY[2], that is
                // for y above 48, and marks rowY[3], the line that knock-back pushes toward.
                if(playerPos[1] + 50 > rowY[2])
                {
                    g.setColor(255,0,0);
                    g.fillRect(0, rowY[3], host.getWidth(), 3);
                    g.drawString(dangerText, 2, rowY[3]-16, 0);
                }
                drawActorAt(g, 2, hazards[0][1], hazards[0][2]);
                drawActorAt(g, 3, hazards[1][1], hazards[1][2]);
                drawPlayerSprite(g);
                // Outside phase 1 a ball is drawn in the player's hands, 5 px in when facing right
                // and 15 px in when facing left. Actor 1 is then drawn at the position of the
                // rolling or thrown ball.
                if(phase != 1)
                {
                    if(actors[0].flipped)
                        drawBar(g, playerPos[0]+5, playerPos[1]+3);
                    else
                        drawBar(g, playerPos[0]+15, playerPos[1]+3);
                }
                drawBall(g);
                break;
        }
    }

    /**
     * Returns 1 once the round has finished as a success, -1 once it has finished as a failure,
     * and 0 while it is still running.
     */
    public final byte nextAction()
    {
        if(success)
        {
            if(finished)
                return 1;
        } else
            if(failed && finished)
                return -1;
        return 0;
    }

    public final void commitScore()
    {
        super.commitScore();
    }

    public final void onMessage(int value, String msg)
    {
        super.onMessage(value, msg);
    }
}
