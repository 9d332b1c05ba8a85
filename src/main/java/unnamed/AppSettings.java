/*
 * Keeps string settings in a static in-memory Hashtable that load fills from record 1 of the
 * "Settings" record store and flush writes back to it. That record holds an int count followed by
 * that many writeUTF key and value pairs. Reads fall back to the MIDlet's application properties,
 * which become reachable only after load has stored the MIDlet. The typed getters turn strings
 * into booleans or ints, with a default. The put and remove methods only change the table and mark
 * it dirty; nothing reaches storage until save runs, and save expects load to have created the
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppSettings {
	private static MIDlet midlet = null;
	private static boolean dirty = false;
	private static Hashtable values = new Hashtable();
	
	private AppSettings() {}
	
	public static synchronized void load(MIDlet app) throws IOException, RecordStoreException {
		midlet = app;
		
		RecordStore store = null;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		
		// Clear the values table and set clean flag.
		dirty = false;
		values.clear();
		
		try {
			// Creating the store on first run, and adding an empty record when it has none, makes
			// record 1 exist so flush can overwrite it with setRecord.
			store = RecordStore.openRecordStore("Settings", true);
			
			if (store.getNumRecords() == 0) {
				store.addRecord(null, 0, 0);
			} else {
				byte[] data = store.getRecord(1);
				
				if (data != null) {
					bis = new ByteArrayInputStream(data);
					dis = new DataInputStream(bis);
					
					int numPairs = dis.readInt();
					
					while(numPairs-- > 0) {
						String key = dis.readUTF();
						String value = dis.readUTF();
						
						values.put(key, value);
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, including a truncated record, is only printed, so values can be left
			// holding just the pairs read before it.
			ex.printStackTrace();
		} finally {
			if (dis != null) {
				try { dis.close(); } catch (Exception ex) { ex.printStackTrace(); }
			}
			
			if (store != null) {
				try { store.closeRecordStore(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	}
	
	public static synchronized void save() throws IOException, RecordStoreException {
		flush(false);
	}
	
	private static synchronized void flush(boolean force) throws IOException, RecordStoreException {
		// save passes force false, so if no put or remove has run since load, the record is left
		// untouched.
		if (!dirty && !force) return;
		
		RecordStore store = null;
		DataOutputStream dos = null;
		
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);
		
		try {
			dos.writeInt(values.size());
			
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				
				String sValue = values.get(key).toString();
				
				dos.writeUTF(key);
				dos.writeUTF(sValue);
			}
			
			byte[] data = bos.toByteArray();
			
			// Opened without create, so this throws if load never created the store; the
			// RecordStoreException is printed and rethrown to the caller.
			store = RecordStore.openRecordStore("Settings", false);
			store.setRecord(1, data, 0, data.length);
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if (dos != null) {
				try { dos.close(); } catch (Exception ex) { ex.printStackTrace(); }
			}
			
			if (store != null) {
				try { store.closeRecordStore(); } catch (Exception ex) { ex.printStackTrace(); }
			}
		}
	}
	
	public static synchronized void remove(String key) {
		values.remove(key);
		dirty = true;
	}
	
	private static synchronized String lookup(String key) {
		String value = (String) values.get(key);
		
		// A stored value wins; only a key missing from the table consults the application
		// properties.
		if (value == null && midlet != null) {
			value = midlet.getAppProperty(key);
		}
		
		return value;
	}
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = lookup(key);
		
		if (value != null) {
			// Only "true" in any case, or "1", gives true; any other stored text, such as "yes",
			// gives false rather than the default.
			return value.equalsIgnoreCase("true") || value.equals("1") ? true : false;
		}
		
		return defaultValue;
	}

	public static int getInt(String key, int defaultValue) {
		String value = lookup(key);
		
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException ex) { 
				ex.printStackTrace();
			}
		}
		
		return defaultValue;
	}
	
	public static String getString(String key, String defaultValue) {
		String value = lookup(key);
		
		if (value != null) return value;
		
		return defaultValue;
	}
	
	public static void putBoolean(String key, boolean value) {
		putString(key, value ? "true" : "false");
	}
	
	public static void putInt(String key, int value) {
		putString(key, Integer.toString(value));
	}
	
	public static synchronized boolean putString(String key, String value) {
		// Returns false only when both are null; if just one is null, Hashtable.put throws
		// NullPointerException.
		if (key == null && value == null) return false;
		
		values.put(key, value);
		dirty = true;
		
		return true;
	}

}
