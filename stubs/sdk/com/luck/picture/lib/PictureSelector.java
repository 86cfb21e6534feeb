// Stand-in for PictureSelector (library not served by any registry): picks media through the system's pick and
// capture intents and hands the results back as LocalMedia lists.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getActivity();
        PictureSelectionModel.appContext = context.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /**
     * Results go to the fragment's onActivityResult.
     */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /**
     * Starts a pick of PictureMimeType.ofImage() or ofVideo(); the chain ends with forResult(requestCode).
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /**
     * The media picked for the request whose result intent this is (empty when nothing was picked).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return PictureSelectionModel.obtainResult(data);
    }

    /**
     * Shows the item at position in the system viewer (a remote URL or a local file).
     */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        LocalMedia media = medias.get(position);
        String path = media.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Context context = getContext();
        String type = media.getPictureType();
        if (TextUtils.isEmpty(type)) {
            type = media.getMimeType() == PictureMimeType.ofVideo() ? "video/*" : "image/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("content://")) {
            intent.setDataAndType(Uri.parse(path), type);
        } else {
            intent.setDataAndType(fileUri(context, new File(path)), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no viewer installed: nothing to show
        }
    }

    Context getContext() {
        return activity != null ? activity : fragment.getActivity();
    }

    void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            fragment.startActivity(intent);
        }
    }

    void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * content:// URI of an app file through the app's FileProvider (authority "<package>.provider").
     */
    static Uri fileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
