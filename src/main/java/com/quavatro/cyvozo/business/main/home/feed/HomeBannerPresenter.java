/*
 * Loads three kinds of home banners from a HomeBannerApi repository and keeps at most one live
 * request per kind. Top and bottom banners go to a HomeBannerView, and the first mid banner is
 * saved as a launcher-ad image on disk. Each request method cancels its previous subscription
 * before starting, so a stale response never reaches the view. The first successful bottom-banner
 * response also starts a repeating timer, and every tick calls requestRoomBanner again.
 * roomBannerApplied keeps that timer from being started twice until cancelRefresh clears it, and
 * release unsubscribes everything.
 */
package com.quavatro.cyvozo.business.main.home.feed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvozo.gift.common.BitmapUtils;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBannerApi;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomeBannerView;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerResponseModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.storage.ScreenInfoConfig;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeBannerPresenter {
    /**
     * Set after the first successful bottom-banner response schedules the refresh timer. Only
     * cancelRefresh clears it, so later responses update the view without rescheduling.
     */
    private boolean roomBannerApplied = false;
    private Subscription topBannerSub;
    private Subscription launcherAdSub;
    private Subscription feedSub;
    private Subscription roomBannerSub;
    private Subscription refreshSub;
    /**
     * The repository behind all three fetches; release sets it to null.
     */
    private HomeBannerApi bannerModel;

    public HomeBannerPresenter() {
        this.bannerModel = new com.quavatro.cyvozo.business.main.home.model.HomeContentRepository();
    }

    public void requestTopBanner(final HomeBannerView view) {
        // Cancels any earlier top-banner request, so only the newest one can call setBannerView.
        if (topBannerSub != null) {
            topBannerSub.unsubscribe();
            topBannerSub = null;
        }

        // No scheduler is set here, so the callbacks run on whatever thread fetchTopBanners emits
        // on.
        topBannerSub = bannerModel.fetchTopBanners()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("home requestTopBanner error ");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleTopBanners((ModelHttpResponse) response);
                    }

                    public void handleTopBanners(ModelHttpResponse<BannerResponseModel> response) {
                        if (view == null) {
                            return;
                        }
                        // A missing response or missing data still calls setBannerView, passing
                        // null instead of skipping the call.
                        if (response != null && response.getData() != null) {
                            view.setBannerView(response.getData().banner_list);
                        } else {
                            view.setBannerView(null);
                        }
                    }
                });
    }

    public void requestLauncherAd() {
        if (launcherAdSub != null) {
            launcherAdSub.unsubscribe();
            launcherAdSub = null;
        }

        // Results are observed on the io scheduler, so the handler that starts the bitmap load
        // runs on an io thread rather than the main thread.
        launcherAdSub = bannerModel.fetchMidBanners()
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("home requestLauncherAD error " + e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleLauncherAd((ModelHttpResponse) response);
                    }

                    public void handleLauncherAd(ModelHttpResponse<BannerResponseModel> response) {
                        // An absent or empty list overwrites the stored launcher record under
                        // ScreenInfoConfig.screenInfoKey with null.
                        if (response == null || response.getData() == null || response.getData().banner_list == null || response.getData().banner_list.size() <= 0) {
                            BannerItemModel.storeBannerItem(ScreenInfoConfig.screenInfoKey, null);
                            return;
                        }
                        // Only the first mid banner is used; its pic is loaded as a bitmap and
                        // handled in the callback along with the banner id.
                        final BannerItemModel model = response.getData().banner_list.get(0);
                        BitmapUtils.loadBitmap(model.pic, model.id, (id, bitmap) -> {
                            handleLauncherImage(model, id, bitmap);
                        });
                    }

                    private void handleLauncherImage(final BannerItemModel model, int id, final Bitmap bitmap) {
                        // A failed load (null bitmap) leaves the stored record and the files
                        // untouched.
                        if (bitmap != null) {
                            File dir = new File(StorageDirs.getSplashDir());
                            if (!dir.exists()) {
                                // mkdir creates only this last directory level, so the parent of
                                // the splash directory has to exist already.
                                dir.mkdir();
                            }
                            // The name comes from the pic URL's hash, so the same URL always maps
                            // to the same file; for example, a hash of -42 gives -42.png.
                            File file = new File(dir, model.pic.hashCode() + ".png");
                            // Read before storeBannerItem below overwrites it, so the old file
                            // path is still known when it is time to delete it.
                            BannerItemModel bm = BannerItemModel.getBannerItem(ScreenInfoConfig.screenInfoKey);
                            // The previously stored image is deleted after the new one is
                            // written. When the URL is unchanged this is the same path, which is
                            // rewritten and kept.
                            try {
                                FileOutputStream fos = new FileOutputStream(file);
                                // The finally block closes the stream even if compress or flush
                                // throws.
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                // Stored only after the image is written; an IOException skips
                                // both storing the record and deleting the old file.
                                model.launcher_ad_file = file.getAbsolutePath();
                                BannerItemModel.storeBannerItem(ScreenInfoConfig.screenInfoKey, model);
                                if (bm != null && !TextUtils.isEmpty(bm.launcher_ad_file)
                                        && !bm.launcher_ad_file.equals(model.launcher_ad_file)) {
                                    File ba = new File(bm.launcher_ad_file);
                                    if (ba.exists()) {
                                        ba.delete();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Replaces any running refresh timer. interval(period, period) waits one full period before
     * the first tick: with a period of 60, the first refresh comes 60 s after scheduling and then
     * every 60 s. Ticks are delivered on the main thread.
     */
    private void scheduleBannerRefresh(final HomeBannerView view, final long period) {
        if (refreshSub != null) {
            refreshSub.unsubscribe();
            refreshSub = null;
        }
        refreshSub = Observable.interval(period, period, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    onRefreshTick(view, tick);
                }, e -> {
                    logRefreshError(e);
                });
    }

    /**
     * Each tick re-requests the bottom banners, and requestRoomBanner cancels any request still
     * running from the previous tick.
     */
    private void onRefreshTick(HomeBannerView view, Long tick) {
        requestRoomBanner(view);
    }

    private static void logRefreshError(Throwable e) {
        AppLogger.e("room banner定时刷新活动失败, " + e.getMessage());
    }

    /**
     * Stops the timer and clears roomBannerApplied, so the next successful requestRoomBanner
     * schedules a new timer from that response's intervals.
     */
    public void cancelRefresh() {
        if (refreshSub != null) {
            refreshSub.unsubscribe();
            refreshSub = null;
        }
        roomBannerApplied = false;
    }

    public void requestRoomBanner(final HomeBannerView view) {
        // Cancels any earlier bottom-banner request, including one started by a previous timer
        // tick.
        if (roomBannerSub != null) {
            roomBannerSub.unsubscribe();
            roomBannerSub = null;
        }

        roomBannerSub = bannerModel.fetchBottomBanners()
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.e("room requestRoomBanner error " + e);
                    }

                    @Override
                    public void onNext(Object response) {
                        handleRoomBanners((ModelHttpResponse) response);
                    }

                    public void handleRoomBanners(ModelHttpResponse<BannerResponseModel> response) {
                        if (view == null) {
                            return;
                        }
                        if (response != null && response.getData() != null) {
                            view.setBannerView(response.getData().banner_list);
                            // Only the first successful response schedules the refresh. The
                            // interval is computed once from that response, and later responses,
                            // including those from ticks, keep the same period. A response with a
                            // null list still schedules, using 300.
                            if (!roomBannerApplied) {
                                scheduleBannerRefresh(view, getMinRefreshInterval(response.getData().banner_list));
                                roomBannerApplied = true;
                            }
                        } else {
                            view.setBannerView(null);
                        }
                    }
                });
    }

    /**
     * Starts at 300 and takes the smallest positive refresh below it; values of zero or less, and
     * values of 300 or more, are ignored. For refreshes 0, 120, 60 and 400 the result is 60; for a
     * null or empty list it is 300.
     */
    private long getMinRefreshInterval(ArrayList<BannerItemModel> banners) {
        long min = 300L;
        if (banners != null) {
            for (BannerItemModel model : banners) {
                if (model.refresh > 0L && min > model.refresh) {
                    min = model.refresh;
                }
            }
        }
        return min;
    }

    /**
     * Drops the repository and unsubscribes every held subscription, including the refresh timer.
     * roomBannerApplied is left as it is.
     */
    public void release() {
        if (bannerModel != null) {
            bannerModel = null;
        }
        if (topBannerSub != null) {
            topBannerSub.unsubscribe();
            topBannerSub = null;
        }
        if (launcherAdSub != null) {
            launcherAdSub.unsubscribe();
            launcherAdSub = null;
        }
        if (feedSub != null) {
            feedSub.unsubscribe();
            feedSub = null;
        }
        if (roomBannerSub != null) {
            roomBannerSub.unsubscribe();
            roomBannerSub = null;
        }
        if (refreshSub != null) {
            refreshSub.unsubscribe();
            refreshSub = null;
        }
    }
}
