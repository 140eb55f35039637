// Stand-in for the host platform: the start program (Spring web context, module init, Struts and the patrol servlet on Jetty).
package com.zk.common.start;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.bean.InitRunnable;
import com.zk.common.util.PropertiesUtil;
import com.zk.patrol.resources.PatrolTransDataHandler;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebServlet;

import org.apache.log4j.Logger;
import org.apache.struts2.dispatcher.filter.StrutsPrepareAndExecuteFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class PatrolHostStart {
	private static final Logger logger = Logger.getLogger(PatrolHostStart.class);

	public static void main(String[] args) throws Exception {
		// As the host, the module's database data is initialised only while the module holds no persons yet.
		boolean noPatrolData;
		try (Connection c = DriverManager.getConnection(PropertiesUtil.getValue("datasource.url"),
				PropertiesUtil.getValue("datasource.username"), PropertiesUtil.getValue("datasource.password"));
				ResultSet rs = c.createStatement().executeQuery("select count(*) from patrol_person")) {
			noPatrolData = rs.next() && rs.getLong(1) == 0;
		} catch (SQLException e) {
			noPatrolData = true;
		}
		final boolean newDatabase = noPatrolData;
		final XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setConfigLocations("classpath:applicationContext-host.xml", "classpath:applicationContext-patrol.xml");
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		// The listener refreshes the context and sets it as the root web application context.
		handler.addEventListener(new ContextLoaderListener(context));
		handler.addEventListener(new ServletContextListener() {
			@Override
			public void contextInitialized(ServletContextEvent sce) {
				runInit(context, newDatabase);
			}

			@Override
			public void contextDestroyed(ServletContextEvent sce) {
			}
		});
		WebServlet ws = PatrolTransDataHandler.class.getAnnotation(WebServlet.class);
		ServletHolder holder = new ServletHolder(PatrolTransDataHandler.class);
		holder.setInitOrder(ws.loadOnStartup());
		for (String pattern : ws.urlPatterns()) {
			handler.addServlet(holder, pattern);
		}
		handler.addFilter(StrutsPrepareAndExecuteFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		Server server = new Server(new InetSocketAddress(PropertiesUtil.getValue("web.host"),
				Integer.parseInt(PropertiesUtil.getValue("web.port"))));
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/**
	 * Creates and autowires the module's InitDBDataRunnable classes, calling getInitDBData() in getInitOrder()
	 * order (the module's does its work itself and returns no rows), then its InitRunnable classes, calling init().
	 */
	public static void runInit(ApplicationContext context, boolean newDatabase) {
		AutowireCapableBeanFactory factory = context.getAutowireCapableBeanFactory();
		List<InitDBDataRunnable> dbInits = new ArrayList<InitDBDataRunnable>();
		List<InitRunnable> inits = new ArrayList<InitRunnable>();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(InitDBDataRunnable.class));
		scanner.addIncludeFilter(new AssignableTypeFilter(InitRunnable.class));
		for (BeanDefinition bd : scanner.findCandidateComponents("com.zk.patrol")) {
			Class<?> type = ClassUtils.resolveClassName(bd.getBeanClassName(), null);
			if (InitDBDataRunnable.class.isAssignableFrom(type)) {
				if (newDatabase) {
					dbInits.add((InitDBDataRunnable) factory.createBean(type));
				}
			} else {
				inits.add((InitRunnable) factory.createBean(type));
			}
		}
		dbInits.sort(Comparator.comparingInt(InitDBDataRunnable::getInitOrder));
		for (InitDBDataRunnable init : dbInits) {
			try {
				init.getInitDBData();
			} catch (RuntimeException e) {
				logger.error("init " + init.getClass().getName() + " failed: " + e);
			}
		}
		for (InitRunnable init : inits) {
			try {
				init.init();
			} catch (RuntimeException e) {
				logger.error("init " + init.getClass().getName() + " failed", e);
			}
		}
	}
}
