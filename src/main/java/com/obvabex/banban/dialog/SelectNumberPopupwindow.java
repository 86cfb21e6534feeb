package com.obvabex.banban.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvabex.banban.R;
import com.obvabex.banban.adapter.NumberPopupAdapter;
import com.obvabex.banban.model.GiftNumberItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Quantity list of the gift panel, shown just above the panel's give bar. Picking a row goes to
 * the listener; the listener closes the popup.
 */
public class SelectNumberPopupwindow extends PopupWindow {

    private NumberPopupAdapter adapter;

    public SelectNumberPopupwindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_number, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        // Numbers and words are paired by index.
        int[] numbers = context.getResources().getIntArray(R.array.gift_numbers);
        String[] names = context.getResources().getStringArray(R.array.gift_number_names);
        List<GiftNumberItem> items = new ArrayList<>();
        for (int i = 0; i < numbers.length; i++) {
            items.add(new GiftNumberItem(numbers[i], names[i]));
        }
        RecyclerView recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NumberPopupAdapter(context, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the popup with its bottom on the top of anchor, left edges aligned.
     */
    public void show(View anchor) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
    }

    public void setOnNumberSelectListener(NumberPopupAdapter.OnNumberSelectListener listener) {
        adapter.setOnNumberSelectListener(listener);
    }
}
