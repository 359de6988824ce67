/*
 * Plays live video from one network camera and lets the user browse and replay the camera's
 * recordings for a chosen date. The device credentials come from the launching intent and are
 * turned into a device node; live video then starts in onResume and again whenever the device
 * reports a connection. The first live start also searches that day's recordings and fills the
 * list. Tapping a recording stops live video and starts remote replay, driven by a seek bar that a
 * one-second handler loop keeps updated. A shared set of flags (isPlay, isRemotePlay,
 * isDragSeekBar) decides what the centre button, touch gestures and lifecycle callbacks do.
 */
package com.evvotix.konka.camera;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTouch;

import com.evvotix.konka.R;
import com.evvotix.konka.base.Common;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;
import com.vs98.manager.CppStruct.SAvEvent;
import com.vs98.manager.CppStruct.STimeDay;
import com.vs98.manager.NetDevManager;
import com.vs98.manager.NetDevManager.CBOnMessage;
import com.vs98.manager.NetDevManager.DevNode;
import com.vs98.tsclient.dao.DevItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 播放视频
 */
public class VideoPlayerActivity extends Activity {
    private final static String TAG = "VideoPlayerActivityTAG";
    /**
     * Intent extra keys: the device id is read in onCreate, and the name, user and password are
     * read in initData.
     */
    public static final String TAG_DEVICEID = "CameraId";
    public static final String TAG_NAME = "Name";
    public static final String TAG_USERNAME = "UserName";
    public static final String TAG_PASSWORD = "Password";

    // 时区偏移 28800秒（8小时）
    private static final int BASE_TIME_ZONE = 28800;

    //搜索远程回放
    private static final int HANDLER_SEARCH_REMOTE_PLAYBACK = 1;
    //远程回放进度
    private static final int HANDLER_REMOTE_PLAYBACK_PROGRESS = 2;
    //远程回放播放失败
    private static final int HANDLER_REMOTE_PLAYBACK_PLAY_ERROR = 3;

