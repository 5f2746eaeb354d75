package com.drarodor.cloud2.activity.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.utils.PermissionHelper;

/**
 * Base of the app's screens: the title bar (tv_titlebar, iv_backtitle, share_layout, bound when
 * the content is set; back closes the screen unless the screen sets its own listener), one
 * backend requester, and the app's messages.
 */
public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1000;

    protected TextView titleView;
    protected Button backButton;
    protected View shareLayout;
    protected TextView submitView;
    protected ApiRequester apiRequester = new ApiRequester();
    private PermissionHelper.PermissionCallback permissionCallback;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        shareLayout = findViewById(R.id.share_layout);
        backButton = (Button) findViewById(R.id.iv_backtitle);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitle(String title) {
        TextView view = (TextView) findViewById(R.id.tv_titlebar);
        if (view != null) {
            view.setText(title);
        }
    }

    /**
     * Shows the title bar of a layout that hides it.
     */
    public void setTitleVisible() {
        setViewVisiableBySynchronization(findViewById(R.id.title_layout));
    }

    public void setViewVisiableBySynchronization(final View view) {
        setVisibility(view, View.VISIBLE);
    }

    public void setViewGoneBySynchronization(final View view) {
        setVisibility(view, View.GONE);
    }

    private void setVisibility(final View view, final int visibility) {
        if (view == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    /**
     * A dialog titled with the app name and one 确定 button.
     */
    public void alertMyDialog(String message) {
        DialogUtils.showMessage(this, message);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The backend answered "501": it wants the picture code first.
     */
    public static void getCaptcha() {
        Toast.makeText(RCApplication.getContext(), R.string.need_captcha, Toast.LENGTH_SHORT).show();
    }

    /**
     * Back to the home screen: closes the screens of the flow (ActivityCollector) and this one.
     */
    public void goBack() {
        for (Activity activity : ActivityCollector.activities) {
            activity.finish();
        }
        ActivityCollector.activities.clear();
        finish();
    }

    public boolean isLogin() {
        return PrefsHelper.isLoggedIn();
    }

    /**
     * Calls back at once when every permission is held, else after the user answered.
     */
    public void requestRunPermission(String[] permissions, PermissionHelper.PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
        } else {
            permissionCallback = callback;
            requestPermissions(permissions, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) {
            return;
        }
        PermissionHelper.PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onGranted();
    }
}
