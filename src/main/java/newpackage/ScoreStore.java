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
        int scores[] = new int[1];
        int i;
        for(i = 0; i < scores.length; i++)
            scores[i] = 0;

        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            for(int j = 0; j < scores.length; j++)
            {
                dataoutputstream.writeInt(scores[j]);
                dataoutputstream.flush();
                byte data[] = bytearrayoutputstream.toByteArray();
                // addRecord appends, so each call adds another record instead of replacing record
                // 1, the only one read back.
                store.addRecord(data, 0, data.length);
                bytearrayoutputstream.reset(); //cleaning data stream from buffer
            }
            bytearrayoutputstream.close(); //closing streams
            dataoutputstream.close();
        }
        catch(Exception exception) { }
    }

    public final int readScore(int l) //reading highscore
    {
        int score = 0;
        try
        {
            // getRecord throws if record 1 is longer than 50 bytes; a single int needs 4.
            byte data[] = new byte[50]; //buffer for record 1, which holds the highscore
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream); //reading data from records
            store.getRecord(1, data, 0);
            score = datainputstream.readInt();
            bytearrayinputstream.reset(); //same cleaning process
            bytearrayinputstream.close();
            datainputstream.close();
        }
        catch(Exception exception) { }
        return score;
    }
}
