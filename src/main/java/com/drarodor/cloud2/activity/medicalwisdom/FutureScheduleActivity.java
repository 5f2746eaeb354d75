/*
 * Shows a department's schedules for one hospital and lets the user narrow them by date and by
 * category. Hospital, department, token and registration type come from preferences. onCreate sets
 * up the calendar button, the new-clinic top bar and the seven-day week strip according to
 * registration type and clinic mode. It then either shows schedules passed in the intent or calls
 * initData. Dates picked in the popup calendar or the week strip go into the static
 * CalendarDateAdapter.selectedDates list and trigger requestSchedulesByDate, while "all time" and
 * the non-appointment modes call requestSchedules. Both requests report to requestCallback, which
 * rebuilds allSchedules; the category filter copies the matching groups into displayedSchedules
 * for the list adapter and switches between the list and the empty notice.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CalendarDateAdapter;
import com.drarodor.cloud2.adapter.ScheduleListAdapter;
import com.drarodor.cloud2.adapter.WeekDateAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CalendarBean;
import com.drarodor.cloud2.activity.bean.ClinicModeHolder;
import com.drarodor.cloud2.activity.bean.ClinicSelectDateBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.activity.bean.ScheduleInfoExpand;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.ApiRequester;
import com.drarodor.cloud2.common.Constants;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingHelper;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils;
import com.drarodor.cloud2.medcard.ServerConfig;
import com.drarodor.cloud2.prefs.PrefsHelper;
import com.drarodor.cloud2.view.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 号源
 *
 */
public class FutureScheduleActivity extends BaseActivity {
    private MyGridView dateGridView;
    private CalendarDateAdapter calendarAdapter;
    private LinearLayout sureLayout;
    private TextView allTimeText; // 全部时间
    private TextView selectedDateText; // 选中的日期
    private TextView categoryText; // 号别主要是（2专家/1普通/“”全部）
    private RecyclerView weekRecycler;
    private WeekDateAdapter weekAdapter;
    private View weekSelectLayout;
    private View selectedDateLayout;
    private View clinicTopLayout;
    private View selectCategoryLayout;
    private ImageView dateArrowImage;

    private TextView noticeText;

    private RelativeLayout calendarLayout;
    private Button calendarButton;
    private ListView schemeListView; // 号源列表
    private RelativeLayout noScheduleLayout;
    private ScheduleListAdapter scheduleAdapter;
    private PopupWindow datePopup; // 日期选择窗口
    private PopupWindow categoryPopup; // 类别选择窗口
    private View popupView;

    /**
     * One helper shows and dismisses the progress dialog for both request kinds; requestCallback
     * and the cancel listener both dismiss it.
     */
    private final LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * One client serves every request on this screen, so cancelling the loading dialog cancels
     * whichever request is in flight.
     */
    protected ApiRequester httpClient = new ApiRequester();

    private final int defaultFlag = 1;
    // 待显示的排班信息
    private ArrayList<ScheduleInfoExpand> displayedSchedules = ListUtils.newArrayList();
    /**
     * Holds every schedule group from the last successful response, unfiltered; displayedSchedules
     * is only the part of it that matches categoryFilter.
     */
    private ArrayList<ScheduleInfoExpand> allSchedules = ListUtils.newArrayList(); // 添加请求到的全部排班数据
    /**
     * Read once when the activity object is built, so a preference change made while this screen
     * is open is not seen until it is recreated.
     */
    private String hosId = PrefsHelper.getString("hosId", "");
    /**
     * Registration type code; it is compared with the Constants.RegisterType codes to pick the
     * date UI, the default query and the isFlexible flag.
     */
    private String registrationType = PrefsHelper.getString("sign", "");

    /**
     * Calendar cells for the date popup; clickChooseDate rebuilds the list each time, and the "all
     * time" handler reads it to pick the dates that are not read-only.
     */
    List<CalendarBean> calendarBeans = ListUtils.newArrayList();

