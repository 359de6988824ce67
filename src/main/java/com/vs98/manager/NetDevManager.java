/*
 * Keeps a single registry of network cameras keyed by device ID and runs their IOTC sessions and
 * AV clients on background threads. Public methods mostly just queue a DNCmd on the device's
 * DevNode with pushCmd, which wakes the work thread through mEvent. The work thread checks each
 * node in turn: it starts a MsgRunnable to connect, queues a heartbeat, or starts a CmdRunnable
 * that drains the queue through doCmd. MsgRunnable owns the session: it connects, brings the node
 * online when a capacity reply arrives, creates one AVChannel per reported channel, opens extra AV
 * ports and forwards replies to the main-thread Handler. Each AVChannel's video, audio,
 * replay-control and talk threads stop when shared flags are cleared, and VideoRunnable releases
 * the stream by setting avHandle to -1, which stopAVDataDeal polls for.
 */
package com.vs98.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.tutk.IOTC.st_SearchDeviceInfo;
import com.vs98.Structs.JavaStruct;
import com.vs98.Structs.StructUnpacker;
import com.vs98.tsclient.dao.DevItem;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Built once as smNetDev when the class loads; the constructor initializes both SDKs and starts
 * the work thread, so that thread exists from the first use of getInstance().
 */
public class NetDevManager {

	private static final String TAG = "NetDevManager";

	/*
	 * 模块外部使用的错误码
	 */
	public static final int ERR_QF_NO_ERROR = 0; // 没有错误
	/**
	 * sendErrToHandler maps SDK codes into these, and each node keeps one in lastErrCode;
	 * ERR_QF_USER_PASSWORD also stops automatic reconnection through isLoginFail.
	 */
	public static final int ERR_QF_UNKNOW = -1; // 未知错误
	public static final int ERR_QF_BASE = -2; // 底层错误基数
	public static final int ERR_QF_NOT_FIND_DEV = -3; // 在局域网没找到(连不上)设备
	public static final int ERR_QF_USER_PASSWORD = -4; // 设备名或密码错误
	public static final int ERR_QF_DEVICE_OFFLINE = -5; // 设备未上线
	public static final int ERR_QF_ODM_DIFFERENT = -6; // 设备FLAG不对
	public static final int ERR_QF_EXCEED_MAX_SESSION = -7; // 超出最大SESSION限制

	// local data define
	private static final int INVALID_SESSION_ID = -1; // 无效的 SESSION ID

	/**
	 * One device's connection state: its session and main client handle, a pool of AV client
	 * ports, its channels, and a lock-guarded command queue that the work thread drains through
	 * CmdRunnable.
	 */
	public static class DevNode extends DevItem {
		/**
		 * Passed as the timeout to avClientStart2 and avServStart3; needReconnect multiplies it by
		 * 500 (5000 ms between connect attempts) and needSendHeart by 400 (4000 ms between
		 * heartbeats).
		 */
		public static final int TUTK_CONNECT_TIMEOUT = 10;
		/**
		 * Wait per avRecvIOCtrl call in every control-message loop, so each loop rechecks its stop
		 * flags at this pace.
		 */
		public static final int TUTK_RECV_TIMEOUT = 300;
		/**
		 * Milliseconds without a video frame, while only AV_ER_DATA_NOREADY comes back, after
		 * which VideoRunnable ends a stream that is not paused.
		 */
		public static final int TUTK_RECV_VIDEO_TIMEOUT = 30000; // 收不到数据断开的超时
		public static final int TUTK_NOREADY_TIMEOUT = 5;
		/**
		 * Size of portList and portBusy; getMaxPortValue never returns more than this.
		 */
		public static final int TUTK_MAX_PORT_NUM = 16;

		/**
		 * Set by sendErrToHandler and by the ODM check, and reset to ERR_QF_NO_ERROR by setOnline
		 * and by addDev when it queues a relogin.
		 */
		private int lastErrCode;

		/**
		 * Null until the first capacity reply (type 2177) is parsed in MsgRunnable; the DevNode
		 * capability queries and isValidDevice treat null as no support.
		 */
		private CppStruct.SMsgAVIoctrlGetCapacityResp mCapacityResp;

		/**
		 * Slot 0 holds the main client handle and slots 1 and up hold extra AV clients opened
		 * after the capacity reply; -1 marks an empty slot. portBusy marks slots handed out, and
		 * portCursor is where getFreePort starts scanning; all three are guarded by portLock.
		 */
		private int[] portList = new int[TUTK_MAX_PORT_NUM];
		private boolean[] portBusy = new boolean[TUTK_MAX_PORT_NUM];
		private int portCursor;
		private ReentrantLock portLock;
		/**
		 * Indexed by channel number. Shown code only appends to it, so channels and their
		 * callbacks survive reconnects.
		 */
		private List<AVChannel> chnlList = new ArrayList<AVChannel>();

		private CBOnTalk onTalk;

		/**
		 * INVALID_SESSION_ID while no session is open; stopMsgDeal polls until devClear sets it
		 * back to this value.
		 */
		private int mSessionID = INVALID_SESSION_ID;
		private int mClientHandle = -1;
		private int mTalkHandle = -1;
		/**
		 * True while MsgRunnable's receive loop should run; clearing it makes that loop exit and
		 * call devClear.
		 */
		private boolean msgThreadWork = false;
		private List<DNCmd> mCmdList = new ArrayList<DNCmd>();
		private ReentrantLock mCmdLock = new ReentrantLock();
		/**
		 * Time of the last connect attempt. needReconnect waits 5000 ms after it, and
		 * DN_CMD_RELOGIN zeroes it so the next work-thread pass may reconnect at once.
		 */
		private long mLastConnTime = 0;
		private long mLastHeartTime = 0;
		/**
		 * Heartbeats sent since data last arrived; resetHeart zeroes it. If it is still non-zero
		 * when the next heartbeat is due, needSendHeart queues a relogin instead.
		 */
		private int mHeartRequNum = 0;
		/**
		 * Set while MsgRunnable connects or a CmdRunnable drains commands; either one blocks
		 * reconnects and further CmdRunnables for this node.
		 */
		private boolean mThreadWorking = false;
		private boolean isOnline = false;
		private NetDevManager mManager = NetDevManager.getInstance();
		/**
		 * The channel last passed to replayStart, held weakly and returned to the caller as the
		 * replay handle; replayStop sets it to null.
		 */
		private WeakReference<AVChannel> replayChannel;
		private CBRemoteFileSearch onFileSearch;

		/**
		 * portLock must exist before clearAllPort, which locks it; false skips stopping handles
		 * because none are open yet.
		 */
		public DevNode(DevItem item) {
			setDevItem(item);
			portLock = new ReentrantLock();
			clearAllPort(false);
		}

		/**
		 * Also called by addDev to update an existing node's name and credentials in place.
		 */
		private void setDevItem(DevItem item) {
			setId(item.getId());
			setDevID(item.getDevID());
			setUser(item.getUser());
			setPass(item.getPass());
			setDevName(item.getDevName());
		}

		public boolean isLoginFail() {
			return lastErrCode == ERR_QF_USER_PASSWORD;
		}

		public int getLastErrCode() {
			return lastErrCode;
		}

		public void setLastErrCode(int lastErrCode) {
			this.lastErrCode = lastErrCode;
		}

		public boolean isOnline() {
			return isOnline;
		}

		public boolean isReady() {
			return isOnline && isValidDevice();
		}

		/**
		 * Also clears the error code and restarts heartbeat timing, so a new state starts with no
		 * outstanding heartbeat.
		 */
		public void setOnline(boolean online) {
			this.isOnline = online;
			lastErrCode = ERR_QF_NO_ERROR;
			resetHeart();
		}

		/**
		 * devType 3 reports support whatever the flags say, and a missing capacity reply reports
		 * none; chNo is not consulted, and isSuppChat and isSuppPTZ follow the same pattern.
		 */
		public boolean isSuppAudio(int chNo) {
			boolean ret = true;
			if (mCapacityResp == null) {
				ret = false;
			} else if (mCapacityResp.devType != 3) {
				ret = mCapacityResp.suportAudioIn == 1;
			}
			return ret;
		}

		public boolean isSuppChat(int chNo) {
			boolean ret = true;
			if (mCapacityResp == null) {
				ret = false;
			} else if (mCapacityResp.devType != 3) {
				ret = mCapacityResp.suportAudioOut == 1;
			}
			return ret;
		}

		public boolean isSuppPTZ(int chNo) {
			boolean ret = true;
			if (mCapacityResp == null) {
				ret = false;
			} else if (mCapacityResp.devType != 3) {
				ret = mCapacityResp.suportPTZ == 1;
			}
			return ret;
		}

		/**
		 * False with no capacity reply or devType 3; otherwise only devType 2 counts.
		 */
		public boolean isPanorama(int chNo) {
			boolean ret = false;
			if (mCapacityResp != null && mCapacityResp.devType != 3) {
				ret = mCapacityResp.devType == 2;
			}
			return ret;
		}

		/**
		 * Mode 1 with no capacity reply or devType 3; any reported value other than 1 becomes 0.
		 */
		public int panoramaMode(int chNo) {
			int ret;
			if (mCapacityResp == null || mCapacityResp.devType == 3) {
				ret = 1;
			} else {
				ret = mCapacityResp.panoramaMode == 1 ? 1 : 0;
			}
			return ret;
		}

		/**
		 * Unlike !isValidDevice, this is false while no capacity reply exists, so a node that has
		 * never connected is not treated as foreign and may still reconnect.
		 */
		private boolean isDiffODM() {
			return mCapacityResp != null && mCapacityResp.odmID != smNetDev.odmFlag;
		}

		public boolean isValidDevice() {
			return mCapacityResp != null && mCapacityResp.odmID == smNetDev.odmFlag;
		}

		public CppStruct.SMsgAVIoctrlGetCapacityResp getmCapacityResp() {
			return mCapacityResp;
		}

		/**
		 * With freeToPort, stops each extra AV client but skips mClientHandle, which devClear
		 * stops on its own right after.
		 */
		private void clearAllPort(boolean freeToPort) {
			portLock.lock();
			portCursor = 0;
			for (int i = 0; i < TUTK_MAX_PORT_NUM; ++i) {
				if (freeToPort && portList[i] != mClientHandle && portList[i] != -1) {
					AVAPIs.avClientStop(portList[i]);
				}
				portList[i] = -1;
				portBusy[i] = false;
			}
			portLock.unlock();
		}

		/**
		 * One port for single-channel devices, otherwise one per channel plus the main one, capped
		 * at 16; e.g. 4 channels give 5 and 20 give 16.
		 */
		private int getMaxPortValue() {
			return mCapacityResp.suportChannelNum > 1 ? Math.min(mCapacityResp.suportChannelNum + 1, TUTK_MAX_PORT_NUM) : 1;
		}

		/**
		 * Scans round-robin from portCursor over the first getMaxPortValue slots and marks the
		 * first free one busy. E.g. 3 ports, cursor 2, slot 2 busy: it checks slot 2, then slot 0,
		 * takes slot 0 and moves the cursor to 1. Returns that slot's handle, which is -1 if its
		 * extra client never opened, or -1 when all slots are busy.
		 */
		public int getFreePort() {
			int allCh = getMaxPortValue();
			int retValue = -1;
			int pos;
			portLock.lock();
			for (int i = 0; i < allCh; ++i) {
				pos = (portCursor + i) % allCh;
				if (!portBusy[pos]) {
					portBusy[pos] = true;
					portCursor = pos + 1;
					retValue = portList[pos];
					break;
				}
			}
			portLock.unlock();
			return retValue;
		}

		/**
		 * Frees the first slot holding this handle; -1 is ignored because empty slots also hold
		 * -1.
		 */
		public void recyclePort(int value) {
			portLock.lock();
			if (value != -1) {
				for (int i = 0; i < TUTK_MAX_PORT_NUM; ++i) {
					if (portList[i] == value) {
						portBusy[i] = false;
						break;
					}
				}
			}
			portLock.unlock();
		}

