/*
 * Wraps a LiVideoView in a layout that scripts can address. The constructor creates the
 * MediaPlayerState first and then builds the child view, which registers that state as the video's
 * status listener; getUserdata hands the same state to the engine, and child views passed in are
 * stored on it.
 */
package com.prirara.ad.sdk.lua.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.core.taobao.luaview.view.foreground.ForegroundRelativeLayout;
import com.prirara.ad.sdk.engine.state.MediaPlayerState;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.ui.UserdataViewGroup;
import com.prirara.ad.sdk.engine.userdata.BaseUserdata;
import com.prirara.ad.sdk.view.media.LiVideoView;

import java.util.ArrayList;

public class LiLuaMediaPlayerView extends ForegroundRelativeLayout implements UserdataViewGroup {

    private LiVideoView                  videoView;
    private MediaPlayerState             userdata;

    public LiLuaMediaPlayerView(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
        super(requestBase.getContext());
        // The state must exist before initView, since initView registers it as the video status
        // listener; null args give the state null initial arguments.
        userdata = new MediaPlayerState(this, requestBase, metaTable, args != null ? args.initArgs() : null);
        initView(getContext());
    }

    private void initView(Context context) {
        videoView = new LiVideoView(context);
        videoView.setVideoStatusChangeInterface(userdata);

        // The container is painted black, which shows around the video wherever it does not cover
        // the view.
        setBackgroundColor(Color.BLACK);

        // The video fills the container and is centered both ways.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(videoView, layoutParams);
    }

    @Override public BaseUserdata getUserdata() {
        return userdata;
    }

    public LiVideoView getVideoView() {
        return videoView;
    }

    @Override public void setChildNodeViews(ArrayList<BaseUserdata> children) {
        // Children are kept on the state rather than added to this layout here.
        userdata.setChildViews(children);
    }
}
