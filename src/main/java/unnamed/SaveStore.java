/*
 * Persists one SmsInfo as record 1 of a record store named from the name, number, content and
 * version arguments, so each combination gets its own store. openStore creates the store when it
 * is missing and returns null on any failure. loadRecord and saveRecord both use it, close the
 * store in finally and swallow errors, and they must keep the same field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Stores an SmsInfo record in its own record store.
public final class SaveStore
{
	public ServiceConfig servicePointer;
	
	public SaveStore() {}
	
	// attempt save file open
	// does not throw exception
	private static RecordStore openStore(String name, String num, String content, int myVersion)
	{
		// default content suffix
		if(content == null || content.length() == 0)
		{
			// Null and empty content both fall back to "00", so they open the same store.
			content = "00";
		}
		
		RecordStore r = null;
		try
		{
			StringBuffer buf = new StringBuffer();
			buf.append("dcn");
			buf.append(name);
			buf.append(num);
			buf.append(content);
			buf.append(myVersion);
			// For example, name "a", num "1", null content and version 3 give "dcna1003". The
			// flags create the store if missing, allow any suite access and make it writable.
			r = RecordStore.openRecordStore(buf.toString(), true, RecordStore.AUTHMODE_ANY, true);
		}
		catch (Exception e)
		{
		}
		return r;
	}
	
	// returns null if the store cannot be opened, is empty or unreadable
	// the detail fields are only read when the stored version is below myVersion
	public static SmsInfo loadRecord(String name, String tel, String content, int myVersion)
	{
		RecordStore r;
		if((r = openStore(name, tel, content, myVersion)) == null)
		{
			return null;
		}
		try
		{
			// An empty store means nothing has been saved yet.
			if(r.getNumRecords() == 0)
			{
				return null;
			}
			
			// Only record 1 is read, and saveRecord always keeps the data there.
			byte[] data = new byte[r.getRecordSize(1)];
			int len = r.getRecord(1, data, 0);
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, len);
			DataInputStream dis = new DataInputStream(bais);
			
			SmsInfo smsInfo = new SmsInfo();
			smsInfo.recordVersion = dis.readInt();

			// detail fields follow only for older record versions
			if(smsInfo.recordVersion < myVersion && data.length > 4)
			{
				smsInfo.chargeUnitPrice		= dis.readInt();
				smsInfo.chargeNumber		= dis.readUTF();
				smsInfo.chargeContent		= dis.readUTF();
				smsInfo.chargeTip			= dis.readUTF();
				smsInfo.chargeCount			= dis.readInt();
				smsInfo.freeNumber			= dis.readUTF();
				smsInfo.freeContent			= dis.readUTF();
				smsInfo.flagged				= dis.readBoolean();
				smsInfo.status				= dis.readInt();
				smsInfo.timestamp			= dis.readLong();
			}

			// cleanup
			bais.close();
			dis.close();
			// Returning here still runs the finally block, so the store is closed on every path.
			return smsInfo;
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				r.closeRecordStore();
			}
			catch(Exception ex)
			{
			}
		}
		return null;
	}
	
	public static void saveRecord(SmsInfo smsInfo, String name, String tel, String content, int myVersion)
	{
		RecordStore r;
		if((r = openStore(name, tel, content, myVersion)) == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeInt(smsInfo.recordVersion);

			// detail fields are written only for older record versions
			if(smsInfo.recordVersion < myVersion)
			{
				dos.writeInt(smsInfo.chargeUnitPrice);
				dos.writeUTF(smsInfo.chargeNumber);
				dos.writeUTF(smsInfo.chargeContent);
				dos.writeUTF(smsInfo.chargeTip);
				dos.writeInt(smsInfo.chargeCount);
				dos.writeUTF(smsInfo.freeNumber);
				dos.writeUTF(smsInfo.freeContent);
				dos.writeBoolean(smsInfo.flagged);
				dos.writeInt(smsInfo.status);
				dos.writeLong(smsInfo.timestamp);
			}
			
			byte[] data = baos.toByteArray();
			
			// In a new store the first added record gets ID 1, which loadRecord reads; later saves
			// overwrite it.
			if(r.getNumRecords()==0)
            {
                r.addRecord(data, 0, data.length);
            }
            else
            {
                r.setRecord(1, data, 0, data.length);
            }
		}
		catch (Exception e)
		{
        }
		finally
		{
            try{
                r.closeRecordStore();
            }catch (RecordStoreNotOpenException e){
            }catch (RecordStoreException e){
            }
        }
	}
	
	public SaveStore(ServiceConfig servicePointer)
	{
		this.servicePointer = servicePointer;
	}
}
