/*
 * Looks up, once in its constructor, the views of the pie chart card and keeps them in public
 * fields for the code that binds it. chartView is a PieChart from the MPAndroidChart library, so
 * the layout must place that widget under R.id.chartView; layoutEmpty and textMessage are looked
 * up next to it.
 */
package mic.app.gastosdiarios.holders;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import mic.app.gastosdiarios.R;

/**
 * Holder for the pie chart card.
 */
public class HolderChartPie extends HolderManager {
    public CardView cardView;
    public Switch switchTitle;
    public TextView textTitle;
    public TextView textSubTitle;
    public TextView textMessage;
    public RelativeLayout layoutEmpty;
    public PieChart chartView;

    public HolderChartPie(View view) {
        super(view);

        // ADD VIEWS
        cardView = (CardView) view.findViewById(R.id.cardView);
        switchTitle = (Switch) view.findViewById(R.id.switchTitle);
        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textSubTitle = (TextView) view.findViewById(R.id.textSubTitle);
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        layoutEmpty = (RelativeLayout) view.findViewById(R.id.layoutEmpty);
        chartView = (PieChart) view.findViewById(R.id.chartView);
    }
}
