/*
 * Plays a radar scanning animation with the current user's avatar inside it, then moves on to
 * BeautySelectionActivity. loadRadarAnimation parses radar.svga, fetches the avatar as a bitmap
 * with a 5 dp border and places it in the animation's "img_13" slot before starting playback. The
 * SVGA view is set to loop twice, and when playback finishes, animationCallback opens the next
 * screen and closes this one.
 */
package com.obvabex.banban.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.controller.DataCallback;
import com.app.presenter.CountdownTimer;
import com.app.presenter.Presenter;
import com.app.model.protocol.bean.User;
import com.app.util.Logger;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.obvabex.banban.R;
import com.obvabex.banban.iview.RadarScannerView;
import com.obvabex.banban.presenter.CurrentUserPresenter;
import com.obvabex.banban.uils.DisplayUtils;
import com.obvabex.banban.uils.UiUtils;

/**
 * description ：雷达匹配的扫描View
 */
public class RadarScannerActivity extends SimpleCoreActivity implements RadarScannerView {
    private CurrentUserPresenter presenter;
    private SVGAImageView scannerView;
    private CountdownTimer avatarLoader;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_radar_scanner);
        super.onCreateContent(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.tv_welcome_to);
        title.setText(getResString(R.string.welcome_to) + getResString(R.string.app_name));
        scannerView = (SVGAImageView) findViewById(R.id.svga);
        scannerView.setCallback(animationCallback);
        // After two loops onFinished fires, and the drawable is not cleared when playback stops.
        scannerView.setLoops(2);
        scannerView.setClearsAfterStop(false);
        scannerView.setFillMode(SVGAImageView.FillMode.Backward);
        loadRadarAnimation();
    }

    private void loadRadarAnimation() {
        SVGAParser parser = new SVGAParser(this);
        parser.parse("radar.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(final SVGAVideoEntity videoItem) {
                // The user is read only after parsing completes, and the nested callback uses it
                // again for the sex-based default avatar.
                final User user = presenter.getCurrentUser();
                Logger.log("ansen", "用户头像：" + user.getAvatar_url());
                // dpToPx turns the 5 dp border into pixels before the bordered bitmap is
                // requested; the bitmap comes back as an Object in dataCallback.
                avatarLoader.loadBorderedBitmap(user.getAvatar_url(), DisplayUtils
                                .dpToPx(5.0f), R.color.radar_scanner_avatar_border_color,
                        new DataCallback() {
                            @Override
                            public void dataCallback(Object obj) {
                                Bitmap bitmap = (Bitmap) obj;
                                Logger.log("ansen", "用户头像：obj" + bitmap);
                                // A failed avatar load falls back to the default avatar image for
                                // the user's sex. If that decode also gives null, the animation
                                // plays without the dynamic image.
                                if (bitmap == null) {
                                    bitmap = BitmapFactory.decodeResource(getResources(), UiUtils.getDefaultAvatar(user.getSex()));
                                }
                                SVGADrawable drawable;
                                if (bitmap != null) {
                                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                                    // img_13 is the image key in radar.svga that the avatar
                                    // replaces.
                                    dynamicEntity.setDynamicImage(bitmap, "img_13");//头像占位
                                    drawable = new SVGADrawable(videoItem, dynamicEntity);
                                } else {
                                    drawable = new SVGADrawable(videoItem);

                                }
                                // Playback starts only here, after the drawable is set, so the
                                // animation never runs before the avatar has been resolved.
                                scannerView.setImageDrawable(drawable);
                                scannerView.startAnimation();
                            }
                        });
            }

            @Override
            public void onError() {

            }
        });

    }

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            presenter = new CurrentUserPresenter(this);
        }
        // The avatar loader is created once alongside the presenter, with -1 as its constructor
        // argument.
        if (avatarLoader == null) {
            avatarLoader = new CountdownTimer(-1);
        }
        return super.getPresenter();
    }


    @Override
    protected void addViewAction() {

    }

    private SVGACallback animationCallback = new SVGACallback() {
        @Override
        public void onFinished() {
            //动画执行完成，跳转到美女选择
            Logger.log("ansen", "播放完成");
            // After both loops the user moves on to BeautySelectionActivity, and finish keeps back
            // from returning to the radar.
            goTo(BeautySelectionActivity.class);
            finish();
        }

        @Override
        public void onStep(int i, double v) {

        }

        @Override
        public void onRepeat() {

        }

    };

}