		/**
		 * Null for channel numbers that no capacity reply has created yet.
		 */
		AVChannel getAVChannel(int chNo) {
			return (chNo >= chnlList.size()) ? null : chnlList.get(chNo);
		}

		public boolean isWorking() {
			return mThreadWorking;
		}

		public void setWorking(boolean working) {
			this.mThreadWorking = working;
		}

		/**
		 * Offline nodes reject everything except DN_CMD_RELOGIN. A queued entry with the same
		 * code, channel and param1 is replaced. A queued paired close (code + DN_CMD_BASE_PAIR) is
		 * removed along with the new command, e.g. an OPEN_TALK for channel 1 meeting a queued
		 * CLOSE_TALK for channel 1 leaves neither. param1 is compared with ==, so boxed values
		 * match only when they are the same object.
		 */
		public boolean pushCmd(DNCmd cmd) {
			boolean ret = true;
			if ((isOnline() || cmd.cmdCode == DN_CMD_RELOGIN)) {
				DNCmd posCmd;
				boolean insert = true;
				mCmdLock.lock();

				Iterator<DNCmd> i = mCmdList.iterator();
				while (i.hasNext()) {
					posCmd = i.next();
					if (posCmd.cmdCode == cmd.cmdCode && posCmd.channelNo == cmd.channelNo && posCmd.param1 == cmd.param1) {
						i.remove();
					}
					if (posCmd.cmdCode == cmd.cmdCode + DN_CMD_BASE_PAIR && posCmd.channelNo == cmd.channelNo
							&& posCmd.param1 == cmd.param1) {
						insert = false;
						i.remove();
					}
				}
				if (insert) {
					mCmdList.add(cmd);
					synchronized (mManager.mEvent) {

						// Wakes WorkRunnable from its 2000 ms wait so the new command is scheduled
						// without delay.
						mManager.mEvent.notify();
					}
				}

				mCmdLock.unlock();
			} else {
				ret = false;
			}
			return ret;
		}

		/**
		 * False while offline even if commands are queued, so a DN_CMD_RELOGIN queued on an
		 * offline node waits until devConnect clears the queue.
		 */
		public boolean needDoCmd() {
			boolean ret = false;
			if (isOnline()) {
				mCmdLock.lock();
				if (!mCmdList.isEmpty()) {
					ret = true;
				}

				mCmdLock.unlock();
			}
			return ret;
		}

		/**
		 * Retries come at least 5000 ms apart, and only when no MsgRunnable or CmdRunnable is
		 * active. A stored login failure or a differing ODM stops retries altogether.
		 */
		public boolean needReconnect() {
			return !isOnline() && !isLoginFail() && !isDiffODM() && !isWorking() && !msgThreadWork &&
				(System.currentTimeMillis() - mLastConnTime) >= (TUTK_CONNECT_TIMEOUT * 500);
		}

		/**
		 * Due every 4000 ms while online and idle. Returns true when no heartbeat is outstanding;
		 * otherwise it queues a relogin, because nothing has arrived since the last heartbeat. Any
		 * received reply or frame calls resetHeart.
		 */
		public boolean needSendHeart() {
			boolean ret = false;
			if (isOnline() && !isWorking()) {
				final long lCurTime = System.currentTimeMillis();
				if ((lCurTime - mLastHeartTime) >= (TUTK_CONNECT_TIMEOUT * 400)) {
					mLastHeartTime = lCurTime;
					if (mHeartRequNum > 0) {
						pushCmd(new DNCmd(DN_CMD_RELOGIN));
						iLog(TAG, "needSendHeart() DN_CMD_RELOGIN");
					} else {
						ret = true;
					}
				}
			}
			return ret;
		}

		private void resetHeart() {
			mLastHeartTime = System.currentTimeMillis();
			mHeartRequNum = 0;
		}

		/**
		 * Takes one command per call from the head of the queue. A heartbeat is dropped while
		 * other commands follow it, so it runs only as the last entry: e.g. [HB, CONFIG_GET]
		 * yields CONFIG_GET and discards HB.
		 */
		public void doCmd() {
			if (!isOnline()) {
				return;
			}
			DNCmd posCmd = null;

			mCmdLock.lock();
			while (!mCmdList.isEmpty()) {
				posCmd = mCmdList.remove(0);

				if (posCmd.cmdCode == DN_CMD_HARTBEAT) {
					if (mCmdList.isEmpty()) {
						break;
					} else {
						posCmd = null;
						continue;
					}
				}
				break;
			}
			mCmdLock.unlock();
			if (posCmd == null) {
				return;
			}

			// Channel commands for a channel that does not exist are dropped without notice.
			switch (posCmd.cmdCode) {
			case DN_CMD_OPEN_AV:
			case DN_CMD_CLOSE_AV:
			case DN_CMD_OPEN_TALK:
			case DN_CMD_CLOSE_TALK:
			case DN_CMD_CHANNEL_CONTROL_MSG:
			case DN_CMD_REPLAY_STOP: {
				AVChannel avChannel = getAVChannel(posCmd.channelNo);
				if (avChannel != null) {
					switch (posCmd.cmdCode) {
					case DN_CMD_OPEN_AV:
						avChannel.onPlayState = (CBPlayState) (posCmd.param2);
						// startAVDataDeal first waits for any stream already on this channel to
						// stop, then takes a port and starts VideoRunnable.
						avChannel.startAVDataDeal((Integer) (posCmd.param1));
						break;
					case DN_CMD_CLOSE_AV:
						// A replay's callback, set since the close was asked for, stays.
						if (avChannel.onPlayState == posCmd.param2) {
							avChannel.onPlayState = null;
						}
						avChannel.stopAVDataDeal();
						break;
					case DN_CMD_OPEN_TALK:
						if (!avChannel.isTalk) {
							// isTalk is set by TalkRunnable once it runs, not here.
							new Thread(new AVChannel.TalkRunnable(avChannel), String.format("TalkRunnable(id=%s, ch=%d)", getDevID(), posCmd.channelNo))
									.start();
						}
						break;
					// Clearing isTalk ends TalkRunnable's loop, and that loop does the teardown.
					case DN_CMD_CLOSE_TALK:
						avChannel.isTalk = false;
						break;
					case DN_CMD_CHANNEL_CONTROL_MSG:
						// Goes out on the channel's own port, or through sendIOMsg when that port
						// is the main client handle.
						avChannel.sendCtrlMsg((Integer) (posCmd.param1), (byte[]) (posCmd.param2));
						break;
					case DN_CMD_REPLAY_STOP:
						avChannel.onPlayState = null;
						avChannel.stopAVDataDeal();
						break;
					}
				}
				break;
			}
			case DN_CMD_HARTBEAT: {
				CppStruct.SMsgAVIoctrlHeartbeatReq heartbeatReq = new CppStruct.SMsgAVIoctrlHeartbeatReq();
				// Counts unanswered heartbeats, so the first heartbeat after a reply carries 1.
				heartbeatReq.seqNo = ++mHeartRequNum;
				heartbeatReq.timeStamp = System.currentTimeMillis();
				sendIOMsg(2192, CppStruct.toBuffer(heartbeatReq)); // 心跳请求
				break;
			}
			case DN_CMD_CONFIG_GET:
			case DN_CMD_CONFIG_SET:
			case DN_CMD_PTZ_CTRL:
			case DN_CMD_RECORD_SEARCH:
			case DN_CMD_REPLAY_START:
			case DN_CMD_CONTROL_MSG: {
				// param1 is the IO type and param2 the body, as the public request methods build
				// them.
				sendIOMsg((Integer) (posCmd.param1), (byte[]) (posCmd.param2));
				break;
			}
			case DN_CMD_RELOGIN: {
				// stopMsgDeal blocks this CmdRunnable until MsgRunnable's devClear closes the
				// session; the zeroed mLastConnTime then lets needReconnect fire on the next pass.
				mLastConnTime = 0;
				if (isOnline()) {
					stopMsgDeal();
				}
				break;
			}
			}
		}

		/**
		 * Does nothing until TalkRunnable has stored mTalkHandle, and channelNo is not used. Each
		 * buffer goes out as one audio frame stamped with the current milliseconds cast to int.
		 */
		private void sendTalkData(int channelNo, byte[] data) {
			if (mTalkHandle != -1) {
				int hErr;
				CppStruct.FrameInfo frameInfo = new CppStruct.FrameInfo();
				byte[] fiBuff;
				frameInfo.codec_id = 138;
				frameInfo.flags = 2;
				frameInfo.timestamp = (int) System.currentTimeMillis();

				fiBuff = CppStruct.toBuffer(frameInfo);
				if (sdkError(hErr = AVAPIs.avSendAudioData(mTalkHandle, data, data.length, fiBuff, fiBuff.length))) {
					eLog(TAG, hErr, "avSendAudioData(length=%d)", data.length);
				}
			}
		}

		/**
		 * Uses only the main client handle, and a null body is sent as zero bytes. Returns false
		 * when no client is open or the SDK returns a negative code.
		 */
		private boolean sendIOMsg(int ioType, byte[] ioData) {
			boolean ret = false;
			int hErr;
			if (mClientHandle != -1) {
				byte[] ioBuff = ioData;
				if (ioBuff == null) {
					ioBuff = new byte[0];
				}

				// 心跳请求不打印
				if (ioType != 2192) {
					iLog(TAG, "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)", getDevID(), mClientHandle, ioType, ioBuff.length);
				}
				hErr = AVAPIs.avSendIOCtrl(mClientHandle, ioType, ioBuff, ioBuff.length);
				if (sdkError(hErr)) {
					eLog(TAG, hErr, "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)", getDevID(), mClientHandle, ioType,
							ioBuff.length);
				} else {
					ret = true;
				}
			}

			return ret;
		}

		/**
		 * Reuses an open session, or gets a free session ID and connects by UID; on success the
		 * returned code becomes mSessionID. It then empties the queue, which drops any
		 * DN_CMD_RELOGIN waiting there, and starts the main AV client on index 0, which fills
		 * portList[0]. A failure closes the session and reports a mapped error through
		 * sendErrToHandler.
		 */
		private boolean devConnect() {
			mLastConnTime = System.currentTimeMillis();
			int hErr;

			if (mSessionID == INVALID_SESSION_ID) {
				int freeSID = IOTCAPIs.IOTC_Get_SessionID();
				if (freeSID < 0) {
					eLog(TAG, freeSID, "IOTC_Initialize2()");
					return false;
				}

				hErr = IOTCAPIs.IOTC_Connect_ByUID_Parallel(getDevID(), freeSID);
				if (sdkError(hErr)) {
					IOTCAPIs.IOTC_Session_Close(freeSID);
					mManager.sendErrToHandler(DevNode.this, getFuncName(), hErr);
					eLog(TAG, hErr, "IOTC_Connect_ByUID_Parallel(%s, %d)", getDevID(), freeSID);
					return false;
				}

				St_SInfoEx sinfo = new St_SInfoEx();
				String[] mode = { "P2P", "RELAY", "LAN" };
				mSessionID = hErr;

				hErr = IOTCAPIs.IOTC_Session_Check_Ex(mSessionID, sinfo);
				iLog(TAG, "startMsgDeal() sid=%d, uid: %s, remote:%s:%d, wan:%s:%d, Mode=%s, NAT[%d], RemoteNAT[%d], Relaytype[%d], "
						+ "IOTCVersion[%d.%d.%d.%d], ", mSessionID, getDevID(), new String(sinfo.RemoteIP).trim(), sinfo.RemotePort, new String(
						sinfo.RemoteWANIP).trim(), sinfo.RemoteWANPort, mode[sinfo.Mode], sinfo.LocalNatType, sinfo.RemoteNatType, sinfo.RelayType,
						sinfo.IOTCVersion >> 24 & 0xFF, sinfo.IOTCVersion >> 16 & 0xFF, sinfo.IOTCVersion >> 8 & 0xFF,
						sinfo.IOTCVersion & 0xFF);
			}

			mCmdLock.lock();
			mCmdList.clear();
			mCmdLock.unlock();

			int[] serviceType = new int[1];
			int[] resend = new int[1];
			// Index 0 here; MsgRunnable opens indexes 1 and up on the same session after the
			// capacity reply.
			hErr = AVAPIs.avClientStart2(mSessionID, getUser(), getPass(), TUTK_CONNECT_TIMEOUT, serviceType, 0, resend);
			if (sdkError(hErr)) {
				// Resetting mSessionID makes the next attempt open a new session instead of
				// reusing this one.
				IOTCAPIs.IOTC_Session_Close(mSessionID);
				mSessionID = INVALID_SESSION_ID;
				mManager.sendErrToHandler(DevNode.this, getFuncName(), hErr);
				eLog(TAG, hErr, "avClientStart2: [%s], sid[%d],  user[%s]", getDevID(), mSessionID, getUser());
				return false;
			}

			mClientHandle = hErr;
			portList[0] = hErr;
			return true;
		}

