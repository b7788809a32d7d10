/*
 * Runs the touch menus and the side-scrolling play of a game whose data (images, heroes, tile
 * columns, scores and flags) all live on the shared GameCanvas. handlePointerEvent switches on
 * GameState.state, hit-tests that screen's buttons in pixel space and stores the button under the
 * pointer in canvas.menuIndex; the draw code highlights it, and a type 2 event runs its action.
 * drawMenu draws the level grid, and drawGame draws a play frame and then calls updateGame to
 * advance one tick. updateGame scrolls backgrounds, gifts and columns, resolves tile collisions,
 * refills recycled columns from the level tables and ends the run by changing GameState.state.
 * Positions are normalized, with helpers converting to and from pixels.
 */
package newpackage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the touch menus, the scrolling level and its drawing. Positions are normalized: x and y
 * run from -1 to 1 with +y at the top, and the normToPixel / pixelToNorm helpers map them onto a
 * screen GameState.screenWidth pixels wide and GameState.screenHeight pixels tall.
 */
public final class GameScreen {
    
    /**
     * Shared game object: every method here reads and writes its images, hero objects, columns,
     * counters and flags directly, so this class keeps almost no state of its own.
     */
    GameCanvas canvas;
    /**
     * Column of userFrames used when drawing heroA, taken modulo userFrames[0].length so any
     * non-negative value is in range; nothing in this class changes it.
     */
    int animFrame = 0;
    /**
     * Frames drawn since flagP was seen; after six increments the next frame resets it to 0 and
     * moves to state 4.
     */
    private int endCounter = 0;
    int tileIndex = 0;
    
    /**
     * Tile ids that tileType treats as passable and drawn behind the hero, in addition to the
     * 57..80 range it checks first.
     */
    private int[] behindTiles = { 141, 142, 143, 144, 145, 146, 147, 148, 157, 158, 159, 160, 161, 162, 163, 164, 176, 177, 180, 181 };
    
    /**
     * Tile ids that tileType treats as passable and drawn in front of the hero. No id here is also
     * in behindTiles.
     */
    private int[] frontTiles = { 93, 94, 95, 96, 133, 134, 135, 136, 137, 138, 139, 140, 149, 150, 151, 152, 153, 154, 155, 156, 178, 179, 182, 183, 166, 168, 169, 170, 171, 172, 173, 174, 175 };
    
    /**
     * Keeps the canvas whose fields every method reads and writes; nothing from it is held apart
     * from this reference.
     */
    GameScreen(GameCanvas gameCanvas) {
        canvas = gameCanvas;
    }
    
    /**
     * Converts a pixel length to a normalized height: GameState.screenHeight pixels come out as
     * 2.0, the full -1..1 span.
     */
    private static float pixelToNormY(int pixel) {
        return pixel / GameState.screenHeight * 2.0F;
    }
    
    /**
     * Converts a pixel length to a normalized width: GameState.screenWidth pixels come out as 2.0.
     */
    static float pixelToNormX(int pixel) {
        return pixel / GameState.screenWidth * 2.0F;
    }
    
