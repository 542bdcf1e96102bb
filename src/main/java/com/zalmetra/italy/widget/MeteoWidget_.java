/*
 * Empty final subclass of the widget provider; the hourly alarm intents name it.
 */
package com.zalmetra.italy.widget;

public final class MeteoWidget_ extends MeteoWidget {
}
