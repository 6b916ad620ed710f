/*
 * Composer that builds a data binder for the composed root, stores it and the composer itself in
 * component scope under 'databinder' and 'controller', and copies each entry of
 * getVariableBindBeans in as further attributes. The superclass wiring runs after that setup, the
 * binder then loads everything, and only then is the composed flag set, so assertAlreadyCompose
 * fails during wiring. getDataBinder reads the binder back from the component and asserts that it
 * is present.
 */
package com.lornelix.spring.zks;

import java.util.Map;

import org.springframework.util.Assert;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.DataBinder;

public abstract class AnnotateDataBinderComposer extends GenericForwardComposer<Component> {

	private static final long serialVersionUID = 5839133240210591410L;

	public static final String DATABINDER_ARG = "databinder";

	public static final String CONTROLLER_ARG = "controller";

	private boolean alreadyComposer = false;

	private void initAnnotateDataBinder(Component comp) {
		DataBinder dataBinder = newDataBinder(comp);
		comp.setAttribute(DATABINDER_ARG, dataBinder, Component.COMPONENT_SCOPE);
		comp.setAttribute(CONTROLLER_ARG, this, Component.COMPONENT_SCOPE);
		Map<String, ?> bindBeans = getVariableBindBeans();
		// A null map adds no attributes; a key equal to 'databinder' or 'controller' would replace
		// those entries.
		if (bindBeans != null) {
			for (Map.Entry<String, ?> beanEntry : bindBeans.entrySet()) {
				comp.setAttribute(beanEntry.getKey(), beanEntry.getValue(), Component.COMPONENT_SCOPE);
			}
		}
	}

	public abstract Map<String, ?> getVariableBindBeans();

	public DataBinder getDataBinder() {
		DataBinder dataBinder = (DataBinder) self.getAttribute(DATABINDER_ARG, Component.COMPONENT_SCOPE);
		Assert.notNull(dataBinder, "数据绑定器未初始化");
		return dataBinder;
	}

	protected DataBinder newDataBinder(Component rootComp) {
		return new AnnotateDataBinder(rootComp);
	}

	public boolean hasAlreadyCompose() {
		return alreadyComposer;
	}

	protected void assertAlreadyCompose() {
		Assert.isTrue(hasAlreadyCompose(), "组件初始化组合尚未完成");
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Reset first so a repeated compose reports unfinished until loadAll completes.
		alreadyComposer = false;
		initAnnotateDataBinder(comp);
		super.doAfterCompose(comp);
		getDataBinder().loadAll();
		alreadyComposer = true;
	}
}
