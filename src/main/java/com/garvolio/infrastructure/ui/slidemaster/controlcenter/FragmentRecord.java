package com.garvolio.infrastructure.ui.slidemaster.controlcenter;

/**
 * What a page keeps across a restart: the request it was opened with, the window soft-input mode
 * it wants (position) and whether it may be slid away (active).
 */
public class FragmentRecord {

    RequestFragment request;

    int position = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;

    boolean active = true;
}
