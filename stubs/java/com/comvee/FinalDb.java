// Stand-in for the maker's in-house library (FinalDb, a small ORM on SQLite), written for this project.
package com.comvee;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.comvee.db.sqlite.DbModel;
import com.comvee.db.table.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stores entity objects in the app database dbName, one table per class as TableInfo maps it;
 * a table is created the first time its class is used. save/saveList replace a row with the
 * same key. Where clauses are SQL put after WHERE as given ("" = every row).
 */
public class FinalDb {
	private static final HashMap<String, FinalDb> DBS = new HashMap<String, FinalDb>();

	private final SQLiteDatabase mDb;
	private final HashSet<String> mCheckedTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		mDb = db;
	}

	public static synchronized FinalDb create(Context cxt, String dbName) {
		FinalDb db = DBS.get(dbName);
		if (db == null) {
			db = new FinalDb(cxt.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			DBS.put(dbName, db);
		}
		return db;
	}

	private synchronized TableInfo table(Class<?> clazz) {
		TableInfo info = TableInfo.get(clazz);
		if (mCheckedTables.add(info.getTableName()))
			mDb.execSQL(info.createTableSql());
		return info;
	}

	public void save(Object entity) {
		TableInfo info = table(entity.getClass());
		List<Field> fields = new ArrayList<Field>(info.getFields());
		List<String> columns = new ArrayList<String>();
		for (Field f : fields)
			columns.add(f.getName());
		Field idField = info.getIdField();
		Object idValue = idField == null ? null : get(idField, entity);
		boolean dbNumbers = info.isAutoId() && (idValue == null || ((Number) idValue).longValue() == 0);
		if (idField != null && !dbNumbers) {
			fields.add(idField);
			columns.add(info.getIdColumn());
		}
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO \"").append(info.getTableName()).append("\" (");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sql.append(i == 0 ? "\"" : ", \"").append(columns.get(i)).append('"');
			marks.append(i == 0 ? "?" : ", ?");
		}
		if (columns.isEmpty())
			sql.setLength(sql.length() - 2);
		sql.append(columns.isEmpty() ? " DEFAULT VALUES" : ") VALUES (" + marks + ")");
		SQLiteStatement st = mDb.compileStatement(sql.toString());
		try {
			for (int i = 0; i < fields.size(); i++)
				bind(st, i + 1, get(fields.get(i), entity));
			long rowId = st.executeInsert();
			if (dbNumbers)
				set(idField, entity, rowId);
		} finally {
			st.close();
		}
	}

	/** Saves every entity of the list in one transaction. */
	public void saveList(List<?> list) {
		mDb.beginTransaction();
		try {
			for (Object o : list)
				save(o);
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	/** Writes every field of entity to the row with its key. */
	public void update(Object entity) {
		TableInfo info = table(entity.getClass());
		List<Field> fields = info.getFields();
		StringBuilder sql = new StringBuilder("UPDATE \"").append(info.getTableName()).append("\" SET ");
		Object[] args = new Object[fields.size() + 1];
		for (int i = 0; i < fields.size(); i++) {
			sql.append(i == 0 ? "\"" : ", \"").append(fields.get(i).getName()).append("\"=?");
			args[i] = sqlValue(get(fields.get(i), entity));
		}
		sql.append(" WHERE \"").append(idColumn(info)).append("\"=?");
		args[fields.size()] = sqlValue(get(info.getIdField(), entity));
		mDb.execSQL(sql.toString(), args);
	}

	/** Deletes the row with entity's key. */
	public void delete(Object entity) {
		TableInfo info = table(entity.getClass());
		mDb.execSQL("DELETE FROM \"" + info.getTableName() + "\" WHERE \"" + idColumn(info) + "\"=?",
				new Object[] { sqlValue(get(info.getIdField(), entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		TableInfo info = table(clazz);
		mDb.execSQL("DELETE FROM \"" + info.getTableName() + "\"" + whereClause(where));
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		TableInfo info = table(clazz);
		return query(clazz, info, "SELECT * FROM \"" + info.getTableName() + "\"" + whereClause(where), null);
	}

	/** The entity whose key equals id (compared as SQLite compares the key column), or null. */
	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo info = table(clazz);
		List<T> list = query(clazz, info, "SELECT * FROM \"" + info.getTableName() + "\" WHERE \"" + idColumn(info)
				+ "\"=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs a raw query; each row becomes a DbModel keyed by the result's column names. */
	public List<DbModel> findDbModelListBySQL(String sql) {
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor c = mDb.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Object v;
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						v = c.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						v = c.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						v = c.getBlob(i);
						break;
					case Cursor.FIELD_TYPE_NULL:
						v = null;
						break;
					default:
						v = c.getString(i);
					}
					model.set(c.getColumnName(i), v);
				}
				list.add(model);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private <T> List<T> query(Class<T> clazz, TableInfo info, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor c = mDb.rawQuery(sql, args);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T entity = ctor.newInstance();
				if (info.getIdField() != null)
					read(c, info.getIdColumn(), info.getIdField(), entity);
				for (Field f : info.getFields())
					read(c, f.getName(), f, entity);
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot build " + clazz.getName(), e);
		} finally {
			c.close();
		}
		return list;
	}

	private static void read(Cursor c, String column, Field f, Object entity) {
		int i = c.getColumnIndex(column);
		if (i < 0 || c.isNull(i))
			return;
		Class<?> t = f.getType();
		Object v;
		if (t == String.class)
			v = c.getString(i);
		else if (t == int.class || t == Integer.class)
			v = c.getInt(i);
		else if (t == long.class || t == Long.class)
			v = c.getLong(i);
		else if (t == boolean.class || t == Boolean.class)
			v = c.getInt(i) != 0;
		else if (t == float.class || t == Float.class)
			v = c.getFloat(i);
		else
			v = c.getDouble(i);
		set(f, entity, v);
	}

	private static String idColumn(TableInfo info) {
		if (info.getIdField() == null)
			throw new IllegalStateException(info.getTableName() + " has no id field");
		return info.getIdColumn();
	}

	private static String whereClause(String where) {
		return where == null || where.trim().length() == 0 ? "" : " WHERE " + where;
	}

	private static Object sqlValue(Object v) {
		return v instanceof Boolean ? (((Boolean) v) ? 1L : 0L) : v;
	}

	private static void bind(SQLiteStatement st, int index, Object v) {
		v = sqlValue(v);
		if (v == null)
			st.bindNull(index);
		else if (v instanceof Double || v instanceof Float)
			st.bindDouble(index, ((Number) v).doubleValue());
		else if (v instanceof Number)
			st.bindLong(index, ((Number) v).longValue());
		else
			st.bindString(index, v.toString());
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			Class<?> t = f.getType();
			if (value instanceof Long && (t == int.class || t == Integer.class))
				value = ((Long) value).intValue();
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
