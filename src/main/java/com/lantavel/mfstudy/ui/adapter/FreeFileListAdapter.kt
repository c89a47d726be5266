/*
 * Binds a list of downloadable files, each row showing a type icon, name, date and size plus
 * either a download button or open and share actions. The host registers an OnFileActionListener
 * to receive download clicks and user messages. As a download progresses, the host calls
 * markDownloaded, markSaved or resetDownload with a file id; each one changes that item's status
 * and localPath in place and redraws only its row. Opening a finished file picks one of two viewer
 * activities from the path's type. Sharing opens a dialog and sends the file to WeChat or QQ.
 */
package com.lantavel.mfstudy.ui.adapter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.media.FileUtils
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.ui.activity.WPSFileActivity
import com.lantavel.mfstudy.ui.activity.ZipFileActivity
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import java.io.File

class FreeFileListAdapter(activity: Activity, dataList: ArrayList<FreeFileBean.DataBean>, layoutId: Int)
    : BaseAdapter<FreeFileBean.DataBean>(activity, dataList, layoutId) {

    /**
     * Every callback goes through a safe call, so download clicks and messages are silently
     * dropped until setOnFileActionListener is called.
     */
    private var listener: OnFileActionListener? = null

    fun setOnFileActionListener(listener: OnFileActionListener) {
        this.listener = listener
    }

    /** 将指定文件状态设为 4 并记录本地路径 */
    fun markDownloaded(fileID: String, localPath: String?) {
        // Only the first item with this id is updated. An unknown id changes nothing and triggers
        // no redraw.
        val index = data.indexOfFirst { it.id == fileID }
        if (index >= 0) {
            data[index].status = 4
            data[index].localPath = localPath
        }
        if (index >= 0 && data.size > index) {
            // Only the matching row is rebound, so the other rows keep their current views.
            notifyItemChanged(index)
        }
    }

    /** 将指定文件状态设为 6 并记录本地路径 */
    fun markSaved(fileID: String,localPath: String) {
        val index = data.indexOfFirst { it.id == fileID }
        if (index >= 0) {
            data[index].status = 6
            data[index].localPath = localPath
        }
        if (index >= 0 && data.size > index) {
            notifyItemChanged(index)
        }
    }

    /** 将指定文件状态设为 5 并清空本地路径 */
    fun resetDownload(fileID: String) {
        val index = data.indexOfFirst { it.id == fileID }
        if (index >= 0) {
            data[index].status = 5
            // With localPath null, openFile for this item reports the path message instead of
            // launching a viewer.
            data[index].localPath = null
        }
        if (index >= 0 && data.size > index) {
            notifyItemChanged(index)
        }
    }

    /**
     * 全量替换数据
     */
    fun replaceData(dataList: ArrayList<FreeFileBean.DataBean>) {
        // The list is emptied before setData, and the whole set is redrawn because every position
        // may have changed.
        data.clear()
        setData(dataList)
        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, item: FreeFileBean.DataBean, position: Int) {
        // The word icon is loaded first as a default. A file_ext matching none of the branches
        // below still gets an icon instead of the one left over from a recycled row.
        ImageLoader.with(context).load(R.mipmap.ic_word_file).into(holder.findView(R.id.iv_file))
        val file_ext = item.file_ext
        if (file_ext == FreeFileBean.FileType.zip) {
            ImageLoader.with(context).load(R.mipmap.ic_zip_file).into(holder.findView(R.id.iv_file))
        } else if (file_ext == FreeFileBean.FileType.word) {
            ImageLoader.with(context).load(R.mipmap.ic_word_file).into(holder.findView(R.id.iv_file))
        } else if (file_ext == FreeFileBean.FileType.PPT) {
            ImageLoader.with(context).load(R.mipmap.ic_ppt_file).into(holder.findView(R.id.iv_file))
        } else if (file_ext == FreeFileBean.FileType.excel) {
            ImageLoader.with(context).load(R.mipmap.ic_excel_file).into(holder.findView(R.id.iv_file))
        } else if (file_ext == FreeFileBean.FileType.PDF) {
            ImageLoader.with(context).load(R.mipmap.ic_pdf_file).into(holder.findView(R.id.iv_file))
        }

        holder.setText(R.id.tv_filename, item.name.toString())
        // An empty or null date writes an empty string, so a recycled row does not keep the
        // previous item's date.
        if (!TextUtils.isEmpty(item.updated_at)) {
            holder.setText(R.id.tv_date, item.updated_at.toString())
        } else {
            holder.setText(R.id.tv_date, "")
        }
        if (!TextUtils.isEmpty(item.size)) {
            // size is stored as text and parsed to a Double before formatting. An empty or null
            // size shows 0KB.
            holder.setText(R.id.tv_size, CacheUtils.formatSize(item.size!!.toDouble()).toString())
        } else {
            holder.setText(R.id.tv_size, "0KB")
        }

        val download = holder.findView<TextView>(R.id.tv_download)
        val check = holder.findView<TextView>(R.id.tv_check)
        val printView = holder.findView<TextView>(R.id.tv_print)

        // Both branches set or clear every listener and visibility on the download, check and
        // print views and on the row itself, because rows are reused for other items.
        if (item.isComplete) {
            check.visibility = View.VISIBLE
            check.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openFile(item)
                }
            })
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openFile(item)
                }
            })
            printView.visibility = View.VISIBLE
            printView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    shareFile(item)
                }
            })
            download.setOnClickListener(null)
            download.visibility = View.GONE
        } else {
            if (!TextUtils.isEmpty(item.url)) {
                // While a download runs, the button shows its in-progress label and has no
                // listener, so taps do nothing.
                if (item.downloading) {
                    download.setText(R.string.download_down)
                    download.setOnClickListener(null)
                } else {
                    // A stopped download and a fresh one both stay clickable and differ only in
                    // label.
                    if (item.downloadStop) {
                        download.setText(R.string.download_stop)
                    } else {
                        download.setText(R.string.do_download)
                    }
                    download.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The position captured at bind time is passed along with the item.
                            listener?.onDownloadClick(item, position)
                        }
                    })
                }
                download.visibility = View.VISIBLE
            } else {
                // Without a url there is nothing to download, so the button is hidden.
                download.setOnClickListener(null)
                download.visibility = View.GONE
            }
            holder.itemView.setOnClickListener(null)
            check.setOnClickListener(null)
            check.visibility = View.GONE
            printView.setOnClickListener(null)
            printView.visibility = View.GONE
        }
    }

    private fun openFile(item: FreeFileBean.DataBean) {
        // The constructor receives an Activity and passes it to BaseAdapter, and the cast relies
        // on that.
        val activity = context as Activity
        val localPath = item.localPath
        // The path must be non-null and contain a dot. For example, /docs/a.pdf passes, but
        // /docs/a goes to onMessage.
        if (localPath != null && localPath.contains(".")) {
            // Paths that isOtherFileType rejects open in WPSFileActivity, and the rest open in
            // ZipFileActivity. Both receive the same two extras.
            if (!FileUtils.isOtherFileType(localPath)) {
                val intent = Intent(activity, WPSFileActivity::class.java)
                intent.putExtra("localPath", localPath)
                intent.putExtra("title", item.name)
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, ZipFileActivity::class.java)
                intent.putExtra("title", item.name)
                intent.putExtra("localPath", localPath)
                activity.startActivity(intent)
            }
        } else {
            listener?.onMessage("文件路径异常")
        }
    }

    private fun shareFile(item: FreeFileBean.DataBean) {
        val activity = context as Activity
        ShareDialog(activity, PlayerSize.Small, "分享到电脑端打印", 1, object : ShareDialog.ShareCallback {
            override fun onShareError(msg: String, i: Int) {
                listener?.onMessage(msg)
            }

            override fun onShare(value: ShareChannel) {
                if (value == ShareChannel.WX) {
                    try {
                        val file = File(item.localPath)
                        if (file.exists()) {
                            // The size is compared with 10 * 1024 * 1024 = 10,485,760, the 10M
                            // limit named in the message.
                            if (CacheUtils.getFolderSize(file) > 10 * 1024 * 1024) {
                                listener?.onMessage("微信只能分享10M以内的文件")
                            } else {
                                ShareHelper.getInstance().shareFileToWeChat(activity, item.localPath, item.name, "")
                            }
                        } else {
                            listener?.onMessage("文件不存在")
                        }
                    } catch (e: Exception) {
                    }
                } else if (value == ShareChannel.QQ) {
                    // The QQ branch runs no existence or size check before sharing.
                    ShareHelper.getInstance().shareFileToQQ(activity, item.localPath)
                }
            }
        })
    }

    /**
     * 文件操作回调
     */
    interface OnFileActionListener {
        /** 下载按钮点击 */
        fun onDownloadClick(bean: FreeFileBean.DataBean, position: Int)
        /** 需要显示的提示消息 */
        fun onMessage(msg: String)
    }
}
