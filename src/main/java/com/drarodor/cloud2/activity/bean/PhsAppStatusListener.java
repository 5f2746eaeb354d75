/*
 * Reacts to the app moving between the foreground and the background. When it goes to the
 * background while no user is logged in, a long toast warns that the app has been left, naming the
 * app from the app_name config entry.
 */
package com.drarodor.cloud2.activity.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.utils.AppConfigUtils;
import com.drarodor.cloud2.utils.SessionUtils;

public class PhsAppStatusListener implements OnAppStatusListener {

    /**
     * Coming back to the foreground needs no action.
     */
    @Override
    public void onFront() {
    }

    @Override
    public void onBack() {
        if (!SessionUtils.isLoggedIn()) {
            String appName = AppConfigUtils.getConfig("app_name", RCApplication.getInstance());
            Toast.makeText(RCApplication.getInstance(), "您当前已离开" + appName + "，请谨慎操作，保管好您的账号、密码等信息", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the needReLaunch flag into the private hotFix preferences. apply() saves it in the
     * background without blocking.
     */
    private void setNeedReLaunch(boolean value) {
        SharedPreferences shared = RCApplication.getInstance().getSharedPreferences("hotFix", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("needReLaunch", value);
        editor.apply();
    }
}
