/*
 * Starts the game once by showing a GameCanvas and running it on its own thread; pausing changes
 * the shared GameState.state from 2 to 6.
 */
package newpackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Racer extends MIDlet
{
	private GameCanvas canvas;

	public boolean gamestart;

	public void startApp()
	{
		try
		{
			// This guard keeps a later startApp call, such as a resume after a pause, from
			// creating a second canvas and thread.
			if (! gamestart)
			{
				canvas = new GameCanvas(this);
				Display.getDisplay (this).setCurrent (canvas);

				Thread canvasthread = new Thread (canvas);
				canvasthread.start();

				gamestart = true;
			}
		}
		catch (Exception e)
		{

		}
	}

	protected void pauseApp()
	{
		try
		{
			if (GameState.state == 2)
			{
				GameState.state = 6;
			}
		}
		catch (Exception e)
		{

		}
	}

	protected void destroyApp (boolean unconditional)
	{}
}
