package com.drarodor.cloud2.activity.medicalwisdom;

import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * Navigation target; its own screen is not part of this project.
 */
public class CheckReportActivity extends BaseActivity {
}
