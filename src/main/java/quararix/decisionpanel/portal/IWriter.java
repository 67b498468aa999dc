/*
 * Contract for components that render one page element: implementations get the request, a Writer,
 * the resource id, a prepare-data flag and page state, and return a String.
 */
package quararix.decisionpanel.portal;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import quararix.net.sf.json.JSONObject;

/**
 * 在页面的装饰器类中调用生成小窗，浮动的数据挖掘等信息<br>
 * 其中每个方法都返回一个或更多的字符作为html写入到页面中
*/
public interface IWriter {
	public String write(HttpServletRequest request, Writer writer, String resId,boolean doPrepareData, List<JSONObject> publicParam, String browserType, PageBO pageBO) throws IOException;

}