		/**
		 * Called only at the end of MsgRunnable. It marks the node offline, tells the UI the
		 * connection is gone, then stops the extra ports, the main client and the session.
		 * Resetting mSessionID last releases any stopMsgDeal waiting on it.
		 */
		private void devClear() {
			msgThreadWork = false;
			setOnline(false);
			Intent intent = new Intent();
			intent.putExtra("succ", false);
			sendMsgToHandler(WHAT_ON_MSG_CONNECT, getDevID(), intent);

			clearAllPort(true);

			if (mClientHandle != -1) {
				AVAPIs.avClientStop(mClientHandle);
				mClientHandle = -1;
			}
			if (mSessionID != INVALID_SESSION_ID) {
				IOTCAPIs.IOTC_Session_Close(mSessionID);
				mSessionID = INVALID_SESSION_ID;
			}
		}

		/**
		 * Stops every channel's stream first, then clears msgThreadWork and polls every 50 ms.
		 * Returns at once without a session; otherwise only after a running MsgRunnable has called
		 * devClear.
		 */
		private void stopMsgDeal() {
			for (int i = 0; i < chnlList.size(); ++i) {
				chnlList.get(i).stopAVDataDeal();
			}

			while (mSessionID != INVALID_SESSION_ID) {
				if (msgThreadWork) {
					msgThreadWork = false;
				}
				msSleep(50);
			}
		}

		/**
		 * Covers one connection: connect, receive control replies until a disconnect code, an ODM
		 * mismatch or a cleared msgThreadWork, then devClear. WorkRunnable starts it when
		 * needReconnect holds.
		 */
		private static class MsgRunnable implements Runnable {
			static final int MSG_BUF_SIZE = 200 * 1024; // 浪费了内存 为了avRecvIOCtrl返回buf满
			private DevNode devNode;

			public MsgRunnable(DevNode node) {
				devNode = node;
			}

			@Override
			public void run() {
				int hErr;
				int[] msgType = new int[1];
				byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
				boolean loop = true;

				Thread.currentThread().setName(String.format("MsgRunnable(id = %s)", devNode.getDevID()));

				// mThreadWorking keeps needReconnect false during the connect; msgThreadWork is
				// set only after a successful connect.
				devNode.mThreadWorking = true;
				if (!devNode.devConnect()) {
					devNode.mThreadWorking = false;
					return;
				}

				devNode.resetHeart();
				devNode.mThreadWorking = false;
				devNode.msgThreadWork = true;

				// Sends type 2176 with an empty body; the node comes online only when the device's
				// 2177 reply parses as the capacity struct.
				devNode.sendIOMsg(2176, null);

				while (loop && devNode.msgThreadWork && !Thread.currentThread().isInterrupted()) {
					// Negative results other than the three disconnect codes, such as a receive
					// timeout, just repeat the loop.
					hErr = AVAPIs.avRecvIOCtrl(devNode.mClientHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, TUTK_RECV_TIMEOUT);
					if (hErr < 0) {
						switch (hErr) {
						case -20016:
						case -20015:
						case AVAPIs.AV_ER_INVALID_SID: // 连接断开, 断开原因不用区分
							eLog(TAG, hErr, "MsgRunnable() exit, devID=%s", devNode.getDevID());
							loop = false;
						default:
							break;
						}
						continue;
					}
					// Any reply counts as proof of life and clears the heartbeat count.
					devNode.resetHeart();
					switch (msgType[0]) {
					case 2177: { // 设备能力应答
						devNode.mCapacityResp = CppStruct.fromBuffer(ioCtrlBuf, CppStruct.SMsgAVIoctrlGetCapacityResp.class);
						// A device from another ODM ends the session. The check after the loop
						// restores the error, and needReconnect then never retries.
						if (devNode.isDiffODM()) {
							devNode.setLastErrCode(ERR_QF_ODM_DIFFERENT);
							loop = false;
							break;
						}
						if (devNode.mCapacityResp.suportChannelNum == 0) {
							// 没通道的设备默认也有通道
							devNode.mCapacityResp.suportChannelNum = 1;
						}
						// Only channels that are missing get appended, so existing AVChannel
						// objects and their callbacks survive a reconnect; e.g. 1 existing and 4
						// reported adds channels 1 to 3.
						int i = devNode.chnlList.size();
						for (; i < devNode.mCapacityResp.suportChannelNum; ++i) {
							devNode.chnlList.add(new AVChannel(devNode, i));
						}
						devNode.setCamNum(devNode.chnlList.size());

						// Set only here, so pushCmd rejects ordinary commands until the capacity
						// reply has arrived.
						devNode.isOnline = true;
						Intent intent = new Intent();
						intent.putExtra("succ", true);
						sendMsgToHandler(WHAT_ON_MSG_CONNECT, devNode.getDevID(), intent);
						// Extra clients open only while slot 1 is empty, i.e. on a session's first
						// capacity reply. Each index gets its own avClientStart2 on the session;
						// e.g. 4 channels give indexes 1 to 4. The first failure stops the loop
						// and leaves later slots at -1.
						boolean needPort = (devNode.portList[1] == -1);
						int allCh = devNode.getMaxPortValue();
						for (i = 1; needPort && i < allCh; ++i) {
							int[] serviceType = new int[1];
							int[] resend = new int[1];
							hErr = AVAPIs.avClientStart2(devNode.mSessionID, devNode.getUser(), devNode.getPass(), TUTK_CONNECT_TIMEOUT,
									serviceType, i, resend);

							if (sdkError(hErr)) {
								break;
							} else {
								devNode.portLock.lock();
								devNode.portList[i] = hErr;
								devNode.portLock.unlock();
							}
						}
						break;
					}
					case 793: { // 录像列表应答
						// Read little-endian as a header followed by resp.count event records;
						// reading stops at the first record that fails to parse. Results are
						// dropped when no search callback is set, and onEnd follows only when
						// endflag is 1.
						StructUnpacker up = JavaStruct.getUnpacker(new ByteArrayInputStream(ioCtrlBuf), ByteOrder.LITTLE_ENDIAN);
						CppStruct.SMsgAVIoctrlListEventResp resp = CppStruct.readObj(up, CppStruct.SMsgAVIoctrlListEventResp.class);
						if (devNode.onFileSearch != null) {
							ArrayList<CppStruct.SAvEvent> listEvent = new ArrayList<CppStruct.SAvEvent>();
							for (int i = 0; i < resp.count; i++) {
								CppStruct.SAvEvent event = CppStruct.readObj(up, CppStruct.SAvEvent.class);
								if (event != null) {
									listEvent.add(event);
								} else {
									break;
								}
							}
							devNode.onFileSearch.onFetch(listEvent);
							if (resp.endflag == 1) {
								devNode.onFileSearch.onEnd();
							}
						}
						break;
					}

					case 795: { // 回放控制应答
						CppStruct.SMsgAVIoctrlPlayRecordResp resp = CppStruct.fromBuffer(ioCtrlBuf, CppStruct.SMsgAVIoctrlPlayRecordResp.class);
						if (resp == null) {
							Log.e(TAG, "run: resp is empty");
							loop = false;
							break;
						}
						// Ignored unless a replay handle is active; replayStop clears it.
						if (devNode.replayChannel == null) {
							break;
						}
						switch (resp.command) {
						// Reply to the command 16 that replayStart sends. A non-negative result is
						// the AV index the replay is served on, and a new VideoRunnable opens its
						// own client there. A negative result reports onError(0).
						case 16:
							if (resp.result >= 0) {
								new Thread(new AVChannel.VideoRunnable(devNode.replayChannel.get(), resp.result), String.format("VideoRunnable(id=%s, ch=%d, replay)",
										devNode.getDevID(), devNode.replayChannel.get().getChannelNo())).start();
							} else {
								eLog(TAG, resp.result, "AVIOCTRL_RECORD_PLAY_START error devid=%s, ch=%d", devNode.getDevID(),
										devNode.replayChannel.get().getChannelNo());
								AVChannel avChannel = devNode.replayChannel.get();
								if (avChannel != null && avChannel.onPlayState != null) {
									avChannel.onPlayState.onError(0);
								}
							}
							break;
						case 7:
							// Command 7 reports onError(1) to the replay channel's callback.
							AVChannel avChannel = devNode.replayChannel.get();
							if (avChannel != null && avChannel.onPlayState != null) {
								avChannel.onPlayState.onError(1);
							}
							break;
						default:
							iLog(TAG, "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP devid=%s, ch=%d, unknow msgcode: %d ", devNode.getDevID(), devNode
									.replayChannel.get().getChannelNo(), resp.command);
							break;
						}

						break;
					}
					case 785:
					case 787:
					case 817:
					case 819:
					case 833:
					case 897:
					case 929:
					case 945:
					case 2135:
					case 2179:
					case 2183:
					case 2185:
					case 2187:
					case 2189:
					{
						// 配置类应答转发给上层
						Intent intent = new Intent();
						// Copies exactly the received hErr bytes, so the forwarded body carries no
						// leftovers from earlier replies; it reaches CBOnCfgMsg on the main
						// thread.
						byte[] bufferByte = new byte[hErr];
						System.arraycopy(ioCtrlBuf, 0, bufferByte, 0, hErr);
						intent.putExtra("msgType", msgType[0]);
						intent.putExtra("body", bufferByte);
						sendMsgToHandler(WHAT_ON_CFG, devNode.getDevID(), intent);
						break;
					}
					case 2193: // 心跳应答
						break;
					default:
						iLog(TAG, "avRecvIOCtrl(unknow msgcode=0x%x) = %d, devID=%s", msgType[0], hErr, devNode.getDevID());
						break;
					}
				}

				devNode.devClear();
				// devClear() resets the error code; a different ODM keeps its own.
				if (devNode.isDiffODM()) {
					devNode.setLastErrCode(ERR_QF_ODM_DIFFERENT);
				}
				iLog(TAG, "MsgRunnable() exit, devID=%s", devNode.getDevID());
			}
		}

	}

	/**
	 * One camera channel of a DevNode. avHandle is the AV client its stream uses, and
	 * avDataThreadWork is the shared run flag for its video, audio and replay-control threads. The
	 * public open and replay methods set onAVData and onPlayState before their commands run.
	 */
	public static class AVChannel {
		/**
		 * True during a talk session. Clearing it ends TalkRunnable, and while it is set
		 * AudioRunnable drops received audio.
		 */
		private boolean isTalk;
		/**
		 * -1 when idle. It comes from the port pool for live streams or from VideoRunnable for
		 * replay, and VideoRunnable sets it back to -1 on exit, which stopAVDataDeal waits for.
		 */
		private int avHandle;
		private int channelNo;
		private int streamType;
		private DevNode owner;
		private boolean avDataThreadWork;
		/**
		 * While true, VideoRunnable restarts its no-data timer instead of ending the replay.
		 */
		private boolean replayPause;
		/**
		 * Set by cleanBuffer on a seek. While it is non-zero, VideoRunnable drops replay frames
		 * until one reaches it.
		 */
		private long seekReplayTime;
		public CBOnAVData onAVData = null;
		public CBPlayState onPlayState;

