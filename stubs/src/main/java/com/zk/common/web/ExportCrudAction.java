// Stand-in for the host platform: CRUD action base with the Excel export.
package com.zk.common.web;

import com.zk.common.biz.generic.IBaseBiz;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.ServletActionContext;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

public class ExportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {
	private static final long serialVersionUID = 1L;

	/** The rows of a self-contained HQL query. */
	@SuppressWarnings("unchecked")
	protected List<T> getDataSource(String hql) {
		Session s = sessionFactory.openSession();
		try {
			s.setDefaultReadOnly(true);
			return (List<T>) s.createQuery(hql).list();
		} finally {
			s.close();
		}
	}

	/**
	 * Writes the rows as an Excel sheet, one column per simple property; a property named in fieldConstraint
	 * as "dateLong" is written as yyyy-MM-dd HH:mm:ss.
	 */
	protected String exportNew(List<T> data, Map<String, String> fieldConstraint, Object title, Object fileName) {
		ClassMetadata md = sessionFactory.getClassMetadata(entityClass);
		List<String> props = simpleProps(md);
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(entityClass.getSimpleName());
		HSSFRow head = sheet.createRow(0);
		for (int i = 0; i < props.size(); i++) {
			head.createCell(i).setCellValue(props.get(i));
		}
		int r = 1;
		for (T o : data) {
			HSSFRow row = sheet.createRow(r++);
			for (int i = 0; i < props.size(); i++) {
				Object v = value(md, o, props.get(i));
				HSSFCell cell = row.createCell(i);
				if (v instanceof Date && fieldConstraint != null && "dateLong".equals(fieldConstraint.get(props.get(i)))) {
					cell.setCellValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v));
				} else if (v instanceof Number) {
					cell.setCellValue(((Number) v).doubleValue());
				} else if (v != null) {
					cell.setCellValue(v.toString());
				}
			}
		}
		HttpServletResponse res = ServletActionContext.getResponse();
		res.setContentType("application/vnd.ms-excel");
		res.setHeader("Content-Disposition", "attachment; filename=" + entityClass.getSimpleName() + ".xls");
		try {
			wb.write(res.getOutputStream());
			wb.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return null;
	}
}
