/*
 * Shows a line chart of how many cut records fall in each month of the current calendar year.
 * onCreateView inflates the layout, then initView finds the LineChart and initData builds and
 * styles the chart. When ParmUtil reports any cut products, initData calls getInMoothCutTime,
 * which parses every date string from ParmUtil.getCutTime() once per month and counts those inside
 * that month's first-to-last-day range. The resulting list of twelve counts, stored as strings
 * with index 0 for January, becomes chart entries at x = 1 to 12, labelled as month names by the
 * axis formatter.
 */
package com.ixderex.vivancut1;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixderex.util.ChartBean;
import com.ixderex.util.CommonTool;
import com.ixderex.util.DateUtil;
import com.ixderex.util.ParmUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按月份 统计出来片数
 */

public class MoothFragment extends Fragment {
    private CommonTool getComm;
    private List<String> listInTimeStatistics = new ArrayList<>();
    private ArrayList<ChartBean> lineChartBeanList;
    LineChart mpLineChart;
    private View view;
    /**
     * Each fragment instance gets its own ParmUtil; it supplies the product list, the cut date
     * strings and the English or Chinese label choice.
     */
    private ParmUtil getParam = new ParmUtil();
    /**
     * Per-month counts as decimal strings, index 0 for January; it is replaced by
     * getInMoothCutTime's result, not filled in place.
     */
    private List<String> listInMoothCutTime = new ArrayList<>();

    /**
     * Builds a new view on each call. initView must run before initData because initData
     * configures the chart field that initView assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.tab_mooth, container, false);

        // Created only when null, so the same list survives when the fragment's view is recreated.
        if (lineChartBeanList == null) {
            lineChartBeanList = new ArrayList<ChartBean>();
        }

        initView();
        initData();

        return view;
    }

    private void initView() {
        mpLineChart = (LineChart) view.findViewById(R.id.chart);
    }

    /**
     * Computes the counts, configures chart and axes, and then installs the data with setData, so
     * the chart is styled before data is set.
     */
    private void initData() {

        // The counts are computed only when there is at least one cut product; otherwise the
        // no-record text and colour are set and the month list keeps its current contents.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            listInMoothCutTime.clear();
            listInMoothCutTime = getInMoothCutTime();
        } else {
            mpLineChart.setNoDataText(getString(R.string.no_record));
            mpLineChart.setNoDataTextColor(Color.parseColor("#00bcef"));
        }
        //设置折线图
        mpLineChart.setScaleEnabled(false);
        mpLineChart.setHighlightPerTapEnabled(false);
        mpLineChart.getDescription().setEnabled(false);
        mpLineChart.setDrawBorders(false);
        mpLineChart.setDrawGridBackground(true);
        mpLineChart.getLegend().setEnabled(false);
        mpLineChart.setHighlightPerDragEnabled(false);

