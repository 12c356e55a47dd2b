/**
 * Mutable pair of grid coordinates. The constructor ignores its owner argument, and sameAs
 * compares both x and y.
 */
public final class Point
{

      public int x;
      public int y;

      public Point( BarrelGameCanvas owner )
      {
      }

      public final boolean sameAs( Point point )
      {
            if( x == point.x && y == point.y)
                  return true;
            else
                  return false;
      }
}
