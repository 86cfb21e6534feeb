/*
 * Shows the selectable character tags and saves the user's choice. Loading starts with a progress
 * indicator and ends in showSelectedTags. That method hands the user's current tags to the layout
 * as selected, then fills the layout with the loaded list. The layout reports selection changes
 * and the selection limit through tagCallback. Save passes the selected labels to the presenter,
 * and onSaveSuccess returns a result.
 */
package com.obvabex.banban.activity;

import android.os.Bundle;
import android.view.View;

import com.app.activity.SimpleCoreActivity;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.SelectTagView;
import com.obvabex.banban.presenter.SelectTagPresenter;
import com.obvabex.banban.views.LineBreakLayout;

import java.util.List;

/**
 * 标签活动界面
 */
public class SelectTagActivity extends SimpleCoreActivity implements SelectTagView {
    private SelectTagPresenter presenter;

    private LineBreakLayout tagLayout;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_tag);
        super.onCreateContent(savedInstanceState);

        tagLayout = findViewById(R.id.lineBreakLayout);

        showProgress();
        presenter.loadTags();
    }

    @Override
    protected void addViewAction() {
        setTitle(R.string.character_tag);
        setLeftPic(R.mipmap.icon_title_back, clickListener);

        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        tagLayout.setCallback(tagCallback);
    }

    private LineBreakLayout.Callback tagCallback = new LineBreakLayout.Callback() {
        @Override
        public void onSelectLimit(int index) {
            showToast(R.string.max_four_tag);
        }

        @Override
        public void onSelectChanged() {
            // This only ever turns the save button on and nothing turns it off again. Save also
            // runs while the button is unselected.
            findViewById(R.id.tv_save).setSelected(true);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save://保存
                    // The selection is not checked, so an empty list is passed on as is.
                    List<String> selectedLables = tagLayout.getSelectedLables();
                    presenter.saveTags(selectedLables);
                    break;
                case R.id.view_top_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected Presenter getPresenter() {
        if (null == presenter) {
            presenter = new SelectTagPresenter(this);
        }

        return presenter;
    }

    @Override
    public void onSaveSuccess() {
        setResult();
    }

    @Override
    public void showSelectedTags(List<String> tagList) {
        User user = presenter.getUser();

        // The user's saved tags go to the layout before setLables runs; a null or empty tag list
        // is skipped.
        if (user.getPersonalTagList() != null && user.getPersonalTagList().size() > 0)
            tagLayout.setLableSelected(user.getPersonalTagList());

        // A null or empty loaded list leaves the layout's labels unchanged.
        if (tagList != null && tagList.size() > 0) {
            tagLayout.setLables(tagList, true);
        }
    }
}
