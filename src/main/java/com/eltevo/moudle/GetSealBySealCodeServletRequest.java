/*
 * Builds a GET request to the seal lookup address held in AppContext, with a query string
 * assembled from a parameter map. setParameters has to run before toURL for the query to carry
 * anything.
 */
package com.eltevo.moudle;

import com.eltevo.context.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetSealBySealCodeServletRequest extends Request {
	/**
	 * Starts empty and only grows; each setParameters call appends to what earlier calls wrote.
	 */
	private String parameters="";
	
	public String getMoudle() {

		return null;
	}
	
	public String getMethod() {
		return "GetSealBySealCodeServlet";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return Request.HttpRequestType.GET;
	}

	@Override
	public String toURL() {
		// Always adds the question mark, so with no parameters the URL ends in a bare ?.
		return AppContext.sealUrl+"?"+parameters;
	}
	
	/**
	 * Pairs are URL-encoded and joined by & in HashMap iteration order, with no trailing &; {a=1,
	 * b=x y} gives a=1&b=x+y.
	 */
	public void setParameters(HashMap<String, String> properties){
		if (properties != null) {
			Set<Map.Entry<String, String>> set=properties.entrySet();   
			Iterator<Map.Entry<String, String>> it=set.iterator();   
			while(it.hasNext()){   
			Map.Entry<String, String> entry=it.next();
			if(it.hasNext()){
				parameters+=encodeParameter(entry.getKey())+"="+encodeParameter(entry.getValue())+"&";
			}else {
				parameters+=encodeParameter(entry.getKey())+"="+encodeParameter(entry.getValue());
			}
			}
		}
	}

	private static String encodeParameter(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new GetSealBySealCodeServletResponse();
	}

}
