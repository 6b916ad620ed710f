package com.lornelix.spring.zks;

import java.util.List;

/**
 * List数据模型
 * <p>
 * 提供了可以标准化完成分页查询的List<br>
 * 可以很好的配合{@link ExtListbox}组合使用。
 * </p>
 *
 */
public interface ListModel<E> {

	/**
	 * 获取子集
	 * <p>
	 * 子集，通常指的是根据当前页码和每页大小自动获取就按当前的子集列表
	 * 必须是从父集获取子集，实现的方式，需要在实现类中维护{"每页大小","当前页码"}的实现的总数量，用于提供
	 * getActivePage方法参照
	 * </p>
	 * 
	 * @see #getActivePage()
	 */
	List<E> getItems();

	/**
	 * 获取当前页数
	 */
	int getActivePage();

	/**
	 * 设置当前页码
	 * <p>
	 * 给出指定页码数字，设置当前的显示页码，注意：总页码数<br>
	 * 需要通过 getTotalSize 和 getPageSize共同维护
	 * </p>
	 */
	void setActivePage(int activePage);

	/**
	 * 获取每页大小
	 */
	int getPageSize();

	/**
	 * 总共数量
	 */
	int getTotalSize();

	/**
	 * 是否分页
	 */
	boolean isPaging();

	/**
	 * 重新加载
	 */
	void refresh();
}
