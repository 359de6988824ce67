/*
 * Shows one camera's live video in a GLView through the vs98 player SDK. The constructor fetches
 * the player and device-manager singletons. onCreate binds the view, sets up ImageLoader and calls
 * initData, which registers the connection callback, adds the device and builds the AVPlayer.
 * Because onCreate runs before onResume, avPlayer and devNode are set before onResume attaches the
 * camera. The stream is attached on resume and again when the device reports a connection, and it
 * is detached on pause. onDestroy clears the callback on the shared manager.
 */
package com.evvotix.konka;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotix.konka.camera.AVPlayer;
import com.evvotix.konka.camera.GLView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

public class VideoSurveillanceActivity extends Activity {
    private static final String TAG = "TAG";

    /**
     * This ID is registered with the manager in initData, and onConnect compares incoming IDs
     * against it to decide whether to start playback.
     */
    private String dev = "YOUR_DEVICE_ID";


    private AVPlaySDK playSDK;
    private NetDevManager manager;
    private DevItem devItem;
    private NetDevManager.DevNode devNode;
    private AVPlayer avPlayer;

    //正在使用的通道号
    private int chNo;
    @BindView(R.id.play_glview)
    GLView playGlview;
    Button openAV;
    Button closAV;

    public VideoSurveillanceActivity() {
        playSDK = AVPlaySDK.getInstance();
        manager = NetDevManager.getInstance();
        chNo = 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_surveillance);
        Log.d(TAG, "activity_video_surveillance");

        // Binding has to happen before initData, because the AVPlayer is built with playGlview and
        // would otherwise receive null.
        ButterKnife.bind(this);

        // Limits ImageLoader's memory cache to 10% of the app's available memory and caps images
        // decoded into memory at 480x800.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSizePercentage(10)
                .memoryCacheExtraOptions(480,800)
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        initData();
    }

    public void initData() {
        manager.initialize(0);
        // The manager may report events for any device it manages, so onConnect starts playback
        // only when the connection succeeded and the ID matches dev. dev is never null, so a null
        // devID just fails the match.
        manager.setMessageCB(new NetDevManager.CBOnMessage() {
            @Override
            public void onConnect(String devID, boolean succ) {
                String msg = "onConnect: " + (succ ? "连接成功" : "连接断开");
                Log.d(TAG, devID + " " + msg);
                toast(msg);
                if (succ && dev.equals(devID)) {
                    avPlayer.attachCamera(devNode, chNo, null);
                }
            }

            @Override
            public void onError(String devID, String from, int errCode) {
                Log.d(TAG, String.format("onConnect: 连接错误: devID:%s, from:%s, errCode:%d", devID, from, errCode));
                toast("onConnect: 连接错误");
            }
        });

        // Describes the camera and registers it. addDev returns the node that every attachCamera
        // call then uses.
        devItem = new DevItem();
        devItem.setDevID(dev);
        devItem.setDevName("开发测试");
        devItem.setUser("admin");
        devItem.setPass("admin");
        devNode = manager.addDev(devItem);
        avPlayer = new AVPlayer(playGlview, this, 1);
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void toast(int resId) {
        Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays at once when the device is already online; otherwise onConnect starts it.
        avPlayer.attachCamera(devNode, chNo, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching while the screen is hidden stops the stream, and onResume attaches it again.
        avPlayer.deattachCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager outlives this screen, so its callback must not keep holding it.
        manager.setMessageCB(null);
    }

}
