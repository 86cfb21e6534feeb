/*
 * Runs DiamondHistoryPresenter and ApplicationWithdrawalPresenter without screens, giving each a
 * view from ViewCalls that records every call as text. Tests wait on the presenters' lists or on
 * the recorded calls, since replies arrive asynchronously.
 */
package com.obvabex.banban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvabex.banban.iview.ApplicationWithdrawalView;
import com.obvabex.banban.iview.DiamondHistoryView;
import com.obvabex.banban.presenter.ApplicationWithdrawalPresenter;
import com.obvabex.banban.presenter.DiamondHistoryPresenter;

import org.junit.Test;

import stub.server.CallApi;

/** Income presenters against the stand-in: paging with the month's total, a refused withdrawal. */
public class IncomePresentersTest extends AppTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty call record.
     */
    private final ViewCalls view = new ViewCalls();

    @Test
    public void incomePagesToTheLastPageAndARefreshStartsAgain() throws Exception {
        String me = signedIn("小美").getString("id");
        String fan = server.state().addUser("小明").getString("id");
        // Incomes of 0 to 24 diamonds; the asserted sizes 20 and 25 mean PAGE_SIZE is 20 and the
        // newest, 24, comes first.
        for (int i = 0; i < CallApi.PAGE_SIZE + 5; i++) {
            server.api(CallApi.class).addIncome(me, fan, i, "chat", null, 0, null);
        }
        DiamondHistoryPresenter presenter = new DiamondHistoryPresenter(view.of(DiamondHistoryView.class));
        presenter.refresh();
        waitFor(() -> presenter.getHistories().size() == CallApi.PAGE_SIZE);
        assertEquals("24", presenter.getHistory(0).getDiamond());
        presenter.loadMore();
        waitFor(() -> presenter.getHistories().size() == 25);
        assertEquals("0", presenter.getHistory(24).getDiamond());
        // The total is 0+1+…+24 = 300, reported once the last page arrives.
        assertEquals("showIncome false 300", view.last());
        view.calls.clear();
        presenter.loadMore();
        idle(300);
        // Past the last page the list is kept and only a toast and finish are recorded.
        assertEquals("[showToast " + app().getString(R.string.last_page) + ", requestDataFinish]", view.calls.toString());
        // Refresh replaces the list with the first page again, not appending.
        presenter.refresh();
        waitFor(() -> presenter.getHistories().size() == CallApi.PAGE_SIZE);
        assertEquals("24", presenter.getHistory(0).getDiamond());
    }

    @Test
    public void aWithdrawalBeyondTheBalanceShowsTheStandInsReason() throws Exception {
        signedIn("小美");
        // With no income the balance is 0, so 12.00 is refused and nothing is recorded.
        new ApplicationWithdrawalPresenter(view.of(ApplicationWithdrawalView.class)).applyWithdrawal("xiaomei@example.com", "王小美", "12.00");
        waitFor(() -> view.calls.size() == 2);
        idle(100);
        assertEquals("[requestDataFinish, showToast 可提现金额不足]", view.calls.toString());
        assertTrue(server.api(CallApi.class).withdrawals.isEmpty());
    }
}