    /**
     * Created once in initData by the manager; every play, search, seek and PTZ call goes through
     * this node.
     */
    private DevNode devNode;//设备节点信息

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.select_date)
    TextView select_date;
    @BindView(R.id.remote_playback)
    TextView remote_playback;
    @BindView(R.id.local_playback)
    TextView local_playback;
    @BindView(R.id.video_control)
    ImageView video_control;
    @BindView(R.id.video_control_stop)
    ImageView video_control_stop;

    @BindView(R.id.remote_playback_list_view)
    ListView remote_playback_list_view;

    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.play_glview)
    GLView playGlview;//播放view


    private AVPlaySDK playSDK = AVPlaySDK.getInstance();
    private NetDevManager manager = NetDevManager.getInstance();
    private AVPlayer avPlayer;//播放定义

    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("选择日期： yyyy-MM-dd");

    private ArrayList<SAvEvent> searchRecordFileResult = new ArrayList<SAvEvent>();
    private RecordListAdpter searchRecordFileAdapter = null;
    /**
     * Every camera call in this class uses channel 0.
     */
    private final static int chNo = 0;

    private String deviceId;//设备id

    /**
     * Shared by live and remote playback; the centre button reads it to choose between
     * start/resume and stop/pause.
     */
    private boolean isPlay = true;//是否处于播放状态
    private boolean isRemotePlay = false;//是否远程回放
    private boolean isDragSeekBar = false;//是否正拖动seekBar

    /**
     * Both values are in milliseconds from sTimeDay2Millis, so they share one clock with the
     * progress percent and with the drag-to-seek position.
     */
    private long seekStart = 0;//当前远程回放的文件的起始时间
    private long seekSapce = 0;//当前远程回放的文件时长

    private float x1, x2, y1, y2;//触摸点的四个坐标值
    /**
     * Pixel thresholds measured from the last anchor point; a move must exceed them before a PTZ
     * command is sent.
     */
    private float distanceX = 80;//判断为滑动距离
    private float distanceY = 50;//判断为滑动距离
    /**
     * Set false once the device reports no PTZ support, which makes viewTouch ignore gestures;
     * startPlay sets it back to true.
     */
    private boolean isSupportPTZ = true;//是否支持云台

    /**
     * Kept so that a seek can pass the recording's begin time to replaySeek.
     */
    private SAvEvent remotePlaySAvEvent;

    /**
     * Built on the activity's thread, so every message and posted Runnable below runs there and
     * can safely touch views and the result list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SEARCH_REMOTE_PLAYBACK:
                    searchRecordFileAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_REMOTE_PLAYBACK_PROGRESS:
                    if (avPlayer != null) {
                        // The player's clock is in seconds, so it is scaled to milliseconds and
                        // shifted by the zone before it is compared with seekStart. Example: a
                        // file from 10:00:00 to 10:10:00 has seekSapce 600000; a shifted time of
                        // 10:05:00 gives 300000 / 600000 * 100 = 50.
                        long curSec = playSDK.PlayerGetCurrentTime(avPlayer.getVideoPort());
                        curSec = curSec * 1000;
                        if (seekBar != null && !isDragSeekBar) {//seekBar显示进度
                            //当前播放的时间比相差了 BASE_TIME_ZONE秒
                            curSec = curSec - (BASE_TIME_ZONE * 1000);

                            float percent = (float) (curSec - seekStart) / seekSapce * 100;
                            seekBar.setProgress((int) percent);
                            // The loop only re-arms while the user is not dragging;
                            // onStopTrackingTouch starts it again.
                            handler.sendEmptyMessageDelayed(HANDLER_REMOTE_PLAYBACK_PROGRESS, 1000);
                        }
                    }
                    break;
                case HANDLER_REMOTE_PLAYBACK_PLAY_ERROR:
                    Common.toast(getApplicationContext(), R.string.remote_play_error);
                    // Reuses the stop button's handler, so a failed replay stops remote mode and
                    // falls back to live video.
                    videoControl(video_control_stop);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        deviceId = getIntent().getStringExtra(TAG_DEVICEID);//获得设备ID
        //初始化图片加载器
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(10)//内存缓存区所占内存大小
                .memoryCacheExtraOptions(480, 800)
                .build();
        ImageLoader.getInstance().init(config);

        // Must run after ButterKnife.bind, because initData writes to the bound views at once.
        initData();

    }

    public void initData() {
        // The manager is initialised before addDev registers the device.
        manager.initialize(0);
        DevItem devItem = new DevItem();//设备信息

        devItem.setDevID(deviceId);//设备id
        devItem.setDevName(getIntent().getStringExtra(TAG_NAME));//设备名
        devItem.setUser(getIntent().getStringExtra(TAG_USERNAME));//设备用户名
        devItem.setPass(getIntent().getStringExtra(TAG_PASSWORD));//设备密码

        devNode = manager.addDev(devItem);//初始化DevNade
        title.setText(devItem.getDevName());
        select_date.setText(dateFormat.format(calendar.getTime()));
        //远程录像文件搜索结果
        searchRecordFileAdapter = new RecordListAdpter(this, searchRecordFileResult);
        remote_playback_list_view.setVisibility(View.VISIBLE);
        remote_playback_list_view.setAdapter(searchRecordFileAdapter);


        // Created before the message callback is installed, so a connect event always finds a
        // player to attach.
        avPlayer = new AVPlayer(playGlview, this, 1);
        /**
         * 设置消息回调函数SDK会把消息上抛到应用层
         */
        manager.setMessageCB(new CBOnMessage() {
            @Override
            public void onConnect(String devID, boolean isConnected) {
                String state = (isConnected ? "连接成功" : "连接断开");
                Log.d(TAG, devID + " onConnect: " + state);
                // Each successful connection restarts live playback and shows errors, including
                // reconnects.
                if (isConnected)
                    startPlay(true);//开始播放
            }

            @Override
            public void onError(String devID, String from, int error) {
                Log.d(TAG, String.format("onConnect: 连接错误: devID:%s, from:%s, errCode:%d", devID, from, error));
                Common.toast(getApplicationContext(), "onConnect: 连接错误");
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            /**
             * 拖动开始的时候
             * @param seekBar
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDragSeekBar = true;
            }

            /**
             * 拖动停止的时候
             * @param seekBar
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps the 0–100 progress back to a time: at progress 50 on the 600000 ms file
                // above, posTime is 300000, which gives 10:05:00. A negative result makes
                // millis2STimeDay return null; then no seek happens and the drag flag stays set.
                float fraction = (float) seekBar.getProgress() / 100;
                float posTime = seekSapce * fraction;
                STimeDay posSTimeDay = millis2STimeDay(seekStart + (long) posTime);
                if (posSTimeDay != null) {
                    // Seeks the current replay handle to the target time and clears buffered
                    // frames only if the seek succeeded. The flag is then cleared and the progress
                    // loop is re-armed.
                    if (manager.replaySeek(avPlayer.getmPlayHandle(), posSTimeDay, getDayTime(remotePlaySAvEvent.stBeginTime, BASE_TIME_ZONE))) {
                        playSDK.PlayerClearBuffer(avPlayer.getVideoPort());
                    }
                    isDragSeekBar = false;
                    handler.sendEmptyMessageDelayed(HANDLER_REMOTE_PLAYBACK_PROGRESS, 1000);
                }
            }
        });
    }

    /**
     * Builds the time in the device's default time zone with a zero-based month, then converts it
     * to epoch seconds. Integer division drops leftover milliseconds, and the zone offset is added
     * after that; a zone of 28800 adds eight hours.
     */
    public static long getDayTime(STimeDay sTimeDay, int zone) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(sTimeDay.year, sTimeDay.month - 1, sTimeDay.day, sTimeDay.hour, sTimeDay.minute, sTimeDay.second);
        long seconds = gc.getTimeInMillis() / 1000;
        seconds += zone;

        return seconds;
    }

    /**
     * 方向判断
     *
     * @param view
     * @param event
     * @return
     */
    @OnTouch(R.id.play_glview)
    public boolean viewTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed, which happens whenever PTZ is unsupported
        // or a recording is replaying.
        boolean result = true;

        if (!isSupportPTZ || isRemotePlay) {
            result = false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    y1 = event.getY();
                    break;
                //可滑动十字上下左右的检测
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX();
                    y2 = event.getY();

                    boolean isLeft = (x1 - x2 > distanceX);
                    boolean isRight = (x2 - x1 > distanceX);
                    boolean isTop = (y1 - y2 > distanceY);
                    boolean isBottom = (y2 - y1 > distanceY);


                    // The anchor moves to the current point after each command, so a long drag
                    // sends a fresh command for every threshold crossed. Example: a press at
                    // (200,100) followed by a move to (110,100) gives 90 > 80, so isLeft is true,
                    // and the anchor becomes (110,100).
                    if (isLeft || isRight || isTop || isBottom) {
                        sendPTZCtral(isLeft, isRight, isTop, isBottom);//发送云台控制信号
                        x1 = x2;
                        y1 = y2;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 事件解析
     *
     * @param isLeft
     * @param isRight
     * @param isTop
     * @param isBottom
     */
    private void sendPTZCtral(boolean isLeft, boolean isRight, boolean isTop, boolean isBottom) {

        int type = 5;//PTZ控制类型
        byte speed = 32;
        byte ptzparam = 0;

        // Support is asked of the node on every gesture. A negative answer shows a toast and
        // disables further gesture handling until the next startPlay.
        isSupportPTZ = devNode.isSuppPTZ(chNo);
        if (!isSupportPTZ) {
            Common.toast(getApplicationContext(), R.string.ptz_not_support);
        } else {

            // Diagonals are tested before single directions. Left+top gives 4, left+bottom 2, left
            // 3, right+top 6, right+bottom 8, right 7 and top 1. Only bottom falls through to the
            // initial 5. Speed 32 and parameter 0 are always sent.
            if (isLeft && isTop) type = 4;
            else if (isLeft && isBottom) type = 2;
            else if (isLeft) type = 3;
            else if (isRight && isTop) type = 6;
            else if (isRight && isBottom) type = 8;
            else if (isRight) type = 7;
            else if (isTop) type = 1;

            //发送云台控制
            manager.sendPTZCtrl(devNode, chNo, type, speed, ptzparam);
        }
    }

    /**
     * 开始播放
     *
     * @param isShowError
     */
    private void startPlay(boolean isShowError) {
        isPlay = true;
        // The error callback covers failures reported later by the stream; a false return is an
        // immediate attach failure, which gets a toast only when isShowError is set.
        if (!avPlayer.attachCamera(devNode, chNo, new NetDevManager.CBPlayState() {
            @Override
            public void onError(int error) {
                Common.toast(getApplicationContext(), R.string.request_video_error_info);
            }
        })) {
            if (isShowError)
                Common.toast(getApplicationContext(), R.string.huoqu_video_error);
        }
        // The pause icon and the PTZ flag are set whether or not the attach succeeded.
        video_control.setImageResource(R.drawable.video_pause);
        isSupportPTZ = true;
        // The recording list is searched only while it is empty, so the first start fills it and
        // later resumes leave it alone.
        if (searchRecordFileResult.size() == 0) {
            searchRecordFile(isShowError);
        }
    }

    /**
     * 开始远程播放
     *
     * @param evt
     */
    private void startRemotePlay(SAvEvent evt) {
        if (evt != null) {
            isRemotePlay = true;
            // Live video is detached before the replay is attached to the same player.
            stopPlay();
            remotePlaySAvEvent = evt;
            seekStart = sTimeDay2Millis(evt.stBeginTime);
            // The file length comes from the begin and end times of the event, both in
            // milliseconds.
            seekSapce = sTimeDay2Millis(evt.stEndTime) - seekStart;
            avPlayer.playSound(true);
            if (avPlayer.attachReplay(devNode, chNo, evt.stBeginTime, new NetDevManager.CBPlayState() {
                @Override
                public void onError(int error) {
                    handler.sendEmptyMessage(HANDLER_REMOTE_PLAYBACK_PLAY_ERROR);
                }
            })) {
                Log.d(TAG, "开始远程回放");

                isPlay = true;
                video_control.setImageResource(R.drawable.video_pause);
                video_control_stop.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                // The first progress update comes one second after a successful attach; each
                // update then schedules the next.
                handler.sendEmptyMessageDelayed(HANDLER_REMOTE_PLAYBACK_PROGRESS, 1000);
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        video_control.setImageResource(R.drawable.video_play);

        isPlay = false;
        if (avPlayer != null) {
            avPlayer.deattachCamera();
        }
    }

    /**
     * 暂停远程播放
     */
    private void pauseRemotePlay() {
        isPlay = false;
        video_control.setImageResource(R.drawable.video_play);
        // The player is put in state 1 only after the manager has paused the remote stream; a
        // negative return is only logged.
        if (manager.replayPause(avPlayer.getmPlayHandle(), true)) {
            if (playSDK.PlayerSetPlayState(avPlayer.getVideoPort(), 1) < 0) {
                Log.e(TAG, "PlayerSetPlayState fail !");
            }
        }
    }

    private void resetRemotePlay() {
        isPlay = true;
        video_control.setImageResource(R.drawable.video_pause);
        // This mirrors pauseRemotePlay: the manager resumes the stream first, and the player is
        // then set to state 2.
        if (manager.replayPause(avPlayer.getmPlayHandle(), false)) {
            if (playSDK.PlayerSetPlayState(avPlayer.getVideoPort(), 2) < 0) {
                Log.e(TAG, "PlayerSetPlayState fail !");
            }
        }
    }

    /**
     * 停止远程回放
     */
    private void stopRemotePlay() {
        isRemotePlay = false;
        stopPlay();
        // Removing pending messages stops the progress loop and any queued list refresh or error
        // from acting after replay has ended.
        handler.removeMessages(HANDLER_SEARCH_REMOTE_PLAYBACK);
        handler.removeMessages(HANDLER_REMOTE_PLAYBACK_PROGRESS);
        handler.removeMessages(HANDLER_REMOTE_PLAYBACK_PLAY_ERROR);
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setVisibility(View.GONE);
        }
    }

    /**
     * 周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Silent start: a failed attach or search on resume shows no toast.
        startPlay(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Whichever mode is active gets torn down, so nothing keeps streaming while the screen is
        // hidden.
        if (isRemotePlay) {
            stopRemotePlay();
        } else {
            stopPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager outlives this screen, so its callback must not keep holding it.
        manager.setMessageCB(null);
    }

    /**
     * 配置发生改变
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs the new orientation; layout is not changed here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横向
            Log.d(TAG, "ORIENTATION_LANDSCAPE: 横向");
        } else {
            Log.d(TAG, "哈哈 竖向");
        }
    }

    /***********************************
     * 各个点击事件
     *************************************/
    /**
     * 返回
     */
    @OnClick(R.id.back)
    public void back() {
        stopPlay();
        finish();
    }

    /**
     * 选择日期
     */
    @OnClick(R.id.select_date)
    public void select_date() {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields change; the time of day carried by calendar also goes into
                // the search request.
                calendar.set(year, monthOfYear, dayOfMonth);
                select_date.setText(dateFormat.format(calendar.getTime()));
                searchRecordFile(true);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


    /**
     * 远程回放
     */
    @OnClick(R.id.remote_playback)
    public void selectRemotePlayBack() {
        remote_playback.setTextAppearance(this, R.style.panel_title_active);
        local_playback.setTextAppearance(this, R.style.panel_title);

        remote_playback.setBackgroundResource(R.color.panel_title_active);
        local_playback.setBackgroundResource(R.color.panel_title);

        // Re-runs the search for the selected date every time the remote tab is tapped.
        searchRecordFile(true);
    }

    @OnClick({R.id.video_control, R.id.video_control_stop})
    public void videoControl(ImageView imageView) {
        switch (imageView.getId()) {
            case R.id.video_control://中间的按钮
                // The centre button toggles. When stopped or paused it resumes remote replay or
                // starts live video; when playing it pauses remote replay or stops live video.
                if (!isPlay) {
                    if (isRemotePlay) {
                        resetRemotePlay();
                    } else {
                        startPlay(true);
                    }
                } else {
                    if (isRemotePlay) {
                        pauseRemotePlay();
                    } else {
                        stopPlay();
                    }
                }
                break;

            case R.id.video_control_stop://右边的按钮
                // The right button always returns to live video, leaving remote mode first if
                // needed, and then hides itself.
                if (isRemotePlay) {
                    stopRemotePlay();
                }
                startPlay(true);
                imageView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    /**
     * 本地回放
     */
    @OnClick(R.id.local_playback)
    public void selectLocalPlayBack() {
        // Only swaps the tab styles; no playback or search happens here.
        remote_playback.setTextAppearance(this, R.style.panel_title);
        local_playback.setTextAppearance(this, R.style.panel_title_active);

        remote_playback.setBackgroundResource(R.color.panel_title);
        local_playback.setBackgroundResource(R.color.panel_title_active);
    }

    /**
     * 远程回放的点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @OnItemClick(R.id.remote_playback_list_view)
    public void remotePlayBackItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the SAvEvent objects of searchRecordFileResult, so the cast matches
        // what onFetch added.
        SAvEvent data = (SAvEvent) searchRecordFileAdapter.getItem(position);
        startRemotePlay(data);
    }


    /***********************************
     * 工具类
     *************************************/
    /**
     * 搜索视频文件
     *
     * @param isShowError
     */
    private void searchRecordFile(boolean isShowError) {
        // Clears the old results and redraws before the new request, so a failed or empty search
        // leaves an empty list.
        searchRecordFileResult.removeAll(searchRecordFileResult);
        searchRecordFileAdapter.notifyDataSetChanged();
        // The query date is the current value of calendar. Results come back through onFetch,
        // possibly in several batches, and then onEnd.
        if (!manager.searchRecordFile(devNode, chNo, calendar2STimeDay(calendar), new NetDevManager.CBRemoteFileSearch() {
            @Override
            public void onFetch(final ArrayList<SAvEvent> list) {
                // The list view's data changes on the handler's thread only, and tells it at once.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //如果还不存在这个列表里
                        if (!searchRecordFileResult.contains(list))
                            searchRecordFileResult.addAll(list);
                        searchRecordFileAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onEnd() {
                // Posted after the fetched events, so the check runs on the handler's thread once
                // they are in the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchRecordFileResult.size() == 0) {
                            Common.toast(getApplicationContext(), R.string.search_record_file_empty);
                        } else {
                            handler.sendEmptyMessage(HANDLER_SEARCH_REMOTE_PLAYBACK);//更新列表
                        }
                    }
                });
            }
        })) {
            // False means the request could not be started; no callbacks are expected in that
            // case.
            if (isShowError)
                Common.toast(getApplicationContext(), R.string.search_record_file_error);
        }
    }

    /**
     * 将Calendar的内容转为STimeDay对象返回
     *
     * @param c
     * @return
     */
    private STimeDay calendar2STimeDay(Calendar c) {
        final STimeDay sTimeDay = new CppStruct.STimeDay();

        sTimeDay.year = (short) c.get(Calendar.YEAR);
        // Calendar months are zero-based and the struct's months are one-based, so March (2) is
        // stored as 3. Every field fits its narrowed type.
        sTimeDay.month = (byte) (c.get(Calendar.MONTH) + 1);
        sTimeDay.day = (byte) c.get(Calendar.DAY_OF_MONTH);
        sTimeDay.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        sTimeDay.minute = (byte) c.get(Calendar.MINUTE);
        sTimeDay.second = (byte) c.get(Calendar.SECOND);

        return sTimeDay;
    }

    /**
     * STimeDay转为long类型的时间毫秒数
     *
     * @param sTimeDay
     * @return
     */
    private long sTimeDay2Millis(STimeDay sTimeDay) {
        // A null time yields 0. Otherwise the fields are read as local time with the month shifted
        // back to zero-based.
        long millis = 0;

        if (sTimeDay != null) {
            Calendar c = Calendar.getInstance();
            c.set(sTimeDay.year, sTimeDay.month - 1, sTimeDay.day, sTimeDay.hour, sTimeDay.minute, sTimeDay.second);
            millis = c.getTimeInMillis();//long类型的毫秒
        }

        return millis;
    }

    /**
     * long转为STimeDay
     *
     * @param millis
     * @return
     */
    private STimeDay millis2STimeDay(long millis) {
        STimeDay day = null;

        // Negative times return null, which onStopTrackingTouch treats as "no seek".
        if (millis >= 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            day = calendar2STimeDay(c);
        }

        return day;
    }
}
