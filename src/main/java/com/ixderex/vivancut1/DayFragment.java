/*
 * Shows cut counts per product for a chosen date range. Records come from ParmUtil as two parallel
 * lists, getCutProduct and getCutTime, where entry i of the times is the "yyyy-MM-dd" date of
 * product i. showDataToList keeps the products dated inside the range and removes duplicates;
 * showList then filters them by the spinner's film type, counts each one, and splits every entry
 * into listModel and listBrand. showList then posts message 8 to MyHandler, which sums the counts
 * into tv_all_num and rebinds a new DayStatisticsListAdapeter over the three parallel lists. The
 * range starts at today, and picking dates or a type only takes effect when the reset button
 * reruns the query.
 */
package com.ixderex.vivancut1;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.adapter.DayStatisticsListAdapeter;
import com.ixderex.date.DatePickerDialog;
import com.ixderex.util.CommonTool;
import com.ixderex.util.DateUtil;
import com.ixderex.util.ParmUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayFragment extends Fragment implements View.OnClickListener {
    private Button bt_start_time;
    private Button bt_end_time;
    private Button bt_reset;
    private Dialog dateDialog;
    private View view;
    private ListView list_show_brand;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_all_num;
    /**
     * Holds one entry per record inside the range, duplicates included; showList counts each
     * product against this list.
     */
    private List<String> listInTimeStatistics = new ArrayList<>();// 单次的数据列表
    private List<String> listSameStatistics = new ArrayList<>();// 不重复的数据列表
    /**
     * listBrand, listModel and listCutTime are filled in step, so index k of each describes the
     * same product.
     */
    private List<String> listBrand = new ArrayList<>();// 品牌型号列表
    private List<String> listModel = new ArrayList<>();// 型号列表
    private List<String> listCutTime = new ArrayList<>();// 切割次数列表
    private Spinner spType;
    private DayStatisticsListAdapeter adapter;
    /**
     * The array order fixes the type codes that showList reads: 0 all, 1 flexible, 2 back film.
     */
    private String[] typeStr = new String[3];
    private ArrayAdapter<String> adapterType;// 下拉菜单的数据适配器
    /**
     * Changed by TypeSelectedListener; it is only read when a query runs.
     */
    private int selectTypeId = 0;
    /**
     * The app's files directory, where the "statistics" and "cut_time" files are written and
     * deleted.
     */
    private String appPathstr;
    private String startTimeStr;
    private String endTimeStr;
    private ParmUtil getParam = new ParmUtil();
    private CommonTool getComm;// 工具类
    private MyHandler mHandler;// handler集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field because initView and initData both look up children
        // through it; initView must run first, since initData uses the text views, list view and
        // handler it sets up.
        view = inflater.inflate(R.layout.tab_day, container,
                false);
        getComm = new CommonTool(getActivity());
        initView();
        initData();
        return view;
    }

    private void initView() {
        bt_start_time = (Button) view.findViewById(R.id.bt_start_time);
        bt_end_time = (Button) view.findViewById(R.id.bt_end_time);
        bt_reset = (Button) view.findViewById(R.id.bt_reset_data);
        list_show_brand = (ListView) view.findViewById(R.id.list_show_brand);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        tv_all_num = (TextView) view.findViewById(R.id.tv_all_num);
        bt_start_time.setOnClickListener(this);
        bt_end_time.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        mHandler = new MyHandler(this);
    }

    private void initData() {
        appPathstr = getActivity().getFilesDir().toString();
        // Both range ends start as today's date from DateUtil; if it returns null, the fields and
        // labels are left unset.
        String time = DateUtil.getYMD(0);
        if (time != null) {
            startTimeStr = time;
            endTimeStr = time;
            tv_start_time.setText(time);
            tv_end_time.setText(time);
        }
        // The total shows zero until message 8 replaces it with the real sum.
        tv_all_num.setText(getString(R.string.cut_num) + "(" + 0 + ")");

        typeStr[0] = getString(R.string.all);
        typeStr[1] = getString(R.string.flexible);
        typeStr[2] = getString(R.string.backfilm);

        spType = (Spinner) view.findViewById(R.id.sp_film_type);
        adapterType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, typeStr) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return setCentered(view);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                return setCentered(view);
            }

            // Centres and sizes the text of both the closed spinner and its drop-down rows.
            private View setCentered(View view) {
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(14);
                return view;
            }
        };
        spType.setAdapter(adapterType);
        spType.setOnItemSelectedListener(new TypeSelectedListener());
        spType.setVisibility(View.VISIBLE);
        spType.setSelection(selectTypeId);
        listBrand.clear();
        listModel.clear();
        listCutTime.clear();
        // The adapter keeps references to these three list objects, so refilling them and calling
        // notifyDataSetChanged updates the screen.
        adapter = new DayStatisticsListAdapeter(getActivity(), listBrand, listModel, listCutTime);
        list_show_brand.setAdapter(adapter);
        // Runs the first query with today as both start and end and type 0.
        showDataToList(selectTypeId, startTimeStr, endTimeStr);
    }

    /**
     * 展示选择时间的Dialog
     *
     * @param d           默认定位的年月日
     * @param isStartTime 是否选择开始时间
     */
    private void showDateDialog(List<Integer> d, boolean isStartTime) {
        // The picker is preset from d with one subtracted from each of year, month and day, and it
        // is capped at today through the max year, month and day set below.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDateSelected(int[] date) {
                // A chosen date only updates the stored string and its label; no query runs until
                // the reset button is pressed.
                if (isStartTime) {
                    // Month and day are zero-padded so the string matches the "yyyy-MM-dd" pattern
                    // parsed in showDataToList; month 3 becomes "03" while day 12 stays "12".
                    startTimeStr = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1])
                            + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                    tv_start_time.setText(startTimeStr);
                } else {
                    endTimeStr = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1])
                            + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                    tv_end_time.setText(endTimeStr);
                }
            }
        }).setSelectYear(d.get(0) - 1).setSelectMonth(d.get(1) - 1).setSelectDay(d.get(2) - 1);// 默认定位到当前
        // 限制选择时间的范围
        int curY = DateUtil.getYear();
        // Index 1 of the list from getDateForString is used as the month and index 2 as the day,
        // matching how showDateDialog reads its d argument.
        int curM = DateUtil.getDateForString(DateUtil.getToday()).get(1);
        int curD = DateUtil.getDateForString(DateUtil.getToday()).get(2);
        builder.setMaxYear(curY);
        builder.setMaxMonth(curM);
        builder.setMaxDay(curD);
        dateDialog = builder.create();
        dateDialog.show();
    }

    /**
     * 将重复的品牌型号移除
     *
     * @param before 原列表
     * @return 不重复的品牌型号
     */
    private List<String> getSameBrandList(List<String> before) {
        // Keeps first-seen order and drops later repeats using contains, so ["A","B","A"] becomes
        // ["A","B"]; the input list is not changed.
        List<String> after = new ArrayList<>();
        after.clear();
        for (String currentString : before) {
            if (!after.contains(currentString)) {
                after.add(currentString);
            }
        }
        return after;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start_time:
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()), true);
                break;
            case R.id.bt_end_time:
                showDateDialog(DateUtil.getDateForString(DateUtil.getToday()), false);
                break;
            case R.id.bt_reset_data:
                // 开始时间大于结束时间提示时间错误
                if (DateUtil.isDateOneBigger(startTimeStr, endTimeStr)) {
                    // Re-applies the stored type and resets the total before querying, so the
                    // query uses whatever type was last picked.
                    spType.setSelection(selectTypeId);
                    adapterType.notifyDataSetChanged();
                    tv_all_num.setText(getString(R.string.cut_num) + "(" + 0 + ")");
                    showDataToList(selectTypeId, startTimeStr, endTimeStr);
                } else {
                    getComm.showText(getString(R.string.show_state41));
                }
                break;
        }
    }

    /**
     * 根据开始结束时间查询品牌型号列表
     *
     * @param type 切割类型
     * @param stat 开始时间
     * @param end  结束时间
     */
    private void showDataToList(int type, String stat, String end) {
        // All five lists are emptied first, so a query that finds nothing, fails to parse or hits
        // the mismatch branch leaves an empty list on screen.
        listBrand.clear();
        listModel.clear();
        listCutTime.clear();
        listInTimeStatistics.clear();
        listSameStatistics.clear();
        // Requires both ParmUtil lists to be non-null, non-empty and of equal size, because index
        // i pairs product i with time i; two empty lists match neither branch and nothing else
        // happens.
        if (getParam.getCutProduct() != null && getParam.getCutTime() != null && getParam.getCutTime().size() > 0 && getParam.getCutProduct().size() > 0 && getParam.getCutTime().size() == getParam.getCutProduct().size()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date statDate = null;
            Date endDate = null;
            try {
                statDate = simpleDateFormat.parse(stat);
                endDate = simpleDateFormat.parse(end);
                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    // Each stored time is parsed with the same pattern; a ParseException on any
                    // entry ends the loop and skips showList, so the visible lists stay empty.
                    Date currentDate = new SimpleDateFormat("yyyy-MM-dd").parse(getParam.getCutTime().get(i));
                    //判断要判断的时间是否在指定时间内
                    if (DateUtil.isEffectiveDate(currentDate, statDate, endDate)) {
                        String name = getParam.getCutProduct().get(i);
                        listInTimeStatistics.add(name);
                    }
                }
                if (listInTimeStatistics != null && listInTimeStatistics.size() > 0) {
                    // Replaces the field with a new list rather than filling the existing one.
                    listSameStatistics = getSameBrandList(listInTimeStatistics);
                    showList(type, listSameStatistics);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (getParam.getCutProduct() != null && getParam.getCutTime() != null && getParam.getCutTime().size() > 0 && getParam.getCutProduct().size() > 0 && getParam.getCutTime().size() != getParam.getCutProduct().size()) {
            // 数据数量不一致时清空统计数据
            getParam.deleteFile(appPathstr, "statistics");
            getParam.deleteFile(appPathstr, "cut_time");
            getParam.getCutProduct().clear();
            getParam.getCutTime().clear();
            saveValueState();
        }
        // Refreshes the list even when showList never ran, so cleared lists show up as an empty
        // screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * 数据保存到文件
     */
    private void saveValueState() {
        // Rewrites the file from scratch with one UTF-8 entry per line, each ending in CRLF; a
        // null or empty list deletes the file instead.
        if (getParam.getCutProduct() != null && getParam.getCutProduct().size() > 0) {
            try {
                // 新建FileOutputStream对象
                File saveStatisticsFile = new File(appPathstr, "statistics");
                FileOutputStream fout = new FileOutputStream(saveStatisticsFile);
                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                for (int i = 0; i < getParam.getCutProduct().size(); i++) {
                    writer.write(getParam.getCutProduct().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                // 关闭写入流
                writer.close();
                // 关闭输出流
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "statistics");
        }
        // Same scheme for the times file, so the two files stay line-for-line parallel when both
        // lists have the same size.
        if (getParam.getCutTime() != null && getParam.getCutTime().size() > 0) {
            try {
                // 新建FileOutputStream对象
                File saveStatisticsTimeFile = new File(appPathstr, "cut_time");
                FileOutputStream fout = new FileOutputStream(saveStatisticsTimeFile);
                OutputStreamWriter writer = new OutputStreamWriter(fout, "UTF-8");
                for (int i = 0; i < getParam.getCutTime().size(); i++) {
                    writer.write(getParam.getCutTime().get(i));
                    writer.write("\r\n");
                }
                writer.flush();
                // 关闭写入流
                writer.close();
                // 关闭输出流
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            getParam.deleteFile(appPathstr, "cut_time");
        }
    }

    /**
     * 展示品牌型号列表
     *
     * @param type 切割胶片类型
     * @param list 要展示的品牌型号列表
     */
    private void showList(int type, List<String> list) {
        // Type 0 and any code other than 1 or 2 use the de-duplicated list unchanged.
        List<String> allList = list;
        List<String> typeList = new ArrayList<>();
        switch (type) {
            case 0:
                break;
            case 1:
                // 移除除柔性胶片外的品牌型号
                typeList.clear();
                for (int i = 0; i < list.size(); i++) {
                    String getName = list.get(i);
                    // The film type is read from the last three characters of the text before the
                    // first "<"; for "AB12-B<K>" the prefix is "AB12-B" and the tail "2-B", which
                    // contains "-B".
                    String typeStr = getName.substring(0, getName.indexOf("<"));
                    String typeS = typeStr.substring(typeStr.length() - 3, typeStr.length());
                    // Type 1 keeps entries whose tail has none of "-B", "-C" or "-D", so
                    // "AB12-B<K>" is dropped here.
                    if (typeS.indexOf("-B") == -1 && typeS.indexOf("-C") == -1 && typeS.indexOf("-D") == -1) {
                        Log.e("getName==", "" + getName);
                        Log.e("typeStr==", "" + typeS);
                        typeList.add(getName);
                    }
                }
                allList = typeList;
                break;
            case 2:
                // 移除除背膜外的品牌型号
                typeList.clear();
                for (int i = 0; i < list.size(); i++) {
                    String getName = list.get(i);
                    String typeStr = getName.substring(0, getName.indexOf("<"));
                    String typeS = typeStr.substring(typeStr.length() - 3, typeStr.length());
                    // Type 2 keeps entries whose tail has none of "-A", "-C" or "-D", so
                    // "AB12-B<K>" is kept here.
                    if (typeS.indexOf("-A") == -1 && typeS.indexOf("-C") == -1 && typeS.indexOf("-D") == -1) {
                        Log.e("getName==", "" + getName);
                        Log.e("typeStr==", "" + typeS);
                        typeList.add(getName);
                    }
                }
                allList = typeList;
                break;
        }
        // Each kept product is counted against the in-range list, which still holds duplicates,
        // comparing trimmed text; in-range ["P","Q","P"] gives P 2 and Q 1, stored in the same
        // order as allList.
        for (int k = 0; k < allList.size(); k++) {
            String getName = allList.get(k);
            getName = getName.toString().trim();
            int num = 0;
            for (int i = 0; i < listInTimeStatistics.size(); i++) {
                if (getName.equals(listInTimeStatistics.get(i).toString().trim())) {
                    num++;
                }
            }
            listCutTime.add(String.valueOf(num));
        }
        if (allList != null && allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                String getName = allList.get(i);
                // Text between the first "<" and the first ">" goes to listBrand and the text
                // before "<" goes to listModel; "AB12-B<K>" gives brand "K" and model "AB12-B".
                String typeS = getName.substring(getName.indexOf("<") + 1, getName.indexOf(">"));
                String brandS = getName.substring(0, getName.indexOf("<"));
                listBrand.add(typeS);
                listModel.add(brandS);
            }
        }
        // The total and the adapter rebuild are left to message 8, which MyHandler handles on the
        // looper it was created on.
        Message msg = new Message();
        msg.what = 8;
        mHandler.sendMessage(msg);
    }

    /**
     * 下拉菜单点击监听器
     */
    class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
        //Spinner选中一个项目后触发的事件
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
            // Only records the position; the next reset press applies it.
            selectTypeId = arg2;
        }

        //Spinner没有选中任何项目的时候触发的事件
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 静态内部类Handler,避免内存泄露
     */
    private static class MyHandler extends Handler {
        /**
         * Holding the fragment weakly keeps a queued message 8 from keeping a destroyed fragment
         * in memory.
         */
        private WeakReference<DayFragment> reference;

        public MyHandler(DayFragment activity) {
            reference = new WeakReference<DayFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DayFragment fragment = reference.get();// 拿到弱引用
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 8:
                    // Sums the counts parsed as integers, so ["2","1"] shows a total of 3.
                    int numAll = 0;
                    if (fragment.listCutTime != null && fragment.listCutTime.size() > 0) {
                        for (int i = 0; i < fragment.listCutTime.size(); i++) {
                            int num = Integer.parseInt(fragment.listCutTime.get(i));
                            numAll += num;
                        }
                    }
                    fragment.tv_all_num.setText(fragment.getString(R.string.cut_num) + "(" + String.valueOf(numAll) + ")");
                    // Both branches build a new adapter over the same three lists; a zero total
                    // also clears the lists first, so the list view ends up empty.
                    if (numAll == 0) {
                        fragment.listBrand.clear();
                        fragment.listModel.clear();
                        fragment.listCutTime.clear();
                        fragment.adapter = new DayStatisticsListAdapeter(fragment.getActivity(), fragment.listBrand, fragment.listModel, fragment.listCutTime);
                        fragment.list_show_brand.setAdapter(fragment.adapter);
                        fragment.adapter.notifyDataSetChanged();
                    } else {
                        fragment.adapter = new DayStatisticsListAdapeter(fragment.getActivity(), fragment.listBrand, fragment.listModel, fragment.listCutTime);
                        fragment.list_show_brand.setAdapter(fragment.adapter);
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {// 清空handler消息队列
            // Removes any pending message 8 so it is not handled after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
