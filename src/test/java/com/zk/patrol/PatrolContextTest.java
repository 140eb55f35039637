/*
 * Starts the host and patrol Spring contexts together and checks two things. First, every concrete
 * bean definition can be instantiated. Second, a group makes the round trip through patrolGroupBiz
 * of edit, lookup by name and delete by id.
 */
package com.zk.patrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import com.zk.patrol.biz.IPatrolGroupBiz;
import com.zk.patrol.entity.PatrolGroup;

/**
 * The program's two Spring contexts start with every bean, and a patrol group is saved, found and
 * deleted through patrolGroupBiz.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration({ "classpath:applicationContext-host.xml", "classpath:applicationContext-patrol.xml" })
public class PatrolContextTest {
	@Autowired
	private ApplicationContext context;
	@Autowired
	private IPatrolGroupBiz patrolGroupBiz;

	@Test
	public void everyBeanIsCreated() {
		for (String name : context.getBeanDefinitionNames()) {
			// Abstract definitions serve as templates for others, and getBean on one throws, so
			// they are skipped.
			if (!((AbstractApplicationContext) context).getBeanFactory().getBeanDefinition(name).isAbstract()) {
				assertNotNull(name, context.getBean(name));
			}
		}
	}

	@Test
	public void groupIsSavedFoundAndDeleted() {
		PatrolGroup group = new PatrolGroup();
		// nanoTime makes the name unique, so findUniqueBy finds only this group.
		group.setName("ctx-group-" + System.nanoTime());
		group.setPatrolMode((short) 0);
		patrolGroupBiz.edit(group);
		PatrolGroup found = patrolGroupBiz.findUniqueBy("name", group.getName());
		// With no user signed in, edit records "admin" as the creator.
		assertEquals("admin", found.getCreateOperator());
		patrolGroupBiz.deleteByIds(new String[] { found.getId().toString() });
		// After the delete, the lookup by name yields null rather than throwing.
		assertNull(patrolGroupBiz.findUniqueBy("name", group.getName()));
	}
}
