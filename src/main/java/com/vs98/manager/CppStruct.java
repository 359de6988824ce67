package com.vs98.manager;

import android.util.Log;

import com.vs98.Structs.JavaStruct;
import com.vs98.Structs.StructException;
import com.vs98.Structs.StructField;
import com.vs98.Structs.StructUnpacker;

import java.io.ByteArrayInputStream;
import java.nio.ByteOrder;

/**
 * The structs of the camera protocol, packed little-endian with no padding, as they travel in the
 * I/O control messages and frame headers.
 */
public class CppStruct {
	private static final String TAG = "CppStruct";

	public static class STimeDay {
		@StructField(order = 0) public short year;
		@StructField(order = 1) public byte month;
		@StructField(order = 2) public byte day;
		@StructField(order = 3) public byte hour;
		@StructField(order = 4) public byte minute;
		@StructField(order = 5) public byte second;
	}

	/** The 16-byte header of every audio and video frame. */
	public static class FrameInfo {
		@StructField(order = 0) public short codec_id;
		@StructField(order = 1) public byte flags;
		@StructField(order = 2) public byte cam_index;
		@StructField(order = 3) public byte onlineNum;
		@StructField(order = 4) public byte[] reserve1 = new byte[3];
		@StructField(order = 5) public int reserve2;
		@StructField(order = 6) public int timestamp;
	}

	public static class SMsgAVIoctrlGetCapacityResp {
		@StructField(order = 0) public int odmID;
		@StructField(order = 1) public byte devType;
		@StructField(order = 2) public byte suportChannelNum;
		@StructField(order = 3) public byte suportAudioIn;
		@StructField(order = 4) public byte suportAudioOut;
		@StructField(order = 5) public byte suportPTZ;
		@StructField(order = 6) public byte panoramaMode;
	}

	public static class SMsgAVIoctrlAVStream {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public byte streamNo;
		@StructField(order = 2) public byte sendAudio;
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public byte streamNo;
		@StructField(order = 2) public byte quality;
	}

	public static class SMsgAVIoctrlSpeakerReq {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public short avChannel;
	}

	public static class SMsgAVIoctrlHeartbeatReq {
		@StructField(order = 0) public int seqNo;
		@StructField(order = 1) public long timeStamp;
	}

	public static class SMsgAVIoctrlPtzCmd {
		@StructField(order = 0) public byte control;
		@StructField(order = 1) public byte speed;
		@StructField(order = 2) public byte point;
		@StructField(order = 3) public byte channel;
	}

	public static class SMsgAVIoctrlListEventReq {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public STimeDay stStartTime = new STimeDay();
		@StructField(order = 2) public STimeDay stEndTime = new STimeDay();
		@StructField(order = 3) public byte event;
	}

	/** Header of a record list reply; count SAvEvent structs follow it. */
	public static class SMsgAVIoctrlListEventResp {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public int total;
		@StructField(order = 2) public byte index;
		@StructField(order = 3) public byte endflag;
		@StructField(order = 4) public byte count;
	}

	public static class SAvEvent {
		@StructField(order = 0) public STimeDay stBeginTime;
		@StructField(order = 1) public STimeDay stEndTime;
	}

	public static class SMsgAVIoctrlPlayRecord {
		@StructField(order = 0) public int channel;
		@StructField(order = 1) public int command;
		@StructField(order = 2) public int Param;
		@StructField(order = 3) public STimeDay stTimeDay;
	}

	public static class SMsgAVIoctrlPlayRecordResp {
		@StructField(order = 0) public int command;
		@StructField(order = 1) public int result;
	}

	/** The packed bytes; empty, never null, when the object can't be packed. */
	public static byte[] toBuffer(Object obj) {
		try {
			return JavaStruct.pack(obj, ByteOrder.LITTLE_ENDIAN);
		} catch (StructException e) {
			Log.e(TAG, "toBuffer: " + e);
			return new byte[0];
		}
	}

	/** The struct at the start of buf (trailing bytes ignored), or null when buf is too short. */
	public static <T> T fromBuffer(byte[] buf, Class<T> cls) {
		return readObj(JavaStruct.getUnpacker(new ByteArrayInputStream(buf), ByteOrder.LITTLE_ENDIAN), cls);
	}

	/** The next struct of the stream, or null when it can't be read. */
	public static <T> T readObj(StructUnpacker up, Class<T> cls) {
		try {
			T obj = cls.getDeclaredConstructor().newInstance();
			up.readObject(obj);
			return obj;
		} catch (StructException | ReflectiveOperationException e) {
			return null;
		}
	}
}
