/*
 * Shows the album's lessons in a list backed by one shared list that setData refills in place. The
 * adapter paints each row's number, title and free tag, and colours the title of the row whose
 * index equals the activity's static position. A tap hands the row index to the activity's static
 * instance. setData may run before or after onViewCreated, because notifiAdapter skips the refresh
 * while the adapter is still null.
 */
package com.app.pinealgland.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.model.SpecialDetailsModel;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lesson list of a course album. The lesson playing (SpecialDetailsActivity.position) is
 * highlighted; tapping a lesson asks the album screen to play it.
 */
public class SpecialDetailsFragment extends BaseFragment {
    private ListView lvCourse;
    private CourseAdapter adapter;
    /**
     * Created once and never replaced, because the adapter holds this same list; that is why
     * setData changes its contents instead of assigning a new list.
     */
    private List<SpecialDetailsModel.ZhiboInfo> zhiboInfos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_special_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvCourse = (ListView) view.findViewById(R.id.lv_course);
        // The adapter shares zhiboInfos, so lessons set before the view existed show up too.
        adapter = new CourseAdapter(getActivity(), zhiboInfos);
        lvCourse.setAdapter(adapter);
        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw row index is passed on; it lines up with zhiboInfos because no header
                // views are added to this list.
                SpecialDetailsActivity.mActivity.onItemplayVideo(position);
            }
        });
    }

    public void setData(List<SpecialDetailsModel.ZhiboInfo> list) {
        // Clear then copy keeps the adapter's reference valid; passing zhiboInfos itself as list
        // would empty it before the copy.
        zhiboInfos.clear();
        zhiboInfos.addAll(list);
        notifiAdapter();
    }

    public void notifiAdapter() {
        // Null until onViewCreated runs; data set earlier stays in zhiboInfos and shows once the
        // adapter is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class CourseAdapter extends ABaseAdapter<SpecialDetailsModel.ZhiboInfo, CourseViewHolder> {

        public CourseAdapter(Context context, List<SpecialDetailsModel.ZhiboInfo> list) {
            super(context, list);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_special_course;
        }

        @Override
        protected CourseViewHolder getVieHolder(View view, int position) {
            return new CourseViewHolder(view);
        }

        @Override
        protected void setViewHanlder(CourseViewHolder viewHolder, SpecialDetailsModel.ZhiboInfo entity, int position) {
            // Numbering is 1-based: row 0 shows "1".
            viewHolder.tvIndex.setText(String.valueOf(position + 1));
            viewHolder.tvTitle.setText(entity.getTitle());
            // Only the exact string "1" shows the free tag; null or any other value hides it.
            viewHolder.tvFree.setVisibility("1".equals(entity.getIsFree()) ? View.VISIBLE : View.GONE);
            // The static position is read on every bind, so after it changes the highlight moves
            // only when notifiAdapter redraws the rows; with position 2 the third row turns
            // orange.
            if (position == SpecialDetailsActivity.position) {
                viewHolder.tvTitle.setTextColor(Color.parseColor("#ff8a00"));
            } else {
                viewHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Looks up the three views once per inflated row so later binds reuse them.
     */
    class CourseViewHolder extends BaseViewHolder {
        TextView tvIndex;
        TextView tvTitle;
        TextView tvFree;

        public CourseViewHolder(View view) {
            super(view);
            tvIndex = (TextView) view.findViewById(R.id.tv_course_index);
            tvTitle = (TextView) view.findViewById(R.id.tv_course_title);
            tvFree = (TextView) view.findViewById(R.id.tv_course_free);
        }
    }
}
