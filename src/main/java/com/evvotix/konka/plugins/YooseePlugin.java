/*
 * Exposes P2P camera actions to a web view: each public method reads its string arguments from
 * args through Callback and answers through it. p2pConnectWithId initialises the P2P handler,
 * connects, and keeps the user id and both codes in fields. showMonitor later passes those fields
 * to MonitorActivity, so it relies on an earlier connect call. startFinder and stopFinder own a
 * single YooseeFinder, replacing or discarding it.
 */
package com.evvotix.konka.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvotix.konka.base.FinderListener;
import com.evvotix.konka.yoosee.MonitorActivity;
import com.evvotix.konka.yoosee.P2PListener;
import com.evvotix.konka.yoosee.SettingListener;
import com.evvotix.konka.yoosee.YooseeFinder;
import com.p2p.core.P2PHandler;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import java.util.Dictionary;

import org.json.JSONArray;

public class YooseePlugin extends StandardFeature {


    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs)
    {

    }

    private String _userId;
    private String _code1;
    private String _code2;

    /**
     * Both codes go through Integer.parseInt, so a non-numeric value throws before the callback is
     * answered; a false result from p2pConnect is reported as error 1.
     */
    public void p2pConnectWithId(final IWebview pWebview, JSONArray args) {
        Callback callback = new Callback(pWebview, args, false);
        _userId = callback.getString(1);
        _code1 = callback.getString(2);
        _code2 = callback.getString(3);

        P2PHandler.getInstance().p2pInit(pWebview.getContext(), new P2PListener(), new SettingListener());
        boolean result = P2PHandler.getInstance().p2pConnect(_userId, Integer.parseInt(_code1), Integer.parseInt(_code2));
        if (result) {
            callback.success("");
        } else {
            callback.error(1, "失败,你将不能操作设备");
        }
    }

    private YooseeFinder _finder;

    public void startFinder(final IWebview pWebview, JSONArray args) {
        final Callback callback = new Callback(pWebview, args, false);
        String ssid = callback.getString(1);
        String password = callback.getString(2);
        String authMode = callback.getString(3);

        // The search gives up after 90 seconds. onFound can fire once per distinct device id, and
        // every time it fires it uses this same callback. A search still running is stopped first.
        if (_finder != null)
            _finder.stop();
        // The 90 is in seconds; YooseeFinder turns it into a 90000 ms delay before its timeout
        // check.
        _finder = new YooseeFinder(pWebview.getContext(), 90);
        _finder.setListener(new FinderListener() {
            @Override
            public void onTimeout() {
                callback.error(1, "未联机");
            }

            @Override
            public void onFound(Dictionary<String, String> device) {
                callback.success(device);
            }
        });
        _finder.start(ssid, password, authMode);

    }

    /**
     * Answers success whether or not a search was running; clearing the field lets the next
     * startFinder skip its stop step.
     */
    public void stopFinder(final IWebview pWebview, JSONArray args) {
        if (_finder != null) {
            _finder.stop();
            _finder = null;
        }

        new Callback(pWebview, args, false).success("");
    }

    public void setInitPasswordWithIp(final IWebview pWebview, JSONArray args) {
        Callback callback = new Callback(pWebview, args, false);

        // ip and password are read but not used
        callback.getString(1);
        callback.getString(2);

        callback.success("");
    }

    public void showMonitor(final IWebview pWebview, JSONArray args) {
        Callback callback = new Callback(pWebview, args, true);

        String deviceId = callback.getString(1);
        String devicePwd = callback.getString(2);

        // If p2pConnectWithId has not run on this plugin instance, the userId, code1 and code2
        // extras are null.
        Intent intent = new Intent(pWebview.getContext(), MonitorActivity.class);
        intent.putExtra("userId", _userId);
        intent.putExtra("code1", _code1);
        intent.putExtra("code2", _code2);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("devicePwd", devicePwd);
        // Starting from the web view's activity rather than its context means no new-task flag is
        // needed on the intent.
        pWebview.getActivity().startActivity(intent);

        callback.success("");
    }
}