		public AVChannel(DevNode devNode, int channelNo) {
			this.channelNo = channelNo;
			avHandle = -1;
			owner = devNode;
			streamType = 0;
			isTalk = false;
			avDataThreadWork = false;
		}

		public int getChannelNo() {
			return channelNo;
		}

		/**
		 * These read the raw capacity flags without DevNode's devType 3 override, and need a
		 * capacity reply to exist.
		 */
		public boolean isSuppAudio() {
			return owner.mCapacityResp.suportAudioIn == 1;
		}

		public boolean isSuppChat() {
			return owner.mCapacityResp.suportAudioOut == 1;
		}

		public boolean isSuppPTZ() {
			return owner.mCapacityResp.suportPTZ == 1;
		}

		public boolean isPanorama() {
			return owner.mCapacityResp.devType == 2;
		}

		public int panoramaMode() {
			return owner.mCapacityResp.panoramaMode;
		}

		/**
		 * Drops frames already buffered locally and arms seek skipping in VideoRunnable; nothing
		 * happens while no stream is open.
		 */
		public void cleanBuffer(long beginTime) {
			if (avHandle != -1) {
				AVAPIs.avClientCleanLocalBuf(avHandle);
				seekReplayTime = beginTime;
			}
		}

		private boolean sendCtrlMsg(int msgCode, byte[] msgBody) {
			boolean ret = false;
			int hErr;
			byte[] body;
			if (avHandle != -1) {
				if (avHandle == owner.mClientHandle) {
					ret = owner.sendIOMsg(msgCode, msgBody);
				} else {
					body = msgBody;
					if (body == null) {
						body = new byte[0];
					}
					iLog(TAG, "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)", owner.getDevID(), avHandle, msgCode,
							getChannelNo(), body.length);
					if (sdkError(hErr = AVAPIs.avSendIOCtrl(avHandle, msgCode, body, body.length))) {
						eLog(TAG, hErr, "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)", owner.getDevID(), avHandle,
								msgCode, getChannelNo(), body.length);
					} else {
						ret = true;
					}
				}
			}
			return ret;
		}

		/**
		 * Always stops the current stream first, and returns false without sending anything when
		 * no port is free. Otherwise it sends type 511 with the channel, stream number and audio
		 * flag on that port, and recycles the port if the send fails. On success it queues a
		 * quality message and starts VideoRunnable, which starts the audio thread.
		 */
		public boolean startAVDataDeal(int streaType) {
			boolean ret = false;
			stopAVDataDeal();

			avHandle = owner.getFreePort();

			if (avHandle != -1) {
				iLog(TAG, "startAVDataDeal()  [%s], sid[%d], ch:%d, ioport:%d", owner.getDevID(), owner.mSessionID, getChannelNo(), avHandle);
				streamType = streaType;
				CppStruct.SMsgAVIoctrlAVStream msgStramReq = new CppStruct.SMsgAVIoctrlAVStream();
				msgStramReq.channel = getChannelNo();
				msgStramReq.streamNo = (byte) streamType;
				msgStramReq.sendAudio = (byte) (isSuppAudio() ? 1 : 0);
				if (!sendCtrlMsg(511, CppStruct.toBuffer(msgStramReq))) {
					if (avHandle != -1) {
						owner.recyclePort(avHandle);
					}
					avHandle = -1;
					if (isTalk) {
						isTalk = false;
					}
					return ret;
				}

				// 直接设定质量
				CppStruct.SMsgAVIoctrlSetStreamCtrlReq msgQualityReq = new CppStruct.SMsgAVIoctrlSetStreamCtrlReq();
				msgQualityReq.channel = getChannelNo();
				msgQualityReq.streamNo = (byte) streamType;
				// Quality 2 for stream type 1 and 1 for any other. The message is queued, so the
				// CmdRunnable running this command handles it next.
				msgQualityReq.quality = (byte) ((streamType == 1) ? 2 : 1);
				owner.pushCmd(new DNCmd(DN_CMD_CONTROL_MSG, getChannelNo(), 800, CppStruct
						.toBuffer(msgQualityReq)));
				new Thread(new VideoRunnable(this, VideoRunnable.REPLAY_INDEX_INVALID), String.format("VideoRunnable(id=%s, ch=%d)",
						owner.getDevID(), getChannelNo())).start();
				ret = true;
			}

			return ret;
		}

		/**
		 * Clears the run flag and waits in 50 ms steps until VideoRunnable sets avHandle to -1 on
		 * exit. Returns at once when no stream is open.
		 */
		public void stopAVDataDeal() {
			while (avHandle != -1) {
				if (avDataThreadWork) {
					avDataThreadWork = false;
				}
				msSleep(50);
			}
		}

		/**
		 * Receives video for one channel. replayIndex -1 means live stream on a port taken from
		 * getFreePort(); otherwise it opens its own client on that AV index for replay.
		 */
		private static class VideoRunnable implements Runnable {
			static final int AV_BUF_SIZE = 1024 * 1024; // 浪费了内存 为了avRecvFrameData2返回buf满
			/**
			 * Size of the buffer that CppStruct.FrameInfo is parsed from.
			 */
			static final int FRAME_INFO_SIZE = 16;
			static final int REPLAY_INDEX_INVALID = -1;
			private AVChannel avChannel;
			private int replayIndex;

			public VideoRunnable(AVChannel avChannel, int replayIndex) {
				this.avChannel = avChannel;
				this.replayIndex = replayIndex;
			}

			@Override
			public void run() {
				int hErr;
				byte[] frmInfoBuff = new byte[FRAME_INFO_SIZE];

				byte[] avData = new byte[AV_BUF_SIZE];
				int[] outBufSize = new int[1];
				int[] outFrmSize = new int[1];
				int[] outFrmInfoSize = new int[1];
				int[] frmNo = new int[1];

				int codecid = 0;
				int lastFrameTimestamp = 0;
				boolean needIFrame = true;
				boolean loop = true;
				CppStruct.SMsgAVIoctrlAVStream msgStramReq = new CppStruct.SMsgAVIoctrlAVStream();
				final boolean isLiveStream = REPLAY_INDEX_INVALID == replayIndex;
				// Captured at start so the exit report goes only to this stream's own callback;
				// see the check before the final log.
				final CBPlayState onPlayState = avChannel.onPlayState;
				CppStruct.FrameInfo frameInfo;

				// A live stream already has its port from startAVDataDeal, so only the
				// stop-message body is prepared here. A replay opens a client on the given AV
				// index of the same session and starts ReplayMsgRunnable on it.
				if (isLiveStream) {
					msgStramReq.channel = avChannel.getChannelNo();
					msgStramReq.streamNo = (byte) avChannel.streamType;
					msgStramReq.sendAudio = (byte) (avChannel.isSuppAudio() ? 1 : 0);
				} else {
					int[] serviceType = new int[1];
					int[] resend = { 1 };
					hErr = AVAPIs.avClientStart2(avChannel.owner.mSessionID, avChannel.owner.getUser(), avChannel.owner.getPass(), DevNode.TUTK_CONNECT_TIMEOUT,
							serviceType, replayIndex, resend);
					if (sdkError(hErr)) {
						avChannel.owner.mManager.sendErrToHandler(avChannel.owner, getFuncName(), hErr);
						eLog(TAG, hErr, "avClientStart2: [%s], sid[%d],  user[%s], replay avindex:%d", avChannel.owner.getDevID(),
								avChannel.owner.mSessionID, avChannel.owner.getUser(), replayIndex);
						if (avChannel.onPlayState != null) {
							avChannel.onPlayState.onError(0);
						}
						return;
					}
					avChannel.avHandle = hErr;
					avChannel.replayPause = false;
					avChannel.seekReplayTime = 0;
					// Set before ReplayMsgRunnable starts, whose loop exits at once when it is false.
					avChannel.avDataThreadWork = true;
					new Thread(new ReplayMsgRunnable(avChannel), String.format("ReplayMsgRunnable(id=%s, ch=%d)", avChannel.owner.getDevID(),
							avChannel.getChannelNo())).start();
				}

				// Set before AudioRunnable starts, whose loop exits at once when it is false.
				avChannel.avDataThreadWork = true;

				new Thread(new AudioRunnable(avChannel, !isLiveStream), String.format("AudioRunnable(id=%s, ch=%d)", avChannel.owner.getDevID(),
						avChannel.getChannelNo())).start();

				long recvFrmTime = System.currentTimeMillis();
				recvLoop:
				while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {
					hErr = AVAPIs.avRecvFrameData2(avChannel.avHandle, avData, AV_BUF_SIZE, outBufSize, outFrmSize, frmInfoBuff, FRAME_INFO_SIZE,
							outFrmInfoSize, frmNo);
					if (hErr >= 0) {
						recvFrmTime = System.currentTimeMillis();
						// Each frame also counts as proof of life for the device heartbeat.
						avChannel.owner.resetHeart();
						frameInfo = CppStruct.fromBuffer(frmInfoBuff, CppStruct.FrameInfo.class);
						// Frames tagged with another channel index are dropped, and so is every
						// frame while no data callback is set.
						if (frameInfo.cam_index != avChannel.getChannelNo()) {
							continue;
						}
						if (avChannel.onAVData == null) {
							continue;
						}
						// 回放时认定只能向后追赶，不能向前回播
						if (!isLiveStream && avChannel.seekReplayTime > 0) {
							// While a seek is pending, frames within 30 of the last delivered
							// reserve2 or earlier than the target are dropped. E.g. last 1000,
							// target 1500: 1010 and 1200 are dropped, while 1500 clears the seek
							// and forces a wait for a key frame.
							if (Math.abs(frameInfo.reserve2 - lastFrameTimestamp) < 30 || frameInfo.reserve2 < avChannel.seekReplayTime) {
								continue;
							}
							avChannel.seekReplayTime = 0;
							needIFrame = true;
						}
						lastFrameTimestamp = frameInfo.reserve2;
						// codecid starts at 0, so the first frame always lands here. Codec 78
						// reports header 28, 80 reports 29, and others report none; every change
						// then waits for a key frame.
						if (codecid != frameInfo.codec_id) {
							codecid = frameInfo.codec_id;
							switch (codecid) {
							case 78: {
								avChannel.onAVData.onHeadFrame(28, 0, 0, 0, 0);
								break;
							}
							case 80: {
								avChannel.onAVData.onHeadFrame(29, 0, 0, 0, 0);
								break;
							}
							default:
								break;
							}
							needIFrame = true;
						}
						// flags 1 marks a key frame. Other frames are skipped until one arrives
						// after start, a codec change, a seek, or a lost or incomplete frame.
						if (needIFrame) {
							if (frameInfo.flags != 1) {
								iLog(TAG, "VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d, not IPC_FRAME_FLAG_IFRAME", hErr,
										avChannel.owner.getDevID(), avChannel.getChannelNo(), outBufSize[0]);
								continue;
							}
							needIFrame = false;
						}
						// Live frames use the device timestamp as unsigned. Replay frames take
						// reserve2 as seconds plus the millisecond part of timestamp, e.g.
						// reserve2 1000 and timestamp 123456 give 1000456.
						long timestamp = toUnsignedInt(frameInfo.timestamp);
						if (!isLiveStream) {
							timestamp = toUnsignedInt(frameInfo.reserve2) * 1000 + (toUnsignedInt(frameInfo.timestamp) % 1000);
						}
						// A non-negative result is the frame length; type 0 marks video, and flag
						// 1 a key frame.
						avChannel.onAVData.onFrameData(avData, hErr, 0, (frameInfo.flags == 1) ? 1 : 0, timestamp);
					} else {
						switch (hErr) {
						case AVAPIs.AV_ER_DATA_NOREADY: // 暂时没有数据
							// Past 30000 ms with no frame, a paused replay restarts the timer and
							// any other stream ends. Below that it sleeps 5 ms, and an interrupt
							// during the sleep ends the loop.
							if (System.currentTimeMillis() - recvFrmTime > DevNode.TUTK_RECV_VIDEO_TIMEOUT) {
								if (avChannel.replayPause) {
									recvFrmTime = System.currentTimeMillis();
								} else {
									eLog(TAG, 0, "VideoRunnable().avRecvFrameData2(), devID=%s, ch=%d, 超时没数据", avChannel.owner.getDevID(),
											avChannel.getChannelNo());
									break recvLoop;
								}
							} else {
								if (msSleep(5)) {
									break;
								}
								break recvLoop;
							}
							break;
						case -20015:
						case -20016:
						case AVAPIs.AV_ER_INVALID_SID: // 连接断开
							eLog(TAG, hErr, "VideoRunnable().avRecvFrameData2() exit, devID=%s, ch=%d", avChannel.owner.getDevID(),
									avChannel.getChannelNo());
							loop = false;
							break;
						case -20014: // AV_ER_LOSED_THIS_FRAME
							iLog(TAG, "VideoRunnable().avRecvFrameData2() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d", avChannel.owner.getDevID(),
									avChannel.getChannelNo());
							// A lost or incomplete frame holds back delivery until the next key
							// frame.
							needIFrame = true;
							break;
						case -20013: // AV_ER_INCOMPLETE_FRAME
							iLog(TAG, "VideoRunnable().avRecvFrameData2() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d", avChannel.owner.getDevID(),
									avChannel.getChannelNo());
							needIFrame = true;
							break;
						default:
							iLog(TAG, "VideoRunnable().avRecvFrameData2() = %d, devID=%s, org size=%d > %d", hErr, avChannel.owner.getDevID(),
									avChannel.getChannelNo(), outBufSize[0], AV_BUF_SIZE);
							break;
						}
					}
				}
				// Clearing the shared flag here also stops AudioRunnable and ReplayMsgRunnable.
				avChannel.avDataThreadWork = false;

				// When the loop ended by itself rather than on a disconnect, type 767 tells the
				// device to stop and the client buffer is cleaned. The port then goes back to the
				// pool, and avHandle = -1 releases stopAVDataDeal.
				if (isLiveStream) {
					if (loop) {
						avChannel.sendCtrlMsg(767, CppStruct.toBuffer(msgStramReq));
						AVAPIs.avClientCleanBuf(avChannel.avHandle);
					}
					if (avChannel.avHandle != -1) {
						avChannel.owner.recyclePort(avChannel.avHandle);
					}
					avChannel.avHandle = -1;
					// Ending a live stream also ends a talk session, because TalkRunnable loops on
					// isTalk and avDataThreadWork.
					if (avChannel.isTalk) {
						avChannel.isTalk = false;
					}
				} else {
					// A replay sends type 794 with command 1 on the main handle, then stops the
					// client it opened itself instead of returning a pooled port.
					if (loop) {
						CppStruct.SMsgAVIoctrlPlayRecord msgPlayReq = new CppStruct.SMsgAVIoctrlPlayRecord();
						msgPlayReq.channel = avChannel.getChannelNo();
						msgPlayReq.command = 1;
						avChannel.owner.sendIOMsg(794, CppStruct.toBuffer(msgPlayReq));
					}
					if (avChannel.avHandle != -1) {
						AVAPIs.avClientStop(avChannel.avHandle);
					}
					avChannel.avHandle = -1;
				}
				// Reports 0 for a live stream end and 1 for a replay end, to the callback this stream
				// started with, unless it was cleared or handed to another stream meanwhile.
				if (onPlayState != null && avChannel.onPlayState == onPlayState) {
					onPlayState.onError(isLiveStream ? 0 : 1);
				}
				iLog(TAG, "VideoRunnable() exit, devID=%s, ch=%d, liveStream:%s", avChannel.owner.getDevID(), avChannel.getChannelNo(), String
						.valueOf(isLiveStream));
			}
		}

