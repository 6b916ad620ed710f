package com.lornelix.spring.example;

import com.lornelix.spring.ContextUtils;
import com.lornelix.spring.zks.AnnotateDataBinderComposer;
import com.lornelix.spring.zks.ExtListbox;

import java.util.Collections;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;

/**
 * The composer of index.zul: binds the row model, drives the extlistbox's cursor and shows what the
 * Spring context gives inside ZK events.
 */
public class ExampleComposer extends AnnotateDataBinderComposer {

	private static final long serialVersionUID = 1L;

	private ExtListbox<String> rowsBox;

	private Label current;

	private Label activePage;

	private Label contextGreeting;

	/**
	 * Runs during page creation, on the request thread that DelegatingProxyFilter has bound.
	 */
	@Override
	public Map<String, ?> getVariableBindBeans() {
		return Collections.singletonMap("rowModel", ContextUtils.getApplicationContext().getBean("rowModel"));
	}

	public void onClick$nextBtn() {
		current.setValue("Selected: " + rowsBox.next());
	}

	public void onClick$previousBtn() {
		current.setValue("Selected: " + rowsBox.previous());
	}

	public void onDataLoad$rowsBox() {
		activePage.setValue("Active page: " + rowsBox.getDataModel().getActivePage());
	}

	/**
	 * Runs on a ZK event thread, where ThreadContextInterceptor binds the context.
	 */
	public void onClick$contextBtn() {
		contextGreeting.setValue("Through ContextUtils: " + ContextUtils.getApplicationContext().getBean("greeting"));
	}

	/**
	 * The Messagebox suspends the event thread until OK is clicked; the greeting is read after
	 * the thread resumes.
	 */
	public void onClick$askBtn() {
		Messagebox.show("Read the greeting now?", "Greeting", Messagebox.OK, Messagebox.QUESTION);
		contextGreeting.setValue("After the Messagebox: " + ContextUtils.getApplicationContext().getBean("greeting"));
	}

	public void onClick$failBtn() {
		throw new IllegalStateException("The Fail button failed on purpose");
	}

	public void onClick$copyBtn() {
		Component copy = (Component) rowsBox.clone();
		copy.setId(null);
		self.appendChild(copy);
	}
}
