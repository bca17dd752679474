/*
 * Widget provider that, on each update, lets WidgetHandler sum the month and write the same views
 * to every balance widget.
 */
package mic.app.gastosdiarios.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Home-screen widget with the month's income, expense and balance.
 */
public class WidgetBalance extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetHandler widget = new WidgetHandler(context, null);
        widget.getValues();
        widget.update();
    }
}
