<#-- 选择路线的巡更组: filterPersonIds(组id), 列表来自 patrolGroupAction!getAll.action -->
<html><head><meta charset="UTF-8"><title>Choose a patrol group</title></head><body>
<form action="patrolGroupAction!getAll.action" method="get">
	<#if (filterPersonIds!"") != ""><input type="hidden" name="filterPersonIds" value="${filterPersonIds}"></#if>
	<p>Name <input name="entity.name"></p>
	<p><input type="submit" value="Find"></p>
</form>
</body></html>
