// Stand-in for the host platform: the current operator (the AuthUser in the HTTP session, else a superuser admin).
package com.zk.auth.util;

import com.zk.auth.entity.AuthUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AuthPermUtil {

	/** Session attribute holding the signed-in AuthUser. */
	public static final String SESSION_USER = "user";

	public static final String ADMIN = "admin";

	private static HttpServletRequest request() {
		try {
			HttpServletRequest r = ServletActionContext.getRequest();
			if (r != null) {
				return r;
			}
		} catch (RuntimeException e) {
			// no action context: not in a Struts action
		}
		RequestAttributes a = RequestContextHolder.getRequestAttributes();
		return a instanceof ServletRequestAttributes ? ((ServletRequestAttributes) a).getRequest() : null;
	}

	public static AuthUser getCurrentUser() {
		HttpServletRequest r = request();
		HttpSession s = r == null ? null : r.getSession(false);
		Object user = s == null ? null : s.getAttribute(SESSION_USER);
		if (user instanceof AuthUser) {
			return (AuthUser) user;
		}
		return new AuthUser(ADMIN, Boolean.TRUE);
	}

	public static String getUsername() {
		return getCurrentUser().getUsername();
	}

	/** Data-permission condition for entityClass under alias: none ("" ). */
	public static String getFilterHqlByUser(Class<?> entityClass, String alias) {
		return "";
	}
}
