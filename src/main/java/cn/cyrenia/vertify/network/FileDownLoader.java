/*
 * Downloads a list of URLs on a background thread while a horizontal progress dialog counts them.
 * Each URL that fails is retried in up to two further rounds. Problems are reported to the UI
 * thread as negative progress values, and each of these cancels the task. On normal completion,
 * the temp directory is merged into the resource directory and the update timestamp is saved. A
 * dialog then offers to return to Main.
 */
package cn.cyrenia.vertify.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.ckj10555016.Main;
import cn.cyrenia.ckj10555016.R;
import cn.cyrenia.mcd.util.NetworkIO;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.mcd.widget.DialogOneBtn;
import cn.cyrenia.mcd.widget.DialogProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class FileDownLoader extends AsyncTask<Void, Integer, Void> {

    private DialogProgress progressDialog;
    /**
     * Holds the URLs that failed in the most recent pass. Each retry round copies it and then
     * clears it, so after both rounds it holds only URLs that failed every attempt.
     */
    private ArrayList<String> failedUrls = new ArrayList<String>();
    /**
     * Counts failures in the second retry round only (j == 1), so it counts URLs that failed all
     * three attempts.
     */
    private int failCount = 0;
    protected Activity mActivity;
    private ArrayList<String> urls;

    /**
     * Picks a Main activity directly, or otherwise the parent of a child activity. It falls back
     * to the given activity when neither case applies or the parent is null.
     */
    public FileDownLoader(Activity mActivity, ArrayList<String> urls) {
        if (mActivity instanceof Main) {
            this.mActivity = mActivity;
        } else if (mActivity.isChild()) {
            this.mActivity = mActivity.getParent();
        }

        if (this.mActivity == null) {
            this.mActivity = mActivity;
        }

        this.urls = urls;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new DialogProgress(mActivity);

        progressDialog.setTitle(mActivity.getString(R.string.file_updating));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the URL count, but published progress values are zero-based indices. With
        // 5 URLs the bar reaches 4 of 5.
        progressDialog.setMax(urls.size());
        progressDialog.setProgress(0);
        progressDialog.show();
        // Cancelling the dialog cancels the task, which makes the download loops stop at their
        // next isCancelled check.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
                Toast.makeText(mActivity, mActivity.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The isCancelled check lets a negative progress code, or a dialog cancel, stop the
            // loop before the next URL.
            for (int i = 0; i < urls.size() && !isCancelled(); i++) {

                // Publishing -2 only queues a cancel on the UI thread, so the download for this
                // URL is still attempted in this iteration.
                if (!PublicUtil.isNetworkAvailable(HQCHApplication.mainActivity)) {
                    this.publishProgress(-2);// 网络连接中断
                }

                // In DEBUG mode the first pass writes into the temp directory and also catches
                // MalformedURLException. Otherwise it writes straight into the resource directory.
                if (!HQCHApplication.DEBUG) {
                    try {
                        NetworkIO.downFilesToSdcard(urls.get(i), HQCHApplication.getInstance().getResourceDir() + File.separator);
                    } catch (FileNotFoundException e) {
                        System.out.println("url:" + urls.get(i) + " not exist!!");
                        failedUrls.add(urls.get(i));
                    }
                } else {
                    try {
                        NetworkIO.downFilesToSdcard(urls.get(i), HQCHApplication.getInstance().getTempDir() + File.separator);
                    } catch (FileNotFoundException e) {
                        System.out.println("url:" + urls.get(i) + " not exist!!");
                        failedUrls.add(urls.get(i));
                    } catch (MalformedURLException e) {
                        System.out.println("url:" + urls.get(i) + " error!");
                        failedUrls.add(urls.get(i));
                    }
                }
                // Sends the index of the URL just processed, whether it succeeded or failed.
                this.publishProgress(i);
            }

            // 重复两次下载出错的文件，还有失败就只能放弃了
            for (int j = 0; j < 2; j++) {
                // 本轮重试的文件，仍失败的重新记入 failedUrls
                ArrayList<String> retryUrls = new ArrayList<String>(failedUrls);
                failedUrls.clear();
                // Retries in both modes write into the resource directory.
                for (int i = 0; i < retryUrls.size() && !isCancelled(); i++) {
                    if (!PublicUtil.isNetworkAvailable(HQCHApplication.mainActivity)) {
                        this.publishProgress(-2);// 网络连接中断
                    }
                    if (!HQCHApplication.DEBUG) {
                        try {
                            NetworkIO.downFilesToSdcard(retryUrls.get(i), HQCHApplication.getInstance().getResourceDir() + File.separator);
                        } catch (FileNotFoundException e) {
                            System.out.println("url:" + retryUrls.get(i) + " not exist!!");
                            failedUrls.add(retryUrls.get(i));
                            // Only the last round adds to failCount; the first round's failures
                            // are simply retried.
                            if (j == 1) {
                                failCount++;
                            }
                        }
                    } else {
                        try {
                            NetworkIO.downFilesToSdcard(retryUrls.get(i), HQCHApplication.getInstance().getResourceDir() + File.separator);
                        } catch (FileNotFoundException e) {
                            System.out.println("url:" + retryUrls.get(i) + " not exist!!");
                            failedUrls.add(retryUrls.get(i));
                            if (j == 1) {
                                failCount++;
                            }
                        } catch (MalformedURLException e) {
                            System.out.println("url:" + retryUrls.get(i) + " error!");
                            failedUrls.add(retryUrls.get(i));
                            if (j == 1) {
                                failCount++;
                            }
                        }
                    }
                }
            }

            // For example, 12 URLs that fail all three attempts give failCount 12, which triggers
            // -3. A count of 10 or fewer finishes silently.
            if (failCount > 10) {
                this.publishProgress(-3);//更新总体文件失败
            }

        } catch (Exception e) {
            // Any other exception ends all remaining downloads and retries. The -1 signal is sent
            // only outside DEBUG mode.
            e.printStackTrace();

            if (!HQCHApplication.DEBUG)
                this.publishProgress(-1);

        }
        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // -1 is a general failure, -2 a lost network and -3 too many failed files. Each shows a
        // toast and cancels the task.
        if (progress[0] == -1) {
            Toast.makeText(mActivity, mActivity.getString(R.string.file_update_failed), Toast.LENGTH_SHORT).show();
            this.cancel(true);
        } else if (progress[0] == -2) {
            Toast.makeText(HQCHApplication.mainActivity, "网络连接中断，更新失败!", Toast.LENGTH_SHORT).show();
            this.cancel(true);
        } else if (progress[0] == -3) {
            Toast.makeText(HQCHApplication.mainActivity, "更新数据失败,请检查配置！", Toast.LENGTH_SHORT).show();
            this.cancel(true);
        } else {
            // Non-negative values are URL indices and move the bar.
            progressDialog.setProgress(progress[0]);
        }
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        // Merges whatever the DEBUG first pass placed in the temp directory into the resource
        // directory before the temp directory is removed.
        PublicUtil.copyFolder(HQCHApplication.getInstance().getTempDir() + "", HQCHApplication.getInstance().getResourceDir() + "");

        PublicUtil.delete(HQCHApplication.getInstance().getTempDir() + "");

        // 保存最后检查更新时间
        HQCHApplication.mHelper.updateTimeStamp(HQCHApplication.lastUpdateTimeFlag);

        // Runs only when the task was not cancelled, because AsyncTask then calls onCancelled
        // instead of onPostExecute.
        finishCheckUPdate();


    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled run skips the folder copy, temp deletion and timestamp update, and only
        // closes the dialog.
        progressDialog.dismiss();
    }

    //完成检测更新后
    protected void finishCheckUPdate() {
        new DialogOneBtn.Builder(mActivity).setTitle(mActivity.getString(R.string.alertTitle2))
                .setMessage(mActivity.getString(R.string.file_update_success))
                .setPositiveButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, Main.class);
                        // CLEAR_TOP brings an existing Main to the front and finishes the
                        // activities above it in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                    }
                }).create().show();
    }
}
