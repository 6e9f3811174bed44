/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public interface TUIExtensionEventListener {
    void onClicked(Map<String, Object> param);
}
