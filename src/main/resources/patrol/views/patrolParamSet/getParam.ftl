<#-- 巡更参数设置: intervalTime(分钟), 提交到 patrolParamSetAction!edit.action -->
<html><head><meta charset="UTF-8"><title>Patrol settings</title></head><body>
<form action="patrolParamSetAction!edit.action" method="post">
	<p>Statistics interval (minutes) <input name="intervalTime" value="${intervalTime!}"></p>
	<p><input type="submit" value="Save"></p>
</form>
</body></html>
