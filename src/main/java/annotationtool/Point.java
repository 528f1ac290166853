package annotationtool;

/**
 * An integer point compared by value, as LevelSet keeps its grid points and Grid gives tile centres.
 */
public class Point {

    private int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public double distance(Point p) {
        return Math.hypot(x - p.x, y - p.y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
