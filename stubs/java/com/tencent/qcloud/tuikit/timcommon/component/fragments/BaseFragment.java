/* Stand-in for Tencent TIMCommon as forked for this app (not served here): only the members this app calls. */
package com.tencent.qcloud.tuikit.timcommon.component.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
