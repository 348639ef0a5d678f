/*
 * Keeps string settings on the device, one record store per key, created on first use. Values are
 * stored and read back in the platform's default byte encoding.
 */
package com.sensiblemobiles.BattleLand;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// one record store a key, holding its value as its first record
public final class Storage {

	public static String read(String key) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			// A store with no records, or any record store failure, reads as the empty string.
			String value = store.getNumRecords() == 0 ? "" : new String(store.getRecord(1));
			store.closeRecordStore();
			return value;
		} catch (RecordStoreException e) {
			return "";
		}
	}

	public static void write(String key, String value) {
		try {
			RecordStore store = RecordStore.openRecordStore(key, true);
			byte[] data = value.getBytes();
			// The first write adds record 1 and later writes overwrite it, so writes through this
			// class keep a single record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
