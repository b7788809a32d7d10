package newpackage;

public final class Position
{
    float posX, posY;
    int index;

    /**
     * Overwrites all three fields together; z is stored as index.
     */
    final void setPosition(float x, float y, int z) //setting position of elements
    {
        posX = x;
        posY = y;
        index = z;
    }

}
