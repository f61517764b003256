/*
 * POSTs to baseUrl plus "GetPictureNews" with no fields of its own. Any reply is parsed as a
 * GetPictureNewsResponse.
 */
package com.eltevo.moudle;

public class GetPictureNewsRequest extends Request {
	
	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GetPictureNews";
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
		return new GetPictureNewsResponse();
	}
	
}
