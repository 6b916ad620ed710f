/*
 * Paged list macro component that acts as a cursor over a ListModel shown in the listbox with id
 * 'dataListbox'. setDataModel makes the given model the delegate of the proxy logListModel and
 * always hands the proxy itself to the superclass, so reloads read through to whatever delegate is
 * current. next and previous move the selection within a page. At a page edge they change the
 * model's active page, reload, and select the first or last row. currentSelectObject holds the
 * cursor's element and is cleared when a reload leaves nothing selected.
 */
package com.lornelix.spring.zks;

import java.util.Collections;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.zkoss.zul.Listbox;

public class ExtListbox<E> extends AnnotateDataBinderComponent implements Cursor<E> {

	protected static final String LISTBOX_ID = "dataListbox";

	protected ProxyListModel logListModel = new ProxyListModel();

	protected E currentSelectObject;

	public ExtListbox() {
		setDataModel(logListModel);
	}

	public ExtListbox(String macroURI) {
		super(macroURI);
		setDataModel(new ProxyListModel());
	}

	protected void afterCreateMacroChildren() {
		super.afterCreateMacroChildren();
	}

	@Override
	public void setDataModel(Object dataModel) {
		if (dataModel != null) {
			Assert.isInstanceOf(ListModel.class, dataModel, String.format("必须设置为类(%s)的对象", ListModel.class.getName()));
			// Passing the proxy itself leaves the delegate unchanged, so the proxy never delegates
			// to itself.
			if (!ObjectUtils.nullSafeEquals(dataModel, logListModel)) {
				logListModel.setDelegateModel((ListModel<Object>) dataModel);
			}
		} else {
			// With no delegate the proxy reports no items, page 0, page size 30 and total 0.
			logListModel.setDelegateModel(null);
		}
		super.setDataModel(logListModel);
	}

	public void setDataReload(boolean reload) {
		if (reload) {
			loadData();
		}
	}

	@Override
	public ListModel<E> getDataModel() {
		return (ListModel<E>) super.getDataModel();
	}

	/**
	 * Null before composition or when no fellow has the listbox id.
	 */
	protected Listbox getListbox() {
		Listbox result = null;
		if (isAlreadyCompose()) {
			result = (Listbox) getFellowIfAny(LISTBOX_ID);
		}
		return result;
	}

	public boolean hasPrevious() {
		boolean result = false;
		if (isAlreadyCompose()) {
			Listbox listbox = getListbox();
			// An unselected listbox has index -1, so then only the earlier-page test can make this
			// true.
			if (listbox != null && (listbox.getSelectedIndex() > 0 || getDataModel().getActivePage() > 0)) {
				result = true;
			}
		}
		return result;
	}

	public E previous() {
		E result = null;
		if (isAlreadyCompose()) {
			Listbox listbox = getListbox();
			if (listbox != null) {
				if (listbox.getSelectedIndex() > 0) {
					listbox.setSelectedIndex(listbox.getSelectedIndex() - 1);
					// The model's items are the current page, so the listbox index indexes them
					// directly.
					result = getDataModel().getItems().get(listbox.getSelectedIndex());
					currentSelectObject = result;
				} else if (getDataModel().getActivePage() > 0) {
					getDataModel().setActivePage(getDataModel().getActivePage() - 1);
					super.loadData();
					if (listbox.getItemCount() > 0) {
						// The earlier page is entered at its last row, index pageSize - 1; at 20
						// per page that is row 19.
						listbox.setSelectedIndex(getDataModel().getPageSize() - 1);
						result = getDataModel().getItems().get(listbox.getSelectedIndex());
						currentSelectObject = result;
					}
				}
			}
		}
		return result;
	}

