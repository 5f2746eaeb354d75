package com.drarodor.cloud2.activity.personalcenter;

import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * Navigation target; its own screen is not part of this project.
 */
public class RelativePersonActivity extends BaseActivity {
}
