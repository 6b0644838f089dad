/*
 * Keeps one game save as a single 24-byte record in the named store. save writes six ints through
 * a DataOutputStream and adds or overwrites that record; loadSaved reads them back in the same
 * order; clear deletes the whole store. isReady answers from the store's name list, and isEmpty
 * answers from loadSaved. Every failure is printed and swallowed, so callers only ever see false
 * or null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: world, level, timer, power, lives and score, as one record of the RMS record
 * store that the constructor names.
 */
public class Animator
{
  String storeName;

  public Animator(String storeName)
  {
    this.storeName = storeName;
  }

  /** Whether the record store exists. */
  public boolean isReady()
  {
    String[] names = RecordStore.listRecordStores();
    // listRecordStores gives null, not an empty array, when the MIDlet owns no stores.
    for (int i = 0; names != null && i < names.length; i++) {
      if (names[i].equals(storeName)) {
        return true;
      }
    }
    return false;
  }

  public void init()
  {
    try
    {
      // Creates the store if it is missing and closes it at once, so the store exists but may hold
      // no record.
      RecordStore.openRecordStore(storeName, true).closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isEmpty()
  {
    return loadSaved() == null;
  }

  public void save(int world, int level, int timer, int power, int lives, int score)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int[] values = {world, level, timer, power, lives, score};
      for (int i = 0; i < values.length; i++) {
        out.writeInt(values[i]);
      }
      byte[] record = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      // The first save adds a record; each later save overwrites the first enumerated record, so
      // the store keeps one record.
      if (store.getNumRecords() == 0) {
        store.addRecord(record, 0, record.length);
      } else {
        store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), record, 0, record.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /** The six saved values in the order save takes them, or null when nothing is saved. */
  public int[] loadSaved()
  {
    // This check comes first because opening with createIfNecessary false throws on a missing
    // store.
    if (!isReady()) {
      return null;
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore(storeName, false);
      byte[] record = store.getNumRecords() == 0 ? null : store.enumerateRecords(null, null, false).nextRecord();
      store.closeRecordStore();
      if (record == null) {
        return null;
      }
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      // A record shorter than 24 bytes makes readInt throw, and the catch below then returns null.
      int[] values = new int[6];
      for (int i = 0; i < values.length; i++) {
        values[i] = in.readInt();
      }
      return values;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  public void clear()
  {
    try
    {
      RecordStore.deleteRecordStore(storeName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
