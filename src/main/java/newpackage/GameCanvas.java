/*
 * Runs every screen of the game on one full-screen canvas. The constructor records the canvas size
 * in GameState, builds a GameScreen and a ScoreStore, loads every image and three MIDI players,
 * then sets GameState.state to the logo screen. Key events change GameState.state and menuIndex
 * here, and pointer events go to GameScreen. run keeps requesting repaints, and paint draws the
 * screen that GameState.state selects into an offscreen image before copying it to the display.
 * startLevel resets the per-level fields, copies one level table into the thirty columns and
 * places both birds, so it depends on loadImages having built mapTiles, backgroundTilesA, columns,
 * heroA and heroB.
 */
package newpackage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The constructor stores itself in the static instance field, and keyPressed and startLevel reach
 * the birds, level fields and midlet both through this and through instance, so those calls act on
 * the most recently constructed canvas. Implementing Runnable lets a thread drive run, which keeps
 * asking for repaints.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private MIDlet midlet;
    private GameScreen gameView = null;
    private ScoreStore saveData;
    /**
     * Set by the constructor; if more than one canvas is built, code that goes through instance
     * acts on the last one.
     */
    private static GameCanvas instance;
    /**
     * Created on the first paint and reused afterwards, so the buffer keeps the size the canvas
     * had when the constructor ran.
     */
    private Image offscreen;
    /**
     * One-based selection on the current screen. keyPressed wraps it within 1 to 4 on the main and
     * options menus, 1 to 2 on the game-over, win and pause screens, and 1 to 13 on the level
     * list. Each screen change in keyPressed sets it back to 1, and paint also highlights the back
     * icon when it equals 10.
     */
    int menuIndex = 1;
    /**
     * True after a key press and false after a pointer press.
     */
    boolean keyHeld = false;
    Image logoImage;
    Image[] giftImages;
    Image keepPlayingImage;
    Image backBtnImage;
    Image backImage;
    Image splashImage;
    Image buttonImage;
    Image aboutUsImage;
    Image comanBgImage;
    Image hoeToPlayImage;
    Image optionImage;
    Image aboutImage;
    Image aboutTextImage;
    Image hoeToPlayTextImage;
    Image continueImage;
    Image gameOverTextImage;
    Image gamePausedImage;
    Image highscoreTextImage;
    Image helpImage;
    Image jumpAgainImage;
    Image menuImage;
    Image scoreImage;
    Image scoreBarImage;
    Image levelImage;
    Image levelWinImage;
    Image nextLevelImage;
    Image selectedBtnImage;
    Image selectedIconImage;
    Image pausedIconImage;
    /**
     * Ten digit glyphs cut from fontstrip.png by loadFontImages.
     */
    Image[] fontImages;
    Image[] snowImages;
    /**
     * 34 tiles cut row by row from map.png; the width of tile 0 sets the spacing of the level
     * columns in startLevel.
     */
    Image[] mapTiles;
    Image[] menuButtonImages;
    Image[] musicIconImages;
    Image[] soundIconImages;
    Image[] backgroundImages;
    /**
     * Eight frames cut from anim.png by loadImages.
     */
    Image[] animFrames;
    /**
     * Index 0 holds the twelve frames as drawn, index 1 the same frames turned upside down.
     */
    Image[][] userFrames;
    /**
     * Filled by loadSparkImages, which the constructor calls after creating the players.
     */
    Image[] sparkImages;
    Image[][] backgroundTilesA;
    Image[][] backgroundTilesB;
    /**
     * One table per level from 1 to 13; startLevel reads data[row][column] from the table chosen
     * by levelIndex, and its default case uses levelTable1.
     */
    LevelTable1 levelTable1 = new LevelTable1();
    LevelTable2 levelTable2 = new LevelTable2();
    LevelTable3 levelTable3 = new LevelTable3();
    LevelTable4 levelTable4 = new LevelTable4();
    LevelTable5 levelTable5 = new LevelTable5();
    LevelTable6 levelTable6 = new LevelTable6();
    LevelTable7 levelTable7 = new LevelTable7();
    LevelTable8 levelTable8 = new LevelTable8();
    LevelTable9 levelTable9 = new LevelTable9();
    LevelTable10 levelTable10 = new LevelTable10();
    LevelTable11 levelTable11 = new LevelTable11();
    LevelTable12 levelTable12 = new LevelTable12();
    LevelTable13 levelTable13 = new LevelTable13();
    /**
     * startLevel sets this true, and FIRE during play sets it true again if it was cleared.
     */
    boolean gameStarted = false;
    /**
     * Passed into startLevel. When true, the game-over and win screens offer the next level or a
     * replay of startingLevel; when false, their left button restarts level 1. Only the level list
     * starts levels with true.
     */
    boolean hasNextLevel = false;
    /**
     * startLevel stores the requested level modulo 14 here, so 14 becomes 0 and selects the
     * default table.
     */
    int levelIndex = 0;
    /**
     * Reset to zero by startLevel.
     */
    int levelPasses;
    private Player bgmPlayer;
    private Player winMusicPlayer;
    private Player gameOverMusicPlayer;
    /**
     * Used only as the loop counter while loadImages loads the snow frames, and it ends at 12.
     */
    private int snowIndex;
    /**
     * Each of the sixteen seeds gets a fresh value from 0 to 15 in startLevel.
     */
    int gridSeedA;
    int gridSeedB;
    int gridSeedC;
    int gridSeedD;
    int gridSeedE;
    int gridSeedF;
    int gridSeedG;
    int gridSeedH;
    int gridSeedI;
    int gridSeedJ;
    int gridSeedK;
    int gridSeedL;
    int gridSeedM;
    int gridSeedN;
    int gridSeedO;
    int gridSeedP;
    /**
     * The level number as passed to startLevel, before the modulo; the win screen adds one to it
     * to pick the next level.
     */
    int startingLevel;
    int playTicks = 0;
    /**
     * keyPressed allows a flip only while this is below 5.
     */
    int fallTicks = 0;
    /**
     * Set to 0, 1 or 2 at random by startLevel.
     */
    int cloudIndex;
    int animTicks = 0;
    int flashTicks = 0;
    /**
     * Loaded by saveData.readScore(0) during loadImages and shown on the game-over and win
     * screens.
     */
    float bestScore;
    float distance;
    /**
     * Both arrays hold 100 entries, and startLevel sets only the first three of each.
     */
    float[] bandX;
    float[] bandY;
    /**
     * startLevel resets it to zero; the game-over, win and pause screens show its whole-number
     * part.
     */
    float displayScore = 0.0F;
    /**
     * Thirty columns of level data, refilled by startLevel at each level start.
     */
    Table[] columns;
    /**
     * Nothing in this class writes these factors after initialization.
     */
    float speedFactorA = 1.0F;
    float speedFactorB = 1.0F;
    float speedFactorC = 1.0F;
    float speedFactorD = 0.9F;
    float speedFactorE = 1.0F;
    float speedFactorF = 0.7F;
    float speedFactorG = 1.0F;
    float speedFactorH = 0.5F;
    float speedFactorI = 1.0F;
    float speedFactorJ = 0.2F;
    float speedFactorK = 1.0F;
    float speedFactorL = -0.2F;
    float speedFactorM = 1.0F;
    float speedFactorN = -0.4F;
    float speedFactorO = 1.0F;
    float speedFactorP = -0.6F;
    float speedFactorQ = 1.0F;
    float speedFactorR = -0.8F;
    float speedFactorS = 1.0F;
    float speedFactorT = -1.0F;
    float speedFactorU = 1.0F;
    float speedFactorV = 0.1F;
    float speedFactorW = 1.0F;
    /**
     * startLevel restores every amplitude and step to these same starting values, so whatever they
     * held during the previous level is discarded.
     */
    float pulseAmpA = 2.0F;
    float pulseStepA = 0.05F;
    float pulseAmpB = 3.0F;
    float pulseStepB = 0.05F;
    float pulseAmpC = 4.0F;
    float pulseStepC = 0.05F;
    float pulseAmpD = 5.0F;
    float pulseStepD = 0.05F;
    float pulseAmpE = 6.0F;
    float pulseStepE = 0.05F;
    float pulseAmpF = 7.0F;
    float pulseStepF = 0.05F;
    float pulseAmpG = 8.0F;
    float pulseStepG = 0.05F;
    float pulseAmpH = 9.0F;
    float pulseStepH = 0.05F;
    float pulseAmpI = 10.0F;
    float pulseStepI = 0.05F;
    float pulseAmpJ = 17.0F;
    float pulseStepJ = 0.05F;
    float pulseAmpK = 12.0F;
    float pulseStepK = 0.05F;
    float pulseAmpL = 13.0F;
    float pulseStepL = 0.05F;
    float pulseAmpM = 14.0F;
    float pulseStepM = 0.05F;
    float pulseAmpN = 15.0F;
    float pulseStepN = 0.05F;
    float pulseAmpO = 16.0F;
    float pulseStepO = 0.05F;
    float pulseAmpP = 11.0F;
    float pulseStepP = 0.05F;
    /**
     * startLevel clears all sixteen flags.
     */
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    boolean flagE;
    boolean flagF;
    boolean flagG;
    boolean flagH;
    boolean flagI;
    boolean flagJ;
    boolean flagK;
    boolean flagL;
    boolean flagM;
    boolean flagN;
    boolean flagO;
    boolean flagP;
    /**
     * startLevel places both birds; FIRE during play flips heroA.
     */
    Bird heroA;
    Bird heroB;
    /**
     * startLevel calls setPosition(0, 0, 100) on it at every level start.
     */
    Position particles;

    /**
     * Any exception while building the screen, the store or the images is swallowed. The canvas
     * can then exist with some fields still null, and GameState.state is not set to 0 here.
     */
    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        // Stored first, so instance is set even if a later step throws.
        instance = this;
        this.setFullScreenMode(true);
        // Full-screen mode is set first so that getWidth and getHeight return the full-screen
        // size. paint later sizes the offscreen buffer from GameState.canvasWidth and canvasHeight.
        // GameScreen maps its normalized positions onto screenWidth and screenHeight.
        GameState.canvasWidth = this.getWidth();
        GameState.canvasHeight = this.getHeight();
        // The screen size that GameScreen uses starts out equal to the canvas size.
        GameState.screenWidth = GameState.canvasWidth;
        GameState.screenHeight = GameState.canvasHeight;
        try {
            // GameScreen receives this canvas; paint later reaches the images and fields through
            // screen.canvas.
            this.gameView = new GameScreen(this);
            this.saveData = new ScoreStore();
            // Images, columns, birds and the best score must be ready before startLevel can run.
            this.loadImages();

            try {
                // The players are created but not started. If one creation throws MediaException
                // or IOException, the players after it are not created, and loading goes on with
                // the sparks.
                this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                this.winMusicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                this.gameOverMusicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");
            } catch (MediaException e) {
            } catch (IOException e) {
            }

            this.loadSparkImages();
            // State 0 is the logo screen. paint shows it until animFrame passes 60 and then
            // switches to the main menu.
            GameState.state = 0;
        } catch (Exception e) {
        }

    }

    /**
     * Loads every image and sprite sheet, cuts the sheets into frames, builds the columns and
     * birds, and reads the best score. loadImage returns null for an image that fails to load, so
     * a single image only leaves its field null. A sheet that fails to load makes the slicing
     * throw, and the outer catch then skips every later step.
     */
    private void loadImages() {
        try {
            this.keepPlayingImage = loadImage("keep_playing.png");
            this.levelImage = loadImage("level.png");
            this.levelWinImage = loadImage("level_win.png");
            this.nextLevelImage = loadImage("next_level.png");
            this.continueImage = loadImage("continue.png");
            this.gameOverTextImage = loadImage("game-over_text.png");
            this.gamePausedImage = loadImage("game-paused.png");
            this.highscoreTextImage = loadImage("highscore_text.png");
            this.helpImage = loadImage("help.png");
            this.jumpAgainImage = loadImage("jump-again.png");
            this.menuImage = loadImage("menu.png");
            this.scoreImage = loadImage("score.png");
            this.scoreBarImage = loadImage("score_bar.png");
            this.backgroundImages = new Image[3];

            for(int i = 0; i < this.backgroundImages.length; ++i) {
                // Builds the names bg0.png, bg1.png and bg2.png.
                this.backgroundImages[i] = loadImage(new StringBuffer().append("bg").append(i).append(".png").toString());
            }

            // Each set is one row of two tiles: bgfor1 and bgfor2 in A, bgfor3 and bgfor4 in B.
            this.backgroundTilesA = new Image[1][2];
            this.backgroundTilesA[0][0] = loadImage("bgfor1.png");
            this.backgroundTilesA[0][1] = loadImage("bgfor2.png");
            this.backgroundTilesB = new Image[1][2];
            this.backgroundTilesB[0][0] = loadImage("bgfor3.png");
            this.backgroundTilesB[0][1] = loadImage("bgfor4.png");
            this.hoeToPlayTextImage = loadImage("hoe2play_text.png");
            this.aboutImage = loadImage("about.png");
            this.aboutTextImage = loadImage("ab.png");
            this.aboutUsImage = loadImage("aboutus.png");
            this.comanBgImage = loadImage("coman_bg.png");
            this.hoeToPlayImage = loadImage("hoe2play.png");
            this.optionImage = loadImage("option.png");
            this.musicIconImages = new Image[2];
            this.musicIconImages[0] = loadImage("music0.png");
            this.musicIconImages[1] = loadImage("music1.png");
            this.soundIconImages = new Image[2];
            this.soundIconImages[0] = loadImage("sound0.png");
            this.soundIconImages[1] = loadImage("sound1.png");
            this.backBtnImage = loadImage("back_btn.png");
            this.backImage = loadImage("back.png");
            this.splashImage = loadImage("splash.jpg");
            this.buttonImage = loadImage("button.png");
            this.menuButtonImages = new Image[4];
            this.menuButtonImages[0] = loadImage("play.png");
            this.menuButtonImages[1] = loadImage("setting.png");
            this.menuButtonImages[2] = loadImage("unlock_world.png");
            this.menuButtonImages[3] = loadImage("exit.png");
            this.selectedBtnImage = loadImage("btn_sel.png");
            this.selectedIconImage = loadImage("icon_sel.png");
            this.pausedIconImage = loadImage("icon_paused.png");
            this.loadFontImages();
            // Sixteen entries: gift0 to gift14 at indices 0 to 14, and the bomb at index 15.
            this.giftImages = new Image[16];
            this.giftImages[0] = loadImage("gift0.png");
            this.giftImages[1] = loadImage("gift1.png");
            this.giftImages[2] = loadImage("gift2.png");
            this.giftImages[3] = loadImage("gift3.png");
            this.giftImages[4] = loadImage("gift4.png");
            this.giftImages[5] = loadImage("gift5.png");
            this.giftImages[6] = loadImage("gift6.png");
            this.giftImages[7] = loadImage("gift7.png");
            this.giftImages[8] = loadImage("gift8.png");
            this.giftImages[9] = loadImage("gift9.png");
            this.giftImages[10] = loadImage("gift10.png");
            this.giftImages[11] = loadImage("gift11.png");
            this.giftImages[12] = loadImage("gift12.png");
            this.giftImages[13] = loadImage("gift13.png");
            this.giftImages[14] = loadImage("gift14.png");
            this.giftImages[15] = loadImage("bomb.png");
            this.logoImage = loadImage("logo.jpg");
            Image mapSheet = loadImage("map.png");
            this.mapTiles = new Image[34];

            // The map sheet is a 9 x 5 grid of tiles
            for(int i = 0; i < this.mapTiles.length; ++i) {
                // Column is i % 9 and row is i / 9. For i = 13 that is column 4, row 1, so the
                // tile starts at x = 4 * width / 9 and y = height / 5. Multiplying before dividing
                // keeps the integer rounding to one step. The 34 tiles fill rows 0 to 2 and the
                // first seven cells of row 3.
                this.mapTiles[i] = Image.createImage(mapSheet, i % 9 * mapSheet.getWidth() / 9, i / 9 * mapSheet.getHeight() / 5, mapSheet.getWidth() / 9, mapSheet.getHeight() / 5, 0);
            }

            this.animFrames = new Image[8];
            Image animSheet = loadImage("anim.png");

            for(int i = 0; i < this.animFrames.length; ++i) {
                // Four columns by two rows; frame 5 comes from column 1 of row 1, at x = width / 4
                // and y = height / 2.
                this.animFrames[i] = Image.createImage(animSheet, i % 4 * animSheet.getWidth() / 4, i / 4 * animSheet.getHeight() / 2, animSheet.getWidth() / 4, animSheet.getHeight() / 2, 0);
            }

            Image userSheet = loadImage("user.png");
            // Twelve frames per row, one row for the upright set and one for the flipped set.
            this.userFrames = new Image[2][12];

            // Row 0 holds the frames as drawn, row 1 their transformed copies
            for(int i = 0; i < this.userFrames[0].length; ++i) {
                // Eight columns by two rows. Frame 9 sits at column 1 of row 1, and the twelve
                // frames use all of row 0 and the first four cells of row 1.
                this.userFrames[0][i] = Image.createImage(userSheet, i % 8 * userSheet.getWidth() / 8, i / 8 * userSheet.getHeight() / 2, userSheet.getWidth() / 8, userSheet.getHeight() / 2, 0);
                // TRANS_MIRROR_ROT180 turns the frame upside down.
                this.userFrames[1][i] = mirrorImage(this.userFrames[0][i], Sprite.TRANS_MIRROR_ROT180);
            }

            this.snowImages = new Image[12];
            this.snowIndex = 0;

            // Loads snow0.png to snow11.png, using the snowIndex field as the counter.
            while(this.snowIndex < this.snowImages.length) {
                this.snowImages[this.snowIndex] = loadImage(new StringBuffer().append("snow").append(this.snowIndex).append(".png").toString());
                ++this.snowIndex;
            }

            // Every slot gets its own Table, so startLevel can write each column's tiles.
            this.columns = new Table[30];

            for(int i = 0; i < this.columns.length; ++i) {
                this.columns[i] = new Table();
            }

            this.particles = new Position();
            this.heroA = new Bird(this);
            this.heroB = new Bird(this);
            this.bandX = new float[100];
            this.bandY = new float[100];
            // If the stored best score reads as zero, resetRecords(1) is called on the store
            // before play begins.
            this.bestScore = this.saveData.readScore(0);
            if (this.bestScore == 0.0F) {
                this.saveData.resetRecords(1);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Called from loadImages. If fontstrip.png fails to load, getWidth throws, and the catch in
     * loadImages absorbs it.
     */
    private void loadFontImages() {
        this.fontImages = new Image[10];
        Image fontStrip = loadImage("fontstrip.png");

        // The strip is 16 glyphs wide; only the first ten (digits) are used
        for(int i = 0; i < this.fontImages.length; ++i) {
            // For i = 3 the glyph starts at x = 3 * width / 16, is width / 16 wide and spans the
            // strip's full height.
            this.fontImages[i] = Image.createImage(fontStrip, i * fontStrip.getWidth() / 16, 0, fontStrip.getWidth() / 16, fontStrip.getHeight(), 0);
        }

    }

    /**
     * Puts the game at the start of the given level. It restores the pulse values, clears the
     * counters and flags, copies the level's table into the columns, draws new random seeds and
     * places both birds. Callers pass 1 to 13 and then set GameState.state to 2 themselves,
     * because this method leaves the state unchanged. It needs loadImages to have built mapTiles,
     * backgroundTilesA, columns and the birds.
     */
    final void startLevel(int level, boolean hasNextLevel) {
        this.pulseAmpA = 2.0F;
        this.pulseStepA = 0.05F;
        this.pulseAmpB = 3.0F;
        this.pulseStepB = 0.05F;
        this.pulseAmpC = 4.0F;
        this.pulseStepC = 0.05F;
        this.pulseAmpD = 5.0F;
        this.pulseStepD = 0.05F;
        this.pulseAmpE = 6.0F;
        this.pulseStepE = 0.05F;
        this.pulseAmpF = 7.0F;
        this.pulseStepF = 0.05F;
        this.pulseAmpG = 8.0F;
        this.pulseStepG = 0.05F;
        this.pulseAmpH = 9.0F;
        this.pulseStepH = 0.05F;
        this.pulseAmpI = 10.0F;
        this.pulseStepI = 0.05F;
        this.pulseAmpJ = 17.0F;
        this.pulseStepJ = 0.05F;
        this.pulseAmpK = 12.0F;
        this.pulseStepK = 0.05F;
        this.pulseAmpL = 13.0F;
        this.pulseStepL = 0.05F;
        this.pulseAmpM = 14.0F;
        this.pulseStepM = 0.05F;
        this.pulseAmpN = 15.0F;
        this.pulseStepN = 0.05F;
        this.pulseAmpO = 16.0F;
        this.pulseStepO = 0.05F;
        this.pulseAmpP = 11.0F;
        this.pulseStepP = 0.05F;
        this.hasNextLevel = hasNextLevel;
        this.displayScore = 0.0F;
        this.gameStarted = true;
        this.flashTicks = 0;
        this.animTicks = 0;
        this.playTicks = 0;
        this.levelPasses = 0;
        this.startingLevel = level;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.flagD = false;
        this.flagE = false;
        this.flagF = false;
        this.flagG = false;
        this.flagH = false;
        this.flagI = false;
        this.flagJ = false;
        this.flagK = false;
        this.flagL = false;
        this.flagM = false;
        this.flagN = false;
        this.flagO = false;
        this.flagP = false;
        // Level 14 wraps to 0. Levels 0 and 14 fall to the default table and keep the default
        // starting position.
        this.levelIndex = level;
        this.levelIndex %= 14;
        // Default start for heroA, partly overridden below: facing and posY per level, and posX
        // for levels 4, 5, 6 and 12.
        Bird bird = this.heroA;
        bird.facing = 1;
        bird.frames = 0;
        bird.posX = -0.2F;
        bird.posY = -0.46F;
        bird.velocity = -0.0F;
        // heroB starts further left, at x = -0.9, with velocity -0.05; its posY is copied from
        // heroA at the end.
        bird = this.heroB;
        bird.facing = 1;
        bird.frames = 0;
        bird.posX = -0.9F;
        bird.posY = -0.4F;
        bird.velocity = -0.05F;
        // heroA.frames doubles as the column counter and ends at 30, the length of columns;
        // nothing in this method sets it back to zero afterwards.
        this.heroA.frames = 0;

        // Copy the current level's data into the columns; heroA.frames serves as the column counter
        while(this.heroA.frames < this.columns.length) {
            // The row count comes from levelTable1 for every level, so each table needs at least
            // that many rows and at least thirty columns, or the copy throws
            // ArrayIndexOutOfBoundsException.
            for(int row = 0; row < this.levelTable1.data.length; ++row) {
                switch(this.levelIndex) {
                    case 2:
                        this.columns[this.heroA.frames].tiles[row] = (short)this.levelTable2.data[row][this.heroA.frames];
                        break;
                    case 3:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable3.data[row][this.heroA.frames];
                        break;
                    case 4:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable4.data[row][this.heroA.frames];
                        break;
                    case 5:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable5.data[row][this.heroA.frames];
                        break;
                    case 6:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable6.data[row][this.heroA.frames];
                        break;
                    case 7:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable7.data[row][this.heroA.frames];
                        break;
                    case 8:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable8.data[row][this.heroA.frames];
                        break;
                    case 9:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable9.data[row][this.heroA.frames];
                        break;
                    case 10:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable10.data[row][this.heroA.frames];
                        break;
                    case 11:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable11.data[row][this.heroA.frames];
                        break;
                    case 12:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable12.data[row][this.heroA.frames];
                        break;
                    case 13:
                        this.columns[this.heroA.frames].tiles[row] = this.levelTable13.data[row][this.heroA.frames];
                        break;
                    default:
                        this.columns[this.heroA.frames].tiles[row] = (short)this.levelTable1.data[row][this.heroA.frames];
                        break;
                }
            }

            // The step is the width of map tile 0 minus 2 pixels, converted by pixelToNormX;
            // column 0 sits at -0.97 and column 3 at -0.97 plus three steps.
            this.columns[this.heroA.frames].posX = -0.97F + this.heroA.frames * GameScreen.pixelToNormX(this.mapTiles[0].getWidth() - 2);
            this.heroA.frames++;
        }

        this.cloudIndex = GameState.random.nextInt(3);

        // Three bands start at -1 and step by one background tile width minus 2 pixels; bandX and
        // bandY receive identical values, both converted with pixelToNormX.
        for(int i = 0; i < 3; ++i) {
            this.bandX[i] = -1.0F + (float)i * GameScreen.pixelToNormX(this.backgroundTilesA[0][0].getWidth() - 2);
            this.bandY[i] = -1.0F + (float)i * GameScreen.pixelToNormX(this.backgroundTilesA[0][0].getWidth() - 2);
        }

        this.gridSeedA = GameState.random.nextInt(16);
        this.gridSeedB = GameState.random.nextInt(16);
        this.gridSeedC = GameState.random.nextInt(16);
        this.gridSeedD = GameState.random.nextInt(16);
        this.gridSeedE = GameState.random.nextInt(16);
        this.gridSeedF = GameState.random.nextInt(16);
        this.gridSeedG = GameState.random.nextInt(16);
        this.gridSeedH = GameState.random.nextInt(16);
        this.gridSeedI = GameState.random.nextInt(16);
        this.gridSeedJ = GameState.random.nextInt(16);
        this.gridSeedK = GameState.random.nextInt(16);
        this.gridSeedL = GameState.random.nextInt(16);
        this.gridSeedM = GameState.random.nextInt(16);
        this.gridSeedN = GameState.random.nextInt(16);
        this.gridSeedO = GameState.random.nextInt(16);
        this.gridSeedP = GameState.random.nextInt(16);
        this.particles.setPosition(0.0F, 0.0F, 100);
        // heroA faces 0 on every level except 6 and 8, where it faces 1.
        this.heroA.facing = 0;
        if (this.levelIndex == 6 || this.levelIndex == 8) {
            this.heroA.facing = 1;
        }

        // Per-level start height for heroA. Levels 4, 5, 6 and 12 also move it sideways, and level
        // 0, which has no case, keeps posX -0.2 and posY -0.46.
        switch(this.levelIndex) {
            case 1:
            case 2:
            case 3:
            case 13:
                this.heroA.posY = 0.12F;
                break;
            case 4:
                instance.heroA.posX = 0.1F;
                this.heroA.posY = -0.219F;
                break;
            case 5:
                instance.heroA.posX = 0.3F;
                this.heroA.posY = 0.459F;
                break;
            case 6:
                instance.heroA.posX = -0.2F;
                this.heroA.posY = 0.364F;
                break;
            case 7:
                this.heroA.posY = -0.335F;
                break;
            case 8:
                this.heroA.posY = 0.39F;
                break;
            case 9:
                this.heroA.posY = -0.3F;
                break;
            case 10:
                this.heroA.posY = -0.09F;
                break;
            case 11:
                this.heroA.posY = 0.14F;
                break;
            case 12:
                instance.heroA.posX = 0.1F;
                this.heroA.posY = -0.2F;
        }

        // heroB starts at the same height as heroA.
        this.heroB.posY = this.heroA.posY;
    }

    /**
     * Cuts spark.png into five equal-width frames of full height; for i = 2 the frame starts at x
     * = 2 * width / 5. An exception here reaches the constructor's catch, so GameState.state is
     * then not set to 0.
     */
    private void loadSparkImages() {
        this.sparkImages = new Image[5];
        Image sparkStrip = loadImage("spark.png");

        for(int i = 0; i < this.sparkImages.length; ++i) {
            int x = i * sparkStrip.getWidth() / this.sparkImages.length;
            this.sparkImages[i] = Image.createImage(sparkStrip, x, 0, sparkStrip.getWidth() / this.sparkImages.length, sparkStrip.getHeight(), 0);
        }

    }

    /**
     * Does nothing while music is off. start is skipped when the player is already STARTED.
     * A player fresh from createPlayer is started directly, and start realizes and prefetches it
     * first.
     */
    public final void playBgm() {
        // Exceptions from the player are swallowed, so a failed start leaves the music silent
        // without affecting the caller.
        try {
            if (GameState.musicOn) {
                // A PREFETCHED player is built again before it restarts.
                if (this.bgmPlayer == null || this.bgmPlayer.getState() != Player.PREFETCHED) {
                    if (this.bgmPlayer.getState() != Player.STARTED) {
                        this.bgmPlayer.start();
                    }
                } else {
                    this.bgmPlayer.deallocate();
                    this.bgmPlayer.close();
                    // The new player reads a fresh stream of /bg.mid and plays from the start. A
                    // track that has played to its end is left PREFETCHED, so the next call
                    // replays it through this branch.
                    this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
                    if (this.bgmPlayer.getState() != Player.STARTED) {
                        this.bgmPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Exceptions are ignored. stop leaves a started player PREFETCHED, so the next playBgm
     * rebuilds it and plays from the start rather than resuming.
     */
    public final void stopBgm() {
        try {
            this.bgmPlayer.stop();
        } catch (Exception e) {
        }

    }

    /**
     * Plays /gw.mid with the same rebuild scheme as playBgm, but it is gated by GameState.sfxOn,
     * not musicOn. paint calls it on every frame of the win screen, so a track that ends is
     * rebuilt and started again.
     */
    public final void playWinMusic() {
        try {
            if (GameState.sfxOn) {
                if (this.winMusicPlayer == null || this.winMusicPlayer.getState() != Player.PREFETCHED) {
                    if (this.winMusicPlayer.getState() != Player.STARTED) {
                        this.winMusicPlayer.start();
                    }
                } else {
                    this.winMusicPlayer.deallocate();
                    this.winMusicPlayer.close();
                    this.winMusicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");
                    if (this.winMusicPlayer.getState() != Player.STARTED) {
                        this.winMusicPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * stop has no effect on a player that is not playing, and the game-over and pause screens call
     * this on every frame.
     */
    public final void stopWinMusic() {
        try {
            this.winMusicPlayer.stop();
        } catch (Exception e) {
        }

    }

    /**
     * The same scheme for /go.mid on the game-over screen, also gated by GameState.sfxOn.
     */
    public final void playGameOverMusic() {
        try {
            if (GameState.sfxOn) {
                if (this.gameOverMusicPlayer == null || this.gameOverMusicPlayer.getState() != Player.PREFETCHED) {
                    if (this.gameOverMusicPlayer.getState() != Player.STARTED) {
                        this.gameOverMusicPlayer.start();
                    }
                } else {
                    this.gameOverMusicPlayer.deallocate();
                    this.gameOverMusicPlayer.close();
                    this.gameOverMusicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");
                    if (this.gameOverMusicPlayer.getState() != Player.STARTED) {
                        this.gameOverMusicPlayer.start();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public final void stopGameOverMusic() {
        try {
            this.gameOverMusicPlayer.stop();
        } catch (Exception e) {
        }

    }

    /**
     * Press, drag and release reach GameScreen.handlePointerEvent as event codes 0, 1 and 2 with
     * the raw pixel coordinates.
     */
    public final void pointerPressed(int x, int y) {
        this.keyHeld = false;
        this.gameView.handlePointerEvent(0, x, y);
    }

    protected final void pointerDragged(int x, int y) {
        this.gameView.handlePointerEvent(1, x, y);
    }

    public final void pointerReleased(int x, int y) {
        this.gameView.handlePointerEvent(2, x, y);
    }

    /**
     * Handles a key in two passes. The raw key code -7 first moves back a screen, then the key's
     * game action acts on GameState.state, which the first pass may just have changed. Each screen
     * reacts only to the actions in its case, and it ignores any other key.
     */
    public final void keyPressed(int keyCode) {
        this.keyHeld = true;
        int gameAction = this.getGameAction(keyCode);
        switch(keyCode) {
            // Soft key -7 backs out of the current screen
            case -7:
                switch(GameState.state) {
                    case 2:
                        GameState.state = 6;
                        this.menuIndex = 1;
                        break;
                    case 3:
                    case 5:
                        GameState.state = 7;
                        this.menuIndex = 1;
                        break;
                    case 7:
                    case 8:
                        GameState.state = 1;
                        this.menuIndex = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch(GameState.state) {
            case 1:
                // UP from item 1 wraps to 4, and DOWN from 4 wraps to 1.
                switch(gameAction) {
                    case UP:
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = 4;
                        }
                        break;
                    case DOWN:
                        ++this.menuIndex;
                        if (this.menuIndex > 4) {
                            this.menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        // Item 1 starts level 1 with hasNextLevel false, 2 opens options, 3 opens
                        // the level list, and 4 ends the MIDlet.
                        switch(this.menuIndex) {
                            case 1:
                                instance.startLevel(1, false);
                                GameState.state = 2;
                                break;
                            case 2:
                                GameState.state = 7;
                                this.menuIndex = 1;
                                break;
                            case 3:
                                GameState.state = 8;
                                this.menuIndex = 1;
                                break;
                            case 4:
                                instance.midlet.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (gameAction == FIRE) {
                    if (!instance.gameStarted) {
                        instance.gameStarted = true;
                    }

                    // A flip is allowed only within 4 ticks of the last landing.
                    if (instance.fallTicks < 5) {
                        instance.heroA.flip();
                    }
                }
                break;
            // Game over (4) and level won (9) share one two-button layout.
            case 4:
            case 9:
                // LEFT and RIGHT wrap between index 1 (the left button) and index 2 (Menu).
                switch(gameAction) {
                    case LEFT:
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = 2;
                        }
                        break;
                    case RIGHT:
                        ++this.menuIndex;
                        if (this.menuIndex > 2) {
                            this.menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        // Item 1 depends on how the level was entered. From the level list, a win
                        // below level 13 advances; for example, a win on 5 starts 6. A loss, or a
                        // win on 13, replays startingLevel. A run begun from the main menu
                        // restarts at level 1. Item 2 returns to the main menu.
                        switch(instance.menuIndex) {
                            case 1:
                                if (instance.hasNextLevel) {
                                    if (GameState.state == 9 && instance.startingLevel < 13) {
                                        instance.startLevel(instance.startingLevel + 1, instance.hasNextLevel);
                                        GameState.state = 2;
                                    } else {
                                        instance.startLevel(instance.startingLevel, instance.hasNextLevel);
                                        GameState.state = 2;
                                    }
                                } else {
                                    instance.startLevel(1, instance.hasNextLevel);
                                    GameState.state = 2;
                                }
                                break;
                            case 2:
                                GameState.state = 1;
                                this.menuIndex = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Pause screen: item 1 returns to play without calling startLevel, so the level
            // resumes where it stopped; item 2 goes to the main menu.
            case 6:
                switch(gameAction) {
                    case LEFT:
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = 2;
                        }
                        break;
                    case RIGHT:
                        ++this.menuIndex;
                        if (this.menuIndex > 2) {
                            this.menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch(instance.menuIndex) {
                            case 1:
                                GameState.state = 2;
                                break;
                            case 2:
                                GameState.state = 1;
                                this.menuIndex = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // LEFT and RIGHT cycle the four option buttons. FIRE toggles sound or music, or opens
            // how-to-play (3) or about (5). Toggling GameState.musicOn here neither starts nor
            // stops any player.
            case 7:
                switch(gameAction) {
                    case LEFT:
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = 4;
                        }
                        break;
                    case RIGHT:
                        ++this.menuIndex;
                        if (this.menuIndex > 4) {
                            this.menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        switch(this.menuIndex) {
                            case 1:
                                GameState.sfxOn = !GameState.sfxOn;
                                break;
                            case 2:
                                GameState.musicOn = !GameState.musicOn;
                                break;
                            case 3:
                                GameState.state = 3;
                                break;
                            case 4:
                                GameState.state = 5;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch(gameAction) {
                    // The level list wraps between 1 and 13.
                    case LEFT:
                        --this.menuIndex;
                        if (this.menuIndex <= 0) {
                            this.menuIndex = 13;
                        }
                        break;
                    case RIGHT:
                        ++this.menuIndex;
                        if (this.menuIndex > 13) {
                            this.menuIndex = 1;
                        }
                        break;
                    case FIRE:
                        if (this.menuIndex > 0) {
                            // Starts the chosen level with hasNextLevel true, so its end screens
                            // offer the next level or a replay.
                            instance.startLevel(instance.menuIndex, true);
                            GameState.state = 2;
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

    /**
     * Draws one frame. It clears the offscreen buffer to black, increments screen.animFrame, draws
     * the screen for GameState.state, then copies the buffer to the display. Some branches also
     * change state or sound: the logo moves to the main menu after its timeout, and the end and
     * pause screens start or stop music on every frame.
     */
    public final void paint(Graphics graphics) {
        // Created once, at the canvas size that the constructor kept in GameState.canvasWidth and
        // canvasHeight.
        if (this.offscreen == null) {
            this.offscreen = Image.createImage(GameState.canvasWidth, GameState.canvasHeight);
        }

        Graphics buffer = this.offscreen.getGraphics();
        // Clears using the current canvas size, which matches the buffer while the canvas keeps
        // its constructor-time size.
        buffer.setColor(0, 0, 0);
        buffer.fillRect(0, 0, this.getWidth(), this.getHeight());
        GameScreen screen = this.gameView;
        ++screen.animFrame;
        switch(GameState.state) {
            // Logo: once animFrame passes 60, it is reset to 0 and the main menu follows.
            case 0:
                screen.drawImageNorm(buffer, screen.canvas.logoImage, 0.0F, 0.0F);
                if (screen.animFrame > 60) {
                    screen.animFrame = 0;
                    GameState.state = 1;
                }
                break;
            case 1:
                screen.drawImageNorm(buffer, screen.canvas.splashImage, 0.0F, 0.0F);

                // Four buttons stacked at y = 0.1 - 0.31 * i, that is 0.1, -0.21, -0.52 and -0.83.
                // The highlighted frame goes under the entry whose index plus one equals
                // menuIndex.
                for(int i = 0; i < 4; ++i) {
                    if (screen.canvas.menuIndex == i + 1) {
                        screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, 0.3F, 0.1F - 0.31F * (float)i);
                    } else {
                        screen.drawImageNorm(buffer, screen.canvas.buttonImage, 0.3F, 0.1F - 0.31F * (float)i);
                    }

                    screen.drawImageNorm(buffer, screen.canvas.menuButtonImages[i], 0.3F, 0.1F - 0.31F * (float)i);
                }
                break;
            case 2:
                screen.drawGame(buffer);
                break;
            // How-to-play (3) and about (5) share the background and back button and differ only
            // in their title and body images.
            case 3:
            case 5:
                screen.drawImageNorm(buffer, screen.canvas.splashImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.comanBgImage, 0.0F, 0.0F);
                if (GameState.state == 5) {
                    screen.drawImageNorm(buffer, screen.canvas.aboutImage, 0.0F, 0.885F);
                    screen.drawImageNorm(buffer, screen.canvas.aboutTextImage, 0.0F, 0.0F);
                } else {
                    screen.drawImageNorm(buffer, screen.canvas.hoeToPlayTextImage, 0.0F, 0.885F);
                    screen.drawImageNorm(buffer, screen.canvas.helpImage, 0.0F, 0.0F);
                }

                screen.drawImageNorm(buffer, screen.canvas.backImage, 0.85F, -0.85F);
                if (screen.canvas.menuIndex == 10) {
                    screen.drawImageNorm(buffer, screen.canvas.selectedIconImage, 0.85F, -0.85F);
                }

                screen.drawImageNorm(buffer, screen.canvas.backBtnImage, 0.85F, -0.85F);
                break;
            // Win (9) and game-over (4) screens: each frame starts that screen's track and stops
            // the other two.
            case 4:
            case 9:
                screen.drawImageNorm(buffer, screen.canvas.splashImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.comanBgImage, 0.0F, 0.0F);
                if (GameState.state == 9) {
                    screen.canvas.playWinMusic();
                    screen.canvas.stopBgm();
                    screen.canvas.stopGameOverMusic();
                    screen.drawImageNorm(buffer, screen.canvas.levelWinImage, 0.0F, 0.885F);
                } else {
                    screen.canvas.playGameOverMusic();
                    screen.canvas.stopBgm();
                    screen.canvas.stopWinMusic();
                    screen.drawImageNorm(buffer, screen.canvas.gameOverTextImage, 0.0F, 0.885F);
                }

                screen.drawImageNorm(buffer, screen.canvas.scoreImage, -0.4F, 0.5F);
                screen.drawImageNorm(buffer, screen.canvas.scoreBarImage, -0.45F, 0.33F);
                // Scores print as their whole-number part, so 12.7 shows as 12.
                screen.drawDigits(buffer, (new StringBuffer()).append((int)screen.canvas.displayScore).toString(), -0.4F, 0.33F, 1);
                screen.drawImageNorm(buffer, screen.canvas.highscoreTextImage, 0.4F, 0.5F);
                screen.drawImageNorm(buffer, screen.canvas.scoreBarImage, 0.45F, 0.33F);
                screen.drawDigits(buffer, (new StringBuffer()).append((int)screen.canvas.bestScore).toString(), 0.4F, 0.33F, 1);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, -0.39F, 0.0F);
                if (screen.canvas.menuIndex == 1) {
                    screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, -0.39F, 0.0F);
                }

                // The left label follows keyPressed: next level only when entered from the level
                // list, won and below level 13; otherwise jump again.
                if (screen.canvas.hasNextLevel) {
                    if (GameState.state == 9 && screen.canvas.startingLevel < 13) {
                        screen.drawImageNorm(buffer, screen.canvas.nextLevelImage, -0.39F, 0.0F);
                    } else {
                        screen.drawImageNorm(buffer, screen.canvas.jumpAgainImage, -0.39F, 0.0F);
                    }
                } else {
                    screen.drawImageNorm(buffer, screen.canvas.jumpAgainImage, -0.39F, 0.0F);
                }

                screen.drawImageNorm(buffer, screen.canvas.buttonImage, 0.39F, 0.0F);
                if (screen.canvas.menuIndex == 2) {
                    screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, 0.39F, 0.0F);
                }

                screen.drawImageNorm(buffer, screen.canvas.menuImage, 0.39F, 0.0F);
                break;
            // Every frame of the pause screen stops all three players.
            case 6:
                screen.canvas.stopBgm();
                screen.canvas.stopWinMusic();
                screen.canvas.stopGameOverMusic();
                screen.drawImageNorm(buffer, screen.canvas.splashImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.comanBgImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.gamePausedImage, 0.0F, 0.885F);
                screen.drawImageNorm(buffer, screen.canvas.scoreImage, 0.0F, 0.55F);
                screen.drawImageNorm(buffer, screen.canvas.scoreBarImage, 0.0F, 0.38F);
                screen.drawDigits(buffer, (new StringBuffer()).append((int)screen.canvas.displayScore).toString(), 0.0F, 0.38F, 1);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, -0.39F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, 0.39F, 0.0F);
                if (screen.canvas.menuIndex == 1) {
                    screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, -0.39F, 0.0F);
                }

                if (screen.canvas.menuIndex == 2) {
                    screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, 0.39F, 0.0F);
                }

                screen.drawImageNorm(buffer, screen.canvas.continueImage, -0.39F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.menuImage, 0.39F, 0.0F);
                break;
            case 7:
                screen.drawImageNorm(buffer, screen.canvas.splashImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.comanBgImage, 0.0F, 0.0F);
                screen.drawImageNorm(buffer, screen.canvas.optionImage, 0.0F, 0.885F);
                // The option buttons at (-0.39, 0.26), (0.39, 0.26), (-0.39, -0.26) and (0.39,
                // -0.26) match menuIndex 1 to 4: sound, music, how-to-play and about.
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, -0.39F, 0.26F);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, 0.39F, 0.26F);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, -0.39F, -0.26F);
                screen.drawImageNorm(buffer, screen.canvas.buttonImage, 0.39F, -0.26F);
                screen.drawImageNorm(buffer, screen.canvas.backImage, 0.85F, -0.85F);
                switch(screen.canvas.menuIndex) {
                    case 1:
                        screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, -0.39F, 0.26F);
                        break;
                    case 2:
                        screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, 0.39F, 0.26F);
                        break;
                    case 3:
                        screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, -0.39F, -0.26F);
                        break;
                    case 4:
                        screen.drawImageNorm(buffer, screen.canvas.selectedBtnImage, 0.39F, -0.26F);
                        break;
                    case 10:
                        screen.drawImageNorm(buffer, screen.canvas.selectedIconImage, 0.85F, -0.85F);
                        break;
                    default:
                        break;
                }

                // Icon index 1 shows the switch on, and index 0 shows it off.
                if (GameState.sfxOn) {
                    screen.drawImageNorm(buffer, screen.canvas.soundIconImages[1], -0.39F, 0.26F);
                } else {
                    screen.drawImageNorm(buffer, screen.canvas.soundIconImages[0], -0.39F, 0.26F);
                }

                if (GameState.musicOn) {
                    screen.drawImageNorm(buffer, screen.canvas.musicIconImages[1], 0.39F, 0.26F);
                } else {
                    screen.drawImageNorm(buffer, screen.canvas.musicIconImages[0], 0.39F, 0.26F);
                }

                screen.drawImageNorm(buffer, screen.canvas.hoeToPlayImage, -0.39F, -0.26F);
                screen.drawImageNorm(buffer, screen.canvas.aboutUsImage, 0.39F, -0.26F);
                screen.drawImageNorm(buffer, screen.canvas.backBtnImage, 0.85F, -0.85F);
                break;
            case 8:
                // GameScreen.drawMenu draws the level list.
                screen.drawMenu(buffer);
                break;
            // State 100 shows mapTiles[screen.tileIndex] and advances to the next tile every tenth
            // frame.
            case 100:
                screen.drawImageNorm(buffer, screen.canvas.mapTiles[screen.tileIndex], 0.0F, 0.0F);
                if (screen.animFrame % 10 == 0) {
                    ++screen.tileIndex;
                }
                break;
            default:
                break;
        }

        // Anchor 0 places the buffer's top-left corner at (0, 0).
        graphics.drawImage(this.offscreen, 0, 0, 0);
        // A garbage collection is requested after every frame.
        Runtime.getRuntime().gc();
    }

    /**
     * Loops until interrupted, queueing a repaint on each pass. repaint only schedules paint, so
     * frame timing, and the state changes that paint makes, depend on how often the platform
     * services those requests.
     */
    public final void run() {
        try {
            while(true) {
                Thread.sleep(0L);
                this.repaint();
                Runtime.getRuntime().gc();
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Prefixes "/" so the name resolves from the root of the application's resources. Any failure
     * returns null instead of throwing.
     */
    private static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).toString());
        } catch (Exception e) {
            return null;
        }
    }

    // Returns a copy of the image drawn with the given transform
    private static Image mirrorImage(Image image, int transform) {
        try {
            // Copies the whole image region; any exception, such as a null image or an unsupported
            // transform, gives null.
            return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), transform);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If the canvas is hidden during play, the game moves to the pause screen with Continue
     * selected. showNotify does nothing, so the game stays paused when the canvas is shown again.
     */
    protected final void hideNotify() {
        if (GameState.state == 2) {
            GameState.state = 6;
            this.menuIndex = 1;
        }

    }

    protected final void showNotify() {
    }

    /**
     * Ends the MIDlet directly, as main menu item 4 does in keyPressed.
     */
    public final void exitApp() {
        this.midlet.notifyDestroyed();
    }

    // Writes the value into record 1 of the score store; the second argument is not used
    final void saveScore(int value, int ignored) {
        // Encodes the value as four big-endian bytes, so 250 becomes 00 00 00 FA, and writes them
        // to record 1 of saveData.store. Any failure is ignored.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(value);
            // Flushing before toByteArray makes sure every written byte is in the array.
            out.flush();
            byte[] data = bytes.toByteArray();
            this.saveData.store.setRecord(1, data, 0, data.length);
            bytes.reset();
            bytes.close();
            out.close();
        } catch (Exception e) {
        }

    }
}
