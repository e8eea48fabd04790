/*
 * Runs one reusable menu screen whose current mode is the string screenId: a timed logo intro, a
 * sound prompt, a scrolling main menu, settings, help and about texts, score tables, level lists,
 * intro pages and result pages. load fetches assets and text for the starting mode, then runAction
 * sets up the host's shared menu for it. Each later packet goes through setState, where leaveState
 * tears down the old mode before runAction builds the new one. Every frame, update advances
 * animations and paint draws the mode, while handleInput and onMessage turn keys and soft-key
 * events into Command2 messages that name the next mode. The cursor and scroll fields, the
 * rowTypes arrays and the popup are shared across modes, so their values carry over from one mode
 * to the next.
 */
package unnamed;

import app.ExitHandler;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class CupScreen extends Screen
{
	/**
	 * Centred top banner, loaded from map file 0004 in load and painted in the sp, mm and st
	 * modes.
	 */
	private TileMap	headerSprite	= null;
	/**
	 * Footer, loaded only for the lo start. It is centred horizontally and painted over the 22 px
	 * bar that paint fills at the bottom in sp.
	 */
	private TileMap	footerSprite	= null;
	/**
	 * Counter cycled by update in sp, wrapping at twice GameScreen.frameDivisor.
	 */
	private int		spinFrame		= 0;

	/**
	 * Static font sheet that the static drawList and drawCentered use to measure label widths.
	 * load sets it and release clears it, so those methods need a loaded instance.
	 */
	private static FontSheet textMetrics = null;

	/**
	 * About text: the AC string, a space, then the MIDlet-Version application property.
	 */
	private String versionText;

	/**
	 * Three help topic titles listed in hp. Index i of mainLabelCodes holds the body text that
	 * opens when topic i is chosen (gl, htp, fh).
	 */
	private String[] mainLabels;
	private String[] mainLabelCodes;

	private String aysText;
	private String raysText;

	private String[] gameNames;
	private String[] levelNames;

	/**
	 * Main menu entries, stored as indices into GameScreen.menuLabels. Row 0, used when
	 * isFirstLevel is true, omits entry 0; row 1 lists 0 to 8. The mm confirm switches on the
	 * value under the cursor, not on its position.
	 */
	private final byte[][] cursorRows =
	{
		{ 1, 2, 3, 4, 5, 6, 7, 8 },
		{ 0, 1, 2, 3, 4, 5, 6, 7, 8 }
	};

	/**
	 * Selects which rowTypes row the settings mode shows; load sets it to 0.
	 */
	private byte rowIndex;

	/**
	 * Settings rows, also stored as menuLabels indices, and mutated in place. toggleSound swaps an
	 * entry between 9 and 10, and toggleOption swaps one between 11 and 12, so the label shows the
	 * current state. Confirming 13 opens the ray prompt.
	 */
	private final byte[][] rowTypes =
	{
		{ 9, 11, 13 },
		{ 11, 13 },
		{ 9, 13 },
		{ 13 }
	};

	/**
	 * Two-entry list for the snf prompt. Confirming at cursor 0 turns sound looping off;
	 * confirming at 1 turns it on.
	 */
	private final byte[] defaultRow = { 10, 9 };

	/**
	 * Main menu row, or defaultRow in snf; cursorPos and scrollOffset index into it.
	 */
	private byte[] currentRow = null;
	/**
	 * Refers to the same array object as rowTypes[rowIndex], so toggles written through rowTypes
	 * show up here.
	 */
	private byte[] activeRow  = null;

	private String screenId = null;
	/**
	 * 0 when the host reports isFirstLevel, otherwise 1. It picks the cursorRows row and bounds
	 * cursor movement and seekRow.
	 */
	private byte  cursorSet;

	/**
	 * Mode names; the first one is used when the constructor gets a null id.
	 */
	private final String[] initialStates = { "lo", "snf", "sp" };
	/**
	 * Main menu cursor state. visibleCount rows starting at scrollOffset are drawn, and moves
	 * shift scrollOffset one step so the cursor stays inside that window.
	 */
	private int            cursorPos;
	private int            scrollOffset   = 0;
	private int            visibleCount   = 0;
	/**
	 * Settings cursor, first visible settings row and rows per page: the st counterparts of the
	 * main menu fields.
	 */
	private int            selectedIndex;
	private int            firstVisible   = 0;
	private int            pageSize       = 0;
	/**
	 * The host's menu view, borrowed in the constructor and reconfigured by each runAction branch.
	 * leaveState and release reset it.
	 */
	private MenuItemView   mainMenu       = null;
	/**
	 * Caption box built by the intro and result modes at the bottom of panelBounds. It is null
	 * otherwise and dropped by leaveState.
	 */
	private MenuItemView   popupMenu      = null;
	/**
	 * Source of the random horizontal respawn offset for scrolling sprites in scrollSpinner.
	 */
	public Random          random         = new Random();
	/**
	 * Tiled backdrop built by setupBackground from the GTA0 layer data and painted by
	 * drawBackdrop.
	 */
	private Disposable     background     = null;
	/**
	 * Per-tick horizontal step of host sprite 1 in scrollSpinner; it ranges from -7 to 3.
	 */
	private int            animStep       = 0;

	/**
	 * Digit sprite drawn once per character of the five-digit counter in rp and srp.
	 */
	private Sprite   scoreDigits = null;
	/**
	 * Animated marker that hops between markerPositions. Each time its animation finishes,
	 * advanceMarker moves it to the next point.
	 */
	private Sprite   markerSprite  = null;
    private int[][] markerPositions  = null;
	private int    markerIndex = 0;

	/**
	 * Counter shown in rp and srp. update raises it by 5 per tick toward its target, and a confirm
	 * key jumps it straight there.
	 */
	private int scoreValue = 0;

	// Logo animation

	private TileMap logoSprite;
	/**
	 * Phase boundaries for the logo intro, measured in units of loadTicks / (frameDivisor / 10).
	 * The logo opens until 4, reveals the strip until 7, steps frames until 13, holds until 40 and
	 * closes until 46. The screen is blank until 50, after which snf is posted.
	 */
	private final int[] levelThresholds = { 4, 7, 13, 40, 46, 50 };
	/**
	 * Indices into logoRects for the three regions drawn each frame. paint switches slot 2 to the
	 * strip in phase 1 and steps slot 1 in phase 2.
	 */
	private final int[] logoFrames = { 0, 0, 0 };
	/**
	 * Each entry holds source x, source y, width and height (the region passed to drawRegion),
	 * then x and y offsets from the logo origin. Entry 0 is the 56 by 56 logo, entries 1 to 6 are
	 * 56 px high slices of the row below it, and entry 7 is a 76 by 10 strip placed 62 px down.
	 */
	private final int[][] logoRects = { { 0, 0, 56, 56, 0, 0 }, { 0, 56, 12, 56, 0, 0 }, { 12, 56, 12, 56, 12, 0 }, { 24, 56, 20, 56, 16, 0 }, { 44, 56, 12, 56, 32, 0 }, { 56, 56, 12, 56, 36, 0 }, { 68, 56, 12, 56, 44, 0 }, { 0, 112, 76, 10, -6, 62 } };
	/**
	 * Frame counter for lo. update wraps it at 1000, and paint derives the intro phase from it.
	 */
	private int   loadTicks;

	/**
	 * Defaults a null id to the first initial state. The host must be a GameScreen, because its
	 * menu and first-level flag are read through that cast.
	 */
	public CupScreen(BaseCanvas context, String id)
	{
		super("cup", null, null, context);

		if (id == null)
		{
			 id = initialStates[0];
		}

		screenId  = id;

		cursorSet = (((GameScreen)context).isFirstLevel() == true) ? (byte)0 : (byte)1;
		mainMenu  = ((GameScreen)context).menu;
	}

	/**
	 * Loads assets for the starting mode, then runs that mode's setup. result serves as a progress
	 * value that ends at 100. Only the lo start and the five menu-style starts load anything in
	 * the first block; every start then fetches the font sheet and runs runAction.
	 */
	public final void load()
	{
		if (screenId.equals(initialStates[0]) == true)
		{
			// Runs one host action per volume step, each adding 60 / volume to the progress. For
			// example, volume 4 adds 15 four times.
			for (int i = 0; i < GameScreen.volume; i++)
			{
				((GameScreen)host).handleAction(i);
				result += 60 / GameScreen.volume;
			}

			// Progress is then set to 70 regardless of integer-division remainders; volume 7
			// reaches only 56 before this line.
			result = 70;

			footerSprite = ((GameScreen)host).loadMapFile("0006");
			// Centred horizontally, with y = height - 22 + footer height / 2; on a 320 px screen
			// with a 20 px footer that is 308.
			footerSprite.setPosition((host.getWidth() - footerSprite.width) / 2, host.getHeight() - 22 + (footerSprite.height / 2));

			((GameScreen)host).getText("PKC");

			// Builds the backdrop, loads the host's menu layer and places host sprites 0 and 1.
			setupBackground();

			headerSprite = ((GameScreen)host).loadMapFile("0004");
			headerSprite.setPosition((host.getWidth() - headerSprite.width) / 2, 4);

			result = 75;

			logoSprite = ((GameScreen)host).loadMapFile("logo");
		}
		else if (screenId.equals("mm") || screenId.equals("sth") || screenId.equals("slh") || screenId.equals("ar") || screenId.equals("st"))
		{
			// Sets the animation of the shared buttonA sprite, which update advances in snf, mm
			// and st.
			GameScreen.buttonA.setAnimation((byte)15, (byte)0, (byte)0);

			result     = 20;
			// Settings always start on row 0. activeRow aliases that row, and pageSize is how many
			// 13 px rows fit in settingsRect's height.
			rowIndex   = 0;
			activeRow  = rowTypes[rowIndex];
			pageSize = pageCount(GameScreen.settingsRect[3], activeRow.length);
			setupBackground();
			result     = 40;
			headerSprite = ((GameScreen)host).loadMapFile("0004");
			headerSprite.setPosition((host.getWidth() - headerSprite.width) / 2, 4);
			// Recomputed from the host so the main menu matches the current state, even though the
			// constructor set it already.
			cursorSet    = (((GameScreen)host).isFirstLevel() == true) ? (byte)0 : (byte)1;
			currentRow   = cursorRows[cursorSet];
			// Uses the same row fitting as pageSize, but measured against mainMenuRect's height.
			visibleCount    = pageCount(GameScreen.mainMenuRect[3], currentRow.length);
			result       = 60;

			// Any exception from these lookups is caught and ignored, so every string after the
			// one that failed stays null.
			try 
			{				
				String text = ((GameScreen)host).getText("AC");
				// getAppProperty reads MIDlet-Version from the application descriptor or manifest.
				versionText = text + " " + (((MIDlet)((BaseCanvas)host).midlet).getAppProperty("MIDlet-Version"));
				aysText  = ((GameScreen)host).getText("AYS");
				raysText = ((GameScreen)host).getText("RAYS");
				// One name per entry of GameScreen.gameOrder, fetched under the keys GN1, GN2 and
				// so on.
				gameNames = new String[GameScreen.gameOrder.length];										

				for (int i = 0; i < gameNames.length; i++)
				{
					gameNames[i] = ((GameScreen)host).getText("GN" + String.valueOf(i + 1));
				}

				levelNames = new String[3];											

				for (int i = 0; i < levelNames.length; i++)
				{
					levelNames[i] = ((GameScreen)host).getText("LV" + String.valueOf(i + 1));
				}

				mainLabels = new String[3];
				mainLabelCodes = new String[3];
				mainLabels[0] = ((GameScreen)host).getText("G");
				mainLabels[1] = ((GameScreen)host).getText("HTP");			
				mainLabels[2] = ((GameScreen)host).getText("FH");

				mainLabelCodes[0] = ((GameScreen)host).getText("GC");
				mainLabelCodes[1] = ((GameScreen)host).getText("HTPC");			
				mainLabelCodes[2] = ((GameScreen)host).getText("FHC");
			}
			catch(Exception e){}
			
			// Starts the looping a.mid. toggleSound and toggleOption then copy the current sound
			// and option state into the settings row entries.
			GameScreen.playSoundFile("a.mid", true);
			toggleSound();
			toggleOption();
		}

		// Fetched for every start mode, because drawList and drawCentered measure text with it.
		textMetrics = ((GameScreen)host).getFontSheet();
		result      = 80;
		runAction(screenId);	
		result = 100;
	}

	/**
	 * Configures mainMenu, the soft keys and any popup for the given mode. load calls it for the
	 * start mode and setState calls it on every later change. Nearly every branch calls
	 * GameScreen.resetSelect first; a name that matches no branch changes nothing.
	 */
	private void runAction(String action)
	{

		if (action.equals("snf") == true)
		{
			GameScreen.resetSelect();
			currentRow = defaultRow;
		}
		else if (action.equals("mm") == true)
		{
			GameScreen.resetSelect();
			cursorSet = (((GameScreen)host).isFirstLevel() == true) ? (byte)0 : (byte)1;
			currentRow = cursorRows[cursorSet];
			visibleCount  = pageCount(GameScreen.mainMenuRect[3], currentRow.length);
		}
		else if (action.equals("ays") == true)
		{
			GameScreen.resetSelect();
			// ays and ray use the same label layout with different text and get the no/yes key
			// pair; onMessage then checks for arg 17 or 16.
			mainMenu.setLabel(aysText, GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)2, true);
			((GameScreen)host).setNoYesKeys(this);
		}
		else if (action.equals("ray") == true)
		{
			GameScreen.resetSelect();
			mainMenu.setLabel(raysText, GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)2, true);
			((GameScreen)host).setNoYesKeys(this);
		}
		else if (action.equals("ab") == true)
		{
			GameScreen.resetSelect();
			mainMenu.setLabel(versionText, GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)2, true);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("hp") == true)
		{
			GameScreen.resetSelect();
			// Lists the three help topics. handleInput maps mainMenu.selected 0, 1 and 2 to gl,
			// htp and fh.
			mainMenu.setItemsSimple(mainLabels, GameScreen.panelBounds, GameScreen.selectionSize, GameScreen.scrollBar, (byte)1, (byte)2);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("gl") == true)
		{
			GameScreen.resetSelect();
			// gl, htp and fh each show their body text from mainLabelCodes with menu and back
			// keys, which onMessage maps to mm and hp.
			mainMenu.setLabel(mainLabelCodes[0], GameScreen.panelBounds, GameScreen.scrollBar, (byte)2, (byte)2, true);
			((GameScreen)host).setMenuBackKeys(this);
		}
		else if (action.equals("htp") == true)
		{
			GameScreen.resetSelect();
			mainMenu.setLabel(mainLabelCodes[1], GameScreen.panelBounds, GameScreen.scrollBar, (byte)2, (byte)2, true);
			((GameScreen)host).setMenuBackKeys(this);
		}
		else if (action.equals("fh") == true)
		{
			GameScreen.resetSelect();
			mainMenu.setLabel(mainLabelCodes[2], GameScreen.panelBounds, GameScreen.scrollBar, (byte)2, (byte)2, true);
			((GameScreen)host).setMenuBackKeys(this);
		}
		else if (action.equals("st") == true)
		{
			GameScreen.resetSelect();
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("nl") == true)
		{
			GameScreen.resetSelect();
			// Also resets the settings cursor and window before listing levelNames.
			this.selectedIndex   = 0;
			firstVisible = 0;
			mainMenu.setItemsWithSelection(levelNames, GameScreen.listBounds, GameScreen.panelBounds, GameScreen.selectionSize, GameScreen.scrollBar, (byte)2, (byte)2, 0, MenuItemView.noValue);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("ar") == true)
		{
			// Moves the main menu cursor onto entry 2 first. The title paint draws comes from the
			// entry under the cursor, and the cursor stays there on the return to mm.
			seekRow(currentRow, (byte)2);
			GameScreen.resetSelect();
			mainMenu.setItemsWithSelection(gameNames, GameScreen.listBounds, GameScreen.panelBounds, GameScreen.selectionSize, GameScreen.scrollBar, (byte)2, (byte)2, MenuItemView.noValueAlt, 0);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("arl") == true)
		{
			GameScreen.resetSelect();
			// Lists levelNames for the game that the ar confirm stored in lastIndex.
			mainMenu.setItemsWithSelection(levelNames, GameScreen.listBounds, GameScreen.panelBounds, GameScreen.selectionSize, GameScreen.scrollBar, (byte)2, (byte)2, GameScreen.gameOrder[GameScreen.lastIndex], MenuItemView.noValue);
			((GameScreen)host).setMenuBackKeys(this);
		}
		else if (action.equals("svl") == true)
		{
			GameScreen.resetSelect();
			mainMenu.setItemsWithSelection(levelNames, GameScreen.listBounds, GameScreen.panelBounds, GameScreen.selectionSize, GameScreen.scrollBar, (byte)2, (byte)2, 0, MenuItemView.noValue);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("sth") == true)
		{
			// Both sth and slh put the main menu cursor on entry 4, so switching between the two
			// tables keeps the same title.
			seekRow(currentRow, (byte)4);
			GameScreen.resetSelect();
			mainMenu.setTable(GameScreen.topScores, GameScreen.panelBounds, GameScreen.scrollBar, (byte)2, (byte)2, true);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("slh") == true)
		{
			seekRow(currentRow, (byte)4);        
			GameScreen.resetSelect();
			mainMenu.setTable(GameScreen.richScores, GameScreen.panelBounds, GameScreen.scrollBar, (byte)2, (byte)2, true);
			((GameScreen)host).setMenuKey(this);
		}
		else if (action.equals("sl") == true || action.equals("spi") == true || action.equals("api") == true)
        {

			GameScreen.resetSelect();
			int top = 0;
		
			// api shows the intro for the game chosen in ar, and spi the intro for the current
			// level. sl loads the career layer for the level, or layer gameOrder.length once
			// careerDone is set. Each then labels mainMenu with a GN text.
			if (action.equals("api") == true)
			{
				((GameScreen)host).loadIntroLayer(GameScreen.lastIndex);
				mainMenu.setLabel(((GameScreen)host).getText("GN" + (GameScreen.lastIndex + 1)), GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)0, true);
			}
			else if (action.equals("spi") == true)
			{
				((GameScreen)host).loadIntroLayer(GameScreen.level);
				mainMenu.setLabel(((GameScreen)host).getText("GN" + (GameScreen.level + 1)), GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)0, true);
			}
			else
			{
				if (GameScreen.careerDone == false)
				{
					((GameScreen)host).loadLayer(GameScreen.level);
				}
				else
				{
					((GameScreen)host).loadLayer(GameScreen.gameOrder.length);
				}

				mainMenu.setLabel(((GameScreen)host).getText("GN" + (GameScreen.level + 1)), GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)0, true);
			}

			// The popup takes the bottom 100 px of panelBounds; the clip area above it shows the
			// sprites.
			int[] rect = { GameScreen.panelBounds[0], GameScreen.panelBounds[1] + GameScreen.panelBounds[3] - 100, GameScreen.panelBounds[2], 100 };
			// A new popup is built on every entry into these modes, and leaveState drops it on the
			// next change.
			popupMenu = new MenuItemView(((GameScreen)host).getFontSheet(), host.getWidth(), (GameScreen)host);
			popupMenu.setLabel(((GameScreen)host).caption, rect, GameScreen.scrollBar, (byte)2, (byte)0, true);
			// Sets only the hint label, to 19.
			setLabels(null, "19");
		}
		else if (action.equals("rp") == true  || action.equals("srp") == true)
		{
			GameScreen.resetSelect();

			if (action.equals("rp") == true)
			{	
				if (GameScreen.careerDone == false)
				{
					((GameScreen)host).loadResultLayer(GameScreen.level);
				}
				else
				{
					((GameScreen)host).loadResultLayer(GameScreen.gameOrder.length);
				}
			}
			else
			{
				((GameScreen)host).loadRunResultLayer();
			}
			
			// mainMenu gets an empty label here; the counter, the popup and the marker carry the
			// content.
			mainMenu.setLabel("", GameScreen.panelBounds, GameScreen.scrollBar, (byte)1, (byte)0, true);
			// Here the popup takes the bottom 50 px of panelBounds instead of 100.
			int[] rect = { GameScreen.panelBounds[0], GameScreen.panelBounds[1] + GameScreen.panelBounds[3] - 50, GameScreen.panelBounds[2], 50};
			popupMenu = new MenuItemView(((GameScreen)host).getFontSheet(), host.getWidth(), (GameScreen)host);
			popupMenu.setLabel(((GameScreen)host).caption, rect, GameScreen.scrollBar, (byte)2, (byte)0, true);
			// Digits start at the top of panelBounds; paint moves the sprite only horizontally.
			scoreDigits = new Sprite("0000", (byte)2, (byte)0, false, true);
			scoreDigits.y = GameScreen.panelBounds[1];
			// Five fixed points the marker cycles through, starting at (50, 50).
			markerPositions = new int[][] { {50, 50}, {150, 75}, {30, 150}, {125, 170}, {100, 100}};
			markerSprite = new Sprite("0000", (byte)0, (byte)0, false, true);
			markerSprite.x = markerPositions[0][0];
			markerSprite.y = markerPositions[0][1];
			// Plays d.mid once, without looping, and sets its volume to 1.
			GameScreen.playSoundFile("d.mid", false);
			GameScreen.setSoundVolume("d.mid", 1);
			setLabels(null, "19");
		}
	}

	/**
	 * Moves cursorPos from 0 to the first entry of row equal to type. The cursor is capped at the
	 * last index of the current cursorRows row. scrollOffset advances by one, from its current
	 * value, each time the cursor passes the visible window. For row 1 with type 2 it stops at 2;
	 * if type is absent, the cursor ends on the last index.
	 */
	private void seekRow(byte[] row, byte type) 
	{
		
		cursorPos = 0;

		for (int i = 0; i < row.length; i++) 
		{
			
			if (row[i] == type) 
			{
				break;
			}

			if (cursorPos < cursorRows[cursorSet].length - 1) 
			{
			
				cursorPos++;
			}

			if (cursorPos > scrollOffset + visibleCount - 1) 
			{
			
				scrollOffset++;
			}
		}
	}


	/**
	 * Builds the backdrop from the first parsed GTA0 set. Layer 0 becomes the tile data; a second
	 * layer, if present, is applied on top and its slot is nulled. The method then loads the
	 * host's menu layer and places host sprites 0 and 1 at (80, 64) and (64, 104). scrollSpinner
	 * later moves sprite 1 and wraps sprites from index 2 on.
	 */
	private void setupBackground() 
	{
		
		int[][][] layers = GameScreen.parseLayers(((GameScreen)host).getRaw("GTA0"))[0];
		int[][]   data   = layers[0];
		background = new Disposable((GameScreen)host, this, "0108", 16, 16, data);
		background.mode = 1;

		if (layers.length > 1)
		{
			background.applyLayer(layers[1]);
			layers[1] = (int[][])null;
		}

		background.setPosition(0, 0);
		((GameScreen)host).loadMenuLayer();

		((GameScreen)host).getSprite(0).x = 80;
		((GameScreen)host).getSprite(0).y = 64;
		((GameScreen)host).getSprite(1).x = 64;
		((GameScreen)host).getSprite(1).y = 104;
	}

	// Number of 13 px rows that fit; a remainder of 9 px or more adds one row
	private int pageCount (int limit, int max) 
	{

		int value = 0;
		
		// Example: limit 100 with max 9 gives 7 rows with remainder 9, so 8; limit 130 caps at 9;
		// limit 8 gives 0.
		if ((value = limit / 13) >= max) 
		{
			value = max;
		} 
		else if (limit % 13 >= 9) 
		{
			value++;
		}

		return value;
	}

	/**
	 * Advances one frame of the current mode's animation; modes not listed here do nothing.
	 */
	public final void update() 
	{
		
		if (screenId.equals("lo")) 
		{		
			loadTicks = (loadTicks + 1) % 1000;
		} 
		else if (screenId.equals("sp")) 
		{			
			// Wraps at twice frameDivisor, for example 0 to 39 when frameDivisor is 20.
			spinFrame = (spinFrame + 1) % (GameScreen.frameDivisor << 1);
			scrollSpinner();
		} 
		else if (screenId.equals("snf")) 
		{		
			GameScreen.buttonA.nextFrame();
		}
		else if (screenId.equals("mm") || screenId.equals("st")) 
		{	
			GameScreen.buttonA.nextFrame();
			scrollSpinner();
		} 
		else if (screenId.equals("sl") || screenId.equals("spi") || screenId.equals("api")) 
		{
			((GameScreen)host).updateSprites(false);
		}		
		else if (screenId.equals("rp")) 
		{
			
			// Rises 5 per tick and stops once it reaches or passes betAmount; a target of 12 shows
			// 5, 10, then 15.
			if (scoreValue < GameScreen.betAmount) 
			{			
				scoreValue += 5;
			} 			
			advanceMarker();
		} 
		else if (screenId.equals("srp")) 
		{
			
			if (scoreValue < GameScreen.score) 
			{	
				scoreValue += 5;
			} 

			advanceMarker();
		}
	}

	/**
	 * Moves host sprite 1 back and forth around x = 80. While at or left of 80 its step grows by
	 * one per tick up to 3; once right of 80 the step drops to -7 and climbs again. Sprites from
	 * index 2 that drift left of -100 reappear at screen width plus a random multiple of 16
	 * between 0 and 784. The backdrop is updated last.
	 */
	private void scrollSpinner() 
	{
		
		((GameScreen)host).updateSprites(true);		
		((GameScreen)host).getSprite(1).x = ((GameScreen)host).getSprite(1).getPosition()[0] + animStep;

		if (((GameScreen)host).getSprite(1).getPosition()[0] <= 80 && animStep <= 2) 
		{			
			animStep++;
		} 
		else if (((GameScreen)host).getSprite(1).getPosition()[0] > 80) 
		{			
			animStep = -7;
		}

		int i = 2;

		while (i < ((GameScreen)host).getSpriteCount()) 
		{
			
			if (((GameScreen)host).getSprite(i).getPosition()[0] < -100) 
			{				
				((GameScreen)host).getSprite(i).x = host.getWidth() + (Math.abs(random.nextInt() % 50) << 4);
			}

			i++;
		}
		
		background.update();
	}

	/**
	 * Updates host sprites and steps the marker. When its animation finishes, it jumps to the next
	 * point; with five points, index 4 wraps back to 0.
	 */
	public final void advanceMarker() 
	{
		
		((GameScreen)host).updateSprites(false);
		markerSprite.nextFrame();

		if (markerSprite.animationDone == true) 
		{		
			markerIndex++;
			
			if (markerIndex == markerPositions.length) 
			{	
				markerIndex = 0;
			}

			markerSprite.x = markerPositions[markerIndex][0];
			markerSprite.y = markerPositions[markerIndex][1];
		}
	}

	/**
	 * Handles key codes by mode and ignores every key until GameScreen.clipDone is set. In the
	 * list modes, code 1 lowers the cursor index and code 6 raises it, both wrapping at the ends;
	 * code 20 confirms. Codes 1 and 6 also fall through to the shared tail at the end.
	 */
	public final void handleInput(int[] keys)
	{
		if (GameScreen.clipDone == false)
		{
			return;
		}

		if (screenId.equals("snf") == true)
		{
			// Codes 1 and 6 step the two-entry prompt cursor without wrapping. Code 20 sets sound
			// looping from it and posts sp.
			if (keys[0] == 1)
			{
				if (cursorPos > 0)
				{
					cursorPos--;
				}
			}
			else if (keys[0] == 6)
			{
				if (cursorPos < currentRow.length - 1)
				{
					cursorPos++;
				}
			}
			else if (keys[0] == 20)
			{
				if (cursorPos == 0)
				{
					GameScreen.setSoundLoop(false);
				}
				else if (cursorPos == 1)
				{
					GameScreen.setSoundLoop(true);
				}

				super.host.postMessage(new Command2(2, "cup", "sp".getBytes(), new String[] { this.name })); 
			}
		}
		else if (screenId.equals("sp") == true) 
		{	
			// Any key in sp posts mm and closes this screen.
			super.host.postMessage(Command2.create("cup", new byte[][] { "mm".getBytes() }));
			super.host.closeScreen(this.name);
		}
		else if (screenId.equals("mm") == true)
		{
            if (keys[0] == 1)
			{
				if (this.cursorPos > 0)
				{
					this.cursorPos--;
				}
				else
				{
					// At index 0, code 1 wraps to the last entry by replaying code 6 through
					// handleInput until the end. Each replay advances scrollOffset and also runs
					// the shared tail, so the window ends at the bottom.
					while (this.cursorPos < this.cursorRows[this.cursorSet].length - 1)
					{
						handleInput(new int[]{ 6 });
					}
				}

				if (this.cursorPos < this.scrollOffset)
				{
					this.scrollOffset--;
				}
			}
			else if (keys[0] == 6)
			{
				if (this.cursorPos < cursorRows[this.cursorSet].length - 1)
				{
					this.cursorPos++;
				}
				else
				{ 
					// Wrapping the other way replays code 1 until cursorPos is 0, which pulls
					// scrollOffset back one row per step.
					while (this.cursorPos > 0)
					{
						handleInput(new int[]{ 1 });
					}
				}

				if (this.cursorPos > this.scrollOffset + this.visibleCount - 1)
				{
                    this.scrollOffset++;
				}
			}
			else if (keys[0] == 20)
			{
				// Switches on the menuLabels index under the cursor, so both cursorRows rows share
				// these cases.
				switch (this.cursorRows[this.cursorSet][this.cursorPos])
				{
					case 0: 

					// Entry 0: a level listed in speeds goes straight to sl. Otherwise, levels 1
					// and 3 send a round request with the current stage, and other levels open the
					// spi intro.
					if (isFlagged() == true)
					{		
						super.host.postMessage(new Command2(2, "cup", "sl".getBytes(), null));
						super.host.closeScreen(this.name);
					}
					else
					{
						if (GameScreen.level == 1 || GameScreen.level == 3)
						{									
							((GameScreen)host).sendRoundRequest(this, GameScreen.level, GameScreen.stage, (byte)2);
						}
						else
						{				
							super.host.postMessage(new Command2(2, "cup", "spi".getBytes(), null));
							super.host.closeScreen(this.name);
						}
					}

					break;

					case 1: 

					// Entry 1 opens the level list directly when isFirstLevel is true; otherwise
					// it asks for confirmation first through ays.
					if (((GameScreen)host).isFirstLevel() == true)
					{				
						super.host.postMessage(new Command2(2, "cup", "nl".getBytes(), new String[] { this.name }));
					}
					else
					{			
						super.host.postMessage(new Command2(2, "cup", "ays".getBytes(), new String[] { this.name }));
					}

					break;

					case 2: 
					super.host.postMessage(new Command2(2, "cup", "ar".getBytes(), new String[] { this.name } ));
					break;
					
					case 3: 
					super.host.postMessage(new Command2(2, "cup", "svl".getBytes(), new String[] { this.name } ));
					break;
					
					case 4:
					super.host.postMessage(new Command2(2, "cup", "sth".getBytes(), new String[] { this.name } ));
					break;
					
					case 5: 
					super.host.postMessage(new Command2(2, "cup", "st".getBytes(), new String[] { this.name } ));
					break;
					
					case 6:
					super.host.postMessage(new Command2(2, "cup", "hp".getBytes(), new String[] { this.name } ));
					break;
					
					case 7: 
					super.host.postMessage(new Command2(2, "cup", "ab".getBytes(), new String[] { this.name } ));
					break;
					
					// Entry 8 exits through the midlet, which must implement ExitHandler.
					case 8: 
					
					((ExitHandler)((BaseCanvas)this.host).midlet).exit();
					break;
				}
			}
		}
		else if (screenId.equals("st") == true)
		{
            if (keys[0] == 1)
			{
				if (this.selectedIndex > 0)
				{
					this.selectedIndex--;
				}
				else
				{
					// Same wrap-around as the main menu, here over activeRow with firstVisible and
					// pageSize.
					while (this.selectedIndex < this.activeRow.length - 1)
					{
						handleInput(new int[]{ 6 });
					}
				}

				if (this.selectedIndex < this.firstVisible)
				{
                    this.firstVisible--;
				}
			}
			else if (keys[0] == 6)
			{
				if (this.selectedIndex < this.activeRow.length - 1)
				{
					this.selectedIndex++;
				}
				else
				{
					while (this.selectedIndex > 0)
					{
						handleInput(new int[]{ 1 });
					}

				}

				if (this.selectedIndex > this.firstVisible + this.pageSize - 1)
				{
					this.firstVisible++;
				}
			}
			else if (keys[0] == 20)
			{
				// Reads rowTypes, which is the same array as activeRow. 13 opens the ray prompt, 9
				// or 10 flips sound looping and 11 or 12 flips the host sound setting. Each flip
				// is followed by toggleSound or toggleOption, which rewrites the matching entry.
				if (this.rowTypes[this.rowIndex][this.selectedIndex] == 13)
				{				
					super.host.postMessage(new Command2(2, "cup", "ray".getBytes(), new String[] { this.name }));
				}
				else if (this.rowTypes[this.rowIndex][this.selectedIndex] == 9 || this.rowTypes[this.rowIndex][this.selectedIndex] == 10)
				{
					GameScreen.setSoundLoop(GameScreen.isSoundPlaying() == true ? false : true);
					toggleSound();
				}
				else if ((this.rowTypes[this.rowIndex][this.selectedIndex] == 11 || this.rowTypes[this.rowIndex][this.selectedIndex] == 12))
				{
					((GameScreen)host).setSoundOn(((GameScreen)host).isSoundOn() ? false : true);
					toggleOption();
				}
			}
		}
		else if (screenId.equals("sth") == true)
		{
			// The two tables switch between each other with codes 5 and 2; paint draws a triangle
			// at the right edge in sth and at the left edge in slh.
			if  (keys[0] == 5)
			{
				super.host.postMessage(new Command2(2, "cup", "slh".getBytes(), new String[] { this.name } ));
			}
		} 
		else if (screenId.equals("slh") == true)
		{
			if  (keys[0] == 2)
			{
				super.host.postMessage(new Command2(2, "cup", "sth".getBytes(), new String[] { this.name } ));
			}
		} 
		else if (screenId.equals("hp") == true)
		{
            if (keys[0] == 20)
			{
				if (this.mainMenu.selected == 0)
				{
					super.host.postMessage(new Command2(2, "cup", "gl".getBytes(), new String[] { this.name }));
				}
				else if (this.mainMenu.selected == 1)
				{
					super.host.postMessage(new Command2(2, "cup", "htp".getBytes(), new String[] { this.name }));
				}
				else if (this.mainMenu.selected == 2)
				{
					super.host.postMessage(new Command2(2, "cup", "fh".getBytes(), new String[] { this.name }));
				}
			}
		}
		else if (screenId.equals("ar") == true)
		{
			if (keys[0] == 20)
			{
				// A game opens only if isBelow accepts its gameOrder entry together with 0.
				// lastIndex then holds it for arl and api.
				if (((GameScreen)host).isBelow(GameScreen.gameOrder[this.mainMenu.selected], 0))
				{
					GameScreen.lastIndex = GameScreen.gameOrder[this.mainMenu.selected];
					super.host.postMessage(new Command2(2, "cup", "arl".getBytes(), new String[] { this.name } ));
				}
			}
		}
		else if (screenId.equals("arl") == true)
		{
			if (keys[0] == 20)
			{
				if (((GameScreen)host).isBelow(GameScreen.lastIndex, this.mainMenu.selected))
				{
					// lastRoll keeps the chosen level. Games 1 and 3 go straight to a round
					// request; other games go through the api intro first.
					GameScreen.lastRoll = this.mainMenu.selected;

					if (GameScreen.lastIndex == 1 || GameScreen.lastIndex == 3)
					{
						((GameScreen)host).sendRoundRequest(this, GameScreen.lastIndex, GameScreen.lastRoll, (byte)0);
					}
					else
					{
						super.host.postMessage(new Command2(2, "cup", "api".getBytes(), null));
						super.host.closeScreen(this.name);
					}			
				}
			}
		}
		else if (screenId.equals("svl") == true)
		{
            if (keys[0] == 20)
			{
				// Sends a round request with game -1 and the chosen level.
				if (((GameScreen)host).isBelow(0, this.mainMenu.selected))
				{
					((GameScreen)host).sendRoundRequest(this, -1, this.mainMenu.selected, (byte)1);
				}
			}
		} 
		else if (screenId.equals("nl") == true)
		{
            if (keys[0] == 20)
			{
				// Clears progress and sets the stage to the chosen level before the sl intro.
				if (((GameScreen)host).isBelow(0, this.mainMenu.selected))
				{
					((GameScreen)host).resetProgress();
					((GameScreen)host).setStage(this.mainMenu.selected, true);				
					super.host.postMessage(new Command2(2, "cup", "sl".getBytes(), null));
					super.host.closeScreen(this.name);
				}
			}
		}
		else if (screenId.equals("sl") == true || screenId.equals("spi") == true || screenId.equals("api") == true)
		{
			if (keys[0] == 20)
			{
				// Confirm acts only once the host layer is done. While advanceLayer returns true
				// the popup shows the next caption; once it returns false the mode moves on.
				if (((GameScreen)host).isLayerDone() == true)
				{
					if (((GameScreen)host).advanceLayer() == false)
					{
						if (screenId.equals("api") == true)
						{
							((GameScreen)host).sendRoundRequest(this, GameScreen.lastIndex, GameScreen.lastRoll, (byte)0);
						}
						else if (screenId.equals("spi") == true) 
						{					
							((GameScreen)host).sendRoundRequest(this, GameScreen.level, GameScreen.stage, (byte)2);
						}
						else
						{
							if (GameScreen.careerDone == false)
							{
								super.host.postMessage(new Command2(2, "cup", "spi".getBytes(), null));
								super.host.closeScreen(this.name);
							}
							else
							{
								// At the end of a career the flag is cleared. A betAmount above
								// the second column of the last topScores entry posts nn with
								// arguments 2 and the amount; otherwise mm is posted.
								GameScreen.careerDone = false;
							
								if (GameScreen.betAmount > Integer.parseInt(GameScreen.topScores[GameScreen.topScores.length - 1][1]))
								{
									byte[][] args = new byte[2][0];
									args[0] = String.valueOf(2).getBytes();
									args[1] = String.valueOf(GameScreen.betAmount).getBytes(); 							
									super.host.postMessage(new Command2(2, "nn", Command2.encode(args), null));
								}
								else
								{
									super.host.postMessage(Command2.create("cup", new byte[][] { "mm".getBytes() }));
								}

								((GameScreen)host).resetProgress();
								super.host.closeScreen(this.name);							
							}
						}
					}
					else
					{
						popupMenu.setText(((GameScreen)host).caption);
					}
				}
			}	
		}
		else if (screenId.equals("rp") == true)
		{
			if (keys[0] == 20)
			{
				// The first confirm only finishes the count-up; a second confirm continues.
				if (scoreValue < GameScreen.betAmount)
				{			
					scoreValue = GameScreen.betAmount;
				}
				else 
				{
					// During a career, levels 1 and 3 send a round request, and other levels go to
					// spi, or to sl when the level is in speeds. After a finished career, sl
					// follows.
					if (GameScreen.careerDone == false)
					{
						if (isFlagged() == false)
						{			
							if (GameScreen.level == 1 || GameScreen.level == 3)
							{					
								((GameScreen)host).sendRoundRequest(this, GameScreen.level, GameScreen.stage, (byte)2);
							}
							else
							{							
								super.host.postMessage(new Command2(2, "cup", "spi".getBytes(), null));
								super.host.closeScreen(this.name);
							}
						}
						else
						{
							if (GameScreen.level == 1 || GameScreen.level == 3)
							{			
								((GameScreen)host).sendRoundRequest(this, GameScreen.level, GameScreen.stage, (byte)2);
							}
							else
							{						
								super.host.postMessage(new Command2(2, "cup", "sl".getBytes(), null));
								super.host.closeScreen(this.name);
							}
						}
					}
					else
					{						
						super.host.postMessage(new Command2(2, "cup", "sl".getBytes(), null));
						super.host.closeScreen(this.name);						
					}
				}
			}
		}
		else if (screenId.equals("srp") == true)
		{
			if (keys[0] == 20)
			{
				if (scoreValue < GameScreen.score)
				{
					scoreValue = GameScreen.score;
				}
				else 
				{
					// Like the career end: a score above the last richScores entry posts nn with
					// arguments 1 and the score, otherwise mm; the score is then zeroed.
					if (GameScreen.score > Integer.parseInt(GameScreen.richScores[GameScreen.richScores.length - 1][1]))
					{
						byte[][] args = new byte[2][0];
						args[0] = String.valueOf(1).getBytes();
						args[1] = String.valueOf(GameScreen.score).getBytes(); 							
						super.host.postMessage(new Command2(2, "nn", Command2.encode(args), null));
					}
					else
					{
						super.host.postMessage(Command2.create("cup", new byte[][] { "mm".getBytes() }));
					}

					((GameScreen)host).setScore(0, false);
					super.host.closeScreen(this.name);
				}
			}
		}

		// Shared tail for every mode: codes 1 and 6 also go to mainMenu and popupMenu while their
		// state is not -1.
		if (keys[0] == 1 || keys[0] == 6)
		{
			if (this.mainMenu.state != -1)
			{
				this.mainMenu.moveCursor(keys);
			}

			if (this.popupMenu != null && this.popupMenu.state != -1)
			{
				this.popupMenu.moveCursor(keys);
			}
		}
 	}

	/**
	 * Finds the last 9 or 10 entry in the current settings row, or uses index 0 if there is none.
	 * If sound is playing, it sets a.mid's volume to -1 and writes 9; otherwise it calls
	 * setSoundFlag(true) and writes 10.
	 */
	private void toggleSound()
	{
		int index = 0;

		for (int i = 0; i < this.rowTypes[this.rowIndex].length; i++)
		{
			if (this.rowTypes[this.rowIndex][i] == 9 || this.rowTypes[this.rowIndex][i] == 10)
			{
				index = i;
			}
		}

		if (GameScreen.isSoundPlaying() == true)
		{
			GameScreen.setSoundVolume("a.mid", -1);
			this.rowTypes[this.rowIndex][index] = 9;
		}
		else
		{
			GameScreen.setSoundFlag(true);
			this.rowTypes[this.rowIndex][index] = 10;
		}
	}

	/**
	 * Same search for an 11 or 12 entry. It writes 11 when the host sound setting is on and 12
	 * when it is off.
	 */
	private void toggleOption()
	{
		int index = 0;

		for (int i = 0; i < this.rowTypes[this.rowIndex].length; i++)
		{
			if (this.rowTypes[this.rowIndex][i] == 11 || this.rowTypes[this.rowIndex][i] == 12)
			{
				index = i;
			}
		}

		if (((GameScreen)host).isSoundOn() == true)
		{
			this.rowTypes[this.rowIndex][index] = 11;
		}
		else
		{
			this.rowTypes[this.rowIndex][index] = 12;
		}
	}

	/**
	 * Passes keys to GameScreen.tryScroll for both menu views; popupMenu is null outside the intro
	 * and result modes.
	 */
	public final void routeInput(int[] keys) 
	{	
		GameScreen.tryScroll(keys, this.mainMenu);
		GameScreen.tryScroll(keys, this.popupMenu);
	}

	public final void sendInput(int[] keys)
    {
        GameScreen.resetShake(keys);
    }

	/**
	 * Handles soft-key events by type, and in ays and ray by arg. In the info modes, type 22
	 * returns to mm. In gl, htp and fh, type 22 goes back to hp and 21 to mm; in arl, 21 goes to
	 * mm and 22 back to ar.
	 */
	public final void onMessage(int type, String arg)
	{	
		if (screenId.equals("ab") == true || screenId.equals("st") == true || screenId.equals("hp") == true || screenId.equals("gl") == true || screenId.equals("htp") == true || 
		screenId.equals("fh") == true || screenId.equals("ar") == true || screenId.equals("nl") == true || screenId.equals("svl") == true || screenId.equals("sth") == true || 
		screenId.equals("slh") == true)
		{
			if (screenId.equals("gl") == true ||  screenId.equals("htp") == true ||  screenId.equals("fh") == true)
			{
				if (type == 22)
				{
					super.host.postMessage(new Command2(2, "cup", "hp".getBytes(), new String[] { this.name }));
				}
				else if (type == 21)
				{
					super.host.postMessage(new Command2(2, "cup", "mm".getBytes(), new String[] { this.name }));
				}
			}
			else if (type == 22)
			{
				super.host.postMessage(new Command2(2, "cup", "mm".getBytes(), new String[] { this.name }));

 				// Leaving settings saves them after mm is posted.
 				if (screenId.equals("st") == true)
				{					
					((GameScreen)host).commitSave();
				}
			}
		}
		else if (screenId.equals("arl") == true)
		{
			if (type == 21)
			{
				super.host.postMessage(new Command2(2, "cup", "mm".getBytes(), new String[] { this.name }));
			}
			else if (type == 22)
			{
				super.host.postMessage(new Command2(2, "cup", "ar".getBytes(), new String[] { this.name }));
			}
		}	
		else if (screenId.equals("ays") == true)
		{
			// Arg 17 confirms and opens the level list; 16 returns to mm.
			if ("17".equals(arg))
			{
				super.host.postMessage(new Command2(2, "cup", "nl".getBytes(), new String[] { this.name }));
			}
			else if ("16".equals(arg))
			{
				super.host.postMessage(new Command2(2, "cup", "mm".getBytes(), new String[] { this.name }));
			}
		}
		else if (screenId.equals("ray") == true)
		{
			// Arg 17 clears progress and restores sound looping off and host sound on, rewriting
			// both settings entries. Either answer returns to st.
			if ("17".equals(arg))
			{
				((GameScreen)host).resetProgress();				
				GameScreen.setSoundLoop(false);
				toggleSound();
				((GameScreen)host).setSoundOn(true);
				toggleOption();
			}

			super.host.postMessage(new Command2(2, "cup", "st".getBytes(), new String[] { this.name }));		
		}
		else if (screenId.equals("sl") == true || screenId.equals("spi") == true || screenId.equals("api") == true || screenId.equals("rp") == true || screenId.equals("srp") == true)
		{
			// Type 22 selects the host's last layer, then replays code 20 through handleInput, so
			// the mode moves on as a confirm key would make it.
			if (type == 22)
			{
				((GameScreen)host).selectLastLayer();
				int[] cmd = { 20 };
				handleInput(cmd);
			}
		}
	}

	/**
	 * Draws the current mode, then draws the title and hint labels over it in every mode.
	 */
	public final void paint(Graphics graphics) 
	{
		
		if (screenId.equals("lo") == true) 
		{			
			if (logoRects != null) 
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, host.getWidth(), host.getHeight());

				// Logo intro runs in timed phases; after the last one the next screen follows
				if (loadTicks / (GameScreen.frameDivisor / 10) >= levelThresholds[4])
				{
				
					// From phase 46 the screen stays black. From 50, snf is posted on every frame
					// until the mode changes.
					if (loadTicks / (GameScreen.frameDivisor / 10) >= levelThresholds[5])
					{
						super.host.postMessage(new Command2(2, "cup", "snf".getBytes(), new String[] { this.name }));
					}
				}
				else
				{
					// The origin centres the 56 px logo width and the 72 px combined strip offset
					// and height; on a 240 by 320 screen it is (92, 124).
					int[] origin = { (host.getWidth() - logoRects[0][2]) / 2, (host.getHeight() - logoRects[7][5] - logoRects[7][3]) / 2 };

					for (int i = 0; i < logoFrames.length; i++)
					{
						logoSprite.setPosition(origin[0] + logoRects[logoFrames[i]][4], origin[1] + logoRects[logoFrames[i]][5]);
						logoSprite.drawRegion(graphics, logoRects[logoFrames[i]][0], logoRects[logoFrames[i]][1], logoRects[logoFrames[i]][2], logoRects[logoFrames[i]][3]);
					}

					int fill = 0;

					// Phase 0: bands of height fill cover the top and bottom of the logo and
					// shrink from 28 px to 0. With frameDivisor 20 the unit is 2 ticks, so at
					// loadTicks 4 fill is 28 * 4 / 8 = 14.
					if (loadTicks / (GameScreen.frameDivisor / 10) < levelThresholds[0])
					{
						fill = (logoRects[0][3] / 2 * (levelThresholds[0] * (GameScreen.frameDivisor / 10) - loadTicks)) / (levelThresholds[0] * (GameScreen.frameDivisor / 10));				
					}
					else if (loadTicks / (GameScreen.frameDivisor / 10) < levelThresholds[1])
					{
						// Phase 1 switches slot 2 to the strip and uncovers it from the top; cut
						// grows from 0 to 10 over three units.
						logoFrames[2] = 7;
						int cut = (logoRects[7][3] * (loadTicks - levelThresholds[0] * (GameScreen.frameDivisor / 10))) / ((levelThresholds[1] - levelThresholds[0 ]) * (GameScreen.frameDivisor / 10));
						graphics.setColor(0);
						graphics.fillRect(0, origin[1] + logoRects[7][5] + cut, host.getWidth(), logoRects[7][3] - cut);												
					}
					else if (loadTicks / (GameScreen.frameDivisor / 10) < levelThresholds[2])
					{
						// Phase 2 steps slot 1 through logoRects 1 to 6, one per unit, as phases 7
						// to 12 give 1 to 6.
						logoFrames[1] = 1 + loadTicks / (GameScreen.frameDivisor / 10) - levelThresholds[1];				
					}
					else if (loadTicks / (GameScreen.frameDivisor / 10) < levelThresholds[3])
					{
						logoFrames[1] = 0;
					}
					else if (loadTicks / (GameScreen.frameDivisor / 10) < levelThresholds[4])
					{
						// Closing phase: cut falls from 10 to 0, so the strip's cover grows from
						// the bottom up, while fill rises back toward 28 over six units.
						int cut = (logoRects[7][3] * (levelThresholds[4] * (GameScreen.frameDivisor / 10)- loadTicks)) / ((levelThresholds[4] - levelThresholds[3]) * (GameScreen.frameDivisor / 10));				
						graphics.setColor(0);
						graphics.fillRect(0, origin[1] + logoRects[7][5] + cut, host.getWidth(), logoRects[7][3] - cut);				
						fill = (logoRects[0][3] / 2 * (loadTicks - levelThresholds[3] * (GameScreen.frameDivisor / 10))) / ((levelThresholds[4] - levelThresholds[3]) * (GameScreen.frameDivisor / 10));				
					}

					// Two black bands of height fill mask the logo's top and bottom edges.
					if (fill > 0) 
					{
						graphics.setColor(0);
						graphics.fillRect(0, origin[1], host.getWidth(), fill);
						graphics.fillRect(0, origin[1] + logoRects[0][3] - fill, host.getWidth(), fill);
					}
				}
			}
		} 
		else if (screenId.equals("snf") == true) 
		{		
			GameScreen.drawStripes(graphics, host.getWidth(), host.getHeight());		

			if (GameScreen.drawSelectFrame(graphics, GameScreen.soundPromptRect, 0, 0xD8FF81, 0x104108) == true)
			{
				// Both prompt entries are drawn, starting 11 px below the frame top.
				drawList(graphics, host.getWidth(), host.getHeight(), GameScreen.soundPromptRect, 11, this.currentRow, cursorPos, 0, this.currentRow.length, true);
			}
		} 
		else if (screenId.equals("sp") == true) 
		{
			drawBackdrop(graphics);
			((GameScreen)host).drawSprites(graphics);	
			headerSprite.paint(graphics);
			graphics.setColor(0x092801);
			graphics.fillRect(0, host.getHeight() - 22, host.getWidth(), 22);
			footerSprite.paint(graphics);
		} 
		else if (screenId.equals("mm") == true) 
		{
			drawBackdrop(graphics);
			((GameScreen)host).drawSprites(graphics);	
			headerSprite.paint(graphics);

			if (GameScreen.drawSelectFrame(graphics, GameScreen.mainMenuRect, 0, 0xD8FF81, 0x104108) == true)
			{
				// Draws only the rows from scrollOffset up to scrollOffset + visibleCount - 1.
				drawList(graphics, host.getWidth(), host.getHeight(), GameScreen.mainMenuRect, 5, this.currentRow, cursorPos, scrollOffset, scrollOffset + visibleCount, true);
			}
		} 
		else if (screenId.equals("ab") == true || screenId.equals("hp") == true || screenId.equals("ar") == true || screenId.equals("ays") == true  ||
			screenId.equals("gl") == true || screenId.equals("htp") == true || screenId.equals("fh") == true || screenId.equals("arl") == true || 
			screenId.equals("nl") == true || screenId.equals("svl") == true)
		{
			drawBackdrop(graphics);

			if (this.mainMenu.paint(graphics, true) == true)
			{	
				// The title comes from the main menu entry under the cursor, which seekRow may
				// have set.
				selectMarkerSet(currentRow[cursorPos]);
				drawCentered(graphics, host.getWidth());
			}
		}
		else if (screenId.equals("ray") == true)
		{
			drawBackdrop(graphics);

			if (this.mainMenu.paint(graphics, true) == true)
			{
				// In ray the title is the selected settings entry instead.
				selectMarkerSet(this.activeRow[this.selectedIndex]);
				drawCentered(graphics, host.getWidth());		
			}
		}
		else if (screenId.equals("sth") == true || screenId.equals("slh") == true)
		{
			drawBackdrop(graphics);
	
			if (this.mainMenu.paint(graphics, true) == true)
			{
				selectMarkerSet(this.currentRow[cursorPos]);
				drawCentered(graphics, host.getWidth());
				int first  = 0;
				int second = 0;
			
				if (screenId.equals("sth") == true)
				{
					// A triangle vertically centred on panelBounds, past its right edge in sth and
					// before its left edge in slh.
					GameScreen.drawTriangle(graphics, (byte)3,  GameScreen.panelBounds[0] + GameScreen.panelBounds[2] + first, GameScreen.panelBounds[1] + ((GameScreen.panelBounds[3] - 10) / 2), 5, 10);
				}
				else
				{
					GameScreen.drawTriangle(graphics, (byte)2,  GameScreen.panelBounds[0] - first - 5, GameScreen.panelBounds[1] + ((GameScreen.panelBounds[3] - 10) / 2), 5, 10);
				}
			}
		}
		else if (screenId.equals("sl") == true || screenId.equals("spi") == true || screenId.equals("api") == true)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, host.getWidth(), host.getHeight());
				
			if (this.mainMenu.paint(graphics, false) == true)
			{	
				drawClipArea(graphics);
				this.popupMenu.paint(graphics, true);
			}
		}
		else if (screenId.equals("rp") == true || screenId.equals("srp") == true)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, host.getWidth(), host.getHeight());
				
			if (this.mainMenu.paint(graphics, false) == true)
			{	
				// Adding 100000 and dropping the first character pads the counter to five digits:
				// 42 becomes 100042, then 00042.
				String digits = String.valueOf(scoreValue + 100000).substring(1);
				int x = GameScreen.panelBounds[0] + (GameScreen.panelBounds[2] - (scoreDigits.getWidth() * digits.length())) / 2;
					
				for (int i = 0; i < digits.length(); i++)
				{
					// The frame index is the character minus '.', so '0' to '9' map to frames 2 to
					// 11.
					scoreDigits.setAnimation((byte)(digits.charAt(i) - '.'), (byte)0, (byte)2);
					scoreDigits.x = x;
					scoreDigits.paint(graphics);
					x += scoreDigits.getWidth();
				}

				drawClipArea(graphics);
				this.popupMenu.paint(graphics, true);
				markerSprite.paint(graphics);
			}		
		}
		else if (screenId.equals("st") == true) 
		{
			drawBackdrop(graphics);
			((GameScreen)host).drawSprites(graphics);
			headerSprite.paint(graphics);

			if (GameScreen.drawSelectFrame(graphics, GameScreen.settingsRect, 0, 0xD8FF81, 0x104108) == true)
			{
				// Draws pageSize settings rows from firstVisible, passing false for scrollMarks.
				drawList(graphics, host.getWidth(), host.getHeight(), GameScreen.settingsRect, 4, this.activeRow, this.selectedIndex, this.firstVisible, this.firstVisible + this.pageSize, false);
			}
		}

		((GameScreen)host).drawLabels(graphics, super.title, super.hint);
	}

	private void drawClipArea(Graphics graphics) 
	{

		// Clip runs from 15 px below the top of panelBounds to the top of the popup, widened by
		// clipOffset on each side; popupMenu must be set.
		int[] clip = { GameScreen.panelBounds[0] - GameScreen.clipOffset[0], GameScreen.panelBounds[1] + 15, GameScreen.panelBounds[2] + GameScreen.clipOffset[0] * 2, this.popupMenu.bounds[1] - (GameScreen.panelBounds[1] + 15) };
		// Limits the dark fill and the sprite drawing to the area above the popup, then restores
		// the full-screen clip.
		graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		graphics.setColor(0x052500);
		graphics.fillRect(0, 0, host.getWidth(), host.getHeight());
		((GameScreen)host).drawSprites(graphics);
		graphics.setClip(0, 0, host.getWidth(), host.getHeight());
	}

	private void drawBackdrop(Graphics graphics) 
	{
		background.paint(graphics);
		graphics.setColor(0x6FAF05);
		graphics.fillRect(0, background.getHeight() + background.getOffset(), host.getWidth(), host.getHeight());
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, background.getHeight() + background.getOffset() + 10, host.getWidth(), 3);
	}

	/**
	 * Draws row[start] up to row[end - 1] as centred menuLabels texts, 13 px apart, starting
	 * lineHeight px below the top of rect; the cursor row is highlighted. A triangle above marks
	 * rows hidden before start, and one below marks rows after end. Each label is written into
	 * GameScreen.titleText before drawing, so titleText holds the last drawn label afterwards.
	 */
	public final static void drawList(Graphics graphics, int width, int height, int[] rect, int lineHeight, byte[] row, int cursor, int start, int end, boolean scrollMarks) 
	{
	
		int y       = rect[1];

		if (start > 0) 
		{

			int first = 0;
			int last  = 0;

			GameScreen.drawTriangle(graphics, (byte)0, (width - 10) / 2, rect[1] - 4 - 5, 10, 5);
		}

		y += lineHeight;

		for (int i = start; i < end; i++) 
		{

			GameScreen.titleText = GameScreen.menuLabels[row[i]];
			int x = (width - textMetrics.textWidth(GameScreen.titleText)) / 2;

			if (i == cursor) 
			{
				graphics.setColor(GameScreen.highlightColors[1]);
				// The highlight is an 11 px band starting at y - 1 with a 9 px band inside it,
				// both widened by clipOffset on each side.
				graphics.fillRect(rect[0] - GameScreen.clipOffset[0], y - 1, rect[2] + GameScreen.clipOffset[0] * 2, 11);
				graphics.setColor(GameScreen.highlightColors[0]);
				graphics.fillRect(rect[0] - GameScreen.clipOffset[0], y, rect[2] + GameScreen.clipOffset[0] * 2, 9);
				GameScreen.drawPanelWithRect(graphics, x, y, rect);
			} 
			else 
			{
				GameScreen.drawTitle(graphics, x, y);
			}

			// 13 px per row matches the row height that pageCount assumes.
			y += 13;
		}

		if (end < row.length) 
		{

			int first = 0;
			int last  = 0;

			GameScreen.drawTriangle(graphics, (byte)1, (width - 10) / 2, y - 4 + 10, 10, 5);
		}
	}

	/**
	 * Draws the panel for the current titleText at the top of panelBounds, centred by its text
	 * width. Callers set titleText first through selectMarkerSet.
	 */
	private static void drawCentered(Graphics graphics, int width) 
	{
	
		GameScreen.drawPanel(graphics, (width - textMetrics.textWidth(GameScreen.titleText)) / 2, GameScreen.panelBounds[1]);
	}

	private void selectMarkerSet(byte value) 
	{
	
		GameScreen.titleText = GameScreen.menuLabels[value];
	}

	/**
	 * True when the current level equals any entry of GameScreen.speeds; false for an empty array.
	 */
	private boolean isFlagged() 
	{

		for (int i = 0; i < GameScreen.speeds.length; i++) 
		{

			if (GameScreen.level == GameScreen.speeds[i]) 
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Switches modes: leaveState clears labels, the menu and the popup, then runAction builds the
	 * new mode. The early return compares references, so only the identical String object skips
	 * the change.
	 */
	public final void setState(String name) 
	{
	
		if (screenId == name) 
		{			
			return;
		}

		leaveState(screenId);

		screenId = name;
		
		runAction(name);
	}

	/**
	 * Restarts sound after the base stop handling.
	 */
	public final void onStop() 
	{
	
		super.onStop();
		GameScreen.startSound();
	}

	/**
	 * Pauses sound when the screen starts.
	 */
	public final void onStart() 
	{
		GameScreen.pauseSound();
	}

	/**
	 * Each packet's state string becomes the new mode through setState.
	 */
	public final void onPacket(Command2 packet) 
	{	
		setState(packet.getState());
	}

	/**
	 * Frees everything this screen holds, including the shared static font sheet and
	 * GameScreen.titleText. It then releases host layers, clears the sprite cache, stops sound and
	 * requests garbage collection. Afterwards screenId and both menus are null, so the instance
	 * cannot be reused.
	 */
	public final void release() 
	{
		
		setLabels(null, null);

		GameScreen.releaseObjectTyped(headerSprite, (byte)0);
		headerSprite = null;
		GameScreen.releaseObjectTyped(footerSprite, (byte)0);
		footerSprite = null;
		textMetrics  = null;
		screenId     = null;
		versionText  = null;
		aysText = null;
		raysText = null;
		GameScreen.releaseObject(mainLabels);
		mainLabels = null;
		GameScreen.releaseObject(mainLabelCodes);
		mainLabelCodes = null;
		GameScreen.releaseObject(gameNames);
		gameNames = null;
		GameScreen.releaseObject(levelNames);
		levelNames = null;
		currentRow   = null;
		activeRow = null;
		
		if (this.mainMenu != null)
		{
			this.mainMenu.reset();
			this.mainMenu = null;
		}

		if (this.popupMenu != null)
		{
			this.popupMenu.reset();
			this.popupMenu = null;
		}

		random       = null;
		GameScreen.releaseObjectTyped(background, (byte)2);
		background   = null;
		GameScreen.releaseObject(GameScreen.titleText);
		GameScreen.titleText = null;		
		GameScreen.releaseObjectTyped(scoreDigits, (byte)1);
		scoreDigits = null;
		GameScreen.releaseObjectTyped(markerSprite, (byte)1);
		markerSprite  = null;
		GameScreen.releaseObject(markerPositions);
		markerPositions = (int[][])null;
		((GameScreen)host).releaseLayers();
		Sprite.clearCache();
		GameScreen.stopSound();
		System.gc();
	}

	/**
	 * Tear-down shared by every mode change: clears the labels, resets the shared menu and
	 * discards any popup.
	 */
	private void leaveState(String name)
	{	
		setLabels(null, null);
		mainMenu.reset();

		if (this.popupMenu != null)
		{
			this.popupMenu.reset();
			this.popupMenu = null;
		}
	}
}
