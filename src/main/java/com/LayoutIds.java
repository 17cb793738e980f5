package com;

import com.alpha.nameonphoto.R;

/**
 * Gives fixed names to layout resource ids, each field copying an R.layout value. Some names
 * differ from the resource they hold, for example activityStart holds activity_home, so check the
 * right-hand side before reusing a field.
 */
public final class LayoutIds {
    public static final int activityPreview = R.layout.activity_preview;
    public static final int activityShare = R.layout.activity_share;
    public static final int activityStart = R.layout.activity_home;
    public static final int activity_editor = R.layout.activity_editor;
    public static final int activity_fx = R.layout.activity_fx;
    public static final int activity_my_album = R.layout.activity_my_album;
    public static final int activity_mylist = R.layout.activity_mylist;
    public static final int activity_progress = R.layout.activity_progress;
    public static final int activity_swap = R.layout.activity_swap;
    public static final int adjustment_dialog = R.layout.adjustment_dialog;
    public static final int dialogAddText = R.layout.dialog_add_text;
    public static final int duplicated_layout = R.layout.duplicated_layout;
    public static final int exitDialog = R.layout.exit_dialog;
    public static final int itemSpeed = R.layout.item_speed;
    public static final int sticker_dialog = R.layout.sticker_dialog;
}
