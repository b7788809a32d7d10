/*
 * Each move() shifts position by 1.3 times speed, signed by direction, which reverse() toggles
 * between 0 and 1.
 */
package newpackage;

public final class Car
{
	byte direction;
	float drift,speed,position;
	int laps;

	private GameCanvas view;

	public Car (GameCanvas view)
	{
		this.view = view;
	}

	final void move()
	{
		// Once started, speed drops by 0.001 on each tick where animTicks is zero, and stops
		// dropping near -0.04.
		if (view.animTicks == 0 && view.gameStarted && speed > -.04f)
		{
			speed -= 0.001f;
		}

		if(direction == 0)
		{
			position += speed*1.3f;
		}
		else
		{
			position -= speed*1.3f;
		}
	}

	final void reverse()
	{
		if(direction == 0)
		{
			direction = 1;
		}
		else
		{
			direction = 0;
		}
	}
}
