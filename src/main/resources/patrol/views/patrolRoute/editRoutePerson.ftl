<#-- 选择路线的巡更人员: filterPersonIds, 列表来自 patrolPersonAction!getAll.action -->
<html><head><meta charset="UTF-8"><title>Choose a patrol person</title></head><body>
<form action="patrolPersonAction!getAll.action" method="get">
	<#if (filterPersonIds!"") != ""><input type="hidden" name="filterPersonIds" value="${filterPersonIds}"></#if>
	<p>Number <input name="filter:person.pin"> Name <input name="filter:person.name"> Card <input name="filter:person.persCardSet.cardNo"></p>
	<p><input type="submit" value="Find"></p>
</form>
</body></html>
