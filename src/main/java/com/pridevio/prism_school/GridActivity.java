package com.pridevio.prism_school;

/**
 * The app's home screen, where a submitted survey returns. Its own screen is not part of this code.
 */
public class GridActivity extends BaseActivity {
}
