/*
 * Shows the duet currently being sung: song name, formatted duration, and the portrait, nickname
 * and gender icon of both singers. A looping SVGA wave animation is parsed from an asset when the
 * view is built and starts once parsing completes. setData fills the views from a KtvMikeEntity.
 * The main singer is filled only when present, and the second slot is reset to a default head with
 * no name or gender icon when there is no vice singer.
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

public class MikeTopSingingChorusView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MikeTopSingingChorusView";

    private TextView songNameText;
    private TextView songLengthText;
    SVGAImageView waveView;

    private SimpleDraweeView singer1Portrait;
    private TextView singer1Name;
    private ImageView singer1Gender;

    private SimpleDraweeView singer2Portrait;
    private TextView singer2Name;
    private ImageView singer2Gender;


    public MikeTopSingingChorusView(Context context) {
        super(context);
        initView(context);
    }

    public MikeTopSingingChorusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_mike_list_singing_chorus, this, true);
        songNameText = (TextView) findViewById(R.id.mike_singing_song_name_tv);
        songLengthText = (TextView) findViewById(R.id.mike_singing_song_length);
        waveView = (SVGAImageView) findViewById(R.id.chorus_mike_wave_imv);
        // In the SVGA player a loop count of 0 means the animation repeats without end.
        waveView.setLoops(0);
        singer1Portrait = (SimpleDraweeView) findViewById(R.id.mike_singer1_portrait_draw_view);
        singer2Portrait = (SimpleDraweeView) findViewById(R.id.mike_singer2_portrait_draw_view);
        singer1Name = (TextView) findViewById(R.id.mike_singer1_name_tv);
        singer2Name = (TextView) findViewById(R.id.mike_singer2_name_tv);
        singer1Gender = (ImageView) findViewById(R.id.mike_gender_imv1);
        singer2Gender = (ImageView) findViewById(R.id.mike_gender_imv2);
        SVGAParser parser = new SVGAParser(getContext());
        try {
            // The asset is parsed by name. On completion the wave view drops its placeholder
            // background and plays the parsed animation; a null result leaves the placeholder as
            // it is.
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
        } catch (Exception e) {
            // Parse exceptions are printed and swallowed so that building the view still finishes.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * mikeModel must not be null, since its name is read before any check. When main is null, the
     * first singer's views keep whatever they showed before.
     */
    protected void setData(KtvMikeEntity mikeModel) {
        songNameText.setText(mikeModel.name);
        String time = TimeFormatUtils.formatDuration(mikeModel.duration);
        songLengthText.setText(time + "");
        if (mikeModel.main != null) {
            UserModel uerModel = mikeModel.main;
            ChorusImageLoader.loadImage(uerModel.portrait, singer1Portrait, R.drawable.default_head, 58, 58);
            singer1Name.setText(uerModel.nick);
            FileUtils.setGenderIcon(singer1Gender, uerModel.gender);
        }
        if (mikeModel.vice != null) {
            UserModel uerModel = mikeModel.vice;
            ChorusImageLoader.loadImage(mikeModel.vice.portrait, singer2Portrait, R.drawable.default_head, 58, 58);
            // The vice nickname is prefixed with "/" so the two names read as "main/vice" side by
            // side.
            singer2Name.setText("/" + uerModel.nick);
            FileUtils.setGenderIcon(singer2Gender, uerModel.gender);
        } else {
            // Passing a null URL shows the default head in the second portrait, clearing any
            // earlier vice singer.
            ChorusImageLoader.loadImage(null, singer2Portrait, R.drawable.default_head, 58, 58);
            singer2Name.setText("");
            singer2Gender.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

}
