/*
 * Builds the scrolling course home screen from two fixed header rows (course title, then course
 * info) followed by a flat `items` list of chapter rows and video rows, so adapter position p maps
 * to `items[p - 2]`. `bindCourse` flattens the chapter list into `items` and opens the first
 * enabled chapter that has videos. Taps on chapter rows reach `expandCallback`, which removes the
 * open chapter's videos and inserts the tapped chapter's videos right after it, through
 * `insertItem`/`removeItem` so list and adapter stay in step. `setDownloadFiles`, `updateProgress`
 * and `setExamTime` change shared state and then redraw every row. Row taps go to
 * `CourseActionListener`, and scroll requests go to `IndexListener`.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.SpanUtils;
import com.lantavel.mfstudy.media.TextFormatter;
import com.lantavel.mfstudy.model.bean.CourseDetailBean;
import com.lantavel.mfstudy.model.bean.ExamTimeBean;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;
import com.lantavel.mfstudy.ui.widget.CustomRoundProgressBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds: `getItemViewType` gives Title for position 0, Info for position 1, and Part or
     * Video for later positions, depending on whether the item there is a ChapterItem or a
     * VideoItem.
     */
    private final int viewTypeTitle = 1;
    private final int viewTypeInfo = 2;
    private final int viewTypePart = 3;
    private final int viewTypeVideo = 4;
    private final int viewTypeExtra = 5;

    /**
     * Given to every chapter row, this keeps at most one chapter open at a time, tracked by
     * `expandedChapter`. Video objects are ignored, and only ChapterItem selections change the
     * list.
     */
    private SelectionListener expandCallback = new SelectionListener() {

        @Override
        public void onSelected(Object selectedObj) {
            if (selectedObj instanceof CourseDetailBean.VideoItem) {
                return;
            }

            if (selectedObj instanceof CourseDetailBean.ChapterItem) {
                CourseDetailBean.ChapterItem selectedParentItem = (CourseDetailBean.ChapterItem) selectedObj;
                ArrayList<CourseDetailBean.VideoItem> videoList = selectedParentItem.getVideoList();
                // A chapter with no videos cannot open, so the method returns before the current
                // expansion is touched.
                if (videoList.size() <= 0) {
                    return;
                }

                // 关闭当前展开的部分
                if (expandedChapter != null) {
                    // Removing at `parentPos + 1` once per video works because each removal shifts
                    // the next video up into that slot. For a chapter at index 3 with 2 videos,
                    // index 4 is removed twice, which clears the old indices 4 and 5.
                    ArrayList<CourseDetailBean.VideoItem> videoItems = expandedChapter.getVideoList();
                    int parentPos = findPosition(expandedChapter.getParentID());
                    if (parentPos != -1) {
                        // Only the model flag is cleared here, so the next bind of that chapter
                        // row draws the down arrow.
                        expandedChapter.setExpand(false);
                        for (int i = 0; i < videoItems.size(); i++) {
                            // 移除展开的视频
                            removeItem(parentPos + 1);
                        }
                    }
                    expandedChapter = null;
                }

                // The position is looked up only after the old videos are gone, because removing
                // them shifts any chapter below upward. Example: if the open chapter sat at 1 with
                // 3 videos, a tapped chapter at 5 is now at 2.
                int parentPos = findPosition(selectedParentItem.getParentID());
                if (parentPos == -1) {
                    return;
                }

                expandedChapter = selectedParentItem;
                // 插入视频
                for (int i = 0; i < videoList.size(); i++) {
                    CourseDetailBean.VideoItem item = videoList.get(i);
                    insertItem(item, parentPos + 1 + i);
                }

                // 通知需要滚动
                if (parentPos == items.size() - videoList.size() - 1) {
                    if (scrollListener != null) {
                        scrollListener.onIndexSelected(parentPos + 2 + 1);
                    }
                }
            }
        }

        @Override
        public void onUnselected(Object unselectedObj) {
            if (unselectedObj instanceof CourseDetailBean.VideoItem) {
                return;
            }

            if (unselectedObj instanceof CourseDetailBean.ChapterItem) {
                // `expandedChapter` is cleared before the empty check, so collapsing any chapter
                // leaves no chapter recorded as open.
                expandedChapter = null;
                CourseDetailBean.ChapterItem unselectedParentItem = (CourseDetailBean.ChapterItem) unselectedObj;
                ArrayList<CourseDetailBean.VideoItem> videoItems = unselectedParentItem.getVideoList();
                if (videoItems.size() <= 0) {
                    return;
                }

                // 收起部分
                int parentPos = findPosition(unselectedParentItem.getParentID());
                if (parentPos == -1) {
                    return;
                }

                // Each removal shifts the next video into `parentPos + 1`, so this removes exactly
                // the chapter's videos that sit below it.
                for (int i = 0; i < videoItems.size(); i++) {
                    // 移除视频
                    removeItem(parentPos + 1);
                }

                // 通知需要滚动
                if (scrollListener != null) {
                    // Asks the host to scroll to the collapsed chapter's own adapter row, which is
                    // its items index plus the two header rows.
                    scrollListener.onIndexSelected(parentPos + 2);
                }
            }
        }
    };

    private String courseId;
    private CourseDetailBean.DataBean courseData;
    /**
     * Rows after the two headers hold ChapterItem and VideoItem objects. An open chapter's videos
     * sit directly after it in this list.
     */
    private ArrayList<Object> items;
    private ExamTimeBean.DataBean examTime;
    /**
     * The chapter whose videos are currently inserted in `items`, or null when none is open.
     * `expandCallback` reads it to close that chapter before opening another.
     */
    private CourseDetailBean.ChapterItem expandedChapter;
    /**
     * Read by `isDownloaded`. When this is null, no video shows as downloaded.
     */
    private List<StudyFileInfoBean> downloadFiles;
    private LayoutInflater inflater;
    private IndexListener scrollListener;
    private CourseActionListener actionListener;

    /**
     * Gray is used for lock notes and idle status text, and red for live items that have a start
     * time.
     */
    private static final int colorGray = Color.parseColor("#666666");
    private static final int colorRed = Color.parseColor("#FE4C4B");

    /**
     * Every click handler checks for a null listener, so a host may leave this unset and taps then
     * do nothing.
     */
    public interface CourseActionListener {
        void onDownloadClick(String courseID, String chapterID);

        void onQuestionClick(String courseID, String chapterID);

        void onModeExamClick(String courseId, String examId, String examTitle);

        void onEnterGroupClick(String courseID, String chapterID);

        void onHomeworkClick(String homeworkID, String courseID, String chapterID);

        void onTitleAreaClick(String chapterID);

        void onReplayClick(CourseDetailBean.VideoItem video, String index, String title);

        void onLiveVideoClick(CourseDetailBean.VideoItem video);
    }

    /**
     * The inflater comes from the given context and is reused for every row kind.
     */
    public CourseHomeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setScrollListener(IndexListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setActionListener(CourseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Replaces the whole row list from `data`, so it must run before rows can show. `getItemCount`
     * is 0 while no course is bound.
     */
    public void bindCourse(String courseId, CourseDetailBean.DataBean data) {
        this.courseId = courseId;
        this.courseData = data;

        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();

        // A null chapter list leaves `items` empty, so only the two header rows show.
        if (courseData.getChapter_list() != null) {
            // Each parent chapter gets a `parentID` from the current millisecond time, counted up
            // one per chapter. This keeps the ids distinct within one bind for `findPosition`.
            // Example: starting time T gives "T", "T+1", "T+2".
            long id = new Date().getTime();
            int videoSort = 1;
            boolean expand = false;
            for (CourseDetailBean.ChapterItem chapterItem : courseData.getChapter_list()) {
                if (chapterItem.isParentItem()) {
                    chapterItem.setParentID(String.valueOf(id++));
                    ArrayList<CourseDetailBean.VideoItem> videoList = chapterItem.getVideoList();
                    // Only the first chapter that is enabled and has videos starts open, with its
                    // videos placed right after it. Chapters after it are added closed.
                    if (!expand && chapterItem.isEnable() && videoList.size() > 0) {
                        expand = true;
                        chapterItem.setExpand(true);
                        items.add(chapterItem);
                        expandedChapter = chapterItem;
                        for (CourseDetailBean.VideoItem childItem : videoList) {
                            items.add(childItem);
                        }
                    } else {
                        items.add(chapterItem);
                    }

                } else {
                    // Non-parent entries become standalone video rows. Those that build a video
                    // are numbered "1", "2", "3"… in list order, and entries whose `buildVideo`
                    // gives null are skipped without using up a number.
                    CourseDetailBean.VideoItem item = chapterItem.buildVideo();
                    if (item != null) {
                        item.setSort(videoSort + "");
                        videoSort++;
                        items.add(item);
                    }
                }
            }
        }

        // The list was rebuilt wholesale, so every row is redrawn rather than animated.
        notifyDataSetChanged();
    }

    /**
     * `isDownloaded` reads this list during binding, so every row is redrawn to refresh its
     * download marker.
     */
    public void setDownloadFiles(List<StudyFileInfoBean> downloadFiles) {
        this.downloadFiles = downloadFiles;
        notifyDataSetChanged();
    }

    /**
     * Copies progress values from freshly loaded course data into the objects already on screen.
     * Only video rows present in `items` are visited, each matched by id against the new data.
     */
    public void updateProgress(CourseDetailBean.DataBean data) {
        if (courseData != null) {
            courseData.setProgress(data.getProgress());
        }

        // Matching stops for each video at its first id match. Parent chapters are searched
        // through their video lists, and standalone entries through a freshly built video.
        ArrayList<CourseDetailBean.ChapterItem> chapters = data.getChapter_list();
        if (chapters != null && chapters.size() > 0 && items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object object = items.get(i);
                if (object instanceof CourseDetailBean.VideoItem) {
                    boolean hasFind = false;
                    CourseDetailBean.VideoItem videoItem = (CourseDetailBean.VideoItem) object;
                    for (CourseDetailBean.ChapterItem chapter : chapters) {
                        if (chapter.isParentItem()) {
                            ArrayList<CourseDetailBean.VideoItem> videoList = chapter.getVideoList();
                            for (CourseDetailBean.VideoItem item : videoList) {
                                if (videoItem.getId().equals(item.getId())) {
                                    videoItem.setProgress(item.getProgress());
                                    hasFind = true;
                                    break;
                                }
                            }
                            // `hasFind` lets a match found inside a chapter's video list also
                            // break the outer loop over chapters.
                            if (hasFind) {
                                break;
                            }
                        } else {
                            CourseDetailBean.VideoItem item = chapter.buildVideo();
                            if (item != null && videoItem.getId() != null && videoItem.getId().equals(item.getId())) {
                                videoItem.setProgress(item.getProgress());
                                hasFind = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The exam time feeds the info header, which exists only once a course is bound. Before that,
     * the value is stored without a redraw.
     */
    public void setExamTime(ExamTimeBean.DataBean examTime) {
        this.examTime = examTime;
        if (courseData != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * With a course bound, the count is the item count plus the two header rows, for example 5
     * items give 7. With no items it is just the 2 headers, and with no course it is 0.
     */
    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            if (courseData == null) {
                return items.size();
            } else {
                return items.size() + 2;
            }
        }

        if (courseData == null) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeTitle;
        } else if (position == 1) {
            return viewTypeInfo;
        } else {
            if (items != null && items.size() > 0) {
                Object obj = items.get(position - 2);
                if (obj instanceof CourseDetailBean.ChapterItem) {
                    return viewTypePart;
                } else {
                    return viewTypeVideo;
                }
            }
        }

        return viewTypeVideo;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than title, info or part inflates a video row.
        switch (viewType) {
            case viewTypeTitle:
                View titleView = inflater.inflate(R.layout.item_course_home_title, parent, false);
                return new TitleViewHolder(titleView);
            case viewTypeInfo:
                View infoView = inflater.inflate(R.layout.item_course_home_info, parent, false);
                return new InfoViewHolder(infoView);
            case viewTypePart:
                View partView = inflater.inflate(R.layout.item_course_home_part, parent, false);
                return new ChapterViewHolder(partView);
            default:
                View videoView = inflater.inflate(R.layout.item_course_home_video, parent, false);
                return new VideoViewHolder(videoView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the position, so the holder cast matches the one
        // `onCreateViewHolder` made for that type.
        switch (getItemViewType(position)) {
            case viewTypeTitle:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.bindTitle(courseData.getChapter_info(), actionListener);
                break;
            case viewTypeInfo:
                InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                // `null` is passed for `progress`, so the info row's title text falls back to the
                // chapter info's title.
                infoViewHolder.bindInfo(courseData.getChapter_info(), null, examTime, courseData.getProgress(), actionListener);
                break;
            case viewTypePart:
                ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
                CourseDetailBean.ChapterItem chapterItem = (CourseDetailBean.ChapterItem) items.get(position - 2);
                chapterViewHolder.bindChapter(chapterItem, expandCallback);
                break;
            case viewTypeVideo:
                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                CourseDetailBean.VideoItem videoItem = (CourseDetailBean.VideoItem) items.get(position - 2);
                // The parent chapter is found by searching `items`. The chapter info id is passed
                // as the id sent with homework taps, and the download flag is worked out per bind.
                viewHolder.bindVideo(findParentChapter(videoItem), videoItem, courseData.getChapter_info().getId(), isDownloaded(videoItem), actionListener);
                break;
        }
    }

    // 列表前两行为标题和课程信息，所以位置偏移 2
    private void insertItem(Object item, int position) {
        // The list changes first and the notification comes after it, shifted by the header rows.
        // For example, items index 3 is reported as adapter position 5.
        items.add(position, item);
        notifyItemInserted(position + 2);
    }

    /**
     * Same header offset as `insertItem`. Callers removing several rows after a chapter pass the
     * same index repeatedly.
     */
    private void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position + 2);
    }

    /**
     * Gives the first index whose chapter `parentID`, or video id, equals `parentID`, or -1 when
     * there is none. `parentID` must not be null, since `equals` is called on it.
     */
    private int findPosition(String parentID) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof CourseDetailBean.ChapterItem && parentID.equals(((CourseDetailBean.ChapterItem) object).getParentID())) {
                return i;
            } else if (object instanceof CourseDetailBean.VideoItem && parentID.equals(((CourseDetailBean.VideoItem) object).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A video counts as downloaded when some entry has the same course id and the same file id as
     * the video's id. Entries where either course id is null are skipped.
     */
    private boolean isDownloaded(CourseDetailBean.VideoItem videoItem) {
        // 判断当前是否已下载
        boolean isDownloaded = false;
        if (downloadFiles == null) {
            return false;
        }

        for (StudyFileInfoBean fileInfoBean : downloadFiles) {
            if (fileInfoBean.getCourseID() == null || videoItem.getCourse_id() == null) {
                continue;
            }

            if ((fileInfoBean.getCourseID().equals(videoItem.getCourse_id()) &&
                    fileInfoBean.getFileID().equals(videoItem.getId()))) {
                isDownloaded = true;
                break;
            }
        }

        return isDownloaded;
    }

    /**
     * Only chapters present in `items` are searched, using `List.contains`, so matching follows
     * VideoItem's `equals`. Standalone videos get null, and the replay tap then uses a fixed
     * label.
     */
    private CourseDetailBean.ChapterItem findParentChapter(CourseDetailBean.VideoItem videoItem) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof CourseDetailBean.ChapterItem) {
                CourseDetailBean.ChapterItem parentItem = (CourseDetailBean.ChapterItem) object;
                if (parentItem.getVideoList().contains(videoItem)) {
                    return parentItem;
                }
            }
        }
        return null;
    }

    /**
     * Header row at position 0. When `chapterInfo` is null, `bindTitle` leaves the views as they
     * are.
     */
    static class TitleViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        TitleViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * Shows the course title and lesson count, for example "12课时". A tap on the title area
         * reports the chapter info id.
         */
        public void bindTitle(CourseDetailBean.ChapterInfo chapterInfo, CourseActionListener actionListener) {
            if (chapterInfo != null) {
                TextView titleView = rootView.findViewById(R.id.tv_title);
                titleView.setText(chapterInfo.getTitle() + "");
                TextView hourView = rootView.findViewById(R.id.tv_course_hour);
                hourView.setText(chapterInfo.getClass_count() + "课时");
                View titleArea = rootView.findViewById(R.id.layout_title_area);
                titleArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onTitleAreaClick(chapterInfo.getId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Header row at position 1, showing course limits, deadline, overall progress, exam countdown
     * and the action buttons.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        InfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * A non-empty `progress` replaces the title text. Everything else comes from
         * `chapterInfo`, `examTime` and `courseProgress`.
         */
        public void bindInfo(final CourseDetailBean.ChapterInfo chapterInfo,
                             String progress,
                             ExamTimeBean.DataBean examTime,
                             String courseProgress,
                             CourseActionListener actionListener) {

            if (chapterInfo != null) {
                TextView titleView = rootView.findViewById(R.id.tv_title);
                if (TextUtils.isEmpty(progress)) {
                    titleView.setText(chapterInfo.getTitle());
                } else {
                    titleView.setText(progress);
                }

                View limitView = rootView.findViewById(R.id.lv_limit);
                // Course type "2" shows the limit view, and any other type hides it.
                if (chapterInfo.getCourse_type().equals("2")) {
                    limitView.setVisibility(View.VISIBLE);
                } else {
                    limitView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(chapterInfo.getExpire_time())) {
                    rootView.findViewById(R.id.lv_deadline).setVisibility(View.VISIBLE);
                    TextView deadLine = rootView.findViewById(R.id.tv_deadline);
                    deadLine.setText(chapterInfo.getExpire_time());
                } else {
                    rootView.findViewById(R.id.lv_deadline).setVisibility(View.GONE);
                }

                // 进度
                ProgressBar progressBar = rootView.findViewById(R.id.pb_progress);
                View progressRoot = rootView.findViewById(R.id.lv_progress);
                TextView progressText = rootView.findViewById(R.id.tv_progress);
                // The progress string is parsed as a double and truncated, so "37.8" shows 37%.
                // Any value above 0 shows the progress row, but the bar fills only above 5. For
                // example, "3.2" shows "3%" text with an empty bar. A value that cannot be parsed
                // hides the row and shows 0%.
                try {
                    if (!TextUtils.isEmpty(courseProgress)) {
                        int courseProgressNum = (int) Double.parseDouble(courseProgress);
                        if (courseProgressNum > 0) {
                            progressRoot.setVisibility(View.VISIBLE);
                            if (courseProgressNum > 5) {
                                progressBar.setProgress(courseProgressNum);
                            } else {
                                progressBar.setProgress(0);
                            }
                        } else {
                            progressRoot.setVisibility(View.GONE);
                            progressBar.setProgress(0);
                        }

                        progressText.setText(courseProgressNum + "%");
                    } else {
                        progressRoot.setVisibility(View.GONE);
                        progressBar.setProgress(0);
                        progressText.setText("0%");
                    }
                } catch (Exception e) {
                    progressRoot.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    progressText.setText("0%");
                }

                // 考试时间
                if (examTime != null) {
                    // With no exam notice, a countdown is built with the day count set in bold,
                    // red and 1.4× size. A notice, when present, replaces it. A null `examTime`
                    // leaves the text as it was.
                    if (TextUtils.isEmpty(examTime.getExam_notice())) {

                        String examTimeStr = examTime.getExam_time();
                        if (examTimeStr == null) {
                            examTimeStr = "";
                        }

                        String examHint = "距离考试还有" + examTimeStr + "天，抓紧时间学习啦~";
                        // The start and end offsets select just the day count inside examHint.
                        // They are taken from the unformatted string, so the span lands correctly
                        // only if format keeps the characters before and within that range in
                        // place.
                        int start = "距离考试还有".length();
                        int end = start + examTimeStr.length();

                        SpannableString spannableString = new SpannableString(TextFormatter.format(examHint));
                        SpanUtils.setStyle(spannableString, Typeface.BOLD, start, end);
                        SpanUtils.setForegroundColor(spannableString, Color.parseColor("#FE4C4B"), start, end);
                        SpanUtils.setRelativeSize(spannableString, 1.4f, start, end);
                        ((TextView) rootView.findViewById(R.id.tv_limit)).setText(spannableString);
                    } else {
                        ((TextView) rootView.findViewById(R.id.tv_limit)).setText(examTime.getExam_notice());
                    }
                }

                View downloadBtn = rootView.findViewById(R.id.lv_download);
                View questionBtn = rootView.findViewById(R.id.lv_do_question);
                TextView questionText = rootView.findViewById(R.id.tv_question);
                ImageView questionIcon = rootView.findViewById(R.id.iv_question);
                View enterClassBtn = rootView.findViewById(R.id.lv_enter_group);

                // Super and mode-exam courses turn the question button into a practice entry and
                // show a separate group button. Other courses use the question button itself to
                // enter the group and hide the separate one.
                if (chapterInfo.isSuperCourse() || chapterInfo.isModeExamCourse()) {
                    questionIcon.setImageResource(R.mipmap.ic_do_question);
                    if (chapterInfo.isSuperCourse()) {
                        questionText.setText(R.string.do_question);
                        questionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onQuestionClick(chapterInfo.getCourse_id(), chapterInfo.getId());
                                }
                            }
                        });
                    } else {
                        questionText.setText(R.string.mode_exam_question);
                        questionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onModeExamClick(chapterInfo.getCourse_id(), chapterInfo.getExam_id(), chapterInfo.getExam_title());
                                }
                            }
                        });
                    }
                    enterClassBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onEnterGroupClick(chapterInfo.getCourse_id(), chapterInfo.getId());
                            }
                        }
                    });
                    enterClassBtn.setVisibility(View.VISIBLE);
                } else {
                    questionText.setText(R.string.enter_class_group);
                    questionIcon.setImageResource(R.mipmap.ic_enter_group);
                    questionBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onEnterGroupClick(chapterInfo.getCourse_id(), chapterInfo.getId());
                            }
                        }
                    });
                    enterClassBtn.setOnClickListener(null);
                    enterClassBtn.setVisibility(View.GONE);
                }

                // The download button always reports the course id and the chapter info id.
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onDownloadClick(chapterInfo.getCourse_id(), chapterInfo.getId());
                        }
                    }
                });

                enterClassBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onEnterGroupClick(chapterInfo.getCourse_id(), chapterInfo.getId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Chapter row showing its title, video count and lock state, which opens and closes through
     * the adapter's `SelectionListener`.
     */
    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        ChapterViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * The count is added after the title in gray, for example "Intro(3)" with "(3)" gray. A
         * null title gives empty text.
         */
        public void bindChapter(CourseDetailBean.ChapterItem chapter, final SelectionListener listener) {
            TextView titleView = rootView.findViewById(R.id.tv_title);
            if (chapter.getTitle() != null) {
                int videoCount = chapter.getVideoList().size();
                String showText = chapter.getTitle() + "(" + videoCount + ")";
                SpannableString span = new SpannableString(showText);
                SpanUtils.setForegroundColor(span, Color.parseColor("#666666"), chapter.getTitle().length(), showText.length());
                titleView.setText(span);
            } else {
                titleView.setText("");
            }

            // 设置可展开视频
            final ImageView arrowView = rootView.findViewById(R.id.iv_icon);
            final TextView statusView = rootView.findViewById(R.id.tv_status);

            // Enabled chapters show an arrow that matches their open flag, and only those with
            // videos respond to taps. Disabled chapters show their lock note in gray and ignore
            // taps.
            if (chapter.isEnable()) {
                // 更新展开/收起的状态
                if (chapter.isExpand()) {
                    arrowView.setImageResource(R.mipmap.ic_point_up);
                } else {
                    arrowView.setImageResource(R.mipmap.ic_point_down);
                }

                statusView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                if (chapter.getVideoList().size() > 0) {
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The listener runs before the flag flips, so the adapter edits
                                // the list while the chapter still has its old open state.
                                if (!chapter.isExpand()) {
                                    arrowView.setImageResource(R.mipmap.ic_point_up);
                                    listener.onSelected(chapter);
                                    chapter.setExpand(true);
                                } else {
                                    arrowView.setImageResource(R.mipmap.ic_point_down);
                                    listener.onUnselected(chapter);
                                    chapter.setExpand(false);
                                }
                            }
                        }
                    });
                } else {
                    rootView.setOnClickListener(null);
                }
            } else {
                arrowView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(colorGray);
                if (chapter.getLock_mark() != null) {
                    statusView.setText(chapter.getLock_mark());
                } else {
                    statusView.setText("");
                }
                rootView.setOnClickListener(null);
            }
        }
    }

    /**
     * Video row showing sort number, title, homework and watch buttons, download marker, status
     * text and start time.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }

        /**
         * `chapterItem` may be null for standalone videos. `parentID` is only forwarded with
         * homework taps.
         */
        public void bindVideo(final CourseDetailBean.ChapterItem chapterItem, final CourseDetailBean.VideoItem video, final String parentID,
                              final boolean isDownloaded, final CourseActionListener listener) {
            TextView numView = rootView.findViewById(R.id.tv_num);
            numView.setText(video.getSort());

            TextView titleView = rootView.findViewById(R.id.tv_title);
            titleView.setText(video.getTitle());

            TextView statusView = rootView.findViewById(R.id.tv_status);
            CustomRoundProgressBar progressBar = rootView.findViewById(R.id.pb_progress);
            Button homeworkView = rootView.findViewById(R.id.btn_homework);
            Button watchView = rootView.findViewById(R.id.btn_video);
            View opLayout = rootView.findViewById(R.id.lv_btn);

            boolean hasBtn = false;
            // The homework button shows only when the trimmed work id parses to a positive
            // integer. For example, " 12 " shows it and "0" hides it.
            if (video.getWork_id() != null && !video.getWork_id().trim().equals("") &&
                    Integer.parseInt(video.getWork_id().trim()) > 0) {
                hasBtn = true;
                homeworkView.setVisibility(View.VISIBLE);
                homeworkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onHomeworkClick(video.getWork_id(), video.getCourse_id(), parentID);
                        }
                    }
                });
            } else {
                homeworkView.setVisibility(View.GONE);
            }

            // The button area hides only when there is no homework, the video is locked and it is
            // not downloaded.
            if (!hasBtn && !video.isEnable() && !isDownloaded) {
                opLayout.setVisibility(View.GONE);
            } else {
                opLayout.setVisibility(View.VISIBLE);
            }

            // A downloaded video shows the icon and the label "已下载". Otherwise the label is
            // cleared, so a recycled row does not keep it.
            if (isDownloaded) {
                rootView.findViewById(R.id.iv_download).setVisibility(View.VISIBLE);
                TextView downloadText = rootView.findViewById(R.id.tv_download);
                downloadText.setText("已下载");
            } else {
                rootView.findViewById(R.id.iv_download).setVisibility(View.GONE);
                TextView downloadText = rootView.findViewById(R.id.tv_download);
                downloadText.setText("");
            }

            // 设置是否可观看回放
            if (video.isEnable()) {
                // 区分直播与录播
                if (video.isLiveVideo()) {
                    // Live videos show their plan text in place of a progress bar. A start time
                    // makes the status red and offers a live-view button, and without one the
                    // status is gray with no button.
                    progressBar.setVisibility(View.GONE);
                    statusView.setText(video.getType_plan() + "");
                    if (!TextUtils.isEmpty(video.getStart_time())) {
                        statusView.setTextColor(colorRed);
                        watchView.setText("查看直播");
                        watchView.setVisibility(View.VISIBLE);
                        watchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onLiveVideoClick(video);
                                }
                            }
                        });
                    } else {
                        statusView.setTextColor(colorGray);
                        watchView.setVisibility(View.GONE);
                    }
                    statusView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                    // 设置进度
                    if (TextUtils.isEmpty(video.getProgress())) {
                        progressBar.setProgress(0);
                    } else {
                        // Recorded progress must be an integer string, and an empty one shows 0.
                        progressBar.setProgress(Integer.parseInt(video.getProgress()));
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    watchView.setText("查看回放");
                    watchView.setVisibility(View.VISIBLE);
                    watchView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                if (chapterItem != null) {
                                    // Replay passes the parent chapter's index and title.
                                    // Standalone videos pass the fixed label for both values.
                                    listener.onReplayClick(video, chapterItem.getIndex(), chapterItem.getTitle());
                                } else {
                                    listener.onReplayClick(video, "教学视频", "教学视频");
                                }
                            }
                        }
                    });
                }
            } else {
                // Locked videos hide progress and the watch button, clear its listener and show
                // the lock note in gray.
                progressBar.setVisibility(View.GONE);
                watchView.setVisibility(View.GONE);
                watchView.setOnClickListener(null);
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(colorGray);
                // 判断是否有锁的说明
                if (video.getLock_mark() != null) {
                    statusView.setText(video.getLock_mark());
                } else {
                    statusView.setText("");
                }
            }

            // 直播时间
            TextView dateText = rootView.findViewById(R.id.tv_datetime);
            // The time line shows whenever a start time exists, whether or not the video is
            // enabled.
            if (video.getStart_time() != null) {
                dateText.setText(video.getStart_time() + "");
                dateText.setVisibility(View.VISIBLE);
            } else {
                dateText.setVisibility(View.GONE);
            }
        }
    }
}
