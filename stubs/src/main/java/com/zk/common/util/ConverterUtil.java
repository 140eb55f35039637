// Stand-in for the host platform: conversion helpers.
package com.zk.common.util;

import java.util.Collection;

public class ConverterUtil {

	/** The elements joined with ",". */
	public static String collConvertStr(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		if (c != null) {
			for (Object o : c) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}
}
