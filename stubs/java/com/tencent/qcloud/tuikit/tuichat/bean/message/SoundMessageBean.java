/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class SoundMessageBean extends TUIMessageBean {
}
