/*
 * Holds a facing flag, an x position and fifteen tile values.
 */
package newpackage;

public final class Table
{
    byte facing;
    short tiles[];
    float posX;

    public Table()
    {
        tiles = new short[15];
    }
}
