// Stand-in for the qqtheme AndroidPicker SinglePicker (library not served by any registry): choose one item of a list.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.NumberPicker;

import java.util.List;

public class SinglePicker<T> extends WheelDialog {

    public interface OnItemPickListener<T> {

        void onItemPicked(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex;
    private OnItemPickListener<T> listener;
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Starts on the item equal to this one (the first when there is none).
     */
    public void setSelectedItem(T item) {
        selectedIndex = Math.max(0, items.indexOf(item));
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void buildWheels() {
        wheel = addWheel(1);
        setItems(wheel, items, selectedIndex);
    }

    @Override
    protected void onConfirm() {
        int index = wheel.getValue();
        if (listener != null && index < items.size()) {
            listener.onItemPicked(index, items.get(index));
        }
    }
}
