/*
 * MyBatis plugin that pages any query whose parameter is a Map holding a PageParameter under the
 * key page. On StatementHandler.prepare it first counts the rows of the original SQL on the same
 * connection. It stores the total count and the page count in that PageParameter, then appends a
 * MySQL-style LIMIT clause before letting preparation go on. Other statements pass through
 * unchanged.
 */
package core.mybatis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.ibatis.executor.parameter.ParameterHandler;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;

/**
 * 分页拦截器：参数Map中"page"键为PageParameter的查询，先统计总条数与总页数写回PageParameter，再只查询当前页
 */
@Intercepts({ @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }) })
public class PageInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler handler = (StatementHandler) invocation.getTarget();
		BoundSql boundSql = handler.getBoundSql();
		Object param = boundSql.getParameterObject();
		if (param instanceof Map && ((Map<?, ?>) param).get("page") instanceof PageParameter) {
			PageParameter page = (PageParameter) ((Map<?, ?>) param).get("page");
			// The handler seen here wraps the real one in a delegate field, so the MetaObject
			// paths go through that name.
			MetaObject meta = SystemMetaObject.forObject(handler);
			MappedStatement ms = (MappedStatement) meta.getValue("delegate.mappedStatement");
			Connection connection = (Connection) invocation.getArgs()[0];
			int totalCount = count(connection, ms, boundSql);
			page.setTotalCount(totalCount);
			// Ceiling division: 5 rows at size 2 gives (5+1)/2 = 3 pages. pageSize must be above
			// 0, since it is the divisor.
			page.setTotalPage((totalCount + page.getPageSize() - 1) / page.getPageSize());
			// Page 2 at size 2 gives offset 2. A currentPage of 0 or less yields a negative
			// offset, which is clamped to 0 below.
			int offset = (page.getCurrentPage() - 1) * page.getPageSize();
			meta.setValue("delegate.boundSql.sql", boundSql.getSql() + " LIMIT " + Math.max(offset, 0) + ", " + page.getPageSize());
		}
		return invocation.proceed();
	}

	private int count(Connection connection, MappedStatement ms, BoundSql boundSql) throws SQLException {
		// Wrapping the query as a derived table counts exactly the rows it would return.
		String countSql = "SELECT COUNT(1) FROM (" + boundSql.getSql() + ") page_count";
		BoundSql countBoundSql = new BoundSql(ms.getConfiguration(), countSql, boundSql.getParameterMappings(), boundSql.getParameterObject());
		// Generated parameters such as foreach items sit in additionalParameters, so they are
		// copied here; without them the count statement could not bind them.
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) SystemMetaObject.forObject(boundSql).getValue("additionalParameters")).entrySet()) {
			countBoundSql.setAdditionalParameter(entry.getKey(), entry.getValue());
		}
		try (PreparedStatement ps = connection.prepareStatement(countSql)) {
			ParameterHandler parameterHandler = new DefaultParameterHandler(ms, boundSql.getParameterObject(), countBoundSql);
			parameterHandler.setParameters(ps);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}
}
