// Stand-in for PictureSelector's PictureSelectionModel (library not served by any registry): the options of one pick,
// started with forResult(requestCode) through the system's pick (and, with isCamera, capture) intents.
package com.luck.picture.lib;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which opens its own gallery screen, picks go through the system's
 * ACTION_GET_CONTENT picker, with camera capture offered in a chooser. obtainResult then rebuilds
 * the LocalMedia list from the returned URIs, filtering them by the options of the last started
 * pick, which the static pending field holds.
 */
public class PictureSelectionModel {

    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    static Context appContext;
    /**
     * The pick last started; its options shape the result read by obtainMultipleResult.
     */
    private static PictureSelectionModel pending;

    private final PictureSelector selector;
    private final int mimeType;
    private int selectionMode = MULTIPLE;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int videoMaxSecond;
    private int videoMinSecond;
    private int recordVideoSecond;
    private boolean camera = true;
    private boolean enableCrop;
    private boolean gif;
    private String imageFormat = ".jpg";
    private File captureFile;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    /**
     * SINGLE (1) or MULTIPLE (2)
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * Fewer picked items than this give an empty result.
     */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    /**
     * Longest video (seconds) accepted; 0 for no limit.
     */
    public PictureSelectionModel videoMaxSecond(int videoMaxSecond) {
        this.videoMaxSecond = videoMaxSecond;
        return this;
    }

    /**
     * Shortest video (seconds) accepted; 0 for no limit.
     */
    public PictureSelectionModel videoMinSecond(int videoMinSecond) {
        this.videoMinSecond = videoMinSecond;
        return this;
    }

    /**
     * Recording limit (seconds) passed to the camera.
     */
    public PictureSelectionModel recordVideoSecond(int recordVideoSecond) {
        this.recordVideoSecond = recordVideoSecond;
        return this;
    }

    /**
     * Offers the camera beside the gallery.
     */
    public PictureSelectionModel isCamera(boolean camera) {
        this.camera = camera;
        return this;
    }

    /**
     * Picked images get a centred square copy (LocalMedia.getCutPath).
     */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    /**
     * Suffix of the cropped copies: ".png" writes PNG, anything else JPEG.
     */
    public PictureSelectionModel imageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    /**
     * Without it, picked GIF images are left out.
     */
    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    // Options of the library's own grid, previews and cropper; the system picker has none of them.

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean previewVideo) {
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    /**
     * Ignored here, unlike the library: picked images are never compressed, so results carry only
     * the original or copied file.
     */
    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hide) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean freeStyle) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    /**
     * Opens the system picker; the result comes to onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Context context = selector.getContext();
        boolean video = mimeType == PictureMimeType.ofVideo();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(video ? "video/*" : "image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker enforces no upper count, so picks beyond maxSelectNum are dropped
        // later in obtainResult rather than blocked during selection as in the library.
        if (selectionMode == MULTIPLE && maxSelectNum > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = pick;
        if (camera) {
            Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            if (capture.resolveActivity(context.getPackageManager()) != null) {
                captureFile = PictureFileUtils.createCameraFile(context, mimeType, "", video ? ".mp4" : ".jpg");
                capture.putExtra(MediaStore.EXTRA_OUTPUT, PictureSelector.fileUri(context, captureFile));
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (video && recordVideoSecond > 0) {
                    capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, recordVideoSecond);
                }
                intent = Intent.createChooser(pick, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
            }
        }
        // The library returns its selection in the result intent's extras, but here the result
        // depends on this static field. Starting another pick before the first result is read
        // applies the new pick's options to the old result.
        pending = this;
        try {
            selector.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            pending = null;
        }
    }

    static List<LocalMedia> obtainResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = pending;
        if (request == null || appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // the camera writes to captureFile and often returns no URI
        if (uris.isEmpty() && request.captureFile != null && request.captureFile.length() > 0) {
            uris.add(Uri.fromFile(request.captureFile));
        }
        for (Uri uri : uris) {
            if (result.size() >= request.maxSelectNum) {
                break;
            }
            LocalMedia media = request.toLocalMedia(uri);
            if (media != null) {
                result.add(media);
            }
        }
        // The library's screen refuses to confirm too few items, but here an undersized pick just
        // returns an empty list with no message.
        if (result.size() < request.minSelectNum) {
            result.clear();
        }
        return result;
    }

    /**
     * A LocalMedia for a picked URI, with a local copy of content:// items; null when it is left out.
     */
    private LocalMedia toLocalMedia(Uri uri) {
        ContentResolver resolver = appContext.getContentResolver();
        boolean isFile = ContentResolver.SCHEME_FILE.equals(uri.getScheme());
        String type;
        if (isFile) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        } else {
            type = resolver.getType(uri);
        }
        if (type == null) {
            type = mimeType == PictureMimeType.ofVideo() ? "video/mp4" : "image/jpeg";
        }
        if (!gif && "image/gif".equals(type)) {
            return null;
        }
        File file = isFile ? new File(uri.getPath()) : copy(resolver, uri, type);
        if (file == null) {
            return null;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        media.setPictureType(type);
        media.setMimeType(PictureMimeType.isPictureType(type));
        if (media.getMimeType() == PictureMimeType.ofVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            long seconds;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                media.setWidth(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                media.setHeight(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                seconds = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Videos outside the limits are dropped silently after picking, whereas the library
            // keeps them out of its gallery list.
            if ((videoMaxSecond > 0 && seconds > videoMaxSecond) || (videoMinSecond > 0 && seconds < videoMinSecond)) {
                return null;
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            media.setWidth(Math.max(options.outWidth, 0));
            media.setHeight(Math.max(options.outHeight, 0));
            if (enableCrop) {
                media.setCutPath(cropSquare(file, options.outWidth, options.outHeight));
            }
        }
        return media;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static File mediaDir() {
        File dir = appContext.getExternalFilesDir("PictureSelector");
        if (dir == null) {
            dir = new File(appContext.getFilesDir(), "PictureSelector");
        }
        dir.mkdirs();
        return dir;
    }

    private static File copy(ContentResolver resolver, Uri uri, String type) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(mediaDir(), "PS_" + System.nanoTime() + (ext != null ? "." + ext : ""));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * Writes the centred square of the image (at most 1080 px a side) and returns its path, or null.
     */
    private String cropSquare(File source, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.min(width, height) / (options.inSampleSize * 2) >= 1080) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        boolean png = ".png".equalsIgnoreCase(imageFormat);
        File out = new File(mediaDir(), "CUT_" + System.nanoTime() + (png ? ".png" : ".jpg"));
        try (OutputStream stream = new FileOutputStream(out)) {
            square.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return null;
        } finally {
            if (square != bitmap) {
                square.recycle();
            }
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
