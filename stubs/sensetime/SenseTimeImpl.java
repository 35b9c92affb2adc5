// Stand-in for the SenseTime beauty SDK's SenseTimeImpl (package sensetime, not served by any
// registry): owns the beauty renderer, its shader helper and the beauty parameters.
package sensetime;

public class SenseTimeImpl {

    /** Holds beauty parameter values by index (0-2 skin, smooth, whiten; 3-5 face shape). */
    public static class BeautyController {
        private final float[] params = new float[16];

        public void setBeautyParam(int index, float value) {
            if (index >= 0 && index < params.length) {
                params[index] = value;
            }
        }
    }

    private final SenseTimeServer senseTimeServer = new SenseTimeServer();
    private final BeautyController beautyController = new BeautyController();
    private ShaderMagic shaderMagic;

    public SenseTimeServer getSenseTimeServer() {
        return senseTimeServer;
    }

    public void setShaderMagic(ShaderMagic shaderMagic) {
        this.shaderMagic = shaderMagic;
    }

    public BeautyController getBeautyController() {
        return beautyController;
    }
}
