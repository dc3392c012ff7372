// Stand-in for the maker's in-house library (entity-to-table mapping), written for this project.
package com.comvee.db.table;

import com.comvee.annotation.sqlite.Id;
import com.comvee.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * How FinalDb stores a class: table = @Table name, else the class name with '.' as '_'; one column
 * per non-static, non-transient field of type String, int, long, double, float, boolean (or their
 * boxes), named as the field; the key is the @Id field (column from @Id, else its name), else a
 * field named id or _id. A whole-number key that is 0 is left to the database to number.
 */
public class TableInfo {
	private static final HashMap<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	private final String mTableName;
	private Field mIdField;
	private String mIdColumn;
	private final List<Field> mFields = new ArrayList<Field>();

	private TableInfo(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		mTableName = table != null && table.name().length() > 0 ? table.name() : clazz.getName().replace('.', '_');
		Field byName = null;
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f) == null)
					continue;
				f.setAccessible(true);
				Id id = f.getAnnotation(Id.class);
				if (id != null && mIdField == null) {
					mIdField = f;
					mIdColumn = id.column().length() > 0 ? id.column() : f.getName();
				} else {
					if (byName == null && (f.getName().equals("id") || f.getName().equals("_id")))
						byName = f;
					mFields.add(f);
				}
			}
		}
		if (mIdField == null && byName != null) {
			mIdField = byName;
			mIdColumn = byName.getName();
			mFields.remove(byName);
		}
	}

	public static synchronized TableInfo get(Class<?> clazz) {
		TableInfo info = CACHE.get(clazz);
		if (info == null) {
			info = new TableInfo(clazz);
			CACHE.put(clazz, info);
		}
		return info;
	}

	public String getTableName() {
		return mTableName;
	}

	/** The key field, or null when the class has none. */
	public Field getIdField() {
		return mIdField;
	}

	public String getIdColumn() {
		return mIdColumn;
	}

	/** The other mapped fields; each is stored in the column of its own name. */
	public List<Field> getFields() {
		return mFields;
	}

	/** True when the key is a whole number (numbered by the database when 0). */
	public boolean isAutoId() {
		if (mIdField == null)
			return false;
		Class<?> t = mIdField.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	/** INTEGER, REAL or TEXT for the supported field types, null for the others. */
	public static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		return null;
	}

	public String createTableSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mTableName).append("\" (");
		if (mIdField != null)
			sb.append('"').append(mIdColumn).append(isAutoId() ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\" " + sqlType(mIdField) + " PRIMARY KEY");
		for (Field f : mFields) {
			if (sb.charAt(sb.length() - 1) != '(')
				sb.append(", ");
			sb.append('"').append(f.getName()).append("\" ").append(sqlType(f));
		}
		return sb.append(')').toString();
	}
}
