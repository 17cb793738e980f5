package com;

import com.alpha.nameonphoto.R;

/**
 * Names menu resource ids, each field copying an R.menu value; startMenu holds start_menu.
 */
public final class MenuIds {
    public static final int editor_activity = R.menu.editor_activity;
    public static final int menuPreview = R.menu.menu_preview;
    public static final int menu_swap = R.menu.menu_swap;
    public static final int startMenu = R.menu.start_menu;
}
