package newpackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore
{
    RecordStore store; //rms = record's storage;
    private String recordName; //record store name

    public ScoreStore()
    {
        store = null;
        recordName = "GAMESCORE";
        try
        {
            // If opening fails, store stays null; later calls then throw inside their try blocks,
            // so writes do nothing and reads return 0.
            store = RecordStore.openRecordStore(recordName, true); //opening or creating the highscore record store
        }
        catch(Exception e) { }
    }

    public final void resetRecords(int length) //writing a zero score record
    {
        int oldPower[] = new int[1];
        int i1;
        for(i1 = 0; i1 < oldPower.length; i1++)
            oldPower[i1] = 0;

        int ai[] = oldPower;
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int j1 = 0; j1 < ai.length; j1++)
            {
                dataoutputstream.writeInt(ai[j1]);
                dataoutputstream.flush();
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                // addRecord appends, so each call adds another record instead of replacing record
                // 1, the only one read back.
                store.addRecord(abyte0, 0, abyte0.length);
                bytearrayoutputstream.reset(); //cleaning data stream from buffer
            }
            bytearrayoutputstream.close(); //closing streams
            dataoutputstream.close();
        }
        catch(Exception exception) { }
    }

    public final int readScore(int l) //reading highscore
    {
        int i1 = 0;
        try
        {
            // getRecord throws if record 1 is longer than 50 bytes; a single int needs 4.
            byte abyte0[] = new byte[50]; //buffer for record 1, which holds the highscore
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream); //reading data from records
            store.getRecord(1, abyte0, 0);
            i1 = datainputstream.readInt();
            bytearrayinputstream.reset(); //same cleaning process
            bytearrayinputstream.close();
            datainputstream.close();
        }
        catch(Exception exception) { }
        return i1;
    }
}
