/*
 * Sits between an album view and AlbumModelImpl. Each operation subscribes to an RxJava observable
 * from the model, casts the raw response to the expected ModelHttpResponse type and, on success
 * with a non-null entity, calls the matching AlbumView callback; unsuccessful responses show a
 * toast and thrown errors are only printed. Adding and replacing share a two-step flow: upload the
 * local file through UploadHelper, read a url from the JSON reply, then ask the model to attach
 * that url. The presenter keeps one flag, set once an album load succeeds.
 */
package com.quavatro.cyvozo.business.user.album.presenter;

import android.text.TextUtils;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.user.album.AlbumContract;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.model.AlbumModelImpl;
import com.quavatro.cyvozo.business.user.album.model.result.AddPhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.DeletePhotoResult;
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult;
import com.quavatro.cyvozo.business.user.album.model.result.ReplacePhotoResult;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.mechanism.http.UploadHelper;
import com.quavatro.cyvozo.mechanism.http.Uploader;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class AlbumPresenter {

    private AlbumModelImpl model;
    private AlbumContract.AlbumView view;
    /**
     * Set true only by a successful loadAlbum with a result entity and never reset.
     */
    private boolean loaded;

    public AlbumPresenter(AlbumContract.AlbumView view) {
        this.model = new AlbumModelImpl();
        this.view = view;
    }

    public boolean hasLoaded() {
        return loaded;
    }

    /**
     * Keeps items with state 1, plus state 0 items when includePending is true; for states [1, 0,
     * 2], false keeps only the first and true keeps the first two.
     */
    public void loadAlbum(int uid, final boolean includePending) {

        // A raw Action1 receives the response as Object and casts it; errors from the observable
        // go to the second action and are only printed.
        model.getAlbum(uid).subscribe(new Action1() {
            @Override
            public void call(Object response) {
                handleResult((ModelHttpResponse<GetAlbumResult>) response);
            }

            public void handleResult(ModelHttpResponse<GetAlbumResult> result) {
                if (result.isSuccess()) {
                    onSuccess(result);
                } else {
                    onError();
                }
            }

            private void onError() {
                ToastUtils.show("");
            }

            private void onSuccess(ModelHttpResponse<GetAlbumResult> result) {
                if (result != null && result.getResultEntity() != null) {
                    loaded = true;
                    GetAlbumResult model = result.getResultEntity();
                    ArrayList<AlbumItem> data = new ArrayList<AlbumItem>();
                    ArrayList<String> images = new ArrayList<String>();
                    if (model.pics != null) {
                        for (AlbumItem item : model.pics) {
                            if (item.state == 1 || (includePending && item.state == 0)) {
                                data.add(item);
                                images.add(item.pic);
                            }
                        }
                    }

                    // Only the filtered AlbumItem list reaches the view.
                    view.onAlbumLoaded(data);
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * picId is passed through to the model unchanged; the view is notified only when the response
     * carries an entity.
     */
    public void deletePhoto(int uid, int picId) {
        model.deletePhoto(uid, picId).subscribe(new Action1() {
            @Override
            public void call(Object response) {
                handleResult((ModelHttpResponse<DeletePhotoResult>) response);
            }

            public void handleResult(ModelHttpResponse<DeletePhotoResult> result) {
                if (result.isSuccess()) {
                    onSuccess(result);
                } else {
                    onError();
                }
            }

            private void onError() {
                ToastUtils.show("");
            }

            private void onSuccess(ModelHttpResponse<DeletePhotoResult> result) {
                if (result != null && result.getResultEntity() != null) {
                    DeletePhotoResult model = result.getResultEntity();
                    view.onPhotoDeleted();
                }
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Two steps: upload the file, then add its returned url to the album; url is made final so the
     * inner callback can hand it to the view.
     */
    public void uploadPhoto(final int uid, String path, final int picId) {

        UploadHelper.uploadFile(path, new Uploader.UploadCallback() {
            @Override
            public void onResponse(int code, String result) {
                JSONObject object = null;
                try {
                    // A reply that is not valid JSON leaves object null, which leads to the
                    // failure toast below.
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A parse failure or a nonzero value from this optInt check shows the
                // upload-failure toast and stops.
                if (object == null || object.optInt("") != 0) {
                    ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
                    return;
                }
                // Any exception thrown while reading the url or subscribing is printed and
                // swallowed, so the view receives no callback.
                try {
                    // optString yields an empty string when "url" is absent, so a missing url ends
                    // here silently, without a toast.
                    final String url = object.optString("url");
                    if (StringUtils.isEmpty(url)) {

                        return;
                    }

                    model.addPhoto(uid, url, picId).subscribe(new Action1() {
                        @Override
                        public void call(Object response) {
                            handleResult((ModelHttpResponse<AddPhotoResult>) response);
                        }

                        public void handleResult(ModelHttpResponse<AddPhotoResult> result) {
                            if (result.isSuccess()) {
                                onSuccess(result);
                            } else {
                                onError(result);
                            }
                        }

                        private void onError(ModelHttpResponse<AddPhotoResult> result) {
                            // Shows the server's error message when there is one, otherwise a
                            // fallback toast.
                            if (TextUtils.isEmpty(result.getErrorMsg())) {
                                ToastUtils.show("");
                            } else {
                                ToastUtils.show(result.getErrorMsg());
                            }
                        }

                        private void onSuccess(ModelHttpResponse<AddPhotoResult> result) {
                            if (result != null && result.getResultEntity() != null) {
                                AddPhotoResult model = result.getResultEntity();
                                // The view gets the uploaded url from the first step together with
                                // the state from the add result.
                                view.onPhotoAdded(url, model.state);
                            }
                        }
                    }, Throwable::printStackTrace);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                // Transport failures ignore code and message and show the same upload-failure
                // toast.
                ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
            }
        });
    }

    /**
     * Same upload-then-attach flow as uploadPhoto, but calls model.replacePhoto and reports
     * through onPhotoReplaced; server error messages are not shown.
     */
    public void replacePhoto(final int uid, String path, final int picId) {

        UploadHelper.uploadFile(path, new Uploader.UploadCallback() {
            @Override
            public void onResponse(int code, String result) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (object == null || object.optInt("") != 0) {
                    ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
                    return;
                }
                try {
                    final String url = object.optString("url");
                    if (StringUtils.isEmpty(url)) {
                       return;
                    }

                    model.replacePhoto(uid, url, picId).subscribe(new Action1() {
                        @Override
                        public void call(Object response) {
                            handleResult((ModelHttpResponse<ReplacePhotoResult>) response);
                        }

                        public void handleResult(ModelHttpResponse<ReplacePhotoResult> result) {
                            if (result.isSuccess()) {
                                onSuccess(result);
                            } else {
                                onError();
                            }
                        }

                        private void onError() {
                            ToastUtils.show("");
                        }

                        private void onSuccess(ModelHttpResponse<ReplacePhotoResult> result) {
                            if (result != null && result.getResultEntity() != null) {
                                ReplacePhotoResult model = result.getResultEntity();
                                // Reports the uploaded url with the state from the replace result;
                                // the preview screen uses both to update its page and its event.
                                view.onPhotoReplaced(url, model.state);
                            }
                        }
                    }, Throwable::printStackTrace);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                ToastUtils.show(ContextUtils.getString(R.string.account_upload_fail));
            }
        });
    }
}
