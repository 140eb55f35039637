<#-- 巡更路线编辑页: tempPatrolRoute, tempPatrolPerson/tempPatrolGroup, routePointJsonArray 等, 提交到 patrolRouteAction!edit.action -->
<#assign r = tempPatrolRoute!>
<html><head><meta charset="UTF-8"><title>Patrol route</title></head><body>
<form action="patrolRouteAction!edit.action" method="post">
	<#if (r.id)??><input type="hidden" name="patrolRoute.id" value="${r.id?c}"><input type="hidden" name="isEdit" value="true"></#if>
	<input type="hidden" name="patrolRoute.status" value="${(r.status?c)!"3"}">
	<p>Name <input name="patrolRoute.name" value="${(r.name)!}"></p>
	<p>Plan id <input name="patrolRoute.patrolPlan.id" value="${(r.patrolPlan.id?c)!}"></p>
	<p>Patrol by <select name="patrolRoute.personType">
		<option value="0">Person</option><option value="1"<#if ((r.personType?c)!"") == "1"> selected</#if>>Group</option></select>
		Person or group id <input name="patrolRoute.patrolPersonGroupId" value="${(r.patrolPersonGroupId?c)!}">
		${(tempPatrolPerson.name)!}${(tempPatrolGroup.name)!}</p>
	<p>Order type <input name="patrolRoute.orderType" value="${(r.orderType?c)!"0"}"> (0 in order, 1 any order, 2 first fixed, 3 last fixed, 4 first and last fixed)</p>
	<p>Deviation (min) <input name="patrolRoute.deviationTime" value="${(r.deviationTime?c)!aveDeviationTime!"0"}">
		Timeout (min) <input name="patrolRoute.timeout" value="${(r.timeout?c)!"0"}">
		Round (min) <input name="patrolRoute.roundMinute" value="${(r.roundMinute?c)!"0"}">
		Average interval (min) ${aveIntervalTime!"0"}</p>
	<p>Points (checkPointId, intervalTime, deviationTime; not in ${filterPointIds!"-1"})<br>
		<textarea name="routeInfo" rows="6" cols="80">${(routePointJsonArray!"[]")?html}</textarea></p>
	<p><input type="submit" value="Save"></p>
</form>
</body></html>
