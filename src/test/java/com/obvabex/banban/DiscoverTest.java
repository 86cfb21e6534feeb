package com.obvabex.banban;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.app.model.BaseRuntimeData;
import com.app.model.protocol.bean.User;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Helpers: users to discover, lists to page and rows to tap. */
public abstract class DiscoverTest extends AppTest {

    @Before
    public void setUpDevice() {
        // the call screen's ring plays from the assets
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // the double-tap guard keeps its last tap across tests while the clock starts again
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Signs in a user of the given sex; adds n others of the other sex named 用户0.. */
    protected JSONObject me(int sex, int others) {
        JSONObject u = signedIn("我");
        u.put("sex", sex);
        BaseRuntimeData.getInstance().setUser(u.toJavaObject(User.class));
        for (int i = 0; i < others; i++) {
            server.state().addUser("用户" + i).put("sex", 1 - sex);
        }
        return u;
    }

    protected String idOf(String nickname) {
        return server.state().users.values().stream().filter(u -> nickname.equals(u.getString("nickname")))
                .findFirst().get().getString("id");
    }

    /** Scrolls the list to its end and drags it up, as a user asks for the next page. */
    protected static void dragUp(View refreshLayout, RecyclerView list) throws InterruptedException {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(50);
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    protected static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
