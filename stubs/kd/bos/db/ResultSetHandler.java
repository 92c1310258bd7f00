// Stand-in for the platform's result set handler: turns a JDBC result set into the caller's answer.
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

	T handle(ResultSet rs) throws Exception;
}
