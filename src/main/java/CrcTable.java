/**
 * Exposes one public static int array, which the static initializer sets to null.
 */
public final class CrcTable
{

      public static int table[];

      static 
      {
            table = null;
      }
}
