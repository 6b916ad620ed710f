/*
 * Macro component that, after its children are composed, publishes a data model as component
 * attributes and then builds an annotation data binder over itself. The binder gets the model as a
 * bean, loads everything, and then ON_DATALOAD is posted. Composition and clones both run
 * initDataModel before initDataBinderCombination, so the attributes exist before the binder loads.
 * Before composition, setDataModel only stores the value. After composition it also runs the
 * loadDataModelParameter hook and reloads through loadData, using the shared dataBinder field.
 */
package com.lornelix.spring.zks;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.DataBinder;

@SuppressWarnings("unchecked")
public class AnnotateDataBinderComponent extends ExtHtmlMacroComponent {

	/**
	 * 指定将数据绑定器声明为变量传入给定的参数名称
	 */
	public static final String ARG_DATABINDER = "databinder";

	/**
	 * 绑定器
	 */
	private transient DataBinder dataBinder;

	/**
	 * 数据绑定，会设置为同属性值 dataModel预初始值
	 */
	protected Object dataModel = "未设置数据模型";

	public AnnotateDataBinderComponent() {
		super();
	}

	public AnnotateDataBinderComponent(String macroURI) {
		super(macroURI);
	}

	protected void beforeCreateMacroChildren() {
	}

	private void initDataModel() {
		doSetDataModel(getDataModel());
	}

	/**
	 * isInline is final and returns false in ExtHtmlMacroComponent, so unless a subclass overrides
	 * this method it returns an AnnotateDataBinder rooted at this component.
	 */
	protected DataBinder createDataBinder() {
		return isInline() ? null : new AnnotateDataBinder(this);
	}

	/**
	 * The model is bound under both spellings so binding expressions using either one resolve; a
	 * null model adds no bean.
	 */
	protected void bindDataBean(DataBinder dataBinder) {
		Object dataModelObject = getDataModel();
		if (dataModelObject != null) {
			dataBinder.bindBean("dataModel", dataModelObject);
			dataBinder.bindBean("datamodel", dataModelObject);
		}
	}

	protected final DataBinder getDataBinder() {
		return dataBinder;
	}

	protected void afterCreateMacroChildren() {
		initDataModel();
		initDataBinderCombination();
	}

	private void initDataBinderCombination() {
		removeAttribute("__databinder_registed__");
		this.dataBinder = createDataBinder();
		if (dataBinder != null) {
			bindDataBean(dataBinder);
			// The binder is published under ARG_DATABINDER before loadAll pushes model values into
			// the bound children; the event is posted last so listeners see loaded state.
			setAttribute(ARG_DATABINDER, dataBinder);
			dataBinder.loadAll();
			Events.postEvent(new Event(ON_DATALOAD, this));
		}
	}

	private void doSetDataModel(Object dataModel) {
		this.dataModel = dataModel;
		if (this.dataModel != null) {
			// A null model sets nothing, so any earlier property or attribute values stay in
			// place.
			setDynamicProperty(ARG_DATAMODEL, this.dataModel);
			setAttribute(ARG_DATAMODEL, dataModel);
			setAttribute(ARG_DATAMODEL.toLowerCase(), dataModel);
		}
	}

	public void setDataModel(Object dataModel) {
		// Before composition there is no binder yet, so the value is only stored; afterwards the
		// hook runs for a non-null model and the binder reloads.
		if (isAlreadyCompose()) {
			if (dataModel != null) {
				loadDataModelParameter(dataModel);
			}
			doSetDataModel(dataModel);
			loadData();
		} else {
			doSetDataModel(dataModel);
		}
	}

	protected void loadDataModelParameter(Object dataModel) {

	}

	public Object getDataModel() {
		return dataModel;
	}

	public void loadData() {
		// Nothing happens until composed and a binder exists; a null model passes through
		// initDataModel again, which stores null and publishes nothing.
		if (isAlreadyCompose() && (dataBinder != null)) {
			/**
			 * 允许dataModel 未设置
			 */
			if (getDataModel() == null) {
				initDataModel();
			}
			bindDataBean(getDataBinder());
			dataBinder.loadAll();
			Events.postEvent(new Event(ON_DATALOAD, this));
		}
	}

	protected void doAfterClone() {
		initDataModel();
		initDataBinderCombination();
	}
}
