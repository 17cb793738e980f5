/*
 * Gathers string resource ids under short names as constants, each copied from the generated
 * R.string class, so that other code can refer to these strings through this one class.
 */
package com;

import com.alpha.nameonphoto.R;

public final class StringIds {
    public static final int artistName = R.string.artistName;
    public static final int createFabText = R.string.createFabText;
    public static final int exportTip = R.string.exportTip;
    public static final int nativeAdBackupId = R.string.nativeAdBackupId;
    public static final int nativeAdId = R.string.nativeAdId;
    public static final int nativeAdUnitId = R.string.nativeAdUnitId;
    public static final int nativeAdUnitIdBackup = R.string.nativeAdUnitIdBackup;
    public static final int videoCreatedTitle = R.string.videoCreatedTitle;
}