		/**
		 * Reads audio from the avHandle its VideoRunnable uses until avDataThreadWork is cleared
		 * or the connection drops. It never changes avHandle or the port pool.
		 */
		private static class AudioRunnable implements Runnable {
			static final int AV_BUF_SIZE = 20 * 1024; // 浪费了内存 为了avRecvAudioData返回buf满
			static final int FRAME_INFO_SIZE = 16;
			private AVChannel avChannel;

			public AudioRunnable(AVChannel avChannel, boolean isReplay) {
				this.avChannel = avChannel;
			}

			@Override
			public void run() {
				int hErr;
				byte[] frmInfoBuff = new byte[FRAME_INFO_SIZE];

				byte[] avData = new byte[AV_BUF_SIZE];
				int[] frmNo = new int[1];
				CppStruct.FrameInfo frameInfo;
				int codecid = 0;
				boolean loop = true;

				recvLoop:
				while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {
					hErr = AVAPIs.avRecvAudioData(avChannel.avHandle, avData, AV_BUF_SIZE, frmInfoBuff, FRAME_INFO_SIZE, frmNo);
					if (hErr >= 0) {
						frameInfo = CppStruct.fromBuffer(frmInfoBuff, CppStruct.FrameInfo.class);
						if (frameInfo.cam_index != avChannel.getChannelNo()) {
							continue;
						}
						if (avChannel.onAVData == null) {
							continue;
						}
						// A codec change reports a header with the mapped codec id (0 when
						// unknown) and a format taken from flags. Bit 0 set means 2 channels, bit
						// 1 set means 16 bits, and flags >> 2 picks the rate. E.g. 0x0F gives 2
						// channels, 16 bits and index 3, which is 16000; unknown indexes give
						// 8000.
						if (codecid != frameInfo.codec_id) {
							codecid = frameInfo.codec_id;
							int audioCodecId;
							switch (frameInfo.codec_id) {
							case 136:
								audioCodecId = 983044;
								break;
							case 137:
								audioCodecId = 983045;
								break;
							case 138:
								audioCodecId = 983042;
								break;
							case 140:
								audioCodecId = 983040;
								break;
							case 143:
								audioCodecId = 983043;
								break;
							default:
								audioCodecId = 0;
								break;
							}
							int channelNum = ((frameInfo.flags & 0x1) == 1 ? 2 : 1);
							int bitWidth = (((frameInfo.flags >> 1) & 0x1) == 1 ? 16 : 8);
							int sampleRate;
							switch (frameInfo.flags >> 2) {
							case 0:
								sampleRate = 8000;
								break;
							case 2:
								sampleRate = 11500;
								break;
							case 3:
								sampleRate = 16000;
								break;
							case 7:
								sampleRate = 44000;
								break;
							default:
								sampleRate = 8000;
								break;
							}
							avChannel.onAVData.onHeadFrame(0, audioCodecId, sampleRate, channelNum, bitWidth);
						}
						if (!avChannel.isTalk) { // 对讲时收到的音频不论是实时还是回放都丢弃
							avChannel.onAVData.onFrameData(avData, hErr, 1, 0, frameInfo.timestamp);
						}
					} else {
						switch (hErr) {
						case AVAPIs.AV_ER_DATA_NOREADY: // 暂时没有数据
							// No data means a 5 ms sleep, and an interrupt ends the loop; lost or
							// incomplete frames are just skipped.
							if (msSleep(5)) {
								break;
							}
							break recvLoop;
						case -20015:
						case -20016:
						case AVAPIs.AV_ER_INVALID_SID: // 连接断开
							eLog(TAG, hErr, "AudioRunnable().avRecvAudioData() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel
									.getChannelNo());
							loop = false;
							break;
						case -20014: // AV_ER_LOSED_THIS_FRAME
							iLog(TAG, "AudioRunnable().avRecvAudioData() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d", avChannel.owner.getDevID(),
									avChannel.getChannelNo());
							break;
						case -20013: // AV_ER_INCOMPLETE_FRAME
							iLog(TAG, "AudioRunnable().avRecvAudioData() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d", avChannel.owner.getDevID(),
									avChannel.getChannelNo());
							break;
						default:
							iLog(TAG, "AudioRunnable().avRecvAudioData() = %d, devID=%s, ch=%d, org size= > %d", hErr, avChannel.owner.getDevID(),
									avChannel.getChannelNo(), hErr, AV_BUF_SIZE);
							break;
						}
					}
				}

				iLog(TAG, "AudioRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
			}
		}

		/**
		 * Watches control replies on the replay client. A 795 reply with command 7 reports
		 * onError(1) and clears the callback, so VideoRunnable's exit check does not report again.
		 * On exit it clears avDataThreadWork, which stops the video and audio threads too.
		 */
		public static class ReplayMsgRunnable implements Runnable {
			static final int MSG_BUF_SIZE = 200 * 1024; // 浪费了内存 为了avRecvIOCtrl返回buf满
			private AVChannel avChannel;

			public ReplayMsgRunnable(AVChannel avChannel) {
				this.avChannel = avChannel;
			}

