package com.obvabex.banban.iview;

/**
 * View of WhoLookMyActivity; WhoLookDataSource calls it as WhoFollowMyPresenter calls its view.
 */
public interface WhoLookMyView extends WhoFollowMyView {
}
