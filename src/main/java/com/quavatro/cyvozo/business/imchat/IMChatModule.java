/*
 * Opens, syncs and closes the per-user chat database over the app lifecycle, and turns push and
 * follow events into chat updates. onCreate registers with EventBus and for event 50102, installs
 * the database exception handler, and opens the database when a user is logged in. onStart,
 * onResume and onLogin open it again, while onStop and onDestroy close it. The open runs on an rx
 * io thread. Once it finishes, it starts a contact sync through IMChatDataManager.
 */
package com.quavatro.cyvozo.business.imchat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ralmevia.chatdata.ChatDataCenter;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.GreenDaoManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.model2.CodeMessage;
import com.quavatro.cyvozo.business.push.passthrough.PushModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class IMChatModule extends LifeCycleComponent {

    /**
     * Reacts only to a "follow" payload, and object must be non-null because equals is called on
     * it. The first greeting contact whose peer id equals userId gets contact type 0 and is saved,
     * then a contact sync runs. With no match, an empty list is saved and the sync still runs.
     */
    private EventListener followListener = new EventListener() {
        @Override
        public void onEvent(int eventID, int ierrorno, int userId, Object object) {
            if (object.equals("follow")) {
                List<IChatContact> contacts = new ArrayList<>();
                List<IChatContact> list = IMChatStatisticsManager.getInstance().getGreetContacts();
                for (IChatContact contact : list) {
                    if (contact.getPeer_id() == userId) {
                        contact.setContact_type(0);
                        contacts.add(contact);
                        break;
                    }
                }
                ChatManager.getInstance().saveContacts(contacts);
                IMChatDataManager.getInstance().startSyncImChatContacts();
            }
        }
    };

    /** A login in this process opens the new user's database, as a start while logged in does. */
    @Override
    public void onLogin() {
        super.onLogin();
        initChatDb();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!UserManager.getInstance().isLoggedOut()) {
            initChatDb();
        }
    }

    /**
     * Runs on create, start, resume and login whenever a user is logged in. The subscribe call
     * here is what actually starts the open.
     */
    private void initChatDb() {
        initChatDataDbAsync((Context) ContextUtils.getAppContext())
                .subscribe(IMChatModule::onChatDbReady,
                        IMChatModule::logDbError);
    }

    private static void onChatDbReady(String data) {
        // sync chat list after the db is ready
        IMChatDataManager.getInstance().startSyncImChatContacts();
    }

    private static void logDbError(Throwable e) {
        AppLogger.log(e.getMessage());
    }

    @Override
    public void onCreate(Application application) {
        super.onCreate(application);
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventManager.getInstance().register(50102, followListener);
        ChatRemindManager.getInstance().registerListener();
        if (!UserManager.getInstance().isLoggedOut()) {
            // init db after user have logged in
            initChatDb();
        }
        // Routes errors reported by the chat data layer to the stack trace, the app log and the
        // crash reporter.
        ChatDataCenter.setExceptionHandler(IMChatModule::reportDbError);
    }

    private static void reportDbError(Throwable e) {
        e.printStackTrace();
        AppLogger.e(Log.getStackTraceString(e));
        CrashReport.postCatchedException(new RuntimeException("私信数据库异常", e));
    }

    @Override
    public void onTerminate(Application application) {
        super.onTerminate(application);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!UserManager.getInstance().isLoggedOut()) {
            initChatDb();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Before closing the chat manager and the database, deletes the reminder version
        // preference keyed by the current uid. onResume opens the database again.
        PreferenceHelper.longPreference("imchat_remind_current_version" + UserManager.getInstance().getUid(), 0L).delete();
        ChatManager.getInstance().close();
        closeChatDatabase();
    }

    private Observable<String> initChatDataDbAsync(Context context) {
        // observeOn(io) moves the doOnNext open and both subscribe callbacks onto an io thread.
        // The emitted string is passed to openChatDatabase.
        return Observable.just("initChatDataDB").observeOn(rx.schedulers.Schedulers.io()).doOnNext(s -> {
            openChatDatabase(context, s);
        });
    }

    private void openChatDatabase(Context context, String s) {
        try {
            // The database name ends with the uid, so uid 42 gives emperor_im_chat42 and each user
            // gets a separate file. The lock stops opens on this module from overlapping. Because
            // exceptions are caught here, a failed open still lets onChatDbReady run.
            synchronized (this) {
                GreenDaoManager.init(context, "emperor_im_chat" + UserManager.getInstance().getUid());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("emperor_im_chat", e));
        }
    }

    /**
     * Following the EventBus naming convention, onEventMainThread receives posted PushModel events
     * on the main thread. A "msg" push starts a contact sync and posts CodeMessage 5, and a
     * "friendship_change" push forwards image_url in CodeMessage 12.
     */
    public void onEventMainThread(PushModel model) {
        if ("msg".equals(model.type)) {
            IMChatDataManager.getInstance().startSyncImChatContacts();
            EventBus.getDefault().post(new CodeMessage(5, ""));
        }
        if ("friendship_change".equals(model.type)) {
            EventBus.getDefault().post(new CodeMessage(12, model.image_url));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeChatDatabase();
    }

    private void closeChatDatabase() {
        // Checks that both the session and its database exist, and skips the close when either is
        // null.
        if (GreenDaoManager.getSession() != null && GreenDaoManager.getSession().getDatabase() != null) {
            GreenDaoManager.getSession().getDatabase().close();
        }
    }

}
