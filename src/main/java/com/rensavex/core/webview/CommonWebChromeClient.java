/*
 * Lets pages in a WebView pick an image from the device and receive it as a compressed JPEG, and
 * forwards title and progress changes to a WebViewCallback. All file-chooser entry points lead to
 * fileChooser, which keeps one pending ValueCallback and starts an image picker through the
 * callback's startActivityForResult. The host must pass activity results to
 * onActivityResultForWebChrome, which checks the picked file, compresses it on a worker thread and
 * answers the page on the UI thread. Each result branch answers the pending callback and clears
 * it, which lets the next chooser open. Page permission requests are put to the user in a dialog.
 */
package com.rensavex.core.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.FileUtil;
import com.rensavex.common.util.ImageUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.common.util.UriPathUtil;
import com.rensavex.core.data.Constants.StoragePaths;

import java.io.File;

public class CommonWebChromeClient extends WebChromeClient {

    private static final String TAG = LogUtil.prefixTag("CommonWebChromeClient");
    /**
     * The code onActivityResultForWebChrome matches; results with other codes are ignored there.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 124;

    /**
     * Raw type so it can hold either the single-Uri callback of older WebViews or the Uri[]
     * callback of newer ones; null means no chooser is pending.
     */
    private ValueCallback filePathCallback;
    /**
     * Target path of the next compression; set on the UI thread and read by the worker thread.
     */
    private String compressedImagePath = "";
    private WebViewCallback callback;
    private Activity activity;
    /**
     * Incremented for each accepted image so each compression writes a new file name.
     */
    private int count;

    public CommonWebChromeClient(Activity activity, WebViewCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.count = 0;
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        fileChooser(filePathCallback, "");
    }

    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        fileChooser(filePathCallback, acceptType);
    }

    @SuppressWarnings({"unused", "UnusedParameters"})
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        fileChooser(filePathCallback, acceptType);
    }

    /**
     * Only the first accept type is passed on. Returning true tells the WebView this client will
     * answer filePathCallback later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        String type = "";
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            type = fileChooserParams.getAcceptTypes()[0];
        }
        fileChooser(filePathCallback, type);
        return true;
    }

    /**
     * While a request is pending, new requests return at once and the pending one stays in charge.
     */
    public void fileChooser(ValueCallback filePathCallback, String acceptType) {
        if (this.filePathCallback != null) {
            return;
        }

        this.filePathCallback = filePathCallback;

        pickImage(activity);
    }

    public void onReceivedTitle(WebView view, String title) {
        callback.onTitleReceived(view, title);
    }

    /**
     * 检测图片类型是否是png或jpg
     *
     * @param imagePath 路径
     * @return true：png或jpg  false:其他类型
     */
    private boolean isSupportedImage(String imagePath) {
        // Only the text after the last dot counts, ignoring case: photo.JPG passes, photo.webp and
        // a name with no dot fail.
        int index = imagePath.lastIndexOf(".");
        if (index == -1) {
            return false;
        }

        String temp = imagePath.substring(index).toLowerCase();
        if (".png".equals(temp) || ".jpg".equals(temp) || ".jpeg".equals(temp)) {
            return true;
        }

        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        callback.onProgressChanged(view, newProgress);
    }

    /**
     * With count 2 this gives the root directory, the separator, then images/compressed_2.jpg.
     */
    private String getCompressedImagePath() {
        File dir = getImageDir();
        String separator = System.getProperty("file.separator");

        return dir + separator + "images" + "/" + "compressed_" + count + ".jpg";
    }

    /**
     * 获取用于缓存IMAGE临时文件的目录，并提前创建好目录
     *
     * @return 目录结构
     */
    private static File getImageDir() {
        // Creates the root directory when missing and returns it; with no SD card mounted it logs
        // an error and returns null.
        if (AppUtils.isSdCardMounted()) {
            File rootDir = new File(StoragePaths.ROOT_DIR);
            if (!rootDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                rootDir.mkdirs();
            }

            return rootDir;
        }

        LogUtil.error(TAG, "没有加载SD卡");
        return null;
    }

    /**
     * 选择图片
     */
    private void pickImage(Activity activity) {
        if (AppUtils.isSdCardMounted()) {
            // Removes any file left at the path for the current count before the picker opens.
            compressedImagePath = getCompressedImagePath();

            // 每次上传前删除
            FileUtil.deleteFile(compressedImagePath);

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // 设置类型;
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent, "选择图片");
            // The host starts the picker; its result must come back through
            // onActivityResultForWebChrome with this code.
            callback.startActivityForResult(chooser, REQUEST_CODE_PICK_IMAGE);
        } else {
            ToastUtil.showLong(activity, "SD卡不存在");
            // The page gets no file, and the next chooser may open.
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    public void onActivityResultForWebChrome(final Activity activity, int requestCode, int resultCode, Intent data) {
        // Nothing happens unless the code is the picker's and a request is pending.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (filePathCallback != null) {
                Uri uri = null;
                // Anything other than RESULT_OK with data, such as backing out of the picker, is
                // handled as a cancel below.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    uri = data.getData();
                }

                if (uri != null) {
                    // The URI is resolved to a file path so its extension can be checked and the
                    // file read for compression.
                    final String imagePath = UriPathUtil.getPath(activity, uri);
                    if (imagePath != null && isSupportedImage(imagePath)) {
                        // 压缩选择的照片为jpg
                        count++;
                        compressedImagePath = getCompressedImagePath();
                        callback.showProgress("正在压缩图片");

                        // Compression runs off the UI thread; success and failure both return to
                        // the UI thread, where the progress is hidden and the callback answered.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    final File compressedFile = ImageUtil.compressImage(imagePath, compressedImagePath);

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            callback.hideProgress();
                                            Uri resultUri = Uri.fromFile(compressedFile);
                                            // On Lollipop and later the pending callback came from
                                            // onShowFileChooser and expects Uri[]; older versions
                                            // expect a single Uri.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                filePathCallback.onReceiveValue(new Uri[]{resultUri});
                                            } else {
                                                filePathCallback.onReceiveValue(resultUri);
                                            }
                                            filePathCallback = null;
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtil.warnWithThrowable(TAG, "onActivityResultForWebChrome: Exception: ", e);

                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            callback.hideProgress();

                                            ToastUtil.showLong(activity, "获取图片失败");

                                            // A null answer tells the page that no file was
                                            // chosen.
                                            filePathCallback.onReceiveValue(null);
                                            filePathCallback = null;
                                        }
                                    });
                                }
                            }
                        });

                        thread.start();
                    } else {
                        ToastUtil.showLong(activity, "上传的图片仅支持png或jpg格式");
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                } else {
                    ToastUtil.showLong(activity, "取消选择图片");
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(final PermissionRequest request) {
        // With no live activity to host a dialog, the request is denied at once.
        if (activity == null || activity.isFinishing()) {
            request.deny();
            return;
        }

        // Not cancelable, so the dialog closes only through a button, and each button answers the
        // request; Allow grants every resource the page asked for.
        new AlertDialog.Builder(activity)
                .setMessage(request.getOrigin() + " 请求使用设备权限（如摄像头、麦克风），是否允许？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        request.grant(request.getResources());
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        request.deny();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
