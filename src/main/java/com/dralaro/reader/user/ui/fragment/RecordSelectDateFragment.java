/*
 * Month picker for the record screens. It reads the current date string from its arguments, builds
 * the list of months from MIN_DATE_MILLIS to now, and shows them in a RecyclerView scrolled to the
 * current month. Tapping a row stores that month in currentDate, puts it in a result Intent under
 * CURRENT_DATE_KEY with RESULT_OK, and finishes. The inner adapter reads dateList and currentDate
 * straight from the fragment, so onCreate must build them before onCreateView attaches the
 * adapter.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.api.AppConstants;

import app.ui.DateHelper;

public class RecordSelectDateFragment extends BaseFragment {

    /**
     * The same key carries the caller's month in the arguments and the chosen month in the result,
     * so one key round-trips the value.
     */
    public static final String CURRENT_DATE_KEY = "BUNDLE_CURRENT_DATE";
    // 最小可设置的日期的时间戳
    public static final long MIN_DATE_MILLIS = 1669824720000L;
    public ViewGroup rootView;
    public RecyclerView dateRecyclerView;
    public SelectDateAdapter dateAdapter;
    /**
     * 可选日期的列表
     * 默认是：当前日期-{@link RecordSelectDateFragment#MIN_DATE_MILLIS}
     */
    public List<String> dateList;
    /**
     * 当前选择的日期
     */
    public String currentDate;

    /**
     * Index of the month matching currentDate, used only for the first scroll; it stays 0, the
     * first month, when nothing matches.
     */
    public int selectedIndex;
    /**
     * Created on first use and then reused, so a later call overwrites the same extra.
     */
    public Intent resultIntent;

    private void bindBackButton() {
        rootView.findViewById(R.id.iv_back).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Back leaves without going through setResult(String), so no month is put into a
                // result here.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the caller has to pass a Bundle; if the key is
        // missing, currentDate is null and no row matches.
        currentDate = getArguments().getString(CURRENT_DATE_KEY);
        long max = DateUtil.getNowMills(); // 当前日期
        // The clamp keeps the end no earlier than the start, so a device clock set before
        // MIN_DATE_MILLIS still gives a valid range.
        if (max < MIN_DATE_MILLIS) max = MIN_DATE_MILLIS; // 最小日期
        // Order and format come from DateHelper.getMonthsBetween; the matching below needs these
        // strings to use the same format as currentDate.
        dateList = DateHelper.getMonthsBetween(MIN_DATE_MILLIS, max);
        // The first exact match wins; for example, if currentDate equals dateList.get(5),
        // selectedIndex becomes 5 and the list opens on the sixth row.
        for (int i = 0; i < dateList.size(); i++) {
            if (TextUtils.equals(currentDate, dateList.get(i))) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_record_select_date, null);
        dateRecyclerView = rootView.findViewById(R.id.rv_date);
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dateAdapter = new SelectDateAdapter();
        dateRecyclerView.setAdapter(dateAdapter);
        // Uses the index found in onCreate, which runs before this method.
        dateRecyclerView.scrollToPosition(selectedIndex);
        bindBackButton();
        return rootView;
    }

    /**
     * Overload of the base setResult(int, Intent): it stores the month in resultIntent, reports
     * RESULT_OK and closes the page. A row tap is the only path in this class that returns a date.
     */
    public void setResult(String date) {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        resultIntent.putExtra(CURRENT_DATE_KEY, date);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public class SelectDateAdapter extends RecyclerView.Adapter<SelectDateAdapter.DateViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
            String date = dateList.get(position);
            holder.dateText.setText(date);
            // Selection compares each row with currentDate rather than with selectedIndex, so the
            // highlight follows currentDate.
            boolean isSelected = TextUtils.equals(currentDate, date);
            // Every visual property is set in both branches, so a recycled holder never keeps the
            // previous row's selected look.
            holder.dateText.getPaint().setFakeBoldText(isSelected);
            holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            holder.dateText.setTextColor(isSelected ? holder.selectedTextColor : holder.normalTextColor);
            // COMPLEX_UNIT_PX applies the AppConstants sizes as raw pixels with no further
            // scaling.
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? holder.selectedTextSize : holder.normalTextSize);
            holder.itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // currentDate is set before the result, so it matches the month returned.
                    currentDate = dateList.get(position);
                    setResult(currentDate);
                }
            });
        }

        @NonNull
        @Override
        public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are built in code: a full-width RelativeLayout, dp_56 high, which
            // DateViewHolder fills.
            RelativeLayout contentView = new RelativeLayout(getContext());
            contentView.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56)));
            return new DateViewHolder(contentView);
        }

        @Override
        public int getItemCount() {
            // One row per month built in onCreate; nothing in this class changes the list
            // afterwards.
            return dateList.size();
        }

        public class DateViewHolder extends RecyclerView.ViewHolder {
            /**
             * Both size and color pairs are copied from AppConstants when each holder is created,
             * and onBindViewHolder picks one of each per row.
             */
            public int selectedTextSize = AppConstants.TEXT_SIZE_HEADER_3;
            public int normalTextSize = AppConstants.TEXT_SIZE_NORMAL_1;
            public int normalTextColor = AppConstants.COLOR_TEXT_40;
            public int selectedTextColor = AppConstants.COLOR_TEXT_80;

            public TextView dateText;
            public ImageView checkIcon;

            public DateViewHolder(@NonNull ViewGroup itemView) {
                super(itemView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                dateText = new TextView(getContext());
                // A generated id lets the check icon be placed LEFT_OF the text.
                dateText.setId(View.generateViewId());
                itemView.addView(dateText, params);
                // The params variable is reused for the icon, since the text has already received
                // its own object.
                params = new RelativeLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_14), ResourceUtil.getDimen(R.dimen.dp_14));
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.LEFT_OF, dateText.getId());
                // The icon sits to the left of the centered text, vertically centered, with an
                // AppConstants.DP_8 gap between them.
                params.rightMargin = AppConstants.DP_8;
                checkIcon = new ImageView(getContext());
                checkIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_check_mark));
                itemView.addView(checkIcon, params);
            }
        }
    }
}
