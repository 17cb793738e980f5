package com;

import com.alpha.nameonphoto.R;

public final class DrawableIds {
    public static final int notificationIcon = R.drawable.notification_icon;
}