    /**
     * Empty means all categories; "1" and "2" are the two codes the category popup sets, and
     * showEmptyNotice picks its message by the same three values.
     */
    private String categoryFilter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depart_scheme_);

        // selectedDates is a static list shared by every instance, so a selection left by an
        // earlier visit would otherwise carry over into this screen.
        if (CalendarDateAdapter.selectedDates != null && CalendarDateAdapter.selectedDates.size() > 0) {
            CalendarDateAdapter.selectedDates.clear();
        }

        ActivityCollector.addActivity(this);

        // Per-hospital setting keyed by hosId; only the value "0" can make the calendar button
        // appear.
        String ifShowCalendars = PrefsHelper.getStringForKey("IF_SHOW_CALENDARS",
                hosId, "");
        calendarButton = (Button) findViewById(R.id.btn_calendar);
        weekRecycler = (RecyclerView) findViewById(R.id.week_recycler);
        weekSelectLayout = findViewById(R.id.week_select_layout);

        selectedDateText = (TextView) findViewById(R.id.selected_date_text);
        selectedDateLayout = findViewById(R.id.selected_date_layout);
        dateArrowImage = (ImageView) findViewById(R.id.date_arrow_img);
        noticeText = (TextView) findViewById(R.id.notice_text);
        selectCategoryLayout = findViewById(R.id.select_category_type_layout);
        clinicTopLayout = findViewById(R.id.xy3_new_clinic_top_layout);
        categoryText = (TextView) findViewById(R.id.category_text);
        calendarLayout = (RelativeLayout) findViewById(R.id.rl_calendar);

        // The calendar button shows only when the hospital setting IF_SHOW_CALENDARS is "0" and
        // the registration type is neither day registration nor elastic clinic. In new clinic
        // mode the top bar's date selector takes its place.
        if (StringUtils.isNotEmpty(ifShowCalendars)
                && ifShowCalendars.equals("0")
                && !registrationType.equals(Constants.RegisterType.DAY_REGISTRATION.getCode())
                && !registrationType.equals(Constants.RegisterType.ELASTIC_CLINIC.getCode())
                ) {
            // In new clinic mode the top bar's selected-date row opens the same date popup, so the
            // separate calendar button is hidden to avoid two entry points.
            if(ClinicModeHolder.isClinicNewMode()){
                calendarButton.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.GONE);
            }else {
                calendarButton.setVisibility(View.VISIBLE);
                calendarLayout.setVisibility(View.VISIBLE);
                calendarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickChooseDate(v);
                    }
                });
            }
        } else {
            calendarButton.setVisibility(View.GONE);
        }

        backButton = (Button) findViewById(R.id.iv_backtitle);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the shared selection before finishing so the next screen that uses
                // CalendarDateAdapter starts empty; the hardware back key in onKeyDown finishes
                // without this step.
                if (CalendarDateAdapter.selectedDates != null && CalendarDateAdapter.selectedDates.size() > 0) {
                    CalendarDateAdapter.selectedDates.clear();
                }

                FutureScheduleActivity.this.finish();
            }
        });
        schemeListView = (ListView) findViewById(R.id.future_scheme);

        //listview 添加Footerview
        View footerView = this.getLayoutInflater().inflate(R.layout.listview_footer_layout, null, true);
        // The footer is added before setAdapter, which is the order older ListView versions
        // require for header and footer views.
        schemeListView.addFooterView(footerView);

        // The adapter keeps a reference to displayedSchedules, so later updates refill this same
        // list in place and call notifyDataSetChanged rather than replacing the field.
        scheduleAdapter = new ScheduleListAdapter(this, displayedSchedules);
        schemeListView.setAdapter(scheduleAdapter);
        scheduleAdapter.notifyDataSetChanged();

        noScheduleLayout = (RelativeLayout) findViewById(R.id.rl_no_schedule);
        setTitle(PrefsHelper.getString("departName", ""));

        // For the 301 system coming from a doctor search, the caller's serialized schedules are
        // shown directly and no request is sent; in every other case initData loads from the
        // server.
        if(ServerConfig.isH301Sys() && "doctorSearch".equals(getIntent().getStringExtra("type"))) {
            ArrayList<ScheduleInfoExpand> scheduleDataOf301 = (ArrayList<ScheduleInfoExpand>) getIntent().getSerializableExtra("scheduleDataOf301");
            if(scheduleDataOf301 != null && scheduleDataOf301.size() != 0) {
                displayedSchedules.clear();
                displayedSchedules.addAll(scheduleDataOf301);
                scheduleAdapter.notifyDataSetChanged();
            }
            setTitle("医生");
        } else {
            initData();
        }
        // The category selector is wired in every new-mode case, but the date row is clickable
        // only for appointment registration, because day and elastic registration always show
        // today.
        if(ClinicModeHolder.isClinicNewMode()) {
            clinicTopLayout.setVisibility(View.VISIBLE);
            if(Constants.RegisterType.APPOINMENT_REGISTRATION.getCode().equals(registrationType)) {
                selectedDateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickChooseDate(v);
                    }
                });
            }
            selectCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseCategoryTypeWindow(v);
                }
            });
        } else {
            clinicTopLayout.setVisibility(View.GONE);
        }

        // Runs after initData, so weekAdapter is still null during the first request; that
        // request's date is already tomorrow, the same day the strip marks as selected.
        initWeekSelector();
    }

    /**
     * Joins the dates into one label, each converted from yyyyMMdd to MM-dd with the list
     * separator after it. For example, two dates give "MM-dd、MM-dd" once the trailing separator is
     * removed. Null or empty input leaves the current label unchanged.
     */
    private void showSelectedDates(List<String> dates) {
        if(selectedDateText == null || dates == null || dates.size() == 0) {
            return;
        }
        String dateText = "";
        for (String date:dates) {
            dateText = dateText + DateUtils.formatDate(date, "yyyyMMdd", "MM-dd") + "、";
        }
        if(!TextUtils.isEmpty(dateText)) {
            // Drops the separator appended after the last date.
            dateText = dateText.substring(0, dateText.length() - 1);
        }
        selectedDateText.setText(dateText);
    }

    private void setCategoryText(String str) {
        categoryText.setText(str);
    }

    /**
     * Picks the first query. In new clinic mode, appointment registration defaults to tomorrow and
     * queries by date, while day and elastic registration show today and run the general query.
     * Any other type in new mode sends no request. Outside new mode the general query always runs.
     */
    private void initData() {
        if(ClinicModeHolder.isClinicNewMode()) {
            if(Constants.RegisterType.APPOINMENT_REGISTRATION.getCode().equals(registrationType)) {
                List<String> datelist = new ArrayList<String>();
                String date = DateUtils.addDays(DateUtils.getCurrentDate("yyyyMMdd"), "yyyyMMdd", 1);//默认选中下一天
                datelist.add(date);
                // The default date goes into the shared selectedDates before the request, so a
                // popup opened later starts with tomorrow already picked.
                saveSelectedDates(datelist);
                showSelectedDates(datelist);
                requestSchedulesByDate(datelist);
            } else if(Constants.RegisterType.DAY_REGISTRATION.getCode().equals(registrationType) ||
                    Constants.RegisterType.ELASTIC_CLINIC.getCode().equals(registrationType)) {
                // Day and elastic registration have no date choice, so the arrow that suggests one
                // is hidden.
                dateArrowImage.setVisibility(View.GONE);
                String date = DateUtils.getCurrentDate("MM-dd");
                selectedDateText.setText(date);
                requestSchedules();
            }
        } else {
            requestSchedules();
        }
    }

    /**
     * Replaces the shared selection with the given list; the list passed in is copied element by
     * element, not kept.
     */
    private void saveSelectedDates(List<String> list) {
        if(CalendarDateAdapter.selectedDates != null) {
            CalendarDateAdapter.selectedDates.clear();
            CalendarDateAdapter.selectedDates.addAll(list);
        }
    }

    /**
     * The week strip exists only for appointment registration in new clinic mode; in every other
     * case weekAdapter stays null, which the date popup's confirm handler checks for.
     */
    private void initWeekSelector() {
        if(registrationType.equals(Constants.RegisterType.APPOINMENT_REGISTRATION.getCode())) {
            if(ClinicModeHolder.isClinicNewMode()) {
                weekSelectLayout.setVisibility(View.VISIBLE);
                List<ClinicSelectDateBean> dates = buildWeekDates();
                weekAdapter = new WeekDateAdapter(dates, this);
                weekAdapter.setOnDateSelectListener(new WeekDateAdapter.DateSelectListener() {
                    @Override
                    public void onDateSelected(String date) {
                        List<String> datelist = new ArrayList<String>();
                        datelist.add(date);
                        showSelectedDates(datelist);
                        saveSelectedDates(datelist);
                        requestSchedulesByDate(datelist);
                    }
                });
                // Seven columns match the seven dates from buildWeekDates, so the strip fills one
                // row.
                weekRecycler.setLayoutManager(new GridLayoutManager(this, 7));
                weekRecycler.setAdapter(weekAdapter);
            }
        }
    }

    /**
     * Builds the next seven days, from tomorrow (offset 1) to seven days ahead (offset 7), and
     * marks only the first one selected, in step with initData's default of tomorrow.
     */
    private List<ClinicSelectDateBean> buildWeekDates() {
        List<ClinicSelectDateBean> dates = new ArrayList<ClinicSelectDateBean>();
        String today = DateUtils.getCurrentDate("yyyyMMdd");
        for (int i = 0; i < 7 ; i++) {
            String date = DateUtils.addDays(today, "yyyyMMdd",i+1);
            ClinicSelectDateBean dateBean = new ClinicSelectDateBean();
            if(i == 0) {
                dateBean.setSelected(true);
            }
            dateBean.setCompletDate(date);
            dates.add(dateBean);
        }
        return dates;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 请求号源数据
     */
    private void requestSchedules() {
        // Without a network the user is told and no loading dialog is opened, so nothing is left
        // to dismiss.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        // The function code comes from the launching intent, unlike requestSchedulesByDate, which
        // always uses the same code.
        String functionCode = getIntent().getStringExtra("functionCode");
        JSONObject params = new JSONObject();
        try {
            params.put("sysCode", PrefsHelper.getString("sysCode", null));
            params.put("hosId", hosId);
            if (ServerConfig.isXy3eySys()) {//根据特殊挂号模式，传父科室或子科室
                // On the Xy3ey system, elastic clinic always sends its own deptid. Otherwise
                // special mode "0", also the default when unset, sends the parent department plus
                // specialtyId, and any other mode sends deptid. Every other system always sends
                // deptid.
                if (registrationType
                        .equals(Constants.RegisterType.ELASTIC_CLINIC.getCode())) {
                    params.put("deptId", PrefsHelper.getString("deptid", null));
                } else {
                    if ("0".equals(PrefsHelper.getString("REGISTRATION_SPECIAL_MODE", "0"))) {
                        params.put("deptId", PrefsHelper.getString("parentDeptid", null));
                        params.put("specialtyId", PrefsHelper.getString("specialtyId", null));
                    } else {
                        params.put("deptId", PrefsHelper.getString("deptid", null));
                    }
                }
            } else {
                params.put("deptId", PrefsHelper.getString("deptid", null));
            }
            // isFlexible is "0" only for elastic clinic and "1" for every other type, so the
            // server can tell the two kinds of schedule apart.
            if (registrationType.equals(Constants.RegisterType.ELASTIC_CLINIC.getCode())) {
                params.put("isFlexible", "0");
            } else {
                params.put("isFlexible", "1");
            }

            // Cancelling this dialog runs loadingDismissListener, which aborts the request as
            // well.
            loadingHelper.show(this, "正在查询中...", loadingDismissListener);

            // Flag 1 is the only value onResponse handles, so both request methods must pass it
            // for their results to be shown.
            httpClient.request(functionCode, params.toString(),
                    PrefsHelper.getString("token", ""), requestCallback,
                    1);
        } catch (JSONException e) {
        }
    }

    /**
     * 根据日期获取排班
     * @param dates
     */
    private void requestSchedulesByDate(List<String>dates) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        // Fixed function code for the by-date query, used whatever code the intent carried.
        String functionCode = "100729";
        // The fastjson object is used here because it serializes the List put under schDateList as
        // a JSON array of date strings.
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        try {
            params.put("sysCode", PrefsHelper.getString("sysCode", null));
            params.put("hosId", hosId);
            if (ServerConfig.isXy3eySys()) {//根据特殊挂号模式，传父科室或子科室
                if ("0".equals(PrefsHelper.getString("REGISTRATION_SPECIAL_MODE", "0"))) {
                    params.put("deptId", PrefsHelper.getString("parentDeptid", null));
                    params.put("specialtyId", PrefsHelper.getString("specialtyId", null));
                } else {
                    params.put("deptId", PrefsHelper.getString("deptid", null));
                }
            } else {
                params.put("deptId", PrefsHelper.getString("deptid", null));
            }
            // The caller's list is sent as given; it may be the static selectedDates list itself
            // when called from the date popup.
            params.put("schDateList", dates);
            loadingHelper.show(this, "正在查询中...", loadingDismissListener);

            httpClient.request(functionCode, params.toString(),
                    PrefsHelper.getString("token", ""), requestCallback,
                    1);
        } catch (Exception e) {
        }
    }

    /**
     * 选择日期按钮点击事件
     *
     */
    public void clickChooseDate(View v) {

        // Per-hospital number of days that can be booked ahead; when unset, numberAdd stays 0.
        String advanceDays = PrefsHelper.getStringForKey("HOS_RESERVATION_TYPE_3", hosId, "");

        int numberAdd = 0;
        if (StringUtils.isNotEmpty(advanceDays)) {
            numberAdd = Integer.parseInt(advanceDays);
        }

        Calendar cal = Calendar.getInstance();
        Date today = new Date();
        // Any non-empty type other than real-time registration starts the calendar at tomorrow and
        // shortens the span by one day. For example, a setting of 7 becomes 6 counted from
        // tomorrow. Real-time registration, or an empty type, keeps today and the full span.
        if (StringUtils.isNotEmpty(registrationType)
                && !registrationType.equals(Constants.RegisterType.REALTIME_REGISTRATION
                .getCode())) {
                cal.setTime(today);
                cal.add(Calendar.DAY_OF_MONTH, 1); // 预约挂号从第二天开始显示
                today = cal.getTime();
                numberAdd = numberAdd - 1;
        }

        // The calendar list, grid and popup are rebuilt on every click, so cell states come fresh
        // from DateUtils each time while the selection lives in the static selectedDates.
        calendarBeans = DateUtils.getCalendarList(today, numberAdd, DateUtils.DEFAULT_FORMAT);
        popupView = getLayoutInflater().inflate(R.layout.comm_calendar,
                null);
        dateGridView = (MyGridView) popupView.findViewById(R.id.gv_calendar);
        View blankView = popupView.findViewById(R.id.blank_view);
        calendarAdapter = new CalendarDateAdapter(calendarBeans, this);
        dateGridView.setAdapter(calendarAdapter);
        calendarAdapter.notifyDataSetChanged();

        sureLayout = (LinearLayout) popupView.findViewById(R.id.rl_sure);
        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared list the calendar grid works on, not a copy, so it reflects the
                // taps made in this popup.
                List<String> selectedDates = CalendarDateAdapter.selectedDates;
                datePopup.dismiss();
                // With nothing picked the popup just closes and the current list stays. Otherwise
                // the week strip's highlight is cleared, because the popup selection may span
                // several days.
                if (selectedDates.size() > 0) {
                    // 请求号源, 日期
                    requestSchedulesByDate(selectedDates);
                    if(weekAdapter != null) {
                        weekAdapter.resetSelection();
                    }
                    showSelectedDates(selectedDates);
                }
            }
        });

            allTimeText = (TextView) popupView.findViewById(R.id.tv_alltime);
            allTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CalendarDateAdapter.selectedDates != null && CalendarDateAdapter.selectedDates.size() > 0) {
                        CalendarDateAdapter.selectedDates.clear();
                    }
                    // Selects every date the calendar lets the user book, skipping read-only
                    // cells, so the label shows the full bookable range.
                    for (CalendarBean bean:calendarBeans) {
                        if(bean.isReadOnly()) continue;
                        CalendarDateAdapter.selectedDates.add(bean.getDateStr());
                    }
                    showSelectedDates(CalendarDateAdapter.selectedDates);
                    datePopup.dismiss();
                    // "All time" uses the general query without a date list rather than sending
                    // every date to requestSchedulesByDate.
                    requestSchedules();
                }
            });

        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopup.dismiss();
            }
        });

        // 创建PopupWindow对象，指定宽度和高度
        Display display = getWindowManager().getDefaultDisplay();
        // The popup is sized to the whole display, and blank_view fills the space outside the
        // calendar so a tap there dismisses it.
        datePopup = new PopupWindow(popupView, display.getWidth(),
                display.getHeight(), true);
        // 设置背景
        datePopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置取能得到焦点
        datePopup.setFocusable(true);
        // 设置点击popupwindow外屏幕其它地方消失
        datePopup.setOutsideTouchable(true);
        datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                datePopup.dismiss();
            }
        });
        // 显示PopupWindow
        datePopup.showAsDropDown(v);
    }

    /**
     * Returns a new list. It is empty when nothing has loaded, holds every group when the category
     * is empty, and otherwise holds only the groups whose categorCode equals the category exactly.
     * For example, "2" keeps only groups coded "2".
     */
    private List<ScheduleInfoExpand> filterByCategory(String category) {
        List<ScheduleInfoExpand> list = new ArrayList<ScheduleInfoExpand>();
        if(allSchedules == null || allSchedules.size() == 0){
            return list;
        }
        if(TextUtils.isEmpty(category)) {
            list.addAll(allSchedules);
        } else {
            for (ScheduleInfoExpand item:allSchedules) {
                if(category.equals(item.getCategorCode())) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 点击号别，显示popupwindow
     *
     * @param v
     */
    public void showChooseCategoryTypeWindow(View v) {
        // The category popup is built once and shown again on later clicks, so the highlight
        // colours set by the last choice persist.
        if(categoryPopup != null) {
            categoryPopup.showAsDropDown(v);
            return;
        }
        popupView = getLayoutInflater().inflate(
                R.layout.select_catory_layout, null);

        final TextView allCategoryText = (TextView) popupView.findViewById(R.id.all_category_text);
        final TextView specialistText = (TextView) popupView.findViewById(R.id.zhuanjia_text);
        final TextView generalText = (TextView) popupView.findViewById(R.id.putong_text);

        View blankView = popupView.findViewById(R.id.blank_view);
        Display display = getWindowManager().getDefaultDisplay();
        categoryPopup = new PopupWindow(popupView, display.getWidth(),
                display.getHeight(), true);

        allCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice sets categoryFilter before refreshScheduleList runs, because the
                // refresh and its empty-state message both read the field.
                categoryFilter = "";

                allCategoryText.setTextColor(getResources().getColor(R.color.blue));
                specialistText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));
                generalText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));

                categoryPopup.dismiss();
                setCategoryText("全部号别");

                refreshScheduleList();
            }
        });

        specialistText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryFilter = "2";

                specialistText.setTextColor(getResources().getColor(R.color.blue));
                generalText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));
                allCategoryText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));

                categoryPopup.dismiss();
                setCategoryText("专家");

                refreshScheduleList();
            }
        });

        generalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryFilter = "1";

                specialistText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));
                generalText.setTextColor(getResources().getColor(R.color.blue));
                allCategoryText.setTextColor(getResources().getColor(R.color.default_gray_textcolor));

                categoryPopup.dismiss();
                setCategoryText("普通");

                refreshScheduleList();
            }
        });

        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        // 设置取能得到焦点
        categoryPopup.setFocusable(true);
        // 设置点击popupwindow外屏幕其它地方消失
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.showAsDropDown(v);
    }

    /**
     * Applies categoryFilter to allSchedules without a new request. It shows the list or the
     * category-specific empty notice, then refills displayedSchedules in place for the adapter.
     */
    private void refreshScheduleList() {
        List<ScheduleInfoExpand> datas = filterByCategory(categoryFilter);
        if (scheduleAdapter != null && datas != null && displayedSchedules != null) {
            if (datas.size() == 0) { // 若无排班
                showEmptyNotice();
            } else { // 取列表
                showScheduleList();
            }
            // Cleared even when the filtered result is empty, so groups from an earlier filter or
            // response do not stay on screen.
            displayedSchedules.clear();// 清除原有的排班
            displayedSchedules.addAll(datas);
            scheduleAdapter.notifyDataSetChanged();
        } else {
            showEmptyNotice();
        }
    }

    /**
     * The message depends on which category is filtered: empty, "1" or "2", each with its own
     * text.
     */
    private void showEmptyNotice() {
        String noticeStr = "当前无排班";
        if("".equals(categoryFilter)) {
            noticeStr = "当前无排班";
        } else if("1".equals(categoryFilter)) {
            noticeStr = "无普通号门诊";
        } else if("2".equals(categoryFilter)) {
            noticeStr = "无专家号门诊";
        }
        noticeText.setText(noticeStr);
        setViewVisiableBySynchronization(noScheduleLayout);
        setViewGoneBySynchronization(schemeListView);
    }

    private void showScheduleList() {
        setViewVisiableBySynchronization(schemeListView);
        setViewGoneBySynchronization(noScheduleLayout);
    }


    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity();
        super.onDestroy();
    }

    /**
     * activity跳转返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 18 are ignored. For any other request, result 1 or 9 is passed
        // back to this screen's caller before it closes, and every other result keeps the screen
        // open.
        if (requestCode != 18) {
            if (resultCode == 1) {
                setResult(1);
                finish();
            } else if (resultCode == 9) {
                setResult(9);
                finish();
            }
        }
    }

    /**
     * 加载取消监听
     */
    private final LoadingHelper.LoadingCallback loadingDismissListener = new LoadingHelper.LoadingCallback() {
        // Aborts the running request together with the dialog, so a cancelled query never reaches
        // requestCallback.
        @Override
        public void onCancel() {
            httpClient.cancel();
            loadingHelper.dismiss();
        }
    };

    /**
     * 请求回调
     */
    private final ResponseHandler.RequestCallback requestCallback = new ResponseHandler.RequestCallback() {
        @Override
        public void onResponse(String responseStr, int flag) {
            // Dismissed first, so the dialog closes whatever the response holds.
            loadingHelper.dismiss();

            if (flag == 1) {
                // 解析json串
                JSONObject responseObject = JsonUtils.parseObject(responseStr);
                String retCode = JsonUtils.getString(responseObject, "code");
                if ("0".equals(retCode)) {
                    // The previous groups are dropped before parsing, so allSchedules holds only
                    // this response, or nothing if it has no data.
                    if (allSchedules != null && allSchedules.size() > 0) {
                        allSchedules.clear();
                    }
                    JSONObject dataObject = JsonUtils.getJSONObject(responseObject, "data");
                    if(dataObject != null) {
                        JSONArray dataListArray = JsonUtils.getJSONArray(dataObject, "dataList");
                        // Each element of dataList becomes one group holding its category code and
                        // name and the parsed schemeList. A group whose schemeList is missing or
                        // empty is still added with an empty item list.
                        if(dataListArray != null && dataListArray.length() > 0) {
                            int arraySize = dataListArray.length();
                            for (int i = 0; i < arraySize; i++) {
                                JSONObject dataObj = JsonUtils.getJSONObjectAt(dataListArray, i);
                                String categorName = JsonUtils.getString(dataObj, "categorName");
                                String categorCode = JsonUtils.getString(dataObj, "categorCode");
                                JSONArray schemeArray = JsonUtils.getJSONArray(dataObj, "schemeList");
                                ScheduleInfoExpand scheduleGroup = new ScheduleInfoExpand();
                                List<ScheduleInfo2> items = ListUtils.newArrayList();
                                if(schemeArray != null && schemeArray.length() > 0) {
                                    int schemeSize = schemeArray.length();
                                    for (int j = 0; j < schemeSize; j++) {
                                        JSONObject schemeObj = JsonUtils.getJSONObjectAt(schemeArray, j);
                                        items.add(getScheduleInfo(schemeObj));
                                    }
                                }
                                scheduleGroup.setCategorCode(categorCode);
                                scheduleGroup.setCategorName(categorName);
                                scheduleGroup.setSchemeList(items);
                                allSchedules.add(scheduleGroup);
                            }
                        } else {
                            // An empty dataList shows an alert; the refresh below then finds
                            // allSchedules empty and shows the empty notice as well.
                            alertMyDialog("该科室下暂无排班");
                        }

                        // Filtering runs after every successful parse, so the current category
                        // choice also applies to newly loaded data.
                        refreshScheduleList();
                    } else {
                        showEmptyNotice();
                    }
                } else if (JsonUtils.getString(responseObject, "code").equals("501") ) {
                    // Code "501" leads to getCaptcha instead of showing a result; every other
                    // failure code shows the no-schedule layout.
                    getCaptcha();
                } else {
                    setViewVisiableBySynchronization(noScheduleLayout);
                    setViewGoneBySynchronization(schemeListView);
                }
            }
        }
    };

    /**
     * One scheme of the schedule answer.
     */
    private ScheduleInfo2 getScheduleInfo(JSONObject schemeObj) {
        // Copies the listed fields of one scheme into a new ScheduleInfo2, each read through
        // JsonUtils by its own key.
        ScheduleInfo2 info = new ScheduleInfo2();
        info.schemeId = JsonUtils.getString(schemeObj, "schemeId");
        info.docId = JsonUtils.getString(schemeObj, "docId");
        info.docName = JsonUtils.getString(schemeObj, "docName");
        info.resDate = JsonUtils.getString(schemeObj, "resDate");
        info.resTimeSign = JsonUtils.getString(schemeObj, "resTimeSign");
        info.regFee = JsonUtils.getString(schemeObj, "regFee");
        info.fee = JsonUtils.getString(schemeObj, "fee");
        info.categor = JsonUtils.getString(schemeObj, "categor");
        info.categorName = JsonUtils.getString(schemeObj, "categorName");
        // remainNum is the only field read as an int; all the others are kept as strings.
        info.remainNum = JsonUtils.getInt(schemeObj, "remainNum");
        return info;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly, without the clearing of selectedDates that the title
        // back button does; the next onCreate clears it instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