			@Override
			public void run() {
				int hErr;
				int[] msgType = new int[1];
				byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
				boolean loop = true;

				while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {
					hErr = AVAPIs.avRecvIOCtrl(avChannel.avHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, DevNode.TUTK_RECV_TIMEOUT);
					if (hErr < 0) {
						switch (hErr) {
						case -20016:
						case -20015:
						case AVAPIs.AV_ER_INVALID_SID: // 连接断开, 断开原因不用区分
							eLog(TAG, hErr, "ReplayMsgRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
							loop = false;
						default:
							break;
						}
						continue;
					}
					switch (msgType[0]) {
					case 795: { // 回放控制应答
						CppStruct.SMsgAVIoctrlPlayRecordResp resp = CppStruct.fromBuffer(ioCtrlBuf, CppStruct.SMsgAVIoctrlPlayRecordResp.class);
						if (resp == null) {
							Log.e(TAG, "run: resp is empty");
							loop = false;
							break;
						}
						switch (resp.command) {
						case 7:
							if (avChannel.onPlayState != null) {
								avChannel.onPlayState.onError(1);
								avChannel.onPlayState = null;
							}
							loop = false;
							break;
						default:
							iLog(TAG, "AVIOCTRL_RECORD_PLAY_START devid=%s, ch=%d, unknow msgcode: %d ", avChannel.owner.getDevID(), avChannel
									.getChannelNo(), resp.command);
							break;
						}
						break;
					}
					default:
						iLog(TAG, "ReplayMsgRunnable.avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d", msgType[0], hErr, avChannel.owner.getDevID(), avChannel.getChannelNo());
						break;
					}
				}

				avChannel.avDataThreadWork = false;
				iLog(TAG, "ReplayMsgRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
			}
		}

		/**
		 * Notifies the UI, sends type 848 with a free IOTC channel and the camera channel, then
		 * starts an AV server on that free channel as mTalkHandle, which sendTalkData writes to.
		 * It loops only while isTalk and avDataThreadWork hold, so talk lasts only as long as the
		 * channel's stream. On exit it sends 849 unless disconnected, stops the server and
		 * notifies the UI.
		 */
		private static class TalkRunnable implements Runnable {
			static final int MSG_BUF_SIZE = 200 * 1024; // 浪费了内存 为了avRecvIOCtrl返回buf满
			private AVChannel avChannel;

			public TalkRunnable(AVChannel avChannel) {
				this.avChannel = avChannel;
			}

			@Override
			public void run() {
				int hErr;
				int[] msgType = new int[1];
				byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
				boolean loop = true;

				CppStruct.SMsgAVIoctrlSpeakerReq msgSpeakerReq = new CppStruct.SMsgAVIoctrlSpeakerReq();
				sendMsgToHandler(WHAT_ON_TALK_START, avChannel.owner.getDevID(), new Intent());
				msgSpeakerReq.channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(avChannel.owner.mSessionID);
				msgSpeakerReq.avChannel = (short) avChannel.channelNo;
				avChannel.sendCtrlMsg(848, CppStruct.toBuffer(msgSpeakerReq));

				// Set before the server starts, so AudioRunnable drops received audio from here
				// on.
				avChannel.isTalk = true;
				int[] resend = new int[1];
				hErr = AVAPIs.avServStart3(avChannel.owner.mSessionID, "", "", DevNode.TUTK_CONNECT_TIMEOUT, 0, msgSpeakerReq.channel, resend);
				if (sdkError(hErr)) {
					avChannel.isTalk = false;
					eLog(TAG, hErr, "avServStart3() error, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
				} else {
					avChannel.owner.mTalkHandle = hErr;

					while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork && avChannel.isTalk) {
						hErr = AVAPIs.avRecvIOCtrl(avChannel.owner.mTalkHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, DevNode.TUTK_RECV_TIMEOUT);
						if (hErr < 0) {
							switch (hErr) {
							case -20016:
							case -20015:
							case AVAPIs.AV_ER_INVALID_SID: // 连接断开, 断开原因不用区分
								eLog(TAG, hErr, "TalkRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
								loop = false;
							default:
								break;
							}
							continue;
						}
						iLog(TAG, "avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d", msgType[0], hErr, avChannel.owner.getDevID(),
								avChannel.getChannelNo());
					}
					avChannel.isTalk = false;
					if (loop) {
						avChannel.sendCtrlMsg(849, CppStruct.toBuffer(msgSpeakerReq));
					}
					if (avChannel.owner.mTalkHandle != -1) {
						AVAPIs.avServStop(avChannel.owner.mTalkHandle);
						avChannel.owner.mTalkHandle = -1;
					}
				}
				sendMsgToHandler(WHAT_ON_TALK_STOP, avChannel.owner.getDevID(), new Intent());

				iLog(TAG, "TalkRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
			}
		}
	}

	/**
	 * Reads the int's 32 bits as unsigned, e.g. -1 becomes 4294967295.
	 */
	public static final long toUnsignedInt(int x) {
		return ((long) x) & 0xffffffffL;
	}

	/**
	 * Created during class initialization, so the work thread starts on the first use of the
	 * class.
	 */
	private static NetDevManager smNetDev = new NetDevManager();

	public static NetDevManager getInstance() {
		return smNetDev;
	}

	/**
	 * Each pass holds the read lock while it checks every node: reconnect first, otherwise
	 * possibly queue a heartbeat and start a CmdRunnable. It then waits on mEvent for up to 2000
	 * ms, and pushCmd's notify cuts that wait short. An interrupt ends the loop, and the pool
	 * shutdown lets running tasks finish.
	 */
	private static class WorkRunnable implements Runnable {
		private NetDevManager mManager;

		public WorkRunnable(NetDevManager manager) {
			mManager = manager;
		}

		@Override
		public void run() {
			ExecutorService threadPool = Executors.newCachedThreadPool();
			boolean loop = true;

			while (loop) {
				mManager.mLocker.readLock().lock();
				Iterator<Map.Entry<String, DevNode>> pos = mManager.mMapDev.entrySet().iterator();
				while (pos != null && pos.hasNext()) {
					if (Thread.currentThread().isInterrupted()) {
						loop = false;
						break;
					}
					Map.Entry<?, DevNode> entry = pos.next();
					if (entry == null) {
						break;
					}
					DevNode node = entry.getValue();
					if (node.needReconnect())// 首先判断是否需要重连
					{
						threadPool.execute(new DevNode.MsgRunnable(node));
					} else {
						if (node.needSendHeart()) { // 接着判断是否需要 发送心跳包
							node.pushCmd(new DNCmd(DN_CMD_HARTBEAT));
						}
						// CmdRunnable's constructor sets isWorking on this thread before execute,
						// so the next pass cannot start a second one for the same node.
						if (!node.isWorking() && node.needDoCmd()) { // 判断是否 需要做工作
							threadPool.execute(new CmdRunnable(node));
						}
					}
				}
				mManager.mLocker.readLock().unlock();

				try {
					synchronized (mManager.mEvent) {
						mManager.mEvent.wait(2000);
					}
				} catch (InterruptedException e) {
					break;
				}
			}

			threadPool.shutdown();
			iLog(TAG, "WorkRunnable() exit");
		}
	}

	/**
	 * Drains the node's queue one doCmd at a time. Commands pushed meanwhile, such as the quality
	 * message from startAVDataDeal, are handled in the same run.
	 */
	private static class CmdRunnable implements Runnable {
		private DevNode mDevNode;

		CmdRunnable(DevNode devNode) {
			mDevNode = devNode;
			mDevNode.setWorking(true);
		}

		@Override
		public void run() {
			Thread.currentThread().setName(String.format("CmdRunnable(id = %s)", mDevNode.getDevID()));
			while (mDevNode.needDoCmd()) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				mDevNode.doCmd();
			}
			mDevNode.setWorking(false);
		}
	}

	// 成对命令: 关闭命令 = 打开命令 + DN_CMD_BASE_PAIR
	private static final int DN_CMD_BASE_PAIR = 0x1000;
	private static final int DN_CMD_OPEN_AV = 0x1; // param1 stream-Type param2 cb
	private static final int DN_CMD_OPEN_TALK = 0x2;

	private static final int DN_CMD_CONFIG_GET = 0x3;
	private static final int DN_CMD_CONFIG_SET = 0x4;
	private static final int DN_CMD_PTZ_CTRL = 0x5;
	/**
	 * pushCmd accepts it even offline; offline, it waits in the queue until devConnect clears it.
	 */
	private static final int DN_CMD_RELOGIN = 0x6;
	private static final int DN_CMD_HARTBEAT = 0x7; // 发心跳
	private static final int DN_CMD_RECORD_SEARCH = 0x8;
	private static final int DN_CMD_REPLAY_START = 0x9;
	private static final int DN_CMD_CONTROL_MSG = 0xb;
	private static final int DN_CMD_CHANNEL_CONTROL_MSG = 0xc;

	private static final int DN_CMD_CLOSE_AV = DN_CMD_OPEN_AV + DN_CMD_BASE_PAIR; // 用于配对
	private static final int DN_CMD_CLOSE_TALK = DN_CMD_OPEN_TALK + DN_CMD_BASE_PAIR; // 用于配对
	private static final int DN_CMD_REPLAY_STOP = DN_CMD_REPLAY_START + DN_CMD_BASE_PAIR; // 用于配对

	/**
	 * Message codes for mMsgHander. Each message carries an Intent with the device ID, which the
	 * handler uses to look up the node.
	 */
	private static final int WHAT_ON_CFG = 101;
	private static final int WHAT_ON_MSG_CONNECT = 201;
	private static final int WHAT_ON_MSG_ERR = 202;
	private static final int WHAT_ON_TALK_START = 301;
	private static final int WHAT_ON_TALK_STOP = 302; // 用来给前端通知 一切停止了

	private static final int REC_FILE_MAX_SEC = 3600;
	private static final int MSG_CMD_GK = 1014;

	/**
	 * Expected odmID, set by initialize; devices reporting another value are dropped after their
	 * capacity reply.
	 */
	private int odmFlag = 0;
	/**
	 * Guarded by mLocker: the work thread and the handler read it, while addDev and delDev write
	 * it.
	 */
	private Map<String, DevNode> mMapDev = new HashMap<String, DevNode>();
	private ReentrantReadWriteLock mLocker = new ReentrantReadWriteLock();
	private Thread mWorkThread;
	private Object mEvent = new Object();
	/**
	 * Static, and created at most once on the main thread by initMsgHandler; until then
	 * sendMsgToHandler and sendErrToHandler drop their messages.
	 */
	private static Handler mMsgHander;

	/**
	 * A queued request: code, channel, and two untyped parameters whose meaning depends on the
	 * code, cast back in doCmd.
	 */
	public static class DNCmd {
		public int cmdCode;
		public int channelNo;
		public Object param1;
		public Object param2;

		public DNCmd(int code) {
			cmdCode = code;
			channelNo = 0;
			param1 = null;
			param2 = null;
		}

		public DNCmd(int code, int ch) {
			cmdCode = code;
			channelNo = ch;
			param1 = null;
			param2 = null;
		}

		public DNCmd(int code, int ch, Object p1) {
			cmdCode = code;
			channelNo = ch;
			param1 = p1;
			param2 = null;
		}

		public DNCmd(int code, int ch, Object p1, Object p2) {
			cmdCode = code;
			channelNo = ch;
			param1 = p1;
			param2 = p2;
		}
	}

	public static interface CBOnCfgMsg {
		public void onCfgMsg(String devID, int msgType, byte[] msgBuff);
	}

	/**
	 * Video headers carry the codec in the first argument and zeros elsewhere; audio headers carry
	 * 0 first, then codec, rate, channels and bit width. onFrameData type is 0 for video and 1 for
	 * audio. data is the receiving thread's reused buffer, so only the first size bytes are valid,
	 * and only during the call.
	 */
	public static interface CBOnAVData {
		public void onHeadFrame(int videoCodecId, int audioCodecId, int sampleRate,
				int channels, int bitWidth);

		public void onFrameData(byte[] data, int size, int type, int flag,
				long timestamp);
	}

	public static interface CBOnMessage {
		public void onError(String devID, String from, int errCode);

		public void onConnect(String devID, boolean isOline);
	}

	public static interface CBOnTalk {
		public void onTalkStart(boolean bReady);

		public void onTalkStop();
	}

	public static interface CBOnDevSearch {
		public void onSearch(String devID, String devIP);
	}

	/**
	 * 0 when a live stream ends or a replay fails to start; 1 when a replay ends.
	 */
	public static interface CBPlayState {
		public void onError(int state);
	}

	public static interface CBRemoteFileSearch {
		public void onFetch(ArrayList<CppStruct.SAvEvent> events);

		public void onEnd();
	}

	private CBOnCfgMsg onCfgMsg;
	private CBOnMessage onMessage;

	/**
	 * initMsgHandler creates the handler only when this runs on the main thread; the public
	 * setters call it again for that reason.
	 */
	private NetDevManager() {
		sdkInit();
		initMsgHandler();

		mWorkThread = new Thread(new WorkRunnable(this), "mWorkThread");
		mWorkThread.setPriority(Thread.MAX_PRIORITY - 4);
		mWorkThread.start();
	}

	/**
	 * An IOTC init failure is only logged; avInitialize still runs.
	 */
	private void sdkInit() {
		final int ret = IOTCAPIs.IOTC_Initialize2(0);
		if (sdkError(ret)) {
			eLog(TAG, ret, "IOTC_Initialize2()");
		}
		AVAPIs.avInitialize(100);
	}

	@Override
	public void finalize() {
		mLocker.writeLock().lock();
		mMapDev.clear();
		mLocker.writeLock().unlock();

		if (mWorkThread != null) {
			mWorkThread.interrupt();
			mWorkThread = null;
		}

		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
	}

	/**
	 * Until this runs, odmFlag is 0 and devices reporting another odmID are rejected.
	 */
	public void initialize(int odmID) {
		initMsgHandler();
		odmFlag = odmID;
	}

	public void setConfigCB(CBOnCfgMsg onCfg) {
		initMsgHandler();
		onCfgMsg = onCfg;
	}

	public void setMessageCB(CBOnMessage onMsg) {
		initMsgHandler();
		onMessage = onMsg;
	}

	/**
	 * Blocks the caller, polling once a second until IOTC_Search_Device_Result returns a negative
	 * count. The set reports each UID only once, however often it is seen.
	 */
	public void lanSearchStart(int waitSecond, final CBOnDevSearch onSearch) {
		final int[] num = new int[1];
		String id;
		String ip;
		final Set<String> setIDS = new HashSet<String>();
		iLog(TAG, "lanSearch: timeOut:%d", waitSecond);
		lanSearchStop();
		IOTCAPIs.IOTC_Search_Device_Start(waitSecond, 100);
		while (true) {
			st_SearchDeviceInfo[] ab_LanSearchInfo = IOTCAPIs.IOTC_Search_Device_Result(num, 0);
			if (num[0] < 0) {
				break;
			}
			iLog(TAG, "IOTC_Search_Device_Result(), num: %d", num[0]);
			for (int i = 0; i < num[0]; i++) {
				try {
					id = new String(ab_LanSearchInfo[i].UID, 0,
							ab_LanSearchInfo[i].UID.length, "utf-8");
					ip = new String(ab_LanSearchInfo[i].IP, 0,
							ab_LanSearchInfo[i].IP.length, "utf-8");
					iLog(TAG, "lanSearch: id:%s,  ip:%s", id, ip);
					if (setIDS.add(id)) {
						if (onSearch != null) {
							onSearch.onSearch(id, ip);
						}
					}
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			msSleep(1000);
		}
		iLog(TAG, "lanSearch end");
	}

	public void lanSearchStop() {
		IOTCAPIs.IOTC_Search_Device_Stop();
	}

	/**
	 * Returns the existing node, updated in place, or registers a new one. A new node or a changed
	 * user or password resets the error and queues DN_CMD_RELOGIN, which pushCmd accepts even
	 * offline. A null user or password becomes an empty string first, so the comparison has
	 * strings on both sides.
	 */
	public DevNode addDev(DevItem item) {
		DevNode retNode = null;

		if (item == null) {
			return null;
		}
		boolean isFirst = false;
		boolean relogin = false;

		mLocker.readLock().lock();
		retNode = mMapDev.get(item.getDevID());
		mLocker.readLock().unlock();

		if (retNode == null) {
			retNode = new DevNode(item);
			isFirst = true;
		} else {
			if (item.getUser() == null) {
				item.setUser("");
			}
			if (item.getPass() == null) {
				item.setPass("");
			}
			if (!item.getUser().equals(retNode.getUser())
					|| !item.getPass().equals(retNode.getPass())) {
				relogin = true;
			}
			retNode.setDevItem(item);
		}
		if (isFirst) {
			mLocker.writeLock().lock();
			mMapDev.put(retNode.getDevID(), retNode);
			mLocker.writeLock().unlock();
			relogin = true; // 新加入的 需要显式登录
		}
		if (relogin) {
			retNode.setLastErrCode(ERR_QF_NO_ERROR);
			retNode.pushCmd(new DNCmd(DN_CMD_RELOGIN));
		}

		return retNode;
	}

	public void updateDev(DevItem editDev) {
		addDev(editDev);
	}

	/**
	 * The read lock is released before the write lock is taken, because ReentrantReadWriteLock
	 * cannot upgrade a lock. Removing the node first stops the work thread from scheduling it, and
	 * stopMsgDeal then blocks until its session is down.
	 */
	public <T> void delDev(T target) {
		DevNode node;
		mLocker.readLock().lock();
		node = mMapDev.get(getDevID(target));
		if (node != null) {
			mLocker.readLock().unlock();
			mLocker.writeLock().lock();
			mMapDev.remove(node.getDevID());
			mLocker.writeLock().unlock();

			node.stopMsgDeal();
		} else {
			mLocker.readLock().unlock();
		}
	}

	public boolean devIsOk(String id) {
		DevNode node;
		mLocker.readLock().lock();
		node = mMapDev.get(id);
		mLocker.readLock().unlock();
		return node != null && node.isOnline();
	}

	public <T> boolean devExist(T target) {
		boolean ret;

		mLocker.readLock().lock();
		ret = mMapDev.containsKey(getDevID(target));
		mLocker.readLock().unlock();
		return ret;
	}

	public <T> DevNode getNode(T target) {
		DevNode ret;

		mLocker.readLock().lock();
		ret = mMapDev.get(getDevID(target));
		mLocker.readLock().unlock();
		return ret;
	}

	// NULL时返回全部节点, 否则按列表更新
	public List<DevNode> getAllNode(List<DevItem> newList) {
		// With a list, each item is added or updated and every other registered device is deleted;
		// e.g. registry {A, B} and list [B, C] update B, add C and delete A, blocking in delDev
		// for A.
		List<DevNode> nodeList = new ArrayList<DevNode>();

		if (newList != null) {
			Set<String> idSet = new HashSet<String>();
			Iterator<DevItem> pos = newList.iterator();
			while (pos.hasNext()) {
				DevItem item = pos.next();
				DevNode node = addDev(item);
				nodeList.add(node);
				idSet.add(node.getDevID());
			}

			mLocker.readLock().lock();
			Set<String> delSet = new HashSet<String>(mMapDev.keySet());
			mLocker.readLock().unlock();

			delSet.removeAll(idSet);

			if (!delSet.isEmpty()) {
				Iterator<?> dpos = delSet.iterator();
				while (dpos.hasNext()) {
					String id = (String) dpos.next();
					delDev(id);
				}
			}
		} else {
			mLocker.readLock().lock();
			nodeList.addAll(mMapDev.values());
			mLocker.readLock().unlock();
		}
		return nodeList;
	}

	/**
	 * Only for online devices with an existing channel. The data callback is set at once, while
	 * the stream starts when the command runs; the result says whether the command was queued, not
	 * whether the stream opened.
	 */
	public <T> boolean openAVStream(T target, int chNo, int streamType,
			CBOnAVData cb, CBPlayState onFin) {
		boolean ret = false;

		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			AVChannel chnl = node.getAVChannel(chNo);
			if (chnl != null) {
				chnl.onAVData = cb;
				ret = node.pushCmd(new DNCmd(DN_CMD_OPEN_AV, chNo, streamType,
						onFin));
			}
		}

		return ret;
	}

	public <T> void closeAVStream(T target, int chNo) {
		DevNode node = findOKDev(getDevID(target));
		if (node != null && node.getAVChannel(chNo) != null) {
			// Carries the channel's current play-state callback, so that the close clears only
			// that one.
			node.pushCmd(new DNCmd(DN_CMD_CLOSE_AV, chNo, null, node.getAVChannel(chNo).onPlayState));
		}
	}

	/**
	 * Needs audio-out support, which devType 3 always reports; the talk thread then runs only
	 * while this channel's stream is open.
	 */
	public <T> boolean startTalk(T target, int chNo, CBOnTalk onTalk) {
		boolean ret = false;

		DevNode node = findOKDev(getDevID(target));
		if (node != null && node.isSuppChat(chNo))
		{
			node.onTalk = onTalk;
			ret = node.pushCmd(new DNCmd(DN_CMD_OPEN_TALK, chNo));
		}

		return ret;
	}

	public <T> void stopTalk(T target, int chNo) {
		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			node.pushCmd(new DNCmd(DN_CMD_CLOSE_TALK, chNo));
		}
	}

	/**
	 * setConfig and getConfig queue the same way and differ only in command code; both send
	 * msgType with body on the main handle.
	 */
	public <T> boolean setConfig(T target, int msgType, byte[] body) {
		boolean ret = false;

		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			ret = node.pushCmd(new DNCmd(DN_CMD_CONFIG_SET, 0, msgType, body));
		}
		return ret;
	}

