<#-- 巡更方案编辑页: tempPatrolPlan, tempPatrolShiftMap(key1..keyN), 提交到 patrolPlanAction!edit.action -->
<#assign p = tempPatrolPlan!>
<#assign shifts = tempPatrolShiftMap!{}>
<#assign cycleType = (p.cycleType?c)!"0">
<html><head><meta charset="UTF-8"><title>Patrol plan</title></head><body>
<form action="patrolPlanAction!edit.action" method="post">
	<#if (p.id)??><input type="hidden" name="patrolPlan.id" value="${p.id?c}"></#if>
	<p>Name <input name="patrolPlan.name" value="${(p.name)!}"></p>
	<p>Cycle type <select name="patrolPlan.cycleType">
		<#list {"0": "By date", "1": "By week", "2": "By month"} as k, v><option value="${k}"<#if k == cycleType> selected</#if>>${v}</option></#list>
	</select></p>
	<p>Start date <input name="patrolPlan.startDate" value="${(p.startDate?string("yyyy-MM-dd"))!}"> End date <input name="patrolPlan.endDate" value="${(p.endDate?string("yyyy-MM-dd"))!}"> (yyyy-MM-dd, by date)</p>
	<p>Weekdays <input name="patrolPlan.weekPlan" value="${(p.weekPlan)!}"> (7 digits 0/1 from Sunday, by week)</p>
	<p>Months <input name="patrolPlan.monthPlan" value="${(p.monthPlan)!}"> (12 digits 0/1 from January, by month)
		Month mode <input name="patrolPlan.monthMode" value="${(p.monthMode?c)!"0"}"> (0 every day, 1 days from-to)
		Days <input name="patrolPlan.monthStartDate" value="${(p.monthStartDate?c)!}"> - <input name="patrolPlan.monthEndDate" value="${(p.monthEndDate?c)!}"></p>
	<#assign count = 0><#assign crossDays = "">
	<table><tr><th>Shift</th><th>Start (HH:mm)</th><th>End (HH:mm)</th></tr>
	<#list 1..3 as i>
		<#assign s = shifts["key" + i]!>
		<#if (s.id)??><#assign count = i></#if>
		<#assign crossDays = crossDays + ((s.isCrossDay?c)!"0") + ",">
		<tr><td>${i}<#if (s.id)??><input type="hidden" name="shiftId${i}" value="${s.id?c}"></#if></td>
			<td><input name="starttime${i}" value="${(s.startTime?string("HH:mm"))!}"></td>
			<td><input name="endtime${i}" value="${(s.endTime?string("HH:mm"))!}"></td></tr>
	</#list>
	</table>
	<p>Number of shifts <input name="shiftSize" value="${[count, 1]?max}">
		Crosses midnight per shift <input name="isCrossDayArr" value="${crossDays}"> (0/1, comma separated)</p>
	<p><input type="submit" value="Save"></p>
</form>
</body></html>
