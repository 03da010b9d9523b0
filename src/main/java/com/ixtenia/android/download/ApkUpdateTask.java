/*
 * Downloads one file in the background with resume support and reports its progress and outcome.
 * doInBackground passes the URL, the SD root plus path, and the file name to
 * BreakpointResumeDownloader. Each percentage from its progress callback goes to onProgressUpdate,
 * which sets the progress bar and sends the percentage to the caller's Handler as a Message's
 * what. When the download ends, onPostExecute stores the order's status in the "reportdownload"
 * preferences. On success it also sends the handler a message with what -1.
 */
package com.ixtenia.android.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;

public class ApkUpdateTask {

	private Context context = null;

    //AsyncTask执行泛型定义的类型和回传值类型一致
    private AsyncTask<Void, Integer, File > asyncTask;
    private boolean taskIsCancel = false;

    public ApkUpdateTask(final Context context) {
        this.context = context;
    }

    /**
     * 后台下载
     * @param url
     * @param path
     * @param orderId
     * @param fileName
     * @param progressBar
     * @param handler
     */
    public void download( final String url,  final String path,final String orderId ,final String fileName,  final ProgressBar progressBar,final Handler handler) {
        // Each call builds a new AsyncTask and replaces the stored one, and execute() at the end
        // starts it immediately.
        asyncTask = new AsyncTask<Void, Integer, File>(){

            @Override
            protected File doInBackground(Void... params) {
                //文件下载的更新进度对象初始化
                BreakpointResumeDownloader.DownloadProgressUpdater downloadProgressUpdater =
                        new BreakpointResumeDownloader.DownloadProgressUpdater() {
                            // The downloader calls this callback with the current percentage.
                            public void downloadProgressUpdate(int percentage) {
                                //下载进度更新
                                onProgressUpdate(percentage);
                                if (taskIsCancel){

                                }
                            }
                        };
                //调用BreakResumeDownloader的断点续传的下载功能
                int result = BreakpointResumeDownloader.doBreakpointResumeDownload(context, url, SDHandler.getSDRootDIR()+path, fileName, downloadProgressUpdater);
                // The downloader returning 0 counts as success and yields the saved file. Any
                // other code yields null, which onPostExecute treats as a failure.
                return result == 0 ?
                		new File(SDHandler.getSDRootDIR()+path, fileName) : null;
            }

            @Override
            protected void onPreExecute() {
                //在doInBackground执行之前执行，用于进行初始化工作
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(File file) {
                //在doInBackground执行完毕之后执行，参数是doInBackground()执行后得到的值
                super.onPostExecute(file);
                // The outcome is stored under orderId in "reportdownload": 0 for failed and 1 for
                // complete. commit() writes it synchronously before returning.
                if (file == null){
                	Log.v("filedownload", "download failed!");
                    SharedPreferences sp=context.getSharedPreferences("reportdownload", Context.MODE_PRIVATE);
                    sp.edit().putInt(orderId, 0).commit();
                } else {
                	Log.v("filedownload", "download complete!");
                    SharedPreferences sp=context.getSharedPreferences("reportdownload", Context.MODE_PRIVATE);
                    sp.edit().putInt(orderId, 1).commit();
                    // -1 is the completion signal the dialog's handler checks for. Progress
                    // messages carry the percentage in what, so -1 must stay distinct from any
                    // percentage.
                    Message msg = new Message();
    				msg.what = -1;
    				msg.obj = handler.sendMessage(msg);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                //由下载进度回调直接调用，values用于接收进度值
                super.onProgressUpdate(values);
                Log.v("filedownload", "progress:"+values[0]+"%");
                // The same percentage drives both the bar and the handler's text update.
                progressBar.setProgress(values[0]);
                Message msg = new Message();
				msg.what = values[0];
				handler.sendMessage(msg); 
            }
        }.execute();
    }

    public void stop(){
        taskIsCancel = true;
    }
}
