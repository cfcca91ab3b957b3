/*
 * Keeps the number of unlocked stages in record 1 of the "kungfu" record store as four big-endian
 * bytes. save rewrites the store from scratch, load reads the value back into MainCanvas, and both
 * set hasSave once a record exists.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Progress {

	private static RecordStore store = null;

	public static void save() {
		try {
			deleteSave();
			store = RecordStore.openRecordStore("kungfu", true);
			byte[] bytes = intToBytes(MainCanvas.stagesUnlocked);
			if (store.getNumRecords() < 1) {
				// The store was just recreated and is empty, and its first record gets ID 1, so
				// this placeholder lets setRecord(1, ...) succeed.
				store.addRecord(null, 0, 0);
			}
			store.setRecord(1, bytes, 0, bytes.length);
			MainCanvas.hasSave = true;
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void load() {
		try {
			store = RecordStore.openRecordStore("kungfu", true);
			if (store == null) {
				MainCanvas.hasSave = false;
				MainCanvas.stagesUnlocked = 1;
				return;
			}
			// With no records, the saved values are left unchanged and the store is closed.
			if (store != null && store.getNumRecords() >= 1) {
				MainCanvas.stagesUnlocked = bytesToInt(store.getRecord(1), 0);
				MainCanvas.hasSave = true;
			}
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			System.out.println("rms -- null");
		}
	}

	public static void deleteSave() {
		try {
			if (store != null) {
				store.closeRecordStore();
				store = null;
			}
			// A store cannot be deleted while it is open, hence the close above; a missing store
			// throws and the exception is ignored.
			RecordStore.deleteRecordStore("kungfu");
		} catch (RecordStoreException e) {
		}
	}

	private static byte[] intToBytes(final int value) {
		byte[] bytes = new byte[4];
		bytes[0] = ((byte) (0xFF & (value >> 24)));
		bytes[1] = ((byte) (0xFF & (value >> 16)));
		bytes[2] = ((byte) (0xFF & (value >> 8)));
		bytes[3] = ((byte) (0xFF & (value >> 0)));
		return bytes;
	}

	private static int bytesToInt(final byte[] bytes, int index) {
		// The masks drop the sign extension of each byte, so the {0, 0, 0, 3} that intToBytes(3)
		// produces reads back as 3.
		return (0xFF000000 & (bytes[index] << 24))
				+ (0xFF0000 & (bytes[(index + 1)] << 16))
				+ (0xFF00 & (bytes[(index + 2)] << 8))
				+ (0xFF & (bytes[(index + 3)] << 0));
	}
}
