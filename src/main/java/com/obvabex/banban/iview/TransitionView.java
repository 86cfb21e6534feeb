package com.obvabex.banban.iview;

/**
 * View of UserTransitionActivity; TransitionPresenter calls it.
 */
public interface TransitionView extends FullScreenPlayView {
}
