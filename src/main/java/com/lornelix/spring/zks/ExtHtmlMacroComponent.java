/*
 * Base macro component that records whether composition has run, wraps afterCompose with hooks
 * that run before and after the children are created, and reruns setup on clones. afterCompose
 * returns at once when the component is already composed, and recreate clears the flag so the
 * hooks run again. Each clone gets a listener and a posted ON_AFTER_CLONE event, so doAfterClone
 * runs later during event processing, and the listener then removes itself.
 */
package com.lornelix.spring.zks;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * 扩展的可加载数据的容器类
 */
public abstract class ExtHtmlMacroComponent extends HtmlMacroComponent {

	/**
	 * 克隆事件标识
	 */
	public static final String DATA_COMPOSER_CLONE = "DATA_COMPOSER_CLONE";
	public static final String ON_AFTER_CLONE = "onCLONE_DO_AFTER_COMPOSE";

	/**
	 * 属性名称，DataModel对应属性名称
	 */
	public static final String ARG_DATAMODEL = "dataModel";

	/**
	 * 数据加载标准事件名称，在调用每个loadData时都通过Events事件处理加载状态：当事件<br>
	 * 组合或重新加载完成时都会发送此事件, Events.postEvent(new Event("onDataLoad", this));
	 */
	public static final String ON_DATALOAD = "onDataLoad";

	/**
	 * 组件是否已经组合标识
	 */
	private boolean alreadyCompose;

	public ExtHtmlMacroComponent() {
		super();
		// 设置默认
		setStyle("display: block");
	}

	/**
	 * 不使用内联模式的组件
	 */
	public final boolean isInline() {
		// Being final and false, this keeps every subclass out of inline mode;
		// AnnotateDataBinderComponent checks it when deciding whether to create a binder.
		return false;
	}

	/**
	 * Unlike the no-argument constructor, this one and the next do not set the block display
	 * style.
	 */
	public ExtHtmlMacroComponent(String macroURI) {
		super();
		setMacroURI(macroURI);
	}

	public ExtHtmlMacroComponent(Component parent, String macroURI) {
		super();
		setMacroURI(macroURI);
		setParent(parent);
	}

	@Override
	public void afterCompose() {
		if (isAlreadyCompose()) {
			return;
		}
		beforeCreateMacroChildren();
		super.afterCompose();
		afterCreateMacroChildren();
		// The flag is set only after the after-children hook, so code inside that hook still sees
		// the component as not composed.
		alreadyCompose = true;
	}

	protected void beforeCreateMacroChildren() {
	}

	protected void afterCreateMacroChildren() {
	}

	@Override
	public void recreate() {
		alreadyCompose = false;
		super.recreate();
	}

	public final boolean isAlreadyCompose() {
		return alreadyCompose;
	}

	@Override
	public Object clone() {
		ExtHtmlMacroComponent clone = (ExtHtmlMacroComponent) super.clone();
		// The event is posted, not sent, so doAfterClone runs when the event queue handles the
		// clone rather than inside clone itself.
		clone.addEventListener(ON_AFTER_CLONE, new DataComponentAfterCloneEventListener());
		Events.postEvent(new Event(ON_AFTER_CLONE, clone));
		return clone;
	}

	protected void doAfterClone() {
	};

	private static class DataComponentAfterCloneEventListener implements EventListener<Event> {
		public void onEvent(Event event) throws Exception {
			ExtHtmlMacroComponent clone = (ExtHtmlMacroComponent) event.getTarget();
			clone.doAfterClone();
			// Removing itself makes the listener fire only once for each clone.
			clone.removeEventListener(ON_AFTER_CLONE, this);
		}
	}
}
