/**
 * Holds the volume setting, which starts at 5.
 */
public final class Settings
{

      public Settings()
      {
            volume = 5;
      }

      int volume;
}
