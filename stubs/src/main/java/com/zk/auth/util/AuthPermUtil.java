// Stand-in for the host platform: the current operator (the AuthUser in the HTTP session, else a superuser admin).
package com.zk.auth.util;

import com.opensymphony.xwork2.ActionContext;
import com.zk.auth.entity.AuthUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

public class AuthPermUtil {

	/** The AuthUser in the session attribute "user" of the action's request; outside one, or without one, admin. */
	public static AuthUser getCurrentUser() {
		HttpServletRequest r = ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
		HttpSession s = r == null ? null : r.getSession(false);
		Object user = s == null ? null : s.getAttribute("user");
		return user instanceof AuthUser ? (AuthUser) user : new AuthUser("admin", Boolean.TRUE);
	}

	public static String getUsername() {
		return getCurrentUser().getUsername();
	}

	/** Data-permission condition for entityClass under alias: none ("" ). */
	public static String getFilterHqlByUser(Class<?> entityClass, String alias) {
		return "";
	}
}
