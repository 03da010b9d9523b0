/*
 * Replacement for xUtils' database part (com.lidroid.xutils), which no registry serves: a small
 * object store over Android's SQLite. Each entity class gets a table named after the class, with a
 * column per field (String, numbers, boolean); the id column is the field marked @Id or named "id"
 * or "_id" (a 0 number id is filled by SQLite on insert, unless marked @NoAutoIncrement). Selectors run with bound parameters.
 * Only the calls the app makes (http/DatabaseUtils).
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开(或新建) dbDir 下的 dbName 数据库；版本升高时调用 listener，没有 listener 则删掉旧表 */
	public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		File file = dbDir == null ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
		file.getParentFile().mkdirs();
		String key = file.getAbsolutePath();
		DbUtils db = instances.get(key);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
			instances.put(key, db);
		}
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				if (listener != null)
					listener.onUpgrade(db, oldVersion, dbVersion);
				else
					db.dropTables();
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	private void dropTables() {
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'", null);
		List<String> names = new ArrayList<String>();
		try {
			while (c.moveToNext())
				names.add(c.getString(0));
		} finally {
			c.close();
		}
		for (String name : names)
			database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
	}

	/** 实体类的表：表名、id 字段与其余字段(列名 → 字段) */
	private static class Table {
		String name;
		Field id;
		String idColumn;
		boolean autoId;
		final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
	}

	private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private static synchronized Table table(Class<?> type) {
		Table t = tables.get(type);
		if (t != null)
			return t;
		t = new Table();
		t.name = type.getName().replace('.', '_');
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of other types, such as Date or byte[], are left out here, whereas xUtils
				// stores them through its column converters.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null
						|| f.isSynthetic())
					continue;
				f.setAccessible(true);
				Id idAnn = f.getAnnotation(Id.class);
				Column colAnn = f.getAnnotation(Column.class);
				String col = colAnn != null && colAnn.column().length() > 0 ? colAnn.column() : f.getName();
				if (idAnn != null || (t.id == null && (f.getName().equals("id") || f.getName().equals("_id")))) {
					if (t.id != null && t.idColumn != null)
						t.columns.put(t.idColumn, t.id);
					t.id = f;
					t.idColumn = idAnn != null && idAnn.column().length() > 0 ? idAnn.column() : col;
				} else if (!t.columns.containsKey(col)) {
					t.columns.put(col, f);
				}
			}
		}
		if (t.id != null) {
			t.columns.remove(t.idColumn);
			t.autoId = "INTEGER".equals(sqlType(t.id.getType())) && t.id.getAnnotation(NoAutoIncrement.class) == null;
		}
		tables.put(type, t);
		return t;
	}

	private static String sqlType(Class<?> c) {
		if (c == String.class || c == char.class || c == Character.class)
			return "TEXT";
		if (c == int.class || c == Integer.class || c == long.class || c == Long.class || c == short.class
				|| c == Short.class || c == byte.class || c == Byte.class || c == boolean.class
				|| c == Boolean.class)
			return "INTEGER";
		if (c == float.class || c == Float.class || c == double.class || c == Double.class)
			return "REAL";
		return null;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
		if (t.id != null)
			sql.append('"').append(t.idColumn).append("\" ").append(t.autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(t.id.getType()) + " PRIMARY KEY");
		else
			sql.append("\"_rowid\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<String, Field> e : t.columns.entrySet())
			sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean tableIsExist(Class<?> entityType) {
		Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table(entityType).name });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** 表还不存在时返回 null */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type))
			return null;
		Table t = table(type);
		List<T> result = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT * FROM \"" + t.name + "\"" + selector.getWhere() + selector.getOrderBy() + limit, selector.getArgs());
			while (c.moveToNext()) {
				T entity = (T) type.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String col = c.getColumnName(i);
					Field f = col.equals(t.idColumn) ? t.id : t.columns.get(col);
					if (f != null && !c.isNull(i))
						f.set(entity, read(c, i, f.getType()));
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == String.class)
			return c.getString(i);
		if (type == int.class || type == Integer.class)
			return c.getInt(i);
		if (type == long.class || type == Long.class)
			return c.getLong(i);
		if (type == short.class || type == Short.class)
			return c.getShort(i);
		if (type == byte.class || type == Byte.class)
			return (byte) c.getInt(i);
		if (type == boolean.class || type == Boolean.class)
			return c.getInt(i) != 0;
		if (type == float.class || type == Float.class)
			return c.getFloat(i);
		if (type == double.class || type == Double.class)
			return c.getDouble(i);
		String s = c.getString(i);
		return s.isEmpty() ? null : s.charAt(0);
	}

	private static void put(ContentValues values, String col, Object v) {
		if (v == null)
			values.putNull(col);
		else if (v instanceof Boolean)
			values.put(col, ((Boolean) v) ? 1 : 0);
		else if (v instanceof Float || v instanceof Double)
			values.put(col, ((Number) v).doubleValue());
		else if (v instanceof Number)
			values.put(col, ((Number) v).longValue());
		else
			values.put(col, v.toString());
	}

	/** 有 id 则按 id 插入或替换，数字 id 为 0 时插入并写回新 id */
	public void saveOrUpdate(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Table t = table(type);
		try {
			ContentValues values = new ContentValues();
			for (Map.Entry<String, Field> e : t.columns.entrySet())
				put(values, e.getKey(), e.getValue().get(entity));
			Object idValue = t.id == null ? null : t.id.get(entity);
			boolean newRow = idValue == null || (t.autoId && ((Number) idValue).longValue() == 0);
			if (!newRow)
				put(values, t.idColumn, idValue);
			long rowId = database.insertWithOnConflict('"' + t.name + '"', null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1)
				throw new DbException("insert failed: " + t.name);
			if (newRow && t.autoId)
				setNumber(entity, t.id, rowId);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static void setNumber(Object entity, Field f, long v) throws IllegalAccessException {
		Class<?> c = f.getType();
		if (c == int.class || c == Integer.class)
			f.set(entity, (int) v);
		else if (c == long.class || c == Long.class)
			f.set(entity, v);
		else if (c == short.class || c == Short.class)
			f.set(entity, (short) v);
	}

	/** 删除一个实体(按 id)，或一个 Selector 选中的全部行；表不存在时什么也不做 */
	public void delete(Object entity) throws DbException {
		if (entity == null)
			return;
		Selector selector;
		if (entity instanceof Selector) {
			selector = (Selector) entity;
		} else {
			Table t = table(entity.getClass());
			try {
				if (t.id != null) {
					selector = Selector.from(entity.getClass()).where(t.idColumn, "=", t.id.get(entity));
				} else {
					selector = null;
					for (Map.Entry<String, Field> e : t.columns.entrySet()) {
						Object v = e.getValue().get(entity);
						selector = selector == null ? Selector.from(entity.getClass()).where(e.getKey(), "=", v)
								: selector.and(e.getKey(), "=", v);
					}
					if (selector == null)
						return;
				}
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type))
			return;
		try {
			database.execSQL("DELETE FROM \"" + table(type).name + "\"" + selector.getWhere(), selector.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null)
			return;
		for (Object entity : entities)
			delete(entity);
	}
}
