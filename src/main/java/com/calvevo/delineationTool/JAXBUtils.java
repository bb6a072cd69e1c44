/*
 * Creates one JAXBContext bound to XmlTask and XmlTaskResult on first use and caches it for later
 * calls.
 */
package com.calvevo.delineationTool;

import com.calvevo.webmill.common.xml.XmlTask;
import com.calvevo.webmill.common.xml.XmlTaskResult;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JAXBUtils {

	private static JAXBContext context;

	public static JAXBContext getJAXBContext() throws JAXBException {
		if (context == null) {
			// If creation throws, context stays null and the next call tries again.
			context = JAXBContext.newInstance(XmlTask.class, XmlTaskResult.class);
		}
		return context;
	}

	private JAXBUtils() {
		// prevent instantiation.
	}
}
