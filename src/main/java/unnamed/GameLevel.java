/*
 * Runs one of five small arcade games inside a GameScreen, picked by levelType, and every input,
 * update and draw method switches on that value. load() loads the tile backdrop and then
 * initLevel() builds the actors, their start points in the parallel actorPositions array and the
 * HUD sheets. The host then calls the key handlers for input, tick() for one logic tick and
 * drawOverlay() to paint; draw copies each actorPositions entry into its actor just before painting it.
 * All game state lives in fields shared by these methods, with state or subMode as each game's
 * phase switch, and nextAction() turns the endRequested and levelDone flags into a win or a
 * loss. release() releases sheets and actors and drops the per-game arrays.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/*
 * Mini-game screen. levelType selects the game:
 *  4 - run and jump with a timing meter
 *  5 - bat and ball against a wall of bricks
 *  7 - aimed launch across rising steps
 *  8 - hook the items falling into four columns
 *  9 - shots at a keeper
 */
public final class GameLevel extends Level
{
	/**
	 * Seeded from the clock, so brick looks, wave layouts, shot timing and power jitter differ
	 * from run to run; randomInt draws from it as well.
	 */
	public Random		random = new Random(System.currentTimeMillis());

	/**
	 * Chooses the game; unknown values fall to the default branch of every switch and do nothing.
	 */
	private byte		levelType;
	/**
	 * Game played by each game index, in the order of the header's list: index 0 plays 4 and
	 * index 3 plays 8.
	 */
	private static final byte[]	gameTypes = {4, 5, 7, 8, 9};
	/**
	 * Index 0 to 2 into the three-entry difficulty tables such as hitRanges, meterSpeeds,
	 * waveCounts, goalTargets and aimDelays; a larger value would run past those arrays.
	 */
	private byte		difficulty;

	// ── Background ──────────────────────────────────────────
	private Disposable	backdropLayer;
	/**
	 * Only built for level 4, whose draw paints it as a second, faster strip at y 128; the other
	 * games leave it null.
	 */
	private Disposable	parallaxLayer = null;
	/**
	 * Holds a parsed grid only while loadBackground hands it to a Disposable, and is cleared again
	 * at the end of that method.
	 */
	private int[][]		tileGrid;

	// ── Sprites ─────────────────────────────────────────────
	private TileMap[]	hudSprites;
	/**
	 * Draw positions for hudSprites, entry for entry; release clears both arrays by the same
	 * index, so they must keep equal length. Empty rows mark sheets whose position is worked out
	 * at draw time.
	 */
	private int[][]		hudOffsets;
	/**
	 * Sprites of the running game; an actor's index is its role, fixed per level in initLevel and
	 * hard-coded throughout update and draw.
	 */
	private Sprite[]		actors;
	/**
	 * Logical x and y for the actor at the same index. Update and input methods move these, and
	 * draw copies them into the actor right before painting, so an actor's own x and y lag until
	 * the next draw.
	 */
	private int[][]		actorPositions;

	/**
	 * When phase is 1 or 2, nextAction compares the time since startTime with timeLimit (3000 ms
	 * unless changed): phase 2 becomes a loss and phase 1 a win once it runs out; any other phase
	 * ignores the clock.
	 */
	private int		phase;
	private boolean		endRequested = false;
	private boolean		levelDone = false;
	/**
	 * Frame counter of levels 4, 7 and 8. initLevel starts it at -1 so the first increment makes
	 * the first frame 0, which matters because level 8 compares it for equality with waveTimes.
	 */
	private long		tickCount = 0L;
	/**
	 * Phase of levels 4, 7, 8 and 9; each game gives the numbers its own meaning in update. Level
	 * 5 uses subMode instead.
	 */
	private byte		state = 0;
	/**
	 * Level 5 counts frames since the ball left the top; level 9 counts finished animation-6 runs
	 * of actor 0 against releaseDelay and is reset to 0 every frame of state 5.
	 */
	private int		hitCounter = 0;
	private long		startTime;
	private long		timeLimit = 3000L;

	/**
	 * Width and height of one tile; every layout point below is built from it, e.g. heroStart is 5
	 * by 8 tiles, so (80, 128).
	 */
	private final byte[]	tileSize = {16, 16};
	private final int[]	heroStart = {tileSize[0] * 5, tileSize[1] * 8};
	private final int[]	runStart = {-tileSize[0] * 4, tileSize[1] * 8};
	private final int[]	jumpPoint = {tileSize[0] * 4, tileSize[1] * 8};
	private final int[]	rivalStart = {tileSize[0] * 12, tileSize[1] * 6};
	private final int[]	rivalStop = {tileSize[0] * 5, tileSize[1] * 6};
	/**
	 * x -64, y 176 - 2 = 174; level 4 parks actor 4 at this x after each successful jump.
	 */
	private final int[]	ballRest = {-tileSize[0] * 4, tileSize[1] * 11 - tileSize[1] / 8};
	private final int[]	bannerStart = {-tileSize[0] * 3, tileSize[1] * 7};
	private final int[]	livesPoint = {tileSize[0] * 8, 0};
	/**
	 * x, y and width of the level 4 timing meter: it starts at (48, 192) and is 80 pixels wide;
	 * meterCount 0 to 100 is mapped across that width.
	 */
	private final int[]	meterBox = {tileSize[0] * 3, tileSize[1] * 12, 80, 0};
	/**
	 * Field initialisers run after the superclass constructor returns, so host must already be
	 * set by then for this and the other host-sized points.
	 */
	private final int[]	paddleStart = {tileSize[0] * 6 - tileSize[0] / 2, host.getHeight() - tileSize[1] * 5};
	private final int[]	bossStart = {tileSize[0] * 4 - tileSize[0] / 8 * 2, tileSize[1] * 2};
	private final int[]	ballStart = {tileSize[0] * 5, host.getHeight() - tileSize[1] * 2};
	/**
	 * Ten back-lane positions, alternating left (x -16) and right (canvas width - 16) over five
	 * rows at y 48, 80, 112, 144 and 176; even indexes are left and odd right, which checkHits
	 * relies on when it picks i * 2 or i * 2 + 1.
	 */
	private final int[][]	wallPoints = {{-tileSize[0], tileSize[1] * 3}, {host.getWidth() - tileSize[0], tileSize[1] * 3},
			{-tileSize[0], tileSize[1] * 5}, {host.getWidth() - tileSize[0], tileSize[1] * 5}, {-tileSize[0], tileSize[1] * 7},
			{host.getWidth() - tileSize[0], tileSize[1] * 7}, {-tileSize[0], tileSize[1] * 9},
			{host.getWidth() - tileSize[0], tileSize[1] * 9}, {-tileSize[0], tileSize[1] * 11},
			{host.getWidth() - tileSize[0], tileSize[1] * 11}};
	/**
	 * Start points of the eleven bricks, actors 1 to 11: six on y 48, three on y 64 and two on y
	 * 80, matching rowTops and rowMembers.
	 */
	private final int[][]	brickPoints = {{-tileSize[0] / 4 * 1, tileSize[1] * 3}, {tileSize[0] * 2 - tileSize[0] / 4 * 2, tileSize[1] * 3},
			{tileSize[0] * 4 - tileSize[0] / 4 * 3, tileSize[1] * 3}, {tileSize[0] * 6 - tileSize[0] / 4 * 4, tileSize[1] * 3},
			{tileSize[0] * 8 - tileSize[0] / 4 * 5, tileSize[1] * 3}, {tileSize[0] * 10 - tileSize[0] / 4 * 6, tileSize[1] * 3},
			{tileSize[0] * 2 - tileSize[0] / 4 * 2, tileSize[1] * 4}, {tileSize[0] * 4, tileSize[1] * 4},
			{tileSize[0] * 8 - tileSize[0] / 4 * 5, tileSize[1] * 4}, {tileSize[0] * 4 - tileSize[0] / 4 * 3, tileSize[1] * 5},
			{tileSize[0] * 6 - tileSize[0] / 4 * 4, tileSize[1] * 5}};
	/**
	 * Gates start at x -32 and 0 on the left and 144 and 176 on the right; the intro moves the
	 * left pair right and the right pair left.
	 */
	private final int[][]	gatePoints = {{tileSize[0] * -2, tileSize[1] * 3}, {0, tileSize[1] * 3}, {tileSize[0] * 9, tileSize[1] * 3},
			{tileSize[0] * 11, tileSize[1] * 3}};
	private final int[]	bannerPoint = {-tileSize[0], tileSize[1] - tileSize[1] / 2};
	/**
	 * Level 8 play grid: x 20, y 20, 128 wide and 128 high, cut into four columns at x 20, 52, 84,
	 * 116 and five rows at y 20, 45, 71, 96, 122 by integer division.
	 */
	private final int[]	gridBox = {tileSize[0] * 1 + tileSize[0] / 4, tileSize[1] * 1 + tileSize[1] / 4, tileSize[0] * 8, tileSize[1] * 8};
	/**
	 * Player's surface spot in level 8: x 20, y 140; dives and catches are measured from this y.
	 */
	private final int[]	playerPoint = {gridBox[0], tileSize[1] * 9 - tileSize[1] / 4};
	private final int[]	enemyStart = {tileSize[0] * 20, tileSize[1] * 9};
	private final int[]	catcherStart = {tileSize[0] * 20, tileSize[1] * 9 - tileSize[1] / 4};
	private final int[]	boatPoint = {tileSize[0] * 1 - tileSize[0] / 4, tileSize[1] * 9};
	private final int[]	ropeStart = {tileSize[0] * 7, tileSize[1] * 9};
	private final int[]	ropePoint = {tileSize[0] * 7 + tileSize[0] / 4, tileSize[1] * 10 - tileSize[0] / 2};
	private final int[]	hookStart = {tileSize[0] * 7, tileSize[1] * 9};
	private final int[]	catchCounterPoint = {tileSize[0] * 7, 0};
	/**
	 * Final positions of level 8 actors 4 to 7; initLevel first gives them column-top positions in
	 * a shared loop and then overwrites them with these.
	 */
	private final int[][]	sidePoints = {{tileSize[0], tileSize[1] * 2}, {tileSize[0] * 9 + tileSize[0] / 4, tileSize[1] * 2},
			{tileSize[0], tileSize[1] * 5}, {tileSize[0] * 9 + tileSize[0] / 4, tileSize[1] * 5}};
	/**
	 * Positions of level 8 actors 33 and 34.
	 */
	private final int[][]	cornerPoints = {{-tileSize[0] * 2, tileSize[1] * 10}, {tileSize[0] * 10 + tileSize[0] / 2, tileSize[1] * 10}};
	/**
	 * Left and right screen-edge places of the warning arrow, actor 42, in level 8.
	 */
	private final int[][]	arrowPoints = {{tileSize[0] / 4, tileSize[1] * 11}, {host.getWidth() - tileSize[0], tileSize[1] * 11}};
	private final int[]	keeperPoint = {tileSize[0] * 4, tileSize[1] / 8};
	private final int[]	shotStart = {tileSize[0] * -4, tileSize[1] * 10};
	/**
	 * Right screen edge; in level 9 state 4 the ball rolls right until it reaches this x, then
	 * restarts from shotStart.
	 */
	private final int[]	shotEnd = {host.getWidth(), tileSize[1] * 10};
	private final int[]	netPoint = {tileSize[0] * 8, tileSize[1] * 11};
	private final int[]	goalPoint = {-tileSize[0] / 4, tileSize[1] * 5};
	private final int[]	resultPoint = {tileSize[0] + tileSize[0] / 2, tileSize[1] * 5};
	private final int[]	goalCounterPoint = {tileSize[0] * 7, 0};
	/**
	 * The level 9 shot rises from y 160 until it is no longer below y 128, where the goal or block
	 * is decided.
	 */
	private final int	shotTopY = tileSize[1] * 8;
	private final int[]	jumperStart = {0, tileSize[1] * 8};
	/**
	 * Launch spot of level 7's thrown actor 10 at (24, 172); aimCenter and the dotted aim line
	 * start half a tile further in.
	 */
	private final int[]	launchPoint = {tileSize[0] + tileSize[0] / 2, tileSize[1] * 11 - tileSize[0] / 4};
	/**
	 * Only x is read: left of x 80 the thrown actor moves itself, past it the world scrolls
	 * instead.
	 */
	private final int[]	launchLimit = {tileSize[0] * 5, tileSize[1] * 9};
	private final int[]	islandStart = {tileSize[0] * 5, tileSize[1] * 3};
	/**
	 * Level 7 actor 11 slides left with the steps but stops at x 0.
	 */
	private final int[]	islandStop = {0, tileSize[1] * 9};
	/**
	 * First step of level 7 at (64, 116); each further step is one stepWidth right and one
	 * stepRise up.
	 */
	private final int[]	stepStart = {tileSize[0] * 4, tileSize[1] * 7 + tileSize[1] / 4};
	private final int[]	comboPoint = {tileSize[0] * 4, tileSize[0] * 2};
	/**
	 * Only the y of this and the next three points is used, because draw centres the texts
	 * horizontally; comboPoint above is used with both parts.
	 */
	private final int[]	pointsLabelPoint = {tileSize[0] * 2, tileSize[0] * 5};
	private final int[]	pointsValuePoint = {tileSize[0] / 2, tileSize[0] * 7};
	private final int[]	hitsLabelPoint = {tileSize[0] * 2 + tileSize[0] / 2, tileSize[0] * 5};
	private final int[]	hitsValuePoint = {tileSize[0] * 2 + tileSize[0] / 2, tileSize[0] * 7};
	/**
	 * Lower and upper bound of runSpeed in level 4.
	 */
	private final int[]	speedRange = {0, 5};

	// ── Level 4 ─────────────────────────────────────────────
	private int		runSpeed = 0;
	/**
	 * Horizontal speed of level 4 actor 4 in pixels per frame; moveBall raises it by 1 a frame up
	 * to 4 and resets it to -10 once the actor reaches actor 1's x, so it keeps bouncing off the
	 * runner.
	 */
	private int		velocity = 2;
	/**
	 * Frames left before decayRunSpeed may lower runSpeed by one; refilled to 5 each time.
	 */
	private int		decayTimer = 5;
	/**
	 * Scroll offsets, kept below the layer width by modulo, of the level 4 backdrop (scrollX) and
	 * the faster lower strip (stripScrollX).
	 */
	private int		scrollX = 0;
	private int		stripScrollX = 0;
	/**
	 * Run-up sub-phase of level 4 state 4: 5 while running, 6 while standing at the jump point
	 * with the meter live.
	 */
	private byte		runUpPhase = 0;
	/**
	 * Successful jumps still needed in level 4, starting at 4; each landed jump takes one, and at
	 * 0 the level heads to its winning state 3. It is drawn as the number beside actor 5.
	 */
	private byte		jumpsLeft = 1;
	/**
	 * Set once actor 3 shows frame 1 of animation 3 in state 3; from then actor 4 slides left 10
	 * pixels a frame.
	 */
	private boolean		ballLaunched = false;
	/**
	 * Step sign of the meter marker, flipped by updateMeter at the ends.
	 */
	private byte		direction = 1;
	/**
	 * Frames spent in level 4 state 2; actor 0 only starts walking after 50.
	 */
	private int		missFrames = 0;
	/**
	 * Width in pixels of the centred success window of the 80-pixel meter, per difficulty.
	 */
	private final int[]	hitRanges = {20, 20, 16};
	/**
	 * Marker position as a percentage of the meter width; initLevel starts it at 50, the centre.
	 */
	private int		meterCount = 0;
	/**
	 * True only while actor 1 stands at the jump point; a fire press while it is false always
	 * counts as a miss.
	 */
	private boolean		meterFlag = false;
	/**
	 * Percentage points the marker moves per frame on each difficulty.
	 */
	private final int[]	meterSpeeds = {3, 6, 7};
	/**
	 * Shows the aim marker above the meter after a fire press; state 1 turns it off again.
	 */
	private boolean		showAim = false;

