/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.action;

public interface PopActionClickListener {
    void onActionClick(int index, Object data);
}
