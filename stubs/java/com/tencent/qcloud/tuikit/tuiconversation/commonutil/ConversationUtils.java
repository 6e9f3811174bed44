/* Stand-in for Tencent TUIConversation as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuiconversation.commonutil;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ConversationUtils {
    /** The width of the adapter's widest row, measured without constraint. */
    public static int getListUnspecifiedWidth(BaseAdapter adapter, ListView listView) {
        int width = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(spec, spec);
            width = Math.max(width, item.getMeasuredWidth());
        }
        return width;
    }
}