	public <T> boolean getConfig(T target, int msgType, byte[] body) {
		boolean ret = false;

		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			ret = node.pushCmd(new DNCmd(DN_CMD_CONFIG_GET, 0, msgType, body));
		}
		return ret;
	}

	/**
	 * Sends right away on the caller's thread, without going through the queue.
	 */
	public <T> void sendTalkData(T target, int chNo, byte[] data) {
		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			node.sendTalkData(chNo, data);
		}
	}

	/**
	 * Maps the caller's command numbers to device control codes. param1 is the speed, or the
	 * preset point for 33 and 35; param2 appears only in the log. Unmapped commands are logged and
	 * dropped, and mapped ones are queued as type 4097.
	 */
	public <T> void sendPTZCtrl(T target, int chNo, int ptzCmd, byte param1,
			int param2) {
		final DevNode node;
		node = findOKDev(getDevID(target));
		if (node != null) {
			final CppStruct.SMsgAVIoctrlPtzCmd ptzRequest = new CppStruct.SMsgAVIoctrlPtzCmd();
			ptzRequest.channel = (byte) chNo;
			switch (ptzCmd) {
			case 0:
				ptzRequest.control = 0;
				ptzRequest.speed = param1;
				break;
			case 1:
				ptzRequest.control = 2;
				ptzRequest.speed = param1;
				break;
			case 2:
				ptzRequest.control = 7;
				ptzRequest.speed = param1;
				break;
			case 3:
				ptzRequest.control = 6;
				ptzRequest.speed = param1;
				break;
			case 4:
				ptzRequest.control = 8;
				ptzRequest.speed = param1;
				break;
			case 5:
				ptzRequest.control = 1;
				ptzRequest.speed = param1;
				break;
			case 6:
				ptzRequest.control = 5;
				ptzRequest.speed = param1;
				break;
			case 7:
				ptzRequest.control = 3;
				ptzRequest.speed = param1;
				break;
			case 8:
				ptzRequest.control = 4;
				ptzRequest.speed = param1;
				break;
			case 12:
				ptzRequest.control = 21;
				ptzRequest.speed = param1;
				break;
			case 13:
				ptzRequest.control = 22;
				ptzRequest.speed = param1;
				break;
			case 14:
				ptzRequest.control = 23;
				ptzRequest.speed = param1;
				break;
			case 15:
				ptzRequest.control = 24;
				ptzRequest.speed = param1;
				break;
			case 16:
				ptzRequest.control = 26;
				ptzRequest.speed = param1;
				break;
			case 17:
				ptzRequest.control = 25;
				ptzRequest.speed = param1;
				break;
			// 预设点
			case 33:
				ptzRequest.control = 10;
				ptzRequest.point = param1;
				break;
			case 35:
				ptzRequest.control = 12;
				ptzRequest.point = param1;
				break;
			default:
				eLog(TAG, 0, "sendPTZCtrl(cmd=%d, param1=%d, param2=%d)未处理",
						ptzCmd, param1, param2);
				return;
			}
			node.pushCmd(new DNCmd(DN_CMD_PTZ_CTRL, chNo,
					4097, CppStruct.toBuffer(ptzRequest)));
		}
	}

	/**
	 * Sets only the date on the start time and 23:59:59 on the end time of that day. The node
	 * keeps a single search callback, so only the latest search gets results from MsgRunnable's
	 * 793 handler.
	 */
	public <T> boolean searchRecordFile(T target, int chNo, CppStruct.STimeDay day,
			CBRemoteFileSearch cb) {
		boolean ret = false;

		DevNode node = findOKDev(getDevID(target));
		if (node == null) {
			Log.e(TAG, "searchRecordFile: 获取的Devnode为空!");
		} else {
			AVChannel chnl = node.getAVChannel(chNo);
			if (chnl != null) {
				node.onFileSearch = cb;

				CppStruct.SMsgAVIoctrlListEventReq msgReq = new CppStruct.SMsgAVIoctrlListEventReq();
				msgReq.channel = chNo;
				msgReq.event = 0;

				msgReq.stStartTime.year = day.year;
				msgReq.stStartTime.month = day.month;
				msgReq.stStartTime.day = day.day;

				msgReq.stEndTime.year = day.year;
				msgReq.stEndTime.month = day.month;
				msgReq.stEndTime.day = day.day;

				msgReq.stEndTime.hour = 23;// 整天搜索
				msgReq.stEndTime.minute = 59;
				msgReq.stEndTime.second = 59;

				iLog(TAG, "searchRecordFile(%s, channel:%d )", node.getDevID(), chNo);
				ret = node.pushCmd(new DNCmd(DN_CMD_RECORD_SEARCH, chNo, 792, CppStruct.toBuffer(msgReq)));
			}
		}

		return ret;
	}

