/*
 * Checks FollowPresenter's paging and follow toggle against the stub server's SocialApi. myFollows
 * writes follows straight into the server's state, then builds the presenter on a ViewCalls proxy
 * and refreshes it. Loads finish asynchronously, so each test polls with waitFor before asserting
 * on the presenter's items or on the recorded view calls.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obvabex.banban.iview.FollowView;
import com.obvabex.banban.presenter.FollowPresenter;

import org.junit.Test;

import java.util.LinkedHashMap;

import stub.server.SocialApi;

/** Social presenters against the stand-in: paging and the follow toggle of my follows. */
public class SocialPresentersTest extends AppTest {

    /**
     * Records every call the presenter makes on its FollowView, in order.
     */
    private final ViewCalls view = new ViewCalls();
    /**
     * Set by myFollows so the toggle test can ask the server whether this user follows the other.
     */
    private String me;

    /** Me following n users 用户0.., followed a second apart (the list shows the latest first). */
    private FollowPresenter myFollows(int n) {
        me = signedIn("我").getString("id");
        for (int i = 0; i < n; i++) {
            String id = server.state().addUser("用户" + i).getString("id");
            // The follow time is 1000 * i, so a higher index is a later follow; with a
            // latest-first list, user n-1 comes first.
            server.api(SocialApi.class).follows.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(id, 1000L * i);
        }
        FollowPresenter presenter = new FollowPresenter(view.of(FollowView.class));
        presenter.refresh();
        return presenter;
    }

    @Test
    public void myFollowsPageToTheLastPageAndARefreshStartsAgain() throws Exception {
        FollowPresenter presenter = myFollows(SocialApi.PER_PAGE + 5);
        // With PER_PAGE + 5 users, the first page is full and begins with 用户24, the newest follow.
        waitFor(() -> presenter.getUsers().size() == SocialApi.PER_PAGE);
        assertEquals("用户24", presenter.getItem(0).getNickname());
        presenter.loadMore();
        // The second page adds the last 5 rows, ending with 用户0, the earliest follow.
        waitFor(() -> presenter.getUsers().size() == 25);
        assertEquals("用户0", presenter.getItem(24).getNickname());
        // Cleared so that only the calls caused by the next loadMore are compared.
        view.calls.clear();
        presenter.loadMore();
        idle(300);
        // Asking for a page past the end adds no rows; the view only receives requestDataFinish.
        assertEquals("[requestDataFinish]", view.calls.toString());
        // A refresh starts again from the first page rather than appending.
        presenter.refresh();
        waitFor(() -> presenter.getUsers().size() == SocialApi.PER_PAGE);
        assertEquals("用户24", presenter.getItem(0).getNickname());
    }

    @Test
    public void theFollowToggleFollowsTheStandInAndShowsItsRefusal() throws Exception {
        FollowPresenter presenter = myFollows(1);
        waitFor(() -> presenter.getUsers().size() == 1);
        String she = presenter.getItem(0).getId();
        SocialApi social = server.api(SocialApi.class);
        // Puts me on her entry in blacks, keyed by the blocker's id and then the blocked id.
        social.blacks.computeIfAbsent(she, k -> new LinkedHashMap<>()).put(me, 1000L);
        // This first toggle unfollows her, even though she blocked me.
        presenter.toggleFollow(0);
        waitFor(() -> view.last().equals("refreshItem 0"));
        assertFalse(social.isFollowing(me, she) || presenter.getItem(0).isFollowing());
        presenter.toggleFollow(0);
        // This toggle tries to follow again; the server refuses it and the presenter shows the
        // refusal as a toast.
        waitFor(() -> view.last().equals("showToast 对方已将你拉黑"));
        assertFalse(social.isFollowing(me, she) || presenter.getItem(0).isFollowing());
        // With the block lifted, the next toggle follows on both the server and the item.
        social.blacks.get(she).clear();
        presenter.toggleFollow(0);
        waitFor(() -> social.isFollowing(me, she) && presenter.getItem(0).isFollowing());
    }
}
