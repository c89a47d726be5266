/*
 * Maps StudyFileInfoBean objects to rows of one SQLite table with 26 columns, for greenDAO's
 * generic DAO machinery. createTable and dropTable manage the schema. On writes, the base DAO
 * hands a compiled statement to bindValues, which fills parameters 1 to 26 from the entity's
 * getters. After an insert, updateKeyAfterInsert copies the generated row id back into the entity.
 * On reads, readKey and the two readEntity methods pull values from a Cursor starting at a given
 * column offset. The Properties ordinals, the column order in CREATE TABLE, the bind indices and
 * the cursor offsets all follow one shared order, so a column that is added or moved must be
 * changed in every one of them.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "STUDY_FILE_INFO_BEAN".
*/
public class StudyFileInfoBeanDao extends org.greenrobot.greendao.AbstractDao {

    /**
     * Same name as the one spelled out in createTable and dropTable; the SQL there does not read
     * this constant, so a rename must touch both places.
     */
    public static final String TABLENAME = "STUDY_FILE_INFO_BEAN";

    /**
     * Properties of entity StudyFileInfoBean.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's 0-based position, one less than its bind index. Id is
         * the only property flagged as primary key, and it maps to the _id column.
         */
        public final static org.greenrobot.greendao.Property Id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property LocalPath = new org.greenrobot.greendao.Property(1, String.class, "localPath", false, "local_path");
        /**
         * Primitive-typed properties such as this long map to NOT NULL columns, while the boxed
         * Long key and the String properties map to columns that may hold NULL.
         */
        public final static org.greenrobot.greendao.Property ContentLength = new org.greenrobot.greendao.Property(2, long.class, "contentLength", false, "content_length");
        public final static org.greenrobot.greendao.Property ReadLength = new org.greenrobot.greendao.Property(3, long.class, "readLength", false, "read_length");
        public final static org.greenrobot.greendao.Property Url = new org.greenrobot.greendao.Property(4, String.class, "url", false, "url");
        public final static org.greenrobot.greendao.Property CourseID = new org.greenrobot.greendao.Property(5, String.class, "courseID", false, "course_id");
        public final static org.greenrobot.greendao.Property CourseName = new org.greenrobot.greendao.Property(6, String.class, "courseName", false, "course_name");
        public final static org.greenrobot.greendao.Property CourseThumb = new org.greenrobot.greendao.Property(7, String.class, "courseThumb", false, "course_thumb");
        public final static org.greenrobot.greendao.Property ChapterID = new org.greenrobot.greendao.Property(8, String.class, "chapterID", false, "chapter_id");
        public final static org.greenrobot.greendao.Property ChapterName = new org.greenrobot.greendao.Property(9, String.class, "chapterName", false, "chapter_name");
        public final static org.greenrobot.greendao.Property ChapterChildID = new org.greenrobot.greendao.Property(10, String.class, "chapterChildID", false, "chapter_child_id");
        public final static org.greenrobot.greendao.Property ChapterChildName = new org.greenrobot.greendao.Property(11, String.class, "chapterChildName", false, "chapter_child_name");
        public final static org.greenrobot.greendao.Property FileType = new org.greenrobot.greendao.Property(12, int.class, "fileType", false, "file_type");
        public final static org.greenrobot.greendao.Property FileID = new org.greenrobot.greendao.Property(13, String.class, "fileID", false, "file_id");
        public final static org.greenrobot.greendao.Property FileTitle = new org.greenrobot.greendao.Property(14, String.class, "fileTitle", false, "file_title");
        public final static org.greenrobot.greendao.Property DownloadFrom = new org.greenrobot.greendao.Property(15, int.class, "downloadFrom", false, "download_from");
        public final static org.greenrobot.greendao.Property Vid = new org.greenrobot.greendao.Property(16, String.class, "vid", false, "vid");
        public final static org.greenrobot.greendao.Property Auth = new org.greenrobot.greendao.Property(17, String.class, "auth", false, "auth");
        public final static org.greenrobot.greendao.Property CoverUrl = new org.greenrobot.greendao.Property(18, String.class, "coverUrl", false, "cover_url");
        public final static org.greenrobot.greendao.Property Duration = new org.greenrobot.greendao.Property(19, long.class, "duration", false, "duration");
        public final static org.greenrobot.greendao.Property Status = new org.greenrobot.greendao.Property(20, int.class, "status", false, "status");
        public final static org.greenrobot.greendao.Property Format = new org.greenrobot.greendao.Property(21, String.class, "format", false, "format");
        public final static org.greenrobot.greendao.Property Progress = new org.greenrobot.greendao.Property(22, int.class, "progress", false, "progress");
        /**
         * These two column names, fileHandleProgress and qualityIndex, are camel case unlike their
         * snake_case siblings, and must match the names written in createTable exactly.
         */
        public final static org.greenrobot.greendao.Property FileHandleProgress = new org.greenrobot.greendao.Property(23, int.class, "fileHandleProgress", false, "fileHandleProgress");
        public final static org.greenrobot.greendao.Property QualityIndex = new org.greenrobot.greendao.Property(24, int.class, "qualityIndex", false, "qualityIndex");
        public final static org.greenrobot.greendao.Property Quality = new org.greenrobot.greendao.Property(25, String.class, "quality", false, "quality");
    }


    /**
     * Both arguments go straight to the base DAO; this class stores no state of its own.
     */
    public StudyFileInfoBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes each column's position: _id is column 0 and quality is
        // column 25, matching the Property ordinals and the readEntity offsets. Declaring _id as
        // INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite pick the key whenever an insert leaves it
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STUDY_FILE_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"local_path\" TEXT," + // 1: localPath
                "\"content_length\" INTEGER NOT NULL ," + // 2: contentLength
                "\"read_length\" INTEGER NOT NULL ," + // 3: readLength
                "\"url\" TEXT," + // 4: url
                "\"course_id\" TEXT," + // 5: courseID
                "\"course_name\" TEXT," + // 6: courseName
                "\"course_thumb\" TEXT," + // 7: courseThumb
                "\"chapter_id\" TEXT," + // 8: chapterID
                "\"chapter_name\" TEXT," + // 9: chapterName
                "\"chapter_child_id\" TEXT," + // 10: chapterChildID
                "\"chapter_child_name\" TEXT," + // 11: chapterChildName
                "\"file_type\" INTEGER NOT NULL ," + // 12: fileType
                "\"file_id\" TEXT," + // 13: fileID
                "\"file_title\" TEXT," + // 14: fileTitle
                "\"download_from\" INTEGER NOT NULL ," + // 15: downloadFrom
                "\"vid\" TEXT," + // 16: vid
                "\"auth\" TEXT," + // 17: auth
                "\"cover_url\" TEXT," + // 18: coverUrl
                "\"duration\" INTEGER NOT NULL ," + // 19: duration
                "\"status\" INTEGER NOT NULL ," + // 20: status
                "\"format\" TEXT," + // 21: format
                "\"progress\" INTEGER NOT NULL ," + // 22: progress
                "\"fileHandleProgress\" INTEGER NOT NULL ," + // 23: fileHandleProgress
                "\"qualityIndex\" INTEGER NOT NULL ," + // 24: qualityIndex
                "\"quality\" TEXT);"); // 25: quality
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDY_FILE_INFO_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement whose parameters are in table column order, so parameter n holds the
     * column with ordinal n-1; for example, Quality (ordinal 25) goes to parameter 26.
     * Reference-typed values are bound only when non-null, while primitive values are always
     * bound.
     */
    protected final void bindValues(DatabaseStatement stmt, StudyFileInfoBean entity) {
        // Clearing first matters because a null field skips its bind: on a reused statement, the
        // previous entity's value would otherwise stay in that slot instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound and therefore NULL, which lets the AUTOINCREMENT
        // column assign a new key on insert; a set id writes that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(2, localPath);
        }
        // Primitive getters cannot return null, so the NOT NULL columns always receive a value
        // here.
        stmt.bindLong(3, entity.getContentLength());
        stmt.bindLong(4, entity.getReadLength());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String courseID = entity.getCourseID();
        if (courseID != null) {
            stmt.bindString(6, courseID);
        }
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(7, courseName);
        }
 
        String courseThumb = entity.getCourseThumb();
        if (courseThumb != null) {
            stmt.bindString(8, courseThumb);
        }
 
        String chapterID = entity.getChapterID();
        if (chapterID != null) {
            stmt.bindString(9, chapterID);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(10, chapterName);
        }
 
        String chapterChildID = entity.getChapterChildID();
        if (chapterChildID != null) {
            stmt.bindString(11, chapterChildID);
        }
 
        String chapterChildName = entity.getChapterChildName();
        if (chapterChildName != null) {
            stmt.bindString(12, chapterChildName);
        }
        // The int value widens to long for bindLong; both readEntity methods read it back with
        // getInt.
        stmt.bindLong(13, entity.getFileType());
 
        String fileID = entity.getFileID();
        if (fileID != null) {
            stmt.bindString(14, fileID);
        }
 
        String fileTitle = entity.getFileTitle();
        if (fileTitle != null) {
            stmt.bindString(15, fileTitle);
        }
        stmt.bindLong(16, entity.getDownloadFrom());
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(17, vid);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(18, auth);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(19, coverUrl);
        }
        stmt.bindLong(20, entity.getDuration());
        stmt.bindLong(21, entity.getStatus());
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(22, format);
        }
        stmt.bindLong(23, entity.getProgress());
        stmt.bindLong(24, entity.getFileHandleProgress());
        stmt.bindLong(25, entity.getQualityIndex());
 
        // This is the last parameter, 26, matching the 26 table columns. Adding a column means
        // extending this chain and the SQLiteStatement copy below in step.
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(26, quality);
        }
    }

    /**
     * Same mapping as the DatabaseStatement version, but on the Android framework statement type.
     * The two must stay identical index for index, or writes through one of them would put values
     * into the wrong columns.
     */
    protected final void bindValues(SQLiteStatement stmt, StudyFileInfoBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(2, localPath);
        }
        stmt.bindLong(3, entity.getContentLength());
        stmt.bindLong(4, entity.getReadLength());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String courseID = entity.getCourseID();
        if (courseID != null) {
            stmt.bindString(6, courseID);
        }
 
        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(7, courseName);
        }
 
        String courseThumb = entity.getCourseThumb();
        if (courseThumb != null) {
            stmt.bindString(8, courseThumb);
        }
 
        String chapterID = entity.getChapterID();
        if (chapterID != null) {
            stmt.bindString(9, chapterID);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(10, chapterName);
        }
 
        String chapterChildID = entity.getChapterChildID();
        if (chapterChildID != null) {
            stmt.bindString(11, chapterChildID);
        }
 
        String chapterChildName = entity.getChapterChildName();
        if (chapterChildName != null) {
            stmt.bindString(12, chapterChildName);
        }
        stmt.bindLong(13, entity.getFileType());
 
        String fileID = entity.getFileID();
        if (fileID != null) {
            stmt.bindString(14, fileID);
        }
 
        String fileTitle = entity.getFileTitle();
        if (fileTitle != null) {
            stmt.bindString(15, fileTitle);
        }
        stmt.bindLong(16, entity.getDownloadFrom());
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(17, vid);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(18, auth);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(19, coverUrl);
        }
        stmt.bindLong(20, entity.getDuration());
        stmt.bindLong(21, entity.getStatus());
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(22, format);
        }
        stmt.bindLong(23, entity.getProgress());
        stmt.bindLong(24, entity.getFileHandleProgress());
        stmt.bindLong(25, entity.getQualityIndex());
 
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(26, quality);
        }
    }

    /**
     * Reads only the key column at the row's offset, checking isNull first so that a NULL _id
     * comes back as null rather than as a number.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new entity through its all-fields constructor, reading column offset+k for the
     * field with ordinal k. With offset 0, quality is read from column 25; if 26 other columns
     * come first in the row, offset is 26 and quality is read from column 51.
     */
    public StudyFileInfoBean readEntity(Cursor cursor, int offset) {
        // Argument order must match the constructor's parameter order. String and Long columns
        // check isNull so that NULL stays null, while the NOT NULL primitive columns are read
        // directly.
        StudyFileInfoBean entity = new StudyFileInfoBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localPath
            cursor.getLong(offset + 2), // contentLength
            cursor.getLong(offset + 3), // readLength
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // courseID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // courseName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // courseThumb
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // chapterID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // chapterName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // chapterChildID
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // chapterChildName
            cursor.getInt(offset + 12), // fileType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fileID
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // fileTitle
            cursor.getInt(offset + 15), // downloadFrom
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // vid
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // auth
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // coverUrl
            cursor.getLong(offset + 19), // duration
            cursor.getInt(offset + 20), // status
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // format
            cursor.getInt(offset + 22), // progress
            cursor.getInt(offset + 23), // fileHandleProgress
            cursor.getInt(offset + 24), // qualityIndex
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // quality
        );
        return entity;
    }
    
    /**
     * Called after an insert with the row id SQLite produced. Writing it into the entity makes
     * hasKey true, so later calls that go by key find the new row.
     */
    protected final Long updateKeyAfterInsert(StudyFileInfoBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields null instead of throwing; an entity whose id was never set also yields
     * null.
     */
    public Long getKey(StudyFileInfoBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already carries an id; an entity without one gets it from the
     * database on insert.
     */
    public boolean hasKey(StudyFileInfoBean entity) {
        return entity.getId() != null;
    }

    // Untyped entry points required by the base DAO; each delegates to its typed counterpart.

    @Override
    public Object getKey(Object entity) {
        // The base class is used raw, so its hooks take Object. Each cast in these bridge methods
        // throws ClassCastException if it is handed any other entity type.
        return getKey((StudyFileInfoBean) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((StudyFileInfoBean) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (StudyFileInfoBean) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (StudyFileInfoBean) entity);
    }

    @Override
    protected boolean hasKey(Object entity) {
        return hasKey((StudyFileInfoBean) entity);
    }

    /** Refills an existing entity from the row, in the same column order as readEntity. */
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        // Updates the given instance in place instead of allocating a new one, so an object the
        // caller already holds takes on the row's current values. Every field is overwritten,
        // including those the row holds as NULL.
        StudyFileInfoBean entity = (StudyFileInfoBean) object;
        // Same offset rule as the constructor path: column offset+k feeds the field with ordinal
        // k.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // NOT NULL columns are read without an isNull check, exactly as in the constructor path.
        entity.setContentLength(cursor.getLong(offset + 2));
        entity.setReadLength(cursor.getLong(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourseID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCourseName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCourseThumb(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChapterID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setChapterName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChapterChildID(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChapterChildName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFileType(cursor.getInt(offset + 12));
        entity.setFileID(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFileTitle(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDownloadFrom(cursor.getInt(offset + 15));
        entity.setVid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAuth(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCoverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDuration(cursor.getLong(offset + 19));
        entity.setStatus(cursor.getInt(offset + 20));
        entity.setFormat(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setProgress(cursor.getInt(offset + 22));
        entity.setFileHandleProgress(cursor.getInt(offset + 23));
        entity.setQualityIndex(cursor.getInt(offset + 24));
        // This is the last column, offset+25. A new column needs a setter call here as well as a
        // constructor argument in the other readEntity.
        entity.setQuality(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that entities of this type may be changed through
        // update calls, not only inserted and deleted.
        return true;
    }

}
