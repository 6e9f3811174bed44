/* Stand-in for Tencent TUIChat as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.tuichat.classicui;

import java.util.HashMap;
import java.util.Map;

/** Gives each message class its own view type (1, 2, 3, ... in the order asked). */
public class ClassicUIService {
    private static final ClassicUIService INSTANCE = new ClassicUIService();
    private final Map<Class<?>, Integer> viewTypes = new HashMap<>();

    public static ClassicUIService getInstance() {
        return INSTANCE;
    }

    public synchronized int getViewType(Class<?> messageBeanClass) {
        Integer type = viewTypes.get(messageBeanClass);
        if (type == null) {
            type = viewTypes.size() + 1;
            viewTypes.put(messageBeanClass, type);
        }
        return type;
    }
}
