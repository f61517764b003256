/*
 * Describes a bodiless POST to baseUrl plus GetTodayWeather, whose reply is parsed by
 * GetTodayWeatherResponse; toJson stays the base null.
 */
package com.eltevo.moudle;

public class GetTodayWeatherRequest extends Request {

	@Override
	public String getMoudle() {
		return null;
	}

	@Override
	public String getMethod() {
		return "GetTodayWeather";
	}

	@Override
	public HttpRequestType getHttpRequestType() {
		return Request.HttpRequestType.POST;
	}

	@Override
	public String toURL() {
		return baseUrl + getMethod();
	}

	@Override
	public Response getMatchResponse(String jsonString) {
		return new GetTodayWeatherResponse();
	}

}