    /**
     * Converts the normalized centre to pixels and anchors the image by its centre, so one
     * position works for images of any size; every sprite, tile, glyph and button in this class is
     * drawn through here.
     */
    final void drawImageNorm(Graphics g, Image img, float normX, float normY) {
        g.drawImage(img, normToPixelX(normX), normToPixelY(normY), Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Handles one pointer event given in pixels. Each state first clears menuIndex and then
     * hit-tests its buttons, so menuIndex always names the button under the pointer, or 0 for
     * none, and the draw code highlights it. Only eventType 2 runs the button's action, after
     * which menuIndex is cleared again; in play, eventType 0 also flips heroA. The method returns
     * true for every event.
     */
    public final boolean handlePointerEvent(int eventType, int pixelX, int pixelY) {
                // States with no case here leave menuIndex and the state untouched.
                switch (GameState.state) {
            case 1:
                canvas.menuIndex = 0;
                for(int i = 0; i < 4; i++) {
                    // Buttons sit in one column at x 0.3, y = 0.1 - 0.31 * i, giving 0.1, -0.21,
                    // -0.52 and -0.83. Each box is half the button image plus 5 pixels; the loop
                    // doesn't stop at a match, so where boxes overlap the later button wins.
                    if (hitTest(normToPixelX(0.3F), normToPixelY(0.1F - 0.31F * (float) i), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F,
                            pixelX, pixelY, 5.0F))
                        canvas.menuIndex = i + 1;
                }
                
                // Button 1 starts level 1 and enters play (state 2), 2 opens state 7, 3 opens the
                // level grid of state 8, and 4 exits the application.
                if (2 == eventType) {
                    switch (canvas.menuIndex) {
                        case 1:
                            canvas.startLevel(1, false);
                            GameState.state = 2;
                            break;
                        case 2:
                            GameState.state = 7;
                            break;
                        case 3:
                            GameState.state = 8;
                            break;
                        case 4:
                            canvas.exitApp();
                            break;
                    }
                    
                    // Clearing menuIndex after the action drops the highlight, so a finished tap
                    // leaves no button selected.
                    canvas.menuIndex = 0;
                }
                
                break;
            case 2:
                canvas.menuIndex = 0;
                // The pause button's box uses backImage's size because drawGame draws backImage as
                // the frame under the paused icon at this same spot.
                if (hitTest(normToPixelX(0.84F), normToPixelY(-0.85F), canvas.backImage.getWidth() * 0.5F, canvas.backImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 1;
                
                // A type 2 event on the pause button enters state 6; anywhere else it only clears
                // the highlight.
                if (eventType == 2) {
                    if (canvas.menuIndex == 1)
                        GameState.state = 6;
                    
                    canvas.menuIndex = 0;
                }
                
                // A press that misses the pause button marks the game started and flips heroA, but
                // only while fallTicks is below 5. updateGame resets fallTicks to 0 on each tick
                // heroA stands on a tile, so a flip is accepted up to four airborne ticks after
                // the last contact: fallTicks 4 flips, 5 does nothing.
                if (eventType == 0 && canvas.menuIndex == 0) {
                    if (!canvas.gameStarted)
                        canvas.gameStarted = true;
                    
                    if (canvas.fallTicks < 5)
                        canvas.heroA.flip();
                }
                
                break;
            case 3:
            case 5:
                canvas.menuIndex = 0;
                // States 3 and 5 share one layout: only the back button at (0.85, -0.85), which
                // returns to state 7. It is numbered 10 to match the back button of state 7.
                if (hitTest(normToPixelX(0.85F), normToPixelY(-0.85F), canvas.backBtnImage.getWidth() * 0.5F, 
                        canvas.backBtnImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F)) {
                    canvas.menuIndex = 10;
                }
                
                if (2 == eventType) {
                    switch (canvas.menuIndex) {
                        case 10:
                            GameState.state = 7;
                            break;
                    }
                    
                    canvas.menuIndex = 0;
                }
                
                break;
            case 4:
            case 9:
                // States 4 and 9 share a two-button layout on the centre line: the left button at
                // x -0.39 is 1 and the right one at 0.39 is 2.
                canvas.menuIndex = 0;
                if (hitTest(normToPixelX(-0.39F), normToPixelY(0.0F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F)) {
                    canvas.menuIndex = 1;
                }
                
                if (hitTest(normToPixelX(0.39F), normToPixelY(0.0F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F)) {
                    canvas.menuIndex = 2;
                }
                
                if (2 == eventType) {
                    switch(canvas.menuIndex) {
                        case 1:
                            // When hasNextLevel is set, state 9 moves on to the level after
                            // startingLevel, capped at 13, and any other case replays
                            // startingLevel. When it is not set, play always restarts at level
                            // 1.
                            if (canvas.hasNextLevel) {
                                if (GameState.state == 9 && canvas.startingLevel < 13) {
                                    // With startingLevel 5 this starts level 6; with startingLevel
                                    // 13 the test above fails and level 13 is replayed.
                                    canvas.startLevel(canvas.startingLevel + 1, canvas.hasNextLevel);
                                    GameState.state = 2;
                                } else {
                                    canvas.startLevel(canvas.startingLevel, canvas.hasNextLevel);
                                    GameState.state = 2;
                                }
                            } else {
                                canvas.startLevel(1, canvas.hasNextLevel);
                                GameState.state = 2;
                            }
                            break;
                        case 2:
                            // The right button returns to the main menu (state 1) without starting
                            // a level.
                            GameState.state = 1;
                            break;
                    }
                    canvas.menuIndex = 0;
                }
                
                break;
            // State 6 uses the same two buttons as states 4 and 9, but the left one resumes play
            // (state 2) without calling startLevel, so positions, score and counters carry on from
            // where play stopped.
            case 6:
                canvas.menuIndex = 0;
                if (hitTest(normToPixelX(-0.39f), normToPixelY(0.0f), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F)) {
                    canvas.menuIndex = 1;
                }
                
                if (hitTest(normToPixelX(0.39F), normToPixelY(0.0F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F)) {
                    canvas.menuIndex = 2;
                }
                
                if (2 == eventType) {
                    switch(canvas.menuIndex) {
                        case 1:
                            GameState.state = 2;
                            break;
                        case 2:
                            GameState.state = 1;
                            break;
                    }
                    canvas.menuIndex = 0;
                }
                
                break;
            // Four buttons in a 2 by 2 grid at x -0.39 and 0.39, y 0.26 and -0.26, numbered row by
            // row from the top left, plus the back button numbered 10 so it can't clash with the
            // grid.
            case 7:
                canvas.menuIndex = 0;
                if (hitTest(normToPixelX(-0.39F), normToPixelY(0.26F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 1;
                
                if (hitTest(normToPixelX(0.39F), normToPixelY(0.26F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 2;
                
                if (hitTest(normToPixelX(-0.39F), normToPixelY(-0.26F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 3;
                
                if (hitTest(normToPixelX(0.39F), normToPixelY(-0.26F), canvas.buttonImage.getWidth() * 0.5F, canvas.buttonImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 4;
                
                if (hitTest(normToPixelX(0.85F), normToPixelY(-0.85F), canvas.backBtnImage.getWidth() * 0.5F, canvas.backBtnImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 10;
                
                if (2 == eventType) {
                    switch (canvas.menuIndex) {
                        case 0:
                        default:
                            break;
                        case 1:
                            // The two top buttons toggle the GameState sound flags and keep state
                            // 7 showing; the two bottom buttons open states 3 and 5.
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
                        case 10:
                            GameState.state = 1;
                            break;
                    }
                    
                    canvas.menuIndex = 0;
                }
                
                break;
            case 8:
                canvas.menuIndex = 0;
                // These boxes repeat the grid drawMenu draws: five per row, x = -0.73 + 0.36 * (i
                // % 5), y = 0.3 - 0.4 * (i / 5). Example: i = 7 is column 2, row 1, at (-0.01,
                // -0.1), and sets menuIndex 8, the level it starts.
                for (int i = 0; i < 13; i++) {
                    if (hitTest(normToPixelX(-0.73F + 0.36F * (float) (i % 5)), normToPixelY(0.3F - 0.4F * (float) (i / 5)), canvas.backImage.getWidth() * 0.5F,
                            canvas.backImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                        canvas.menuIndex = i + 1;
                }
                
                // Back is numbered 20, outside the 1..13 range that doubles as level numbers, so
                // the default branch below never sees it.
                if (hitTest(normToPixelX(0.85F), normToPixelY(-0.85F), canvas.backBtnImage.getWidth() * 0.5F, canvas.backBtnImage.getHeight() * 0.5F, pixelX, pixelY, 5.0F))
                    canvas.menuIndex = 20;
                
                // The menuIndex > 0 test keeps a release on empty space away from the default
                // branch, which would otherwise call startLevel(0, true).
                if (2 == eventType && canvas.menuIndex > 0) {
                    switch (canvas.menuIndex) {
                        case 20:
                            GameState.state = 1;
                            break;
                        default:
                            canvas.startLevel(canvas.menuIndex, true);
                            GameState.state = 2;
                    }
                    canvas.menuIndex = 0;
                }
                
                break;
        }
        
        hitTest(-0.7F, 0.0F, 0.2F, 0.2F, touchToNormX(pixelX), touchToNormY(pixelY), 0.1F);
        hitTest(0.7F, 0.0F, 0.2F, 0.2F, touchToNormX(pixelX), touchToNormY(pixelY), 0.1F);
        hitTest(-0.0F, -0.7F, 0.2F, 0.2F, touchToNormX(pixelX), touchToNormY(pixelY), 0.1F);
        hitTest(0.0F, 0.7F, 0.2F, 0.2F, touchToNormX(pixelX), touchToNormY(pixelY), 0.1F);
        return true;
    }
    
    /**
     * Draws the level-select screen whose buttons state 8 hit-tests: background layers, the title
     * image, 13 level buttons and a back button. For each button the frame comes first, then the
     * highlight when menuIndex matches, then the number, so the highlight sits between frame and
     * label.
     */
    final void drawMenu(Graphics g) {
        drawImageNorm(g, canvas.splashImage, 0.0f, 0.0f);
        drawImageNorm(g, canvas.comanBgImage, 0.0f, 0.0f);
        drawImageNorm(g, canvas.levelImage, 0.0f, 0.885f);
        
        for(int i = 0; i < 13; i++) {
            drawImageNorm(g, canvas.backImage, -0.73F + 0.36F * (float) (i % 5), 0.3F - 0.4F * (float) (i / 5));
            if (canvas.menuIndex == i + 1)
                drawImageNorm(g, canvas.selectedIconImage, -0.73F + 0.36F * (float) (i % 5), 0.3F - 0.4F * (float) (i / 5));
            
            // Labels 1..9 are one digit and start at the button centre. Labels 10..13 use 0.34
            // spacing, which moves them left by 0.02 per column index; label 10, at column 4,
            // starts at -0.73 + 1.36 = 0.63 instead of 0.71.
            if (i < 9)
                drawDigits(g, (new StringBuffer()).append(i + 1).toString(), -0.73F + 0.36F * (float) (i % 5), 0.3F - 0.4F * (float) (i / 5), 0);
            else
                drawDigits(g, (new StringBuffer()).append(i + 1).toString(), -0.73F + 0.34F * (float) (i % 5), 0.3F - 0.4F * (float) (i / 5), 0);
        }
        
        // Back button: backImage as the frame, the highlight when menuIndex is 20, then
        // backBtnImage on top.
        drawImageNorm(g, canvas.backImage, 0.85F, -0.85F);
        if (canvas.menuIndex == 20)
            drawImageNorm(g, canvas.selectedIconImage, 0.85F, -0.85F);
        
        drawImageNorm(g, canvas.backBtnImage, 0.85F, -0.85F);
    }
    
    // 0 = solid tile, 1 = passable tile drawn behind the player, 2 = passable tile drawn in front of the player
    private byte tileType(int tile) {
        // Checks run in order: the range, then behindTiles, then frontTiles. Any id not listed is
        // solid (0). Callers skip tile 0 before asking.
        if (tile >= 57 && tile <= 80)
            return 1;
        
        for(int i = 0; i < behindTiles.length; i++) {
            if (behindTiles[i] == tile)
                return 1;
        }
        
        for (int i = 0; i < frontTiles.length; i++) {
            if (frontTiles[i] == tile)
                return 2;
        }
        
        return 0;
    }
    
    /**
     * Advances play by one tick. drawGame calls it after drawing, so each frame shows positions
     * from the previous tick. Steps run in order: tick counter, gift respawns, snow resets,
     * background bands, best score, hero updates, gift pickups, column scroll and collisions,
     * column recycling from the level tables, and finally the check for heroA leaving the play
     * area.
     */
    private void updateGame() {
        // playTicks counts only ticks taken in state 2; drawGame shows the start hint while it is
        // below 80.
        if (GameState.state == 2)
            canvas.playTicks++;
        
        // flagA is raised by a gift 0 pickup on the previous tick. The burst is placed 0.13 below
        // heroA when facing is 0 and 0.13 above otherwise, the side of the tiles heroA stands on.
        // pulseAmpA then moves to x 17.0, far outside the -1..1 view, so the gift scrolls back in
        // much later.
        if (canvas.flagA) {
            float yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagA = false;
            canvas.pulseAmpA = 17.0F;
        }
        
        // pulseAmpA is gift 0's x coordinate and pulseStepA its y. A gift that drifts past -1
        // without being collected restarts at 16.5, just short of the 17.0 used after a pickup.
        // The same pair of blocks repeats below for gifts B through O.
        if (canvas.pulseAmpA <= -1.0F)
            canvas.pulseAmpA = 16.5F;
        
        // speedFactorA, C, E and every second letter up to W are the y coordinates of the snow
        // images, lowered every frame in drawGame; one at -1 or below, the bottom edge, goes back
        // to 1.0, the top. The letters in between hold the x coordinates and are never reset.
        if (canvas.speedFactorA <= -1.0F)
            canvas.speedFactorA = 1.0F;
        if (canvas.speedFactorC <= -1.0F)
            canvas.speedFactorC = 1.0F;
        if (canvas.speedFactorE <= -1.0F)
            canvas.speedFactorE = 1.0F;
        if (canvas.speedFactorG <= -1.0F)
            canvas.speedFactorG = 1.0F;
        if (canvas.speedFactorI <= -1.0F)
            canvas.speedFactorI = 1.0F;
        if (canvas.speedFactorK <= -1.0F)
            canvas.speedFactorK = 1.0F;
        if (canvas.speedFactorM <= -1.0F)
            canvas.speedFactorM = 1.0F;
        if (canvas.speedFactorO <= -1.0F)
            canvas.speedFactorO = 1.0F;
        if (canvas.speedFactorQ <= -1.0F)
            canvas.speedFactorQ = 1.0F;
        if (canvas.speedFactorS <= -1.0F)
            canvas.speedFactorS = 1.0F;
        if (canvas.speedFactorU <= -1.0F)
            canvas.speedFactorU = 1.0F;
        if (canvas.speedFactorW <= -1.0F)
            canvas.speedFactorW = 1.0F;
        
        float yOffset;
        if (canvas.flagB) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagB = false;
            canvas.pulseAmpB = 17.0F;
        }
        
        if (canvas.pulseAmpB <= -1.0F)
            canvas.pulseAmpB = 16.5F;
        
        if (canvas.flagC) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagC = false;
            canvas.pulseAmpC = 17.0F;
        }
        
        if (canvas.pulseAmpC <= -1.0F)
            canvas.pulseAmpC = 16.5F;
        
        if (canvas.flagD) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagD = false;
            canvas.pulseAmpD = 17.0F;
        }
        
        if (canvas.pulseAmpD <= -1.0F)
            canvas.pulseAmpD = 16.5F;
        
        if (canvas.flagE) {
            yOffset = canvas.heroA.facing == 0 ? -0.13F : 0.13F;
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagE = false;
            canvas.pulseAmpE = 17.0F;
        }
        
        if (canvas.pulseAmpE <= -1.0F)
            canvas.pulseAmpE = 16.5F;
        
        if (canvas.flagF) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagF = false;
            canvas.pulseAmpF = 17.0F;
        }
        
        if (canvas.pulseAmpF <= -1.0F)
            canvas.pulseAmpF = 16.5F;
        
        if (canvas.flagG) {
            yOffset = canvas.heroA.facing == 0 ? -0.13F : 0.13F;
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagG = false;
            canvas.pulseAmpG = 17.0F;
        }
        
        if (canvas.pulseAmpG <= -1.0F)
            canvas.pulseAmpG = 16.5F;
        
        if (canvas.flagH) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagH = false;
            canvas.pulseAmpH = 17.0F;
        }
        
        if (canvas.pulseAmpH <= -1.0F)
            canvas.pulseAmpH = 16.5F;
        
        if (canvas.flagI) {
            yOffset = canvas.heroA.facing == 0 ? -0.13F : 0.13F;
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagI = false;
            canvas.pulseAmpI = 17.0F;
        }
        
        if (canvas.pulseAmpI <= -1.0F)
            canvas.pulseAmpI = 16.5F;
        
        if (canvas.flagJ) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagJ = false;
            canvas.pulseAmpJ = 17.0F;
        }
        
        if (canvas.pulseAmpJ <= -1.0F)
            canvas.pulseAmpJ = 16.5F;
        
        if (canvas.flagK) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagK = false;
            canvas.pulseAmpK = 17.0F;
        }
        
        if (canvas.pulseAmpK <= -1.0F)
            canvas.pulseAmpK = 16.5F;
        
        if (canvas.flagL) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagL = false;
            canvas.pulseAmpL = 17.0F;
        }
        
        if (canvas.pulseAmpL <= -1.0F)
            canvas.pulseAmpL = 16.5F;
        
        if (canvas.flagM) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagM = false;
            canvas.pulseAmpM = 17.0F;
        }
        
        if (canvas.pulseAmpM <= -1.0F)
            canvas.pulseAmpM = 16.5F;
        
        if (canvas.flagN) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagN = false;
            canvas.pulseAmpN = 17.0F;
        }
        
        if (canvas.pulseAmpN <= -1.0F)
            canvas.pulseAmpN = 16.5F;
        
        if (canvas.flagO) {
            yOffset = -0.13F;
            if (canvas.heroA.facing != 0)
                yOffset = 0.13F;
            
            canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + yOffset, 0);
            canvas.flagO = false;
            canvas.pulseAmpO = 17.0F;
        }
        
        if (canvas.pulseAmpO <= -1.0F)
            canvas.pulseAmpO = 16.5F;
        
        // Gift P has no flag block here: touching it sets flagP, which drawGame handles as the end
        // of the run, so only the wrap is needed.
        if (canvas.pulseAmpP <= -1.0F)
            canvas.pulseAmpP = 16.5F;
        
        int i;
        // bandX moves at 0.2 and bandY at 0.4 of heroA.velocity, so the two background layers
        // scroll at different speeds. Both loops run to bandY.length, so bandX must be at least
        // that long.
        for(i = 0; i < canvas.bandY.length; i++) {
            canvas.bandX[i] = (float) ((double) canvas.bandX[i] + (double) canvas.heroA.velocity * 0.2D);
            canvas.bandY[i] = (float) ((double) canvas.bandY[i] + (double) canvas.heroA.velocity * 0.4D);
        }
        
        // A band element that passes -2 is placed after its predecessor, one background tile width
        // minus 2 pixels along, so neighbouring tiles overlap by 2 pixels. Element 0's predecessor
        // is the last element, so each layer is a ring.
        for(i = 0; i < canvas.bandY.length; i++) {
            if (canvas.bandX[i] < -2.0F) {
                // Example with 3 elements: element 0 follows element 2 and element 2 follows
                // element 1. Element i - 1 has already been moved in this same loop, so the new
                // place uses its current value.
                canvas.bandX[i] = canvas.bandX[(i + canvas.bandY.length - 1) % canvas.bandY.length] + pixelToNormX(canvas.backgroundTilesA[0][0].getWidth() - 2);
            }
            
            if (canvas.bandY[i] < -2.0F) {
                canvas.bandY[i] = canvas.bandY[(i + canvas.bandY.length - 1) % canvas.bandY.length] + pixelToNormX(canvas.backgroundTilesA[0][0].getWidth() - 2);
            }
        }
        
        // distance changes by ten times heroA.velocity, in the opposite direction.
        canvas.distance -= canvas.heroA.velocity * 10.0F;
        // bestScore is saved only when displayScore beats it, so the save
        // happens once per improvement rather than every tick.
        if (canvas.bestScore < canvas.displayScore) {
            canvas.bestScore = canvas.displayScore;
            canvas.saveScore((int) canvas.bestScore, 0);
        }
        
        // Both heroes update before any collision test below, so the tests see this tick's
        // positions.
        canvas.heroA.update();
        canvas.heroB.update();
        // Set when heroA is snapped onto or under a solid tile this tick; read after the column
        // loop to manage fallTicks.
        boolean onGround = false;
        // Each gift is tested against heroA's centre with margin 0. The full image size, in
        // normalized units, is passed as the half-extent, so heroA counts as touching within one
        // image width and height of the gift's centre. Gift n adds 5 * (n + 1): gift 0 gives 5,
        // gift 3 gives 20, gift 14 gives 75.
        if (hitTest(canvas.pulseAmpA, canvas.pulseStepA, pixelToNormX(canvas.giftImages[0].getWidth()), pixelToNormY(canvas.giftImages[0].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagA = true;
            canvas.displayScore += 5.0F;
        }
        
        if (hitTest(canvas.pulseAmpB, canvas.pulseStepB, pixelToNormX(canvas.giftImages[1].getWidth()), pixelToNormY(canvas.giftImages[1].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagB = true;
            canvas.displayScore += 10.0F;
        }
        
        if (hitTest(canvas.pulseAmpC, canvas.pulseStepC, pixelToNormX(canvas.giftImages[2].getWidth()), pixelToNormY(canvas.giftImages[2].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagC = true;
            canvas.displayScore += 15.0F;
        }
        
        if (hitTest(canvas.pulseAmpD, canvas.pulseStepD, pixelToNormX(canvas.giftImages[3].getWidth()), pixelToNormY(canvas.giftImages[3].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagD = true;
            canvas.displayScore += 20.0F;
        }
        
        if (hitTest(canvas.pulseAmpE, canvas.pulseStepE, pixelToNormX(canvas.giftImages[4].getWidth()), pixelToNormY(canvas.giftImages[4].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagE = true;
            canvas.displayScore += 25.0F;
        }
        
        if (hitTest(canvas.pulseAmpF, canvas.pulseStepF, pixelToNormX(canvas.giftImages[5].getWidth()), pixelToNormY(canvas.giftImages[5].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagF = true;
            canvas.displayScore += 30.0F;
        }
        
        if (hitTest(canvas.pulseAmpG, canvas.pulseStepG, pixelToNormX(canvas.giftImages[6].getWidth()), pixelToNormY(canvas.giftImages[6].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagG = true;
            canvas.displayScore += 35.0F;
        }
        
        if (hitTest(canvas.pulseAmpH, canvas.pulseStepH, pixelToNormX(canvas.giftImages[7].getWidth()), pixelToNormY(canvas.giftImages[7].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagH = true;
            canvas.displayScore += 40.0F;
        }
        
        if (hitTest(canvas.pulseAmpI, canvas.pulseStepI, pixelToNormX(canvas.giftImages[8].getWidth()), pixelToNormY(canvas.giftImages[8].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagI = true;
            canvas.displayScore += 45.0F;
        }
        
        if (hitTest(canvas.pulseAmpJ, canvas.pulseStepJ, pixelToNormX(canvas.giftImages[9].getWidth()), pixelToNormY(canvas.giftImages[9].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagJ = true;
            canvas.displayScore += 50.0F;
        }
        
        if (hitTest(canvas.pulseAmpK, canvas.pulseStepK, pixelToNormX(canvas.giftImages[10].getWidth()), pixelToNormY(canvas.giftImages[10].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagK = true;
            canvas.displayScore += 55.0F;
        }
        
        if (hitTest(canvas.pulseAmpL, canvas.pulseStepL, pixelToNormX(canvas.giftImages[11].getWidth()), pixelToNormY(canvas.giftImages[11].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagL = true;
            canvas.displayScore += 60.0F;
        }
        
        if (hitTest(canvas.pulseAmpM, canvas.pulseStepM, pixelToNormX(canvas.giftImages[12].getWidth()), pixelToNormY(canvas.giftImages[12].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagM = true;
            canvas.displayScore += 65.0F;
        }
        
        if (hitTest(canvas.pulseAmpN, canvas.pulseStepN, pixelToNormX(canvas.giftImages[13].getWidth()), pixelToNormY(canvas.giftImages[13].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagN = true;
            canvas.displayScore += 70.0F;
        }
        
        if (hitTest(canvas.pulseAmpO, canvas.pulseStepO, pixelToNormX(canvas.giftImages[14].getWidth()), pixelToNormY(canvas.giftImages[14].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F)) {
            canvas.flagO = true;
            canvas.displayScore += 75.0F;
        }
        
        // Gift 15 adds no points; its flagP makes drawGame end the run.
        if (hitTest(canvas.pulseAmpP, canvas.pulseStepP, pixelToNormX(canvas.giftImages[15].getWidth()), pixelToNormY(canvas.giftImages[15].getHeight()), canvas.heroA.posX, canvas.heroA.posY, 0.0F))
            canvas.flagP = true;
        
        // Each column moves by heroA.velocity and is then checked against both heroes. Only
        // columns within 0.2 of a hero's x are examined, which keeps the tile loops to the columns
        // near that hero.
        for(i = 0; i < canvas.columns.length; i++) {
            canvas.columns[i].posX += canvas.heroA.velocity;
            if (canvas.columns[i].posX - 0.2 < canvas.heroA.posX && canvas.columns[i].posX + 0.2 > canvas.heroA.posX) {
                // A column within 0.1 of heroA records heroA's facing. heroB copies it on reaching
                // the same column, so heroB repeats heroA's flips at the same places.
                if (canvas.columns[i].posX - 0.1 < canvas.heroA.posX && canvas.columns[i].posX + 0.1 > canvas.heroA.posX)
                    canvas.columns[i].facing = canvas.heroA.facing;
                
                for(int j = 0; j < canvas.columns[i].tiles.length; j++) {
                    // Tile 0 is empty and passable ids are skipped; only solid tiles collide. Row
                    // j's centre is 0.93 - j * tile height, the same formula drawGame uses, so
                    // collisions match what is drawn.
                    if (canvas.columns[i].tiles[j] != 0 && tileType(canvas.columns[i].tiles[j]) == 0) {
                        // A thin band at the tile's centre (half the tile width, a tenth of its
                        // height, widened by 0.4 of the hero's height) catches a side hit; heroA
                        // is then moved one scroll step along with the tile, so a wall pushes it
                        // instead of letting it pass through.
                        if (hitTest(canvas.columns[i].posX, 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()), 
                                pixelToNormX(canvas.mapTiles[i].getWidth()) * 0.5F, pixelToNormY(canvas.mapTiles[i].getHeight()) * 0.1F, 
                                canvas.heroA.posX, canvas.heroA.posY, pixelToNormY(canvas.userFrames[0][0].getHeight()) * 0.4F))
                            canvas.heroA.posX += canvas.heroA.velocity;
                        
                        if (hitTest(canvas.columns[i].posX, 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()), 
                                pixelToNormX(canvas.mapTiles[i].getWidth()) * 0.4F, pixelToNormY(canvas.mapTiles[i].getHeight()) * 0.4F, 
                                canvas.heroA.posX, canvas.heroA.posY, pixelToNormY(canvas.userFrames[0][0].getHeight()) * 0.4F)) {
                            // With facing 0, heroA above a tile's centre is set on top of it: posY
                            // = tile centre + hero height - half the tile height. Example with
                            // tile height 0.1 and hero height 0.2 on row 3: centre 0.93 - 0.3 =
                            // 0.63, posY = 0.63 + (0.2 - 0.05) = 0.78. Any other facing mirrors
                            // this below the tile.
                            if (canvas.heroA.facing == 0) {
                                if (canvas.heroA.posY > 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight())) {
                                    canvas.heroA.posY = 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()) + (pixelToNormY(canvas.userFrames[0][0].getHeight()) - pixelToNormY(canvas.mapTiles[i].getHeight()) / 2.0F);
                                    onGround = true;
                                }
                            } else if (canvas.heroA.posY < 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight())) {
                                canvas.heroA.posY = 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()) - (pixelToNormY(canvas.userFrames[0][0].getHeight()) - pixelToNormY(canvas.mapTiles[i].getHeight()) / 2.0F);
                                onGround = true;
                            }
                        }
                    }
                }
            }
            
            // heroB takes the facing heroA left on this column. When the test below finds a solid
            // tile on the side that facing treats as floor, heroB copies heroA's y instead of
            // being snapped to the tile.
            if (canvas.columns[i].posX - 0.2 < canvas.heroB.posX && canvas.columns[i].posX + 0.2 > canvas.heroB.posX) {
                canvas.heroB.facing = canvas.columns[i].facing;
                
                for(int j = 0; j < canvas.columns[i].tiles.length; j++) {
                    if (canvas.columns[i].tiles[j] != 0 && tileType(canvas.columns[i].tiles[j]) == 0 &&
                            (!hitTest(canvas.columns[i].posX, 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()), 
                                pixelToNormX(canvas.mapTiles[i].getWidth()) * 0.4F, pixelToNormY(canvas.mapTiles[i].getHeight()) * 0.1F, 
                                canvas.heroB.posX, canvas.heroB.posY, pixelToNormY(canvas.userFrames[0][0].getHeight()) * 0.4F) || 
                            hitTest(canvas.columns[i].posX, 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight()), 
                                pixelToNormX(canvas.mapTiles[i].getWidth()) * 0.4F, pixelToNormY(canvas.mapTiles[i].getHeight()) * 0.4F, 
                                canvas.heroB.posX, canvas.heroB.posY, pixelToNormY(canvas.userFrames[0][0].getHeight()) * 0.4F))) {
                        if (canvas.heroB.facing == 0) {
                            if (canvas.heroB.posY > 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight())) {
                                canvas.heroB.posY = canvas.heroA.posY;
                            }
                        } else if (canvas.heroB.posY < 0.93F - (float) j * pixelToNormY(canvas.mapTiles[i].getHeight())) {
                            canvas.heroB.posY = canvas.heroA.posY;
                        }
                    }
                }
            }
        }
        
        // fallTicks counts ticks since heroA last stood on a tile. The increment comes first: with
        // two airborne ticks the landing tick sees 3 and shows no burst, with three it sees 4 and
        // the burst restarts at heroA's feet.
        ++canvas.fallTicks;
        if (onGround) {
            if (canvas.fallTicks > 3) {
                float y = -0.13F;
                if (canvas.heroA.facing != 0)
                    y = 0.13F;
                
                canvas.particles.setPosition(canvas.heroA.posX - 0.04F, canvas.heroA.posY + y, 0);
            }
            
            canvas.fallTicks = 0;
        }
        
        for(i = 0; i < canvas.columns.length; i++) {
            // A column that passes -1.05 is placed one tile width right of its predecessor, column
            // i - 1, or the last column for column 0, keeping the columns a continuous strip. The
            // width comes from mapTiles[i], so mapTiles needs at least as many entries as there
            // are columns.
            if (canvas.columns[i].posX < -1.05F) {
                if (i > 0)
                    canvas.columns[i].posX = canvas.columns[i - 1].posX + pixelToNormX(canvas.mapTiles[i].getWidth());
                
                if (i == 0)
                    canvas.columns[i].posX = canvas.columns[canvas.columns.length - 1].posX + pixelToNormX(canvas.mapTiles[i].getWidth());
                
                // Refills the column from the current level's column heroA.frames. Every level
                // array is read with levelTable1's dimensions, so all of them must have that many
                // rows and at least that many columns.
                for(int k = 0; k < canvas.levelTable1.data.length; k++) {
                    // levelIndex 2..13 each pick their own table; any other value, 1 included,
                    // reads levelTable1.
                    switch (canvas.levelIndex) {
                        case 2:
                            canvas.columns[i].tiles[k] = (short) canvas.levelTable2.data[k][canvas.heroA.frames];
                            break;
                        case 3:
                            canvas.columns[i].tiles[k] = canvas.levelTable3.data[k][canvas.heroA.frames];
                            break;
                        case 4:
                            canvas.columns[i].tiles[k] = canvas.levelTable4.data[k][canvas.heroA.frames];
                            break;
                        case 5:
                            canvas.columns[i].tiles[k] = canvas.levelTable5.data[k][canvas.heroA.frames];
                            break;
                        case 6:
                            canvas.columns[i].tiles[k] = canvas.levelTable6.data[k][canvas.heroA.frames];
                            break;
                        case 7:
                            canvas.columns[i].tiles[k] = canvas.levelTable7.data[k][canvas.heroA.frames];
                            break;
                        case 8:
                            canvas.columns[i].tiles[k] = canvas.levelTable8.data[k][canvas.heroA.frames];
                            break;
                        case 9:
                            canvas.columns[i].tiles[k] = canvas.levelTable9.data[k][canvas.heroA.frames];
                            break;
                        case 10:
                            canvas.columns[i].tiles[k] = canvas.levelTable10.data[k][canvas.heroA.frames];
                            break;
                        case 11:
                            canvas.columns[i].tiles[k] = canvas.levelTable11.data[k][canvas.heroA.frames];
                            break;
                        case 12:
                            canvas.columns[i].tiles[k] = canvas.levelTable12.data[k][canvas.heroA.frames];
                            break;
                        case 13:
                            canvas.columns[i].tiles[k] = canvas.levelTable13.data[k][canvas.heroA.frames];
                            break;
                        default:
                            canvas.columns[i].tiles[k] = (short) canvas.levelTable1.data[k][canvas.heroA.frames];
                    }
                    
                    // After more than four passes with hasNextLevel set, every refilled column
                    // becomes a checkerboard of ids 9 and 10, 9 + (i % 2 + k) % 2: column 1 gets
                    // 10 in row 0 and 9 in row 1.
                    if (canvas.hasNextLevel && canvas.levelPasses > 4)
                        canvas.columns[i].tiles[k] = (short) (9 + (i % 2 + k) % 2);
                }
                
                // heroA.frames serves as the column cursor into the level table and moves one step
                // per recycled column.
                ++canvas.heroA.frames;
                // At the end of a level's columns the index wraps and levelIndex cycles 1..13.
                // Passes are counted in levelPasses only when hasNextLevel is set.
                if (canvas.heroA.frames >= canvas.levelTable1.data[0].length) {
                    if (canvas.hasNextLevel) {
                        canvas.heroA.frames %= canvas.levelTable1.data[0].length;
                        ++canvas.levelIndex;
                        if (canvas.levelIndex > 13) {
                            canvas.levelIndex = 1;
                        }
                        
                        ++canvas.levelPasses;
                    } else {
                        canvas.heroA.frames %= canvas.levelTable1.data[0].length;
                        ++canvas.levelIndex;
                        if (canvas.levelIndex > 13) {
                            canvas.levelIndex = 1;
                        }
                    }
                }
            }
        }
        
        // The run ends when heroA is left of -0.95 or beyond 1.2 above or below. Leaving by the
        // left edge first holds heroA still, with velocity 0, while animTicks is below 20,
        // returning early so the state doesn't change; once animTicks reaches 20 the check falls
        // through. Leaving vertically ends the run at once.
        if (canvas.heroA.posX < -0.95F || canvas.heroA.posY < -1.2F || canvas.heroA.posY > 1.2F) {
            if (canvas.heroA.posX < -0.95F && canvas.animTicks < 20) {
                ++canvas.animTicks;
                canvas.heroA.velocity = 0.0F;
                return;
            }
            
            // More than four passes leads to state 9, whose left button can start the next level;
            // otherwise state 4. keyHeld preselects that left button by setting menuIndex to 1.
            if (canvas.levelPasses > 4)
                GameState.state = 9;
            else
                GameState.state = 4;
            
            if (canvas.keyHeld)
                canvas.menuIndex = 1;
        }
    }
    
    /**
     * Draws one play frame and then calls updateGame, so play advances only while this runs.
     * Layers from back to front: background, two scrolling bands, solid and behind tiles, heroA,
     * front tiles, particle burst, end sparks, snow, score, gifts, pause button and start hint.
     * Some drawing steps also change state: the burst index, the snow y values, the gift x values
     * and endCounter advance here, not in updateGame.
     */
    final void drawGame(Graphics g) {
        // The three music calls run on every frame, not only when play begins.
        canvas.playBgm();
        canvas.stopWinMusic();
        canvas.stopGameOverMusic();
        drawImageNorm(g, canvas.backgroundImages[canvas.cloudIndex], 0.0f, 0.0f);
         {
            // cloudIndex 0 takes its band tiles from backgroundTilesA[0]; 1 and 2 both use
            // backgroundTilesB[0]; any other value draws no bands. In each case tile [1] follows
            // the slower bandX layer and is drawn first, then tile [0] follows bandY in front of
            // it.
            switch (canvas.cloudIndex) {
                case 0:
                    for (int i = 0; i < canvas.bandY.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesA[canvas.cloudIndex][1], canvas.bandX[i], 0.0f);
                    }
                    for (int i = 0; i < canvas.bandX.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesA[canvas.cloudIndex][0], canvas.bandY[i], 0.0f);
                    }
                    break;
                case 1:
                    for (int i = 0; i < canvas.bandY.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesB[0][1], canvas.bandX[i], 0.0f);
                    }
                    for (int i = 0; i < canvas.bandX.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesB[0][0], canvas.bandY[i], 0.0f);
                    }
                    break;
                case 2:
                    for (int i = 0; i < canvas.bandY.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesB[0][1], canvas.bandX[i], 0.0f);
                    }
                    for (int i = 0; i < canvas.bandX.length; i++) {
                        drawImageNorm(g, canvas.backgroundTilesB[0][0], canvas.bandY[i], 0.0f);
                    }
                    break;
            }
             {
                // First pass draws every non-empty tile that isn't a front tile, the second pass
                // after heroA draws front tiles, so heroA appears between them. mapTiles is
                // indexed by id - 1 because id 0 means empty; row spacing uses mapTiles[i]'s
                // height, as in the collision code.
                for (int i = 0; i < canvas.columns.length; i++) {
                    for (int k = 0; k < canvas.columns[i].tiles.length; k++) {
                        if (canvas.columns[i].tiles[k] > 0 && tileType(canvas.columns[i].tiles[k]) != 2) {
                            drawImageNorm(g, canvas.mapTiles[canvas.columns[i].tiles[k] - 1], canvas.columns[i].posX, 0.93F - (float) k * pixelToNormY(canvas.mapTiles[i].getHeight()));
                        }
                    }
                }
                if (canvas.animTicks == 0) {
                    // heroA's facing picks the sprite row (facing % 2) and animFrame the column.
                    drawImageNorm(g, canvas.userFrames[canvas.heroA.facing % 2][animFrame % canvas.userFrames[0].length], canvas.heroA.posX, canvas.heroA.posY);
                } else {
                    drawImageNorm(g, canvas.userFrames[canvas.heroA.facing % 2][animFrame % canvas.userFrames[0].length], canvas.heroA.posX, canvas.heroA.posY);
                }
                for (int i = 0; i < canvas.columns.length; i++) {
                    for (int k = 0; k < canvas.columns[i].tiles.length; k++) {
                        if (canvas.columns[i].tiles[k] > 0 && tileType(canvas.columns[i].tiles[k]) == 2) {
                            drawImageNorm(g, canvas.mapTiles[canvas.columns[i].tiles[k] - 1], canvas.columns[i].posX, 0.93F - (float) k * pixelToNormY(canvas.mapTiles[i].getHeight()));
                        }
                    }
                }
                // The burst shows one animFrames image per draw and stops once index reaches the
                // array length; it shows again only after index is lowered.
                if (canvas.particles.index < canvas.animFrames.length) {
                    drawImageNorm(g, canvas.animFrames[canvas.particles.index], canvas.particles.posX, canvas.particles.posY);
                    ++canvas.particles.index;
                }
                // flagP, set by touching gift 15, finishes the run: the sparks are drawn at gift
                // 15's spot, heroA is parked at x 1.5 right of the view and gift 15 moves to 17.0.
                // endCounter increments on six frames; on the seventh it is reset and state 4 is
                // entered.
                if (canvas.flagP) {
                    for (int i = 0; i < canvas.sparkImages.length; i++) {
                        drawImageNorm(g, canvas.sparkImages[i], canvas.pulseAmpP, canvas.pulseStepP);
                    }
                    canvas.particles.posX += canvas.heroA.velocity;
                    canvas.heroA.posX = 1.5f;
                    canvas.pulseAmpP = 17.0f;
                    if (endCounter < 6) {
                        ++endCounter;
                    } else {
                        endCounter = 0;
                        GameState.state = 4;
                    }
                }
                // Each snow image falls by its own step per frame, and updateGame returns it to
                // 1.0 once it reaches -1. Example: speedFactorQ drops 0.2 a frame, so it crosses
                // from 1.0 to -1.0 in about ten frames, while speedFactorO at 0.01 takes about
                // 200.
                canvas.speedFactorA -= 0.1f;
                drawImageNorm(g, canvas.snowImages[0], 0.0f, canvas.speedFactorA);
                canvas.speedFactorC -= 0.15f;
                drawImageNorm(g, canvas.snowImages[1], canvas.speedFactorB, canvas.speedFactorC);
                canvas.speedFactorE -= 0.09f;
                drawImageNorm(g, canvas.snowImages[2], canvas.speedFactorD, canvas.speedFactorE);
                canvas.speedFactorG -= 0.08f;
                drawImageNorm(g, canvas.snowImages[3], canvas.speedFactorF, canvas.speedFactorG);
                canvas.speedFactorI -= 0.05f;
                drawImageNorm(g, canvas.snowImages[4], canvas.speedFactorH, canvas.speedFactorI);
                canvas.speedFactorK -= 0.06f;
                drawImageNorm(g, canvas.snowImages[5], canvas.speedFactorJ, canvas.speedFactorK);
                canvas.speedFactorM -= 0.08f;
                drawImageNorm(g, canvas.snowImages[6], canvas.speedFactorL, canvas.speedFactorM);
                canvas.speedFactorO -= 0.01f;
                drawImageNorm(g, canvas.snowImages[7], canvas.speedFactorN, canvas.speedFactorO);
                canvas.speedFactorQ -= 0.2f;
                drawImageNorm(g, canvas.snowImages[8], canvas.speedFactorP, canvas.speedFactorQ);
                canvas.speedFactorS -= 0.15f;
                drawImageNorm(g, canvas.snowImages[9], canvas.speedFactorR, canvas.speedFactorS);
                canvas.speedFactorU -= 0.16f;
                drawImageNorm(g, canvas.snowImages[10], canvas.speedFactorT, canvas.speedFactorU);
                canvas.speedFactorW -= 0.18f;
                drawImageNorm(g, canvas.snowImages[11], canvas.speedFactorV, canvas.speedFactorW);
                drawImageNorm(g, canvas.scoreImage, -0.78f, 0.9f);
                // The score is drawn centred (mode 1) around -0.2, right of the label at -0.78;
                // the cast drops any fraction.
                drawDigits(g, new StringBuffer().append((int) canvas.displayScore).toString(), -0.2f, 0.9f, 1);
                // Every gift's x moves with the scroll; this is the step that brings a respawned
                // gift from 17.0 or 16.5 back into view.
                canvas.pulseAmpA += canvas.heroA.velocity;
                canvas.pulseAmpB += canvas.heroA.velocity;
                canvas.pulseAmpC += canvas.heroA.velocity;
                canvas.pulseAmpD += canvas.heroA.velocity;
                canvas.pulseAmpE += canvas.heroA.velocity;
                canvas.pulseAmpF += canvas.heroA.velocity;
                canvas.pulseAmpG += canvas.heroA.velocity;
                canvas.pulseAmpH += canvas.heroA.velocity;
                canvas.pulseAmpI += canvas.heroA.velocity;
                canvas.pulseAmpJ += canvas.heroA.velocity;
                canvas.pulseAmpK += canvas.heroA.velocity;
                canvas.pulseAmpL += canvas.heroA.velocity;
                canvas.pulseAmpM += canvas.heroA.velocity;
                canvas.pulseAmpN += canvas.heroA.velocity;
                canvas.pulseAmpO += canvas.heroA.velocity;
                canvas.pulseAmpP += canvas.heroA.velocity;
                // Random.nextInt(1) always returns 0, so case 0 runs and each gift is drawn on
                // every frame.
                canvas.gridSeedA = GameState.random.nextInt(1);
                switch (canvas.gridSeedA) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[0], canvas.pulseAmpA, canvas.pulseStepA);
                        break;
                }
                canvas.gridSeedB = GameState.random.nextInt(1);
                switch (canvas.gridSeedB) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[1], canvas.pulseAmpB, canvas.pulseStepB);
                        break;
                }
                canvas.gridSeedC = GameState.random.nextInt(1);
                switch (canvas.gridSeedC) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[2], canvas.pulseAmpC, canvas.pulseStepC);
                        break;
                }
                canvas.gridSeedD = GameState.random.nextInt(1);
                switch (canvas.gridSeedD) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[3], canvas.pulseAmpD, canvas.pulseStepD);
                        break;
                }
                canvas.gridSeedE = GameState.random.nextInt(1);
                switch (canvas.gridSeedE) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[4], canvas.pulseAmpE, canvas.pulseStepE);
                        break;
                }
                canvas.gridSeedF = GameState.random.nextInt(1);
                switch (canvas.gridSeedF) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[5], canvas.pulseAmpF, canvas.pulseStepF);
                        break;
                }
                canvas.gridSeedG = GameState.random.nextInt(1);
                switch (canvas.gridSeedG) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[6], canvas.pulseAmpG, canvas.pulseStepG);
                        break;
                }
                canvas.gridSeedH = GameState.random.nextInt(1);
                switch (canvas.gridSeedH) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[7], canvas.pulseAmpH, canvas.pulseStepH);
                        break;
                }
                canvas.gridSeedI = GameState.random.nextInt(1);
                switch (canvas.gridSeedI) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[8], canvas.pulseAmpI, canvas.pulseStepI);
                        break;
                }
                canvas.gridSeedJ = GameState.random.nextInt(1);
                switch (canvas.gridSeedJ) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[9], canvas.pulseAmpJ, canvas.pulseStepJ);
                        break;
                }
                canvas.gridSeedK = GameState.random.nextInt(1);
                switch (canvas.gridSeedK) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[10], canvas.pulseAmpK, canvas.pulseStepK);
                        break;
                }
                canvas.gridSeedL = GameState.random.nextInt(1);
                switch (canvas.gridSeedL) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[11], canvas.pulseAmpL, canvas.pulseStepL);
                        break;
                }
                canvas.gridSeedM = GameState.random.nextInt(1);
                switch (canvas.gridSeedM) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[12], canvas.pulseAmpM, canvas.pulseStepM);
                        break;
                }
                canvas.gridSeedN = GameState.random.nextInt(1);
                switch (canvas.gridSeedN) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[13], canvas.pulseAmpN, canvas.pulseStepN);
                        break;
                }
                canvas.gridSeedO = GameState.random.nextInt(1);
                switch (canvas.gridSeedO) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[14], canvas.pulseAmpO, canvas.pulseStepO);
                        break;
                }
                canvas.gridSeedP = GameState.random.nextInt(1);
                switch (canvas.gridSeedP) {
                    case 0:
                        drawImageNorm(g, canvas.giftImages[15], canvas.pulseAmpP, canvas.pulseStepP);
                        break;
                }
                // Pause button: backImage frame, the highlight when handlePointerEvent set
                // menuIndex 1 for a pointer over it, then the paused icon.
                drawImageNorm(g, canvas.backImage, 0.84f, -0.85f);
                if (canvas.menuIndex == 1) {
                    drawImageNorm(g, canvas.selectedIconImage, 0.84f, -0.85f);
                }
                drawImageNorm(g, canvas.pausedIconImage, 0.84f, -0.85f);
                // playTicks counts play ticks in state 2; the hint shows for the first 80 of
                // them.
                if (canvas.playTicks < 80) {
                    drawImageNorm(g, canvas.keepPlayingImage, 0.0f, 0.57f);
                }
                // updateGame runs after everything is drawn, so a state change it makes shows from
                // the next frame on.
                updateGame();
            }
        }
    }
    
    /**
     * Draws numStr with one fontImages glyph per digit, each glyph centred, stepping 0.6 of a
     * glyph's width so digits sit close. Mode 0 centres the first digit on offsetX; mode 1 first
     * moves left by half the string's width plus half a step. Example: "120" with a step of 0.05
     * at -0.2 starts at -0.2 - (0.075 + 0.025) = -0.3, so the digits land at -0.3, -0.25 and -0.2.
     */
    final void drawDigits(Graphics g, String numStr, float offsetX, float offsetY, int mode) {
        float charWidth = pixelToNormX(canvas.fontImages[0].getWidth()) * 0.6F;
        if (mode == 1) {
            offsetX = (float) (offsetX - (charWidth * numStr.length() * 0.5F + charWidth * 0.5));
        }

        for (int i = 0; i < numStr.length(); i++) {
            int digit = numStr.charAt(i) - '0';
            // Characters that aren't digits, and digits with no glyph, are skipped but still take
            // up a step.
            if (digit >= 0 && digit < canvas.fontImages.length) {
                drawImageNorm(g, canvas.fontImages[digit], offsetX + (float) i * charWidth, offsetY);
            }
        }
    }

    /**
     * True when the source point lies within targetW + margin of targetX and within targetH +
     * margin of targetY, edges included; targetW and targetH act as half-extents around a centre.
     * All arguments must share one unit: menu buttons pass pixels with a 5-pixel margin, while
     * play passes normalized values.
     */
    private static boolean hitTest(float targetX, float targetY, float targetW, float targetH, float sourceX, float sourceY, float margin) {
        return Math.abs(sourceX - targetX) <= targetW + margin && Math.abs(sourceY - targetY) <= targetH + margin;
    }
    
    /**
     * Maps -1..1 to 0..GameState.screenWidth pixels. For example, 0.3 on a width of 240 gives
     * (1.3 * 240 / 2) = 156. The cast truncates toward zero.
     */
    private static int normToPixelX(float normX) {
        return (int) ((normX + 1.0F) * GameState.screenWidth / 2.0F);
    }
    
    /**
     * Y is flipped: +1 maps to pixel row 0 and -1 to GameState.screenHeight.
     */
    private static int normToPixelY(float normY) {
        // Example: 0.1 on a height of 320 gives 0.9 * 320 / 2 = 144.
        return (int) ((1.0F - normY) * GameState.screenHeight / 2.0F);
    }
    
    /**
     * Inverse of normToPixelX before truncation: pixel 0 gives -1 and GameState.screenWidth, 1.
     */
    private static float touchToNormX(float touchX) {
        return (touchX / GameState.screenWidth - 0.5F) * 2.0F;
    }
    
    /**
     * Inverse of normToPixelY: pixel 0 gives +1 (top) and GameState.screenHeight gives -1.
     */
    private static float touchToNormY(float touchY) {
        return (touchY / GameState.screenHeight - 0.5F) * -2.0F;
    }
}
