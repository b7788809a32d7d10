package newpackage;

public final class Table
{
    byte state;
    short cells[];
    float timer;

    public Table()
    {
        // Always 15 cells, each starting at 0.
        cells = new short[15];
    }
}
