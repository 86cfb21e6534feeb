/*
 * Shows comment options as toggles that can be selected in any combination. Selection lives in the
 * option objects themselves. A tap flips an option's flag, rebinds that row and notifies the
 * optional listener. getSelectedIds later reads the flags back into an id string. A null list is
 * replaced by an empty one, so counting and binding work with no options.
 */
package com.obvabex.banban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.model.protocol.bean.CommentOption;
import com.obvabex.banban.R;

import java.util.ArrayList;
import java.util.List;

public class CommentOptionAdapter extends RecyclerView.Adapter<CommentOptionAdapter.CommentOptionViewHolder>{


    private Context context;
    private List<CommentOption> options;
    private OnOptionSelectedListener listener;


    public CommentOptionAdapter(Context context, List<CommentOption> options) {
        this.context = context;
        this.options = options;

        if(this.options == null) {
            this.options = new ArrayList<>();
        }
    }


    @Override
    public CommentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment_option, null);
        return new CommentOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentOptionViewHolder holder, final int position) {
        CommentOption option = options.get(position);

        holder.contentText.setText(option.getContent());
        // Both the selected state and the text colour are set in each branch, because holders are
        // reused between options.
        if(option.isSelect()) {
            holder.contentText.setSelected(true);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.mainColor));
        }else{
            holder.contentText.setSelected(false);
            holder.contentText.setTextColor(context.getResources().getColor(R.color.other_color));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the shared option object, so a non-null list passed by the
                // caller sees the change too. notifyItemChanged rebinds only this row to show it.
                options.get(position).setSelect(!options.get(position).isSelect());
                notifyItemChanged(position);

                if(listener != null) {
                    listener.onOptionSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }


    /**
     * Joins the ids of selected options in list order, each followed by a comma. For example,
     * selected ids 3 and 7 give "3,7,", and no selection gives an empty string.
     */
    public String getSelectedIds() {
        String ids = "";
        if(options == null) {
            return "";
        }

        for (int i = 0; i < options.size(); i++) {
            if(options.get(i).isSelect()) {
                ids = ids + options.get(i).getId() + ",";
            }
        }

        return ids;
    }


    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public class CommentOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;

        public CommentOptionViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }


    public interface OnOptionSelectedListener{
        void onOptionSelected(int index);
    }

}
