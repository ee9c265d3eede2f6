/*
 * Holds one day's forecast for display as six strings: date, description, cloud cover, rain
 * probability, and minimum and maximum temperature. All are set once by the constructor.
 */
package com.calrerex.android.recyclerviews;

public class WeatherForecastRecyclerView {
    private String weatherDate;
    private String weatherDescription;
    private String cloudCover;
    private String rainProbability;
    /**
     * Temperatures and percentages stay as text, so sorting or comparing them needs parsing first.
     * As strings, "9" sorts after "10".
     */
    private String minTemp;
    private String maxTemp;

    public String getWeatherDate() {
        return weatherDate;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public String getCloudCover() {
        return cloudCover;
    }

    public String getRainProbability() {
        return rainProbability;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public WeatherForecastRecyclerView(String weatherDate, String weatherDescription, String cloudCover, String rainProbability, String minTemp, String maxTemp) {
        this.weatherDate = weatherDate;
        this.weatherDescription = weatherDescription;
        this.cloudCover = cloudCover;
        this.rainProbability = rainProbability;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }
}
