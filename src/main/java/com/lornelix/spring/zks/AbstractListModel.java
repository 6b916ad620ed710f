package com.lornelix.spring.zks;

import java.util.List;

import org.springframework.util.Assert;

/**
 * 抽象列表模型
 * <p>
 * 提供抽象实现，主要是为了方便子类实现。
 * </p>
 */
public abstract class AbstractListModel<E> implements ListModel<E> {

	private int activePage = 0;

	private int pageSize = 20;

	private boolean paging = true;

	public AbstractListModel() {
	}

	public AbstractListModel(int pageSize, boolean paging) {
		this.pageSize = pageSize;
		this.paging = paging;
	}

	public AbstractListModel(boolean paging) {
		this.paging = paging;
	}

	protected abstract List<E> doGetItems();

	public List<E> getItems() {
		return doGetItems();
	}

	public int getActivePage() {
		// A page that starts at or past the end is pulled back to the last page on read. For
		// example, with 45 items and a page size of 20, page 5 starts at 100, which is past 45, so
		// it becomes (45 - 1) / 20 = 2.
		if (activePage * getPageSize() >= getTotalSize()) {
			activePage = (getTotalSize() - 1) / getPageSize();
		}
		return activePage;
	}

	protected abstract void cleanCaches();

	/**
	 * No range check here; getActivePage clamps later. Every change clears the caches.
	 */
	public void setActivePage(int activePage) {
		this.activePage = activePage;
		cleanCaches();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		// A size of zero or less throws IllegalArgumentException. Caches are cleared only when the
		// size really changes.
		Assert.isTrue(pageSize > 0, "每页大小必须大于0");
		if (pageSize > 0 && pageSize != this.pageSize) {
			this.pageSize = pageSize;
			cleanCaches();
		}
	}

	protected abstract int doGetTotalSize();

	public int getTotalSize() {
		return doGetTotalSize();
	}

	public boolean isPaging() {
		return paging;
	}

	public void refresh() {
		cleanCaches();
	}

	public void setPaging(boolean paging) {
		if (this.paging != paging) {
			this.paging = paging;
			cleanCaches();
		}
	}
}
