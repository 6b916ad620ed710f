/*
 * Adds ZK's own HttpSessionListener behind the Spring session handling: each session event first
 * runs the parent's event publishing, then the ZK listener. A ZK failure is logged and swallowed,
 * so it cannot stop the container's session handling. Request events go straight to the parent.
 */
package com.lornelix.spring.webapp.zks;

import com.lornelix.spring.Log;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionListener extends com.lornelix.spring.webapp.SessionListener implements
		HttpSessionListener, ServletRequestListener {

	private org.zkoss.zk.ui.http.HttpSessionListener zkSessionListener = new org.zkoss.zk.ui.http.HttpSessionListener();

	public void sessionCreated(HttpSessionEvent se) {
		super.sessionCreated(se);
		try {
			zkSessionListener.sessionCreated(se);
		} catch (Exception ze) {
			Log.error("Occur an error when ZK session creating:", ze);
		}
	}

	public void sessionDestroyed(HttpSessionEvent se) {
		super.sessionDestroyed(se);
		try {
			zkSessionListener.sessionDestroyed(se);
		} catch (Exception ze) {
			Log.error("Occur an error when ZK session destroying:" + ze);
		}
	}

	public void requestDestroyed(ServletRequestEvent sre) {
		super.requestDestroyed(sre);
	}

	public void requestInitialized(ServletRequestEvent sre) {
		super.requestInitialized(sre);
	}
}
