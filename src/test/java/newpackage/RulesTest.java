/*
 * Checks the rules the canvas applies to each frame: level copying, standing and blocking, the
 * window for flips, pickups, leaving the screen, passes and closing walls. It also checks branches
 * of the result screen, level select, the right soft key, pausing and the best score. Each case is
 * built by setting GameCanvas fields or GameState directly and then painting frames through Phone.
 * landed() is the usual start: a level 1 run after 30 frames, with fallTicks at 0.
 */
package newpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** The rules and branches that play rests on. */
public class RulesTest
{
    /** A run from the menu at level 1, the hero standing on the floor. */
    private static GameCanvas landed() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        Phone.key(canvas, Canvas.FIRE);
        Phone.frames(canvas, 30);
        assertEquals(0, canvas.fallTicks);
        return canvas;
    }

    @Test
    public void startLevelCopiesTheLevelAndPlacesTheHero() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        // Level 2 is started first, so the check shows that level 3 overwrites every tile of every
        // column.
        canvas.startLevel(2, true);
        canvas.startLevel(3, true);
        for (int c = 0; c < canvas.columns.length; c++)
            for (int r = 0; r < canvas.levelTable3.data.length; r++)
                assertEquals(canvas.levelTable3.data[r][c], canvas.columns[c].tiles[r]);
        // Columns are 14 pixels wide, so column 5 starts 5 × pixelToNormX(14) right of -0.97, and
        // heroA.frames starts at the column count.
        assertEquals(-0.97F + 5 * GameScreen.pixelToNormX(14), canvas.columns[5].posX, 1e-5F);
        assertEquals(canvas.columns.length, canvas.heroA.frames);
        assertEquals(-0.2F, canvas.heroA.posX, 0.0F);
        assertEquals(0.12F, canvas.heroA.posY, 0.0F);
        assertEquals(0, canvas.heroA.facing);

        canvas.startLevel(2, true);
        // This level's data needs a short cast to match the tiles. Levels 5 and 6 place the hero
        // elsewhere, and level 6 starts facing 1.
        assertEquals((short) canvas.levelTable2.data[13][29], canvas.columns[29].tiles[13]);
        canvas.startLevel(5, true);
        assertEquals(0.3F, canvas.heroA.posX, 0.0F);
        canvas.startLevel(6, true);
        assertEquals(1, canvas.heroA.facing);
        assertEquals(0.364F, canvas.heroA.posY, 0.0F);
    }

    @Test
    public void theHeroStandsOnTilesAndIsPushedBackByBlocks() throws Exception
    {
        GameCanvas canvas = landed();
        float tile = 16 / 110.0F;
        float floor = 0.93F - 13 * tile;
        // Tiles are 16/110 high with row 13 the floor. That puts the floor at 0.93 - 13 × 0.1455 ≈
        // -0.961, and the standing hero at about -0.961 + 0.2727 - 0.0727 ≈ -0.761.
        assertEquals(floor + 30 / 110.0F - tile / 2, canvas.heroA.posY, 1e-4F);
        float x = canvas.heroA.posX;
        Phone.frames(canvas, 10);
        assertEquals("standing does not push the hero back", x, canvas.heroA.posX, 0.0F);

        // a block one tile high, just ahead of the hero
        for (int i = 0; i < canvas.columns.length; i++)
            if (canvas.columns[i].posX > x + 0.1F && canvas.columns[i].posX < x + 0.26F)
                canvas.columns[i].tiles[12] = 3;
        // A tile in row 12, one above the floor, placed 0.1 to 0.26 ahead of the hero, pushes it
        // left within 4 frames while it stays landed.
        Phone.frames(canvas, 4);
        assertTrue(canvas.heroA.posX < x);
        assertEquals(0, canvas.fallTicks);
    }

    @Test
    public void aFlipIsRefusedFiveTicksAfterTheLastLanding() throws Exception
    {
        GameCanvas canvas = landed();
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(1, canvas.heroA.facing);
        Phone.frames(canvas, 4);
        assertEquals(4, canvas.fallTicks);
        // Flips are accepted while fallTicks is 4. Once it reaches 5, the key and the tap are both
        // refused and facing stays 1.
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(0, canvas.heroA.facing);
        Phone.tap(canvas, 0.0F, 0.0F);
        assertEquals(1, canvas.heroA.facing);
        Phone.frames(canvas, 1);
        assertEquals(5, canvas.fallTicks);
        Phone.key(canvas, Canvas.FIRE);
        Phone.tap(canvas, 0.0F, 0.0F);
        assertEquals(1, canvas.heroA.facing);
    }

    @Test
    public void giftsScoreAndTheBombEndsTheRun() throws Exception
    {
        GameCanvas canvas = landed();
        // pulseAmpO and pulseStepO are placed on the hero, and one frame adds 5 × (14 + 1) = 75 to
        // the score.
        canvas.pulseAmpO = canvas.heroA.posX;
        canvas.pulseStepO = canvas.heroA.posY;
        Phone.frames(canvas, 1);
        assertEquals(5 * (14 + 1), canvas.displayScore, 0.0F);

        // pulseAmpO is moved away so it scores no more. With pulseAmpP and pulseStepP on the hero,
        // the run lasts 7 frames, scores nothing, and ends on the 8th.
        canvas.pulseAmpO = 17.0F;
        canvas.pulseAmpP = canvas.heroA.posX;
        canvas.pulseStepP = canvas.heroA.posY;
        Phone.frames(canvas, 7);
        assertEquals(2, GameState.state);
        assertEquals(5 * (14 + 1), canvas.displayScore, 0.0F);
        Phone.frames(canvas, 1);
        assertEquals(4, GameState.state);
    }

    @Test
    public void leavingByTheBottomEndsAtOnceByTheLeftAfterTwentyTicks() throws Exception
    {
        GameCanvas canvas = landed();
        // Below -1.19 the run ends on the next frame. At x -0.96 the hero is held with velocity 0
        // for 20 frames and the run ends on the 21st.
        canvas.heroA.posY = -1.19F;
        Phone.frames(canvas, 1);
        assertEquals(4, GameState.state);

        canvas = landed();
        canvas.heroA.posX = -0.96F;
        Phone.frames(canvas, 20);
        assertEquals(2, GameState.state);
        assertEquals(0.0F, canvas.heroA.velocity, 0.0F);
        Phone.frames(canvas, 1);
        assertEquals(4, GameState.state);
    }

    @Test
    public void passesCloseTheColumnsOnlyWithNextLevel() throws Exception
    {
        GameCanvas canvas = landed();
        int width = canvas.levelTable1.data[0].length;
        // Starting at the last data column, 8 frames move levelIndex to 2 while levelPasses stays
        // 0 without a next level.
        canvas.heroA.frames = width - 1;
        Phone.frames(canvas, 8);
        assertEquals(0, canvas.levelPasses);
        assertEquals(2, canvas.levelIndex);

        canvas.hasNextLevel = true;
        canvas.levelPasses = 5;
        Phone.frames(canvas, 8);
        int walls = 0;
        // With a next level and 5 passes, wall columns fill with a checkerboard: column 4 reads 9,
        // 10, 9 down its rows, and column 5 reads 10, 9, 10.
        for (int i = 0; i < canvas.columns.length; i++)
            if (canvas.columns[i].tiles[0] == 9 + i % 2)
            {
                walls++;
                for (int k = 0; k < canvas.levelTable1.data.length; k++)
                    assertEquals(9 + (i % 2 + k) % 2, canvas.columns[i].tiles[k]);
            }
        assertTrue(walls > 0);
    }

    @Test
    public void theResultScreenOffersTheNextLevelUpToThirteen() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        canvas.startLevel(12, true);
        GameState.state = 9;
        Phone.frames(canvas, 1);
        // At level 12 the result screen's left button shows nextLevelImage and leads to 13. At 13
        // it shows jumpAgainImage instead, and FIRE on item 1 replays 13.
        assertEquals(Phone.colourOf(canvas.nextLevelImage), Phone.colourAt(-0.39F, 0.0F));
        Phone.tap(canvas, -0.39F, 0.0F);
        assertEquals(13, canvas.startingLevel);

        GameState.state = 9;
        Phone.frames(canvas, 1);
        assertEquals(Phone.colourOf(canvas.jumpAgainImage), Phone.colourAt(-0.39F, 0.0F));
        canvas.menuIndex = 1;
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, GameState.state);
        assertEquals(13, canvas.startingLevel);
    }

    @Test
    public void levelSelectWrapsBetweenOneAndThirteen() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        GameState.state = 8;
        // In level select, LEFT from 1 wraps to 13 and RIGHT from 13 wraps to 1.
        Phone.key(canvas, Canvas.LEFT);
        assertEquals(13, canvas.menuIndex);
        Phone.key(canvas, Canvas.RIGHT);
        assertEquals(1, canvas.menuIndex);
    }

    @Test
    public void theRightSoftKeyDoesNothingOnTheMainMenuPauseAndResultScreens() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        // -7 leaves states 1, 4, 6 and 9 unchanged.
        int[] states = {1, 4, 6, 9};
        for (int i = 0; i < states.length; i++)
        {
            GameState.state = states[i];
            canvas.keyPressed(-7);
            assertEquals(states[i], GameState.state);
        }
    }

    @Test
    public void onlyARunIsPausedWhenTheGameIsHiddenOrPaused() throws Exception
    {
        GameCanvas canvas = landed();
        // as a tap during play leaves it: no button highlighted
        canvas.menuIndex = 0;
        // Hiding the canvas or pausing the MIDlet during a run moves it to state 6 and sets
        // menuIndex to 1. In state 7, neither one changes the state.
        canvas.hideNotify();
        assertEquals(6, GameState.state);
        assertEquals(1, canvas.menuIndex);
        GameState.state = 2;
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        assertEquals(6, GameState.state);

        GameState.state = 7;
        canvas.hideNotify();
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        assertEquals(7, GameState.state);
    }

    @Test
    public void aLowerScoreLeavesTheBestAlone() throws Exception
    {
        GameCanvas canvas = landed();
        int best = (int) canvas.bestScore;
        // A score one below the best changes neither the best score nor the stored one.
        canvas.displayScore = best - 1;
        Phone.frames(canvas, 1);
        assertEquals(best, (int) canvas.bestScore);
        assertEquals(best, new ScoreStore().readScore(0));
    }
}
