/*
 * Shows the song currently being sung by a single singer: portrait, nickname, gender icon, song
 * name and formatted duration. A wave animation parsed from an SVGA asset plays once parsing
 * completes. setData hides the whole view when there is no entity or no main singer. Only the
 * XML-inflation constructor exists, so this view is created from layouts.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.TimeFormatUtils;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class MikeTopSingingSoloView extends LinearLayout {
    private static final String TAG = "MikeTopSingingSoloView";

    private SimpleDraweeView portraitView;
    private TextView songNameText;
    private TextView songLengthText;
    private TextView singerNameText;
    private ImageView genderImage;
    private SimpleDraweeView levelView;
    private SVGAImageView waveView;

    public MikeTopSingingSoloView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with attachToRoot true returns this view, so view.findViewById searches this
        // layout's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mike_list_singing_solo, this, true);
        portraitView = (SimpleDraweeView) view.findViewById(R.id.mike_portrait_draw_view);
        songNameText = (TextView) view.findViewById(R.id.mike_song_name_tv);
        songLengthText = (TextView) view.findViewById(R.id.mike_song_length);
        singerNameText = (TextView) view.findViewById(R.id.mike_singer_name_tv);
        genderImage = (ImageView) view.findViewById(R.id.mike_gender_imv1);
        levelView = (SimpleDraweeView) view.findViewById(R.id.mike_level_draw_view);
        waveView = (SVGAImageView) view.findViewById(R.id.mike_wave_imv);
        SVGAParser parser = new SVGAParser(getContext());
        try {
            // The parse callback swaps the placeholder background for the animation and starts it.
            // A null result leaves the placeholder, and parse exceptions are printed without
            // stopping construction.
            parser.parse("song_list_playing.svga", new SVGAParser.ParseCompletion() {
                @Override
                public final void onComplete(SVGAVideoEntity videoItem) {
                    if (videoItem == null) {
                        return;
                    }
                    waveView.setBackgroundResource(R.color.transparent);
                    waveView.setImageDrawable(new SVGADrawable(videoItem));
                    waveView.startAnimation();
                }
            });
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }

    }

    protected void setData(KtvMikeEntity mikeModel) {
        // setData never makes the view visible again, so once hidden it stays hidden after later
        // valid data unless it is made visible elsewhere.
        if (mikeModel == null || mikeModel.main == null) {
            setVisibility(GONE);
            return;
        }

        UserModel uerModel = mikeModel.main;

        songNameText.setText(mikeModel.name);
        String time = TimeFormatUtils.formatDuration(mikeModel.duration);
        songLengthText.setText(time + "");
        // main was already checked above, so this branch always runs when reached.
        if (uerModel != null) {
            ChorusImageLoader.loadImage(uerModel.portrait, portraitView, R.drawable.default_head, 58, 58);
            singerNameText.setText(uerModel.nick);
            FileUtils.setGenderIcon(genderImage, uerModel.gender);
        }
    }

}
