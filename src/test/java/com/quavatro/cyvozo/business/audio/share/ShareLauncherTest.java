package com.quavatro.cyvozo.business.audio.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.cyvozo.base.share.core.ShareController;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParamSimple;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UrlHostResolver;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing an audio room to QQ: the link carries the sharer, the channel and the room type, the
 * thumbnail is the host's portrait scaled to 150x150, and a red-packet share names the packet.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {

    private static final String HOST = "http://share.test";

    @Before
    public void setUp() {
        System.setProperty(UrlHostResolver.HOST_PROPERTY, HOST);
        LoginResultModel login = new LoginResultModel();
        login.uid = 77;
        UserManager.getInstance().updateLoginResult(login);
    }

    @After
    public void tearDown() {
        System.clearProperty(UrlHostResolver.HOST_PROPERTY);
        UserManager.getInstance().logout();
    }

    @Test
    public void redPacketShareToQqCarriesSharerRoomAndPacket() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveModel live = new LiveModel();
        live.show_id = 123;
        live.share_addr = "https://h5.example.com/s/live?id=9";
        live.creator = new UserModel();
        live.creator.portrait = "p/a b.jpg";
        RedPacketInfo packet = new RedPacketInfo();
        packet.packetName = "新年";
        packet.packetSender = "Ann";
        RecordingController controller = new RecordingController();

        ShareLauncher.shareToQQ(activity, live, FromRegistry.INSTANCE.getRoomRedPacket().getSourceName(),
                null, controller, false, packet);

        assertSame(ShareTarget.QQ, controller.target);
        ShareParamSimple param = (ShareParamSimple) controller.param;
        assertEquals("k遇房间123发了一个新年的超级红包，火速围观！", param.getTitle());
        assertEquals("来k遇，一起瓜分Ann的红包", param.getContent());
        String url = param.getTargetUrl();
        assertTrue(url, url.startsWith(HOST + "/s/live?id=9&share_uid=77&share_from=qq&"));
        assertTrue(url, url.endsWith("&liveRoomType=0"));
        // A relative portrait gets the image host before it is scaled.
        assertTrue(param.getImage().getUrl(), param.getImage().getUrl().endsWith(
                "w=150&h=150&m=1&t=4&cls=1&url=" + java.net.URLEncoder.encode(HOST + "/p/a b.jpg", "UTF-8")));
    }

    private static class RecordingController extends ShareController {
        ShareTarget target;
        ShareParam param;

        @Override
        public void share(Activity activity, ShareTarget target, ShareParam shareParam, ShareListener listener) {
            this.target = target;
            this.param = shareParam;
        }
    }
}
