/*
 * Shows a list of avatar frames as a grid of fixed-width cells. Each cell holds a static image, an
 * SVGA animation, a label, a name, an expiry text and a selected mark. onBindViewHolder picks what
 * to show from the HeadFrameInfo at that position: a local placeholder, an animated frame loaded
 * through loadSvgFrame, or a static picture. Holders are recycled, so every bind resets visibility
 * and clears the animation view's tag; loadSvgFrame's callbacks compare that tag with their own
 * token so that late results for an earlier binding are dropped. Clicks are passed to the listener
 * given through setOnItemClickListener.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.business.user.portrait.view.UserPortraitFrameView;
import com.quavatro.cyvozo.business.user.portrait.widget.DynamicHeadFrameHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Description : 用户头像头像框适配器
 */
public class UserPortraitFrameAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<UserModel.HeadFrameInfo> frames;
    /**
     * Pixel width of each cell, computed once in the constructor from the screen width.
     */
    private int itemWidth;
    /**
     * Square pixel size requested for static frame pictures, both here and in the SVGA error
     * fallback.
     */
    private int imageSize;
    /**
     * A single LayoutParams instance that every bound cell's frameButton receives, so all cells
     * share the same width.
     */
    private ViewGroup.LayoutParams itemLayoutParams;
    private UserPortraitFrameView.ItemClickListener onItemClickListener;

    public UserPortraitFrameAdapter(Context context, ArrayList<UserModel.HeadFrameInfo> frames) {
        this.context = context;
        this.frames = frames;
        // Takes 60dp and 12dp off the screen width and splits the rest into three columns. For
        // example, on a 1080px screen where dp2px yields 180 and 36, the result is (1080 - 180 -
        // 36) / 3 = 288px.
        itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 60f) - DensityUtil.dp2px(context, 12f)) / 3;
        imageSize = DensityUtil.dp2px(context, 55f);
        itemLayoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_portrait_frame, parent, false);
        PortraitFrameViewHolder viewHolder = new PortraitFrameViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PortraitFrameViewHolder viewHolder = (PortraitFrameViewHolder) holder;

        viewHolder.frameButton.setLayoutParams(itemLayoutParams);

        UserModel.HeadFrameInfo info = frames.get(position);

        // Both frame views start hidden and the tag is cleared on every bind because the holder
        // may be recycled. A null tag makes any callback still pending from a previous
        // loadSvgFrame fail its token check.
        viewHolder.frameImage.setVisibility(View.INVISIBLE);
        viewHolder.dyFrameView.setVisibility(View.INVISIBLE);
        viewHolder.dyFrameView.setTag(null);
        // Order matters: id 0 always shows the local placeholder, even when URLs are present.
        // dy_url is preferred over url. If neither URL is set, both frame views stay invisible.
        if (info.id == 0) {
            viewHolder.frameImage.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(viewHolder.frameImage, R.drawable.user_avatar_frame_place_holder, true);
        } else if (!TextUtils.isEmpty(info.dy_url)) {
            // The animation view is made visible straight away. The static image stays hidden
            // unless the SVGA load fails.
            viewHolder.dyFrameView.setVisibility(View.VISIBLE);

            loadSvgFrame(info.dy_url, info.url, info.diy_copywriting_url, viewHolder.frameImage, viewHolder.dyFrameView);

        } else if (!TextUtils.isEmpty(info.url)) {
            viewHolder.frameImage.setVisibility(View.VISIBLE);
            PicLoader.loadBannerPic(info.url, viewHolder.frameImage, R.drawable.user_avatar_frame_place_holder,
                    imageSize, imageSize, ImageRequest.CacheChoice.SMALL);
        }

        // The label is hidden by default and shown only for a non-empty title, so recycled cells
        // never keep a stale title.
        viewHolder.labelView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(info.title)) {
            viewHolder.labelView.setText(info.title);
            viewHolder.labelView.setVisibility(View.VISIBLE);
        }

        viewHolder.nameView.setText(info.name);
        viewHolder.dateView.setText(info.expire_at_str);

        // Selection toggles both the check mark and the cell border drawable.
        if (info.is_selected) {
            viewHolder.selectedView.setVisibility(View.VISIBLE);
            viewHolder.frameButton.setBackgroundResource(R.drawable.shape_white_bg_5_line_selected);
        } else {
            viewHolder.selectedView.setVisibility(View.GONE);
            viewHolder.frameButton.setBackgroundResource(R.drawable.shape_white_bg_5_line);
        }

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The position passed is the one captured at bind time.
        viewHolder.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v, position);
                }
            }
        });
    }

    /**
     * Parses the SVGA file at svgaUrl and, on success, merges it with copywriteUrl into svgaView.
     * On failure it falls back to imageUrl as a static picture. A fresh token stored as svgaView's
     * tag ties both callbacks to this bind.
     */
    private void loadSvgFrame(final String svgaUrl, final String imageUrl, final String copywriteUrl,
                              final SafetySimpleDraweeView imageView, final SVGAImageView svgaView) {
        SVGAParser parser = new SVGAParser(context);
        // The identity comparison below only passes while svgaView still carries this exact
        // object. Any later bind replaces or nulls the tag and makes this load stale.
        final Object token = new Object();
        svgaView.setTag(token);
        final SVGAParser.ParseCompletion callback = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // If the holder was rebound after this parse started, the result belongs to
                // another item and is discarded.
                if (svgaView.getTag() != token) {
                    return;
                }
                imageView.setVisibility(View.INVISIBLE);
                svgaView.setVisibility(View.VISIBLE);

                DynamicHeadFrameHelper.INSTANCE.mergeDynamicFrame(videoItem, copywriteUrl, svgaView);
            }

            // The error path posts its view changes to imageView's message queue and repeats the
            // token check inside the posted runnable. The log line is written whether or not the
            // fallback is applied.
            @Override
            public void onError() {
                // svga加载失败时回退显示静态头像框
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (svgaView.getTag() != token) {
                            return;
                        }
                        imageView.setVisibility(View.VISIBLE);
                        svgaView.setVisibility(View.INVISIBLE);
                        PicLoader.loadBannerPic(imageUrl, imageView, R.drawable.user_avatar_frame_place_holder,
                                imageSize, imageSize, ImageRequest.CacheChoice.SMALL);
                    }
                });
                AppLogger.e("UserHeadView, 加载播放svga动画失败！");
            }
        };
        // If svgaUrl is not a valid URL, the constructor throws before parsing starts, so neither
        // callback runs.
        try {
            parser.parse(new URL(svgaUrl), callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    /**
     * The item ID is simply the position, so it changes whenever items shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(UserPortraitFrameView.ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the child views of item_user_portrait_frame so that binding does not look them up
     * again.
     */
    public class PortraitFrameViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout frameButton;
        SafetySimpleDraweeView frameImage;
        SVGAImageView dyFrameView;
        TextView labelView;
        TextView nameView;
        TextView dateView;
        ImageView selectedView;

        public PortraitFrameViewHolder(View view) {
            super(view);
            frameButton = (RelativeLayout) view.findViewById(R.id.item_frame_btn);
            frameImage = (SafetySimpleDraweeView) view.findViewById(R.id.item_frame_drawable);
            nameView = (TextView) view.findViewById(R.id.item_frame_name);
            dateView = (TextView) view.findViewById(R.id.item_frame_date);
            selectedView = (ImageView) view.findViewById(R.id.item_frame_selected);
            labelView = (TextView) view.findViewById(R.id.item_frame_label);
            dyFrameView = (SVGAImageView) view.findViewById(R.id.item_frame_dy_drawable);
        }
    }
}
