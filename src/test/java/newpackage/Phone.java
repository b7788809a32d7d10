package newpackage;

import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts a MIDlet of the suite in MicroEmulator inside the test's JVM and drives
 * the game's canvas as the phone does: frames through paint, keys through keyPressed and taps
 * through pointerPressed and pointerReleased.
 */
final class Phone
{
    /** The phone's screen, made once the emulator is up. */
    private static Image shot;
    private static Graphics screen;

    static MIDlet midlet()
    {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and returns its canvas, with the MIDlet's repaint thread stopped. */
    static GameCanvas start(String midletClass) throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", midletClass});
        for (int i = 0; i < 200 && !(current() instanceof GameCanvas); i++)
            Thread.sleep(50);
        // The test paints the frames itself, one at a time; the MIDlet starts its thread after
        // it shows the canvas
        boolean stopped = false;
        for (int i = 0; i < 200 && !stopped; i++)
        {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement s : e.getValue())
                    if (s.getClassName().equals(GameCanvas.class.getName()) && s.getMethodName().equals("run"))
                    {
                        e.getKey().interrupt();
                        stopped = true;
                    }
            if (!stopped)
                Thread.sleep(10);
        }
        if (shot == null)
        {
            shot = Image.createImage(176, 220);
            screen = shot.getGraphics();
        }
        return (GameCanvas) current();
    }

    /** The canvas on the screen, at the main menu, with the sound switches as given. */
    static GameCanvas menu(boolean sound) throws Exception
    {
        GameCanvas canvas = current() instanceof GameCanvas ? (GameCanvas) current() : start("newpackage.Runner");
        if (GameState.state == 0)
            frames(canvas, 61);
        GameState.state = 1;
        canvas.menuIndex = 1;
        GameState.musicOn = sound;
        GameState.sfxOn = sound;
        return canvas;
    }

    static Displayable current()
    {
        return midlet() == null ? null : Display.getDisplay(midlet()).getCurrent();
    }

    static void frames(GameCanvas canvas, int count)
    {
        for (int i = 0; i < count; i++)
            canvas.paint(screen);
    }

    /** Paints frames until the state leaves 2, at most max of them. */
    static void play(GameCanvas canvas, int max)
    {
        for (int n = 0; GameState.state == 2 && n < max; n++)
            canvas.paint(screen);
    }

    static void key(GameCanvas canvas, int gameAction)
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** The pixel column where the screen draws normalized x, as GameScreen maps it. */
    private static int pixelX(float x)
    {
        return (int) ((x + 1.0F) * GameState.screenWidth / 2.0F);
    }

    /** The pixel row where the screen draws normalized y (+1 at the top). */
    private static int pixelY(float y)
    {
        return (int) ((1.0F - y) * GameState.screenHeight / 2.0F);
    }

    /** A tap at the pixel where the screen draws the normalized point (x, y). */
    static void tap(GameCanvas canvas, float x, float y)
    {
        canvas.pointerPressed(pixelX(x), pixelY(y));
        canvas.pointerReleased(pixelX(x), pixelY(y));
    }

    /** The colour of the last frame at the normalized point (x, y). */
    static int colourAt(float x, float y)
    {
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, shot.getWidth(), pixelX(x), pixelY(y), 1, 1);
        return rgb[0];
    }

    /** The colour of a flat placeholder image. */
    static int colourOf(Image image)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}
