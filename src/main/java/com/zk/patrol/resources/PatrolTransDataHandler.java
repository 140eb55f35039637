package com.zk.patrol.resources;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

/**
 * 启动时开启巡更事件处理线程
 */
@WebServlet(urlPatterns="/dealPatrolData/*",loadOnStartup=10)
public class PatrolTransDataHandler extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	private Thread saveThread;
    
	public PatrolTransDataHandler(){
		super();
	}

	@Override
	public void init() {
		// The servlet only exists to start the worker thread at load time; init runs once per
		// servlet instance, so each instance starts one more thread, stopped at destroy.
		saveThread = new PatrolTransactionSaveThread("PatrolTransHandleThread");
		saveThread.start();
	}

	@Override
	public void destroy() {
		saveThread.interrupt();
	}

}
