/*
 * Collects JavaScript function definitions as strings and returns them all inside one script
 * element. Each function made by createJavaFunction calls a method on window.JSInterface, passing
 * an optional quoted ticket id and the values of named DOM elements.
 */
package utils.js;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import utils.Logger;

public class JSBuilder {

	private List<String> functionList;

	public JSBuilder() {
		functionList = new ArrayList<String>();
	}

	public void createJavaFunction(String name, String nameJava,
			String idTicket, List<String> args) {
		StringBuilder sb = new StringBuilder();
		sb.append("function " + name + "(){");

		ArrayList<String> argsList = new ArrayList<String>();
		if (StringUtils.isNotEmpty(idTicket))
			argsList.add("\"" + idTicket + "\"");

		// Each id becomes a document.getElementById(id).value expression, so the value is read
		// when the function runs; the ticket, if not empty, goes first in the argument list.
		if (args != null)
			for (int i = 0; i < args.size(); i++)
				argsList.add("document.getElementById(\"" + args.get(i)
						+ "\").value");
		String csList = StringUtils.join(argsList.toArray(), ",");
		Logger.printDebug(csList);
		sb.append("window.JSInterface." + nameJava + "(" + csList + ");");

		sb.append("}");
		functionList.add(sb.toString());
	}

	public void createJSfunction(String functionName, String body) {

	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		sb.append("<script>");
		for (String f : functionList)
			sb.append(f);
		sb.append("</script>");
		return sb.toString();
	}
}
