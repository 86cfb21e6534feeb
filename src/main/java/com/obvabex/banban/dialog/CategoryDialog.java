/*
 * A bottom-anchored, full-width dialog lists the given ActionItem entries as rows in a vertical
 * RecyclerView with dividers and reports the row the user taps. The inner adapter reads the
 * dialog's categories field directly, so the list handed to the constructor is exactly what is
 * shown. Tapping a row closes the dialog first and then passes the row's position and item to the
 * registered listener, if one is set.
 */
package com.obvabex.banban.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.dialog.BaseDialog;
import com.obvabex.banban.R;
import com.obvabex.banban.model.ActionItem;
import com.obvabex.banban.uils.DividerItemDecoration;

import java.util.List;

/**
 * 方法作用：选择分类对话框
 */
public class CategoryDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    /**
     * This is the caller's own list, not a copy, because it is assigned directly. The adapter
     * reads its size and items on every bind, so a null list fails on the first layout pass.
     */
    private List<ActionItem> categories;
    /**
     * This may stay null. The row click handler checks it before calling, so a tap without a
     * listener only closes the dialog.
     */
    private OnCategorySelectListener listener;

    public CategoryDialog(Context context, List<ActionItem> categories) {
        // Uses the bottom_dialog style by default.
        this(context, R.style.bottom_dialog, categories);
    }

    public CategoryDialog(Context context, int themeResId, List<ActionItem> categories) {
        super(context, themeResId);
        // The layout must be set before any findViewById call, or the recyclerview lookup returns
        // nothing.
        setContentView(R.layout.dialog_select_category);
        Window window = getWindow();
        // The window is pinned to the screen bottom, spans the full width and is as tall as its
        // rows.
        window.setGravity(Gravity.BOTTOM);
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.categories = categories;
        recyclerView = findViewById(R.id.recyclerview);
        // Item changes are not animated, and fixed size tells RecyclerView that adapter changes
        // don't alter the list's own size.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new CategoryAdapter(context);
        recyclerView.setAdapter(adapter);
        // Draws a divider between the vertical rows in splite_color.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, R.color.splite_color));
    }

    /**
     * Replaces any earlier listener. It only needs to be set before the first tap, not before
     * show().
     */
    public void setOnCategorySelectListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }


    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindCategory(holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count always follows the current size of the shared categories list.
            return categories.size();
        }

        public void bindCategory(CategoryViewHolder holder, final int position) {
            ActionItem action = categories.get(position);
            holder.nameText.setText(action.getName());
            // The name is compared with the localized cancel string, so a row is treated as cancel
            // only when its text matches that resource exactly.
            if (action.getName().equals(context.getString(R.string.cancel))) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.other_color));
            }
            // An icon value of -1 means no icon. The image is set to GONE rather than INVISIBLE,
            // so it takes no space in the row.
            if (action.getIconRes() != -1) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(action.getIconRes());
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            // -1 keeps the current color. Any other value is a color resource that runs after the
            // cancel check and wins over it, so a cancel row with its own text color shows that
            // color.
            if (action.getTextColor() != -1) {
                holder.nameText.setTextColor(context.getResources().getColor(action.getTextColor()));
            }
            // The final position is captured when the row is bound, and the same index is used to
            // look up the item on click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener can open
                    // another dialog without this one still showing.
                    dismiss();
                    if (listener != null) {
                        listener.onCategorySelected(position, categories.get(position));
                    }
                }
            });
        }

        /**
         * Looks up the name and icon views once per inflated row so that rebinding does not search
         * the view tree again.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private ImageView iconView;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_name);
                iconView = itemView.findViewById(R.id.iv_image);
            }
        }
    }

    /**
     * 分类选择监听器
     */
    public interface OnCategorySelectListener {
        /**
         * The position is the row's index in the categories list, and category is the item at that
         * index.
         */
        void onCategorySelected(int position, ActionItem category);
    }

}