	// ── Level 5 ─────────────────────────────────────────────
	private final byte[]	brickIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
	/**
	 * Actor indexes of the four intro gates in level 5.
	 */
	private final byte[]	gateIds = {12, 13, 14, 15};
	/**
	 * Actor indexes of the ten back-lane actors on the two side walls of level 5.
	 */
	private final byte[]	backLaneIds = {16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
	/**
	 * Only [0] is read: the 70-pixel hit width of the boss, centred on its actor, used by
	 * checkHits for row 0.
	 */
	private final int[]	bossHitBox = {70, 16};
	/**
	 * [0] is the width of a brick's hit box centred on the brick and [1] the height of each row
	 * band from its rowTops entry; update also reuses [0] as the 30-pixel depth of the band where
	 * the paddle swings.
	 */
	private final int[]	brickHitBox = {30, 16};
	/**
	 * 70 pixels wide, centred on the paddle's x + 15; [1] is the 16-pixel band below ballStart's y
	 * in which the ball bounces off the paddle.
	 */
	private final int[]	paddleHitBox = {70, 16};
	/**
	 * 70 / 4 = 17 pixels per quarter of the paddle; the quarter under the ball picks its new
	 * direction.
	 */
	private final int	slotWidth = paddleHitBox[0] / 4;
	/**
	 * Limits on the ball centre's x: 16 on the left, two tiles right of the left wall, and the
	 * right wall's x; crossing one flips xFactor.
	 */
	private final int[]	sideBounds = {wallPoints[0][0] + tileSize[0] * 2, wallPoints[1][0]};
	/**
	 * Top y of the four hit rows; rowMembers names the actors tested in each.
	 */
	private final int[]	rowTops = {tileSize[1] * 2, tileSize[1] * 3, tileSize[1] * 4, tileSize[1] * 5};
	/**
	 * Actor indexes per row: the boss alone in row 0, then bricks 1 to 6, 7 to 9 and 10 to 11.
	 */
	private final int[][]	rowMembers = {{0}, {1, 2, 3, 4, 5, 6}, {7, 8, 9}, {10, 11}};
	/**
	 * Ball centre in level 5, taken from actor 26's position plus half its size; serve, bounce and
	 * hit tests all read it.
	 */
	private int[]		ballCenter = null;
	/**
	 * Per-step ball speed as {dx, dy}: the outer paddle quarters (steps 0 and 3) give 4 across and
	 * 1 vertical, the inner quarters 3 across and 4 vertical.
	 */
	private int[][]		ballSteps = null;
	private byte		step = 0;
	/**
	 * Added to both ballSteps parts; raised by one on each side-wall bounce made while rising, at
	 * most 3.
	 */
	private int		ballBoost = 0;
	/**
	 * Direction signs of the ball: xFactor 1 right and -1 left, yFactor -1 up and 1 down.
	 */
	private byte		xFactor = 1;
	private byte		yFactor = -1;
	/**
	 * Health per slot: index 0 is the boss, 1 to 11 the bricks with the same index as their actor.
	 * A slot at 0 or below counts down to -10 while blinking; below -10 it stays hidden.
	 */
	private byte[]		hitPoints = new byte[brickIds.length + 1];
	/**
	 * Starting health of a brick per difficulty; the boss always starts at bossHealth.
	 */
	private final byte[]	brickHealth = {1, 1, 2};
	private byte		bossHealth = 10;
	/**
	 * Level 5 phase: 0 intro, 4 waiting to serve, 5 ball in play, 3 ball out at the top (win
	 * path), 2 ball lost below the screen (loss path).
	 */
	private byte		subMode = 0;
	/**
	 * Intro frame counter: 0 to 10 wait, 11 waits for the bricks to settle, 12 to 21 wait before
	 * actor 27 plays.
	 */
	private byte		introCounter = 0;
	/**
	 * False from a paddle bounce until the paddle's swing animation 9 or 11 finishes; while false,
	 * left and right input is ignored in subMode 5.
	 */
	private boolean		paddleReady = true;
	/**
	 * Set when the back-lane actors first appear, so the next intro frame switches them to their
	 * resting animations and starts play.
	 */
	private boolean		wallsShown = false;
	/**
	 * Smallest and largest paddle x: one tile in from each edge, allowing for the paddle's own
	 * width.
	 */
	private int[]		paddleLimits = null;

	// ── Level 8 ─────────────────────────────────────────────
	private final int[]	waveCounts = {10, 11, 12};
	/**
	 * The player stands half a tile left of a column's x; every column position test adds this
	 * offset.
	 */
	private final int	playerOffsetX = -tileSize[0] / 2;
	/**
	 * Selected column 0 to 3; moving and hooking are only allowed while the player stands exactly
	 * on its x.
	 */
	private byte		column = 0;
	/**
	 * Per column, true while the pulled-out bottom item (actor 28 + column) slides off to the
	 * left.
	 */
	private boolean[]	columnCleared;
	/**
	 * Per column, true while the rest of the stack moves down one row after a pull.
	 */
	private boolean[]	columnDropping;
	/**
	 * Flips every frame so full columns shake 2 pixels up and down without drifting.
	 */
	private int		shakeSign = 1;
	/**
	 * Hook tip x at full reach: 112 + 48 = 160; at 2 pixels a frame a pull needs fire held for 24
	 * frames.
	 */
	private final int	hookReach = hookStart[0] + tileSize[0] * 3;
	/**
	 * The enemy turns round only beyond x -320 or 480, well off screen, so it stays away for a
	 * while between passes.
	 */
	private final int[]	enemyRange = {tileSize[0] * -20, tileSize[0] * 30};
	private byte		enemyDir = -1;
	private boolean		diving = false;
	/**
	 * The player can dive from y 140 toward 172; moving in steps of 7, it can end a few pixels
	 * past that.
	 */
	private final int[]	diveRange = {playerPoint[1], playerPoint[1] + tileSize[1] * 2};
	/**
	 * The enemy only catches the player while its y is 140 to 148: one dive step (147) is not deep
	 * enough, two (154) are.
	 */
	private final int[]	catchRange = {playerPoint[1], playerPoint[1] + tileSize[1] / 2};
	/**
	 * Only [1] is read: the 32-pixel horizontal reach of a catch.
	 */
	private final int[]	catchWidth = {0, tileSize[0] * 2};
	/**
	 * True while the dive key is held; riseBack only lifts the player when it is false.
	 */
	private boolean		diveHeld = false;
	/**
	 * Frames since the player was caught; at 50 the round resets or, on the third catch, the level
	 * is lost.
	 */
	private int		caughtTimer = 0;
	private boolean		hookOut = false;
	/**
	 * Length in frames over which the waves of each difficulty are spread.
	 */
	private final int[]	waveDurations = {1300, 1200, 900};
	/**
	 * Average gap between waves, duration / count: 130 frames on difficulty 0, 100 on 1 and 75 on
	 * 2.
	 */
	private int		waveInterval = 0;
	/**
	 * Items stacked in each column, starting at 1; a sixth item sinks the boat and loses, and all
	 * columns at 0 after the last wave wins.
	 */
	private int[]		stackHeights;
	/**
	 * One row per wave and one entry per column: -1 for no item, else the item kind 0 or 1.
	 */
	private int[][]		waveSpawns;
	/**
	 * Random 0 to 3 per wave and column, filled by initLevel.
	 */
	private int[][]		monsterOffsets;
	/**
	 * Frame at which each wave drops; strictly increasing, at least 50 frames apart.
	 */
	private int[]		waveTimes;
	/**
	 * Items pulled out so far; the HUD shows targetCount minus this.
	 */
	private int		caughtCount = 0;
	/**
	 * Hook tip x per column, reset to hookStart's x whenever fire is released or a pull completes.
	 */
	private int[]		hookLengths;
	private int		waveIndex = 0;
	/**
	 * Per column, true while that column's new item (actor 0 to 3) is falling.
	 */
	private boolean[]	columnFalling;
	/**
	 * Times the player has been caught; the third loses the level.
	 */
	private byte		caughtTimes = 0;
	/**
	 * Total items of the level: the four that start in the columns plus every item in waveSpawns.
	 */
	private int		targetCount = 0;
	/**
	 * Set in state 2 when the boat is hit; from then draw paints hudSprites[1] at the boat.
	 */
	private boolean		boatHit = false;

	// ── Level 9 ─────────────────────────────────────────────
	private byte		side = 0;
	/**
	 * Toggled by fire in level 9 state 1; while true actor 0 runs its 0 and 6 chain in update,
	 * while false updatePlayer lets it settle.
	 */
	private boolean		keeperJump = false;
	/**
	 * Rising speed of the shot in pixels per frame; one is picked at random for each shot.
	 */
	private final byte[]	shotSpeeds = {5, 12, 20};
	private int		goals = 0;
	/**
	 * Goals needed per difficulty; reaching it wins, running out of time first loses.
	 */
	private final int[]	goalTargets = {7, 9, 10};
	/**
	 * Random 0 to 3 picked on a goal; draw turns it into one of two sheets and one of two frames.
	 */
	private byte		resultFrame = 0;
	private boolean		showResult;
	private boolean		scored;
	/**
	 * Frames since the result was turned on; it ticks every frame and is reset when showResult is
	 * set, and draw uses it for the growing flash.
	 */
	private int		resultTimer;
	/**
	 * Number of finished animation-6 runs of actor 0 before the shot is released, 0 to 9.
	 */
	private byte		releaseDelay;
	private byte		shotSpeed;
	private boolean		showHint = false;
	/**
	 * True from the shot's release until it reaches shotTopY; on difficulty above 0 the hint stays
	 * visible meanwhile.
	 */
	private boolean		shotRising = false;
	private int[]		backdropOffset = null;
	/**
	 * Frames the ball still moves up 1 pixel after the shot is decided, before it drops.
	 */
	private int		bounceSteps = 0;
	/**
	 * Indexes into hudSprites of the two result sheets.
	 */
	private final byte[]	resultSheets = {1, 2};
	/**
	 * Each of these pairs holds the animation for side 0 and for side 1 of the same ball move;
	 * side flips after every shot.
	 */
	private final byte[]	shotAnims = {2, 9};
	private final byte[]	blockedAnims = {3, 10};
	private final byte[]	goalAnims = {4, 11};
	private final byte[]	readyAnims = {5, 12};
	private final byte[]	rollAnims = {6, 13};
	private final byte[]	restAnims = {7, 14};
	private final byte[]	restAltAnims = {8, 15};

	// ── Level 7 ─────────────────────────────────────────────
	private final int[]	stepSpeedsX = {4, 6, 6, 6, 8};
	/**
	 * Per-frame scroll of steps, island and jumper while actor 10 flies, indexed by powerIndex:
	 * index 0 moves them 4 left and 2 down, index 4 moves them 8 and 4.
	 */
	private final int[]	stepSpeedsY = {2, 3, 3, 3, 4};
	/**
	 * Power at launch for powerIndex 0 to 4 before the random cut; power drops by 5 a frame, and
	 * each time it equals one of the first four values powerIndex falls by one.
	 */
	private final int[]	powerLevels = {50, 100, 150, 200, 500};
	/**
	 * Climb per frame of actor 10 for each aim direction; index 0 is straight up and 4 straight
	 * right, which does not climb at all.
	 */
	private final int[]	liftSpeeds = {25, 20, 4, 6, 0};
	/**
	 * Rightward speed of actor 10 for each aim direction while it still moves on its own.
	 */
	private final int[]	forwardSpeeds = {0, 6, 8, 10, 12};
	/**
	 * 48 pixels from aimCenter (32, 180) to each aim point.
	 */
	private final int	aimRadius = tileSize[0] * 3;
	private final int[]	aimCenter = {launchPoint[0] + tileSize[0] / 2, launchPoint[1] + tileSize[1] / 2};
	/**
	 * Five aim directions from straight up at (32, 132) to straight right at (80, 180), the three
	 * between given by fixed offsets.
	 */
	private final int[][]	aimPoints = {{aimCenter[0], aimCenter[1] - aimRadius}, {aimCenter[0] + tileSize[0] + tileSize[0] / 4, aimCenter[1] - aimRadius + tileSize[0] / 4},
			{aimCenter[0] + aimRadius / 2 + tileSize[0] - 8, aimCenter[1] - aimRadius / 2 - 10},
			{aimCenter[0] + aimRadius - tileSize[0] / 4, aimCenter[1] - tileSize[0] - tileSize[0] / 4}, {aimCenter[0] + aimRadius, aimCenter[1]}};
	/**
	 * Each step is one tile higher and two tiles further right than the previous; with 9 steps the
	 * staircase spans 288 by 144 pixels, which is also the wrap distance in update.
	 */
	private final int	stepRise = tileSize[1];
	private final int	stepWidth = tileSize[0] * 2;
	private final int[]	hitSize = {tileSize[0], tileSize[1]};
	/**
	 * Frames per aim or power step on each difficulty; smaller is faster.
	 */
	private final int[]	aimDelays = {4, 3, 1};
	/**
	 * Current aim direction 0 to 4, swept back and forth in state 0 and frozen once charging
	 * starts.
	 */
	private byte		aimIndex = 0;
	private byte		aimDir = 1;
	/**
	 * While charging it cycles 2 to 6 so it can mark one of the aim-line dots; at release 2 is
	 * taken off so it indexes 0 to 4 into the speed and power tables.
	 */
	private byte		powerIndex = 0;
	/**
	 * Remaining flight power, 5 less each flight frame; at or below 0 the thrown actor drops.
	 */
	private int		power = 0;
	/**
	 * Set by the second fire press; stops powerIndex from cycling while the throw animation plays.
	 */
	private boolean		launching = false;
	private int		backdropX = 0;
	private int		backdropY = 0;
	/**
	 * Only used for aim 4: once actor 10 reaches launchLimit's x it turns back and falls.
	 */
	private boolean		descending = false;
	/**
	 * Steps hit during this throw; shown as a combo and worth 20 points each.
	 */
	private int		stepsHit = 0;
	private String		comboLabel = null;
	private boolean		showHits = false;
	private boolean		showPointsLabel = false;
	private boolean		showPoints = false;
	private String		completedText = null;
	private String		pointsText = null;
	private String		hitsText = null;

	// ── Hint ────────────────────────────────────────────────
	/**
	 * Animation of the shared sheet "0000" picked by setHint; null until the first setHint, and
	 * then drawHint and drawHintAt paint nothing.
	 */
	private Sprite		hintSprite = null;
	private final int[]	hintPoint = {0, 0};

	public GameLevel(String name, BaseCanvas host,
			byte gameIndex, byte diff,
			int roundMode, int bet)
	{
		// Passes the level data, type and difficulty up to Level; all loading waits for
		// load.
		super(name, null, null, host, roundMode, gameIndex, diff);
		this.levelType = gameTypes[gameIndex];
		this.difficulty = diff;
		super.lives = 1;
	}

	// ── Lifecycle ───────────────────────────────────────────
	public final void load()
	{
		// result steps let the host show progress; the backdrop is loaded first and
		// initLevel then builds the actors and HUD of the chosen game.
		super.load();
		result = 20;
		loadBackground();
		result = 40;
		result = 60;
		initLevel();
		result = 80;
		result = 100;
	}

	private void loadBackground()
	{
		// Reads the level's tile data, named from level, and builds one Disposable from the
		// first grid of the first parsed entry; level 4 also builds a second layer from the next
		// grid, and the tileset name differs by level type.
		switch (levelType)
		{
			case 4:
			{
				int[][][] layers = GameScreen.parseLayers(((GameScreen) host).getRaw("GTA" + level))[0];
				tileGrid = layers[0];
				backdropLayer = new Disposable((GameScreen) host, this, "0400", tileSize[0], tileSize[1], tileGrid);
				tileGrid = layers[1];
				parallaxLayer = new Disposable((GameScreen) host, this, "0400", tileSize[0], tileSize[1], tileGrid);
				// Once both level 4 layers are built, every row and grid of the parsed data is
				// cleared so this method holds none of it.
				for (int i = 0; i < layers.length; i++)
				{
					for (int j = 0; j < layers[i].length; j++)
					{
						layers[i][j] = null;
					}
					layers[i] = null;
				}
				break;
			}
			case 5:
				tileGrid = GameScreen.parseLayers(((GameScreen) host).getRaw("GTA" + level))[0][0];
				backdropLayer = new Disposable((GameScreen) host, this, "0400", tileSize[0], tileSize[1], tileGrid);
				break;
			case 7:
				tileGrid = GameScreen.parseLayers(((GameScreen) host).getRaw("GTA" + level))[0][0];
				backdropLayer = new Disposable((GameScreen) host, this, "0400", tileSize[0], tileSize[1], tileGrid);
				break;
			case 8:
				tileGrid = GameScreen.parseLayers(((GameScreen) host).getRaw("GTA" + level))[0][0];
				backdropLayer = new Disposable((GameScreen) host, this, "0700", tileSize[0], tileSize[1], tileGrid);
				break;
			case 9:
				tileGrid = GameScreen.parseLayers(((GameScreen) host).getRaw("GTA" + level))[0][0];
				backdropLayer = new Disposable((GameScreen) host, this, "0800", tileSize[0], tileSize[1], tileGrid);
				break;
			default:
				break;
		}
		tileGrid = null;
	}

	private void initLevel()
	{
		// Resets every field the chosen game reads, creates its actors at fixed indexes with their
		// start points and loads its HUD sheets; update, draw and the input methods all depend on
		// these indexes.
		switch (levelType)
		{
			// Level 4 starts in the run-up (state 4, runUpPhase 5) with 4 jumps to make and the
			// meter marker centred; velocity -10 sends actor 4 left first.
			case 4:
				tickCount = -1L;
				velocity = -10;
				state = 4;
				runUpPhase = 5;
				setHint((byte) 31);
				showAim = false;
				meterCount = 50;
				meterFlag = false;
				jumpsLeft = 4;
				ballLaunched = false;
				missFrames = 0;
				// Roles by index: 0 starts at rivalStart, 1 is the runner moved by runSpeed, 2 and
				// 3 share heroStart and take turns being visible, 4 is moved by moveBall, 5 is
				// drawn next to the jumpsLeft number.
				actors = new Sprite[6];
				actors[2] = new Sprite("0401", (byte) 0, (byte) 0, true);
				actors[3] = new Sprite("0402", (byte) 1, (byte) 0, false);
				actors[3].visible = false;
				actors[1] = new Sprite("0403", (byte) 0, (byte) 0, false);
				actors[0] = new Sprite("0404", (byte) 0, (byte) 0, false);
				actors[4] = new Sprite("0001", (byte) 0, (byte) 0, false);
				actors[5] = new Sprite("0403", (byte) 9, (byte) 0, false);
				actorPositions = new int[][] {{rivalStart[0], rivalStart[1]}, {jumpPoint[0] - tileSize[0] * 2, jumpPoint[1]}, {heroStart[0], heroStart[1]},
						{heroStart[0], heroStart[1]}, {jumpPoint[0] - tileSize[0] * 3, ballRest[1]}, {livesPoint[0], livesPoint[1]}};
				// Sheet 0 is the banner of state 3, 1 the shadow drawn under actors 0 to 3, 2 the
				// meter cells, 3 the two-part marker and 4 the aim marker.
				hudSprites = new TileMap[5];
				hudSprites[0] = ((GameScreen) host).loadMapFile("0410");
				hudSprites[1] = ((GameScreen) host).loadMapFile("0411");
				hudSprites[2] = ((GameScreen) host).loadSheet("0412", 6, 1);
				hudSprites[3] = ((GameScreen) host).loadSheet("0413", 2, 1);
				hudSprites[4] = ((GameScreen) host).loadMapFile("0414");
				hudOffsets = new int[][] {{bannerStart[0], bannerStart[1]}, {0, 0}, {meterBox[0], meterBox[1]}, {meterBox[0], meterBox[1]}, {meterBox[0], meterBox[1]}};
				setHintPosition((host.getWidth() - 22) / 2, tileSize[1] * 6);
				resetHint();
				return;
			// Level 5 layout: 0 boss, 1 to 11 bricks, 12 to 15 gates, 16 to 25 back lane, 26 ball,
			// 27 an intro actor, 28 paddle, 29 a fixed banner, 30 the actor that replaces the ball
			// when it leaves the top; bricks, gates, back lane, 28 and 30 start hidden.
			case 5:
				paddleReady = true;
				wallsShown = false;
				subMode = 0;
				introCounter = 0;
				ballBoost = 0;
				ballCenter = new int[2];
				actors = new Sprite[31];
				actors[0] = new Sprite("0502", (byte) 9, (byte) 0, true);
				for (int i = 0; i < brickIds.length; i++)
				{
					// Each brick starts in animation 3 or 5 at random; the intro later pairs 4
					// with 3 and 6 with 5.
					if (Math.abs(random.nextInt() % 2) == 0)
					{
						actors[brickIds[i]] = new Sprite("0501", (byte) 3, (byte) 1, true);
					}
					else
					{
						actors[brickIds[i]] = new Sprite("0501", (byte) 5, (byte) 1, true);
					}
					actors[brickIds[i]].pause();
					actors[brickIds[i]].visible = false;
				}
				for (int i = 0; i < gateIds.length; i++)
				{
					actors[gateIds[i]] = new Sprite("0502", (byte) 5, (byte) 1, false);
					actors[gateIds[i]].visible = false;
				}
				if (backLaneIds != null)
				{
					for (int i = 0; i < backLaneIds.length; i++)
					{
						actors[backLaneIds[i]] = new Sprite("0502", (byte) 1, (byte) 1, true);
						actors[backLaneIds[i]].visible = false;
					}
				}
				actors[28] = new Sprite("0501", (byte) 9, (byte) 1, true);
				actors[28].pause();
				actors[28].visible = false;
				actors[27] = new Sprite("0502", (byte) 0, (byte) 1, true);
				actors[27].pause();
				actors[26] = new Sprite("0001", (byte) 0, (byte) 0, false);
				actors[26].pause();
				actors[29] = new Sprite("0511", (byte) 0, (byte) 1, true);
				actors[30] = new Sprite("0001", (byte) 2, (byte) 0, false);
				actors[30].visible = false;
				actorPositions = new int[][] {{bossStart[0], bossStart[1]}, {brickPoints[0][0], brickPoints[0][1]}, {brickPoints[1][0], brickPoints[1][1]},
						{brickPoints[2][0], brickPoints[2][1]}, {brickPoints[3][0], brickPoints[3][1]}, {brickPoints[4][0], brickPoints[4][1]},
						{brickPoints[5][0], brickPoints[5][1]}, {brickPoints[6][0], brickPoints[6][1]}, {brickPoints[7][0], brickPoints[7][1]},
						{brickPoints[8][0], brickPoints[8][1]}, {brickPoints[9][0], brickPoints[9][1]}, {brickPoints[10][0], brickPoints[10][1]},
						{gatePoints[0][0], gatePoints[0][1]}, {gatePoints[1][0], gatePoints[1][1]}, {gatePoints[2][0], gatePoints[2][1]}, {gatePoints[3][0], gatePoints[3][1]},
						{wallPoints[0][0], wallPoints[0][1]}, {wallPoints[1][0], wallPoints[1][1]}, {wallPoints[2][0], wallPoints[2][1]}, {wallPoints[3][0], wallPoints[3][1]},
						{wallPoints[4][0], wallPoints[4][1]}, {wallPoints[5][0], wallPoints[5][1]}, {wallPoints[6][0], wallPoints[6][1]}, {wallPoints[7][0], wallPoints[7][1]},
						{wallPoints[8][0], wallPoints[8][1]}, {wallPoints[9][0], wallPoints[9][1]}, {ballStart[0], ballStart[1]}, {paddleStart[0], paddleStart[1]}, {paddleStart[0], paddleStart[1]},
						{bannerPoint[0], bannerPoint[1]}, {ballStart[0], ballStart[1]}};
				// Actor 29 is placed once here because draw paints it without copying its
				// position.
				actors[29].x = actorPositions[29][0];
				actors[29].y = actorPositions[29][1];
				// slot 0 is the boss, the rest are bricks; on the easiest level the last rows start destroyed
				for (int i = 0; i < hitPoints.length; i++)
				{
					if (i == 0)
					{
						hitPoints[i] = bossHealth;
					}
					else if (difficulty == 0)
					{
						// With 12 slots, indexes 7 to 11 start at -10 on difficulty 0;
						// updateBricks hides them on its first pass without scoring, so the
						// easiest level has only bricks 1 to 6.
						if (i < hitPoints.length - 5)
						{
							hitPoints[i] = brickHealth[difficulty];
						}
						else
						{
							hitPoints[i] = -10;
						}
					}
					else
					{
						hitPoints[i] = brickHealth[difficulty];
					}
				}
				// ballCenter must hold the ball centre before the first serve, since subMode 4 reads
				// it and only subMode 5 refreshes it.
				ballCenter[0] = actorPositions[26][0] + actors[26].getWidth() / 2;
				ballCenter[1] = actorPositions[26][1] + actors[26].getHeight() / 2;
				ballSteps = new int[][] {{4, 1}, {3, 4}, {3, 4}, {4, 1}};
				// Needs actor 28 already built, because its width sets the right limit.
				paddleLimits = new int[] {tileSize[0], host.getWidth() - actors[28].getWidth() - tileSize[0]};
				// The level timer stays paused through the intro; the last intro step or skipIntro
				// resumes it.
				timer.stop();
				return;
			// Level 7 starts aiming (state 0) from aim 0, with powerIndex at 2, the first charging
			// value.
			case 7:
				tickCount = -1L;
				aimIndex = 0;
				powerIndex = 2;
				aimDir = 1;
				showHits = false;
				showPointsLabel = false;
				showPoints = false;
				launching = false;
				descending = false;
				backdropY = 0;
				state = 0;
				actors = new Sprite[12];
				actors[0] = new Sprite("0402", (byte) 10, (byte) 0, true);
				// Steps 1 to 9 form a staircase: step i sits at x 64 + 32 (i - 1), y 116 - 16 (i -
				// 1), so step 9 is at (320, -12).
				for (int i = 1; i < 10; i++)
				{
					actors[i] = new Sprite("1101", (byte) 0, (byte) 0, false);
				}
				actors[10] = new Sprite("0001", (byte) 0, (byte) 0, false);
				actors[10].pause();
				actors[11] = new Sprite("1101", (byte) 4, (byte) 1, false);
				actorPositions = new int[12][2];
				actorPositions[0][0] = jumperStart[0];
				actorPositions[0][1] = jumperStart[1];
				for (int i = 1; i < 10; i++)
				{
					actorPositions[i][0] = stepStart[0] + stepWidth * (i - 1);
					actorPositions[i][1] = stepStart[1] - stepRise * (i - 1);
				}
				actorPositions[10][0] = launchPoint[0];
				actorPositions[10][1] = launchPoint[1];
				actorPositions[11][0] = islandStart[0];
				actorPositions[11][1] = islandStart[1];
				hudSprites = new TileMap[2];
				hudSprites[0] = ((GameScreen) host).loadMapFile("1111");
				hudSprites[1] = ((GameScreen) host).loadSheet("1112", 5, 1);
				// Sheet 0 is the aim-line dot and sheet 1 the five-frame power marker; both are
				// positioned at draw time.
				hudOffsets = new int[][] {{aimPoints[0][0], aimPoints[0][1]}, new int[0]};
				comboLabel = ((GameScreen) host).getText("COM");
				completedText = ((GameScreen) host).getText("COMPLETED");
				pointsText = ((GameScreen) host).getText("EP");
				hitsText = ((GameScreen) host).getText("TH");
				// Sets the running score back to zero, so this level's score is only stepsHit *
				// 20.
				addScore(-score);
				break;
			case 8:
			{
				// Level 8: items fall into four columns, the player hooks out the bottom item of a
				// column while the enemy patrols, and the HUD counts what is left.
				tickCount = -1L;
				waveInterval = waveDurations[difficulty] / waveCounts[difficulty];
				caughtTimer = 0;
				waveIndex = 0;
				shakeSign = 1;
				caughtTimes = 0;
				diving = false;
				boatHit = false;
				targetCount = 4;
				waveSpawns = new int[waveCounts[difficulty]][4];
				// the number of items per wave grows as the waves go on
				int rowLimit = 3;
				// Items per wave start at 1 and grow by one each time rowLimit is passed, rowLimit
				// then growing by 6 minus the new count: with 10 waves, waves 0 to 2 get 1 item, 3
				// to 6 get 2 and 7 to 9 get 3; 11 or 12 waves add waves of 4, never more than the
				// four columns.
				int itemCount = 1;
				for (int i = 0; i < waveCounts[difficulty]; i++)
				{
					if (i < rowLimit)
					{
						placeItems(waveSpawns[i], itemCount, (byte) 2);
					}
					else
					{
						itemCount++;
						rowLimit += 6 - itemCount;
						placeItems(waveSpawns[i], itemCount, (byte) 2);
					}
				}
				// Random 0 to 3 for every wave and column.
				monsterOffsets = new int[waveCounts[difficulty]][4];
				for (int i = 0; i < waveCounts[difficulty]; i++)
				{
					for (int j = 0; j < 4; j++)
					{
						monsterOffsets[i][j] = randomInt(4);
					}
				}
				stackHeights = new int[4];
				hookLengths = new int[4];
				columnCleared = new boolean[4];
				columnDropping = new boolean[4];
				columnFalling = new boolean[4];
				waveTimes = new int[waveCounts[difficulty]];
				for (int i = 0; i < stackHeights.length; i++)
				{
					stackHeights[i] = 1;
				}
				for (int i = 0; i < hookLengths.length; i++)
				{
					hookLengths[i] = hookStart[0];
				}
				for (int i = 0; i < columnCleared.length; i++)
				{
					columnCleared[i] = false;
				}
				for (int i = 0; i < columnDropping.length; i++)
				{
					columnDropping[i] = false;
				}
				for (int i = 0; i < columnFalling.length; i++)
				{
					columnFalling[i] = false;
				}
				// The first wave falls within [0, waveInterval) and each later one 50 to
				// waveInterval - 1 frames after the previous, e.g. 50 to 129 apart on difficulty
				// 0; waveInterval must stay above 50 so randomInt gets a positive bound.
				for (int i = 0; i < waveTimes.length; i++)
				{
					if (i == 0)
					{
						waveTimes[i] = randomInt(waveInterval);
					}
					else
					{
						waveTimes[i] = waveTimes[i - 1] + 50 + randomInt(waveInterval - 50);
					}
				}
				// Layout of the 43 actors: 0 to 3 the falling items, 4 to 7 side actors, 8 to 27
				// the grid as 8 + row * 4 + column with row 4 at the bottom, 28 to 31 the sliding
				// copies of pulled items, 32 the boat, 33 and 34 corner actors, 35 the enemy, 36
				// the player, 37 the caught figure, 38 the ending actor, 39 to 41 rope base, rope
				// and hook tip, 42 the warning arrow.
				actors = new Sprite[43];
				for (int i = 0; i < 8; i++)
				{
					actors[i] = new Sprite("0701", (byte) 4, (byte) 0, false);
				}
				for (int i = 4; i < 8; i++)
				{
					actors[i] = new Sprite("0702", (byte) 3, (byte) 1, false);
				}
				// Grid rows 0 to 3 start hidden and the bottom row, actors 24 to 27, shows
				// animation 9, matching a stackHeights of 1 in every column.
				for (int i = 8; i < 28; i++)
				{
					actors[i] = new Sprite("0701", (byte) 4, (byte) 0, false);
					if (i < 24)
					{
						actors[i].visible = false;
					}
					else
					{
						actors[i].setAnimation((byte) 9, (byte) 0, (byte) 0);
					}
				}
				for (int i = 28; i < 32; i++)
				{
					actors[i] = new Sprite("0701", (byte) 8, (byte) 0, false);
					actors[i].visible = false;
				}
				actors[32] = new Sprite("0702", (byte) 8, (byte) 1, false);
				for (int i = 33; i < 35; i++)
				{
					actors[i] = new Sprite("0702", (byte) 2, (byte) 1, false);
				}
				actors[35] = new Sprite("0701", (byte) 0, (byte) 0, true);
				actors[36] = new Sprite("0703", (byte) 5, (byte) 0, true);
				actors[37] = new Sprite("0702", (byte) 1, (byte) 1, true);
				actors[37].visible = false;
				actors[38] = new Sprite("0701", (byte) 11, (byte) 1, false);
				actors[39] = new Sprite("0702", (byte) 4, (byte) 1, false);
				actors[40] = new Sprite("0702", (byte) 6, (byte) 1, false);
				actors[41] = new Sprite("0702", (byte) 7, (byte) 1, false);
				actors[42] = new Sprite("0000", (byte) 26, (byte) 0, true, true);
				actors[42].visible = false;
				actorPositions = new int[43][2];
				// Items 0 to 3 wait above the screen at y -80 over their columns; the loop also
				// reaches 4 to 7, which the next loop moves to sidePoints.
				for (int i = 0; i < 8; i++)
				{
					actorPositions[i][0] = gridBox[0] + gridBox[2] * i / 4;
					actorPositions[i][1] = tileSize[1] * -5;
				}
				for (int i = 4; i < 8; i++)
				{
					actorPositions[i][0] = sidePoints[i - 4][0];
					actorPositions[i][1] = sidePoints[i - 4][1];
				}
				for (int i = 8; i < 28; i++)
				{
					actorPositions[i][0] = gridBox[0] + gridBox[2] * ((i - 8) % 4) / 4;
					actorPositions[i][1] = gridBox[1] + gridBox[3] * ((i - 8) / 4) / 5;
				}
				for (int i = 28; i < 32; i++)
				{
					actorPositions[i][0] = gridBox[0] + gridBox[2] * ((i - 28) % 4) / 4;
					// Sliding copies start on the bottom row's y plus a quarter tile.
					actorPositions[i][1] = gridBox[1] + gridBox[3] * 4 / 5 + tileSize[1] / 4;
				}
				actorPositions[32][0] = boatPoint[0];
				actorPositions[32][1] = boatPoint[1];
				for (int i = 33; i < 35; i++)
				{
					actorPositions[i][0] = cornerPoints[i - 33][0];
					actorPositions[i][1] = cornerPoints[i - 33][1];
				}
				actorPositions[35][0] = enemyStart[0];
				actorPositions[35][1] = enemyStart[1];
				actorPositions[36][0] = playerPoint[0];
				actorPositions[36][1] = playerPoint[1];
				actorPositions[37][0] = playerPoint[0];
				actorPositions[37][1] = playerPoint[1];
				actorPositions[38][0] = catcherStart[0];
				actorPositions[38][1] = catcherStart[1];
				actorPositions[39][0] = ropeStart[0];
				actorPositions[39][1] = ropeStart[1];
				actorPositions[40][0] = ropePoint[0];
				actorPositions[40][1] = ropePoint[1];
				actorPositions[41][0] = hookStart[0];
				actorPositions[41][1] = hookStart[1];
				actorPositions[42][0] = arrowPoints[1][0];
				actorPositions[42][1] = arrowPoints[1][1];
				hudSprites = new TileMap[2];
				hudSprites[0] = ((GameScreen) host).loadMapFile("0816");
				hudSprites[1] = ((GameScreen) host).loadSheet("0711", 1, 2);
				hudOffsets = new int[][] {{catchCounterPoint[0], catchCounterPoint[1]}, {boatPoint[0], boatPoint[1]}};
				// Adds every spawned item to the four that start in the grid, giving the number
				// the player must pull.
				for (int i = 0; i < waveSpawns.length; i++)
				{
					for (int j = 0; j < waveSpawns[i].length; j++)
					{
						if (waveSpawns[i][j] != -1)
						{
							targetCount++;
						}
					}
				}
				return;
			}
			case 9:
				// Level 9 starts with the ball rolling in (state 0) on a random side, with no
				// goals.
				state = 0;
				keeperJump = false;
				showResult = false;
				scored = false;
				showHint = false;
				shotRising = false;
				goals = 0;
				resultTimer = 0;
				backdropOffset = new int[] {0, 0};
				side = (byte) randomInt(2);
				setHint((byte) 37);
				setHintPosition((host.getWidth() - 22) / 2 - tileSize[0] * 2, host.getHeight() - tileSize[0] * 6);
				actors = new Sprite[3];
				actors[0] = new Sprite("0802", (byte) 10, (byte) 0, true);
				actors[1] = new Sprite("0801", (byte) 20, (byte) 0, false);
				actors[2] = new Sprite("0801", rollAnims[side], (byte) 0, true);
				// Actor 0 stands at keeperPoint, actor 1 at netPoint, and actor 2, the ball,
				// starts off screen at shotStart.
				actorPositions = new int[][] {{keeperPoint[0], keeperPoint[1]}, {netPoint[0], netPoint[1]}, {shotStart[0], shotStart[1]}};
				hudSprites = new TileMap[4];
				hudSprites[0] = ((GameScreen) host).loadSheet("0811", 1, 1);
				hudSprites[1] = ((GameScreen) host).loadSheet("0812", 1, 2);
				hudSprites[2] = ((GameScreen) host).loadSheet("0813", 1, 2);
				hudSprites[3] = ((GameScreen) host).loadMapFile("0816");
				hudOffsets = new int[][] {{goalPoint[0], goalPoint[1]}, new int[0], new int[0], new int[0]};
				return;
			default:
				break;
		}
	}

	public final void release()
	{
		// Everything runs in one try block whose catch returns quietly, so an exception part way
		// leaves the fields after it as they were.
		try
		{
			super.release();
			random = null;
			backdropLayer = null;
			parallaxLayer = null;
			if (hudSprites != null)
			{
				for (int i = 0; i < hudSprites.length; i++)
				{
					if (hudSprites[i] != null)
					{
						hudSprites[i].release();
						hudSprites[i] = null;
						// Offsets and positions are cleared by the same index as their sheets and
						// actors, relying on equal array lengths.
						hudOffsets[i] = null;
					}
				}
				hudSprites = null;
				hudOffsets = null;
			}
			if (actors != null)
			{
				for (int i = 0; i < actors.length; i++)
				{
					if (actors[i] != null)
					{
						actors[i].release();
						actors[i] = null;
						actorPositions[i] = null;
					}
				}
				actors = null;
				actorPositions = null;
			}
			Sprite.clearCache();
			if (tileGrid != null)
			{
				tileGrid = null;
			}
			if (backdropLayer != null)
			{
				backdropLayer = null;
			}
			if (parallaxLayer != null)
			{
				parallaxLayer = null;
			}
			switch (levelType)
			{
				case 5:
					ballCenter = null;
					ballSteps = null;
					hitPoints = null;
					paddleLimits = null;
					break;
				case 7:
					comboLabel = null;
					completedText = null;
					pointsText = null;
					hitsText = null;
					break;
				case 8:
					if (columnCleared != null)
					{
						columnCleared = null;
					}
					if (columnDropping != null)
					{
						columnDropping = null;
					}
					stackHeights = null;
					if (waveSpawns != null)
					{
						for (int i = 0; i < waveSpawns.length; i++)
						{
							waveSpawns[i] = null;
						}
						waveSpawns = null;
					}
					monsterOffsets = null;
					waveTimes = null;
					hookLengths = null;
					columnFalling = null;
					break;
				default:
					break;
			}
			System.gc();
			return;
		}
		catch (Exception e)
		{
			return;
		}
	}

	// ── Active ──────────────────────────────────────────────
	public final void resume()
	{
		super.resume();
	}

	// ── Inactive ────────────────────────────────────────────
	public final void suspend()
	{
		super.suspend();
	}

	// ── Input ───────────────────────────────────────────────
	public final void handleInput(int[] keys)
	{
		// Each key arrives as keys[0]; the games only react while the screen is active and ignore
		// codes they do not use.
		super.handleInput(keys);
		if (isAwaitingInput())
		{
			switch (levelType)
			{
				case 4:
					// Level 4 input waits for the run-up state and the 30-frame lead-in; codes 1
					// and 6 are taken and ignored.
					if (state == 4 && tickCount >= 30L)
					{
						if (keys[0] == 1)
						{
							return;
						}
						else if (keys[0] == 6)
						{
							return;
						}
						else if (keys[0] == 2)
						{
							// Each 2 press raises runSpeed by one up to 5 with a sound, and
							// decayRunSpeed slowly takes it back down, so the speed must be kept up
							// by repeated presses.
							if (runSpeed < speedRange[1])
							{
								runSpeed++;
								playSound("02.wav", false);
								return;
							}
						}
						else if (keys[0] == 5)
						{
							if (runSpeed > speedRange[0])
							{
								runSpeed--;
								return;
							}
						}
						else if (keys[0] == 20)
						{
							// Fire is judged only while meterFlag shows the runner at the jump
							// point. On difficulty 0 the window runs from (80 - 20) / 2 = 30 to 50
							// pixels, both ends excluded, so meterCount 39 to 62 succeeds (80 * 39
							// / 100 = 31, 80 * 63 / 100 = 50); success goes to state 1 and
							// anything else to state 2.
							if (meterFlag)
							{
								if (!showAim)
								{
									showAim = true;
								}
								// a hit inside the centred window of the meter succeeds
								if (meterBox[2] * meterCount / 100 > (meterBox[2] - hitRanges[difficulty]) / 2
										&& meterBox[2] * meterCount / 100 < (meterBox[2] - hitRanges[difficulty]) / 2 + hitRanges[difficulty])
								{
									state = 1;
									setHint((byte) 39);
									return;
								}
								state = 2;
								setHint((byte) 39);
								return;
							}
							// Fire before the runner reaches the jump point is a miss.
							state = 2;
							setHint((byte) 39);
							return;
						}
					}
					break;
				case 5:
					switch (subMode)
					{
						// In the serve phase, 2 and 5 only start the paddle's moving animations;
						// the movement itself comes from routeInput.
						case 4:
							if (keys[0] == 2)
							{
								actors[28].setAnimation((byte) 10, (byte) 0, (byte) 0);
								actors[28].play();
							}
							else if (keys[0] == 5)
							{
								actors[28].setAnimation((byte) 12, (byte) 0, (byte) 0);
								actors[28].play();
							}
							else if (keys[0] == 20)
							{
								// Serve: finds which 17-pixel quarter of the paddle, starting 20
								// pixels left of its x, lies under the ball centre; quarters 1 and
								// 2 send the ball left, 3 and 4 right, and the quarter number
								// minus one picks the ballSteps row. With the paddle at x 88 the
								// quarters are (68, 85], (85, 102], (102, 119] and (119, 136].
								for (int i = 1; i <= 4; i++)
								{
									if (ballCenter[0] > actorPositions[28][0] + 15 - paddleHitBox[0] / 2 + slotWidth * (i - 1)
											&& ballCenter[0] <= actorPositions[28][0] + 15 - paddleHitBox[0] / 2 + slotWidth * i)
									{
										if (i != 1 && i != 2)
										{
											if (i == 3 || i == 4)
											{
												actors[28].setAnimation((byte) 11, (byte) 0, (byte) 1);
												xFactor = 1;
											}
										}
										else
										{
											actors[28].setAnimation((byte) 9, (byte) 0, (byte) 1);
											xFactor = -1;
										}
										step = (byte) (i - 1);
										yFactor = -1;
										actors[26].play();
										subMode = 5;
										return;
									}
								}
								// With the ball over no quarter, only a swing toward the ball's
								// side plays and the ball stays put.
								if (actorPositions[28][0] + actors[28].getWidth() / 2 > ballCenter[0])
								{
									actors[28].setAnimation((byte) 9, (byte) 0, (byte) 2);
								}
								else
								{
									actors[28].setAnimation((byte) 11, (byte) 0, (byte) 2);
								}
								actors[28].play();
							}
							break;
						case 5:
							// In play, left and right only change the paddle animation, and not
							// while swing animation 19 or 20 runs.
							if (paddleReady)
							{
								if (keys[0] == 2)
								{
									if (actors[28].animation != 19 && actors[28].animation != 20)
									{
										actors[28].setAnimation((byte) 10, (byte) 1, (byte) 0);
									}
								}
								else if (keys[0] == 5 && actors[28].animation != 19 && actors[28].animation != 20)
								{
									actors[28].setAnimation((byte) 12, (byte) 1, (byte) 0);
								}
							}
							break;
						default:
							break;
					}
					return;
				case 7:
					switch (state)
					{
						// The first fire freezes the aim and starts charging (state 3); the second
						// starts the throw animation, and update launches on its frame 1.
						case 0:
							if (keys[0] == 20)
							{
								state = 3;
								return;
							}
							break;
						case 3:
							if (keys[0] == 20)
							{
								launching = true;
								actors[0].setAnimation((byte) 11, (byte) 0, (byte) 1);
							}
							break;
						default:
							break;
					}
					break;
				case 8:
					switch (state)
					{
						case 0:
							if (keys[0] == 2)
							{
								// Column changes are refused while the player is still walking to
								// the current column or the hook is out, so column and the
								// player's x stay in step.
								if (actorPositions[36][0] == gridBox[0] + gridBox[2] * column / 4 + playerOffsetX && column > 0 && !hookOut)
								{
									column--;
								}
							}
							else if (keys[0] == 5)
							{
								if (actorPositions[36][0] == gridBox[0] + gridBox[2] * column / 4 + playerOffsetX && column < 3 && !hookOut)
								{
									column++;
								}
							}
							else if (keys[0] == 6)
							{
								// 6 starts a dive: the player sinks 7 pixels at once, and diving
								// makes update call riseBack instead of updatePlayer.
								if (!hookOut)
								{
									diving = true;
									diveHeld = true;
									actorPositions[36][1] += 7;
									if (actors[36].animation != 1)
									{
										actors[36].setAnimation((byte) 1, (byte) 0, (byte) 0);
									}
								}
							}
							else if (keys[0] == 20 && actorPositions[36][0] == gridBox[0] + gridBox[2] * column / 4 + playerOffsetX
									&& actorPositions[36][1] == playerPoint[1] && stackHeights[column] > 0)
							{
								// The hook only goes out while the player stands on its column at
								// surface height and the column holds an item; update then
								// lengthens it as long as fire is held.
								hookOut = true;
								actors[36].setAnimation((byte) 2, (byte) 0, (byte) 0);
							}
							break;
						default:
							break;
					}
					return;
				case 9:
					switch (state)
					{
						case 1:
							if (keys[0] == 20)
							{
								// Each fire press toggles keeperJump, and the hint shows only
								// while it is off.
								if (!keeperJump)
								{
									if (actors[0].animation != 0 && actors[0].animation != 6 && actors[0].animation != 5)
									{
										actors[0].setAnimation((byte) 0, (byte) 0, (byte) 1);
									}
									keeperJump = true;
									showHint = false;
								}
								else
								{
									keeperJump = false;
									showHint = true;
								}
							}
							break;
						default:
							break;
					}
					return;
				default:
					break;
			}
		}
	}

	public final void sendInput(int[] keys)
	{
		super.sendInput(keys);
		if (isAwaitingInput())
		{
			super.sendInput(keys);
			switch (levelType)
			{
				case 5:
					switch (subMode)
					{
						case 4:
							if (keys[0] == 2)
							{
								// Releasing left or right in the serve phase leaves the paddle
								// paused in its resting animation 17 or 18, chosen by the ball's
								// side.
								if (actorPositions[28][0] + actors[28].getWidth() / 2 > ballCenter[0])
								{
									actors[28].setAnimation((byte) 17, (byte) 0, (byte) 2);
								}
								else
								{
									actors[28].setAnimation((byte) 18, (byte) 0, (byte) 2);
								}
								actors[28].pause();
							}
							else if (keys[0] == 5)
							{
								if (actorPositions[28][0] + actors[28].getWidth() / 2 > ballCenter[0])
								{
									actors[28].setAnimation((byte) 17, (byte) 0, (byte) 2);
								}
								else
								{
									actors[28].setAnimation((byte) 18, (byte) 0, (byte) 2);
								}
								actors[28].pause();
							}
							break;
						case 5:
							if (paddleReady)
							{
								if (keys[0] == 2)
								{
									actors[28].setAnimation((byte) 17, (byte) 0, (byte) 2);
								}
								else if (keys[0] == 5)
								{
									actors[28].setAnimation((byte) 18, (byte) 0, (byte) 2);
								}
							}
							break;
						default:
							break;
					}
					return;
				case 8:
					switch (state)
					{
						case 0:
							if (keys[0] == 20)
							{
								// Releasing fire before the tip reaches hookReach pulls it back to
								// hookStart, so a partial pull earns nothing.
								if (actorPositions[36][0] == gridBox[0] + gridBox[2] * column / 4 + playerOffsetX
										&& actorPositions[36][1] == playerPoint[1] && stackHeights[column] > 0)
								{
									hookOut = false;
									hookLengths[column] = hookStart[0];
									actors[36].setAnimation((byte) 5, (byte) 0, (byte) 0);
									return;
								}
							}
							else if (keys[0] == 6)
							{
								// Releasing 6 lets riseBack bring the player back up.
								diveHeld = false;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	public final void routeInput(int[] keys)
	{
		super.routeInput(keys);
		if (isAwaitingInput())
		{
			switch (levelType)
			{
				case 5:
					switch (subMode)
					{
						case 4:
							if (keys[0] == 2)
							{
								// While held, the paddle moves 7 pixels a frame until
								// paddleLimits; the test comes before the step, so it can stop up
								// to 6 pixels past a limit.
								if (actorPositions[28][0] > paddleLimits[0])
								{
									actorPositions[28][0] -= 7;
									actorPositions[27][0] -= 7;
									if (actors[28].animation != 10)
									{
										actors[28].setAnimation((byte) 10, (byte) 1, (byte) 0);
										actors[28].play();
									}
								}
							}
							else if (keys[0] == 5)
							{
								if (actorPositions[28][0] < paddleLimits[1])
								{
									actorPositions[28][0] += 7;
									actorPositions[27][0] -= 7;
									if (actors[28].animation != 12 && actors[28].animation != 9)
									{
										actors[28].setAnimation((byte) 12, (byte) 1, (byte) 0);
										actors[28].play();
									}
								}
							}
							break;
						case 5:
							if (paddleReady)
							{
								if (keys[0] == 2)
								{
									if (actorPositions[28][0] > paddleLimits[0])
									{
										actorPositions[28][0] -= 7;
										actorPositions[27][0] -= 7;
										if (actors[28].animation != 10 && actors[28].animation != 19 && actors[28].animation != 20)
										{
											actors[28].setAnimation((byte) 10, (byte) 0, (byte) 0);
											actors[28].play();
										}
									}
								}
								else if (keys[0] == 5 && actorPositions[28][0] < paddleLimits[1])
								{
									actorPositions[28][0] += 7;
									actorPositions[27][0] -= 7;
									if (actors[28].animation != 12 && actors[28].animation != 19 && actors[28].animation != 20)
									{
										actors[28].setAnimation((byte) 12, (byte) 0, (byte) 0);
										actors[28].play();
									}
								}
							}
							break;
						default:
							break;
					}
					return;
				case 8:
					switch (state)
					{
						case 0:
							// Holding 6 keeps the player sinking 7 pixels a frame while above
							// diveRange[1].
							if (keys[0] == 6 && !hookOut && actorPositions[36][1] < diveRange[1])
							{
								if (!hookOut)
								{
									actorPositions[36][1] += 7;
								}
								if (!diveHeld)
								{
									diveHeld = true;
									diving = true;
								}
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	public final void onPacket(Command2 ev)
	{
	}

	// ── Logic ───────────────────────────────────────────────
	public final void tick()
	{
		if (isAwaitingInput())
		{
			// One logic tick: each game advances its own state machine and then updates its
			// actors' animations.
			switch (levelType)
			{
				case 4:
					switch (state)
					{
						case 1:
						{
							// State 1 follows a successful fire: the meter goes away, actor 3
							// plays its jump sequence 0, 2, 1 and one jump is taken off jumpsLeft.
							meterFlag = false;
							showAim = false;
							// While jumps remain, actor 4 is pushed left at 10 a frame and parked
							// at ballRest's x; after the last jump it drifts right at 4 a frame
							// until it reaches jumpPoint's x.
							if (jumpsLeft > 0)
							{
								actorPositions[4][0] = actorPositions[4][0] + velocity;
								if (actorPositions[4][0] > ballRest[0])
								{
									velocity = -10;
								}
								else
								{
									actorPositions[4][0] = ballRest[0];
									velocity = 0;
								}
							}
							else
							{
								actorPositions[4][0] = actorPositions[4][0] + velocity;
								if (actorPositions[4][0] < jumpPoint[0])
								{
									velocity = 4;
								}
								else
								{
									velocity = 0;
								}
							}
							// The jump begins once actor 1 stands at jumpPoint: actor 2 hides and
							// actor 3 takes over to play animation 0.
							if (actors[3].animation != 0 && actorPositions[1][0] == jumpPoint[0])
							{
								actors[2].visible = false;
								actors[3].setAnimation((byte) 0, (byte) 0, (byte) 1);
								actors[3].visible = true;
							}
							else if (actors[3].animation == 0 && actors[3].animationDone)
							{
								// When animation 0 ends, actor 1 runs off in animation 2, vibrate
								// is called and jumpsLeft drops by one; actor 5 plays animation 10 and
								// returns to 9 afterwards.
								actors[1].setAnimation((byte) 2, (byte) 0, (byte) 1);
								actors[3].setAnimation((byte) 2, (byte) 0, (byte) 1);
								((GameScreen) host).vibrate2(200);
								playSound("0406.wav", false);
								jumpsLeft--;
								actors[5].setAnimation((byte) 10, (byte) 0, (byte) 1);
							}
							else if (actors[3].animation == 2 && actors[3].animationDone)
							{
								actors[3].setAnimation((byte) 1, (byte) 0, (byte) 1);
							}
							else if (actors[3].animation == 1 && actors[3].visible && actors[3].animationDone)
							{
								// Actor 3 hands back to actor 2 once its animation 1 finishes.
								actors[3].visible = false;
								actors[2].visible = true;
							}
							else if (jumpsLeft == 0 && actors[1].animation == 2 && actors[1].animationDone && actors[3].animationDone)
							{
								// After the last jump, when actor 1's run-off and actor 3 have
								// finished, the level moves to its winning state 3.
								state = 3;
								setHint((byte) 39);
							}
							if (actors[1].animation == 2)
							{
								// During the run-off actor 1 moves 4 + runSpeed / 2 pixels a
								// frame, e.g. 6 with runSpeed 5.
								actorPositions[1][0] = actorPositions[1][0] + 4 + runSpeed / 2;
							}
							// Once actor 1 is a tile past the right edge and jumps remain, the
							// run-up restarts from runStart with the meter hidden.
							if (actorPositions[1][0] > host.getWidth() + tileSize[0] && jumpsLeft != 0)
							{
								actorPositions[4][0] = ballRest[0];
								actorPositions[1][0] = runStart[0];
								velocity = 2;
								actors[1].setAnimation((byte) 0, (byte) 0, (byte) 0);
								state = 4;
								runUpPhase = 5;
								setHint((byte) 31);
							}
							if (actors[5].animation == 10 && actors[5].animationDone)
							{
								actors[5].setAnimation((byte) 9, (byte) 0, (byte) 1);
							}
							advanceBackdrop();
							break;
						}
						case 2:
						{
							// State 2 follows a miss: actor 1 walks back 4 a frame, after 50
							// frames actor 0 walks from x 192 to rivalStop's x 80 at 4 a frame,
							// and when actors 0, 1 and 2 have all finished their animations the
							// level is lost.
							missFrames++;
							actorPositions[1][0] -= 4;
							if (actorPositions[0][0] - 4 >= rivalStop[0] && missFrames >= 50)
							{
								actorPositions[0][0] -= 4;
							}
							else if (actors[0].animation != 2 && missFrames >= 50)
							{
								actorPositions[0][0] = rivalStop[0];
								actors[0].setAnimation((byte) 2, (byte) 0, (byte) 1);
							}
							if (actors[3].animation != 0 && actors[3].animation != 2)
							{
								actors[2].visible = false;
								actors[3].setAnimation((byte) 0, (byte) 0, (byte) 1);
								actors[3].visible = true;
							}
							else if (actors[3].animation == 0 && actors[3].animationDone)
							{
								actors[3].setAnimation((byte) 2, (byte) 0, (byte) 1);
							}
							else if (actors[3].animation == 2 && actors[3].animationDone && actors[3].visible)
							{
								actors[3].visible = false;
								actors[2].setAnimation((byte) 2, (byte) 0, (byte) 1);
								actors[2].visible = true;
							}
							moveBall();
							if (actors[0].animation == 2 && actors[0].animationDone && actors[1].animationDone && actors[2].animationDone)
							{
								levelDone = true;
							}
							break;
						}
						case 3:
						{
							// State 3 is the win: hudSprites[0] enters from x -48 at 4 a frame,
							// carrying actors 0 to 4 and the backdrop with it, until it passes x 0
							// after 13 frames.
							tickCount += 1L;
							if (hudOffsets[0][0] <= 0)
							{
								hudOffsets[0][0] += 4;
								for (int i = 0; i <= 4; i++)
								{
									actorPositions[i][0] += 4;
								}
								advanceBackdrop();
							}
							else if (actors[3].animation != 3 && actors[2].visible)
							{
								// Then actor 3 plays animation 3; its frame 1 sets ballLaunched,
								// which starts actor 4 sliding left 10 a frame until it is less
								// than a tile from the left edge.
								actors[2].visible = false;
								actors[3].setAnimation((byte) 3, (byte) 0, (byte) 1);
								actors[3].visible = true;
							}
							else if (actors[3].animation == 3 && actors[3].frame == 1)
							{
								ballLaunched = true;
								playSound("05B2.wav", false);
							}
							else if (actors[3].animation == 3 && actors[3].animationDone && actors[3].visible)
							{
								actors[3].visible = false;
								actors[2].setAnimation((byte) 1, (byte) 0, (byte) 0);
								actors[2].visible = true;
							}
							else if (actors[2].animation == 1 && actors[2].animationDone && actorPositions[4][0] < tileSize[0] && tickCount >= 550L)
							{
								// The win is only reported after tickCount reaches 550 and actor
								// 2's animation 1 has finished, so the ending shows for a while.
								endRequested = true;
							}
							if (ballLaunched && actorPositions[4][0] >= tileSize[0])
							{
								actorPositions[4][0] -= 10;
							}
							else
							{
								actors[4].pause();
							}
							break;
						}
						case 4:
						{
							// State 4 is the run-up. The next x is x - 3 + runSpeed, so runSpeed 3
							// holds actor 1 still, lower speeds let it drift back and 5 moves it 2
							// pixels a frame toward jumpPoint.
							tickCount += 1L;
							decayRunSpeed();
							switch (runUpPhase)
							{
								case 5:
									if (actorPositions[1][0] + 4 - 7 + runSpeed < jumpPoint[0] && actorPositions[1][0] + 4 - 7 + runSpeed > runStart[0])
									{
										actorPositions[1][0] += -3 + runSpeed;
									}
									else if (actorPositions[1][0] + 4 - 7 + runSpeed >= jumpPoint[0])
									{
										// Reaching jumpPoint's x snaps actor 1 there and turns the
										// meter on (runUpPhase 6).
										actorPositions[1][0] = jumpPoint[0];
										if (actors[1].animation != 1)
										{
											actors[1].setAnimation((byte) 1, (byte) 0, (byte) 0);
											meterFlag = true;
											runUpPhase = 6;
											setHint((byte) 37);
										}
									}
									else if (actorPositions[1][0] + 4 - 7 + runSpeed > runStart[0])
									{
										actorPositions[1][0] = runStart[0];
									}
									break;
								case 6:
									// At the jump point the runner stays while runSpeed is 3 or
									// more; below 3 its next x falls short, so it steps back, the
									// meter goes off and the run-up resumes. decayRunSpeed never
									// lowers runSpeed while the runner holds there.
									if (actorPositions[1][0] + 4 - 7 + runSpeed < jumpPoint[0] && actorPositions[1][0] + 4 - 7 + runSpeed > runStart[0])
									{
										actorPositions[1][0] += -3 + runSpeed;
										if (actors[1].animation != 0)
										{
											meterFlag = false;
											setHint((byte) 31);
											runUpPhase = 5;
											actors[1].setAnimation((byte) 0, (byte) 0, (byte) 0);
										}
									}
									break;
								default:
									break;
							}
							moveBall();
							updateMeter();
							advanceBackdrop();
							break;
						}
						default:
							break;
					}
					// The level timer only runs after the 30-frame lead-in and stops in the
					// winning state.
					if (state == 3)
					{
						timer.stop();
					}
					else if (tickCount >= 30L)
					{
						timer.start();
					}
					else
					{
						timer.stop();
					}
					for (int i = 0; i < actors.length; i++)
					{
						actors[i].nextFrame();
					}
					return;
				case 5:
					switch (subMode)
					{
						case 0:
						{
							// intro: the boss opens the gates, the bricks and walls appear, then play starts
							if (timer != null)
							{
								timer.stop();
								setLabels(null, "3");
							}
							// introCounter 0 to 10 is a pause; at 10 the boss plays animation 8,
							// and when that ends it rests in 9 and the gates appear.
							if (introCounter < 10)
							{
								introCounter++;
							}
							else if (introCounter == 10)
							{
								actors[0].setAnimation((byte) 8, (byte) 0, (byte) 1);
								introCounter++;
							}
							else if (actors[0].animation == 8 && actors[0].animationDone)
							{
								actors[0].setAnimation((byte) 9, (byte) 0, (byte) 0);
								for (int i = 0; i < gateIds.length; i++)
								{
									actors[gateIds[i]].visible = true;
								}
							}
							else if (actors[gateIds[0]].visible && actorPositions[gateIds[0]][0] <= brickPoints[0][0])
							{
								// The gates move two tiles a frame: the first goes from -32 to 0,
								// which is past brickPoints[0]'s x of -4, so on the next frame
								// they are hidden.
								actorPositions[gateIds[0]][0] += tileSize[0] * 2;
								actorPositions[gateIds[1]][0] += tileSize[0] * 2;
								actorPositions[gateIds[2]][0] -= tileSize[0] * 2;
								actorPositions[gateIds[3]][0] -= tileSize[0] * 2;
							}
							else if (actors[gateIds[0]].visible && actorPositions[gateIds[0]][0] > brickPoints[0][0])
							{
								for (int i = 0; i < gateIds.length; i++)
								{
									actors[gateIds[i]].visible = false;
								}
								// As the gates go, each brick plays animation 4 or 6 at random,
								// mirrored by setBrickFlip's pattern.
								for (int i = 0; i < brickIds.length; i++)
								{
									if (Math.abs(random.nextInt() % 2) == 0)
									{
										actors[brickIds[i]].setAnimation((byte) 4, (byte) 0, (byte) 1);
									}
									else
									{
										actors[brickIds[i]].setAnimation((byte) 6, (byte) 0, (byte) 1);
									}
									actors[brickIds[i]].pause();
									setBrickFlip(i);
									actors[brickIds[i]].play();
								}
								updateBricks();
							}
							else if (actors[brickIds[0]].animation != 4 && (actors[brickIds[0]].animation != 6 || !actors[brickIds[0]].animationDone))
							{
								// While brick 1 is neither in animation 4 nor done with 6:
								// introCounter counts 12 to 21, at 21 actor 27 plays animation 0,
								// when that finishes the back lane appears in animation 6, and on
								// the next frame it takes its resting look, the paddle appears and
								// the serve phase starts with the timer running.
								if (introCounter >= 12 && introCounter <= 20)
								{
									introCounter++;
								}
								else if (introCounter == 21)
								{
									actors[27].setAnimation((byte) 0, (byte) 0, (byte) 1);
									actors[27].play();
									introCounter++;
								}
								else if (actors[27].animation == 0 && actors[27].animationDone && !wallsShown)
								{
									if (backLaneIds != null)
									{
										for (int i = 0; i < backLaneIds.length; i++)
										{
											actors[backLaneIds[i]].setAnimation((byte) 6, (byte) 0, (byte) 2);
											if (i % 2 == 0)
											{
												actors[backLaneIds[i]].flipped = false;
											}
											else
											{
												actors[backLaneIds[i]].flipped = true;
											}
											actors[backLaneIds[i]].visible = true;
										}
									}
									wallsShown = true;
								}
								else if (wallsShown)
								{
									if (backLaneIds != null)
									{
										for (int i = 0; i < backLaneIds.length; i++)
										{
											// Back-lane actors 0, 3, 4, 7 and 8 rest in animation
											// 1 and the others in 3; even ones are unflipped and
											// odd ones flipped, matching their left or right wall.
											if (i != 0 && i != 3 && i != 4 && i != 7 && i != 8)
											{
												actors[backLaneIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
											}
											else
											{
												actors[backLaneIds[i]].setAnimation((byte) 1, (byte) 0, (byte) 0);
											}
											if (i % 2 == 0)
											{
												actors[backLaneIds[i]].flipped = false;
											}
											else
											{
												actors[backLaneIds[i]].flipped = true;
											}
										}
									}
									actors[27].visible = false;
									actors[28].setAnimation((byte) 17, (byte) 0, (byte) 2);
									actors[28].pause();
									actors[28].visible = true;
									// skipIntro ends in exactly the same settings as this last
									// intro step.
									subMode = 4;
									setLabels(null, "40");
									timer.start();
								}
							}
							else
							{
								// Reached when brick 1 is in animation 4 or has finished 6: every
								// brick takes its resting animation 3 or 5, and introCounter moves
								// from 11 to 12, which opens the counting branch above.
								for (int i = 0; i < brickIds.length; i++)
								{
									if (actors[brickIds[i]].animation == 4)
									{
										actors[brickIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
									}
									else
									{
										actors[brickIds[i]].setAnimation((byte) 5, (byte) 0, (byte) 0);
									}
									actors[brickIds[i]].flipped = false;
								}
								introCounter++;
							}
							break;
						}
						case 2:
							// subMode 2 (ball lost): the loss is reported when the paddle's
							// animation 13 finishes.
							if (actors[28].animationDone)
							{
								levelDone = true;
							}
							break;
						case 3:
							// subMode 3 (ball out at the top): bricks keep blinking, from the
							// second frame actor 30 moves down half a tile a frame until it is at
							// or below y 64, and the win is reported when the paddle's animation
							// 15 finishes.
							hitCounter++;
							updateBricks();
							if (hitCounter >= 2 && actorPositions[30][1] < tileSize[1] * 4)
							{
								actorPositions[30][1] += tileSize[1] / 2;
							}
							else
							{
								actors[30].pause();
							}
							if (actors[28].animationDone)
							{
								endRequested = true;
							}
							break;
						case 4:
							// After a serve swing the paddle goes back to its resting animation
							// for the same side.
							if (actors[28].animation == 9 && actors[28].animationDone)
							{
								actors[28].setAnimation((byte) 17, (byte) 0, (byte) 0);
							}
							else if (actors[28].animation == 11 && actors[28].animationDone)
							{
								actors[28].setAnimation((byte) 18, (byte) 0, (byte) 0);
							}
							break;
						case 5:
						{
							// The centre is taken before checkHits so bounces test the position
							// drawn last frame; then the ball moves, the boss follows and bricks
							// blink or recover.
							updateBallCenter();
							checkHits();
							moveBall();
							moveBoss();
							updateBricks();
							// A finished bounce swing gives left and right input back.
							if (actors[28].animation == 9 && actors[28].animationDone)
							{
								actors[28].setAnimation((byte) 17, (byte) 0, (byte) 0);
								if (!paddleReady)
								{
									paddleReady = !paddleReady;
								}
							}
							else if (actors[28].animation == 11 && actors[28].animationDone)
							{
								actors[28].setAnimation((byte) 18, (byte) 0, (byte) 0);
								if (!paddleReady)
								{
									paddleReady = !paddleReady;
								}
							}
							if (backLaneIds != null)
							{
								for (int i = 0; i < backLaneIds.length; i++)
								{
									// Back-lane actors flashed by a wall bounce (2 or 4) fall back
									// to their resting 1 or 3.
									if (actors[backLaneIds[i]].animation == 2 && actors[backLaneIds[i]].animationDone)
									{
										actors[backLaneIds[i]].setAnimation((byte) 1, (byte) 0, (byte) 0);
									}
									else if (actors[backLaneIds[i]].animation == 4 && actors[backLaneIds[i]].animationDone)
									{
										actors[backLaneIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
									}
								}
							}
							// the paddle swings at a ball coming down close to it
							if (ballCenter[1] > paddleStart[1] && ballCenter[1] <= paddleStart[1] + brickHitBox[0] && yFactor == 1
									&& Math.abs(ballCenter[0] - (actorPositions[28][0] + 15)) < 50)
							{
								// The swing plays while the falling ball is in the 30-pixel band
								// below paddleStart's y and within 50 pixels of the paddle centre
								// at x + 15: 19 when the ball is left of it, 20 when right. The
								// bounce itself happens lower, at ballStart's y, in checkHits.
								if (ballCenter[0] < actorPositions[28][0] + 15)
								{
									actors[28].setAnimation((byte) 19, (byte) 0, (byte) 1);
								}
								else
								{
									actors[28].setAnimation((byte) 20, (byte) 0, (byte) 1);
								}
							}
							// A ball centre above y 32, past the boss row, wins through subMode 3;
							// actor 30 takes the ball's place.
							if (ballCenter[1] < tileSize[1] * 2)
							{
								subMode = 3;
								timer.stop();
								((GameScreen) host).vibrate2(200);
								actorPositions[30][0] = actorPositions[26][0];
								actorPositions[30][1] = actorPositions[26][1];
								actors[26].visible = false;
								actors[30].visible = true;
								actors[28].setAnimation((byte) 15, (byte) 0, (byte) 1);
							}
							// A ball centre below the screen bottom loses through subMode 2.
							if (ballCenter[1] > host.getHeight())
							{
								subMode = 2;
								actors[28].setAnimation((byte) 13, (byte) 0, (byte) 1);
							}
							break;
						}
						default:
							break;
					}
					for (int i = 0; i < actors.length; i++)
					{
						actors[i].nextFrame();
					}
					return;
				case 7:
					// State 4 resets tickCount to 0 every frame, so the result sequence of state 1
					// counts from the end of the flight.
					tickCount += 1L;
					switch (state)
					{
						case 0:
							// swing the aim back and forth
							if (tickCount % aimDelays[difficulty] == 0L)
							{
								aimIndex += 1 * aimDir;
							}
							// The direction turns at the ends, so aimIndex runs 0, 1, 2, 3, 4, 3,
							// ... with one step every aimDelays frames, e.g. every 4 frames on
							// difficulty 0.
							if (aimIndex == 0)
							{
								aimDir = 1;
							}
							else if (aimIndex == aimPoints.length - 1)
							{
								aimDir = -1;
							}
							break;
						case 1:
							// State 1 result: at frame 15 the hits show (with variant 0 the
							// level ends right here), at 30 the points label, at 45 the points, at
							// 55 they are added to the score and at 70 the level ends.
							if (tickCount == 15L)
							{
								showHits = true;
								if (variant == 0)
								{
									endRequested = true;
								}
							}
							else if (tickCount == 30L)
							{
								showHits = false;
								showPointsLabel = true;
							}
							else if (tickCount == 45L)
							{
								showPoints = true;
							}
							else if (tickCount == 55L)
							{
								addScore(stepsHit * 20);
							}
							else if (tickCount == 70L)
							{
								endRequested = true;
							}
							break;
						case 3:
							// cycle the power until the launch frame is reached
							if (tickCount % aimDelays[difficulty] == 0L && !launching)
							{
								powerIndex++;
							}
							// Charging cycles powerIndex through 2 to 6; the throw animation stops
							// the cycling through launching.
							if (powerIndex == 7)
							{
								powerIndex = 2;
							}
							if (actors[0].animation == 11 && actors[0].frame == 1)
							{
								actors[10].play();
								playSound("05B2.wav", false);
								// Released at powerIndex 5, the index becomes 3 and power is 200
								// minus 0 to 20 in steps of 5, e.g. 190; power then hits 150, 100
								// and 50 after 8, 18 and 28 frames, lowering the index to 2, 1 and
								// 0.
								powerIndex -= 2;
								power = powerLevels[powerIndex] - 5 * randomInt(5);
								state = 4;
							}
							break;
						case 4:
						{
							tickCount = 0L;
							// Until actor 10 passes launchLimit's x of 80 it flies on its own;
							// after that it holds its x and the steps, island, jumper and backdrop
							// scroll toward it instead.
							if (!descending && actorPositions[10][0] <= launchLimit[0])
							{
								actorPositions[10][0] += forwardSpeeds[aimIndex];
								actorPositions[10][1] -= liftSpeeds[aimIndex];
							}
							else if (!descending)
							{
								for (int i = 1; i < 10; i++)
								{
									actorPositions[i][0] -= stepSpeedsX[powerIndex];
									actorPositions[i][1] += stepSpeedsY[powerIndex];
									// A step more than a step width off the left jumps 9 steps
									// right and up, and its animation resets to 0 so it can be hit
									// and counted again.
									if (actorPositions[i][0] < -stepWidth)
									{
										actorPositions[i][0] = actorPositions[i][0] + stepWidth * 9;
										actorPositions[i][1] = actorPositions[i][1] - stepRise * 9;
										actors[i].setAnimation((byte) 0, (byte) 0, (byte) 0);
									}
								}
								// Actor 11 scrolls with the steps but snaps to islandStop's x of 0
								// and then only keeps sinking.
								if (actorPositions[11][0] - stepSpeedsX[powerIndex] > islandStop[0])
								{
									actorPositions[11][0] -= stepSpeedsX[powerIndex];
									actorPositions[11][1] += stepSpeedsY[powerIndex];
								}
								else if (actorPositions[11][0] > islandStop[0])
								{
									actorPositions[11][0] = islandStop[0];
									actorPositions[11][1] += stepSpeedsY[powerIndex];
								}
								if (actorPositions[0][0] > -tileSize[0] * 5)
								{
									actorPositions[0][0] -= stepSpeedsX[powerIndex];
									actorPositions[0][1] += stepSpeedsY[powerIndex];
								}
								if (backdropY < host.getHeight())
								{
									backdropY++;
								}
								advanceBackdrop();
							}
							// Aims other than 3 keep climbing by liftSpeeds while power is above
							// 12 (50 / 4), until past one tile above the top; aim 3 instead drops
							// a tile left and three quarters of a tile down each frame once power
							// is spent, and aims 0 to 2 fall half a tile a frame at power 0 or
							// below.
							if (aimIndex != 3 && power > powerLevels[0] / 4)
							{
								if (actorPositions[10][1] > -tileSize[1])
								{
									actorPositions[10][1] -= liftSpeeds[aimIndex];
								}
							}
							else if (aimIndex != 0 && aimIndex != 1 && aimIndex != 2)
							{
								if (aimIndex == 3 && power <= 0)
								{
									actorPositions[10][0] -= tileSize[0];
									actorPositions[10][1] += tileSize[1] - tileSize[1] / 4;
								}
							}
							else if (power <= 0)
							{
								actorPositions[10][1] += tileSize[1] / 2;
							}
							// Aim 4 flies flat; once actor 10 reaches x 80 it turns back, moving
							// left by forwardSpeeds[powerIndex] and down a tile each frame.
							if (aimIndex == 4)
							{
								if (actorPositions[10][0] >= launchLimit[0])
								{
									descending = true;
								}
								if (descending)
								{
									actorPositions[10][0] -= forwardSpeeds[powerIndex];
									actorPositions[10][1] += tileSize[1];
								}
							}
							// The flight ends (state 1) when actor 10 leaves the screen to the
							// left, above the top on aims 0 to 2, or below the bottom.
							if (actorPositions[10][0] < -tileSize[0])
							{
								state = 1;
							}
							if (actorPositions[10][1] < -tileSize[1] && (aimIndex == 0 || aimIndex == 1 || aimIndex == 2))
							{
								state = 1;
							}
							checkHits();
							power -= 5;
							// Power starts as a multiple of 5, so subtracting 5 a frame hits 50,
							// 100, 150 and 200 exactly.
							if ((power == powerLevels[0] || power == powerLevels[1] || power == powerLevels[2] || power == powerLevels[3]) && powerIndex > 0)
							{
								powerIndex--;
							}
							if (actorPositions[10][1] > host.getHeight())
							{
								state = 1;
							}
							if (actors[0].animation == 11 && actors[0].animationDone)
							{
								actors[0].setAnimation((byte) 10, (byte) 0, (byte) 0);
							}
							break;
						}
						default:
							break;
					}
					// Only actors 0 to 10 are updated; actor 11 is drawn but not updated here.
					for (int i = 0; i < 11; i++)
					{
						actors[i].nextFrame();
					}
					break;
				case 8:
					switch (state)
					{
						case 0:
						{
							// State 0 is normal play, in this order: player, enemy (which may
							// switch to state 1), sliding copies, column drops, falling items,
							// full-column shake, then the hook.
							tickCount += 1L;
							if (diving)
							{
								riseBack();
							}
							else
							{
								updatePlayer();
							}
							moveEnemy();
							slideCleared();
							dropColumns();
							dropWave();
							shakeFullColumns();
							if (hookOut)
							{
								extendHook();
								// The hook sound plays every frame the hook is out, unless some
								// column is full.
								boolean noFullColumn = true;
								for (int i = 0; i < stackHeights.length; i++)
								{
									if (stackHeights[i] >= 5)
									{
										noFullColumn = false;
										break;
									}
								}
								if (noFullColumn)
								{
									playSound("07.wav", false);
								}
							}
							// A wave drops only on the exact frame of its waveTime; each column
							// with an item gives its falling actor animation 4 for kind 0 or 5 for
							// kind 1 and starts it falling.
							if (waveIndex < waveCounts[difficulty] && tickCount == waveTimes[waveIndex])
							{
								for (int i = 0; i < waveSpawns[waveIndex].length; i++)
								{
									if (waveSpawns[waveIndex][i] != -1)
									{
										if (waveSpawns[waveIndex][i] == 0)
										{
											actors[i].setAnimation((byte) 4, (byte) 0, (byte) 0);
										}
										else
										{
											actors[i].setAnimation((byte) 5, (byte) 0, (byte) 0);
										}
									}
								}
								for (int i = 0; i < columnFalling.length; i++)
								{
									if (waveSpawns[waveIndex][i] != -1)
									{
										columnFalling[i] = true;
									}
								}
								waveIndex++;
							}
							// After the last wave, once every column is empty and none is still
							// falling, the level enters its winning state 3: the enemy hides, the
							// timer stops and actor 38 starts animation 7.
							if (waveIndex == waveCounts[difficulty])
							{
								boolean allEmpty = true;
								for (int i = 0; i < 4; i++)
								{
									if (stackHeights[i] != 0 || columnFalling[i])
									{
										allEmpty = false;
									}
								}
								if (allEmpty)
								{
									state = 3;
									timer.stop();
									actors[35].visible = false;
									actors[37].flipped = false;
									hookOut = false;
									if (actors[38].animation != 7)
									{
										actors[38].setAnimation((byte) 7, (byte) 0, (byte) 0);
										actorPositions[37][0] = actorPositions[36][0];
										actorPositions[37][1] = actorPositions[36][1];
										actors[37].setAnimation((byte) 0, (byte) 0, (byte) 0);
									}
								}
							}
							break;
						}
						case 1:
							// State 1 (caught): the hook is pulled in, but waves keep dropping and
							// items keep landing, so columns can still overflow.
							hookOut = false;
							tickCount += 1L;
							caughtTimer++;
							dropColumns();
							dropWave();
							slideCleared();
							shakeFullColumns();
							if (waveIndex < waveCounts[difficulty] && tickCount == waveTimes[waveIndex])
							{
								for (int i = 0; i < waveSpawns[waveIndex].length; i++)
								{
									if (waveSpawns[waveIndex][i] != -1)
									{
										if (waveSpawns[waveIndex][i] == 0)
										{
											actors[i].setAnimation((byte) 4, (byte) 0, (byte) 0);
										}
										else
										{
											actors[i].setAnimation((byte) 5, (byte) 0, (byte) 0);
										}
									}
								}
								for (int i = 0; i < columnFalling.length; i++)
								{
									if (waveSpawns[waveIndex][i] != -1)
									{
										columnFalling[i] = true;
									}
								}
								waveIndex++;
							}
							// The enemy plays animation 1, then 2; after 2 it vanishes together
							// with the player and actor 37 shows in their place.
							if (actors[35].animation == 1 && actors[35].animationDone)
							{
								actors[35].setAnimation((byte) 2, (byte) 0, (byte) 1);
							}
							else if (actors[35].animation == 2 && actors[35].animationDone && actors[35].visible)
							{
								actors[35].visible = false;
								actors[36].visible = false;
								actors[37].visible = true;
								playSound("0406.wav", false);
							}
							// After 50 frames the catch is counted and the penalty applied; the
							// third catch loses, otherwise enemy and player return to their start
							// and play resumes.
							if (caughtTimer == 50)
							{
								caughtTimes++;
								reduceProgress(35);
								if (caughtTimes == 3)
								{
									levelDone = true;
									return;
								}
								actors[35].setAnimation((byte) 0, (byte) 0, (byte) 0);
								actorPositions[35][0] = enemyStart[0];
								actors[36].setAnimation((byte) 5, (byte) 0, (byte) 0);
								actorPositions[36][1] = playerPoint[1];
								actors[37].visible = false;
								actors[35].visible = true;
								actors[36].visible = true;
								caughtTimer = 0;
								state = 0;
							}
							break;
						case 2:
							// State 2 (boat sunk): actor 36's animation 3 sets the boat-hit sheet
							// to frame 0 at its frame 5 and frame 1 at its frame 6; the loss is
							// reported when it finishes.
							if (actors[36].animation == 3 && actors[36].frame == 5)
							{
								hudSprites[1].setFrame(0);
								boatHit = true;
								actors[32].visible = false;
								((GameScreen) host).vibrate2(200);
							}
							else if (actors[36].animation == 3 && actors[36].frame == 6)
							{
								hudSprites[1].setFrame(1);
							}
							if (actors[36].animationDone)
							{
								levelDone = true;
							}
							break;
						case 3:
							// State 3 (win): actor 38 walks left 5 a frame until it reaches the
							// player's centre, plays 11 and rests in 10 while actor 37 plays 9,
							// and the win is reported when that ends.
							slideCleared();
							if (actors[36].visible)
							{
								actors[36].visible = false;
								actors[37].setAnimation((byte) 0, (byte) 0, (byte) 1);
								actors[37].visible = true;
							}
							else if (actorPositions[38][0] > actorPositions[36][0] + actors[36].getWidth() / 2)
							{
								actorPositions[38][0] -= 5;
							}
							else if (actors[38].animation == 7)
							{
								actors[38].setAnimation((byte) 11, (byte) 0, (byte) 1);
							}
							else if (actors[38].animation == 11 && actors[38].animationDone)
							{
								actors[38].setAnimation((byte) 10, (byte) 0, (byte) 0);
								actors[37].setAnimation((byte) 9, (byte) 0, (byte) 1);
							}
							else if (actors[37].animation == 9 && actors[37].animationDone)
							{
								endRequested = true;
							}
							break;
						default:
							break;
					}
					for (int i = 0; i < actors.length; i++)
					{
						actors[i].nextFrame();
					}
					return;
				case 9:
					switch (state)
					{
						case 0:
							// the ball rolls in to the shooter
							if (actorPositions[2][0] + 8 < actorPositions[0][0])
							{
								// The ball moves 8 a frame from x -64 and snaps to actor 0's x
								// once less than 8 remain: 15 steps take it to 56, then it snaps
								// to 64.
								actorPositions[2][0] += 8;
							}
							else
							{
								actorPositions[2][0] = actorPositions[0][0];
								actors[2].setAnimation(readyAnims[side], (byte) 0, (byte) 0);
								state = 1;
								showHint = true;
								// Each shot draws a new release delay of 0 to 9 and a speed of 5,
								// 12 or 20.
								releaseDelay = (byte) randomInt(10);
								shotSpeed = shotSpeeds[randomInt(3)];
							}
							// Actor 1's animation 20 restarts whenever it finishes.
							if (actors[1].animationDone)
							{
								actors[1].setAnimation((byte) 20, (byte) 0, (byte) 2);
							}
							break;
						case 1:
							if (!keeperJump)
							{
								updatePlayer();
							}
							else
							{
								// While keeperJump is on, actor 0 goes from 7 to 0, from 0 to 6
								// and from 5 to 6, so it ends up repeating 6; each finished run of
								// 6 adds one to hitCounter, and when hitCounter equals
								// releaseDelay the shot animation starts.
								if (actors[0].animation == 7)
								{
									actors[0].setAnimation((byte) 0, (byte) 0, (byte) 1);
								}
								if (actors[0].animation == 5)
								{
									actors[0].setAnimation((byte) 6, (byte) 0, (byte) 1);
								}
								if (actors[0].animation == 0 && actors[0].animationDone)
								{
									actors[0].setAnimation((byte) 6, (byte) 0, (byte) 1);
								}
								if (actors[0].animation == 6 && actors[0].animationDone)
								{
									hitCounter++;
								}
								if (hitCounter == releaseDelay)
								{
									actors[2].setAnimation(shotAnims[side], (byte) 0, (byte) 1);
									shotRising = true;
								}
							}
							if (actors[2].animation == 2 || actors[2].animation == 9)
							{
								// The ball climbs shotSpeed per frame, only once the shot
								// animation has finished, until it is no longer below y 128.
								if (actorPositions[2][1] > shotTopY)
								{
									if (actors[2].animationDone)
									{
										actorPositions[2][1] = actorPositions[2][1] - shotSpeed;
									}
								}
								else
								{
									shotRising = false;
									showHint = false;
									bounceSteps = 5;
									// Reaching the top decides the shot: if actor 0 is in neither
									// animation 6 nor 5 it is a goal, counted toward goalTargets
									// with a random result picture; otherwise the ball is blocked
									// and vibrate is called. Both go on to state 5.
									if (actors[0].animation != 6 && actors[0].animation != 5)
									{
										actors[2].setAnimation(goalAnims[side], (byte) 0, (byte) 1);
										resultFrame = (byte) randomInt(4);
										actors[1].setAnimation((byte) 0, (byte) 0, (byte) 2);
										keeperJump = false;
										scored = true;
										goals++;
										state = 5;
										if (goals == goalTargets[difficulty])
										{
											timer.stop();
										}
										playSound("08.wav", false);
									}
									else
									{
										((GameScreen) host).vibrate2(200);
										actors[2].setAnimation(blockedAnims[side], (byte) 0, (byte) 1);
										actors[0].setAnimation((byte) 1, (byte) 0, (byte) 1);
										actors[1].setAnimation((byte) 1, (byte) 0, (byte) 2);
										actors[1].play();
										keeperJump = false;
										state = 5;
									}
									actors[2].pause();
								}
							}
							if (actors[1].animationDone)
							{
								actors[1].setAnimation((byte) 20, (byte) 0, (byte) 2);
							}
							break;
						case 2:
							// State 2 (win) and state 3 (loss) each play one animation of actor 0
							// and report the result when it finishes.
							if (actors[0].animation != 3)
							{
								actors[0].setAnimation((byte) 3, (byte) 0, (byte) 1);
							}
							if (actors[0].animationDone)
							{
								endRequested = true;
							}
							actors[0].nextFrame();
							break;
						case 3:
							if (actors[0].animation != 4)
							{
								actors[0].setAnimation((byte) 4, (byte) 0, (byte) 1);
							}
							if (actors[0].animationDone)
							{
								levelDone = true;
							}
							actors[0].nextFrame();
							break;
						case 4:
							// State 4: the ball rolls right 8 a frame off the screen, then
							// restarts at shotStart on the other side; after a goal the result
							// picture is cleared, and reaching the target moves to state 2.
							if (actorPositions[2][0] < shotEnd[0])
							{
								actorPositions[2][0] += 8;
							}
							else
							{
								actorPositions[2][0] = shotStart[0];
								side = side == 1 ? (byte) 0 : (byte) 1;
								actors[2].setAnimation(rollAnims[side], (byte) 0, (byte) 0);
								state = 0;
								if (scored)
								{
									showResult = false;
									scored = false;
									if (goals == goalTargets[difficulty])
									{
										state = 2;
									}
								}
							}
							updatePlayer();
							break;
						case 5:
							// State 5: the ball rises 1 pixel a frame for 5 frames, then falls
							// shotSpeed a frame back to y 160, where it takes rest animation 7 or
							// 14, or 8 or 15 after a goal animation, and state 4 begins; a goal
							// turns the result display on here.
							if (bounceSteps > 0)
							{
								actorPositions[2][1]--;
								bounceSteps--;
							}
							if (actorPositions[2][1] + shotSpeed < shotStart[1])
							{
								if (bounceSteps == 0)
								{
									actorPositions[2][1] = actorPositions[2][1] + shotSpeed;
									actors[2].play();
								}
							}
							else
							{
								actorPositions[2][1] = shotStart[1];
								if (actors[2].animation != 4 && actors[2].animation != 11)
								{
									actors[2].setAnimation(restAnims[side], (byte) 0, (byte) 0);
								}
								else
								{
									actors[2].setAnimation(restAltAnims[side], (byte) 0, (byte) 0);
								}
								state = 4;
								if (scored)
								{
									showResult = true;
									resultTimer = 0;
								}
							}
							updatePlayer();
							// Cleared every frame of this state so the next shot's release count
							// starts from 0.
							hitCounter = 0;
							break;
						default:
							break;
					}
					actors[0].nextFrame();
					actors[2].nextFrame();
					actors[1].nextFrame();
					resultTimer++;
					// Running out of time short of the target loses through state 3; this test
					// runs after every state, so it overrides them.
					if (timer.getSeconds() == 0 && goals < goalTargets[difficulty])
					{
						state = 3;
						return;
					}
					break;
				default:
					break;
			}
		}
	}

	// ── Drawing ─────────────────────────────────────────────
	public final void drawOverlay(Graphics graphics)
	{
		// Paints one frame from actorPositions; each game copies positions into its actors right
		// before painting, and most skip actors lying outside the screen.
		switch (levelType)
		{
			case 4:
				// The backdrop is painted at scrollX and again one layer width to its left so the
				// two pieces always cover the screen; the lower strip at y 128 does the same with
				// stripScrollX at its faster speed.
				backdropLayer.setPosition(scrollX, 0);
				backdropLayer.paint(graphics);
				backdropLayer.setPosition(scrollX - backdropLayer.getWidth(), 0);
				backdropLayer.paint(graphics);
				parallaxLayer.setPosition(stripScrollX, tileSize[1] * 8);
				parallaxLayer.paint(graphics);
				parallaxLayer.setPosition(stripScrollX - backdropLayer.getWidth(), tileSize[1] * 8);
				parallaxLayer.paint(graphics);
				// shadows under the visible figures
				for (int i = 0; i <= 4; i++)
				{
					// The shadow sheet goes under each visible actor 0 to 3, 56 pixels below its
					// y.
					if (i != 4 && actors[i].visible)
					{
						hudSprites[1].setPosition(actorPositions[i][0], actorPositions[i][1] + tileSize[1] * 4 - tileSize[1] / 2);
						hudSprites[1].paint(graphics);
					}
				}
				for (int i = 0; i <= 4; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
					{
						actors[i].paint(graphics);
					}
				}
				if (state == 3)
				{
					hudSprites[0].setPosition(hudOffsets[0][0], hudOffsets[0][1]);
					hudSprites[0].paint(graphics);
				}
				drawMeter(graphics, meterBox, hitRanges[difficulty], meterCount, meterFlag);
				actors[5].x = actorPositions[5][0];
				actors[5].y = actorPositions[5][1];
				actors[5].paint(graphics);
				// The jumps still needed are shown 20 pixels right of actor 5.
				drawNumber(graphics, jumpsLeft, actorPositions[5][0] + 20, actorPositions[5][1], 20);
				// The hint appears only after the lead-in and not in the miss or win states.
				if (tickCount >= 30L && state != 3 && state != 2)
				{
					drawHint(graphics);
					return;
				}
				break;
			case 5:
				backdropLayer.setPosition(0, 0);
				backdropLayer.paint(graphics);
				actors[29].paint(graphics);
				actors[30].x = actorPositions[30][0];
				actors[30].y = actorPositions[30][1];
				actors[30].paint(graphics);
				// Actors 0 to 28 are painted after actors 29 and 30 in index order, so the back
				// lane, ball and paddle cover the boss and bricks.
				for (int i = 0; i < 29; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					actors[i].paint(graphics);
				}
				return;
			case 7:
				// The screen is filled first because backdropY moves the backdrop down during
				// flight, and once below the screen it is not painted at all.
				graphics.setColor(5220566);
				graphics.fillRect(0, 0, host.getWidth(), host.getHeight());
				if (backdropY <= host.getHeight())
				{
					backdropLayer.setPosition(backdropX, backdropY);
					backdropLayer.paint(graphics);
					backdropLayer.setPosition(backdropX - backdropLayer.getWidth(), backdropY);
					backdropLayer.paint(graphics);
				}
				for (int i = 0; i < actors.length; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
					{
						actors[i].paint(graphics);
					}
				}
				// dotted aim line, with the power marker while charging
				if (state == 0 || state == 3)
				{
					// Dots sit at 2/7 to 6/7 of the way from aimCenter to the current aim point,
					// e.g. aim 4 at (80, 180) gives x 45, 52, 59, 66 and 73. While charging, the
					// dot whose i equals powerIndex is replaced by marker frame powerIndex - 2,
					// shifted 1 left and 2 up.
					for (int i = 2; i < 7; i++)
					{
						if (state == 3 && i == powerIndex)
						{
							hudSprites[1].setFrame(powerIndex - 2);
							hudSprites[1].setPosition(aimCenter[0] + (aimPoints[aimIndex][0] - aimCenter[0]) * i / 7 - 1,
									aimCenter[1] - (aimCenter[1] - aimPoints[aimIndex][1]) * i / 7 - 2);
							hudSprites[1].paint(graphics);
						}
						else
						{
							hudSprites[0].setPosition(aimCenter[0] + (aimPoints[aimIndex][0] - aimCenter[0]) * i / 7, aimCenter[1] - (aimCenter[1] - aimPoints[aimIndex][1]) * i / 7);
							hudSprites[0].paint(graphics);
						}
					}
				}
				// With variant 0 only the completed text shows; otherwise it shows for 15
				// frames, then the hits, then the points label and value, following the timing in
				// update.
				if (state == 1)
				{
					if (variant != 0)
					{
						if (tickCount < 15L)
						{
							textRenderer.drawText(graphics, completedText, host.getWidth() / 2 - textRenderer.textWidth(completedText) / 2,
									host.getHeight() / 2 - textRenderer.lineHeight() / 2);
						}
						if (showHits)
						{
							textRenderer.drawText(graphics, hitsText, host.getWidth() / 2 - textRenderer.textWidth(hitsText) / 2, hitsLabelPoint[1]);
							textRenderer.drawText(graphics, "" + stepsHit,
									host.getWidth() / 2 - textRenderer.textWidth("" + stepsHit) / 2, hitsValuePoint[1]);
							return;
						}
						if (showPointsLabel)
						{
							textRenderer.drawText(graphics, pointsText, host.getWidth() / 2 - textRenderer.textWidth(pointsText) / 2, pointsLabelPoint[1]);
						}
						if (showPoints)
						{
							textRenderer.drawText(graphics, "" + stepsHit * 20,
									host.getWidth() / 2 - textRenderer.textWidth("" + stepsHit * 20) / 2, pointsValuePoint[1]);
							return;
						}
						break;
					}
					textRenderer.drawText(graphics, completedText, host.getWidth() / 2 - textRenderer.textWidth(completedText) / 2,
							host.getHeight() / 2 - textRenderer.lineHeight() / 2);
					return;
				}
				// The combo label and count appear once a step has been hit.
				if (stepsHit > 0)
				{
					textRenderer.drawText(graphics, comboLabel + stepsHit, comboPoint[0], comboPoint[1]);
				}
				break;
			case 8:
				backdropLayer.setPosition(0, 0);
				backdropLayer.paint(graphics);
				// Painting order sets the layering: items and grid (0 to 31), the boat-hit sheet,
				// actors 32 to 38, the player hint, then the hook parts.
				for (int i = 0; i < 32; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
					{
						actors[i].paint(graphics);
					}
				}
				if (boatHit)
				{
					hudSprites[1].setPosition(hudOffsets[1][0], hudOffsets[1][1]);
					hudSprites[1].paint(graphics);
				}
				for (int i = 32; i < 39; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
					{
						actors[i].paint(graphics);
					}
				}
				if (state == 0)
				{
					// In normal play the hint is drawn just right of the player, half a tile down.
					drawHintAt(graphics, actorPositions[36][0] + actors[36].getWidth(), actorPositions[36][1] + tileSize[1] / 2);
				}
				if (hookOut)
				{
					for (int i = 39; i < actors.length; i++)
					{
						actors[i].x = actorPositions[i][0];
						actors[i].y = actorPositions[i][1];
						if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
						{
							if (i != 40)
							{
								actors[i].paint(graphics);
							}
							else
							{
								// the rope is clipped to the current hook length
								graphics.setClip(actorPositions[39][0], actorPositions[39][1], hookLengths[column] - actorPositions[39][0], actors[39].getHeight());
								// The clip is the hook tip x minus the rope base x wide, e.g. 136
								// - 112 = 24 pixels, and is widened back to the full screen right
								// after.
								actors[40].paint(graphics);
								graphics.setClip(0, 0, host.getWidth(), host.getHeight());
							}
						}
					}
				}
				hudSprites[0].setPosition(hudOffsets[0][0], hudOffsets[0][1]);
				hudSprites[0].paint(graphics);
				actors[42].x = actorPositions[42][0];
				actors[42].y = actorPositions[42][1];
				actors[42].paint(graphics);
				// Shows the items still to pull, targetCount - caughtCount, one sheet width right
				// of its label sheet.
				drawNumber(graphics, targetCount - caughtCount, hudOffsets[0][0] + hudSprites[0].width, hudOffsets[0][1], hudSprites[0].width);
				return;
			case 9:
				backdropLayer.setPosition(backdropOffset[0], backdropOffset[1]);
				backdropLayer.paint(graphics);
				hudSprites[0].setPosition(hudOffsets[0][0], hudOffsets[0][1]);
				hudSprites[0].paint(graphics);
				for (int i = 0; i < actors.length; i++)
				{
					actors[i].x = actorPositions[i][0];
					actors[i].y = actorPositions[i][1];
					if (actors[i].isVisibleIn(0, 0, host.getWidth(), host.getHeight()))
					{
						actors[i].paint(graphics);
					}
				}
				hudSprites[3].setPosition(goalCounterPoint[0], goalCounterPoint[1]);
				hudSprites[3].paint(graphics);
				// Shows the goals still needed beside the counter sheet.
				drawNumber(graphics, goalTargets[difficulty] - goals, goalCounterPoint[0] + hudSprites[3].width, goalCounterPoint[1], hudSprites[3].width);
				if (showResult)
				{
					// a flash that grows before the result picture appears
					if (resultTimer <= 1)
					{
						// In the current colour, resultTimer up to 1 fills the middle half of the
						// result area, up to 3 the middle 80 percent and up to 5 all of it; after
						// that the result picture replaces the flash.
						graphics.fillRect(resultPoint[0] + hudSprites[resultSheets[0]].width / 4, resultPoint[1] + hudSprites[resultSheets[0]].height / 4,
								hudSprites[resultSheets[0]].width - hudSprites[resultSheets[0]].width / 2, hudSprites[resultSheets[0]].height - hudSprites[resultSheets[0]].height / 2);
					}
					else if (resultTimer <= 3)
					{
						graphics.fillRect(resultPoint[0] + hudSprites[resultSheets[0]].width / 10, resultPoint[1] + hudSprites[resultSheets[0]].height / 10,
								hudSprites[resultSheets[0]].width - hudSprites[resultSheets[0]].width / 5, hudSprites[resultSheets[0]].height - hudSprites[resultSheets[0]].height / 5);
					}
					else if (resultTimer <= 5)
					{
						graphics.fillRect(resultPoint[0], resultPoint[1], hudSprites[resultSheets[0]].width, hudSprites[resultSheets[0]].height);
					}
					else if (resultFrame % 2 == 0)
					{
						// resultFrame picks sheet and frame: 0 gives sheet 0 frame 0, 1 sheet 0
						// frame 1, 2 sheet 1 frame 0 and 3 sheet 1 frame 1.
						int sheet = resultFrame == 0 ? 0 : 1;
						hudSprites[resultSheets[sheet]].setPosition(resultPoint[0], resultPoint[1]);
						hudSprites[resultSheets[sheet]].setFrame(0);
						hudSprites[resultSheets[sheet]].paint(graphics);
					}
					else
					{
						int sheet = resultFrame == 1 ? 0 : 1;
						hudSprites[resultSheets[sheet]].setPosition(resultPoint[0], resultPoint[1]);
						hudSprites[resultSheets[sheet]].setFrame(1);
						hudSprites[resultSheets[sheet]].paint(graphics);
					}
				}
				if (showHint || shotRising)
				{
					if (showHint)
					{
						drawHint(graphics);
					}
					else if (difficulty > 0)
					{
						drawHint(graphics);
					}
				}
				if (actors[1].animation == 0 && actors[1].frame == 2)
				{
					// A full-screen fill in the current colour on frame 2 of actor 1's animation
					// 0, which update starts on a goal.
					graphics.fillRect(0, 0, host.getWidth(), host.getHeight());
					return;
				}
				break;
			default:
				break;
		}
	}

	/** 1 when the level is won, -1 when it is lost, 0 while it goes on. */
	public final byte nextAction()
	{
		// endRequested is tested first, so if both flags are set the result is 1.
		if (endRequested)
		{
			return 1;
		}
		if (levelDone)
		{
			return -1;
		}
		if (phase == 2)
		{
			if (System.currentTimeMillis() - startTime >= timeLimit)
			{
				return -1;
			}
			return 0;
		}
		if (phase == 1)
		{
			if (System.currentTimeMillis() - startTime >= timeLimit)
			{
				return 1;
			}
			return 0;
		}
		return 0;
	}

	public final void onMessage(int action, String data)
	{
		// During level 5's intro only action 22, the right soft key, does anything, skipping to the
		// serve; other soft keys are dropped there. All other cases go to Level.
		if (isAwaitingInput())
		{
			switch (levelType)
			{
				case 5:
					if (subMode == 0)
					{
						// the right soft key skips the intro
						if (action == 22 && isAwaitingInput())
						{
							skipIntro();
							return;
						}
						break;
					}
					super.onMessage(action, data);
					return;
				default:
					super.onMessage(action, data);
					return;
			}
		}
		else
		{
			super.onMessage(action, data);
		}
	}

	private void advanceBackdrop()
	{
		switch (levelType)
		{
			case 4:
				// Level 4 scrolls the backdrop 1 + runSpeed and the lower strip 4 + runSpeed
				// pixels a frame, both wrapped to the backdrop's width.
				scrollX = (scrollX + 1 + runSpeed) % backdropLayer.getWidth();
				stripScrollX = (stripScrollX + 4 + runSpeed) % backdropLayer.getWidth();
				return;
			case 7:
				// Level 7 moves backdropX back by 1 and turns a negative result into the full
				// width, e.g. 0 becomes -1 and then the layer width.
				backdropX = (backdropX - 1) % backdropLayer.getWidth();
				if (backdropX < 0)
				{
					backdropX = backdropLayer.getWidth();
				}
				break;
			default:
				break;
		}
	}

	private void moveBall()
	{
		switch (levelType)
		{
			case 4:
				// From velocity -10 the actor moves left 10, 9, 8 ... pixels, turns round as
				// velocity passes 0, speeds up to 4 to the right, and is thrown back at -10 as
				// soon as it reaches actor 1's x while moving right.
				actorPositions[4][0] = actorPositions[4][0] + velocity;
				if (velocity < 4)
				{
					velocity++;
				}
				if (actorPositions[4][0] >= actorPositions[1][0] && velocity >= 0)
				{
					velocity = -10;
					return;
				}
				break;
			case 5:
				// The ball moves (ballSteps[step] + ballBoost) times the direction signs each
				// frame, e.g. step 1 with boost 2 moving up and left gives -5 across and -6 down.
				actorPositions[26][0] = actorPositions[26][0] + (ballSteps[step][0] + ballBoost) * xFactor;
				actorPositions[26][1] = actorPositions[26][1] + (ballSteps[step][1] + ballBoost) * yFactor;
				// Animation 0 below y 128 and 2 in the upper part, each set only when it changes.
				if (actorPositions[26][1] > tileSize[1] * 8 && actorPositions[26][1] < host.getHeight() && actors[26].animation != 0)
				{
					actors[26].setAnimation((byte) 0, (byte) 0, (byte) 0);
					return;
				}
				if (actorPositions[26][1] > 0 && actorPositions[26][1] <= tileSize[1] * 8 && actors[26].animation != 2)
				{
					actors[26].setAnimation((byte) 2, (byte) 0, (byte) 0);
				}
				break;
			default:
				break;
		}
	}

	private void updateMeter()
	{
		switch (levelType)
		{
			case 4:
				// The marker moves meterSpeeds[difficulty] in the current direction and turns only
				// once it has reached or passed an end, so it can overshoot by one step: on
				// difficulty 1 from 50 it goes 56 ... 98, 104, then back to 98.
				if (meterCount > 0 && meterCount < 100)
				{
					meterCount += meterSpeeds[difficulty] * direction;
					return;
				}
				if (meterCount >= 100)
				{
					direction = -1;
					meterCount += meterSpeeds[difficulty] * direction;
					return;
				}
				if (meterCount <= 0)
				{
					direction = 1;
					meterCount += meterSpeeds[difficulty] * direction;
				}
				break;
			default:
				break;
		}
	}

	private void decayRunSpeed()
	{
		switch (levelType)
		{
			case 4:
				// the run speed slowly drops back unless the key is pressed again
				decayTimer--;
				if (decayTimer == 0)
				{
					decayTimer = 5;
					// Every 5 frames runSpeed drops by one, except while the runner's next x
					// reaches jumpPoint, so standing at the jump point with runSpeed 3 or more
					// keeps the speed.
					if (runSpeed > 0 && actorPositions[1][0] + 4 - 7 + runSpeed < jumpPoint[0])
					{
						runSpeed--;
					}
				}
				break;
			default:
				break;
		}
	}

	private void setBrickFlip(int index)
	{
		switch (levelType)
		{
			case 5:
				// Bricks 0 to 2, 6, 7 and 9 (actors 1 to 3, 7, 8 and 10) stay unflipped and the
				// rest are mirrored.
				if (index >= 0 && index <= 2 || index >= 6 && index <= 7 || index == 9)
				{
					actors[brickIds[index]].flipped = false;
					return;
				}
				actors[brickIds[index]].flipped = true;
				break;
			default:
				break;
		}
	}

	private void updateBricks()
	{
		switch (levelType)
		{
			case 5:
				// Runs over all 12 hitPoints slots, using the slot number as the actor index,
				// which holds because brickIds are 1 to 11.
				for (int i = 0; i < brickIds.length + 1; i++)
				{
					if (hitPoints[i] > 0 && !actors[i].visible)
					{
						actors[i].visible = true;
					}
					else if (hitPoints[i] <= 0 && hitPoints[i] >= -10)
					{
						// a destroyed brick scores once, then blinks out
						if (hitPoints[i] == 0)
						{
							addScore(10);
						}
						// A brick knocked from 1 to 0 scores 10, hides and goes to -1; it then
						// shows at -1, hides at -2, and so on until -10 hides it for good at -11.
						// A slot preset to -10 skips the score and hides at once.
						if (hitPoints[i] % 2 == 0)
						{
							actors[i].visible = false;
							hitPoints[i]--;
						}
						else
						{
							actors[i].visible = true;
							hitPoints[i]--;
						}
					}
					else if (hitPoints[i] <= -10)
					{
						actors[i].visible = false;
					}
					// When the boss's hit animation 7, or a surviving brick's 7 or 8, finishes, it
					// returns to its resting animation 9, 3 or 5.
					if (i == 0 && actors[0].animation == 7 && actors[0].animationDone)
					{
						actors[i].setAnimation((byte) 9, (byte) 0, (byte) 0);
					}
					else if (actors[i].animation == 7 && actors[i].animationDone && hitPoints[i] > 0)
					{
						actors[i].setAnimation((byte) 3, (byte) 0, (byte) 0);
					}
					else if (actors[i].animation == 8 && actors[i].animationDone && hitPoints[i] > 0)
					{
						actors[i].setAnimation((byte) 5, (byte) 0, (byte) 0);
					}
				}
				break;
			default:
				break;
		}
	}

	private void checkHits()
	{
		switch (levelType)
		{
			case 5:
				// At the left bound the ball turns right, a sound plays and, only while rising,
				// the boost grows by one up to 3; the left back-lane actor of the wall row the
				// ball is in flashes, animation 2 from resting 1, otherwise 4. Rows are canvas
				// height / 5 tall.
				if (ballCenter[0] <= sideBounds[0])
				{
					xFactor = 1;
					playSound("05B2.wav", false);
					if (yFactor == -1 && ballBoost < 3)
					{
						ballBoost++;
					}
					if (backLaneIds != null)
					{
						int rowHeight = host.getHeight() / (backLaneIds.length / 2);
						for (int i = 0; i < backLaneIds.length / 2; i++)
						{
							if (ballCenter[1] >= rowHeight * i && ballCenter[1] < rowHeight * (i + 1))
							{
								if (actors[backLaneIds[i * 2]].animation == 1)
								{
									actors[backLaneIds[i * 2]].setAnimation((byte) 2, (byte) 0, (byte) 1);
								}
								else
								{
									actors[backLaneIds[i * 2]].setAnimation((byte) 4, (byte) 0, (byte) 1);
								}
							}
						}
					}
				}
				// The right bound mirrors the left one, using the odd back-lane actors.
				if (ballCenter[0] >= sideBounds[1])
				{
					playSound("05B2.wav", false);
					xFactor = -1;
					if (yFactor == -1 && ballBoost < 3)
					{
						ballBoost++;
					}
					if (backLaneIds != null)
					{
						int rowHeight = host.getHeight() / (backLaneIds.length / 2);
						for (int i = 0; i < backLaneIds.length / 2; i++)
						{
							if (ballCenter[1] >= rowHeight * i && ballCenter[1] < rowHeight * (i + 1))
							{
								if (actors[backLaneIds[i * 2 + 1]].animation == 1)
								{
									actors[backLaneIds[i * 2 + 1]].setAnimation((byte) 2, (byte) 0, (byte) 1);
								}
								else
								{
									actors[backLaneIds[i * 2 + 1]].setAnimation((byte) 4, (byte) 0, (byte) 1);
								}
							}
						}
					}
				}
				// the quarter of the paddle that is hit picks the new direction
				if (ballCenter[1] >= ballStart[1] && ballCenter[1] <= ballStart[1] + paddleHitBox[1])
				{
					// The bounce band runs from ballStart's y to 16 pixels below it. The same
					// quarters as the serve set direction and step and lock input until the swing
					// ends; the quarters do not overlap, so at most one matches.
					for (int i = 1; i <= 4; i++)
					{
						if (ballCenter[0] > actorPositions[28][0] + 15 - paddleHitBox[0] / 2 + slotWidth * (i - 1)
								&& ballCenter[0] <= actorPositions[28][0] + 15 - paddleHitBox[0] / 2 + slotWidth * i)
						{
							if (i != 1 && i != 2)
							{
								if (i == 3 || i == 4)
								{
									paddleReady = false;
									actors[28].setAnimation((byte) 11, (byte) 0, (byte) 1);
									xFactor = 1;
								}
							}
							else
							{
								paddleReady = false;
								actors[28].setAnimation((byte) 9, (byte) 0, (byte) 1);
								xFactor = -1;
							}
							step = (byte) (i - 1);
							yFactor = -1;
							playSound("05B2.wav", false);
						}
					}
				}
				// Row bands are 16 high from each rowTops entry; inside one, the first live member
				// whose centred hit box spans the ball's x reverses the vertical direction, loses
				// one hit point and plays its hit animation (7 for the boss, 7 or 8 by the brick's
				// resting look). The return allows one hit per frame.
				for (int row = 0; row < rowTops.length; row++)
				{
					if (ballCenter[1] >= rowTops[row] && ballCenter[1] < rowTops[row] + brickHitBox[1])
					{
						for (int i = 0; i < rowMembers[row].length; i++)
						{
							int left;
							int right;
							if (row == 0)
							{
								left = actorPositions[rowMembers[row][i]][0] + actors[rowMembers[row][i]].getWidth() / 2 - bossHitBox[0] / 2;
								right = actorPositions[rowMembers[row][i]][0] + actors[rowMembers[row][i]].getWidth() / 2 + bossHitBox[0] / 2;
							}
							else
							{
								left = actorPositions[rowMembers[row][i]][0] + actors[rowMembers[row][i]].getWidth() / 2 - brickHitBox[0] / 2;
								right = actorPositions[rowMembers[row][i]][0] + actors[rowMembers[row][i]].getWidth() / 2 + brickHitBox[0] / 2;
							}
							if (ballCenter[0] >= left && ballCenter[0] <= right && hitPoints[rowMembers[row][i]] > 0)
							{
								yFactor *= -1;
								if (rowMembers[row][i] == 0)
								{
									actors[0].setAnimation((byte) 7, (byte) 0, (byte) 1);
									playSound("0406.wav", false);
								}
								else if (actors[rowMembers[row][i]].animation == 3)
								{
									actors[rowMembers[row][i]].setAnimation((byte) 7, (byte) 0, (byte) 1);
								}
								else
								{
									actors[rowMembers[row][i]].setAnimation((byte) 8, (byte) 0, (byte) 1);
								}
								hitPoints[rowMembers[row][i]]--;
								return;
							}
						}
					}
				}
				return;
			case 7:
				// A step is hit when actor 10's top-left lies within a tile right of the step's x,
				// below its y and a tile above its bottom. Only steps still in animation 0 add to
				// stepsHit, so each counts once per pass; the new animation reflects the power: 3
				// above index 3, 2 at index 3, else 1.
				for (int i = 1; i < 10; i++)
				{
					if (actorPositions[10][0] > actorPositions[i][0] && actorPositions[10][0] < actorPositions[i][0] + hitSize[0] && actorPositions[10][1] > actorPositions[i][1]
							&& actorPositions[10][1] + hitSize[1] < actorPositions[i][1] + actors[i].getHeight())
					{
						if (actors[i].animation == 0)
						{
							stepsHit++;
							playSound("0406.wav", false);
						}
						if (powerIndex > 3)
						{
							actors[i].setAnimation((byte) 3, (byte) 0, (byte) 1);
						}
						else if (powerIndex > 2)
						{
							actors[i].setAnimation((byte) 2, (byte) 0, (byte) 1);
						}
						else
						{
							actors[i].setAnimation((byte) 1, (byte) 0, (byte) 1);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void updateBallCenter()
	{
		switch (levelType)
		{
			case 5:
				// ballCenter becomes the ball's centre, the point every level 5 test uses.
				ballCenter[0] = actorPositions[26][0] + actors[26].getWidth() / 2;
				ballCenter[1] = actorPositions[26][1] + actors[26].getHeight() / 2;
				break;
			default:
				break;
		}
	}

	private void moveBoss()
	{
		switch (levelType)
		{
			case 5:
				// the boss follows the ball while it rises and goes back when it falls
				if (yFactor == -1)
				{
					// The boss moves 5 pixels a frame only while resting in animation 9, so a hit
					// animation freezes it; it chases the ball's left x, not its centre, and heads
					// back to bossStart's x of 60 while the ball falls.
					if (actors[0].animation == 9)
					{
						if (actorPositions[0][0] > actorPositions[26][0])
						{
							actorPositions[0][0] = actorPositions[0][0] - 5;
							return;
						}
						if (actorPositions[0][0] < actorPositions[26][0])
						{
							actorPositions[0][0] = actorPositions[0][0] + 5;
							return;
						}
					}
					break;
				}
				if (actors[0].animation == 9)
				{
					if (actorPositions[0][0] > bossStart[0])
					{
						actorPositions[0][0] = actorPositions[0][0] - 5;
						return;
					}
					if (actorPositions[0][0] < bossStart[0])
					{
						actorPositions[0][0] = actorPositions[0][0] + 5;
					}
				}
				break;
			default:
				break;
		}
	}

	private void placeItems(int[] slots, int count, byte kinds)
	{
		switch (levelType)
		{
			case 8:
			{
				// All slots are cleared to -1 first, so columns not picked stay empty.
				for (int i = 0; i < slots.length; i++)
				{
					slots[i] = -1;
				}
				// picks count distinct slots
				int[] picked = new int[count];
				for (int i = 0; i < count; i++)
				{
					// Each pick is drawn from the slots not yet taken and then walked past the
					// sorted earlier picks: with 4 slots and a first pick of 2, a second draw of 2
					// becomes 3, while a draw of 1 is swapped in front, giving {1, 2}. count must
					// not exceed slots.length, since randomInt(0) would divide by zero.
					picked[i] = randomInt(slots.length - i);
					for (int j = 0; j < i; j++)
					{
						if (picked[i] >= picked[j])
						{
							picked[i]++;
						}
						else
						{
							int swap = picked[j];
							picked[j] = picked[i];
							picked[i] = swap;
						}
					}
				}
				for (int i = 0; i < count; i++)
				{
					// Each picked slot gets a kind from 0 to kinds - 1.
					slots[picked[i]] = randomInt(kinds);
				}
				break;
			}
			default:
				break;
		}
	}

	private void extendHook()
	{
		switch (levelType)
		{
			case 8:
				// On the first frame at the base the rope starts animation 4 and is switched
				// straight on to 5.
				if (hookLengths[column] == hookStart[0])
				{
					actors[39].setAnimation((byte) 4, (byte) 0, (byte) 1);
				}
				if (actors[39].animation == 4)
				{
					actors[39].setAnimation((byte) 5, (byte) 1, (byte) 1);
				}
				// The tip moves 2 pixels a frame toward hookReach 160; its y first jumps 0 to 4
				// pixels below hookStart's y and then creeps back a pixel a frame, so it wobbles.
				if (hookLengths[column] < hookReach)
				{
					hookLengths[column] += 2;
					actorPositions[41][0] = hookLengths[column];
					if (actorPositions[41][1] == hookStart[1])
					{
						actorPositions[41][1] = actorPositions[41][1] + randomInt(5);
						return;
					}
					if (actorPositions[41][1] < hookStart[1])
					{
						actorPositions[41][1]++;
						return;
					}
					if (actorPositions[41][1] > hookStart[1])
					{
						actorPositions[41][1]--;
						return;
					}
					break;
				}
				// fully extended: the bottom item of the column is pulled out
				caughtCount++;
				hookOut = false;
				// The column loses one item, and actor 28 + column replaces its bottom grid actor,
				// with animation 8 if that showed 9, else 6; slideCleared then moves the copy away
				// and dropColumns shifts the rest down.
				stackHeights[column]--;
				columnCleared[column] = true;
				columnDropping[column] = true;
				hookLengths[column] = hookStart[0];
				actorPositions[41][1] = hookStart[1];
				actors[36].setAnimation((byte) 5, (byte) 0, (byte) 0);
				if (actors[24 + column].animation == 9)
				{
					actors[28 + column].setAnimation((byte) 8, (byte) 0, (byte) 0);
				}
				else
				{
					actors[28 + column].setAnimation((byte) 6, (byte) 0, (byte) 0);
				}
				actors[24 + column].visible = false;
				actors[28 + column].visible = true;
				break;
			default:
				break;
		}
	}

	private void slideCleared()
	{
		switch (levelType)
		{
			case 8:
				for (int i = 0; i < columnCleared.length; i++)
				{
					if (columnCleared[i])
					{
						// The copy slides left 8 a frame until it is two tiles off screen, then
						// hides and goes back under its column for the next pull.
						if (actorPositions[28 + i][0] > -tileSize[0] * 2)
						{
							actorPositions[28 + i][0] -= 8;
						}
						else
						{
							actors[28 + i].visible = false;
							columnCleared[i] = false;
							actorPositions[28 + i][0] = gridBox[0] + gridBox[2] * i / 4;
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void dropColumns()
	{
		switch (levelType)
		{
			case 8:
				for (int i = 0; i < 4; i++)
				{
					if (columnDropping[i])
					{
						// The five grid actors of the column move down 5 a frame until row 0
						// passes y 45, one row down; then every row snaps to its own y and the
						// look shifts down a row: rows 1 to 3 copy the row above, row 4 takes 9 if
						// row 3 showed 4, else 10, and rows above the stack hide. With
						// stackHeights 3, rows 0 and 1 hide and rows 2 to 4 show.
						if (actorPositions[8 + i][1] <= gridBox[1] + gridBox[3] / 5)
						{
							for (int row = 0; row < 5; row++)
							{
								actorPositions[8 + row * 4 + i][1] += 5;
							}
						}
						else
						{
							for (int row = 4; row >= 0; row--)
							{
								actorPositions[8 + row * 4 + i][1] = gridBox[1] + gridBox[3] * row / 5;
								if (stackHeights[i] <= 4 - row)
								{
									actors[8 + row * 4 + i].visible = false;
								}
								else
								{
									if (row != 0 && row != 4)
									{
										actors[8 + row * 4 + i].setAnimation(actors[8 + (row - 1) * 4 + i].animation, (byte) 0, (byte) 0);
									}
									else if (row == 4)
									{
										if (actors[8 + (row - 1) * 4 + i].animation == 4)
										{
											actors[8 + row * 4 + i].setAnimation((byte) 9, (byte) 0, (byte) 0);
										}
										else
										{
											actors[8 + row * 4 + i].setAnimation((byte) 10, (byte) 0, (byte) 0);
										}
									}
									actors[8 + row * 4 + i].visible = true;
								}
							}
							columnDropping[i] = false;
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void dropWave()
	{
		switch (levelType)
		{
			case 8:
				for (int i = 0; i < columnFalling.length; i++)
				{
					// columnFalling is only set in the same step that increments waveIndex, so
					// waveIndex - 1 is never below 0 when this is read.
					if (columnFalling[i] && waveSpawns[waveIndex - 1][i] != -1)
					{
						// The item falls 5 a frame to the top of its stack at gridBox y + 128 * (4
						// - height) / 5; with one item in the column that is 20 + 76 = 96, row 3.
						if (actorPositions[i][1] < gridBox[1] + gridBox[3] * (4 - stackHeights[i]) / 5)
						{
							actorPositions[i][1] += 5;
						}
						else
						{
							columnFalling[i] = false;
							stackHeights[i]++;
							// an overfull column sinks the boat
							if (stackHeights[i] > 5)
							{
								state = 2;
								hookOut = false;
								actors[35].visible = false;
								actors[37].visible = false;
								actors[36].visible = true;
								actors[36].setAnimation((byte) 3, (byte) 0, (byte) 1);
								return;
							}
							// The falling actor goes back above the screen and the grid shows the
							// new height; the new top row, 5 - height, takes the falling item's
							// look: 4 or 5, or 9 or 10 on the bottom row.
							actorPositions[i][1] = tileSize[1] * -5;
							for (int row = 0; row < 5; row++)
							{
								if (stackHeights[i] <= 4 - row)
								{
									actors[8 + row * 4 + i].visible = false;
								}
								else
								{
									if (actors[i].animation == 4 && row == 5 - stackHeights[i])
									{
										if (row == 4)
										{
											actors[8 + row * 4 + i].setAnimation((byte) 9, (byte) 0, (byte) 0);
										}
										else
										{
											actors[8 + row * 4 + i].setAnimation((byte) 4, (byte) 0, (byte) 0);
										}
									}
									else if (row == 5 - stackHeights[i])
									{
										if (row == 4)
										{
											actors[8 + row * 4 + i].setAnimation((byte) 10, (byte) 0, (byte) 0);
										}
										else
										{
											actors[8 + row * 4 + i].setAnimation((byte) 5, (byte) 0, (byte) 0);
										}
									}
									actors[8 + row * 4 + i].visible = true;
								}
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private void shakeFullColumns()
	{
		switch (levelType)
		{
			case 8:
				for (int i = 0; i < 4; i++)
				{
					// A full column (5 items) moves its rows 2 pixels by shakeSign and plays the
					// sound once per row; flipping shakeSign every call cancels the motion over
					// two frames.
					if (stackHeights[i] == 5)
					{
						for (int row = 0; row < 5; row++)
						{
							actorPositions[8 + row * 4 + i][1] += 2 * shakeSign;
							playSound("02.wav", false);
						}
					}
				}
				shakeSign *= -1;
				break;
			default:
				break;
		}
	}

	private void updatePlayer()
	{
		switch (levelType)
		{
			case 8:
				// walk towards the selected column
				if (actorPositions[36][0] > gridBox[0] + gridBox[2] * column / 4 + playerOffsetX)
				{
					// The player moves 5 pixels a frame and snaps to the column's x once within 5,
					// switching to animation 5 there; column 2, for example, puts it at 20 + 64 -
					// 8 = 76.
					if (actorPositions[36][0] - 5 > gridBox[0] + gridBox[2] * column / 4 + playerOffsetX)
					{
						actorPositions[36][0] -= 5;
						if (actors[36].animation != 0)
						{
							actors[36].setAnimation((byte) 0, (byte) 0, (byte) 0);
							return;
						}
						break;
					}
					actorPositions[36][0] = gridBox[0] + gridBox[2] * column / 4 + playerOffsetX;
					if (actors[36].animation != 5)
					{
						actors[36].setAnimation((byte) 5, (byte) 1, (byte) 0);
						return;
					}
					break;
				}
				if (actorPositions[36][0] < gridBox[0] + gridBox[2] * column / 4 + playerOffsetX)
				{
					if (actorPositions[36][0] + 5 < gridBox[0] + gridBox[2] * column / 4 + playerOffsetX)
					{
						actorPositions[36][0] += 5;
						if (actors[36].animation != 0)
						{
							actors[36].setAnimation((byte) 0, (byte) 0, (byte) 0);
							return;
						}
						break;
					}
					actorPositions[36][0] = gridBox[0] + gridBox[2] * column / 4 + playerOffsetX;
					if (actors[36].animation != 5)
					{
						actors[36].setAnimation((byte) 5, (byte) 1, (byte) 0);
						return;
					}
				}
				break;
			case 9:
				// Lets actor 0 settle: 0 goes to 7, 6 to 5, a finished 5 to 7, a finished 1 to 2
				// and a finished 7 to the resting 10.
				if (actors[0].animation == 0)
				{
					actors[0].setAnimation((byte) 7, (byte) 0, (byte) 1);
				}
				else if (actors[0].animation == 6)
				{
					actors[0].setAnimation((byte) 5, (byte) 0, (byte) 1);
				}
				else if (actors[0].animation == 5 && actors[0].animationDone)
				{
					actors[0].setAnimation((byte) 7, (byte) 0, (byte) 1);
				}
				if (actors[0].animation == 1 && actors[0].animationDone)
				{
					actors[0].setAnimation((byte) 2, (byte) 0, (byte) 1);
				}
				if (actors[0].animation == 7 && actors[0].animationDone)
				{
					actors[0].setAnimation((byte) 10, (byte) 0, (byte) 0);
				}
				break;
			default:
				break;
		}
	}

	private void riseBack()
	{
		switch (levelType)
		{
			case 8:
				// The player rises 7 a frame only while the dive key is released, and snaps back
				// to y 140 with animation 5 once the next step would go above it, which ends the
				// dive; from 168 it goes 161, 154, 147, 140 and then stops.
				if (actorPositions[36][1] - 7 < diveRange[0])
				{
					actorPositions[36][1] = playerPoint[1];
					actors[36].setAnimation((byte) 5, (byte) 0, (byte) 0);
					diving = false;
					return;
				}
				if (!diveHeld)
				{
					actorPositions[36][1] -= 7;
				}
				break;
			default:
				break;
		}
	}

	private void moveEnemy()
	{
		switch (levelType)
		{
			case 8:
				// The enemy moves 5 a frame and turns only once it is beyond x -320 or 480.
				actorPositions[35][0] += 5 * enemyDir;
				if (actorPositions[35][0] < enemyRange[0])
				{
					actors[35].flipped = true;
					enemyDir = 1;
				}
				else if (actorPositions[35][0] > enemyRange[1])
				{
					actors[35].flipped = false;
					enemyDir = -1;
				}
				// an arrow at the screen edge warns of the enemy coming back
				if (actorPositions[35][0] > host.getWidth())
				{
					// While the enemy is less than 6 tiles off the right edge and heading left,
					// the arrow shows at the right edge; heading right it gets animation 26. The
					// left side works the same within 8 tiles using animation 28, and the arrow
					// hides while the enemy is on screen.
					if (actorPositions[35][0] < host.getWidth() + tileSize[0] * 6)
					{
						if (enemyDir == -1)
						{
							actorPositions[42][0] = arrowPoints[1][0];
							actors[42].visible = true;
						}
						else
						{
							actors[42].setAnimation((byte) 26, (byte) 0, (byte) 0);
						}
					}
				}
				else if (actorPositions[35][0] < -actors[35].getWidth())
				{
					if (actorPositions[35][0] > -tileSize[0] * 8)
					{
						if (enemyDir == 1)
						{
							actorPositions[42][0] = arrowPoints[0][0];
							actors[42].visible = true;
						}
						else
						{
							actors[42].setAnimation((byte) 28, (byte) 0, (byte) 0);
						}
					}
				}
				else
				{
					actors[42].visible = false;
				}
				if (enemyDir == 1)
				{
					// Heading right, a catch needs the enemy's x between 32 pixels left of the
					// player and the player's x; heading left, between the player's x and 32
					// pixels right of it; both only while the player's y is 140 to 148.
					if (actorPositions[35][0] + catchWidth[1] > actorPositions[36][0] && actorPositions[35][0] + catchWidth[1] < actorPositions[36][0] + catchWidth[1]
							&& actorPositions[36][1] >= catchRange[0] && actorPositions[36][1] <= catchRange[1])
					{
						state = 1;
						catchPlayer();
						actors[37].flipped = true;
						return;
					}
					break;
				}
				if (enemyDir == -1 && actorPositions[35][0] < actorPositions[36][0] + catchWidth[1] && actorPositions[35][0] > actorPositions[36][0]
						&& actorPositions[36][1] >= catchRange[0] && actorPositions[36][1] <= catchRange[1])
				{
					state = 1;
					catchPlayer();
					actors[37].flipped = false;
				}
				break;
			default:
				break;
		}
	}

	private void catchPlayer()
	{
		switch (levelType)
		{
			case 8:
				// Puts actor 37 where the player is, starts the enemy's catch animation, calls
				// vibrate and takes 10 points; update's state 1 carries on from here.
				actorPositions[37][0] = actorPositions[36][0];
				actorPositions[37][1] = actorPositions[36][1];
				actors[37].setAnimation((byte) 1, (byte) 0, (byte) 0);
				actors[35].setAnimation((byte) 1, (byte) 0, (byte) 1);
				((GameScreen) host).vibrate2(200);
				addScore(-10);
				break;
			default:
				break;
		}
	}

	private int randomInt(int bound)
	{
		// bound must be positive, since % 0 throws ArithmeticException; the result stays below
		// bound.
		return Math.abs(random.nextInt()) % bound;
	}

	private void drawMeter(Graphics graphics, int[] box, int range, int value, boolean active)
	{
		switch (levelType)
		{
			case 4:
				if (active)
				{
					// The bar is built from cells of the sheet width, cells + 1 pieces: frame 0 at
					// the left end, 5 at the right end, 2 and 4 at the window's edges, 3 inside it
					// and 1 elsewhere. If a cell were 8 pixels wide, cells would be 10 and a range
					// of 20 would give 2 cells, so frames 2, 3 and 4 at cells 4, 5 and 6.
					int cells = box[2] / hudSprites[2].width;
					int rangeCells = box[2] * range / 100 / hudSprites[2].width;
					int offsetX = 0;
					// left end, plain cells, the hit window, right end
					for (int i = 0; i <= cells; i++)
					{
						if (i == 0)
						{
							hudSprites[2].setFrame(0);
						}
						else if (i == (cells - rangeCells) / 2)
						{
							hudSprites[2].setFrame(2);
						}
						else if (i == (cells - rangeCells) / 2 + rangeCells)
						{
							hudSprites[2].setFrame(4);
						}
						else if (i > (cells - rangeCells) / 2 && i < (cells - rangeCells) / 2 + rangeCells)
						{
							hudSprites[2].setFrame(3);
						}
						else if (i == cells)
						{
							hudSprites[2].setFrame(5);
						}
						else
						{
							hudSprites[2].setFrame(1);
						}
						hudSprites[2].setPosition(box[0] + offsetX, box[1]);
						hudSprites[2].paint(graphics);
						offsetX += hudSprites[2].width;
					}
					hudSprites[3].setFrame(0);
					// The marker's two halves sit above and on the bar at value percent of its
					// width, centred; the aim marker goes one marker height higher still.
					hudSprites[3].setPosition(box[0] + box[2] * value / 100 - hudSprites[3].width / 2, box[1] - hudSprites[3].height);
					hudSprites[3].paint(graphics);
					hudSprites[3].setFrame(1);
					hudSprites[3].setPosition(box[0] + box[2] * value / 100 - hudSprites[3].width / 2, box[1]);
					hudSprites[3].paint(graphics);
				}
				if (showAim)
				{
					hudSprites[4].setPosition(box[0] + box[2] * value / 100 - hudSprites[4].width / 2, box[1] - hudSprites[3].height * 2);
					hudSprites[4].paint(graphics);
				}
				break;
			default:
				break;
		}
	}

	private void skipIntro()
	{
		switch (levelType)
		{
			case 5:
				// Puts the intro straight into its end state: gates hidden, bricks in a resting
				// animation 3 or 5 and unflipped, the back lane visible in its resting pattern,
				// the boss in 9 and the paddle shown, then the serve phase starts with the timer
				// running.
				if (actors[gateIds[0]].visible && actors[brickIds[0]].animation != 3 || actors[brickIds[0]].animation != 5)
				{
					for (int i = 0; i < gateIds.length; i++)
					{
						actors[gateIds[i]].visible = false;
					}
					for (int i = 0; i < brickIds.length; i++)
					{
						if (Math.abs(random.nextInt() % 2) == 0)
						{
							actors[brickIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
						}
						else
						{
							actors[brickIds[i]].setAnimation((byte) 5, (byte) 0, (byte) 0);
						}
						actors[brickIds[i]].flipped = false;
						actors[brickIds[i]].play();
					}
					updateBricks();
				}
				else
				{
					for (int i = 0; i < brickIds.length; i++)
					{
						// Here every brick follows brick 1's look: 3 if it was in animation 4,
						// else 5.
						if (actors[brickIds[0]].animation == 4)
						{
							actors[brickIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
						}
						else
						{
							actors[brickIds[i]].setAnimation((byte) 5, (byte) 0, (byte) 0);
						}
						actors[brickIds[i]].flipped = false;
						actors[brickIds[i]].play();
					}
					updateBricks();
				}
				if (backLaneIds != null)
				{
					for (int i = 0; i < backLaneIds.length; i++)
					{
						if (i != 0 && i != 3 && i != 4 && i != 7 && i != 8)
						{
							actors[backLaneIds[i]].setAnimation((byte) 3, (byte) 0, (byte) 0);
						}
						else
						{
							actors[backLaneIds[i]].setAnimation((byte) 1, (byte) 0, (byte) 0);
						}
						if (i % 2 == 0)
						{
							actors[backLaneIds[i]].flipped = false;
						}
						else
						{
							actors[backLaneIds[i]].flipped = true;
						}
						if (!actors[backLaneIds[i]].visible)
						{
							actors[backLaneIds[i]].visible = true;
						}
					}
				}
				actors[0].setAnimation((byte) 9, (byte) 0, (byte) 0);
				actors[27].visible = false;
				actors[28].setAnimation((byte) 17, (byte) 0, (byte) 1);
				actors[28].pause();
				actors[28].visible = true;
				subMode = 4;
				setLabels(null, "40");
				timer.start();
				break;
			default:
				break;
		}
	}

	private void setHint(byte anim)
	{
		// The same animation already shown keeps running; another one starts from its first
		// frame, looping.
		if (hintSprite == null)
		{
			hintSprite = new Sprite("0000", anim, (byte) 0, false, true);
			return;
		}
		hintSprite.setAnimation(anim, (byte) 0, (byte) 0);
	}

	private void setHintPosition(int x, int y)
	{
		hintPoint[0] = x;
		hintPoint[1] = y;
	}

	private void resetHint()
	{
		// Back to the first frame of the current hint animation.
		hintSprite.setFrame(0);
	}

	private void drawHint(Graphics graphics)
	{
		drawHintAt(graphics, hintPoint[0], hintPoint[1]);
	}

	private void drawHintAt(Graphics graphics, int x, int y)
	{
		// Paints the hint at x, y and moves its animation on by one frame.
		if (hintSprite == null)
		{
			return;
		}
		hintSprite.x = x;
		hintSprite.y = y;
		hintSprite.paint(graphics);
		hintSprite.nextFrame();
	}

	private void drawNumber(Graphics graphics, int value, int x, int y, int labelWidth)
	{
		// labelWidth is the width of the label the number follows; callers already add it to x,
		// so the digits are drawn from x, top-aligned with the label.
		drawNumber(graphics, value, x, y);
	}
}
