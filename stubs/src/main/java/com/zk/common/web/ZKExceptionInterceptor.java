// Stand-in for the host platform: Struts interceptor turning a ZKBusinessException into {"ret":code or "500","msg":...}.
package com.zk.common.web;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.exception.ZKBusinessException;

import org.apache.struts2.ServletActionContext;

public class ZKExceptionInterceptor extends AbstractInterceptor {
	private static final long serialVersionUID = 1L;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		try {
			return invocation.invoke();
		} catch (Exception e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof ZKBusinessException) {
					CrudAction.write(ServletActionContext.getResponse(),
							CrudAction.retResult(((ZKBusinessException) t).getCode(), t.getMessage()));
					return null;
				}
			}
			throw e;
		}
	}
}
