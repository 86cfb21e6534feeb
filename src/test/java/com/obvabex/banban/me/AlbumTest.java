/*
 * Drives the album screen under Robolectric. One test adds two photos and checks the user's album
 * list and the grid. It then opens the first photo through an ACTION_VIEW intent and deletes it
 * after the confirm dialog. The other test calls the screen's progress methods directly and checks
 * that the progress dialog is gone afterwards. Grid cells are tapped through cell, which lays the
 * grid out first.
 */
package com.obvabex.banban.me;

import static com.obvabex.banban.me.MeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.maning.mndialoglibrary.MProgressDialog;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.obvabex.banban.activity.MyAlbumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My album. */
public class AlbumTest extends AppTest {

    @Test
    public void addTwoPhotosViewOneLargeAndDeleteOne() throws Exception {
        JSONObject u = signedIn("小红");
        deviceId();
        MyAlbumActivity album = launch(MyAlbumActivity.class);
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        // The empty album still shows one cell, so the grid holds one more cell than there are
        // albums: 1 here, 3 after two uploads, 2 after one delete.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        cell(grid, 0);
        pick(album, image("a.png"), image("b.png"));
        idle(50);
        nextTapCounts();
        album.findViewById(R.id.tv_save).performClick();
        waitFor(() -> u.getJSONArray("albums").size() == 2);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Grid position 0 is expected to hold this first album entry, which the ACTION_VIEW data
        // check below compares against.
        String first = u.getJSONArray("albums").getJSONObject(0).getString("image_url");
        cell(grid, 0);
        choose(album.getString(R.string.find_big_image));
        Intent view = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(first, view.getDataString());
        cell(grid, 0);
        choose(album.getString(R.string.delete_image));
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> u.getJSONArray("albums").size() == 1);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void twoLoadsThatEndBeforeTheLoadingShowsLeaveItHidden() throws Exception {
        signedIn("小红");
        MyAlbumActivity album = launch(MyAlbumActivity.class);
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        idle(2000);
        // Two shows against a single finish; the 2000 ms wait afterwards gives any delayed dialog
        // time to appear before the check.
        album.showProgress();
        album.showProgress();
        album.requestDataFinish();
        idle(2000);
        assertFalse(MProgressDialog.isShowing());
    }

    private static void cell(RecyclerView grid, int position) throws Exception {
        idle(50);
        // Without a measure and layout pass no view holders exist, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(50);
    }
}
