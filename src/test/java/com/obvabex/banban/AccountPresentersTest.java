/*
 * Tests presenters built on AppTest's server, signedIn, waitFor and idle, with ViewCalls recording
 * each view method call as text. A failed or refused nickname change must report through the view
 * and leave the stored nickname unchanged. The posts list must page through the server's feeds,
 * end with a last-page toast, and start again on refresh.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.obvabex.banban.iview.DynamicView;
import com.obvabex.banban.iview.EditNicknameView;
import com.obvabex.banban.presenter.DynamicPresenter;
import com.obvabex.banban.presenter.NicknamePresenter;

import org.junit.Test;

import stub.server.AccountApi;

/** Account and profile presenters against the stand-in: the result check and paging. */
public class AccountPresentersTest extends AppTest {

    private final ViewCalls view = new ViewCalls();

    @Test
    public void aFailedRequestEndsTheLoadingWithAToastAndChangesNothing() throws Exception {
        signedIn("小红");
        NicknamePresenter presenter = new NicknamePresenter(view.of(EditNicknameView.class));
        // Stopped after sign-in, so only the nickname request fails.
        server.stop();
        presenter.updateNickname("小兰");
        waitFor(() -> view.calls.size() == 2);
        // A short wait after the two calls, so any further view call would show in the list.
        idle(100);
        assertEquals("[requestDataFinish, showToast 网络不给力,请稍后重试]", view.calls.toString());
        assertEquals("小红", BaseRuntimeData.getInstance().getUser().getNickname());
    }

    @Test
    public void aRefusedRequestShowsTheStandInsReason() throws Exception {
        JSONObject u = signedIn("小红");
        // A blank nickname is refused by the server, and its reason becomes the toast.
        new NicknamePresenter(view.of(EditNicknameView.class)).updateNickname(" ");
        waitFor(() -> view.calls.size() == 2);
        assertEquals("showToast 昵称不能为空", view.last());
        assertEquals("小红", u.getString("nickname"));
        assertEquals("小红", BaseRuntimeData.getInstance().getUser().getNickname());
    }

    @Test
    public void myPostsPageToTheLastPageAndARefreshStartsAgain() throws Exception {
        String me = signedIn("小红").getString("id");
        // Fifteen posts, f0 to f14, by the signed-in user; the first item read is 第14条, so the
        // list comes newest first.
        for (int i = 0; i < 15; i++) {
            JSONObject f = JSONObject.parseObject("{images:[],likes:[],content_type:'text/normal',video_url:'',city:''}");
            f.put("id", "f" + i);
            f.put("user_id", me);
            f.put("content", "第" + i + "条");
            server.api(AccountApi.class).feeds.add(f);
        }
        DynamicPresenter presenter = new DynamicPresenter(view.of(DynamicView.class));
        presenter.refresh();
        waitFor(() -> presenter.getDynamicList().size() == AccountApi.PAGE_SIZE);
        assertEquals("第14条", presenter.getItem(0).getContent());
        presenter.loadMore();
        waitFor(() -> presenter.getDynamicList().size() == 15);
        assertEquals("第0条", presenter.getItem(14).getContent());
        view.calls.clear();
        // A third loadMore finds nothing more: the view gets requestDataFinish and the last-page
        // toast.
        presenter.loadMore();
        idle(300);
        assertEquals("[requestDataFinish, showToast " + app().getString(R.string.last_page) + "]", view.calls.toString());
        presenter.refresh();
        waitFor(() -> presenter.getDynamicList().size() == AccountApi.PAGE_SIZE);
        assertEquals("第14条", presenter.getItem(0).getContent());
    }
}
