package newpackage;

public final class Position
{
    float posX, posY;
    int index;

    /**
     * Overwrites all three fields together.
     */
    final void setPosition(float x, float y, int index) //setting position of elements
    {
        posX = x;
        posY = y;
        this.index = index;
    }

}