	public boolean hasNext() {
		boolean result = false;
		if (isAlreadyCompose()) {
			Listbox listbox = getListbox();
			if (listbox != null) {
				// The page count rounds up: 45 items at 20 per page gives 45 / 20 = 2, plus 1 for
				// the remainder of 5, so 3 pages and a last index of 2.
				int maxPage = getDataModel().getTotalSize() / getDataModel().getPageSize() + ((getDataModel().getTotalSize() % getDataModel().getPageSize() > 0) ? 1 : 0);
				if (getDataModel().getActivePage() < (maxPage - 1)) {
					result = true;
				} else if (listbox.getSelectedIndex() < (listbox.getItemCount() - 1)) {
					result = true;
				}
			}
		}
		return result;
	}

	public E next() {
		E result = null;
		if (isAlreadyCompose()) {
			Listbox listbox = getListbox();
			if (listbox != null) {
				int maxPage = getDataModel().getTotalSize() / getDataModel().getPageSize() + ((getDataModel().getTotalSize() % getDataModel().getPageSize() > 0) ? 1 : 0);
				// Unlike hasNext, this tries the rest of the current page before moving to the
				// next page.
				if (listbox.getSelectedIndex() < (listbox.getItemCount() - 1)) {
					listbox.setSelectedIndex(listbox.getSelectedIndex() + 1);
					result = getDataModel().getItems().get(listbox.getSelectedIndex());
					currentSelectObject = result;
				} else if (getDataModel().getActivePage() < (maxPage - 1)) {
					getDataModel().setActivePage(getDataModel().getActivePage() + 1);
					super.loadData();
					if (listbox.getItemCount() > 0) {
						listbox.setSelectedIndex(0);
						result = getDataModel().getItems().get(0);
						currentSelectObject = result;
					}
				}
			}
		}
		return result;
	}

	public E get() {
		// When nothing is cached and nothing is selected, the first row of a non-empty page is
		// selected, so the cursor starts there.
		if (currentSelectObject == null && isAlreadyCompose()) {
			Listbox listbox = getListbox();
			if (listbox != null && listbox.getSelectedIndex() < 0 && getDataModel().getItems().size() > 0) {
				listbox.setSelectedIndex(0);
				currentSelectObject = getDataModel().getItems().get(listbox.getSelectedIndex());
			}
		}
		return currentSelectObject;
	}

	public void refresh() {
		getDataModel().refresh();
		loadData();
	}

	@Override
	public void loadData() {
		super.loadData();
		if (isAlreadyCompose()) {
			// If the reload left no row selected, the cached element is dropped so get picks the
			// first row again.
			if (getListbox().getSelectedCount() == 0) {
				currentSelectObject = null;
			}
		}
	}

	@Override
	protected void loadDataModelParameter(Object dataModel) {
	}

	/**
	 * Forwards each call to the current delegate and returns fixed values while none is set; its
	 * select-object accessors share the outer cursor's currentSelectObject.
	 */
	protected class ProxyListModel implements ListModel<Object> {

		private ListModel<Object> delegate;

		public void setDelegateModel(ListModel<Object> delegate) {
			this.delegate = delegate;
		}

		public List<Object> getItems() {
			return delegate == null ? Collections.emptyList() : delegate.getItems();
		}

		public int getActivePage() {
			return delegate == null ? 0 : delegate.getActivePage();
		}

		public void setActivePage(int activePage) {
			if (delegate != null) {
				delegate.setActivePage(activePage);
			}
		}

		public int getPageSize() {
			// Without a delegate the page size is 30, so the outer page arithmetic still has a
			// nonzero divisor.
			return delegate == null ? 30 : delegate.getPageSize();
		}

		public int getTotalSize() {
			return delegate == null ? 0 : delegate.getTotalSize();
		}

		public boolean isPaging() {
			return delegate == null ? true : delegate.isPaging();
		}

		public void refresh() {
			if (delegate != null) {
				delegate.refresh();
			}
		}

		public void setSelectObject(E obj) {
			currentSelectObject = obj;
		}

		public Object getSelectObject() {
			return currentSelectObject;
		}
	}
}