        mpLineChart.setExtraBottomOffset(8);
        //获取折线图X轴
        XAxis xAxis = mpLineChart.getXAxis();
        // Forcing 12 labels on an axis that spans x = 1 to 12 gives a step of (12 - 1) / (12 - 1)
        // = 1, so each label falls on a whole month.
        xAxis.setLabelCount(12, true);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextSize(10f);
        // Turns an axis position into a month label chosen by getEnglishState.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String xAxisValue = "";
                // The float is truncated, so 3.0 becomes 3 and gives "Mar." or "3月". Any value
                // outside 1 to 12 returns an empty label.
                int xValue = (int) value;
                switch (xValue) {
                    case 1:
                        xAxisValue = getParam.getEnglishState() ? "Jan." : "1月";
                        break;
                    case 2:
                        xAxisValue = getParam.getEnglishState() ? "Feb." : "2月";
                        break;
                    case 3:
                        xAxisValue = getParam.getEnglishState() ? "Mar." : "3月";
                        break;
                    case 4:
                        xAxisValue = getParam.getEnglishState() ? "Apr." : "4月";
                        break;
                    case 5:
                        xAxisValue = getParam.getEnglishState() ? "May." : "5月";
                        break;
                    case 6:
                        xAxisValue = getParam.getEnglishState() ? "Jun." : "6月";
                        break;
                    case 7:
                        xAxisValue = getParam.getEnglishState() ? "Jul." : "7月";
                        break;
                    case 8:
                        xAxisValue = getParam.getEnglishState() ? "Aug." : "8月";
                        break;
                    case 9:
                        xAxisValue = getParam.getEnglishState() ? "Sept." : "9月";
                        break;
                    case 10:
                        xAxisValue = getParam.getEnglishState() ? "Oct." : "10月";
                        break;
                    case 11:
                        xAxisValue = getParam.getEnglishState() ? "Nov." : "11月";
                        break;
                    case 12:
                        xAxisValue = getParam.getEnglishState() ? "Dec." : "12月";
                        break;
                }
                return xAxisValue;
            }
        });

        //获取左侧Y轴
        YAxis yAxis_Left = mpLineChart.getAxisLeft();
        yAxis_Left.setTextColor(Color.BLACK);
        // Maximum of 100, raised below to the highest month count when that is above 100.
        yAxis_Left.setAxisMaxValue(100f);
        yAxis_Left.setTextSize(10f);
        yAxis_Left.setStartAtZero(false);
        yAxis_Left.setDrawGridLines(true);

        //获取右侧Y轴
        YAxis yAxis_Right = mpLineChart.getAxisRight();
        //关闭右侧的Y轴
        yAxis_Right.setEnabled(false);

        //设置折线图的数据  x轴刻度是1到12月
        ArrayList<Entry> lineEntries = new ArrayList<>();

        // With counts present, entry i takes month i + 1 at x = i + 1, so January sits at x = 1 to
        // match the axis formatter.
        if (listInMoothCutTime != null && listInMoothCutTime.size() > 0) {
            for (int i = 0; i < 12; i++) {
                if (listInMoothCutTime != null && listInMoothCutTime.size() > 0) {
                    // The counts were stored as strings, so each one is parsed back to an int. For
                    // example, "7" becomes the point (1, 7) for January.
                    Entry entry = new Entry(i + 1, Integer.parseInt("" + listInMoothCutTime.get(i)));
                    lineEntries.add(entry);
                } else {
                    Entry entry = new Entry(i + 1, 0);
                    lineEntries.add(entry);
                }

            }
        } else {
            // Without counts, twelve zero points are still added so the axis shows every month.
            for (int k = 0; k < 12; k++) {
                Entry entry = new Entry(k + 1, 0);
                lineEntries.add(entry);
            }
        }

        //线条外观的配置所有的尺寸值都是dips
        LineDataSet dataSet = new LineDataSet(lineEntries, "");
        // Runs after all entries are in the data set so getYMax sees the full year. A peak of 140
        // lifts the axis maximum to 140, while a peak of 30 leaves it at 100.
        yAxis_Left.setAxisMaxValue(Math.max(100f, dataSet.getYMax()));
        dataSet.setColor(Color.parseColor("#FFA2A2")); //折线颜色
        dataSet.setLineWidth(1f); //折线线条粗细
        dataSet.setDrawCircles(true); //是否绘制折线拐点
        dataSet.setCircleColor(Color.parseColor("#008CFF")); //拐点颜色
        dataSet.setCircleHoleRadius(Color.parseColor("#008CFF"));
        dataSet.setMode(LineDataSet.Mode.LINEAR); //设置为折线
        // Fills the area under the line with the same colour as the line.
        dataSet.setDrawFilled(true);

        dataSet.setFillColor(Color.parseColor("#FFA2A2"));
        //设置显示样式 拐点上方的数值格式
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values above the points are truncated to whole numbers, so 12.0 is drawn as
                // "12".
                int value_in = (int) value;
                return String.valueOf(value_in);
            }
        });
        //设置拐点上显示数值
        LineData data = new LineData(dataSet);
        // The point values are drawn with the integer formatter set above.
        data.setDrawValues(true);
        mpLineChart.setData(data);
    }

    /**
     * Returns one count string per month, January first. A month is counted by how many cut date
     * strings fall between its first and last day as judged by DateUtil.isEffectiveDate.
     */
    private List<String> getInMoothCutTime() {
        List<String> listCutTime = new ArrayList<>();
        listCutTime.clear();
        listInTimeStatistics.clear();

        // Only the year is used to build the ranges, so every month of the current year is
        // counted, including months still to come.
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);//获取年份
        int month = ca.get(Calendar.MONTH) + 1;//获取月份
        int day = ca.get(Calendar.DATE);//获取日

        int mooth = 0;
        int cutQuantity = 0;
        Date fdate = null;
        Date tdate = null;
        String cutTime = "";
        // mooth runs from 1 to 12 and picks each month's last day: 31, 30, or February's 28 or 29.
        for (int i = 0; i < 12; i++) {
            mooth++;
            try {
                if (mooth == 1 || mooth == 3 || mooth == 5 || mooth == 7 || mooth == 8 || mooth == 10 || mooth == 12) {
                    cutTime = year + "-" + mooth + "-" + 1;
                    String cutTime_End = year + "-" + mooth + "-" + "31";
                    fdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime);
                    tdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime_End);

                } else if (mooth == 4 || mooth == 6 || mooth == 9 || mooth == 11) {
                    cutTime = year + "-" + mooth + "-" + 1;
                    String cutTime_End = year + "-" + mooth + "-" + "30";
                    fdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime);
                    tdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime_End);

                } else if (mooth == 2) {
                    cutTime = year + "-" + mooth + "-" + 1;
                    //闰年二月有29天
                    boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                    // For example, 2024 is divisible by 4 and not by 100, so it ends on 29. 1900
                    // is divisible by 100 but not by 400, so it ends on 28. 2000 is divisible by
                    // 400, so it ends on 29.
                    String cutTime_End = year + "-" + mooth + "-" + (leapYear ? "29" : "28");
                    fdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime);
                    tdate = new SimpleDateFormat("yyyy-MM-dd").parse(cutTime_End);
                }

                Log.e("mooth", "" + cutTime);
                // The count is reset for each month so totals do not carry over.
                cutQuantity = 0;
                // The full cut time list is walked once per month, so n dates cost 12 × n parses.
                for (int j = 0; j < getParam.getCutTime().size(); j++) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String string = (String) getParam.getCutTime().get(j);
                    // Each entry is cast to String and parsed as year-month-day.
                    Date dateCut = sdf.parse(string);

                    // Only dates inside this month's range add to the count.
                    if (DateUtil.isEffectiveDate(dateCut, fdate, tdate)) {
                        cutQuantity++;
                    }
                }
                // The count is stored as a string; initData parses it back into an int.
                listCutTime.add(String.valueOf(cutQuantity));
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }
        return listCutTime;
    }

}
