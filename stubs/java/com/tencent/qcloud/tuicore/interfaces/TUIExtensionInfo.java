/* Stand-in for Tencent TUICore (not served here): only the members this app calls. */
package com.tencent.qcloud.tuicore.interfaces;

/** One extension from TUICore.getExtensionList; none are registered here. */
public class TUIExtensionInfo {
    private String text;
    private int weight;
    private TUIExtensionEventListener extensionListener;

    public String getText() {
        return text;
    }

    public int getWeight() {
        return weight;
    }

    public TUIExtensionEventListener getExtensionListener() {
        return extensionListener;
    }
}
