package com.obvabex.banban.iview;

import com.app.iview.BaseView;

/**
 * View of RankingFragment; RankingPresenter calls it.
 */
public interface RankingView extends BaseView {

    void showRanking(boolean rich, String currentRank);
}
