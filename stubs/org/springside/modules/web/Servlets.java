/*
 * Stand-in for org.springside.modules.web.Servlets (SpringSide's web utilities), which no package
 * registry serves. Only the member this project calls; it hands on to Spring's WebUtils.
 */
package org.springside.modules.web;

import java.util.Map;

import javax.servlet.ServletRequest;

import org.springframework.web.util.WebUtils;

public class Servlets {

	/** Request parameters whose names start with prefix, keyed by the rest of the name. */
	public static Map<String, Object> getParametersStartingWith(ServletRequest request, String prefix) {
		return WebUtils.getParametersStartingWith(request, prefix);
	}
}
