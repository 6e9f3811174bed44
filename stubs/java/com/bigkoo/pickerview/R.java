// Stand-in for Android-PickerView's R class (the library is not served here): the one resource the app names.
// The slide-in animation is the framework's bottom slide (the input method's).
package com.bigkoo.pickerview;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static final int picker_view_slide_anim = android.R.style.Animation_InputMethod;
    }
}
