/*
 * Connects one camera channel, either a live stream or a recorded playback, to a decoder port of
 * the play SDK and to the renderer of a GLView. attachCamera and attachReplay first tear down any
 * previous link through deattachCamera. They then create a port, open the stream with this object
 * as the data callback, and hand the port to the renderer as avHandle. The network manager then
 * delivers a header to onHeadFrame, which sets up the decoders, and frames to onFrameData, which
 * feeds them into the port. Snapshots and recording also need canDecode to hold, while volume and
 * talk need only a device node.
 */
package com.evvotix.konka.camera;

import android.content.Context;
import android.util.Log;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

/**
 * 管理相机与解码界面之间的链接
 *
 */
public final class AVPlayer implements NetDevManager.CBOnAVData, NetDevManager.CBOnTalk {

	private final static String TAG = "TAG";
	public static final long INVALID_PORT = 0;
	/**
	 * Decoder port returned by PlayerCreate; INVALID_PORT (0) means no port is open, which is what
	 * isValidPort and deattachCamera test.
	 */
	private long mVideoPort = INVALID_PORT;
	public NetDevManager.DevNode devNode;
	public int channelNo;
	/**
	 * Set when the port refuses a video frame; while it is set, onFrameData drops video frames
	 * until a key frame is accepted.
	 */
	private boolean mJumpFrame;
	private int streamType = 1;
	/**
	 * Handle returned by replayStart; it is non-null only during replay and is passed back to
	 * replayStop.
	 */
	private Object mPlayHandle;
	private boolean mPrepareOK;
	private boolean isReplay;
	private Context context;
	String videoPath;
	/**
	 * Wall-clock milliseconds at which recording started; 0 means not recording, and videoRecord
	 * and deattachCamera decide from this whether to stop.
	 */
	long mStartRecTime=0;
	public GLView glView;
	///初始化SDK
    private NetDevManager mDevMgr = NetDevManager.getInstance();
    private AVPlaySDK mIPlaySDK = AVPlaySDK.getInstance();

	public AVPlayer(GLView glView, Context context) {
		this.glView = glView;
		this.context = context;
	}

	public AVPlayer(GLView glView, Context context,int streamType) {
		this.glView = glView;
		this.context = context;
		this.streamType = streamType;
	}

	public long getmVideoPort() {
		return mVideoPort;
	}

	public NetDevManager.DevNode getDevNode() {
		return devNode;
	}

	public boolean ismJumpFrame() {
		return mJumpFrame;
	}

	public boolean ismPrepareOK() {
		return mPrepareOK;
	}

	public int getStreamType() {
		return streamType;
	}

	public GLView getGlView() {
		return glView;
	}

	public boolean isReplay() {
		return isReplay;
	}

	public Context getContext() {
		return context;
	}

	public void setmVideoPort(long mVideoPort) {
		this.mVideoPort = mVideoPort;
	}

