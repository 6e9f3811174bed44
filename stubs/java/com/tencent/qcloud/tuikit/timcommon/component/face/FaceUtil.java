/* Stand-in for Tencent TIMCommon's face (emoji) utilities (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.face;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The chat's emoji panel is not here; the custom face groups it would show are kept instead: each group at its
 * position holds the files of its downloaded set, files/faceIc/&lt;category&gt;, sorted by name.
 */
public class FaceUtil {
    /** The custom face groups by position. */
    public static final Map<Integer, List<File>> groups = new TreeMap<>();

    /** Takes the downloaded set [category] as the custom face group at [index]. */
    public static synchronized void setFaceData(Context context, String category, int index) {
        File[] files = new File(context.getFilesDir(), "faceIc/" + category).listFiles();
        List<File> faces = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            faces.addAll(Arrays.asList(files));
        }
        groups.put(index, faces);
    }
}
