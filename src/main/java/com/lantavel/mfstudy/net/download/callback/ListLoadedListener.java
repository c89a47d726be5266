/*
 * Callback that receives a loaded list of StudyFileInfoBean entries in a single call.
 */
package com.lantavel.mfstudy.net.download.callback;

import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.List;

public interface ListLoadedListener {
    void onListLoaded(List<StudyFileInfoBean> list);
}
