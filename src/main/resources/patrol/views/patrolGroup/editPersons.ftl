<#-- 巡更组添加人员: id(组), filterPersonIds, 提交到 patrolGroupAction!addPerson.action -->
<html><head><meta charset="UTF-8"><title>Add persons to the group</title></head><body>
<p><a href="patrolPersonAction!getAll.action?filterPersonIds=${(filterPersonIds!)?url('UTF-8')}">Persons not in the group</a></p>
<form action="patrolGroupAction!addPerson.action" method="post">
	<input type="hidden" name="groupId" value="${id!}">
	<p>Person ids <input name="personIds"> (comma separated)</p>
	<p><input type="submit" value="Add"></p>
</form>
<form action="patrolGroupAction!addPerson.action" method="post">
	<input type="hidden" name="groupId" value="${id!}">
	<p>Department ids <input name="deptIds"> (comma separated)</p>
	<p><input type="submit" value="Add the departments' persons"></p>
</form>
</body></html>
