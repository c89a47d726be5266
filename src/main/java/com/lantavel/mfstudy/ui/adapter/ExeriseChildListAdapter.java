/*
 * Shows an exercise list in a RecyclerView with three row kinds, chosen by each item's item type:
 * expandable work rows, child rows and test rows. setItems replaces the backing list. When any
 * item is a subject, it also marks every item's logic content with the "previewTest" view type.
 * Tapping an unlocked work row that has children flips its expand flag and calls expandCallback,
 * which inserts the children right below it or removes that many rows, and may then report a row
 * index to the position listener. Row buttons and taps forward open, practice and reset actions to
 * the ExerciseActionListener given at construction.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.SpanUtils;
import com.lantavel.mfstudy.model.bean.ExerciseChildListBean;

import java.util.List;

public class ExeriseChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller; insertItem and removeItem change it in place, so it has
     * to be a mutable list whenever rows are expanded or collapsed.
     */
    private List<ExerciseChildListBean.ExerciseChildItemBean> items;
    private LayoutInflater inflater;
    /**
     * Receives open, practice and reset taps from all three holder kinds; each holder checks it
     * for null before calling.
     */
    private ExerciseActionListener actionListener;

    public ExeriseChildListAdapter(Context context, ExerciseActionListener listener) {
        inflater = LayoutInflater.from(context);
        actionListener = listener;
    }


    public void setItems(List<ExerciseChildListBean.ExerciseChildItemBean> items) {
        this.items = items;
        // Both checks read the reference that was just assigned, so the block runs only for a
        // non-null list; a null list still reaches notifyDataSetChanged and then counts as zero
        // rows.
        if (this.items != null && items != null) {
            // Becomes true once any item is a subject; the first match ends the scan.
            boolean flag = false;
            for (ExerciseChildListBean.ExerciseChildItemBean item : items) {
                if (item.isSubject()) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // This second pass tags every item, not just the subjects, but skips items without
                // logic content.
                for (ExerciseChildListBean.ExerciseChildItemBean childItem : items) {
                    if (childItem.getLogic_content() != null) {
                        childItem.getLogic_content().setView_temp_type("previewTest");
                    }
                }
            }
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Types 0, 1 and 2 select the work, child and test layouts in onCreateViewHolder;
        // RecyclerView only asks for positions below getItemCount, so a null list is never read
        // here.
        return items.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View workView = inflater.inflate(R.layout.item_exercise_work, parent, false);
                return new ExerciseWorkViewHolder(workView);
            case 1:
                View childView = inflater.inflate(R.layout.item_exercise_work_child, parent, false);
                return new ExerciseChildViewHolder(childView);
            case 2:
                View testView = inflater.inflate(R.layout.item_exercise_test, parent, false);
                return new ExerciseTestViewHolder(testView);
            // Any other type falls back to the work row layout.
            default:
                View defaultView = inflater.inflate(R.layout.item_exercise_work, parent, false);
                return new ExerciseWorkViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same type switch as onCreateViewHolder, so each cast matches the holder that
        // was built for that type.
        switch (getItemViewType(position)) {
            // Only work rows get expandCallback, since they are the only rows that can show
            // children.
            case 0:
                ((ExerciseWorkViewHolder) holder).bind(items.get(position), expandCallback, actionListener);
                break;
            case 1:
                ((ExerciseChildViewHolder) holder).bind(items.get(position), actionListener);
                break;
            case 2:
                ((ExerciseTestViewHolder) holder).bind(items.get(position), actionListener);
                break;
        }
    }


    /**
     * Inserts at position and animates only that row; every later row shifts down by one.
     */
    public void insertItem(ExerciseChildListBean.ExerciseChildItemBean item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Later rows shift up after the removal, so repeated calls at the same index remove
     * consecutive rows.
     */
    protected void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Shared by every work row holder; it changes items directly and relies on a parent's children
     * sitting right after it in the list.
     */
    private SelectionListener expandCallback = new SelectionListener<ExerciseChildListBean.ExerciseChildItemBean>() {

        @Override
        public void onSelected(ExerciseChildListBean.ExerciseChildItemBean item) {
            // Looks the row up by id rather than by adapter position.
            int position = indexOfId(item.getId());
            // Subject children and exam tests never expand or collapse.
            if (item.isSubjectChild() || item.isExamTest()) {
                return;
            }
            if (item.getSon() != null && item.getSon().size() > 0) {
                //节点展开

                for (int i = 0; i < item.getSon().size(); i++) {

                    ExerciseChildListBean.ExerciseChildItemBean son = item.getSon().get(i);
                    // Only the final child is flagged as last, which hides its bottom view in the
                    // child row.
                    if (i == item.getSon().size() - 1) {
                        son.setLast(true);
                    } else {
                        son.setLast(false);

                    }
                    // Children go in order after the parent: with the parent at row 3 and two
                    // children, they land at rows 4 and 5.
                    insertItem(son, position + i + 1);
                }
                // True only when the parent was the last row before the insert: with 6 rows and
                // the parent at 5, two children make 8 rows, 8 - 2 - 1 = 5, so row 6, the first
                // child, is reported.
                if (position == items.size() - item.getSon().size() - 1) {
                    if (positionListener != null) {
                        positionListener.onIndexSelected(position + 1);
                    }
                }
            }
        }

        @Override
        public void onUnselected(ExerciseChildListBean.ExerciseChildItemBean item) {
            int position = indexOfId(item.getId());

            if (item.isSubjectChild() || item.isExamTest()) {
                return;
            }

            if (item.getSon() != null && item.getSon().size() > 0) {
                //节点关闭
                for (int i = 0; i < item.getSon().size(); i++) {
                    // Each call removes the row just below the parent and pulls the next child up,
                    // so one call per child clears them all; a parent at 3 with two children loses
                    // rows 4 and 5.
                    removeItem(position + 1);


                }
                // After a collapse, the parent's own row is reported wherever it sits in the list.
                if (positionListener != null) {
                    positionListener.onIndexSelected(position);
                }
            }
        }
    };
    /**
     * Linear search by id that returns -1 when no item matches; equals is called on id, so id must
     * be non-null.
     */
    protected int indexOfId(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (id.equals(items.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }


    public void setPositionListener(IndexListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Optional; expandCallback calls it with a row index after an expand at the end of the list
     * and after every collapse.
     */
    private IndexListener positionListener;

    /**
     * Row action callbacks; onOpen gets isTest false from the answer button and true from the exam
     * button of a test row.
     */
    public interface ExerciseActionListener {
        void onOpen(ExerciseChildListBean.ExerciseChildItemBean item, boolean isTest);

        void onStartPractice(ExerciseChildListBean.ExerciseChildItemBean item);

        void onReset(ExerciseChildListBean.ExerciseChildItemBean item);
    }

    /**
     * Test row with answer, exam and reset buttons.
     */
    static class ExerciseTestViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        ExerciseTestViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(final ExerciseChildListBean.ExerciseChildItemBean item, final ExerciseActionListener listener) {
//            标题
            ((TextView) itemView.findViewById(com.hb.dialog.R.id.tv_title)).setText(item.getTitle());
//            答卷（exercise）
            Button tvExerice = itemView.findViewById(R.id.btn_work);
//            测试（exam）
            Button tvTest = itemView.findViewById(R.id.btn_exam);
//            重置(reset)
            Button buttonTest = itemView.findViewById(R.id.btn_check);

            // The lock text shows the item's lock mark, or a default string when the mark is
            // empty.
            TextView tvLock = itemView.findViewById(R.id.tv_lock);
            if (item.isLock()) {
                tvLock.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.getLock_mark())) {
                    tvLock.setText(item.getLock_mark());
                } else {
                    tvLock.setText(R.string.refresh_tip);
                }
                // Listeners are cleared as well as the views hidden, because a reused holder would
                // otherwise keep the previous item's listeners.
                tvLock.setOnClickListener(null);
                tvExerice.setVisibility(View.GONE);
                buttonTest.setVisibility(View.GONE);
                tvTest.setVisibility(View.GONE);

                tvExerice.setOnClickListener(null);
                buttonTest.setOnClickListener(null);
                tvTest.setOnClickListener(null);

            } else {
                tvLock.setVisibility(View.GONE);
                tvExerice.setVisibility(View.VISIBLE);
                tvTest.setVisibility(View.VISIBLE);
                // Reset appears only when has_result, once trimmed, equals "1", so " 1 "
                // qualifies; in that case the exam button also takes the reset label.
                if (item.getLogic_content() != null && item.getLogic_content().getData() != null && item.getLogic_content().getData().getHas_result() != null && item.getLogic_content().getData().getHas_result().trim().equals("1")) {
                    buttonTest.setVisibility(View.VISIBLE);
                    buttonTest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onReset(item);
                            }
                        }
                    });
                    tvTest.setText(R.string.tv_exam_reset);
                } else {
                    buttonTest.setVisibility(View.GONE);
                    buttonTest.setOnClickListener(null);
                    tvTest.setText(R.string.tv_exam);

                }
                tvExerice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOpen(item, false);
                        }
                    }
                });

                tvTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOpen(item, true);
                        }
                    }

                });
            }


        }
    }

    /**
     * Child row shown under an expanded work row.
     */
    static class ExerciseChildViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        ExerciseChildViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @SuppressLint("ResourceAsColor")
        public void bind(final ExerciseChildListBean.ExerciseChildItemBean item, final ExerciseActionListener listener) {
            ((TextView) itemView.findViewById(com.hb.dialog.R.id.tv_title)).setText(item.getTitle());
            TextView tvProgress = itemView.findViewById(R.id.tv_progress);
            View vItem = itemView.findViewById(R.id.lv_continus);
            TextView tvLock = itemView.findViewById(R.id.tv_lock);
            View bottomView = itemView.findViewById(R.id.viewBottom);
            // The last child hides its bottom view, using the flag that expandCallback set.
            if (item.isLast()) {
                bottomView.setVisibility(View.INVISIBLE);
            } else {
                bottomView.setVisibility(View.VISIBLE);

            }

            // Null whenever the logic content or its data is missing; the row then shows no
            // progress and has no action.
            final ExerciseChildListBean.LogicContentDataBean view;
            if (item.getLogic_content() != null && item.getLogic_content().getData() != null) {
                view = item.getLogic_content().getData();
            } else {
                view = null;
            }

            if (view != null) {

                String doCount = view.getRedo_count();
                String allCount = view.getRuleDataCount();

                // Progress reads done/total: "3" and "10" give "3/10" with "3" in red, because the
                // span runs from 0 up to the slash.
                String str = doCount + "/" + allCount;
                SpannableString spannableString = new SpannableString(str);
                int index = str.indexOf("/");
                SpanUtils.setForegroundColor(spannableString, Color.parseColor("#FE4C4B"), 0, index);
                tvProgress.setText(spannableString);

                final View vLock = itemView.findViewById(R.id.lv_lock);

                // Locked rows hide lv_lock, grey the text and drop the tap action.
                if (item.isLock()) {
                    vLock.setVisibility(View.GONE);
                    tvLock.setTextColor(Color.parseColor("#666666"));
                    if (!TextUtils.isEmpty(item.getLock_mark())) {
                        tvLock.setText(item.getLock_mark());
                    } else {
                        tvLock.setText(R.string.refresh_tip);
                    }
                    vItem.setOnClickListener(null);
                } else {
                    vLock.setVisibility(View.VISIBLE);
                    tvLock.setTextColor(Color.parseColor("#0091FF"));
                    try {
                        // The tap action exists only when both counts are non-blank and the total
                        // parses above zero: 0/10 shows do_question, 10/10 shows tv_work_reset and
                        // 4/10 shows tv_continus.
                        if (doCount.trim().length() > 0 && allCount.trim().length() > 0 && Integer.parseInt(allCount.trim()) > 0) {
                            if (Integer.parseInt(doCount.trim()) == 0) {
                                tvLock.setText(R.string.do_question);
                            } else if (Integer.parseInt(doCount.trim()) == Integer.parseInt(allCount.trim())) {
                                tvLock.setText(R.string.tv_work_reset);
                            } else {
                                tvLock.setText(R.string.tv_continus);
                            }

                            vItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onStartPractice(item);
                                    }
                                }
                            });
                        } else {
                            tvLock.setText("");
                            vItem.setOnClickListener(null);
                        }
                    } catch (Exception e) {
                        // A non-numeric count raises NumberFormatException and a null count a
                        // NullPointerException; either one lands here and leaves the row with no
                        // text and no action.
                        tvLock.setText("");
                        vItem.setOnClickListener(null);
                    }

                }

            } else {
                // With no data, the progress text, lock text and tap action are all cleared, so a
                // reused holder shows nothing from its last item.
                tvProgress.setText("");
                itemView.findViewById(R.id.lv_lock).setVisibility(View.GONE);
                tvLock.setText("");
                vItem.setOnClickListener(null);
            }
        }
    }

    /**
     * Work row, which may have children and expand them.
     */
    static class ExerciseWorkViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        ExerciseWorkViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        @SuppressLint("ResourceAsColor")
        public void bind(final ExerciseChildListBean.ExerciseChildItemBean item, final SelectionListener selectionListener, final ExerciseActionListener listener) {
            ((TextView) itemView.findViewById(com.hb.dialog.R.id.tv_title)).setText(item.getTitle());
            TextView tvProgress = itemView.findViewById(R.id.tv_progress);
            final View vItem = itemView.findViewById(R.id.lv_continus);
            TextView tvLock = itemView.findViewById(R.id.tv_lock);

            final View bottomView = itemView.findViewById(R.id.viewBottom);
            final ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
            // The icon and bottom view follow the stored expand state, so a rebound holder matches
            // its item: sub icon when expanded, add icon when collapsed, nothing icon when there
            // are no children.
            if (item.getSon() != null && item.getSon().size() > 0) {
                //有子项
                if (item.isExpand()) {
                    bottomView.setVisibility(View.VISIBLE);
                    ivIcon.setImageResource(R.mipmap.ic_sub);
                } else {
                    bottomView.setVisibility(View.INVISIBLE);
                    ivIcon.setImageResource(R.mipmap.ic_add);
                }

            } else {
                bottomView.setVisibility(View.INVISIBLE);
                ivIcon.setImageResource(R.mipmap.ic_nothing);
            }


            final ExerciseChildListBean.LogicContentDataBean view;
            if (item.getLogic_content() != null && item.getLogic_content().getData() != null) {
                view = item.getLogic_content().getData();
            } else {
                view = null;
            }

            // Progress and lock text follow the same rules as in the child row.
            if (view != null) {

                String doCount = view.getRedo_count();
                String allCount = view.getRuleDataCount();

                String str = doCount + "/" + allCount;
                SpannableString spannableString = new SpannableString(str);
                int index = str.indexOf("/");
                SpanUtils.setForegroundColor(spannableString, Color.parseColor("#FE4C4B"), 0, index);
                tvProgress.setText(spannableString);

                final View vLock = itemView.findViewById(R.id.lv_lock);
                if (item.isLock()) {
                    vLock.setVisibility(View.GONE);
                    tvLock.setTextColor(Color.parseColor("#666666"));
                    if (!TextUtils.isEmpty(item.getLock_mark())) {
                        tvLock.setText(item.getLock_mark());
                    } else {
                        tvLock.setText(R.string.refresh_tip);
                    }
                    vItem.setOnClickListener(null);
                } else {
                    vLock.setVisibility(View.VISIBLE);
                    tvLock.setTextColor(Color.parseColor("#0091FF"));
                    try {
                        if (doCount.trim().length() > 0 && allCount.trim().length() > 0 && Integer.parseInt(allCount.trim()) > 0) {
                            if (Integer.parseInt(doCount.trim()) == 0) {
                                tvLock.setText(R.string.do_question);
                            } else if (Integer.parseInt(doCount.trim()) == Integer.parseInt(allCount.trim())) {
                                tvLock.setText(R.string.tv_work_reset);
                            } else {
                                tvLock.setText(R.string.tv_continus);
                            }


                            vItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onStartPractice(item);
                                    }
                                }
                            });
                        } else {
                            tvLock.setText("");
                            vItem.setOnClickListener(null);
                        }
                    } catch (Exception e) {
                        tvLock.setText("");
                        vItem.setOnClickListener(null);
                    }

                }

            } else {
                tvProgress.setText("");
                itemView.findViewById(R.id.lv_lock).setVisibility(View.GONE);
                tvLock.setText("");
                vItem.setOnClickListener(null);
            }


            // The expand toggle is attached only to unlocked items that have children.
            if (!item.isLock() && item.getSon() != null && item.getSon().size() > 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionListener != null) {
                            // Changes the item and the view together: the flag, bottom view and
                            // icon update at once, then the callback inserts or removes the child
                            // rows.
                            if (item.isExpand()) {
                                //已展开，收起
                                item.setExpand(false);
                                bottomView.setVisibility(View.INVISIBLE);
                                ivIcon.setImageResource(R.mipmap.ic_add);
                                selectionListener.onUnselected(item);
                            } else {
                                item.setExpand(true);
                                bottomView.setVisibility(View.VISIBLE);
                                ivIcon.setImageResource(R.mipmap.ic_sub);
                                selectionListener.onSelected(item);
                            }
                        }
                    }
                });
            } else {
                // 复用的条目不能保留上一个条目的展开监听
                itemView.setOnClickListener(null);
            }

        }
    }
}
