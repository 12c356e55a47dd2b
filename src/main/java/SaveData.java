/*
 * Loads the saved high-score table and player details from a record store when constructed. Record
 * 1 is read as a single UTF string and split on fixed delimiter characters into five names, five
 * scores and playerDetails. Every exception is swallowed, so the defaults set first remain for any
 * field that loading or parsing does not reach.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData
{

      RecordStore recordStore;
      private String savedData;
      String names[];
      int scores[];
      String playerDetails;

      SaveData( Fama fama )
      {
            recordStore = null;
            names = (new String[] {
                  "A", "B", "C", "D", "E"
            });
            scores = new int[5];
            // Default details, kept when nothing is stored or when parsing stops before the last
            // field.
            playerDetails = "::::::";
            try
            {
                  // Creates the store if it is absent. The store is closed only on the path where
                  // a record was read.
                  recordStore = RecordStore.openRecordStore( "BeamMeUp", true );
                  if( recordStore != null && recordStore.getNumRecords() != 0)
                  {
                        byte record[] = recordStore.getRecord( 1 );
                        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream( record );
                        DataInputStream datainputstream = new DataInputStream( bytearrayinputstream );
                        savedData = datainputstream.readUTF();
                        datainputstream.close();
                        bytearrayinputstream.close();
                        recordStore.closeRecordStore();
                  }
            }
            catch( Exception _ex ) { }
            if( savedData == null || savedData.equals( "" ))
                  return;
            try
            {
                  // Expected layout:
                  // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%details<.
                  // Each split uses the first occurrence of its delimiter, so a name holding one
                  // of these characters shifts the later fields. A failure keeps the fields
                  // already parsed and the defaults for the rest.
                  names[0] = savedData.substring( 0, savedData.indexOf( '@' ));
                  scores[0] = Integer.parseInt( savedData.substring( savedData.indexOf( '@' ) + 1, savedData.indexOf( '/' )));
                  names[1] = savedData.substring( savedData.indexOf( '/' ) + 1, savedData.indexOf( '*' ));
                  scores[1] = Integer.parseInt( savedData.substring( savedData.indexOf( '*' ) + 1, savedData.indexOf( '~' )));
                  names[2] = savedData.substring( savedData.indexOf( '~' ) + 1, savedData.indexOf( '^' ));
                  scores[2] = Integer.parseInt( savedData.substring( savedData.indexOf( '^' ) + 1, savedData.indexOf( '(' )));
                  names[3] = savedData.substring( savedData.indexOf( '(' ) + 1, savedData.indexOf( ')' ));
                  scores[3] = Integer.parseInt( savedData.substring( savedData.indexOf( ')' ) + 1, savedData.indexOf( '!' )));
                  names[4] = savedData.substring( savedData.indexOf( '!' ) + 1, savedData.indexOf( '#' ));
                  scores[4] = Integer.parseInt( savedData.substring( savedData.indexOf( '#' ) + 1, savedData.indexOf( '%' )));
                  playerDetails = savedData.substring( savedData.indexOf( '%' ) + 1, savedData.indexOf( '<' ));
            }
            catch( Exception _ex ) { }
      }
}
