package com.drarodor.cloud2.activity.base;

/**
 * Navigation target; its own screen is not part of this project.
 */
public class CommonImgReaderActivity extends BaseActivity {
}
