/*
 * POSTs to baseUrl plus "GetMenuFullList" with no request fields of its own. The reply is always
 * parsed as a GetMenuFullListResponse.
 */
package com.eltevo.moudle;

public class GetMenuFullListRequest extends Request {

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GetMenuFullList";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new GetMenuFullListResponse();
	}
}
