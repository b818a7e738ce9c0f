package unnamed;

public class TemperatureFormatter {
    /**
     * "low~high", the form WeatherJsonBuilder.getForecastDaily splits at "~".
     */
    public static String formatRange(String low, String high) {
        return low + "~" + high;
    }
}
