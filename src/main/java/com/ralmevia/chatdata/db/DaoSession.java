/*
 * Gives each session its own copy of every DAO's config, so each session keeps a separate identity
 * cache of loaded entities, and builds the three DAOs on those copies. Callers reach the DAOs
 * through the getters and can empty every cache at once with clear.
 */
package com.ralmevia.chatdata.db;

import com.ralmevia.chatdata.entity.ChatBlock;
import com.ralmevia.chatdata.entity.ChatContact;
import com.ralmevia.chatdata.entity.ChatMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database connection, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig chatMessageDaoConfig;
    private final DaoConfig chatContactDaoConfig;
    private final DaoConfig chatBlockDaoConfig;

    private final ChatMessageDao chatMessageDao;
    private final ChatContactDao chatContactDao;
    private final ChatBlockDao chatBlockDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned because the map is shared by every session from the same DaoMaster.
        // Calling initIdentityScope on the original would make those sessions share one cache. The
        // map must hold an entry for each DAO class, which DaoMaster's constructor provides.
        chatMessageDaoConfig = daoConfigMap.get(ChatMessageDao.class).clone();
        chatMessageDaoConfig.initIdentityScope(type);

        chatContactDaoConfig = daoConfigMap.get(ChatContactDao.class).clone();
        chatContactDaoConfig.initIdentityScope(type);

        chatBlockDaoConfig = daoConfigMap.get(ChatBlockDao.class).clone();
        chatBlockDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have an identity scope, because each DAO
        // takes its cache from the config it is given.
        chatMessageDao = new ChatMessageDao(chatMessageDaoConfig, this);
        chatContactDao = new ChatContactDao(chatContactDaoConfig, this);
        chatBlockDao = new ChatBlockDao(chatBlockDaoConfig, this);

        // Registering by entity class lets the session's generic insert, update and load calls
        // find the DAO for a given entity object.
        registerDao(ChatMessage.class, chatMessageDao);
        registerDao(ChatContact.class, chatContactDao);
        registerDao(ChatBlock.class, chatBlockDao);
    }

    public void clear() {
        // Drops cached entities so the next load reads rows from the database again. Entity
        // objects already handed out keep their current field values.
        chatMessageDaoConfig.clearIdentityScope();
        chatContactDaoConfig.clearIdentityScope();
        chatBlockDaoConfig.clearIdentityScope();
    }

    public ChatMessageDao getChatMessageDao() {
        return chatMessageDao;
    }

    public ChatContactDao getChatContactDao() {
        return chatContactDao;
    }

    public ChatBlockDao getChatBlockDao() {
        return chatBlockDao;
    }
}
