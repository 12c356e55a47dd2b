public final class Settings
{

      public Settings()
      {
            gap = 5;
      }

      int gap;
}
