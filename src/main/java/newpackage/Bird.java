package newpackage;

public final class Bird
{
    private GameCanvas view; //owning game canvas
    float posY; //bird's position
    byte facing;
    float posX;
    float velocity; //bird's velocity (how fast bird is moving)
    int frames;

    public Bird(GameCanvas game) //keeps a reference to the game canvas
    {
        view = game;
    }

    final void update() //checking fall
    {
        // Velocity only drops while animTicks is 0 and stops near -0.04: from 0, one step gives
        // -0.04, then the check fails.
        if(view.animTicks == 0 && velocity > -0.04F)
            velocity -= 0.04F; //accelerate downwards up to a limit
        // Facing mirrors the direction, so the same velocity moves posY either way, scaled by 1.3.
        if(facing == 0)
            posY += velocity * 1.3F;
        else
            posY -= velocity * 1.3F;
    }

    final void flip() //flipping bird
    {
        if(facing == 0)
            facing = 1;
        else
            facing = 0;
    }
}
