<#-- 添加报警卡: filterPersonIds, 提交到 patrolAlarmCardAction!savePatrolAlarmCard.action -->
<html><head><meta charset="UTF-8"><title>Add alarm cards</title></head><body>
<p><a href="patrolPersonAction!getAll.action?filterPersonIds=${(filterPersonIds!)?url('UTF-8')}">Persons without an alarm card</a></p>
<form action="patrolAlarmCardAction!savePatrolAlarmCard.action" method="post">
	<p>Person ids <input name="personIds"> (comma separated)</p>
	<p><input type="submit" value="Save"></p>
</form>
<form action="patrolAlarmCardAction!savePatrolAlarmCard.action" method="post">
	<p>Department ids <input name="deptIds"> (comma separated)</p>
	<p><input type="submit" value="Save the departments' persons"></p>
</form>
</body></html>
