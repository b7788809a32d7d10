/*
 * Plays the game through the Phone helper, which runs the MIDlet in MicroEmulator and paints each
 * frame by hand, so every assertion follows a known number of frames, keys or taps. All tests
 * share one running MIDlet and the static GameState. Phone.menu reuses the canvas and resets it to
 * state 1, menuIndex 1 and the chosen sound switches, and a test can set GameState.state itself to
 * reach a screen. The state numbers seen here are 0 logo, 1 menu, 2 run, 4 game over, 6 pause, 7
 * options, 8 level select and 9 result.
 */
package newpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** One test for each thing the game does, played as a player plays it: keys, taps and frames. */
public class PlayTest
{
    /**
     * The canvas stays in state 0 for 30 painted frames and reaches state 1 within the next 31,
     * which is why Phone.menu paints 61 frames when it finds state 0.
     */
    private static void startsAtLogoThenMenu(String midletClass) throws Exception
    {
        GameCanvas canvas = Phone.start(midletClass);
        assertEquals(midletClass, Phone.midlet().getClass().getName());
        assertEquals(0, GameState.state);
        Phone.frames(canvas, 30);
        assertEquals(0, GameState.state);
        Phone.frames(canvas, 31);
        assertEquals(1, GameState.state);
    }

    @Test
    public void runnerStartsTheGame() throws Exception
    {
        startsAtLogoThenMenu("newpackage.Runner");
    }

    @Test
    public void racerStartsTheSameGame() throws Exception
    {
        startsAtLogoThenMenu("newpackage.Racer");
    }

    @Test
    public void mainMenuTakesKeysAndTaps() throws Exception
    {
        // Starting from menuIndex 1, UP wraps to 4 and two DOWNs go 4, 1, 2. FIRE on item 2 opens
        // options (state 7).
        GameCanvas canvas = Phone.menu(false);
        Phone.key(canvas, Canvas.UP);
        assertEquals(4, canvas.menuIndex);
        Phone.key(canvas, Canvas.DOWN);
        Phone.key(canvas, Canvas.DOWN);
        assertEquals(2, canvas.menuIndex);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(7, GameState.state);

        // For each tap the state is set back to 1 directly: the button at y 0.1 starts a run, and
        // the one 0.62 lower opens level select.
        GameState.state = 1;
        Phone.tap(canvas, 0.3F, 0.1F - 0.62F);
        assertEquals(8, GameState.state);
        GameState.state = 1;
        Phone.tap(canvas, 0.3F, 0.1F);
        assertEquals(2, GameState.state);
    }

