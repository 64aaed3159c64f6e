/*
 * Static helpers that render one pair as "key=value;" with the value trimmed; if the key or the
 * value is null, the whole pair becomes an empty string.
 */
package com.telbelio.app.pojo;

public class HTInfoRoot
{
	// 定义常规变量
	public static final int	DB_PAGE_SIZE	= 50;			// 数据库默认页面大小
	public static final int	NET_PAGE_SIZE	= 50;			// 网络请求默认页面大小

	public static String GetKeyValue(String key, Object value)
	{
		if ((key == null) || (value == null)) return "";

		StringBuilder s = new StringBuilder();
		s.append(key);
		s.append("=");
		s.append(GetStrValue(value));
		s.append(";");

		return s.toString();
	}

	public static String GetStrValue(Object value)
	{
		if (value != null) return value.toString().trim();
		return "";
	}
}
