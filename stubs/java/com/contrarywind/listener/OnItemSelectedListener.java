// Stand-in for Android-PickerView's OnItemSelectedListener (com.contrarywind, not served here).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    /** Called when the wheel settles on an item after a drag or tap. */
    void onItemSelected(int index);
}
