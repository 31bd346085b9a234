// Stand-in for Android-PickerView's IPickerViewData (com.contrarywind).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
