/*
 * Maps Watched marks to the WATCHED table for greenDAO. createTable builds the ten columns,
 * bindValues writes a mark into an insert or update statement, and readEntity builds a mark from a
 * cursor row. The Properties ordinals, the CREATE column order, the bind indexes (ordinal plus
 * one) and the cursor offsets must stay in step; for example HistoryId is ordinal 6, bind index 7
 * and cursor column offset + 6. HISTORY_ID is the only nullable number column and is bound and
 * read with null checks; the other number columns are NOT NULL and map to primitives.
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
 * DAO for table "WATCHED", written by hand in the style that greenDAO generates.
 */
public class WatchedDao extends AbstractDao<Watched, Long> {

    public static final String TABLENAME = "WATCHED";

    /**
     * Properties of entity Watched.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary key, named _id; a mark with a null id gets its key from SQLite when it
         * is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MovieId = new Property(1, String.class, "movieId", false, "MOVIE_ID");
        public final static Property Season = new Property(2, String.class, "season", false, "SEASON");
        public final static Property Translation = new Property(3, String.class, "translation", false, "TRANSLATION");
        public final static Property Part = new Property(4, String.class, "part", false, "PART");
        public final static Property Time = new Property(5, long.class, "time", false, "TIME");
        public final static Property HistoryId = new Property(6, Long.class, "historyId", false, "HISTORY_ID");
        public final static Property EpWatched = new Property(7, long.class, "epWatched", false, "EP_WATCHED");
        public final static Property EpDuration = new Property(8, long.class, "epDuration", false, "EP_DURATION");
        public final static Property EpWindow = new Property(9, int.class, "epWindow", false, "EP_WINDOW");
    }

    public WatchedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With an empty constraint the CREATE fails when the table exists; with IF NOT EXISTS it
        // does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WATCHED\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MOVIE_ID\" TEXT," + // 1: movieId
                "\"SEASON\" TEXT," + // 2: season
                "\"TRANSLATION\" TEXT," + // 3: translation
                "\"PART\" TEXT," + // 4: part
                "\"TIME\" INTEGER NOT NULL ," + // 5: time
                "\"HISTORY_ID\" INTEGER," + // 6: historyId
                "\"EP_WATCHED\" INTEGER NOT NULL ," + // 7: epWatched
                "\"EP_DURATION\" INTEGER NOT NULL ," + // 8: epDuration
                "\"EP_WINDOW\" INTEGER NOT NULL );"); // 9: epWindow
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Watched entity) {
        // Clearing matters because the id and historyId binds below can be skipped, and a reused
        // statement would otherwise keep the last mark's values.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        DaoMaster.bindText(stmt, 2, entity.movieId);
        DaoMaster.bindText(stmt, 3, entity.season);
        DaoMaster.bindText(stmt, 4, entity.translation);
        DaoMaster.bindText(stmt, 5, entity.part);
        stmt.bindLong(6, entity.time);
        // A null historyId stays unbound, so the column stores NULL, and readEntity gives back
        // null for it.
        if (entity.historyId != null) {
            stmt.bindLong(7, entity.historyId);
        }
        stmt.bindLong(8, entity.epWatched);
        stmt.bindLong(9, entity.epDuration);
        // The int epWindow is widened to long for the bind; readEntity narrows it back with
        // getInt.
        stmt.bindLong(10, entity.epWindow);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Watched entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Watched readEntity(Cursor cursor, int offset) {
        // Uses the package-private no-argument constructor, since readEntity below sets every
        // field.
        Watched entity = new Watched();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Watched entity, int offset) {
        entity.id = readKey(cursor, offset);
        entity.movieId = cursor.getString(offset + 1);
        entity.season = cursor.getString(offset + 2);
        entity.translation = cursor.getString(offset + 3);
        entity.part = cursor.getString(offset + 4);
        entity.time = cursor.getLong(offset + 5);
        // The isNull check keeps an unbound history link null instead of reading it through
        // getLong.
        entity.historyId = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
        entity.epWatched = cursor.getLong(offset + 7);
        entity.epDuration = cursor.getLong(offset + 8);
        entity.epWindow = cursor.getInt(offset + 9);
    }

    @Override
    protected final Long updateKeyAfterInsert(Watched entity, long rowId) {
        // Stores SQLite's new row id in the mark, so later updates and deletes by key find this
        // row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Watched entity) {
        // Null-safe: a null mark has no key.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Watched entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write the row id back through updateKeyAfterInsert after an insert.
        return true;
    }
}
