/*
 * Maps HistoryInfo records to the HISTORY_INFO table for greenDAO. createTable builds the nine
 * columns, bindValues writes an entity's fields into an insert or update statement, and readEntity
 * fills an entity from a cursor row. The Properties ordinals, the CREATE column order, the bind
 * indexes (ordinal plus one) and the cursor offsets must stay in step, so a change to one must be
 * made in all four; for example Service is ordinal 6, bind index 7 and cursor column offset + 6.
 * After an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package com.welvovio.apps.anilabx3.models.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_INFO", written by hand in the style that greenDAO generates.
 */
public class HistoryInfoDao extends AbstractDao<HistoryInfo, Long> {

    public static final String TABLENAME = "HISTORY_INFO";

    /**
     * Properties of entity HistoryInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key; its column is named _id and it maps to the nullable Long field, so
         * a new record has no key until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MovieId = new Property(1, String.class, "movieId", false, "MOVIE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property AltTitle = new Property(3, String.class, "altTitle", false, "ALT_TITLE");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public final static Property Link = new Property(5, String.class, "link", false, "LINK");
        public final static Property Service = new Property(6, String.class, "service", false, "SERVICE");
        public final static Property ShikimoriId = new Property(7, int.class, "shikimoriId", false, "SHIKIMORI_ID");
        public final static Property LastWatched = new Property(8, long.class, "lastWatched", false, "LAST_WATCHED");
    }

    public HistoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOVIE_ID\" TEXT," + // 1: movieId
                "\"TITLE\" TEXT," + // 2: title
                "\"ALT_TITLE\" TEXT," + // 3: altTitle
                "\"IMAGE\" TEXT," + // 4: image
                "\"LINK\" TEXT," + // 5: link
                "\"SERVICE\" TEXT," + // 6: service
                "\"SHIKIMORI_ID\" INTEGER NOT NULL ," + // 7: shikimoriId
                "\"LAST_WATCHED\" INTEGER NOT NULL );"); // 8: lastWatched
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryInfo entity) {
        // Old bindings are cleared first because the id bind below can be skipped, and a reused
        // statement would otherwise keep the previous entity's value.
        stmt.clearBindings();
        // A null id leaves _id unbound, so SQLite's AUTOINCREMENT key gives the row a new id; a
        // set id makes insertOrReplace overwrite that row.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        DaoMaster.bindText(stmt, 2, entity.movieId);
        DaoMaster.bindText(stmt, 3, entity.title);
        DaoMaster.bindText(stmt, 4, entity.altTitle);
        DaoMaster.bindText(stmt, 5, entity.image);
        DaoMaster.bindText(stmt, 6, entity.link);
        DaoMaster.bindText(stmt, 7, entity.service);
        stmt.bindLong(8, entity.shikimoriId);
        stmt.bindLong(9, entity.lastWatched);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HistoryInfo readEntity(Cursor cursor, int offset) {
        // The constructor's movieId is null here because readEntity below sets movieId and every
        // other field from the row.
        HistoryInfo entity = new HistoryInfo(null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryInfo entity, int offset) {
        // offset is where this entity's first column sits in the cursor row; Properties ordinal i
        // is read at offset + i.
        entity.id = readKey(cursor, offset);
        entity.movieId = cursor.getString(offset + 1);
        entity.title = cursor.getString(offset + 2);
        entity.altTitle = cursor.getString(offset + 3);
        entity.image = cursor.getString(offset + 4);
        entity.link = cursor.getString(offset + 5);
        entity.service = cursor.getString(offset + 6);
        entity.shikimoriId = cursor.getInt(offset + 7);
        entity.lastWatched = cursor.getLong(offset + 8);
    }

    @Override
    protected final Long updateKeyAfterInsert(HistoryInfo entity, long rowId) {
        // Writes SQLite's new row id into the entity, so a later save replaces this row instead of
        // inserting another.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(HistoryInfo entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(HistoryInfo entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True tells greenDAO the entity can take its key after an insert, so updateKeyAfterInsert
        // is called.
        return true;
    }
}
