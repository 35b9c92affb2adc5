/*
 * Relays WebView chrome events (progress, title, window close) to a WebViewCallback, shows
 * JavaScript alert and confirm prompts as IkAlertDialogs, and serves file uploads from web pages.
 * Both file-chooser entry points store the page's ValueCallback and start a chooser activity with
 * request code 4. The hosting Activity must pass its onActivityResult arguments to this class,
 * which turns the picked item or the camera photo into a Uri, hands it to the stored callback and
 * then drops the callback. Context and listener are weak references; once they are collected,
 * events are skipped and dialogs are answered at once.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.helper2.UriSchemes;

import java.io.File;
import java.lang.ref.WeakReference;

public class InkeWebChromeClient extends WebChromeClient {
    /**
     * Weak, so this client does not keep the Activity alive; getSoftReferenceContext is the single
     * reader.
     */
    private WeakReference<Context> contextRef = null;
    private WeakReference<WebViewCallback> listenerRef = null;

    /**
     * Absolute path the camera intent was told to write to; createCameraIntent sets it each time
     * the chooser is built, and both result paths read it when the returned Intent is null.
     */
    private String cameraImagePath;
    /**
     * Pending callback from openFileChooser, answered with one Uri or null and then set to null so
     * a later result cannot reach it again.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser, answered with a Uri array or null and then set to
     * null.
     */
    private ValueCallback<Uri[]> fileCallbackAboveL;

    public InkeWebChromeClient(Context context, WebViewCallback webViewCallback) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(webViewCallback);
    }

    /**
     * Progress arrives from WebView in the range 0 to 100 and is passed through unchanged.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                webViewCallback.onProgress(newProgress);
            }
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                // Titles that UriSchemes.isHttpLink treats as links are dropped, so a URL is not
                // shown to the listener as the page title.
                if (!UriSchemes.isHttpLink(title)) {
                    webViewCallback.onTitleReceived(title);
                }
            }
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (listenerRef != null) {
            WebViewCallback webViewCallback = listenerRef.get();
            if (webViewCallback != null) {
                // The listener is told before super runs.
                webViewCallback.onWindowClose();
            }
        }

        super.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Without a live context the alert is confirmed at once, so the page script waiting on it
        // can continue; returning true tells WebView that this client answers the JsResult itself.
        if (null == getSoftReferenceContext()) {
            result.confirm();
            return true;
        } else {
            new IkAlertDialog.Builder(getSoftReferenceContext()).setMessage(message)
                    .setPositiveButton("确定", (dialog, which) -> {
                        result.confirm();
                    }).show();
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Without a live context the confirm counts as declined. In the dialog, the negative
        // button and the cancel listener (back or outside tap) both cancel, and the positive
        // button confirms.
        if (null == getSoftReferenceContext()) {
            result.cancel();
            return true;
        } else {
            new IkAlertDialog.Builder(getSoftReferenceContext()).setTitle("提示")
                    .setMessage(message)
                    .setNegativeButton("取消",
                            (dialog, which) -> result.cancel())
                    .setPositiveButton("确定",
                            (dialog, which) -> result.confirm())
                    .setOnCancelListener(dialog -> result.cancel()).show();
        }
        return true;
    }

    /**
     * Returns null when the reference was never set or the Context has been collected.
     */
    private Context getSoftReferenceContext() {
        if (contextRef == null || contextRef.get() == null) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Not an override of WebChromeClient; the accept type and capture hints are ignored, and the
     * same chooser as onShowFileChooser is opened.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        fileCallback = uploadMsg;
        startCameraActivity();
    }

    /**
     * The FileChooserParams are ignored. Returning true promises WebView that filePathCallback
     * will be answered later, either from onActivityResult or with null by cancelFileCallbacks.
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        fileCallbackAboveL = filePathCallback;
        startCameraActivity();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            consoleMessage.message();
            consoleMessage.lineNumber();
            consoleMessage.sourceId();
            consoleMessage.message();
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * The chooser starts only when the context is still alive and is an Activity, since
     * startActivityForResult needs one, and the result comes back with request code 4. In every
     * other case, including an exception while building or starting the intent, the pending
     * callbacks are answered with null so the page's file input is released.
     */
    public void startCameraActivity() {
        try {
            if (getSoftReferenceContext() != null && getSoftReferenceContext() instanceof Activity) {
                ((Activity) getSoftReferenceContext()).startActivityForResult(createDefaultOpenableIntent(), 4);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelFileCallbacks();
    }

    /**
     * A null value reports a cancelled pick to WebView; each callback is answered at most once
     * here and then dropped.
     */
    private void cancelFileCallbacks() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
        if (fileCallbackAboveL != null) {
            fileCallbackAboveL.onReceiveValue(null);
            fileCallbackAboveL = null;
        }
    }


    private Intent createDefaultOpenableIntent() {
        // Chooser for any openable file, offering the gallery
        // and the camera as extra options.
        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooser = Intent.createChooser(i, "选择操作");
        // The gallery pick and camera intents are extra choices shown next to the apps that handle
        // GET_CONTENT. Building the camera intent here also resets cameraImagePath, so every
        // chooser gets a fresh target file.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{createPhoto(), createCameraIntent()});
        return chooser;
    }

    /**
     * 创建以指定intents为初始选项的chooser
     *
     * @param intents
     * @return
     */
    private Intent createChooserIntent(Intent... intents) {
        // Builds an ACTION_CHOOSER intent that has the given intents as initial options and no
        // EXTRA_INTENT target.
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        // On platforms with runtime permissions, a toast warns when the first entry of
        // cameraAudioPermissions is not granted. The camera intent is still built and returned
        // either way.
        if (PermissionHelper.isRuntimePermissionSupported()) {
            if (!InkePermission.hasPermission(PermissionHelper.cameraAudioPermissions[0])) {
                ToastUtils.show(ContextUtils.getString(R.string.notice_photo_permission));
            }
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to a browser-photos folder under the public DCIM directory, created if
        // missing. The file name is the current time in milliseconds, for example
        // browser-photos/1234567890123.jpg.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + (System.currentTimeMillis()) + ".jpg";
        // With EXTRA_OUTPUT the camera app writes the photo to that file, and its result may carry
        // no Intent. The result handlers rely on this and fall back to cameraImagePath when the
        // Intent is null.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        return cameraIntent;
    }

    private Intent createPhoto() {
        // Pick from the external images collection only.
        Intent photo = new Intent(Intent.ACTION_PICK);
        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return photo;
    }

    /**
     * Results for other request codes, or that arrive with no pending callback or no live context,
     * are ignored. For the single-Uri callback the result is the returned Intent's data. If
     * RESULT_OK came with no Intent at all, which is the camera case, the result is the photo file
     * when it exists, and that file is also sent to the media scanner. Exceptions are printed and
     * not rethrown.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (null == getSoftReferenceContext())
                return;
            if (requestCode == 4) {
                if (fileCallback == null && fileCallbackAboveL == null) {
                    return;
                } else {
                    Uri result = null;

                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    }

                    if (result == null && data == null && resultCode == Activity.RESULT_OK) {
                        File cameraFile = new File(cameraImagePath);
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);
                            // Scan the file on the SD card
                            getSoftReferenceContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                        }
                    }
                    // The array callback takes precedence. If both callbacks are pending, only it
                    // is answered here and fileCallback stays set.
                    if (fileCallbackAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    } else if (fileCallback != null) {
                        fileCallback.onReceiveValue(result);
                        fileCallback = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser. On RESULT_OK with an Intent, ClipData items from
     * a multiple selection fill the array, but a non-null data string replaces them with one Uri
     * passed through fixFileUri. For example, an Intent with two clip items and a data URI yields
     * one element. On RESULT_OK without an Intent, the camera file at cameraImagePath is used if
     * it exists. Any other outcome, including a cancel, sends null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (null == getSoftReferenceContext() || requestCode != 4
                || fileCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{fixFileUri(intent.getData())};
                }
            } else {
                File cameraFile = new File(cameraImagePath);
                if (cameraFile.exists()) {
                    Uri result = Uri.fromFile(cameraFile);
                    results = new Uri[]{result};
                    // Scan the file on the SD card
                    getSoftReferenceContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
        }
        fileCallbackAboveL.onReceiveValue(results);
        fileCallbackAboveL = null;
    }

    /**
     * Tries to turn a content Uri into a file Uri for the real file on disk. Step one queries the
     * Uri itself for the MediaStore DATA column. If that finds no existing file and the Uri is a
     * document Uri whose id has a colon, step two splits the id. For example, image:42 gives kind
     * image and row 42, and the DATA path of that row is looked up in the matching images, video
     * or audio table. The input Uri is returned unchanged when neither step finds an existing file
     * or the context is gone.
     */
    private Uri fixFileUri(Uri uri) {
        Uri resultUri = null;
        Context context = getSoftReferenceContext();
        if (context == null)
            return uri;
        //step one
        Cursor fixFileCursor = null;
        try {
            fixFileCursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (null != fixFileCursor) {
                if (fixFileCursor.moveToNext()) {
                    String fixPath = fixFileCursor.getString(fixFileCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (null != fixPath) {
                        File fixFile = new File(fixPath);
                        if (null != fixFile && fixFile.exists()) {
                            resultUri = Uri.fromFile(fixFile);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != resultUri) {
                resultUri = null;
            }
        } finally {
            if (null != fixFileCursor) {
                fixFileCursor.close();
            }
            AppLogger.info("WebView fixFileUri step one result:"
                    + (null == resultUri ? "null" : resultUri.toString()));
        }

        //step two
        if (null == resultUri && DocumentsContract.isDocumentUri(context, uri)
                && DocumentsContract.getDocumentId(uri).contains(":")) {
			String wholeID = DocumentsContract.getDocumentId(uri);
			String id = wholeID.split(":")[0];
			String type = wholeID.split(":")[1];
			Uri contentUri = null;
			if ("image".equals(id)) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(id)) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(id)) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}

            // The part after the colon is the row id for the _ID selection. The _ID and DATA
            // column names are shared by the images, video and audio tables, so the Images
            // constants serve all three.
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = {type};
            String[] projection = {MediaStore.Images.Media.DATA};
            // Kinds other than image, video or audio leave contentUri null and skip step two.
            if (contentUri != null) {
                Cursor fileCursor = null;
                try {
                    fileCursor = getSoftReferenceContext().getContentResolver().query(contentUri
                            , projection, selection, selectionArgs, null);
                    if (null != fileCursor && fileCursor.moveToNext()) {
                        String path = fileCursor.getString(fileCursor.getColumnIndex(projection[0]));
                        if (null != path) {
                            File file = new File(path);
                            if (null != file && file.exists()) {
                                resultUri = Uri.fromFile(file);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != fileCursor) {
                        fileCursor.close();
                    }
                    AppLogger.info("WebView fixFileUri step two result:"
                            + (null == resultUri ? "null" : resultUri.toString()));
                }
            }
        }

        if (null != resultUri) {
            uri = resultUri;
        }
        AppLogger.info("WebView fixFileUri final result:" + (null == uri ? "null" : uri.toString()));
        return uri;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // Prompts get WebView's default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
