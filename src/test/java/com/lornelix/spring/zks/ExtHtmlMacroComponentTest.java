/*
 * Checks that the ExtHtmlMacroComponent constructor taking a parent and a zul path attaches the
 * new component to that parent.
 */
package com.lornelix.spring.zks;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Div;

public class ExtHtmlMacroComponentTest {

	@Test
	public void parentConstructorAttachesToParent() {
		Div parent = new Div();
		Component macro = new ExtHtmlMacroComponent(parent, "/WEB-INF/extlistbox.zul") {
		};
		assertSame(parent, macro.getParent());
	}
}
