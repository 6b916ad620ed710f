/*
 * Checks AbstractListModel's paging rules on a model with 45 items: an active page past the end is
 * pulled back to the last page, a page size of 0 is rejected, and cleanCaches runs only when a
 * setting changes or refresh is called.
 */
package com.lornelix.spring.zks;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AbstractListModelTest {

	/** 45 items; counts how often the caches are cleared. */
	private static class CountingModel extends AbstractListModel<String> {
		int cleaned;

		protected List<String> doGetItems() {
			return Collections.emptyList();
		}

		protected int doGetTotalSize() {
			return 45;
		}

		protected void cleanCaches() {
			cleaned++;
		}
	}

	private final CountingModel model = new CountingModel();

	@Test
	public void pagePastTheEndIsPulledIn() {
		// Page 5 lies past the last page, so it is pulled in to page 2.
		model.setActivePage(5);
		assertEquals(2, model.getActivePage());
		model.setActivePage(1);
		assertEquals(1, model.getActivePage());
		// 45 items at 15 a page fill pages 0 to 2 exactly, so page 3 starts at the total.
		model.setPageSize(15);
		model.setActivePage(3);
		// Page 3 would start at row 45, the total, so it holds nothing and becomes 2.
		assertEquals(2, model.getActivePage());
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsPageSizeZero() {
		model.setPageSize(0);
	}

	@Test
	public void clearsCachesOnChangeOnly() {
		model.setActivePage(0);
		model.refresh();
		// Setting page 0 and refreshing clear the caches twice in all.
		assertEquals(2, model.cleaned);
		model.setPageSize(20);
		model.setPaging(true);
		// Page size 20 and paging on match the current settings, so nothing is cleared.
		assertEquals(2, model.cleaned);
		model.setPageSize(10);
		model.setPaging(false);
		// Each real change clears once more, making 4.
		assertEquals(4, model.cleaned);
	}
}
