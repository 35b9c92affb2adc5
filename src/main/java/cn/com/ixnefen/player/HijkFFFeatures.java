/*
 * Feature identifiers with numeric codes, grouped into ranges whose bounds are marked by GUARD
 * entries. val() returns the code, and isValid() rules out the bounds.
 */
package cn.com.ixnefen.player;

public enum HijkFFFeatures {
    HIJKMP_FID_MIN_GUARD(0),
    HIJKMP_FID_BEFORE_PREPARE_START_GUARD(1),
            HIJKMP_FID_PS_AUDIO_TIME_STRETCH(2),
            HIJKMP_FID_PS_DECODER_A50(3),
            HIJKMP_FID_PS_COMFORT_NOISE(4),
            HIJKMP_FID_PS_ANDROID_NEW_AEC(5),
    HIJKMP_FID_BEFORE_PREPARE_END_GUARD(6),
    HIJKMP_FID_CAN_DISABLE_AFTER_PREPARE_START_GUARD(201),
            HIJKMP_FID_PS_UPLOAD_PULL_STATUS(202),
    HIJKMP_FID_CAN_DISABLE_AFTER_PREPARE_END_GUARD(203),
    HIJKMP_FID_CAN_SET_WHOLE_LIFE_START_GUARD(401),
            HIJKMP_FID_PS_MSC_DETECT_SPEAKER_AND_VOLUME(402),
    HIJKMP_FID_CAN_SET_WHOLE_LIFE_END_GUARD(403),
    HIJKMP_FID_MAX_GUARD(599);

    private int val;

    HijkFFFeatures(int val) {
        this.val = val;
    }

    public final int val() { return val; }

    /**
     * Validity depends only on the name: any constant whose name ends in GUARD counts as a bound,
     * whatever its code, and every other name counts as a real feature.
     */
    public final boolean isValid() { return !name().endsWith("GUARD"); }
}