    @Test
    public void playFromTheMenuRunsUntilGameOver() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, GameState.state);
        assertEquals(1, canvas.startingLevel);
        assertFalse(canvas.hasNextLevel);

        // After 40 frames the hero has landed (fallTicks 0), and one more frame must move column
        // 10 left without any input.
        Phone.frames(canvas, 40);
        float columnX = canvas.columns[10].posX;
        Phone.frames(canvas, 1);
        assertTrue("the level scrolls by itself", canvas.columns[10].posX < columnX);
        assertEquals("the hero has landed", 0, canvas.fallTicks);
        // FIRE and a tap anywhere each flip facing, here 0 to 1 and back.
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(1, canvas.heroA.facing);
        Phone.tap(canvas, 0.0F, 0.0F);
        assertEquals(0, canvas.heroA.facing);

        // play stops when state leaves 2 or after 3000 frames, and an untouched run must end in
        // state 4.
        Phone.play(canvas, 3000);
        assertEquals(4, GameState.state);
        // a background tile that passes the left edge goes after another, so the bands stay
        for (int i = 0; i < canvas.bandY.length; i++)
            assertTrue("band tile " + i, canvas.bandX[i] >= -2.0F && canvas.bandY[i] >= -2.0F);
    }

    @Test
    public void levelSelectStartsTheChosenLevel() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        // Two DOWNs from item 1 reach item 3, level select. The index there starts at 1, so two
        // RIGHTs pick level 3, which has a next level.
        Phone.key(canvas, Canvas.DOWN);
        Phone.key(canvas, Canvas.DOWN);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(8, GameState.state);
        Phone.frames(canvas, 1);
        Phone.key(canvas, Canvas.RIGHT);
        Phone.key(canvas, Canvas.RIGHT);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, GameState.state);
        assertEquals(3, canvas.startingLevel);
        assertTrue(canvas.hasNextLevel);
        // Level data is indexed [row][column], so row 13 of data column 20 lands in
        // columns[20].tiles[13].
        assertEquals(canvas.levelTable3.data[13][20], canvas.columns[20].tiles[13]);

        GameState.state = 8;
        // The corner button leads back to the menu. Level buttons at y 0.3 sit 0.36 apart from x
        // -0.73, so the fifth one, at 0.71, starts level 5.
        Phone.tap(canvas, 0.85F, -0.85F);
        assertEquals(1, GameState.state);
        GameState.state = 8;
        Phone.tap(canvas, -0.73F + 0.36F * 4, 0.3F);
        assertEquals(2, GameState.state);
        assertEquals(5, canvas.startingLevel);
    }

    @Test
    public void aWonLevelLeadsToTheNextOne() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        GameState.state = 8;
        Phone.key(canvas, Canvas.RIGHT);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, canvas.startingLevel);
        // As after four passes, at the last column of the level data
        canvas.levelPasses = 4;
        // With four passes done and heroA.frames on the last data column, the run finishes a fifth
        // pass and reaches state 9. The left button at (-0.39, 0) then starts level 3 with passes
        // reset to 0.
        canvas.heroA.frames = canvas.levelTable1.data[0].length - 1;

        Phone.play(canvas, 3000);
        assertEquals(5, canvas.levelPasses);
        assertEquals(9, GameState.state);
        Phone.frames(canvas, 1);
        Phone.tap(canvas, -0.39F, 0.0F);
        assertEquals(2, GameState.state);
        assertEquals(3, canvas.startingLevel);
        assertEquals(0, canvas.levelPasses);
    }

    @Test
    public void gameOverOffersJumpAgainAndMenu() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        Phone.tap(canvas, 0.3F, 0.1F);
        Phone.play(canvas, 3000);
        assertEquals(4, GameState.state);
        // A run started by a tap and left without keys ends with menuIndex 0.
        assertEquals("played by touch, no button is highlighted", 0, canvas.menuIndex);
        Phone.frames(canvas, 1);
        Phone.tap(canvas, -0.39F, 0.0F);
        assertEquals(2, GameState.state);
        assertEquals(1, canvas.startingLevel);

        // startLevel(4, true) begins a run on level 4. After it ends, RIGHT then LEFT bring the
        // highlight back to 1, so FIRE restarts level 4.
        canvas.startLevel(4, true);
        // a key pressed during the run highlights Jump Again when it ends
        Phone.key(canvas, Canvas.UP);
        Phone.play(canvas, 3000);
        assertEquals(4, GameState.state);
        assertEquals(1, canvas.menuIndex);
        Phone.key(canvas, Canvas.RIGHT);
        Phone.key(canvas, Canvas.LEFT);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, GameState.state);
        assertEquals(4, canvas.startingLevel);

        Phone.play(canvas, 3000);
        // The right button at (0.39, 0) on the game over screen leads to the menu.
        Phone.tap(canvas, 0.39F, 0.0F);
        assertEquals(1, GameState.state);
    }

    @Test
    public void pauseKeepsTheRun() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        Phone.key(canvas, Canvas.FIRE);
        Phone.frames(canvas, 10);
        // -7 is a raw key code, which RulesTest treats as the right soft key. During a run it
        // pauses (state 6).
        canvas.keyPressed(-7);
        assertEquals(6, GameState.state);
        float heroY = canvas.heroA.posY;
        float columnX = canvas.columns[0].posX;
        // Frames painted while paused must move neither the hero nor column 0, so FIRE resumes the
        // run where it stopped.
        Phone.frames(canvas, 10);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(2, GameState.state);
        assertEquals(heroY, canvas.heroA.posY, 0.0F);
        assertEquals(columnX, canvas.columns[0].posX, 0.0F);

        // A tap near the bottom-right corner also pauses, and (0.39, 0) on the pause screen leads
        // to the menu.
        Phone.tap(canvas, 0.84F, -0.85F);
        assertEquals(6, GameState.state);
        Phone.tap(canvas, 0.39F, 0.0F);
        assertEquals(1, GameState.state);
    }

    @Test
    public void optionsToggleTheSoundAndShowIt() throws Exception
    {
        GameCanvas canvas = Phone.menu(true);
        Phone.key(canvas, Canvas.DOWN);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(7, GameState.state);
        // The options highlight starts on the sound effects switch, so FIRE turns sfxOn off. Index
        // 0 of each icon pair is drawn when off and index 1 when on.
        Phone.key(canvas, Canvas.FIRE);
        Phone.frames(canvas, 1);
        assertFalse(GameState.sfxOn);
        assertEquals(Phone.colourOf(canvas.soundIconImages[0]), Phone.colourAt(-0.39F, 0.26F));
        Phone.key(canvas, Canvas.RIGHT);
        Phone.key(canvas, Canvas.FIRE);
        Phone.frames(canvas, 1);
        assertFalse(GameState.musicOn);
        assertEquals(Phone.colourOf(canvas.musicIconImages[0]), Phone.colourAt(0.39F, 0.26F));
        Phone.tap(canvas, 0.39F, 0.26F);
        Phone.frames(canvas, 1);
        assertTrue(GameState.musicOn);
        assertEquals(Phone.colourOf(canvas.musicIconImages[1]), Phone.colourAt(0.39F, 0.26F));

        // The corner button and -7 both leave options for the menu.
        Phone.tap(canvas, 0.85F, -0.85F);
        assertEquals(1, GameState.state);
        GameState.state = 7;
        canvas.keyPressed(-7);
        assertEquals(1, GameState.state);
    }

    @Test
    public void howToPlayAndAboutGoBackToOptions() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        GameState.state = 7;
        // From options, (-0.39, -0.26) opens state 3, whose corner button returns to 7. LEFT then
        // FIRE open state 5, which -7 also leaves for 7.
        Phone.tap(canvas, -0.39F, -0.26F);
        assertEquals(3, GameState.state);
        Phone.frames(canvas, 1);
        Phone.tap(canvas, 0.85F, -0.85F);
        assertEquals(7, GameState.state);
        Phone.key(canvas, Canvas.LEFT);
        Phone.key(canvas, Canvas.FIRE);
        assertEquals(5, GameState.state);
        Phone.frames(canvas, 1);
        canvas.keyPressed(-7);
        assertEquals(7, GameState.state);
    }

    @Test
    public void bestScoreIsKeptAcrossStarts() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        Phone.key(canvas, Canvas.FIRE);
        int best = (int) canvas.bestScore + 100;
        // A score 100 above the best must become the best after one frame and be stored in slot 0,
        // and a new canvas must load that score again.
        canvas.displayScore = best;
        Phone.frames(canvas, 1);
        assertEquals(best, (int) canvas.bestScore);
        assertEquals(best, new ScoreStore().readScore(0));

        MIDlet midlet = Phone.midlet();
        GameCanvas again = new GameCanvas(midlet);
        Display.getDisplay(midlet).setCurrent(again);
        assertEquals(best, (int) again.bestScore);
    }

    private static int playerState(GameCanvas canvas, String name) throws Exception
    {
        // The players are private fields of GameCanvas, so they are read by reflection.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Player) field.get(canvas)).getState();
    }

    @Test
    public void musicFollowsTheScreens() throws Exception
    {
        GameCanvas canvas = Phone.menu(true);
        Phone.key(canvas, Canvas.FIRE);
        Phone.frames(canvas, 1);
        // An MMAPI player that is stopped goes back to PREFETCHED. STARTED against PREFETCHED
        // shows that the background music plays during a run and stops on pause.
        assertEquals(Player.STARTED, playerState(canvas, "bgmPlayer"));
        canvas.keyPressed(-7);
        Phone.frames(canvas, 1);
        assertEquals(Player.PREFETCHED, playerState(canvas, "bgmPlayer"));

        GameState.state = 4;
        Phone.frames(canvas, 1);
        assertEquals(Player.STARTED, playerState(canvas, "gameOverMusicPlayer"));
        // State 9 starts the win music and stops the game over music.
        GameState.state = 9;
        Phone.frames(canvas, 1);
        assertEquals(Player.STARTED, playerState(canvas, "winMusicPlayer"));
        assertEquals(Player.PREFETCHED, playerState(canvas, "gameOverMusicPlayer"));

        // With musicOn false, a run must leave the background music stopped.
        GameState.musicOn = false;
        GameState.state = 2;
        Phone.frames(canvas, 1);
        assertEquals(Player.PREFETCHED, playerState(canvas, "bgmPlayer"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        GameCanvas canvas = Phone.menu(false);
        MIDlet game = Phone.midlet();
        Phone.key(canvas, Canvas.UP);
        Phone.key(canvas, Canvas.FIRE);
        // UP wraps from item 1 to item 4, and FIRE there ends the game: the bridge no longer
        // reports that MIDlet and the display holds no GameCanvas.
        assertNotSame(game, Phone.midlet());
        assertFalse(Phone.current() instanceof GameCanvas);
    }
}
