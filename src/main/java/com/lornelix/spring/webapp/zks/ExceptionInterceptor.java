/*
 * Logs each Throwable left over after a ZK event is processed, one entry per error; completion
 * needs no action.
 */
package com.lornelix.spring.webapp.zks;

import com.lornelix.spring.Log;

import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventThreadCleanup;

public class ExceptionInterceptor implements EventThreadCleanup {

	public void cleanup(Component comp, Event evt, List errs) throws Exception {
		// A null or empty list means the event finished without errors.
		if (errs != null && !errs.isEmpty()) {
			Iterator<Throwable> eIt = errs.iterator();
			while (eIt.hasNext()) {
				Log.error(eIt.next());
			}
		}
	}

	public void complete(Component component, Event event) throws Exception {
	}

}
