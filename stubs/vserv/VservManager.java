import java.util.Hashtable;

// Stand-in for the Vserv ad SDK, which cannot be had here: it shows no ad.
// It does the SDK's part for the MIDlet: at the start it hands on to the
// MIDlet's own start hooks, at the end it ends the MIDlet.
public class VservManager
{
      private Fama midlet;

      public VservManager( Fama midlet, Hashtable config )
      {
            this.midlet = midlet;
      }

      public void showAtStart()
      {
            midlet.constructorMainApp();
            midlet.startMainApp();
      }

      public void showAtEnd()
      {
            midlet.notifyDestroyed();
      }
}
