/*
 * Shared static settings: the game state number, canvas and screen sizes, and music and sound
 * flags, both switched on at class load.
 */
package newpackage;

import java.util.Random;

public final class GameState
{
    public static boolean musicOn, sfxOn;
    public static Random random = new Random(); //needed for randomize
    static int canvasWidth, canvasHeight;
    static float screenWidth, screenHeight;
    public static int state; // current game state

    static 
    {
        musicOn = true;
        sfxOn = true;
    }
}
