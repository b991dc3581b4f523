package com.tv.za.van.async;

/**
 * Callback for weather lookups: an array of weather strings, no result, or failure.
 */
public interface IWeatherService {
	void weatherServiceResultOK(String[] weatherArray);
	void showWeatherServiceNoResults();
	void showWeatherServiceError();
}
