/*
 * Callback contract for a share request, from onStart through messages to a success, error or
 * cancel result, as ShareController's wrapper delivers them.
 */
package com.quavatro.cyvozo.base.share.core;

public interface ShareListener {
    void onStart(ShareTarget target);

    void onSuccess(ShareTarget target, int stCode);

    /**
     * 分享错误信息
     *
     * @param stCode <b>-236</b> 未知错误，具体看 throwable
     *               <p/>
     *               <b>-237</b> 分享类型错误，即 该分享类型无法处理
     */
    void onError(ShareTarget target, int stCode, Throwable throwable);

    void onMessage(ShareTarget target, String message);

    void onCancel(ShareTarget target);

    /**
     * Funnels the three outcomes into onResult. Success always reports 200, whatever stCode the
     * platform passed; cancel reports 201; errors keep their code and throwable. These three are
     * final, so subclasses implement onResult and may override onStart and onMessage.
     */
    abstract class AbstractShareListener implements ShareListener {
        @Override
        public final void onSuccess(ShareTarget target, int stCode) {
            onResult(target, 200, null);
        }

        @Override
        public final void onError(ShareTarget target, int stCode, Throwable ex) {
            onResult(target, stCode, ex);
        }

        @Override
        public final void onCancel(ShareTarget target) {
            onResult(target, 201, null);
        }

        @Override
        public void onStart(ShareTarget target) {}

        @Override
        public void onMessage(ShareTarget target, String message) {}

        // throwable 是具体的错误对象
        protected abstract void onResult(ShareTarget target, int stCode, Throwable throwable);
    }
}
