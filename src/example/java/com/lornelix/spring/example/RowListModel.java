/*
 * Generates row labels page by page: doGetItems builds the active page's labels once and reuses
 * them until cleanCaches clears them.
 */
package com.lornelix.spring.example;

import com.lornelix.spring.zks.AbstractListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 45 generated rows, 20 a page; the active page's rows are cached until cleanCaches.
 */
public class RowListModel extends AbstractListModel<String> {

	private static final int ROW_COUNT = 45;

	private List<String> pageRows;

	public RowListModel() {
		super(20, true);
	}

	@Override
	protected List<String> doGetItems() {
		if (pageRows == null) {
			pageRows = new ArrayList<String>();
			int from = getActivePage() * getPageSize();
			// Page 2 starts at 40 and the loop stops at 45, the total, so that page holds Row 41
			// to Row 45.
			for (int i = from; i < Math.min(from + getPageSize(), ROW_COUNT); i++) {
				pageRows.add("Row " + (i + 1));
			}
		}
		return pageRows;
	}

	@Override
	protected int doGetTotalSize() {
		return ROW_COUNT;
	}

	@Override
	protected void cleanCaches() {
		pageRows = null;
	}
}
