/*
 * Drives a barcode scanner over a Bluetooth RFCOMM link: it accepts or opens a socket, runs a
 * reader thread, and offers blocking request methods that frame a command, send it and wait for
 * the reply. Each request builds a frame with MakeCommand and passes it to write, then polls the
 * static byResult field. The ConnectedThread fills byResult when an incoming buffer starts with
 * STX while isCommand is set, and sends any other data to the Handler as MESSAGE_READ. Replies are
 * read by fixed offsets: byte 4 echoes the function code, bytes 5 and 6 hold the length, byte 7 a
 * status and data starts at byte 8. State changes go through setState, which notifies the Handler,
 * and frames reach the socket only while the state is STATE_CONNECTED. Requests share byResult
 * without locking, so calls must not overlap.
 */
package com.galsatro.BI300SDK;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class BI300Service {
		
	private static final String TAG = "BI300Service";
	
	/**
	 * Gates the debug-level log lines; the info and error logs are written regardless of this
	 * flag.
	 */
	private static final boolean D = true;	

	private static final String NAME = "BI300Service";

	/**
	 * Service UUID used both by the listening server socket in AcceptThread and by the client
	 * socket in ConnectThread, so both directions of connection agree on it.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Fetched once per instance; used to open the listening server socket and to cancel discovery
	 * before an outgoing connect.
	 */
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Receives state changes, the device name, toasts, raw reads and echoes of written frames; the
	 * threads read this field each time they post, so SetHandler takes effect for later messages.
	 */
	private Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only through setState; getState, start, connect and write read it under this
	 * object's lock, while AcceptThread's loop condition reads it without the lock.
	 */
	private int mState = STATE_NONE;


	/**
	 * Set to true by MakeCommand and by write, and cleared by the reader when it claims a reply or
	 * by a request that timed out. While true, the next incoming buffer that starts with STX is
	 * stored in byResult instead of going to the Handler.
	 */
	private boolean isCommand;
	

	/**
	 * Values sent to the Handler as arg1 of MESSAGE_STATE_CHANGE; STATE_ERROR is set only when
	 * ConnectThread has no socket to connect.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_ERROR = 4;

	/**
	 * Handler message codes: MESSAGE_READ carries the byte count in arg1 and the 1024-byte buffer
	 * as obj, MESSAGE_WRITE carries the frame just sent, and MESSAGE_DEVICE_NAME and MESSAGE_TOAST
	 * carry a Bundle under the keys below.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Command variables
	private static Boolean 		isResult    	    = false;
	/**
	 * Latest reply handed from the reader thread to the waiting request. A request treats non-null
	 * as the reply having arrived and sets it back to null before returning, so the next request
	 * does not see a stale buffer. Being static, it is shared by every instance.
	 */
	private static byte[] 		byResult  			= null;
	private static Message 		msgBI300  			= null;
	/**
	 * First byte of every framed request and the marker the reader uses to tell a command reply
	 * from scan data.
	 */
	private static final byte 	STX 				= 0x7e;

	// Function Code define
	private static final byte 	COMM_CASE_CODE       = 0x01;
	/**
	 * Function codes written into frame byte 1; the same plain code is expected back in reply byte
	 * 4.
	 */
	private static final byte 	COMM_CASE_CONNECT_CMD   = 0x02;
	private static final byte 	COMM_CASE_CODE_DEL    = 0x03;
	private static final byte 	COMM_CASE_BATTERY    = 0x04;
	private static final byte 	COMM_CASE_TIME    = 0x05;	
	private static final byte 	COMM_CASE_STORAGE    = 0x06;
	private static final byte 	COMM_CASE_PREFIX    = 0x07;
	private static final byte 	COMM_CASE_SUFFIX    = 0x08;
	private static final byte 	COMM_CASE_SEQUENCE   = 0x09;
	private static final byte 	COMM_CASE_SCAN_MODE    = 0x0a;	
	private static final byte 	COMM_CASE_BUZZER    = 0x0b;	
	private static final byte 	COMM_CASE_SESSION	= 0x0c;
	private static final byte 	COMM_CASE_SYMBOLOGY	= 0x0e;
	private static final byte   COMM_CASE_PRODUCT  = 0x0f;
	private static final byte 	COMM_CASE_IMAGEDUMP 	= 0x0d;
	private static final byte 	COMM_CASE_BITMASK 	= (byte)0x7f;
	
	
	// Case define
	private static final byte 	START       = 0x01;
	/**
	 * Sub-steps for the sequence and session commands: START asks for the record count or opens a
	 * file session, GETDATA fetches one record or moves one block.
	 */
	private static final byte 	GETDATA   = 0x02;
	// get or set
	private static final byte 	GET      = 0x00;
	/**
	 * First payload byte of most requests, selecting a read or a write of the setting.
	 */
	private static final byte 	SET      = 0x01;
	// Scanner OK or FAIL
	private static final byte 	OK      = 0x00;
	/**
	 * Status values compared against reply byte 7.
	 */
	private static final byte 	FAIL     = 0x01;
	
	// ON Or OFF
	private static final byte 	OFF            = 0x00;
	/**
	 * On and off values used for flags in replies and payloads; any non-zero reply byte is treated
	 * as on by the getters.
	 */
	private static final byte 	ON             = 0x01;
	// Battery Status Define
	private static final byte 	HIGH         = 0x00;
	/**
	 * Battery levels as reported in reply byte 9 of the battery query.
	 */
	private static final byte 	LOW          = 0x01;
	private static final byte 	CRITICAL     = 0x02;
	// Buzzer Volume Define
	private static final byte	VOL_OFF        = 0x00;
	/**
	 * Volume codes read from reply byte 8 by biGetBuzzerVolume; biSetBuzzerVolume sends
	 * BuzzerVolumeType's ordinal instead, so the enum must list OFF, LOW, MIDDLE, HIGH in this
	 * order for the two to agree.
	 */
	private static final byte	VOL_LOW        = 0x01;
	private static final byte	VOL_MIDDLE     = 0x02;
	private static final byte	VOL_HIGH       = 0x03;
	// Scan Mode Define
	private static final int  	CONTINUOUS_MODE	   = 0x01;
	
	private static final int  	PREFIX   = 0x02;
	private static final int  	SUFFIX   = 0x03;
	private static final int  	SAME_TIMEOUT   = 0x04;
	
	// custom define
	private static final int	FILE_UPLOAD		   = 0x01;
	private static final int	FILE_DOWNLOAD          = 0x02;
	private static final int	FILE_DELETE  	   = 0x03;
	private static final int	ERROR		           = 0x00;
	private static final int	CONTINUE		   = 0x01;
	
	// setting id define
	private static final int 	IMAGE_VERSION = 0x00;
	
	/**
	 * Setting identifiers placed in payload byte 1 of COMM_CASE_PRODUCT requests, right after GET
	 * or SET.
	 */
	private static final int 	BLUETOOTH_SERIAL  	 = 0x01;	
	private static final int 	BLUETOOTH_PIN 	     = 0x03;
	private static final int 	DATASTORE_RESET  	 = 0x04;
	private static final int	SLEEPMODE_TIME       = 0x05;
	private static final int 	DEFAULT_SET			 = 0x06;
	private static final int 	CONNECT_BEEP_TIME    = 0x07;
	private static final int	DISCONNECT_BEEP_TIME = 0x08;
	private static final int 	DATASTORE_NUMBER 	 = 0x09;
	private static final int 	DELETE_SIGNAL		 = 0x0a;
	private static final int 	SLEEPMODE_LED	     = 0x0b;
	private static final int 	CANCEL_BTN		     = 0x0c;
	private static final int 	SCAN_TIME_MIL_SEC	 = 0x0d;
	private static final int 	BEEP_SET		     = 0x12;
	private static final int 	SCAN_TIMEOUT		 = 0x13;
	private static final int 	VALID_SCAN_DATA_SIZE_CONFIG = 0x14;
	private static final int 	VALID_SCAN_DATA_SIZE_INIT = 0x15;
	
	private static final int 	CANCEL_FUNC_CHANGE		 = 0x0e;
	private static final int 	NO_BT_CONNECT_SCAN	 = 0x0f;
	private static final int 	BT_CONNECT_SCAN		 = 0x10;
	private static final int 	CRI_BATT_NOTI		 = 0x11;
	private static final int 	USER_MSG_CFG		 = 0x16;
	private static final int 	SCAN_MODE_FUNC_CHANGE = 0x17;
	


	/**
	 * Formatted records from the last biGetSequenceCommandData call, read back one at a time by
	 * biCollectingOnce. It is static and every constructor assigns a new Vector, so creating an
	 * instance discards what earlier instances collected.
	 */
	private static Vector<Object> vBarCodeData = null;

	/**
	 * The Context is not kept; only the Handler is stored. No thread starts here, so start or
	 * connect must run first, otherwise write drops every request and each call returns its
	 * failure value.
	 */
	public BI300Service(Context context, Handler handler) {

		mHandler = handler;
		vBarCodeData = new Vector<Object>();
		isCommand = false;

	}
	//핸들러 변수 설정 함수.
	public void SetHandler(Handler handler) {
		mHandler = handler;
	}
	//핸들러 변수 얻어오기.
	public Handler GetHandler() {
		return mHandler;
	}
	//커맨드 패킷 생성 함수.
	private byte[] MakeCommand(byte nCommand, byte[] byPayload) {		
		
		// Seven header bytes come before the payload and two trailing bytes stay zero; a one-byte
		// GET payload therefore gives a 10-byte frame and a ten-byte payload gives 19 bytes.
		int nLength = 9;
		if (byPayload != null)
			nLength += byPayload.length;
		
		byte[] msg = new byte[nLength];
		msg[0] = STX;
		msg[1] = nCommand;
		// Byte 2 starts at zero; the multi-step sequence and session commands overwrite it with a
		// running request number after the frame is built.
		msg[2] = 0x00;
		msg[3] = 0x00;
		// Byte 4 repeats the command with the top bit set, e.g. 0x04 becomes 0x84, while replies
		// are matched on byte 4 holding the plain code.
		msg[4] = (byte) (nCommand + 0x80);

		if (byPayload != null) 
		{
			// Payload length is stored low byte first; without a payload bytes 5 and 6 stay zero,
			// as do bytes 7 and 8.
			msg[5] = (byte) byPayload.length;
			msg[6] = (byte) (byPayload.length >> 8);

			for (int i = 0; i < byPayload.length; i++)
			{
				msg[7 + i] = byPayload[i];				
			}
		}
		
		// Marks that a reply is expected before the frame is even written, so a reply that arrives
		// quickly is still claimed by the reader.
		this.isCommand = true;

		return msg;
	}
	
	/**
	 * Sends the battery query with no payload. Returns null on timeout or when the reply does not
	 * echo COMM_CASE_BATTERY with an OK status.
	 */
	public BatteryStatus biGetBatteryStatus()
	{
		byte[] msg = MakeCommand(COMM_CASE_BATTERY,null);
		write(msg);

		// Checks byResult up to eleven times with ten 50 ms sleeps between, so the wait is at most
		// about 500 ms; the reader thread sets byResult in parallel.
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		BatteryStatus bs = null;
		
		if(byResult == null)
		{
			// On timeout isCommand is cleared, so a reply arriving before the next request is
			// passed to the Handler as data instead of sitting in byResult.
			isCommand = false;
			return bs;
		}
		
		if(byResult[4] == COMM_CASE_BATTERY && byResult[7] == OK){
			
			bs = new BatteryStatus();
			//byResult[8]=ACLINE , byResult[9]=BATTERY			
			if(byResult[8] == OFF){
				bs.acline = ACLineType.OFF;
			}else{
				bs.acline = ACLineType.ON;
			}

			// An unknown level byte leaves batterystatus unset while acline is still filled in, so
			// callers may see a BatteryStatus with only one field set.
			switch (byResult[9]) {
			case HIGH:
				bs.batterystatus = BatteryStatusType.HIGH;
				break;
			case LOW:
				bs.batterystatus = BatteryStatusType.LOW;
				break;
			case CRITICAL:
				bs.batterystatus = BatteryStatusType.CRITICAL;
				break;
			default: 
				break;
			}
		}
		
		// Resetting the shared reply here is what lets the next request's polling loop wait for a
		// fresh buffer.
		byResult = null;

		// Adds 50 ms between this exchange and whatever command the caller sends next.
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return bs;		
	}
	
	/**
	 * Reads the device clock; reply bytes 8 to 13 hold year, month, day, hour, minute and second,
	 * and null is returned on timeout or a non-OK reply.
	 */
	public Date biGetTime()
	{		
		//get command
		byte[] payload = new byte[1];
		payload[0] = GET;
		
		byte[] msg = MakeCommand(COMM_CASE_TIME,payload);
		write(msg);
				
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Date dt = null;		
		if(byResult == null)
		{
			isCommand = false;
			return dt;
		}
		
		if(byResult[4] == COMM_CASE_TIME && byResult[7] == OK){
			
			int year = byResult[8];			
			int month = byResult[9];
			int day = byResult[10];
			int hour = byResult[11];
			int minute = byResult[12];
			int second = byResult[13];
			
			// The deprecated Date constructor takes the year as an offset from 1900 and a
			// zero-based month, and biSetTime writes getYear and getMonth in that same form; e.g.
			// bytes 124, 0, 15 become 15 January 2024. The date is built in the default time zone.
			dt = new Date(year,month,day,hour,minute,second);			
		}
		
		
		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}
		
		return dt;		
	}
	
	/**
	 * Returns the signed value of reply byte 8, or -1 on timeout or a non-OK reply; a byte above
	 * 127 therefore comes back negative.
	 */
	public int biGetStorageStatus()
	{		
		byte[] msg = MakeCommand(COMM_CASE_STORAGE,null);
		write(msg);
			
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		int result = -1;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_STORAGE && byResult[7] == OK){
			
			result = byResult[8];
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;
	}
	
	/**
	 * Reads the prefix text; null is returned on timeout or a non-OK reply.
	 */
	public String biGetPrefix()
	{
		//get command
		byte[] payload = new byte[1];
		payload[0] = GET;

		byte[] msg = MakeCommand(COMM_CASE_PREFIX,payload);
		write(msg);

		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
				
		String result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}		
		
		if(byResult[4] == COMM_CASE_PREFIX && byResult[7] == OK){
			
			// Length byte 5 counts the status byte too, so one is subtracted; e.g. byte 5 = 4
			// gives three characters from bytes 8 to 10. Only the low length byte is used and the
			// text is decoded with the platform default charset.
			int length = byResult[5] - 1;
			result = new String(byResult,8,length);
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Same exchange as biGetPrefix with COMM_CASE_SUFFIX; the text length is again byte 5 minus
	 * the status byte.
	 */
	public String biGetSuffix()
	{		
		//get command
		byte[] payload = new byte[1];
		payload[0] = GET;
		
		byte[] msg = MakeCommand(COMM_CASE_SUFFIX,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		
		String result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_SUFFIX && byResult[7] == OK){
			
			int length = byResult[5] - 1;
			result = new String(byResult,8,length);
		}
		
		
		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Downloads all stored scan records in two phases: a START request returns the record count,
	 * then one GETDATA request per record, each numbered in frame byte 2. Records are then ordered
	 * by timestamp and turned into "symbology,date,data" strings kept in vBarCodeData, which is
	 * also returned. Any reply timeout makes the whole call return null.
	 */
	public Vector<Object> biGetSequenceCommandData()
	{
		//get command data count
		byte[] payload = new byte[1];
		payload[0] = START;
		
		int totalValue = 0;
		byte[] msg = MakeCommand(COMM_CASE_SEQUENCE,payload);
	
		write(msg);
		
		// This exchange polls in 100 ms steps, so it waits up to about one second for the count.
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		
		if(byResult == null)
		{
			Log.i(TAG,"biGetSequenceCommandDataCount: No Respond from Device");
			isCommand = false;			
			return null;
		}
		
		// Here reply byte 7 carries START back instead of an OK status, and the count is four
		// bytes little-endian at 8 to 11. Masking after each shift removes sign extension, e.g.
		// 0x2C, 0x01, 0, 0 give 300. A reply that does not match leaves totalValue at 0.
		if(byResult[4] == COMM_CASE_SEQUENCE && byResult[7] == START){
			//total data length save
			totalValue |= (0xFF000000 & (byResult[11] << 24));
			totalValue |= (0x00FF0000 & (byResult[10] << 16));
			totalValue |= (0x0000FF00 & (byResult[9]  <<  8));
			totalValue |= (0x000000FF & byResult[8]);
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}
		
		// Earlier records are dropped only now, after the count step got a reply; a timeout above
		// leaves the previous list in place.
		if(!vBarCodeData.isEmpty())
		{
			vBarCodeData.clear();
		}
		
		//clear command
		for(int i = 0; i < msg.length; i++){
			msg[i] = 0;
		}
		
		List<BarCodeData> barCodeList = new ArrayList<BarCodeData>();
		
		//get command data length
		payload[0] = GETDATA;

		msg = MakeCommand(COMM_CASE_SEQUENCE,payload);
		
		int nDataCount = 0;
		// The loop allows totalValue + 1 requests numbered from 1, e.g. three records give
		// requests 1 to 4; a reply with a zero or out-of-range length ends it early and the
		// records gathered so far are kept.
		for(nDataCount = 1; nDataCount <= (totalValue + 1); nDataCount++) 
		{
			// Only the low 8 bits of the counter fit in byte 2, so request 256 is sent as 0.
			msg[2] = (byte)nDataCount;

			write(msg);
						
			// Each record request also waits in 100 ms steps, up to about one second.
			nLimit = 10;
			while(true){
				if(byResult != null){
					break;
				}
				else if(nLimit == 0){
					break;
				}
	
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
	
				nLimit -- ;
			};
			
			if(byResult == null)
			{
				Log.i(TAG,"biGetSequenceCommandDataCount: No Respond from Device");
				isCommand = false;			
				return null;				
			}
			
			if(byResult[4] == COMM_CASE_SEQUENCE && byResult[7] == GETDATA){
								
				//total data length
				int payloadLength = 0;
				byte[] tmpBarCodeData = null;
				BarCodeData barData = null;
				
				// Payload length is 16-bit little-endian from bytes 5 and 6; masking keeps a low
				// byte of 0x80 or more from turning negative.
				payloadLength |= (0x0000FF00 & (byResult[6]  <<  8));
				payloadLength |= (0x000000FF & byResult[5]);
				
				if(payloadLength == 0)
					break;

				// The first nine payload bytes (status, symbology, six time bytes and byte 15)
				// come before the barcode text at byte 16, so a length under 9, or text running
				// past the 1024-byte read buffer, stops collection.
				if(payloadLength < 9 || payloadLength - 9 > byResult.length - 16)
					break;

				barData = new BarCodeData();
				byte[] timeByte = new byte[6];
				
				System.arraycopy(byResult, 9,timeByte, 0,6);
				//byResult[8]=SYMB , byResult[9 ~ 14]=TIME , byResult[16 ~ ]=BARDCODE DATA 
				barData.Symbology = String.valueOf(byResult[8] & 0xFF);				
				// The raw time bytes are kept for sorting with compartTimeto, while dateTime reads
				// the same six bytes through the deprecated Date constructor.
				barData.Time = timeByte;				
				barData.dateTime = new Date(byResult[9],byResult[10],byResult[11],byResult[12],byResult[13],byResult[14]);
			
				
				tmpBarCodeData = new byte[payloadLength - 9];
				System.arraycopy(byResult, 9 + 7, tmpBarCodeData, 0,payloadLength - 9);
				// The barcode text is decoded as Shift-JIS from exactly payloadLength minus 9
				// bytes.
				barData.BardcodeData = EncodingUtils.getString(tmpBarCodeData, 0, payloadLength - 9, "Shift-JIS");
				
				barCodeList.add(barData);
			}

			byResult = null;
	
			try {
				Thread.sleep(50);
			} catch (Exception e) {}

		}// end count

		//data listing
		int nListNum = barCodeList.size();
		int i,j;
		
		List<BarCodeData> comBarCodeList = new ArrayList<BarCodeData>();
		
		// Insertion sort by time: each record is placed before the first already-sorted record
		// whose time it does not exceed, or appended. With times 10, 5, 7 the list grows [10], [5,
		// 10], [5, 7, 10]. Because equal times compare as true, a later record with the same
		// timestamp goes before the earlier one.
		for(i = 0 ; i < nListNum ; i ++){		
		
			if(i != 0){
				for(j = 0 ; j <= i ; j ++){
					
					if(j == i){
						comBarCodeList.add(barCodeList.get(i));
						break;
						
					}else{
						if(compartTimeto(barCodeList.get(i).Time,comBarCodeList.get(j).Time)==true)
						{
							comBarCodeList.add(j,barCodeList.get(i));
							break;
						}
					}
				}			

			}else{
				comBarCodeList.add(barCodeList.get(0));									
				}				
		}
	
		int listSize = comBarCodeList.size();
		
		for(i = 0 ; i < listSize ; i ++){
			
				// Each entry reads "symbology,date,data"; the date part comes from Date.toString
				// in the default time zone.
				StringBuffer fullString = new StringBuffer();
	
				fullString.append(comBarCodeList.get(i).Symbology);
				fullString.append(',');								
				fullString.append(comBarCodeList.get(i).dateTime.toString());
				fullString.append(',');							
	
				fullString.append(comBarCodeList.get(i).BardcodeData);
				
				vBarCodeData.addElement(fullString.toString());
			}			
		
		if(!comBarCodeList.isEmpty())
		{
			comBarCodeList.clear();
		}

		if(!barCodeList.isEmpty())
		{
			barCodeList.clear();
		}

	
		// The returned Vector is the shared static field itself, so a later call clears and
		// refills the same object the caller holds.
		return vBarCodeData;
		
	}
	
	/**
	 * Maps reply byte 8 to a BuzzerVolumeType; an unknown byte, a timeout or a non-OK reply give
	 * null.
	 */
	public BuzzerVolumeType biGetBuzzerVolume()
	{
		
		//get command
		byte[] payload = new byte[1];
		payload[0] = GET;
		
		byte[] msg = MakeCommand(COMM_CASE_BUZZER,payload);
		write(msg);
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		BuzzerVolumeType result = null;
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}

		if(byResult[4] == COMM_CASE_BUZZER && byResult[7] == OK){
			switch (byResult[8]) {
			case VOL_OFF:
				result = BuzzerVolumeType.OFF;
				break;				
			case VOL_LOW:
				result = BuzzerVolumeType.LOW;
				break;	
			case VOL_MIDDLE:
				result = BuzzerVolumeType.MIDDLE;
				break;
			case VOL_HIGH:
				result = BuzzerVolumeType.HIGH;
				break;	

			default: 
				break;
			}
		}
		

		byResult = null;
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
		
	}

	/**
	 * Sends a fixed raw byte sequence without STX framing and reports only whether any reply was
	 * claimed; its content is discarded. Since MakeCommand is not used, isCommand is set by write.
	 * Note the reader only claims buffers starting with STX, so any other answer goes to the
	 * Handler and this call returns false after about one second.
	 */
	public boolean biGetDirectCommandDataCount()
	{
		byte[] msg = new byte[]{0x62,0x62,0x24,0x63,0x6C,0x63,0x74};
			
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		if(byResult == null)
		{
			isCommand = false;			
			return false;
		}

		byResult = null;
		return true;
	}

	/**
	 * Reply byte 8 selects the mode and bytes 9 and 10 hold a 16-bit little-endian timeout. A
	 * mismatched function code gives null, while an unknown mode byte still gives a ScanMode whose
	 * scanMode is unset.
	 */
	public ScanMode biGetScanMode()
	{
		byte[] payload = new byte[1];
		payload[0] = GET;
		
		byte[] msg = MakeCommand(COMM_CASE_SCAN_MODE,payload);
		write(msg);
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		ScanMode result = null;
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}

		if(byResult[4] == COMM_CASE_SCAN_MODE)
		{
			if(byResult[7] == OK)
			{
				result = new ScanMode();
				switch (byResult[8]) {
				case 0x00:
					result.scanMode = ScanModeType.SINGLE;
					break;
				case 0x01:
					result.scanMode = ScanModeType.CONTINUOUS;
					break;
				case 0x02:
					result.scanMode = ScanModeType.MULTIPLE;
					break;

				default:					
					break;
				}
				
				// Only the first two of the four bytes are filled; CalcTimeOutBytesToInt reads
				// just those two.
				byte[] bTimeOut = new byte[4];
				bTimeOut[0] = byResult[9];
				bTimeOut[1] = byResult[10];				
				
				result.nTimeOut = CalcTimeOutBytesToInt(bTimeOut);
				
			}
			else
			{
				result = null;
			}		
		}
		
		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Builds a 10-byte frame by hand that equals what MakeCommand would produce for
	 * COMM_CASE_BUZZER with a one-byte GET payload: 0x8B is 0x0B plus 0x80 and byte 5 gives a
	 * length of one. The text is taken from byte 7 onward, status byte included, for byte 5 minus
	 * one bytes; null on timeout.
	 */
	public String biGetBluetoothID()
	{				
		byte[] msg = new byte[10];
		msg[0] = STX;
		msg[1] = COMM_CASE_BUZZER;
		msg[2] = 0;
		msg[3] = 0;
		msg[4] = (byte)0x8B;
		msg[5] = 0x01;
		msg[6] = 0;
		msg[7] = 0;
		msg[8] = 0;
		msg[9] = 0;		
		
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		String result = null;
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_BUZZER)
		{
			result = new String(byResult,7,byResult[5]-1);
		}		

		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	///////////////////////////////////////////////////////
	///////////////////////////////////////////////////////
	public Boolean biSetTime(Date datetime)
	{
		//send command		
		byte[] payload = new byte[8];
		// Payload after SET: year offset from 1900, zero-based month, day of month, hours,
		// minutes, seconds and day of week (0 for Sunday), each from the deprecated Date getters
		// and cast to a byte; e.g. a 2024 date sends 124. Returns true only for a matching OK
		// reply.
		payload[0] = SET;
		payload[1] = (byte)datetime.getYear();
		payload[2] = (byte)datetime.getMonth();
		payload[3] = (byte)datetime.getDate();
		payload[4] = (byte)datetime.getHours();
		payload[5] = (byte)datetime.getMinutes();
		payload[6] = (byte)datetime.getSeconds();
		payload[7] = (byte)datetime.getDay();
		
		byte[] msg = MakeCommand(COMM_CASE_TIME,payload);
		write(msg);		
				
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
	
		Boolean result = false;
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_TIME && byResult[7] == OK){			
			
			result = true;
		}

		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}

	/**
	 * Prefixes over 20 characters are cut to 20 first; getBytes uses the platform default charset,
	 * so multi-byte characters can still give more than 20 bytes. A null argument throws before
	 * anything is sent.
	 */
	public Boolean biSetPrefix(String strPrefix)
	{
		//max length check
		
		if(strPrefix.length() > 20){
			strPrefix = strPrefix.substring(0,20);
		}
		
		byte[] byteBuffer = strPrefix.getBytes();
		
		//get command
		byte[] payload = new byte[byteBuffer.length + 1];
		payload[0] = SET;
		
		// Copies the text bytes after the SET byte, so payload length is text length plus one.
		for(int i = 1; i < payload.length;i ++){
			payload[i] = byteBuffer[i-1];
		}
		
		byte[] msg = MakeCommand(COMM_CASE_PREFIX,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		
		Boolean result = false;		
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PREFIX && byResult[7] == OK){
			result = true;		
		}
		
		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
		
	}
	
	/**
	 * Same limits and layout as biSetPrefix under COMM_CASE_SUFFIX: at most 20 characters, SET
	 * followed by the default-charset bytes.
	 */
	public Boolean biSetSuffix(String strSuffix){
		
		//max length check
		if(strSuffix.length() > 20){
			strSuffix = strSuffix.substring(0,20);
		}
		
		byte[] byteBuffer = strSuffix.getBytes();
		
		//get command
		byte[] payload = new byte[byteBuffer.length + 1];
		payload[0] = SET;
		
		for(int i = 1; i < payload.length;i ++){
			payload[i] = byteBuffer[i-1];
		}
		
		byte[] msg = MakeCommand(COMM_CASE_SUFFIX,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		
		Boolean result = false;		
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_SUFFIX && byResult[7] == OK){			
			result = true;			
		}

		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Sends SET and the enum's ordinal; true only for a matching OK reply.
	 */
	public Boolean biSetBuzzerVolume(BuzzerVolumeType bVolume)
	{
		//get command
		byte[] payload = new byte[2];
		payload[0] = SET;
		payload[1] = (byte)bVolume.ordinal();
		
		byte[] msg = MakeCommand(COMM_CASE_BUZZER,payload);		
		write(msg);		
				
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		
		Boolean result = false;		
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_BUZZER && byResult[7] == OK){
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Timeouts outside 0 to 9999 are rejected before sending. SINGLE sends only mode byte 0; other
	 * modes send the enum ordinal, then the timeout low byte, high byte and two zero bytes, e.g.
	 * 1000 becomes 0xE8, 0x03. biGetScanMode reads 0, 1, 2 as SINGLE, CONTINUOUS, MULTIPLE, so
	 * ScanModeType's ordinals must follow that order.
	 */
	public Boolean biSetScanMode(ScanMode sm)
	{
		///////////////////////////////////////////////////////////////////////////////////
		//two byte time out check
		if(sm.nTimeOut < 0 || sm.nTimeOut > 9999)
		{
			return false;
		}

		byte[] payload = null;
		
		if(sm.scanMode == ScanModeType.SINGLE)
		{
			payload = new byte[2];
			payload[0] = SET;
			payload[1] = 0x00;
		}
		else
		{
			payload = new byte[6];
			payload[0] = SET;
			payload[1] = (byte)sm.scanMode.ordinal();
			
			//TimeOut payload			
			byte[] bTimeOut = CalcTimeOutIntToBytes(sm.nTimeOut);
						
			payload[2] = bTimeOut[0];
			payload[3] = bTimeOut[1];	
			
		}
				
		byte[] msg = MakeCommand(COMM_CASE_SCAN_MODE,payload);		
		write(msg);		
				
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;		
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_SCAN_MODE && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Decodes a 16-bit little-endian value from bytes 0 and 1, e.g. 0xE8, 0x03 give 232 + 3 * 256
	 * = 1000. Only the low byte is read as unsigned, so results are exact up to 32767 and a high
	 * byte of 0x80 or more gives a negative value.
	 */
	private int CalcTimeOutBytesToInt(byte[] bTimeOut)
	{
		int a = bTimeOut[0];
		int b = bTimeOut[1];
		
		if(a < 0){
			a += 256;			
		}
		
		int nResult = (b * 256) + a;  
		
		return nResult;
	}
	
	/**
	 * Splits a value into low byte then high byte inside a 4-byte array whose last two bytes stay
	 * zero; e.g. 3000 gives 0xB8 and 0x0B. The b > 127 step matches what the byte cast does
	 * anyway, and values of 65536 or more lose their upper bits.
	 */
	private byte[] CalcTimeOutIntToBytes(int nTimeOut)
	{
		int a, b;

		a = nTimeOut / 256;
		b = nTimeOut % 256;
		
		if(b > 127){
			b -= 256;
		}
		
		byte[] bTimeOut = new byte[4];
		bTimeOut[0] = (byte)b;
		bTimeOut[1] = (byte)a;
		
		return bTimeOut;
	}
	
	
	/**
	 * Little-endian split by dividing by powers of two; each byte cast keeps the low 8 bits of its
	 * quotient, e.g. 300 gives 0x2C, 0x01, 0x00, 0x00. Used for the four-byte file size in the
	 * upload start request.
	 */
	private byte[] integerToBytes(int integer) {
	
		byte[] result = new byte[4];
		int a, b, c, d;

		a = (int) (integer / (Math.pow(2, 24)));
		b = (int) (integer / (Math.pow(2, 16)));
		c = (int) (integer / (Math.pow(2, 8)));
		d = (int) (integer % (Math.pow(2, 8)));
		
		if(d >= 128){
			d -= 256;
		}
		
		result[0] = (byte) d;
		result[1] = (byte) c;
		result[2] = (byte) b;
		result[3] = (byte) a;
		
		return result;
	}
	
	/**
	 * Rebuilds a little-endian value from four bytes; only byte 0 is read as unsigned, the other
	 * three are used as signed values, so 0x2C, 0x01, 0, 0 give 300.
	 */
	private int bytesToInt(byte[] bytes) {
		int result = 0;
		int a,b,c,d;
		
		a = bytes[0];
		b = bytes[1];
		c = bytes[2];
		d = bytes[3];
		
		if(a < 0){
			a += 256;			
		}
		
		result = (int) ((d * Math.pow(2, 24)) + (c * Math.pow(2, 16)) + (b * Math.pow(2, 8)) + a);
		
		return result;
	}
	
	
	/**
	 * Formats bytes 8 and 9 as signed decimals joined by a dot, e.g. 1 and 12 give "1.12"; null on
	 * timeout or a non-OK reply.
	 */
	public String biGetImageVersion()
	{		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = IMAGE_VERSION;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		String result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = byResult[8] + "." + byResult[9];		
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
		
	/**
	 * Sends SET with DATASTORE_RESET under the product code; true only for a matching OK reply.
	 */
	public Boolean biClearAllData()
	{	
		byte[] payload = new byte[2];
		payload[0] = SET;
		payload[1] = DATASTORE_RESET;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Builds the result by concatenating the decimal text of bytes 11, 10, 9 and 8 and parsing it,
	 * e.g. 5, 0, 0, 0 in bytes 8 to 11 give "0005" and 5. A byte of 10 or more adds extra digits,
	 * and a negative byte after the first puts a minus sign mid-string, making parseInt throw
	 * NumberFormatException.
	 */
	public int biGetSleepModeTime()
	{		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = SLEEPMODE_TIME;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		int result = -1;
		if(byResult == null)
		{
			isCommand = false;
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			String strTemp = "" + byResult[11]+ 
					         byResult[10]+ 
					         byResult[9]+  
					         byResult[8];
			result = Integer.parseInt(strTemp);
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}

	public Boolean biSetSleepModeTime(int nTime)
	{
		// Only 0 to 10 are accepted; the value goes in payload byte 2, followed by three zero
		// bytes.
		if(nTime < 0 || nTime > 10)
			return false;
		
		byte[] payload = new byte[6];
		
		payload[0] = SET;
		payload[1] = SLEEPMODE_TIME;
		payload[2] = (byte)nTime;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}		
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * On a successful reply the connection is closed through stop, which ends in STATE_NONE, so
	 * the caller must connect again before any other request; stop alone blocks for at least 1.3
	 * s.
	 */
	public Boolean biSetDefault()
	{
		byte[] payload = new byte[2];
		payload[0] = SET;
		payload[1] = DEFAULT_SET;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
			stop();
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	
	/**
	 * Reads a 16-bit little-endian value from reply bytes 8 and 9; -1 on timeout or a non-OK
	 * reply.
	 */
	public int biGetConnectBeepDelayTime()
	{
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = CONNECT_BEEP_TIME;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		int result = -1;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

			byte[] bTimeOut = new byte[4];
			bTimeOut[0] = byResult[8];
			bTimeOut[1] = byResult[9];
			
			result = CalcTimeOutBytesToInt(bTimeOut);			
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	public Boolean biSetConnectBeepDelayTime(int nDelayTime)
	{
		// Only 0 to 3000 are accepted, sent as low byte then high byte in payload bytes 2 and 3
		// with two zero bytes after.
		if(nDelayTime < 0 || nDelayTime > 3000)
		{
			return false;
		}
		
		byte[] payload = new byte[6];
		payload[0] = SET;
		payload[1] = CONNECT_BEEP_TIME;
		
		byte[] bTimeOut = CalcTimeOutIntToBytes(nDelayTime);
		
		payload[2] = bTimeOut[0];
		payload[3] = bTimeOut[1];
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Same exchange as biGetConnectBeepDelayTime but for DISCONNECT_BEEP_TIME.
	 */
	public int biGetDisconnectBeepDelayTime()
	{		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = DISCONNECT_BEEP_TIME;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		int result = -1;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

			byte[] bTimeOut = new byte[4];
			bTimeOut[0] = byResult[8];
			bTimeOut[1] = byResult[9];
			
			result = CalcTimeOutBytesToInt(bTimeOut);		
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	public Boolean biSetDisconnectBeepDelayTime(int nDelayTime)
	{
		// Same 0 to 3000 range and little-endian layout as the connect beep setter.
		if(nDelayTime < 0 || nDelayTime > 3000)
		{
			return false;
		}
		
		byte[] payload = new byte[6];
		
		payload[0] = SET;
		payload[1] = DISCONNECT_BEEP_TIME;

		byte[] bTimeOut = CalcTimeOutIntToBytes(nDelayTime);
		
		payload[2] = bTimeOut[0];
		payload[3] = bTimeOut[1];
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}

	/**
	 * Reply byte 8 equal to zero gives DISABLE, anything else ENABLE; null on timeout or a non-OK
	 * reply.
	 */
	public CancelBtnType biGetCancelBtnStatus()
	{		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = CANCEL_BTN;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		CancelBtnType result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			
			if(byResult[8] == OFF){
				result = CancelBtnType.DISABLE;
			}
			else{
				result = CancelBtnType.ENABLE;
			}			
		}
		
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	public Boolean biSetCancelBtnStatus(CancelBtnType btnStatus)
	{
		byte[] payload = new byte[3];
		payload[0] = SET;
		payload[1] = CANCEL_BTN;
		// Sends the enum ordinal, while the getter reads zero as DISABLE, so the two agree only if
		// DISABLE has ordinal 0.
		payload[2] = (byte)btnStatus.ordinal();
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}
		
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Returns the signed value of reply byte 8, or -1 on timeout or a non-OK reply.
	 */
	public int biGetCancelBtnMode()
	{

		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = CANCEL_FUNC_CHANGE;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		int result = -1;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
				
			result = byResult[8];
		}		
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	
	}
	
	public Boolean biSetCancelBtnMode(int btnMode)
	{
		byte[] payload = new byte[3];
		payload[0] = SET;
		payload[1] = CANCEL_FUNC_CHANGE;
		// No range check: the int is cut to its low 8 bits, e.g. 256 is sent as 0.
		payload[2] = (byte)btnMode;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;				
	}
	
	
	/**
	 * Reads the NO_BT_CONNECT_SCAN flag; zero gives DISABLE, any other byte ENABLE.
	 */
	public BtnType biGetDisconnectedScan()
	{
		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = NO_BT_CONNECT_SCAN;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		BtnType result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			
			if(byResult[8] == OFF){
				result = BtnType.DISABLE;
			}
			else{
				result = BtnType.ENABLE;
			}			
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;	
		
	}
	
	public Boolean biSetDisconnectedScan(BtnType btnStatus)
	{
		byte[] payload = new byte[3];
		payload[0] = SET;
		payload[1] = NO_BT_CONNECT_SCAN;
		// Sends BtnType's ordinal; like the getters, this assumes DISABLE has ordinal 0.
		payload[2] = (byte)btnStatus.ordinal();
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;						
	}

	/**
	 * Reads the BT_CONNECT_SCAN flag with the same zero-means-DISABLE mapping.
	 */
	public BtnType biGetConnectedScan()
	{
		
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = BT_CONNECT_SCAN;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);
		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};


		BtnType result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			
			if(byResult[8] == OFF){
				
				result = BtnType.DISABLE;
			}
			else{
				result = BtnType.ENABLE;
			}			
		}
		
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;	
		
	}
	
	public Boolean biSetConnectedScan(BtnType btnStatus)
	{
		byte[] payload = new byte[3];
		payload[0] = SET;
		payload[1] = BT_CONNECT_SCAN;
		// Ordinal of the BtnType value, under the BT_CONNECT_SCAN setting id.
		payload[2] = (byte)btnStatus.ordinal();
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;	
		
	}
	
	/**
	 * Reads the CRI_BATT_NOTI flag; zero gives DISABLE, any other byte ENABLE.
	 */
	public BtnType biGetBatteryAlert()
	{
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = CRI_BATT_NOTI;

		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);

		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		BtnType result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}

		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			

			if(byResult[8] == OFF){

				result = BtnType.DISABLE;
			}
			else{
				result = BtnType.ENABLE;
			}			
		}


		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;			
	}
	public Boolean biSetBatteryAlert(BtnType btnStatus)
	{
		byte[] payload = new byte[3];
		payload[0] = SET;
		payload[1] = CRI_BATT_NOTI;
		// Ordinal of the BtnType value, under the CRI_BATT_NOTI setting id.
		payload[2] = (byte)btnStatus.ordinal();

		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);

		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};

		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}

		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;				
	}
	
	
	/**
	 * Reads text from byte 8 with byte 5 minus the status byte as its length, decoded with the
	 * default charset; null on timeout or a non-OK reply.
	 */
	public String biGetSerialNo()
	{		
		//get command
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = BLUETOOTH_SERIAL;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		
		String result = null;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){
			
			int length = byResult[5] - 1;
			result = new String(byResult,8,length);
		}
		
		
		byResult = null;
		
		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	/**
	 * Returns without sending if nTime is outside 0 to 3000; nVolume is not range-checked. Payload
	 * after SET and BEEP_SET: volume and time, each as four little-endian bytes with the upper two
	 * zero. The reply's content is ignored.
	 */
	public void biPlayBeep(int nVolume, int nTime)
	{
		if(nTime < 0 || nTime > 3000)
		{
			return;
		}

		byte[] payload = new byte[10];
		payload[0] = SET;
		payload[1] = BEEP_SET;
		
		byte[] bVol = CalcTimeOutIntToBytes(nVolume);
		
		payload[2] = bVol[0];
		payload[3] = bVol[1];
		payload[4] = 0x00;
		payload[5] = 0x00;
		

		byte[] bTimeOut = CalcTimeOutIntToBytes(nTime);
		
		payload[6] = bTimeOut[0];
		payload[7] = bTimeOut[1];
		payload[8] = 0x00;
		payload[9] = 0x00;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		byResult = null;
		
		// Cleared whether or not a reply came, so an unclaimed late reply goes to the Handler
		// instead of byResult.
		this.isCommand = false;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return;		
	}
	
	/**
	 * Reads the SCAN_TIMEOUT setting as a 16-bit little-endian value from bytes 8 and 9; -1 on
	 * failure.
	 */
	public int biGetBeamKeepTime()
	{
		byte[] payload = new byte[2];
		payload[0] = GET;
		payload[1] = SCAN_TIMEOUT;
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		int result = -1;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

			byte[] bTimeOut = new byte[4];
			bTimeOut[0] = byResult[8];
			bTimeOut[1] = byResult[9];
			
			result = CalcTimeOutBytesToInt(bTimeOut);		
		}
		
		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	public Boolean biSetBeamKeepTime(int nTime)
	{
		// Only 0 to 3000 are accepted, sent low byte first in payload bytes 2 and 3.
		if(nTime < 0 || nTime > 3000)
		{
			return false;
		}
		
		byte[] payload = new byte[6];
		payload[0] = SET;
		payload[1] = SCAN_TIMEOUT;
		
		byte[] bTimeOut = CalcTimeOutIntToBytes(nTime);
		
		payload[2] = bTimeOut[0];
		payload[3] = bTimeOut[1];
		
		byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
		write(msg);		
		
		int nLimit = 10;
		while(true){
			if(byResult != null){
				break;
			}
			else if(nLimit == 0){
				break;
			}

			try {
				Thread.sleep(50);
			} catch (Exception e) {}

			nLimit -- ;
		};
		
		Boolean result = false;
		if(byResult == null)
		{
			isCommand = false;			
			return result;
		}
		
		if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			
			result = true;
		}

		byResult = null;

		try {
			Thread.sleep(50);
		} catch (Exception e) {}

		return result;		
	}
	
	
	public int biGetScanDataLength(int nIndex)
	{
	   byte[] payload = new byte[6];
	   payload[0] = GET;
	   payload[1] = VALID_SCAN_DATA_SIZE_CONFIG;
	   
	   // The index goes as a 16-bit little-endian value in payload bytes 2 and 3, so indexes up to
	   // 65535 keep their value.
	   byte[] bIndex = CalcTimeOutIntToBytes(nIndex);
	   
	   payload[2] = bIndex[0];
	   payload[3] = bIndex[1];
	   payload[4] = 0x00;
	   payload[5] = 0x00;
	   

	   byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);
	   write(msg);		
	   
	   int nLimit = 10;
	   while(true){
	      if(byResult != null){
	         break;
	      }
	      else if(nLimit == 0){
	         break;
	      }

	      try {
	         Thread.sleep(50);
	      } catch (Exception e) {}

	      nLimit -- ;
	   };
	   
	   int result = -1;
	   if(byResult == null)
	   {
	      isCommand = false;         
	      return result;
	   }
	   
	   if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

	      byte[] bTimeOut = new byte[4];
	      bTimeOut[0] = byResult[8];
	      bTimeOut[1] = byResult[9];
	      
	      // The length comes back as a 16-bit little-endian value from bytes 8 and 9; -1 on
	      // timeout or a non-OK reply.
	      result = CalcTimeOutBytesToInt(bTimeOut);      
	   }
	   
	   byResult = null;

	   try {
	      Thread.sleep(50);
	   } catch (Exception e) {}

	   return result;      
	}
	
	 public Boolean biSetScanDataLength(int nIndex, int nLength)
	 {

	      byte[] payload = new byte[10];

	      payload[0] = SET;

	      payload[1] = VALID_SCAN_DATA_SIZE_CONFIG;


	      // The index is a single byte here, with bytes 3 to 5 zero; for indexes below 256 this
	      // matches the getter's layout, larger ones keep only their low 8 bits.
	      payload[2] = (byte)nIndex;

	      payload[3] = 0x00;

	      payload[4] = 0x00;

	      payload[5] = 0x00;


	      // The length follows in payload bytes 6 and 7, low byte first, with two zero bytes
	      // after; it is not range-checked.
	      byte[] bTimeOut = CalcTimeOutIntToBytes(nLength);

	      payload[6] = bTimeOut[0];

	      payload[7] = bTimeOut[1];

	      payload[8] = 0x00;

	      payload[9] = 0x00;
	      

	      byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);

	      write(msg);		

	      

	      int nLimit = 10;

	      while(true){

	         if(byResult != null){

	            break;

	         }

	         else if(nLimit == 0){

	            break;

	         }


	         try {

	            Thread.sleep(50);

	         } catch (Exception e) {}


	         nLimit -- ;

	      };

	      

	      Boolean result = false;

	      if(byResult == null)

	      {

	         isCommand = false;			

	         return result;

	      }

	      

	      if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){			

	         result = true;

	      }
	   
	   

	      byResult = null;


	      try {

	         Thread.sleep(50);

	      } catch (Exception e) {}


	      return result;		 
	 } 

	 /**
	  * Resets the scan data length settings; like biSetDefault, a successful reply is followed by
	  * stop, so the link has to be reopened afterwards.
	  */
	 public Boolean biSetScanDataLengthDefault()
	 {

	       byte[] payload = new byte[2];

	       payload[0] = SET;

	       payload[1] = VALID_SCAN_DATA_SIZE_INIT;
	       

	       byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);

	       write(msg);                                                  

	             int nLimit = 10;

	             while(true){

	                   if(byResult != null){

	                         break;

	                   }

	                   else if(nLimit == 0){

	                         break;

	                   }


	                   try {

	                         Thread.sleep(50);

	                   } catch (Exception e) {}


	                   nLimit -- ;

	             };

	         

	             Boolean result = false;

	             if(byResult == null)

	             {

	                   isCommand = false;                

	                   return result;

	             }

	             
	             
	             if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK)
	             {

	                   result = true;              

	                   stop();

	             }


	             byResult = null;


	             try {

	                   Thread.sleep(50);

	             } catch (Exception e) {}


	         return result;              

	 }
   
	 /**
	  * Asks with option 0 for the symbology's sequence number and reads on or off from reply byte
	  * 10. Anything other than a matching OK reply with byte 10 equal to ON gives false, so false
	  * also covers a timeout.
	  */
	 public Boolean biGetSymbologyOnOff(Symbology symbol)
	 {

	      byte[] payload = new byte[3];

	      payload[0] = GET;

	      payload[1] = (byte)symbol.getSequence();
      
	      payload[2] = 0x00;



	      byte[] msg = MakeCommand(COMM_CASE_SYMBOLOGY, payload);

	      write(msg);                                                  

	            int nLimit = 10;

	            while(true){

	                  if(byResult != null){

	                        break;

	                  }

	                  else if(nLimit == 0){

	                        break;

	                  }


	                  try {

	                        Thread.sleep(50);

	                  } catch (Exception e) {}


	                  nLimit -- ;

	            };

	         

	            Boolean result = false;

	            if(byResult == null)

	            {

	                  isCommand = false;                

	                  return result;

	            }

	              

	            if(byResult[4] == COMM_CASE_SYMBOLOGY){

	                  if(byResult[7] == OK){
	                     
	                     if(byResult[10]== ON)
	                     {
	                        	result = true;
	                     }
	                     else
	                     {
	                        result = false;
	                     }                  

	                  }

	                  else{

	                        result = false;

	                  }

	            }
	                  
	            
	            byResult = null;

	            

	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;

	 }
   
	 public Boolean biSetSymbologyOnOff(Symbology symbol, Boolean status)
	 {



	      // Payload: SET, sequence number, option 0, then ON or OFF; true only for a matching OK
	      // reply.
	      byte[] payload = new byte[4];

	      payload[0] = SET;

	      payload[1] = (byte)symbol.getSequence();
	      
	      payload[2] = 0x00;

	      if(status == false){

	            payload[3] = OFF;

	      }

	      else {

	            payload[3] = ON;


	      }
	      

	      byte[] msg = MakeCommand(COMM_CASE_SYMBOLOGY, payload);

	      write(msg);		

	    

	                  int nLimit = 10;

	                  while(true){

	                        if(byResult != null){

	                              break;

	                        }

	                        else if(nLimit == 0){

	                              break;

	                        }


	                        try {

	                              Thread.sleep(50);

	                        } catch (Exception e) {}


	                        nLimit -- ;

	                  };

	         

	              Boolean result = false;

	              if(byResult == null)

	              {

	                    isCommand = false;                

	                    return result;

	              }
	              	              
	              
	              if(byResult[4] == COMM_CASE_SYMBOLOGY && byResult[7] == OK)
	              {

	                    result = true;              

	              }


	                  byResult = null;


	                  try {

	                        Thread.sleep(50);

	                  } catch (Exception e) {}


	        return result;		     
	 }

	 /**
	  * Reads one option of a symbology and returns reply byte 10 as an unsigned value, e.g. 0xC8
	  * gives -56 + 256 = 200; -1 on timeout or a non-OK reply.
	  */
	 public int biGetSymbologyOption(Symbology symbol, byte symbolOption)
	 {
	             
   
	      byte[] payload = new byte[3];

	      payload[0] = GET;

	      payload[1] = (byte)symbol.getSequence();
	      
	      payload[2] = symbolOption;



	      byte[] msg = MakeCommand(COMM_CASE_SYMBOLOGY, payload);

	      write(msg);                                                  

	            int nLimit = 10;

	            while(true){

	                  if(byResult != null){

	                        break;

	                  }

	                  else if(nLimit == 0){

	                        break;

	                  }


	                  try {

	                        Thread.sleep(50);

	                  } catch (Exception e) {}


	                  nLimit -- ;

	            };

	                
	            int result = -1;

	            if(byResult == null)

	            {

	                  isCommand = false;                

	                  return result;

	            }

	            if(byResult[4] == COMM_CASE_SYMBOLOGY)
	            {
	            	if(byResult[7] == OK)
	            	{
	                
	            		result = byResult[10];
	            		
	            		if(result < 0)
	            		{
	            			result = result + 256;
	            		}
	            	}
	            	else
	            	{
	            		result = -1;
	            	}      

	            }
	                  
	           byResult = null;

	            

	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;
		}

	     
	/**
	 * Options without a case below are sent without any range check, and value is then cut to a
	 * byte, e.g. 300 becomes 44. Payload: SET, sequence number, option, value.
	 */
	public Boolean biSetSymbologyOption(Symbology symbol, byte symbolOption, int value)
	{
	      /*
	       * symbolOption에 따라 value에 대한 범위를 체크한다.
	       */
	      switch (symbolOption)
	      {
	            /* 0 ~ 2 값의 범위를 가지는 경우 */
	      case SymbologyOption.MSI_OPT_CHECK_DIGIT_ALGORITHM:
	            {
	                  if(value < 0 || value > 2)
	                  {
	                        return false;
	                  }

	                  break;
	            }
	            /* 0 ~ 255 값의 범위를 가지는 경우 */
	      case SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MIN:
	      case SymbologyOption.INTERLEAVED2OF5_OPT_LENGTH_MAX:
	            {
	                  if(value < 0 || value > 255)
	                  {
	                        return false;
	                  }

	                  break;
	            }
	            /* 0 ~ 1 값의 범위를 가지는 경우 */
	      case SymbologyOption.EAN13_OPT_BOOKLAND:
	      case SymbologyOption.CODE39_OPT_CHECK_DIGIT: // every check-digit option
	      case SymbologyOption.UPC_E_OPT_CONVERT_UPC_E_TO_UPC_A:
	      case SymbologyOption.CODE39_OPT_FULL_ASCII:
	      case SymbologyOption.UPC_A_OPT_LEADING_ZERO:
	      case SymbologyOption.UPC_A_OPT_TRANSMIT_CHECK_DIGIT: // every transmit-check-digit option
	      case SymbologyOption.UPC_E_OPT_TRANSMIT_NUMERIC_SYSTEM_DIGIT:
	      case SymbologyOption.CODE128_OPT_UCCEAN_128:
	            {
	                  if(!(value == OFF || value == ON))
	                  {
	                        return false;
	                  }
	                  break;
	            }
	      default:
	            {
	                  break;
	            }
	      };

	        /* 값설정 */
	        byte[] payload = new byte[4];

	        payload[0] = SET;

	        payload[1] = (byte)symbol.getSequence();
	      
	        payload[2] = symbolOption;

	        payload[3] = (byte)value;


	        byte[] msg = MakeCommand(COMM_CASE_SYMBOLOGY, payload);

	        write(msg);                                                  

	       

	        int nLimit = 10;

	        while(true){

	              if(byResult != null){

	                    break;

	              }

	              else if(nLimit == 0){

	                    break;

	              }


	              try {

	                    Thread.sleep(50);

	              } catch (Exception e) {}


	              nLimit -- ;

	        };

	                
	        Boolean result = false;

	        if(byResult == null)

	        {

	              isCommand = false;                

	              return result;

	        }
	        	        
	        
	        if(byResult[4] == COMM_CASE_SYMBOLOGY && byResult[7] == OK)
	        {

	              result = true;              

	        }


	              byResult = null;


	              try {

	                    Thread.sleep(50);

	              } catch (Exception e) {}


	        return result;		  
	      }
	 
	 
	 /**
	  * Reads the user message text; null on timeout or a non-OK reply.
	  */
	 public String biGetUserNotiMsg()
	 {


	      byte[] payload = new byte[2];

	      payload[0] = GET;

	      payload[1] = USER_MSG_CFG;


	      byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);

	      write(msg);                                                  

	        int nLimit = 10;

	        while(true){

	              if(byResult != null){

	                    break;

	              }

	              else if(nLimit == 0){

	                    break;

	              }


	              try {

	                    Thread.sleep(50);

	              } catch (Exception e) {}


	              nLimit -- ;

	        };

	         

	            String result = null;

	            if(byResult == null)

	            {

	                  isCommand = false;                

	                  return null;

	            }
	            

	            if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

	                  // Uses the full 16-bit length from bytes 5 and 6 with masking, minus the
	                  // status byte, e.g. 0x05, 0x01 give 261 - 1 = 260 bytes from byte 8.
	                  int length = ((byResult[5] & 0xFF) | ((byResult[6] & 0xFF) << 8)) - 1;

	                  result = new String(byResult, 8, length );

	            }

	            

	            byResult = null;

	            

	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;

	 }

	 /**
	  * Messages over 255 characters are cut to 255 before encoding with the default charset;
	  * payload is SET, USER_MSG_CFG and the text bytes.
	  */
	 public Boolean biSetUserNotiMsg(String strMsg)
	 {

	           if(strMsg.length() > 255)

	           {

	                 strMsg = strMsg.substring(0, 255);

	           }
	           
	           byte[] byteBuffer = strMsg.getBytes();
	           
	           
	           
	           byte[] payload = new byte[byteBuffer.length + 2];

	           payload[0] = SET;

	           payload[1] = USER_MSG_CFG;

	           

	           for(int i = 2; i < payload.length; i ++)

	           {

	                 payload[i] = byteBuffer[i - 2];

	           }


	           byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);

	           write(msg);                                                  

	           

	           int nLimit = 10;

	           while(true){

	                 if(byResult != null){

	                       break;

	                 }

	                 else if(nLimit == 0){

	                       break;

	                 }


	                 try {

	                       Thread.sleep(50);

	                 } catch (Exception e) {}


	                 nLimit -- ;

	           };



	            Boolean result = false;        

	            

	            if(byResult == null)

	            {

	                  isCommand = false;        

	                  

	                  return result;

	            }

	            
	            
	            if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){

	                  result = true;              

	            }


	            byResult = null;


	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;		   
	 }
	 
	 
	 /**
	  * Reads the SCAN_MODE_FUNC_CHANGE flag; zero gives DISABLE, any other byte ENABLE, null on
	  * failure.
	  */
	 public BtnType biGetScanBtnModeChange()
	 {

	      byte[] payload = new byte[2];

	      payload[0] = GET;

	      payload[1] = SCAN_MODE_FUNC_CHANGE;


	      byte[] msg = MakeCommand(COMM_CASE_PRODUCT, payload);

	      write(msg);                                                  

	        int nLimit = 10;

	        while(true){

	              if(byResult != null){

	                    break;

	              }

	              else if(nLimit == 0){

	                    break;

	              }


	              try {

	                    Thread.sleep(50);

	              } catch (Exception e) {}


	              nLimit -- ;

	        };


	        BtnType result = null;

	        if(byResult == null)

	        {

	              isCommand = false;                

	              return result;

	        }
	        
	        
	        if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK)
	        {

	              if(byResult[8] == OFF)

	              {

	                    result = BtnType.DISABLE;

	              }

	              else

	              {

	                    result = BtnType.ENABLE;

	              }                 

	        }


	            byResult = null;


	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;

	 }
	 
	 public Boolean biSetScanBtnModeChange(BtnType btnStatus)
	 {
	           byte[] payload = new byte[3];

	           payload[0] = SET;

	           payload[1] = SCAN_MODE_FUNC_CHANGE;

	           // Ordinal of the BtnType value, under the SCAN_MODE_FUNC_CHANGE setting id.
	           payload[2] = (byte)btnStatus.ordinal();


	           byte[] msg = MakeCommand(COMM_CASE_PRODUCT,payload);

	           write(msg);             

	           

	           int nLimit = 10;

	           while(true){

	                 if(byResult != null){

	                       break;

	                 }

	                 else if(nLimit == 0){

	                       break;

	                 }


	                 try {

	                       Thread.sleep(50);

	                 } catch (Exception e) {}


	                 nLimit -- ;

	           };


	           Boolean result = false;

	           if(byResult == null)

	           {

	                 isCommand = false;             

	                 return result;

	           }

	           

	           if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){         

	                 result = true;

	           }


	            byResult = null;


	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}


	        return result;                 

	 }

	 
	 public boolean biSetBluetoothPin(String pin)
	 {

	    	// Accepts only 4 to 6 characters, and the pattern below requires every one to be an
	    	// ASCII digit.
	    	if(pin == null || pin.length() < 4 || pin.length() > 6){
	    		return false;
	    	}
	    	        	
			if(!(pin.matches("[0-9]+"))){
				return false;
			}
			
			byte[] sendData = pin.getBytes();
			int sendDataSize = sendData.length;
	

	          byte[] payload = new byte[sendDataSize + 3];

	          Boolean result = false;

	          

	          /* 전송될 커맨드의 Payload 정보 설정 */

	          payload[0] = SET;

	          payload[1] = BLUETOOTH_PIN;


	          // Copies the digits after the two header bytes and puts a zero byte in the last
	          // slot, e.g. "1234" gives SET, BLUETOOTH_PIN, '1', '2', '3', '4', 0.
	          for(int i=0; i<sendDataSize + 1; i++)
	          {

	                if(i == sendDataSize)
	                {              
	                	payload[i+2] = 0x00;
	                      break;
	                }

	              payload[i+2] = sendData[i];
	          }


	          byte[] message = MakeCommand(COMM_CASE_PRODUCT, payload);

	          write(message);

	          

	          int nLimit = 10;

	          while(true){

	                if(byResult != null){

	                      break;

	                }

	                else if(nLimit == 0){

	                      break;

	                }


	                try {

	                      Thread.sleep(50);

	                } catch (Exception e) {}


	                nLimit -- ;

	          }

	          

	          if(byResult == null)

	          {

	                isCommand = false;

	                return result;

	          }

	          

	          if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){      //command data recived, Bluetooth PIN set success;

	                result = true;

	          }

	          byResult = null;


	          try {

	                Thread.sleep(50);

	          } catch (Exception e) {}


	          

	      return result;

	 }

	 /**
	  * Reads the PIN text; null on timeout or a non-OK reply.
	  */
	 public String biGetBluetoothPin() {

	    	//get command
	    	byte[] payload = new byte[2];
	    	payload[0] = GET;
	    	payload[1] = BLUETOOTH_PIN;

	    	String result = null;
	    	

	            byte[] message = MakeCommand(COMM_CASE_PRODUCT, payload);

	            write(message);

	            

	            int nLimit = 10;

	            while(true){

	                  if(byResult != null){

	                        break;

	                  }

	                  else if(nLimit == 0){

	                        break;

	                  }


	                  try {

	                        Thread.sleep(50);

	                  } catch (Exception e) {}


	                  nLimit -- ;

	            }


	            

	            if(byResult == null)

	            {

	                  isCommand = false;

	                  return result;

	            }



	            if(byResult[4] == COMM_CASE_PRODUCT && byResult[7] == OK){
	                  // Byte 5 minus two is taken as the text length, e.g. byte 5 = 6 gives four
	                  // characters from byte 8.
	                  int size = byResult[5] - 2;
	                  result = new String(byResult, 8, size );             

	            }

	            byResult = null;

	            

	            try {

	                  Thread.sleep(50);

	            } catch (Exception e) {}
	            

	            return result;
	    }
		
	 /**
	  * Returns one formatted record from the last sequence download without talking to the device;
	  * an empty store or an index outside 0 to size - 1 gives null.
	  */
	 public String biCollectingOnce(int index)
	 {
	       // Data fetch and deliver
	       
	       if(vBarCodeData.isEmpty())
	       {
	             // no collected data
	             Log.i(TAG,"vector is empty..");
	             return null;
	      }
	      if((index < 0) || (index >= vBarCodeData.size()))
	      {
	            return null;
	      }

	      String selectedData = null;
	      try
	      {
	        selectedData = (String) vBarCodeData.get(index);
	      }
	      catch (Exception e)
	      {}
	      return selectedData;
	 }

	 
	 /**
	  * Uploads a file in a session: a START request sends the file size and UTF-16LE name, the
	  * data follows in 128-byte blocks numbered in frame byte 2, and an OFF request closes the
	  * session. Returns true only when the closing request gets a reply whose bytes 5 and 6 are
	  * both zero; every other outcome gives false.
	  */
	 public boolean biCustomFileUpload(String filename, byte[] file)
	 {
			
			int increase=1;
			boolean result = false;

		    int filenameSize = 0;
			byte[] firstPayload = null;
			byte[] secondPayload = null;
			
			try {
				// UTF-16LE uses two bytes per character for common text, e.g. "a.txt" gives 10
				// bytes.
				filenameSize = filename.getBytes("UTF-16LE").length;
				
				int fileSize = file.length;
				
				//filename array change.
				byte[] toFile = filename.getBytes("UTF-16LE");
				
				
				//upload stop or start payload data.	
				firstPayload = new byte[10 + filenameSize];

				firstPayload[0] = FILE_UPLOAD;
				firstPayload[1] = START;
				
				//file size
				byte[] fsize1 = integerToBytes(fileSize);
				firstPayload[2] = fsize1[0];
				firstPayload[3] = fsize1[1];
				firstPayload[4] = fsize1[2];
				firstPayload[5] = fsize1[3];
				
				//filename size
				byte[] fsize2 = CalcTimeOutIntToBytes(filenameSize);
				firstPayload[6] = fsize2[0];
				firstPayload[7] = fsize2[1];
				firstPayload[8] = fsize2[2];
				firstPayload[9] = fsize2[3];

				//make file name payload
				for(int i = 0; i < filenameSize; i ++){
					firstPayload[10 +i] = toFile[i];
				}
				
				byte[] msg = MakeCommand(COMM_CASE_SESSION, firstPayload);
				write(msg);		
								
				// The session exchanges poll in 100 ms steps, so each waits up to about one
				// second.
				int nLimit = 10;
				while(true){
					if(byResult != null){
						break;
					}
					else if(nLimit == 0){
						break;
					}
		
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
		
					nLimit -- ;
				};
				
				if(byResult == null)
				{
					Log.i(TAG,"biCustomFileUpload: No Respond from Device");
					isCommand = false;			
					return result;				
				}
				
				if(byResult[4] != COMM_CASE_SESSION)
				{
					byResult = null;
					
					return result;
				}
				
				// The start reply must echo FILE_UPLOAD in byte 7 and have a non-zero byte 9;
				// otherwise the upload ends with false.
				if(byResult[7] != FILE_UPLOAD || byResult[9] == 0)
				{
					byResult = null;
					
					return result;
				}
				
				byResult = null;
				
				firstPayload = null;
				msg = null;
//============================================================================		
//============================================================================		

				try {
					Thread.sleep(50);
				} catch (Exception e) {}
				
				boolean last = false;
				increase = 1;
			
				secondPayload = null;
				byte[] upData = file;
				
				int maxlength = 128;
				// time counts the data blocks plus the closing request: 300 bytes give two full
				// blocks, a 44-byte block and the close, so 2 + 2 = 4; exactly 256 bytes give 2 +
				// 1 = 3, where the block at time - 2 is a full one. An empty file gives 1, so only
				// the close is sent.
				int time = (upData.length / maxlength);
				int etc = upData.length % maxlength;
				
				if(etc != 0) {
					time += 2;
				}
				else {
					time += 1;
				}
				
				for(int index = 0; index < time; index ++) {
					
					// Blocks before index time - 2 are always full 128-byte blocks, taken from
					// offset index * 128.
					if(index < time - 2)
					{
						secondPayload = new byte[maxlength + 7];
						
						secondPayload[0] = FILE_UPLOAD;
						secondPayload[1] = GETDATA;
						secondPayload[2] = CONTINUE;
						
						//file size
						byte[] fsize = CalcTimeOutIntToBytes(maxlength);
						secondPayload[3] = fsize[0];
						secondPayload[4] = fsize[1];
						secondPayload[5] = fsize[2];
						secondPayload[6] = fsize[3];
						
						//make file payload
						for(int j = 0; j < maxlength; j += 1 ) {
							
							secondPayload[7 + j] = upData[j + index * maxlength];
							
						}	
						
					}
					else if(index == time - 2)
					{
						// The block at time - 2 holds the remainder, or a full block when the size
						// is an exact multiple of 128.
						int jIndex = 0;
						byte[] fsize = null;
						if(etc != 0) {
							jIndex = etc;
							secondPayload = new byte[etc + 7];
							
							fsize = CalcTimeOutIntToBytes(etc);
						}
						else {
							jIndex = maxlength;
							secondPayload = new byte[maxlength + 7];
							
							fsize = CalcTimeOutIntToBytes(maxlength);
						}
						
						secondPayload[0] = FILE_UPLOAD;
						secondPayload[1] = GETDATA;
						secondPayload[2] = CONTINUE;
						
						secondPayload[3] = fsize[0];
						secondPayload[4] = fsize[1];
						secondPayload[5] = fsize[2];
						secondPayload[6] = fsize[3];
						
						for(int j = 0; j < jIndex; j += 1 ) { 
							
							secondPayload[7 + j] = upData[j + index * maxlength];
							
						}
					}
					else
					{
						// The final request carries OFF instead of CONTINUE and no length or data.
						last = true;
						secondPayload = new byte[3];
						secondPayload[0] = FILE_UPLOAD;
						secondPayload[1] = GETDATA;
						secondPayload[2] = OFF;						
					}
					
					msg = MakeCommand(COMM_CASE_SESSION, secondPayload);
					// Block numbers start at 1 and advance only after a reply; the start request
					// kept the zero MakeCommand placed in byte 2.
					msg[2] = (byte) increase;
					write(msg);

					nLimit = 10;
					while(true){
						if(byResult != null){
							break;
						}
						else if(nLimit == 0){
							break;
						}
			
						try {
							Thread.sleep(100);
						} catch (Exception e) {}
			
						nLimit -- ;
					};
					
					if(byResult == null)
					{
						Log.i(TAG,"biCustomFileUpload: No Respond from Device");
						isCommand = false;			
						return result;				
					}
					
					if(byResult[4] == COMM_CASE_SESSION)
					{
						// Success is accepted only on the closing request; a zero byte 9 on any
						// reply before that stops the upload with false.
						if(byResult[5] == OK && byResult[6] == OK && last == true)
						{
							result = true;
							break;
						}
						
						if(byResult[9] == 0)
						{							
							break;
						}

						increase++;
						
						msg = null;
						secondPayload = null;
						byResult = null;
						
						try {
							Thread.sleep(50);
						} catch (Exception e) {}
						
					}
					else
					{
						break;
					}
					
				}
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			byResult = null;
			return result;			
		}
	 
	    /**
	     * Opens a download session with the UTF-16LE name, then asks for numbered blocks until a
	     * reply carries OFF in byte 9, appending each block's data. Returns null on timeout or
	     * when nothing was collected. A reply with another function code ends the loop and keeps
	     * what was gathered, while a bad length or unexpected byte 7 or 9 clears the buffer first.
	     */
	    public byte[] biCustomFileDownload(String filename)
		{ 
			ByteArrayBuffer toDataBuffer = null;

			byte[] toFile = null;			
			byte[] firstPayload = null;
			try {
				
				toFile = filename.getBytes("UTF-16LE");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//filename convert to bytes array 		
			int nameSize = toFile.length;
					
			//download start payload data.
			firstPayload = new byte[6 + nameSize];
					
			firstPayload[0] = FILE_DOWNLOAD;
			firstPayload[1] = START;
			
			//filename size
			byte[] fsize = CalcTimeOutIntToBytes(nameSize);
			firstPayload[2] = fsize[0];
			firstPayload[3] = fsize[1];
			firstPayload[4] = fsize[2];
			firstPayload[5] = fsize[3];

			//make file name payload
			for(int i = 0; i < nameSize; i ++){
				firstPayload[6 + i] = toFile[i];
			}
			
			byte[] msg = MakeCommand(COMM_CASE_SESSION, firstPayload);
				
			write(msg);
						
			int nLimit = 10;
			while(true){
				if(byResult != null){
					break;
				}
				else if(nLimit == 0){
					break;
				}

				try {
					Thread.sleep(100);
				} catch (Exception e) {}

				nLimit -- ;
			};
			
			if(byResult == null)
			{
				Log.i(TAG,"biCustomFileDownload: No Respond from Device");
				isCommand = false;			
				return null;				
			}
			
			if(byResult[4] != COMM_CASE_SESSION)
			{
				byResult = null;
				
				return null;
			}
			
			// As with upload, the start reply must echo FILE_DOWNLOAD in byte 7 with a non-zero
			// byte 9.
			if(byResult[7] != FILE_DOWNLOAD || byResult[9] == 0)
			{
				byResult = null;

				return null;
			}

			byResult = null;

			firstPayload = null;
			msg = null;
			
//===============================================================================
//===============================================================================
			
			try {
				Thread.sleep(50);
			} catch (Exception e) {}
						
			int increase = 1;
			
			// ByteArrayBuffer grows as blocks are appended; 128 is only its starting capacity.
			toDataBuffer = new ByteArrayBuffer(128);
			
			byte[] secondPayload = null;
			
			while(true)
			{
				secondPayload = new byte[3];
				
				secondPayload[0] = FILE_DOWNLOAD;
				secondPayload[1] = GETDATA;
				secondPayload[2] = CONTINUE;
				
				msg = MakeCommand(COMM_CASE_SESSION, secondPayload);
				// Each block request carries the next number in byte 2, starting at 1 and
				// advancing only after a data reply.
				msg[2] = (byte) increase;
				
				write(msg);
				
				nLimit = 10;
				while(true){
					if(byResult != null){
						break;
					}
					else if(nLimit == 0){
						break;
					}
		
					try {
						Thread.sleep(100);
					} catch (Exception e) {}
		
					nLimit -- ;
				};
				
				if(byResult == null)
				{
					Log.i(TAG,"biCustomFileDownload: No Respond from Device");
					isCommand = false;			
					return null;				
				}
				
				if(byResult[4] != COMM_CASE_SESSION)
				{
					break;
				}
				
				if(byResult[7] == FILE_DOWNLOAD && byResult[9] == CONTINUE)
				{								
					int payloadLength = 0;
					byte[] receive = null;
					
					// Block length is four little-endian bytes at 10 to 13, masked so each byte
					// counts as unsigned.
					payloadLength |= (0xFF000000 & (byResult[13] << 24));
					payloadLength |= (0x00FF0000 & (byResult[12] << 16));
					payloadLength |= (0x0000FF00 & (byResult[11]  <<  8));
					payloadLength |= (0x000000FF & byResult[10]);
					
					// The data starts at byte 14 of a 1024-byte buffer, so lengths above 1010 or
					// negative ones discard everything collected.
					if(payloadLength < 0 || payloadLength > byResult.length - 14)
					{
						if(!toDataBuffer.isEmpty())
						{
							toDataBuffer.clear();
						}
						
						break;
					}
					
					//byResult[10 ~ 13] = DATALENGTH , byResult[14 ~ ] = DATA
					receive = new byte[payloadLength];
					
					for(int i = 0; i < payloadLength; i ++){
						receive[i] = byResult[14 + i];
					}

					toDataBuffer.append(receive, 0, receive.length);
					
					increase++;
					
					msg = null;
					secondPayload = null;
					byResult = null;
					
					try {
						Thread.sleep(50);
					} catch (Exception e) {}
					
				}
				else if(byResult[7] == FILE_DOWNLOAD && byResult[9] == OFF)
				{
					// OFF in byte 9 marks the end of the file; the collected bytes are returned
					// below.
					break;					
				}
				else {
					
					if(!toDataBuffer.isEmpty())
					{
						toDataBuffer.clear();
					}
					
					break;
				}				
			}						
		
			byResult = null;
			
			// An empty file and a failed download both come back as null.
			if(toDataBuffer.length() == 0)
			{
				return null;
			}						
			
			return toDataBuffer.toByteArray();    	
		  	
		}
	    
	    /**
	     * Payload: FILE_DELETE, the UTF-16LE name size as four little-endian bytes with only 16
	     * bits used, then the name. Returns true only for a session reply with OK in byte 7.
	     */
	    public boolean biCustomFileDelete(String filename)
		{        
			byte[] todelete = null;
			try {				
				todelete = filename.getBytes("UTF-16LE");				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			}		
	      
			int nameSize = todelete.length;

			boolean result = false;
			byte[] payload = new byte[5 + nameSize];
	      
			payload[0] = FILE_DELETE;
	      
			byte[] fsize = CalcTimeOutIntToBytes(nameSize);
			payload[1] = fsize[0];
			payload[2] = fsize[1];
			payload[3] = fsize[2];
			payload[4] = fsize[3];
	      
			for(int i = 0; i < nameSize; i ++){

				payload[5 + i] = todelete[i];
			}
	      
			byte[] msg = MakeCommand(COMM_CASE_SESSION, payload);
			write(msg);
			
			int nLimit = 10;
			while(true){
				if(byResult != null){
					break;
				}
				else if(nLimit == 0){
					break;
				}

				try {
					Thread.sleep(100);
				} catch (Exception e) {}

				nLimit -- ;
			};
			
			if(byResult == null)
			{
				Log.i(TAG,"biCustomFileDelete: No Respond from Device");
				
				isCommand = false;			
				
				return result;				
			}
			
			if(byResult[4] == COMM_CASE_SESSION && byResult[7] == OK)
			{
				result = true;
				 
			}
			
			byResult = null;

			try {
				Thread.sleep(50);
			} catch (Exception e) {}
	      
	       return result;
		}

	 /**
	  * Returns true when the first time is not later than the second, so equal times give true.
	  * Both arrays need six bytes ordered year offset, month, day, hour, minute, second; the
	  * deprecated Date constructor rolls out-of-range fields over, so month 12 becomes January of
	  * the next year.
	  */
	 public boolean compartTimeto(byte[] _data1, byte[] _data2)
	    {
	          boolean result = true;
	          Date dt1 = new Date(_data1[0],_data1[1],_data1[2],_data1[3],_data1[4],_data1[5]);

	          Date dt2 = new Date(_data2[0],_data2[1],_data2[2],_data2[3],_data2[4],_data2[5]);
	                    
	          if(dt1.getTime() > dt2.getTime())
	          {
	                //_data1 > _data2 (NOGOOD)
	                result = false;
	          }
	          else
	          {
	                //_data1 <= _data2 (GOOD)
	                result = true;
	          }
	          
	          
	          return result;
	    }

	 /**
	  * Big-endian, unlike the little-endian helpers above: reads four bytes starting at idx, e.g.
	  * 0x00, 0x00, 0x01, 0x2C give 300; idx + 3 must lie inside the array.
	  */
	 public int byteToInt(byte[] data, int idx) {
		   return
		      ((data[idx++]&0xFF)<<24) |
		      ((data[idx++]&0xFF)<<16) |
		      ((data[idx++]&0xFF)<< 8) |
		      ((data[idx  ]&0xFF)<< 0) ;
		}		
 
 	/**
 	 * Sleeps 800 ms before each state change on the calling thread while holding this object's
 	 * lock, so other synchronized calls, including write's state check, wait meanwhile. The new
 	 * state goes to the Handler as arg1 of MESSAGE_STATE_CHANGE.
 	 */
 	private synchronized void setState(int state) {
 		// Sleep function
 		try {
 			Thread.sleep(800);
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}

		if (D)
			Log.d(TAG, "setState() " + this.mState + " -> " + state);
		this.mState = state;

		mHandler.obtainMessage(BI300Service.MESSAGE_STATE_CHANGE, state, -1)
				.sendToTarget();
	}

	public synchronized int getState() {
		return this.mState;
	}

	/**
	 * Cancels any outgoing or active connection, starts a listening AcceptThread only if none
	 * exists, and reports STATE_LISTEN; an existing AcceptThread keeps running.
	 */
	public synchronized void start() {
		if (D)
			Log.d(TAG, "start");

		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mConnectedThread != null) {
			this.mConnectedThread.cancel();
			this.mConnectedThread = null;
		}

		if (this.mAcceptThread == null) {
			this.mAcceptThread = new AcceptThread();
			this.mAcceptThread.start();
		}

		setState(STATE_LISTEN);
	}

	/**
	 * A pending ConnectThread is cancelled only in STATE_CONNECTING, while an active connection is
	 * always dropped. The AcceptThread is left alone, so an incoming connection accepted during
	 * STATE_CONNECTING is also handed to connected.
	 */
	public synchronized void connect(BluetoothDevice device) {
		if (D)
			Log.d(TAG, "connect to: " + device);

		if ((this.mState == STATE_CONNECTING) && (this.mConnectThread != null)) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mConnectedThread != null) {
			this.mConnectedThread.cancel();
			this.mConnectedThread = null;
		}

		this.mConnectThread = new ConnectThread(device);

		if (this.mConnectThread != null) {
			this.mConnectThread.start();

			setState(STATE_CONNECTING);
		}else {
			Log.d(BI300Service.TAG, "connect thread error");
		}
	}

	
	
	// waits after starting the connected thread before reporting STATE_CONNECTED
	public synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device) {
		if (D) {
			Log.d(TAG, "connected");
		}

		// All threads are cancelled so only the new ConnectedThread owns a socket;
		// ConnectThread.run clears mConnectThread before calling here, so the socket being handed
		// over is not closed by this cancel.
		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mConnectedThread != null) {
			this.mConnectedThread.cancel();
			this.mConnectedThread = null;
		}

		// Cancelling closes the server socket, which makes the blocking accept throw and ends the
		// AcceptThread's loop.
		if (this.mAcceptThread != null) {
			this.mAcceptThread.cancel();
			this.mAcceptThread = null;
		}

		this.mConnectedThread = new ConnectedThread(socket);
		this.mConnectedThread.start();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {			
			e.printStackTrace();
		}
	
		// The device name is sent before the CONNECTED state report, so the Handler sees it first.
		Message msg = mHandler.obtainMessage(BI300Service.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(BI300Service.STATE_CONNECTED);
	}

	/**
	 * Cancels all threads, waits 500 ms and reports STATE_NONE after setState's own 800 ms pause,
	 * so the call blocks for at least 1.3 s.
	 */
	public synchronized void stop() {
		
		Log.i(TAG,"@@@@@@@@@@@@@@@@@@@@@@@@BI300Service@@@@@@@@@@@@@@@@@@@@@@ 9999");

		if (D)
			Log.d(TAG, "stop");

		if (this.mConnectThread != null) {
			this.mConnectThread.cancel();
			this.mConnectThread = null;
		}

		if (this.mConnectedThread != null) {
			this.mConnectedThread.cancel();
			this.mConnectedThread = null;
		}

		if (this.mAcceptThread != null) {
			this.mAcceptThread.cancel();
			this.mAcceptThread = null;
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.i(TAG,"@@@@@@@@@@@@@@@@@@@@@@BI300Service@@@@@@@@@@@@@@@@@@@@@@@@ 8888");

		setState(BI300Service.STATE_NONE);
	}

	/**
	 * Frames are dropped silently unless connected, so a request made while disconnected waits out
	 * its polling loop and returns its failure value. The thread reference is taken under the lock
	 * but the write happens outside it, so a slow socket write does not hold up state changes.
	 */
	public void write(byte[] out) {
		ConnectedThread r;

		synchronized (this) {
			if (this.mState != STATE_CONNECTED)
				return;
			r = this.mConnectedThread;
		}

		this.isCommand = true;
		r.write(out);
	}

	/**
	 * Only changes the reported state and posts a toast; no thread is started or stopped here.
	 */
	private void connectionFailed() {
		setState(BI300Service.STATE_LISTEN);

		Message msg = mHandler.obtainMessage(BI300Service.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "Unable to connect device");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Called from the reader thread when a read fails outside of cancel; like connectionFailed it
	 * only reports STATE_LISTEN and a toast.
	 */
	private void connectionLost() {
		setState(BI300Service.STATE_LISTEN);

		Message msg = mHandler.obtainMessage(BI300Service.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, "Device connection was lost");
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}	

	/**
	 * Server side: waits on an RFCOMM server socket and hands an accepted socket to connected
	 * while the state is LISTEN or CONNECTING; sockets arriving in any other state are closed.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(
						BI300Service.NAME, BI300Service.MY_UUID);

			} catch (IOException e) {
				Log.e(BI300Service.TAG, "listen() failed", e);
			}
			// Stays null if listening failed, in which case run's loop never executes.
			this.mmServerSocket = tmp;
		}

		public void run() {
			if (D)
				Log.d(BI300Service.TAG, "BEGIN mAcceptThread" + this);
			setName("AcceptThread");
			BluetoothSocket socket = null;

			// The loop ends once connected, when accept fails, or when cancel closes the server
			// socket and makes accept throw.
			while (this.mmServerSocket != null && mState != STATE_CONNECTED) {
				try {
					socket = this.mmServerSocket.accept();
				} catch (IOException e) {
					Log.e(BI300Service.TAG, "accept() failed", e);
					break;
				}

				if (socket != null) {
					// The state is checked under the service's lock, so connect or stop cannot
					// change it between the check and the hand-over.
					synchronized (BI300Service.this) {
						switch (BI300Service.this.mState) {

						case BI300Service.STATE_NONE:
						case BI300Service.STATE_CONNECTED:
						case BI300Service.STATE_ERROR:				
							try {
								socket.close();
							} catch (IOException e) {
								Log.e(BI300Service.TAG,
										"Could not close unwanted socket", e);
							}
							break;
					
						case BI300Service.STATE_LISTEN:
						case BI300Service.STATE_CONNECTING:
							
						
							connected(socket, socket.getRemoteDevice());
						}
					}

				}

			}

			Log.i(BI300Service.TAG, "END mAcceptThread");
		}

		/**
		 * Closing the server socket is the only way to stop this thread, since accept blocks until
		 * a connection or an error.
		 */
		public void cancel() {
			if (BI300Service.D)
				Log.d(BI300Service.TAG, "cancel " + this);
			try {
				Log.i(TAG,  "@@@@@@@@@@@@@@@@@@@@@@BI300Service@@@@@@@@@@@@@@@@@@@@@@@@ AcceptThread");
				if (this.mmServerSocket != null)
					this.mmServerSocket.close();
			} catch (IOException e) {
				Log.e(BI300Service.TAG, "close() of server failed", e);
			}
		}
	}

	/**
	 * Client side: creates an RFCOMM socket to the given device and, once it connects, passes it
	 * to connected.
	 */
	private class ConnectThread extends Thread {
		private BluetoothSocket mmSocket = null;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device) {
			this.mmDevice = device;
			BluetoothSocket tmp = null;

			try {
				// A socket is created and closed once, then a second one is created and kept; only
				// the second is ever connected.
				tmp = device
						.createRfcommSocketToServiceRecord(BI300Service.MY_UUID);
				tmp.close();
				
				tmp = device
						.createRfcommSocketToServiceRecord(BI300Service.MY_UUID);
				this.mmSocket = tmp;
			} catch (IOException e) {
				Log.e(BI300Service.TAG, "create() failed", e);
				this.mmSocket = null;
			}
		}

		public void run() {
			Log.i(BI300Service.TAG, "BEGIN mConnectThread");
			setName("ConnectThread");

			// Any running discovery is cancelled before the blocking connect call.
			BI300Service.this.mAdapter.cancelDiscovery();

			if (this.mmSocket != null) {
				try {				
					this.mmSocket.connect();					
				} catch (IOException e) {					
					// The failure is reported before the socket is closed; mConnectThread is not
					// cleared here, so the next connect or start cancels this finished thread.
					connectionFailed();
					try {
						this.mmSocket.close();
					} catch (IOException e2) {
						Log.e(BI300Service.TAG,
								"unable to close() socket during connection failure",
								e2);
					}

					return;
				}				
				

				synchronized (BI300Service.this) {
					
					// Cleared under the lock before connected runs, so connected does not cancel
					// this thread and close the socket it is handing over.
					BI300Service.this.mConnectThread = null;
				}

				BI300Service.this.connected(this.mmSocket, this.mmDevice);
			} else {
				Log.i(BI300Service.TAG, "Socket is null");
				// Reported when the socket could not be created; AcceptThread closes any socket it
				// accepts while in this state.
				setState(BI300Service.STATE_ERROR);
			}
		}
				

		/**
		 * Closing the socket aborts a connect call still blocking in run.
		 */
		public void cancel() {
			try {
				Log.i(TAG,"@@@@@@@@@@@@@@@@@@@@@@BI300Service@@@@@@@@@@@@@@@@@@@@@@@@ ConnectThread");
				
				if (this.mmSocket != null)
					this.mmSocket.close();
				
			} catch (IOException e){
				Log.e(TAG, "close() of connect socket failed", e);				
			}
		}
	}

	/**
	 * Owns the streams of the connected socket; its loop reads into a fresh buffer each time and
	 * either hands it to the waiting request through byResult or forwards it to the Handler.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * Set by cancel so the read failure caused by closing the socket is not reported as a lost
		 * connection.
		 */
		public Boolean isStop = false;

		public ConnectedThread(BluetoothSocket socket) {
			Log.d(TAG, "create ConnectedThread");
			this.mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			// Either stream stays null if obtaining it failed.
			this.mmInStream = tmpIn;
			this.mmOutStream = tmpOut;
		}

		public void run() {
			Log.i(TAG, "BEGIN mConnectedThread");

			while (!Thread.currentThread().isInterrupted()) {
				// A new buffer per read is needed because the previous one now belongs to byResult
				// or to a Handler message.
				byte[] buffer = new byte[1024];
				try {
					
					// Only byte 0 is checked below, so a reply is recognised only when it starts a
					// read, and the byte count is not kept with byResult.
					int bytes = this.mmInStream.read(buffer);
					
				
					if (buffer[0] == STX && isCommand) {						
						
						// Clearing the flag first means only the first STX-led buffer after a
						// request is claimed; later ones go to the Handler.
						BI300Service.this.isCommand = false;
						
						byResult = buffer;						
					} else {					
						// arg1 is the number of bytes read; the rest of the 1024-byte buffer is
						// left zero.
						BI300Service.this.mHandler.obtainMessage(BI300Service.MESSAGE_READ, bytes, -1, buffer).sendToTarget();											
					}

				 }catch (IOException e) {
					Log.e(BI300Service.TAG, "disconnected", e);
					// A closed socket from cancel ends the loop quietly; any other read error
					// reports the lost connection.
					if (!this.isStop)
						BI300Service.this.connectionLost();					
					
	                break;
	            }
			}
		}

		/**
		 * Echoes the sent frame to the Handler as MESSAGE_WRITE; a write error is only logged, so
		 * the waiting request simply times out.
		 */
		public void write(byte[] buffer) {
			
			try {
				this.mmOutStream.write(buffer);
				
				BI300Service.this.mHandler
						.obtainMessage(BI300Service.MESSAGE_WRITE, -1, -1,
								buffer).sendToTarget();

			}catch (IOException e) {
				Log.e(BI300Service.TAG, "Exception during write", e);				
			}
		}

		/**
		 * Sets isStop, waits 50 ms and closes the streams and socket; closing makes the blocked
		 * read throw, which ends run without reporting a lost connection.
		 */
		public void cancel() {
			try {		
			   	 this.isStop = true;
			   	 if(this.isStop == true)
			   	 {
			   		try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			   	 }
				Log.i(BI300Service.TAG, "@@@@@@@@@@@@@@@@@@@@@@BI300Service@@@@@@@@@@@@@@@@@@@@@@@@ ConnectedThread");
				if (this.mmSocket != null) {
					this.mmOutStream.close();
					this.mmInStream.close();
					this.mmSocket.close();
 				}

			} catch (IOException e) {
				Log.e(BI300Service.TAG, "close() of connect socket failed", e);
			}

		}
		
	}
	

}
