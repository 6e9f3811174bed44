/*
 * Wraps a LiScratchView in a layout that scripts can address. The constructor creates the
 * ScratchState first and then builds the child view, which registers that state as the scratch
 * listener; getUserdata hands the same state to the engine, and child views passed in are stored
 * on it.
 */
package com.prirara.ad.sdk.lua.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.core.taobao.luaview.view.foreground.ForegroundRelativeLayout;
import com.prirara.ad.sdk.engine.state.ScratchState;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.ui.UserdataViewGroup;
import com.prirara.ad.sdk.engine.userdata.BaseUserdata;
import com.prirara.ad.sdk.view.scratch.LiScratchView;

import java.util.ArrayList;

public class LiLuaScratchView extends ForegroundRelativeLayout implements UserdataViewGroup {
    
    private LiScratchView           scratchView;
    private ScratchState   userdata;
    
    public LiLuaScratchView(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
        super(requestBase.getContext());
        // The state must exist before initView, since initView registers it as the scratch
        // listener; null args give the state null initial arguments.
        userdata = new ScratchState(this, requestBase, metaTable, args != null ? args.initArgs() : null);
        initView(getContext());
    }
    
    private void initView(Context context) {
        scratchView = new LiScratchView(context);
        scratchView.setOnScratchListener(userdata);
        
        // The scratch view fills the container and is centered both ways; no background color is
        // set here.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(scratchView, layoutParams);
    }
    
    public LiScratchView getScratchView() {
        return scratchView;
    }
    
    @Override public BaseUserdata getUserdata() {
        return userdata;
    }
    
    @Override public void setChildNodeViews(ArrayList<BaseUserdata> children) {
        // Children are kept on the state rather than added to this layout here.
        userdata.setChildViews(children);
    }
}
