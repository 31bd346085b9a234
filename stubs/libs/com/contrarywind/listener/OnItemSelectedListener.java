// Stand-in for Android-PickerView's OnItemSelectedListener (com.contrarywind).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
