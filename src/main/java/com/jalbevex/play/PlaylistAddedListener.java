/*
 * Adapts the add-playlist dialog's callbacks to MainActivity. Whether a playlist is reloaded or
 * skipped, it rereads the stored AppInfoModel into mainActivity.appInfoModel and then calls
 * loadingData, in that order.
 */
package com.jalbevex.play;

import com.jalbevex.play.dlgfragment.AddPlaylistDlgFragment;

class PlaylistAddedListener implements AddPlaylistDlgFragment.SuccessAddedListener{

    private final MainActivity mainActivity;

    public PlaylistAddedListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReload(int i) {
        mainActivity.appInfoModel = mainActivity.preferenceHelper.getSharedPreferenceAppInfo();
        mainActivity.loadingData();
    }

    @Override
    public void onSkip() {
        mainActivity.appInfoModel = mainActivity.preferenceHelper.getSharedPreferenceAppInfo();
        mainActivity.loadingData();
    }
}
