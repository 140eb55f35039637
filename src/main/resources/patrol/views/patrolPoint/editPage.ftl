<#-- 巡更点编辑页: tempPatrolPoint, 提交到 patrolPointAction!edit.action -->
<#assign p = tempPatrolPoint!>
<html><head><meta charset="UTF-8"><title>Patrol point</title></head><body>
<form action="patrolPointAction!edit.action" method="post">
	<#if (p.id)??><input type="hidden" name="entity.id" value="${p.id?c}"></#if>
	<p>Name <input name="entity.name" value="${(p.name)!}"></p>
	<p>Patrol device id <input name="entity.patrolDevice.id" value="${(p.patrolDevice.id?c)!}"></p>
	<p>Reader number <input name="entity.patrolTag" value="${(p.patrolTag)!}"> Reader name <input name="entity.patrolTagName" value="${(p.patrolTagName)!}"></p>
	<p>Access level id <input name="entity.levelId" value="${(p.levelId?c)!}"></p>
	<p><input type="submit" value="Save"></p>
</form>
</body></html>