	/**
	 * Sets both callbacks, then queues type 794 with command 16 for the given time. The
	 * WeakReference it returns is the handle for replayStop, replayPause and replaySeek. Returns
	 * null when the device is offline, the channel is missing, or the command is not queued. Video
	 * starts once the 795 reply brings an AV index.
	 */
	public <T> Object replayStart(T target, int chNo, CppStruct.STimeDay day,
			CBOnAVData cb, CBPlayState onPS) {
		WeakReference<AVChannel> ret = null;
		DevNode node = findOKDev(getDevID(target));
		if (node != null) {
			AVChannel chnl = node.getAVChannel(chNo);
			if (chnl != null) {
				chnl.onAVData = cb;
				chnl.onPlayState = onPS;
				CppStruct.SMsgAVIoctrlPlayRecord msgReq = new CppStruct.SMsgAVIoctrlPlayRecord();
				msgReq.channel = chNo;
				msgReq.command = 16;
				msgReq.stTimeDay = day;
				msgReq.Param = 0;
				iLog(TAG, "replayStart(%s, channel:%d)", node.getDevID(), chNo);
				if (node.pushCmd(new DNCmd(DN_CMD_REPLAY_START, chNo, 794, CppStruct.toBuffer(msgReq)))) {
					node.replayChannel = new WeakReference<>(chnl);
					ret = node.replayChannel;
				}
			}
		}
		return ret;
	}

	/**
	 * Acts once per node. Clearing replayChannel turns later stop, pause and seek calls into
	 * no-ops, and DN_CMD_REPLAY_STOP then clears onPlayState and stops the stream.
	 */
	public void replayStop(Object handle) {
		if (handle == null) {
			return;
		}
		@SuppressWarnings("unchecked") WeakReference<AVChannel> weakChnl = (WeakReference<AVChannel>) handle;
		AVChannel chnl = weakChnl.get();
		if (chnl != null && chnl.owner.replayChannel != null) {
			chnl.owner.replayChannel = null;
			iLog(TAG, "replayStop(%s, channel:%d)", chnl.owner.getDevID(), chnl.getChannelNo());
			chnl.owner.pushCmd(new DNCmd(DN_CMD_REPLAY_STOP, chnl.getChannelNo()));
		}
	}

	/**
	 * Command 0 with Param 1 pauses and 0 resumes; replayPause also keeps VideoRunnable's no-data
	 * timeout from ending a paused replay.
	 */
	public boolean replayPause(Object handle, boolean bPause) {
		boolean ret = false;
		if (handle == null) {
			return ret;
		}
		@SuppressWarnings("unchecked") WeakReference<AVChannel> weakChnl = (WeakReference<AVChannel>) handle;
		AVChannel chnl = weakChnl.get();
		if (chnl != null && chnl.owner.replayChannel != null) {
			CppStruct.SMsgAVIoctrlPlayRecord msgReq = new CppStruct.SMsgAVIoctrlPlayRecord();
			msgReq.channel = chnl.getChannelNo();
			msgReq.command = 0;
			msgReq.Param = bPause ? 1 : 0;
			chnl.replayPause = bPause;
			iLog(TAG, "replayPause(%s, channel:%d)", chnl.owner.getDevID(), chnl.getChannelNo());
			ret = chnl.owner.pushCmd(new DNCmd(DN_CMD_CONTROL_MSG, chnl.getChannelNo(), 794, CppStruct.toBuffer(msgReq)));
		}
		return ret;
	}

	/**
	 * Unpauses, clears the local buffer and arms frame skipping before beginTime, then queues
	 * command 6 with the target time.
	 */
	public boolean replaySeek(Object handle, CppStruct.STimeDay day, long beginTime) { // 拖动
		boolean ret = false;
		if (handle == null) {
			return ret;
		}
		@SuppressWarnings("unchecked") WeakReference<AVChannel> weakChnl = (WeakReference<AVChannel>) handle;
		AVChannel chnl = weakChnl.get();
		if (chnl != null && chnl.owner.replayChannel != null) {
			CppStruct.SMsgAVIoctrlPlayRecord msgReq = new CppStruct.SMsgAVIoctrlPlayRecord();
			msgReq.channel = chnl.getChannelNo();
			msgReq.command = 6;
			msgReq.stTimeDay = day;
			msgReq.Param = 0;
			chnl.replayPause = false;
			iLog(TAG, "replaySeek(%s, channel:%d)", chnl.owner.getDevID(), chnl.getChannelNo());
			chnl.cleanBuffer(beginTime);
			ret = chnl.owner.pushCmd(new DNCmd(DN_CMD_CONTROL_MSG, chnl.getChannelNo(), 794, CppStruct.toBuffer(msgReq)));
		}
		return ret;
	}

	/**
	 * With the work thread running, queues a relogin (restart) or a heartbeat for every node, and
	 * pushCmd drops heartbeats for offline nodes. After disconnectAll it only restarts the thread
	 * and queues nothing.
	 */
	public void reconnectAll(final boolean restart) {
		iLog(TAG, "reconnectAll: " + restart);
	
		if (mWorkThread != null) {
			DevNode node;
			mLocker.readLock().lock();
			Iterator<Map.Entry<String, DevNode>> pos = mMapDev.entrySet()
					.iterator();
			while (pos != null && pos.hasNext()) {
				Map.Entry<?, ?> entry = pos.next();
				if (entry == null) {
					break;
				}
				node = (DevNode) entry.getValue();
				if (restart) {
					node.pushCmd(new DNCmd(DN_CMD_RELOGIN));
					iLog(TAG, "reconnectAll() DN_CMD_RELOGIN");
				} else {
					node.pushCmd(new DNCmd(DN_CMD_HARTBEAT));
					iLog(TAG, "reconnectAll() DN_CMD_HARTBEAT");
				}
			}
			mLocker.readLock().unlock();
		} else {
			mWorkThread = new Thread(new WorkRunnable(this), "mWorkThread");
			mWorkThread.setPriority(Thread.MAX_PRIORITY - 4);
			mWorkThread.start();
		}

	}

	/**
	 * Stops the work thread first so nothing reconnects, then stops each session on a separate
	 * thread, because stopMsgDeal blocks.
	 */
	public void disconnectAll() {
		iLog(TAG, "disconnectAll: ");
		if (mWorkThread != null) {
			mWorkThread.interrupt();
			mWorkThread = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DevNode node;
				// A copy: stopMsgDeal() blocks, so the map is not held while it runs.
				mLocker.readLock().lock();
				Iterator<Map.Entry<String, DevNode>> pos = new HashMap<String, DevNode>(mMapDev).entrySet()
						.iterator();
				mLocker.readLock().unlock();
				while (pos != null && pos.hasNext()) {
					Map.Entry<?, ?> entry = pos.next();
					if (entry == null) {
						break;
					}
					node = (DevNode) entry.getValue();
					node.stopMsgDeal();
				}
			}
		}).start();
	}

	/**
	 * The exception clears the thread's interrupt status, so callers rely on the false result
	 * instead of isInterrupted().
	 */
	public static boolean msSleep(int ms) {
		boolean ret = true;
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * The SDKs return negative codes on failure, and handles, IDs or lengths otherwise.
	 */
	private static boolean sdkError(int code) {
		return code < 0;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the handler is created once and only
	 * on the main thread; calls from other threads leave it null.
	 */
	private void initMsgHandler() {
		if (mMsgHander == null && (Looper.getMainLooper() == Looper.myLooper())) {
			mMsgHander = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Intent intent = (Intent) msg.obj;
					if (intent == null) {
						eLog(TAG, 0, "handleMessage: 消息来源错误,消息码[%d]", msg.what);
						return;
					}
					// Messages for devices removed since they were sent are dropped.
					String strUID = intent.getStringExtra("devID");// 获取ID
					DevNode node = null;
					mLocker.readLock().lock();
					node = mMapDev.get(strUID);
					mLocker.readLock().unlock();
					if (node == null) {
						eLog(TAG, 0, "handleMessage: 设备ID不存在[%s]", strUID);
						return;
					}
					switch (msg.what) {
					case WHAT_ON_TALK_START:
						if (node.onTalk != null) {
							node.onTalk.onTalkStart(true);
						}
						break;
					case WHAT_ON_TALK_STOP:
						if (node.onTalk != null) {
							node.onTalk.onTalkStop();
						}
						break;
					case WHAT_ON_CFG:
						if (onCfgMsg != null) {
							onCfgMsg.onCfgMsg(node.getDevID(),
									intent.getIntExtra("msgType", 0),
									intent.getByteArrayExtra("body"));
						}
						break;
					case WHAT_ON_MSG_CONNECT:
						if (onMessage != null) {
							onMessage.onConnect(node.getDevID(),
									intent.getBooleanExtra("succ", false));
						}
						break;
					case WHAT_ON_MSG_ERR:
						if (onMessage != null) {
							onMessage.onError(node.getDevID(),
									intent.getStringExtra("from"), msg.arg1);
						}
						break;
					}
				}
			};
		}

	}

	/**
	 * Matches exact classes only, so any other type yields an empty ID, and that finds no node.
	 */
	private static <T> String getDevID(T t) {
		String strUID = "";
		if (t != null) {
			if (t.getClass().equals(String.class)) {
				strUID = (String) t;
			} else if (t.getClass().equals(DevItem.class)) {
				strUID = ((DevItem) t).getDevID();
			} else if (t.getClass().equals(DevNode.class)) {
				strUID = ((DevNode) t).getDevID();
			}
		}

		return strUID;
	}

	/**
	 * Adds devID to the Intent, and drops the message while no handler exists.
	 */
	private static void sendMsgToHandler(int what, String strUID, Intent intent) {
		if (mMsgHander != null) {
			Message msg = Message.obtain();// 获得消息载体
			intent.putExtra("devID", strUID);
			msg.what = what;// 设置消息码
			msg.obj = intent;// 设置消息内容
			mMsgHander.sendMessage(msg);// 发送消息
		}

	}

	/**
	 * Skips the first two stack frames and any frame named getFuncName, so it yields the calling
	 * method's name, e.g. devConnect.
	 */
	private final static String getFuncName() {
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 2; i < ste.length; ++i) {
			StackTraceElement e = ste[i];
			if (!e.getMethodName().contains("getFuncName")) {
				return e.getMethodName();
			}
		}
		return "";
	}

	// SDK 错误码转换为模块错误码后通知上层
	private void sendErrToHandler(DevNode node, String from, int hErr) {
		if (mMsgHander == null) {
			return;
		}
		int code = ERR_QF_UNKNOW;
		switch (hErr) {
		case AVAPIs.AV_ER_WRONG_VIEWACCorPWD:
			code = ERR_QF_USER_PASSWORD;
			break;
		case IOTCAPIs.IOTC_ER_DEVICE_OFFLINE:
			code = ERR_QF_DEVICE_OFFLINE;
			break;
		case -48:
			code = ERR_QF_EXCEED_MAX_SESSION;
			break;
		case -10:
			code = ERR_QF_NOT_FIND_DEV;
			break;
		default:
			eLog(TAG, 0, "sendErrToHandler(), 未转义的错误码[%d], devid[%s]",
					hErr, node.getDevID());
			code = ERR_QF_DEVICE_OFFLINE;
			break;
		}
		if (code != ERR_QF_UNKNOW) {
			if (code == node.getLastErrCode()) {
				return;
			} else {
				node.setLastErrCode(code);
			}
		}
		Intent intent = new Intent();
		Message msg = Message.obtain();// 获得消息载体
		intent.putExtra("devID", node.getDevID());
		intent.putExtra("from", from);
		msg.arg1 = code;
		msg.what = WHAT_ON_MSG_ERR;// 设置消息码
		msg.obj = intent; // 设置消息内容
		mMsgHander.sendMessage(msg);// 发送消息
	}

	// 必须是在线才返回
	private DevNode findOKDev(String devID) {
		// Offline nodes count as absent, so the stream, talk, config, PTZ, search and replay-start
		// requests on them are rejected.
		mLocker.readLock().lock();
		DevNode node = mMapDev.get(devID);
		mLocker.readLock().unlock();
		return (node == null) || !node.isOnline() ? null : node;
	}

	/**
	 * String.format runs on every call, so the format and its arguments must match.
	 */
	private static void eLog(String tag, int errCode, String fmt, Object... args) {
		Log.e(tag, "eLog: errCode[" + errCode + "], " + String.format(fmt, args));
	}

	private static void iLog(String tag, String fmt, Object... args) {
		Log.i(tag, "iLog: " + String.format(fmt, args));
	}
}
