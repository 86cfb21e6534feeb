// Stand-in for the app's slider page of the daimajia slider (a class of a modified copy no registry serves): the
// served DefaultSliderView plus its place in the slider, the URL a tap opens, and ImageView scale types.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.widget.ImageView;

public class DiscoverySliderView extends DefaultSliderView {

    private int position;
    private String redirectUrl;

    public DiscoverySliderView(Context context) {
        super(context);
    }

    @Override
    public DiscoverySliderView image(String url) {
        super.image(url);
        return this;
    }

    /**
     * FIT_XY stretches, CENTER_CROP fills, CENTER_INSIDE fits; other types fit too.
     */
    public DiscoverySliderView setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            setScaleType(ScaleType.CenterCrop);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            setScaleType(ScaleType.CenterInside);
        } else {
            setScaleType(ScaleType.Fit);
        }
        return this;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
