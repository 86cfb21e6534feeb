/*
 * Drives the post list and the compose screen with Geocoder shadowed by MeSteps.Geo, so the city a
 * post carries comes from the coordinates registered by located. Each test opens the compose
 * screen from the list for a result, adds media through the sheet behind the grid's last cell,
 * publishes, and reads the posted feed back from the server's AccountApi. The list receives the
 * finished compose screen's RESULT_OK through an explicit receiveResult call before its rows are
 * checked.
 */
package com.obvabex.banban.me;

import static com.obvabex.banban.me.MeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obvabex.banban.AppTest;
import com.obvabex.banban.R;
import com.dueeeke.videoplayer.player.BaseIjkVideoView;
import com.obvabex.banban.activity.AddDynamicActivity;
import com.obvabex.banban.activity.FullScreenPlayActivity;
import com.obvabex.banban.activity.MyDynamicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.util.List;

import stub.server.AccountApi;

/** My posts. */
@Config(shadows = MeSteps.Geo.class)
public class DynamicTest extends AppTest {

    @Test
    public void publishTextAndImagesWithTheCityThenDeleteThePost() throws Exception {
        JSONObject u = signedIn("小红");
        deviceId();
        // Registers these coordinates as the last GPS fix and maps the same latitude,longitude key
        // to the city, which the post is later expected to carry.
        located(30.27, 120.15, "杭州市");
        MyDynamicActivity mine = launch(MyDynamicActivity.class);
        waitFor(() -> mine.findViewById(R.id.tv_empty).isShown());
        AddDynamicActivity add = openAdd(mine);
        // Publishing with no text and no media must send nothing, as the empty feed list below
        // confirms.
        add.findViewById(R.id.view_top_right).performClick();
        idle(100);
        List<JSONObject> feeds = server.api(AccountApi.class).feeds;
        assertTrue(feeds.isEmpty());
        ((EditText) add.findViewById(R.id.et_content)).setText("西湖边");
        addMedia(add, R.string.album);
        pick(add, image("p1.png"), image("p2.png"));
        addMedia(add, R.string.select_video);
        // Once photos are chosen, the video item is refused with a toast instead of opening a
        // picker.
        assertEquals(add.getString(R.string.your_alread_select_image), ShadowToast.getTextOfLatestToast());
        nextTapCounts();
        add.findViewById(R.id.view_top_right).performClick();
        waitFor(() -> feeds.size() == 1);
        assertEquals("西湖边", feeds.get(0).getString("content"));
        assertEquals(2, feeds.get(0).getJSONArray("images").size());
        assertEquals("杭州市", feeds.get(0).getString("city"));
        waitFor(add::isFinishing);
        // Re-delivers the compose screen's OK result so the list reloads and shows the new post.
        shadowOf(mine).receiveResult(new Intent(mine, AddDynamicActivity.class), Activity.RESULT_OK, null);
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list).findViewById(R.id.tv_delete).performClick();
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Both the server's list and the adapter must empty, so the delete is checked on both
        // sides.
        waitFor(() -> feeds.isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void publishAVideoAndPlayItFullScreen() throws Exception {
        signedIn("小红");
        deviceId();
        located(30.27, 120.15, "杭州市");
        MyDynamicActivity mine = launch(MyDynamicActivity.class);
        AddDynamicActivity add = openAdd(mine);
        addMedia(add, R.string.select_video);
        // MeSteps.video writes a 2048-byte file and registers a 5000 ms duration for its path with
        // the metadata retriever shadow.
        pick(add, video("v.mp4", 5));
        nextTapCounts();
        add.findViewById(R.id.view_top_right).performClick();
        List<JSONObject> feeds = server.api(AccountApi.class).feeds;
        waitFor(() -> feeds.size() == 1);
        String url = feeds.get(0).getString("video_url");
        assertEquals("video/normal", feeds.get(0).getString("content_type"));
        waitFor(add::isFinishing);
        shadowOf(mine).receiveResult(new Intent(mine, AddDynamicActivity.class), Activity.RESULT_OK, null);
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list).findViewById(R.id.fl_video).performClick();
        Intent play = nextStarted();
        // The MediaPlayer shadow needs MediaInfo registered for a data source before it can play
        // it; here a 5000 ms length with no preparation delay, keyed by the posted video URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        FullScreenPlayActivity player = launch(play);
        // The player's video view is expected as the first child of the content frame.
        BaseIjkVideoView video = (BaseIjkVideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(video::isPlaying);
        assertTrue(video.isFullScreen());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsPublished() throws Exception {
        signedIn("小红");
        deviceId();
        located(30.27, 120.15, "杭州市");
        MyDynamicActivity mine = launch(MyDynamicActivity.class);
        mine.findViewById(R.id.view_top_right).performClick();
        // Built through a controller rather than launch so that this same screen can be recreated
        // below.
        ActivityController<AddDynamicActivity> screen = Robolectric.buildActivity(AddDynamicActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup();
        cameraInstalled();
        addMedia(screen.get(), R.string.photograph);
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The camera intent carries the output URI in EXTRA_OUTPUT; writing a 40 by 30 PNG there
        // plays the camera's part.
        try (OutputStream out = app().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the system recreates the screen while the camera is in front
        screen.recreate();
        // The result arrives at the recreated instance with the original capture intent, so the
        // photo must still be found after recreation.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        nextTapCounts();
        screen.get().findViewById(R.id.view_top_right).performClick();
        List<JSONObject> feeds = server.api(AccountApi.class).feeds;
        waitFor(() -> feeds.size() == 1);
        // Exactly one image, the captured one, must be posted.
        assertEquals(1, feeds.get(0).getJSONArray("images").size());
    }

    private static AddDynamicActivity openAdd(MyDynamicActivity mine) throws Exception {
        mine.findViewById(R.id.view_top_right).performClick();
        return launch(shadowOf(mine).getNextStartedActivityForResult().intent);
    }

    /** Taps the grid's add cell and the sheet's item. */
    private static void addMedia(AddDynamicActivity add, int item) throws Exception {
        RecyclerView grid = add.findViewById(R.id.recyclerview);
        idle(50);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The last adapter position is the add cell; its image view, not the whole item, takes the
        // tap.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv_image).performClick();
        idle(50);
        choose(add.getString(item));
    }

    private static android.view.View row(RecyclerView list) throws Exception {
        // Same layout pass as in addMedia, so that a view holder exists for position 0.
        idle(50);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
