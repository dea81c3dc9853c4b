/*
 * Paging input and output: the caller sets currentPage and pageSize, and PageInterceptor fills
 * totalCount and totalPage during the query. Read the totals from the same object afterwards.
 */
package core.mybatis;

/**
 * 分页参数：放在查询参数Map的"page"键下，由PageInterceptor统计总数并只取当前页
 */
public class PageParameter {

	/** 当前页，从1开始 */
	private int currentPage = 1;

	/** 每页条数 */
	private int pageSize = 10;

	/** 总页数 */
	private int totalPage;

	/** 总条数 */
	private int totalCount;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Must stay above 0, because PageInterceptor divides by it.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
