/*
 * A deprecated SecondaryConsumerFactory whose constructor ignores the context and whose create
 * method returns null for any arguments.
 */
package com.ixnefen.transcoder.consumer;

import android.content.Context;

import com.ixnefen.transcoder.encoder.SecondaryFrameConsumer;
import com.ixnefen.transcoder.utils.EncoderStats;

@Deprecated
public final class MediaCodecConsumerFactory implements SecondaryConsumerFactory {
  public MediaCodecConsumerFactory(Context context) {
  }

  @Override
  public final SecondaryFrameConsumer create(
          Object arg,
          SecondaryFrameConsumer.VideoConfig config,
          EncoderStats stats,
          boolean isPrimary) {
    return null;
  }
}
