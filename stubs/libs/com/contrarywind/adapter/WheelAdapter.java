// Stand-in for Android-PickerView's WheelAdapter (com.contrarywind).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
