/*
 * Replacement for xUtils' database part (com.lidroid.xutils), which no registry serves: a query on
 * one entity class. Conditions are kept as SQL with "?" and their values bound as parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions support only these comparison operators and LIKE. Any other operator throws
 * IllegalArgumentException in checkOp. xUtils' WhereBuilder also accepts IN, NOT IN and BETWEEN
 * with a collection value.
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where.setLength(0);
		args.clear();
		return and(columnName, op, value);
	}

	public Selector and(String columnName, String op, Object value) {
		if (where.length() > 0)
			where.append(" AND ");
		if (value == null) {
			where.append('"').append(columnName).append('"').append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			where.append('"').append(columnName).append("\" ").append(checkOp(op)).append(" ?");
			args.add(value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = '"' + columnName + '"' + (desc ? " DESC" : " ASC");
		return this;
	}

	private static String checkOp(String op) {
		String o = op.trim().toUpperCase();
		if (o.equals("=") || o.equals("!=") || o.equals("<>") || o.equals("<") || o.equals(">") || o.equals("<=")
				|| o.equals(">=") || o.equals("LIKE"))
			return o;
		throw new IllegalArgumentException("op: " + op);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** " WHERE ..." 或空串，值为 "?" */
	public String getWhere() {
		return where.length() > 0 ? " WHERE " + where : "";
	}

	/** " ORDER BY ..." 或空串 */
	public String getOrderBy() {
		return orderBy != null ? " ORDER BY " + orderBy : "";
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}
}