	public void setDevNode(NetDevManager.DevNode devNode) {
		this.devNode = devNode;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public void setmJumpFrame(boolean mJumpFrame) {
		this.mJumpFrame = mJumpFrame;
	}

	public void setmPrepareOK(boolean mPrepareOK) {
		this.mPrepareOK = mPrepareOK;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setGlView(GLView glView) {
		this.glView = glView;
	}

	public void setmPlayHandle(Object mPlayHandle) {
		this.mPlayHandle = mPlayHandle;
	}

	public void setReplay(boolean replay) {
		isReplay = replay;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public long getVideoPort() {
		return mVideoPort;
	}

	/**
	 * Returns an empty string, never null, when there is no node or its ID is empty, so callers
	 * such as isOk compare against "".
	 */
	public String getDevID() {
		String devID ="";
		if (devNode != null && !devNode.getDevID().isEmpty()) {
			devID=devNode.getDevID();
		}else
			Log.e(TAG, "getDevID: devNode 为空对象或者设备ID为空字符串");
		return devID;
	}

	public Object getmPlayHandle() {
		return mPlayHandle;
	}

	/**
	 * 端口是否有效
	 */
	public boolean isValidPort() {
		return mVideoPort != INVALID_PORT;
	}

	/**
	 * 是否可以进行视频解码
	 */
	public boolean canDecode() {
		// Requires both a live port and a completed attach; deattachCamera clears mPrepareOK
		// before it destroys the port.
		return isValidPort() && mPrepareOK;
	}

	/**
	 * 相机与解码界面之间的链接,相机-媒体流连接
	 */
	public boolean attachCamera(NetDevManager.DevNode devNode, int visualChanNo,
			NetDevManager.CBPlayState cbPlayState) {
		// Any previous link is torn down first, so an attach that fails below still leaves the
		// player detached.
		deattachCamera();
		isReplay = false;
		if (devNode == null) {
			Log.e(TAG, "attachCamera: devNode 为空对象");
			return false;
		}
		if (!devNode.isReady() ) {
			Log.e(TAG, "attachCamera: 设备不在线，或者不是有效的设备！");
			return false;
		}
		mVideoPort = mIPlaySDK.PlayerCreate();
		// Play mode 0 is used for live streams, while attachReplay uses 1.
		mIPlaySDK.PlayerSetPlayMode(getVideoPort(), 0);
		// On each decoded picture size, the renderer only receives the new dimensions with a null
		// buffer; the frame itself is pulled later through avHandle in onDrawFrame.
		mIPlaySDK.PlayerPlayJ(getVideoPort(),new AVPlaySDK.CBOnBitmap() {
			@Override
			public void onData(int width, int height) {
				glView.renderer.setRGBBuff(null,width,height);
			}
		});
		Log.i(TAG, "attachCamera: 码流类型： "+ streamType);
		// 发起媒体流获取请求
		if (!mDevMgr.openAVStream(devNode, visualChanNo, streamType, this,
				cbPlayState)) {
			return false;
		}
		// Node and channel are stored only after the stream has opened, so deattachCamera closes
		// only a stream that was actually opened.
		this.devNode = devNode;
		this.channelNo = visualChanNo;
		mJumpFrame = false;
		setPrepareOK(true);
		// The port is published to the renderer last, so onDrawFrame starts pulling frames only
		// once every step above has succeeded.
		glView.renderer.avHandle = mVideoPort;
		return true;
	}

	/**
	 * 相机与解码界面之间的链接，相机-回放连接
	 */
	public boolean attachReplay(NetDevManager.DevNode devNode, int visualChanNo,
			CppStruct.STimeDay startTime, NetDevManager.CBPlayState cbPlayState) {
		deattachCamera();
		// isReplay is set before the checks, so the next deattachCamera takes the replay branch
		// and calls replayStop rather than closeAVStream.
		isReplay = true;
		if (!devNode.isReady()
				|| devNode.isLoginFail())
			return false;
		mVideoPort = mIPlaySDK.PlayerCreate();
		mIPlaySDK.PlayerSetPlayMode(getVideoPort(), 1);
		mIPlaySDK.PlayerPlayJ(getVideoPort(),new AVPlaySDK.CBOnBitmap() {
			@Override
			public void onData(int width, int height) {
				glView.renderer.setRGBBuff(null,width,height);
			}
		});
		// 启动远程录像监听，启动成功返回一个监听数据回调ID（handle）
		mPlayHandle = mDevMgr.replayStart(devNode, visualChanNo, startTime,
				this, cbPlayState);
		// A null handle means the replay could not be started.
		if (mPlayHandle == null)
			return false;
		this.devNode = devNode;
		this.channelNo = visualChanNo;
		mJumpFrame = false;
		setPrepareOK(true);
		glView.renderer.avHandle = mVideoPort;
		return true;
	}

	/**
	 * 注销相机与解码界面之间的链接
	 */
	public void deattachCamera() {
		// The renderer handle is cleared under the renderer's lock before the port is destroyed
		// below, so a frame onDrawFrame is pulling from this port ends first and no more follow.
		synchronized (glView.renderer) {
			glView.renderer.avHandle = 0;
		}
		if (isReplay) {// 回放
			// In replay the node is dropped without closeAVStream, because that stream is ended
			// through mPlayHandle instead.
			devNode = null;
			if (mPlayHandle != null) {
				mDevMgr.replayStop(mPlayHandle);
				mPlayHandle = null;
			}
		} else if (devNode != null) {
			mDevMgr.closeAVStream(devNode, channelNo);
			devNode = null;
		}
		mPrepareOK = false;
		mJumpFrame = false;
		if (mVideoPort != INVALID_PORT) {
			// A recording and playback are stopped before the port is destroyed.
			if (mStartRecTime > 0) {
				stopRecord();
			}
			mIPlaySDK.PlayerStopJ(mVideoPort);
			mIPlaySDK.PlayerDestroyJ(mVideoPort);
			mVideoPort = INVALID_PORT;
		}
		// clear makes the next onDrawFrame upload a blank 1x1 texture in place of the last
		// picture.
		glView.renderer.clear();
	}

	public boolean isJumpFrame() {
		return mJumpFrame;
	}

	public void setJumpFrame(boolean value) {
		mJumpFrame = value;
	}

	public void setPrepareOK(boolean value) {
		mPrepareOK = value;
	}

	/**
	 * NetSDK的回调函数
	 */
	// 媒体头数据：数据媒体头数据上抛函数
	@Override
	public void onHeadFrame(int videoCodecID, int audioCodecID,
			int samplesPerSec, int channels, int bitPerSample) {
		// Header data that arrives after detach, or before a port exists, is ignored.
		if (!isValidPort())
			return;

		// 视频、音频初始化
		if (videoCodecID != 0) {
			mIPlaySDK.PlayerVideoInit(getVideoPort(), videoCodecID, 0);
		}

		if (audioCodecID != 0) {
			mIPlaySDK.PlayerAudioInit(getVideoPort(), audioCodecID,
					samplesPerSec, bitPerSample, channels);
		}
	}

	// 媒体数据：数据媒体数据帧上抛函数
	@Override
	public void onFrameData(byte[] buf, int len, int mediaType, int isKey,
			long timeStamp) {
		if (canDecode()) {
			if (mediaType == 0) { // 视频
				// While jumping, only key frames (isKey == 1) are passed on, so decoding restarts
				// from a complete picture.
				if (isJumpFrame() && isKey != 1) { // 跳帧中，等待关键帧
					return;
				}

				while (true) {
					// Key video frames are submitted with type 2 and other video frames with type
					// 3; audio below uses type 1.
					int fnRet = mIPlaySDK.PlayerInputData(getVideoPort(), buf,len, timeStamp, isKey == 1 ? 2 : 3);
					if (fnRet == 0) {
						setJumpFrame(false);
						break;
					} else if (isReplay && fnRet == -1) { // 回放,直接重复送数据
						NetDevManager.msSleep(500);
						continue;
					}

					// Any other failure, or -1 on a live stream, drops the frame and enters jump
					// mode until the next key frame.
					setJumpFrame(true);
					break;
				}
			} else if (mediaType == 1) {// 音频
				mIPlaySDK.PlayerInputData(getVideoPort(), buf, len, timeStamp,1);
			}
		}
	}

	/**
	 * 视频截图保存本地
	 * 
	 * @param picPath
	 *            图片保存的路径
	 */
	public boolean takePicture(String picPath) {
		if (isOk(picPath)) {
			// A non-zero SDK result counts as failure.
			if (mIPlaySDK.PlayerCaptureIamge(getVideoPort(),picPath) != 0) {
				Log.e(TAG, "截图失败!");
				return false;
			} else {
				Log.i(TAG, "takePicture: 截图成功");
				return true;
			}
		}
		return false;
	}

	private boolean isOk(String path) {

		if (path == null || path.isEmpty()) {
			Log.e(TAG, "存储路径为空！");
			return false;
		} else if (getDevID().equals("")) {
			Log.e(TAG, "getDevID: devNode 为空对象或者设备ID为空字符串");
			return false;
		} else if (!canDecode()) {
			Log.e(TAG, "未能解码");
			return false;
		}
		return true;
	}

	/**
	 * 视频录制保存本地，录像中再次调用则停止录像
	 */
	public boolean videoRecord(String videoPathPre) {
		if (isOk(videoPathPre)) {
			// Works as a toggle. With no recording running it starts one and stamps mStartRecTime;
			// with one running it stops it and still returns false.
			if (mStartRecTime==0) {
				if (mIPlaySDK.PlayerStartRecord(getVideoPort(),videoPathPre)<0) {
					Log.e(TAG, "录像失败错误");
					return false;
				}else {
					Log.i(TAG, "videoRecord: 开始录像");
					mStartRecTime = System.currentTimeMillis();
					return true;
				}
			}else if (mStartRecTime>0) {
				stopRecord();
			}
		}
		return false;
	}

	/**
	 * 停止录像
	 */
	public void stopRecord(){
		// mStartRecTime is cleared only when the SDK reports success, so a failed stop leaves the
		// player marked as recording.
		if (mIPlaySDK.PlayerStopRecord(getVideoPort())==0) {
			Log.i(TAG, "stopRecord: 停止录像");
			mStartRecTime=0;
		}else {
			Log.e(TAG, "stopRecord: 停止录像失败");
		}
	}

	/**
	 * 开启或关闭声音
	 * 
	 * @param open
	 *            ：true:开启声音，false:静音
	 */
	public boolean playSound(boolean open) {
		if (devNode == null)
			return false;

		// When the channel has no audio, a mute request reports success and an unmute request
		// reports failure, without touching the port.
		if (!devNode.isSuppAudio(channelNo))
			return !open;

		// Volume is set to 100 to open sound and to 0 to mute; any non-zero SDK result counts as
		// failure.
		if (mIPlaySDK.PlayerSetVolume(getVideoPort(), open ? 100 : 0) != 0)
			return false;

		return true;
	}

	/**
	 * 对讲
	 * 
	 * @param open
	 *            true:开始对讲，false：不对讲
	 */
	public boolean toTalk(boolean open) {
		if (devNode == null) {
			return false;
		}
		if (open) {
			if (!devNode.isSuppChat(channelNo)) {
				Log.e(TAG, "toTalk:  不支持对讲");
				return false;
			}
			Log.i(TAG, "toTalk: 开始对讲");
			// The result only reports whether the request was sent; audio capture begins later, in
			// onTalkStart, when it is called with succ true.
			return mDevMgr.startTalk(devNode, channelNo, this);
		}
		Log.i(TAG, "toTalk：停止对讲");
		// Stopping always reports true, whatever stopTalk does.
		mDevMgr.stopTalk(devNode, channelNo);
		return true;
	}

	@Override
	public void onTalkStart(boolean succ) {
		if (!succ) {
			return;
		}
		// Each captured audio buffer is sent to the device on the current channel until onTalkStop
		// ends the capture.
		mIPlaySDK.AudioCaptureStartJ(983042,new AVPlaySDK.CBOnAudioCapture() {

			@Override
			public void onData(byte[] buff, int buffSize) {
				mDevMgr.sendTalkData(getDevID(), channelNo, buff);
			}
		});
	}

	@Override
	public void onTalkStop() {
		mIPlaySDK.AudioCaptureStopJ();
	}
}
